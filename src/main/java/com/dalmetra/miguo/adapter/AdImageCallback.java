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
    public void onImageLoaded(Bitmap loaded, String url) {
        // Null bitmaps and results whose url is not this ad's ad_icon, or no longer the icon its
        // row shows, are ignored. url must be non-null.
        if (loaded != null && url.equals(ad.ad_icon) && url.equals(holder.iconView.getTag(R.id.tag_id))) {
            Bitmap rounded = BitmapDecoder.roundBitmap(loaded);
            if (rounded != null) {
                holder.iconView.setImageBitmap(rounded);
            }
        }
    }
}
