/*
 * Centered share-target picker whose six buttons each dismiss the dialog. After the shrink
 * animation, the tapped button's view id is passed to the listener. The dialog can also show a QR
 * code loaded from the app settings' shareQrCodeUrl and replace the title text inside its layout.
 * shareLayout is inflated during the base constructor, so showQrcode and setTitle work at any time
 * after construction.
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
import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.util.ImageLoader;

public class ShareDialog extends BaseDialog implements View.OnClickListener
{
	/**
	 * This explicit null initializer runs after the base constructor, which is harmless because
	 * createContentView does not set this field.
	 */
	private View clickedView = null;
	private OnShareTargetListener listener;
    private ImageView qrcodeView;
    private TextView qrcodeTitleView;
    private LinearLayout shareLayout;

	public ShareDialog(Context context, OnShareTargetListener listener)
	{
		super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, BaseDialog.GROW_FROM_MIDDLE);
		// Tapping the dimmed background closes the dialog without choosing a target.
		setCancelOnTouchOutside(true);
		this.listener = listener;
	}

    public void showQrcode(boolean show)
    {
        // Passing false leaves the QR views as the layout defines them.
        if (show)
        {
            //加载二维码图片
            qrcodeView = (ImageView) shareLayout.findViewById(R.id.share_qrcode);
            qrcodeTitleView = (TextView) shareLayout.findViewById(R.id.share_titile2);

            ImageLoader.display(context, qrcodeView, CashApplication.getInstance().getSettings().shareQrCodeUrl);
            qrcodeView.setVisibility(View.VISIBLE);
            qrcodeTitleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int id) {
        TextView title = (TextView) shareLayout.findViewById(R.id.share_titile);
        title.setText(id);
    }

    @Override
	protected View createContentView()
	{
		shareLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_shared, null);
		shareLayout.findViewById(R.id.share_to_wechat_friend).setOnClickListener(ShareDialog.this);
		shareLayout.findViewById(R.id.share_to_qq_friend).setOnClickListener(ShareDialog.this);
        shareLayout.findViewById(R.id.share_to_qq_zone).setOnClickListener(ShareDialog.this);
		shareLayout.findViewById(R.id.share_to_sina).setOnClickListener(ShareDialog.this);
		shareLayout.findViewById(R.id.share_to_wechat_moment).setOnClickListener(ShareDialog.this);
        shareLayout.findViewById(R.id.share_copy_link).setOnClickListener(ShareDialog.this);
		return shareLayout;
	}

	@Override
	public void onClick(View v)
	{
		// dismiss only starts the animation; onDismissed runs from the animation's end callback,
		// after clickedView is set on the next line.
		dismiss();
		clickedView = v;
	}
	
	@Override
	protected void onDismissed()
	{
		super.onDismissed();
		// Null when the dialog closed without a target tap, so the listener is skipped; listener
		// must be non-null once a target is tapped.
		if (clickedView != null)
		{
            listener.onTargetSelected(clickedView.getId());
			clickedView = null;
		}
	}

	public interface OnShareTargetListener
	{
		void onTargetSelected(int targetId);
	}
}
