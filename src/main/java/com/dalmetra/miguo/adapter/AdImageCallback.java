package com.dalmetra.miguo.adapter;

import android.graphics.Bitmap;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.model.AdTaskItem;
import com.dalmetra.miguo.util.BitmapDecoder;
import com.dalmetra.miguo.util.ImageLoader;

/**
 * Rounds a loaded ad icon and shows it on the holder captured when the row was bound.
 */
class AdImageCallback implements ImageLoader.ImageCallback{

    final AdTaskAdapter adapter;
    private final AdTaskItem ad;
    private final AdTaskAdapter.ViewHolder holder;

    AdImageCallback(AdTaskAdapter adTaskAdapter, AdTaskItem task, AdTaskAdapter.ViewHolder holder) {
        this.adapter = adTaskAdapter;
        this.ad = task;
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(Bitmap bmp, String tag) {
        // Null bitmaps and results whose tag is not this ad's ad_icon, or no longer the icon its
        // row shows, are ignored. tag must be non-null.
        if (bmp != null && tag.equals(ad.ad_icon) && tag.equals(holder.iconView.getTag(R.id.tag_id))) {
            Bitmap bitmap = BitmapDecoder.roundBitmap(bmp);
            if (bitmap != null) {
                holder.iconView.setImageBitmap(bitmap);
            }
        }
    }
}
