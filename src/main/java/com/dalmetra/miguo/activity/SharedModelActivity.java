/*
 * Shows invitation templates in a grid, loaded by GetShareModelTask on a new thread, with
 * SharedModelHandler created for this activity. Tapping a template that has an icon_url remembers
 * its position, opens a SignModeDialog bound to it and reports a click event. The dialog sends
 * button actions back through onAction, where the album save uses the remembered position.
 * buildShareQrUrl builds the QR request URL from the encrypted common parameters.
 */
package com.dalmetra.miguo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.adapter.ShareGridAdapter;
import com.dalmetra.miguo.api.CommonParams;
import com.dalmetra.miguo.base.BaseActivity;
import com.dalmetra.miguo.dialog.SignModeDialog;
import com.dalmetra.miguo.model.ShareTemplate;
import com.dalmetra.miguo.util.BannerHelper;
import com.dalmetra.miguo.util.EncryptUtil;
import com.dalmetra.miguo.util.EventReporter;
import com.dalmetra.miguo.util.ImageSaveUtil;
import com.dalmetra.miguo.util.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 邀请好友赚钱模板展示界面
 */
public class SharedModelActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SignModeDialog.OnActionListener {

    Context context;
    private GridView gridView;
    ShareGridAdapter modelAdapter;
    private SignModeDialog shareDialog;

    private static final int SAVE = 0;
    private static final int SHARE = 1;

    /**
     * Position of the template whose dialog was opened last. onAction uses it for the saved image
     * and the event label, so it is set before the dialog shows.
     */
    private int selectedPosition;
    ImageView bannerImage;
    /**
     * onItemClick indexes this list by grid position, so it must keep the same order as the
     * adapter's items.
     */
    ArrayList<ShareTemplate> modelList = new ArrayList<ShareTemplate>();

    Handler handler = new SharedModelHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_model);
        context = this;
        bannerImage = (ImageView) findViewById(R.id.iv_banner);
        BannerHelper.setBannerTitleWithBack(this, context.getString(R.string.quick_apprentice));
        gridView = (GridView) findViewById(R.id.gridview_share_model);
        modelAdapter = new ShareGridAdapter(context);
        gridView.setAdapter(modelAdapter);
        gridView.setOnItemClickListener(this);
        loadModels();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareTemplate item = modelList.get(position);
        // Templates without an icon_url ignore taps: no dialog opens and no event is reported.
        if (!TextUtils.isEmpty(item.icon_url)) {
            selectedPosition = position;
            shareDialog = new SignModeDialog(context);
            shareDialog.setActionListener(this);
            shareDialog.bindSignInfo(modelList.get(position));
            shareDialog.show();
            EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click,
                    "模板牌" + position);
        }
    }

    @Override
    public void onAction(int actionId, View v) {
        switch (actionId) {
            case R.id.btn_save_album:
                // Only the album save button is handled. The toast reflects whether saveToAlbum
                // returned true, and the event is reported in both cases.
                if (ImageSaveUtil.saveToAlbum(v, selectedPosition, context)) {
                    ToastUtil.show(context, "保存成功,快去分享");
                } else {
                    ToastUtil.show(context,"保存失败");
                }
                EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click,
                        "第" + selectedPosition + "张保存到相册");
                break;
        }
    }

    /**
     * Converts the common parameters to JSON, encrypts them, URL-encodes the result as UTF-8 and
     * appends it after info=. On any exception the base URL is returned without an info value.
     */
    final String buildShareQrUrl() {
        String url = "http://api.appserver.example/api2/share_qrcode?info=";
        try {
            JSONObject data = CommonParams.buildCommonParams(context);
            String encodeString = EncryptUtil.encrypt(data.toString());
            String encodeUrl = URLEncoder.encode(encodeString, "utf-8");
            url += encodeUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 获取模板列表
     */
    private void loadModels() {
        // Each call starts a new thread, and the task receives this activity.
        GetShareModelTask task = new GetShareModelTask(this);
        new Thread(task).start();
    }

}
