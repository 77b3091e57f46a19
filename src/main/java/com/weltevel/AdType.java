package com.weltevel;

/**
 * Kind of offer a download belongs to: an entry of the offer list, or a sign, time or install
 * task of the task list. Sent to the server by name as ad_type.
 */
public enum AdType {
    ADLIST,
    ADSIGNTASKLIST,
    ADTIMETASKLIST,
    ADINSTALLTASKLIST
}
