package com.valdeza.ehealth.model.entity;

/**
 * An item tagged only by a type code and ordered by ascending code, so TYPE_SPECIAL_DEPT (1) sorts
 * first and TYPE_HEALTH_NEWS (9) last.
 */
public class HomeItem implements Comparable<HomeItem> {
    public int type;

    public static final int TYPE_SPECIAL_DEPT = 1;
    public static final int TYPE_SIGN = 2;
    public static final int TYPE_SERVICE = 3;
    public static final int TYPE_DOC_RECOMMEND = 4;
    public static final int TYPE_HOME_MENU = 5;
    public static final int TYPE_ORG = 6;
    public static final int TYPE_RECOMMEND = 7;
    public static final int TYPE_PLAN = 8;
    public static final int TYPE_HEALTH_NEWS = 9;

    public HomeItem(int type) {
        this.type = type;
    }

    /**
     * Compares explicitly rather than subtracting; items of equal type tie.
     */
    @Override
    public int compareTo(HomeItem another) {
        if (another.type > this.type) {
            return -1;
        } else if (another.type < this.type) {
            return  1;
        } else {
            return 0;
        }
    }
}
