package com.valdeza.ehealth.ui.widget.badgeview;

/**
 * A badge bound to a view: a count or short text in a coloured bubble at a corner of that view.
 */
public interface BadgeView {

    /** Shows the badge with this text (an empty text shows a dot). */
    BadgeView setBadgeText(String text);

    /** Hides the badge until the next setBadgeText. */
    void hide(boolean animate);
}
