/*
 * Centered dialog showing a sign-in share template: a QR code, a logo, a scan hint and a slogan,
 * all filled by bindSignInfo. Its single save-to-album button dismisses the dialog. After the
 * shrink animation, onDismissed hands the button id and the shareAlbumLayout view to the action
 * listener. The listener must be set with setActionListener before that button is tapped.
 */
package com.dalmetra.miguo.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.model.ShareTemplate;
import com.dalmetra.miguo.util.ImageLoader;

/**
 * 说明：签到模板弹窗
 */
public class SignModeDialog extends BaseDialog implements View.OnClickListener
{
    private OnActionListener listener;
    /**
     * These view fields have no initializers, so the values createContentView assigns during the
     * base constructor are kept.
     */
    private View contentView;
    private View clickedView;
    private ImageView qrcodeView, logoView;
    private TextView scanHintView, sloganView;
    private LinearLayout shareAlbumLayout;
    private TextView saveAlbumButton;

    public SignModeDialog (Context context)
    {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, BaseDialog.GROW_FROM_MIDDLE);
    }

    @Override
    protected View createContentView()
    {
        contentView = LayoutInflater.from(context).inflate(R.layout.activity_sign_model, null);
        qrcodeView = (ImageView) contentView.findViewById(R.id.iv_sign_mode_qrcode);
        logoView = (ImageView) contentView.findViewById(R.id.iv_sign_mode_logo);
        sloganView = (TextView) contentView.findViewById(R.id.tv_sign_mode_slogan);
        scanHintView = (TextView) contentView.findViewById(R.id.tv_sign_mode_scan);
        shareAlbumLayout = (LinearLayout) contentView.findViewById(R.id.ll_share_album);

        saveAlbumButton = (TextView) contentView.findViewById(R.id.btn_save_album);
        // This is the only view wired to onClick here.
        saveAlbumButton.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v)
    {
        clickedView = v;
        dismiss();
    }

    @Override
    protected void onDismissed()
    {
        super.onDismissed();
        if (clickedView != null)
        {
            if (clickedView.getId() == R.id.btn_save_album)
            {
                // The second argument is shareAlbumLayout, not the tapped button.
                listener.onAction(clickedView.getId(), shareAlbumLayout);
            }

            // Reset so that a later dismissal without a tap does not repeat the action.
            clickedView = null;
        }
    }

    public void setActionListener(OnActionListener listener)
    {
        this.listener = listener;
    }

    public interface OnActionListener
    {
        void onAction(int id, View layout);
    }

    public void bindSignInfo(ShareTemplate template)
    {
        // Reads four template fields; title_scan and title_slogan must be non-null for the replace
        // calls below.
        ImageLoader.display(context, qrcodeView, template.qrcode_url);
        ImageLoader.display(context, logoView, template.icon_url);
        // Each '#' becomes a line break, so "a#b" shows as two lines.
        String scan = template.title_scan.replace('#', '\n');
        String slogan = template.title_slogan.replace('#', '\n');
        scanHintView.setText(scan);
        sloganView.setText(slogan);
    }
}
