// Stand-in for BaseRecyclerViewAdapterHelper 2.x: a list item that names its own view type. Only the members this app calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
