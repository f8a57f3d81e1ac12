// Stand-in for BaseRecyclerViewAdapterHelper 2.x: an item that can show or hide its sub-items in the list. Only the members this app uses.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Nesting depth of this item; the app's groups return their own level. */
    int getLevel();
}
