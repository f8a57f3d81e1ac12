package com.valdeza.ehealth.model.entity.im;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A group row (type 0, level 0) of a two-level contact list whose members are ChildItem rows.
 * The list adapter expands and collapses it (AbstractExpandableItem keeps the expanded flag and
 * the sub-items, which the owner sets from getChild() before showing the rows). The group's own
 * check mark is kept here; the members keep theirs.
 */
public abstract class GroupItem extends AbstractExpandableItem<ChildItem> implements MultiItemEntity {

    public boolean isCheck;

    public abstract String getGroupName();

    public abstract int childCount();

    /** The members as child rows. */
    public abstract List<ChildItem> getChild();

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
