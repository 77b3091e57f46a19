package com.dalmetra.miguo.model;

/**
 * One share template (api2/share_qrcode): title image, icon, scan and slogan texts, colour, and
 * the banner and QR code of the reply.
 */
public class ShareTemplate {

    public String title_url;
    public String icon_url;
    public String title_scan;
    public String title_slogan;
    public int color;
    public String banner_url;
    public String qrcode_url;
}
