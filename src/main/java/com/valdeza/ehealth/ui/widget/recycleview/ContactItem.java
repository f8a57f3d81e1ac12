package com.valdeza.ehealth.ui.widget.recycleview;

/**
 * A row of a contact list: its IM identity, what the row shows, and the letter group it sorts
 * under (the group header drawn by SuspensionDecoration and the SideBar index).
 */
public interface ContactItem {

    /** The group tag, normally the upper-case first letter of the pinyin of the name. */
    String getSuspensionTag();

    /** Whether the row takes part in group headers. */
    boolean isShowSuspension();

    String getIMAccount();

    String getIMName();

    String getIMDesc();

    String getIMPhoto();

    /** Avatar resource shown while the photo loads or when there is none. */
    int getDefaultRes();

    long getUserId();

    long getSysType();
}
