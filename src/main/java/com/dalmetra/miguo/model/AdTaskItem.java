package com.dalmetra.miguo.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the task list: an own ad (apiAd/show, isSelf), a waps ad (AD_type 3), a dianle offer,
 * a fixed entry (isAD false) or an injected row. Passed to the detail screens as the Serializable
 * extra "advertInfo".
 */
public class AdTaskItem implements Serializable {

    /** fields of apiAd/show. */
    public String ad_id;
    public String id_int;
    public String ad_packname;
    public boolean ad_app_filter;
    public int ad_op_type;
    public String ad_adwords;
    public String ad_download;
    public String ad_icon;
    public String ad_image_url;
    public long ad_itunes_id;
    public int ad_lad;
    public String ad_name;
    public String ad_num;
    public String ad_remain;
    public String ad_points;
    public double ad_price;
    public int ad_rapidactivation;
    public String ad_searchword;
    public double ad_size;
    public String ad_sort_name;
    public String ad_tip;
    public int ad_type;
    /** ad_time_open, the run time the task needs. */
    public long ad_task_time;
    /** in ms. */
    public long ad_begin_time;
    public long ad_end_time;

    /** waps and dianle offers. */
    public int AD_type;
    public byte[] wa_icon;
    public String appType;
    public String dlName;
    public String size;
    public String all_down_count;

    /** icon of the apprentice row and of the fixed entries. */
    public Bitmap ad_bitmap_icon;
    public int taskDrawerId;

    public boolean isAD;
    public boolean isSelf;
    public boolean isEnd;
    public boolean hide;
    /** state label shown on the row. */
    public String state;
    public ArrayList<ColoredText> tags = new ArrayList<ColoredText>();
}
