/*
 * Contract for an adapter with two kinds of rows, groups and children, each with its own view
 * holder creation and binding step.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface ExpandableAdapter<Group, Child> {

    RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent);

    void bindGroupViewHolder(RecyclerView.ViewHolder holder, Group group);

    RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent);

    void bindChildViewHolder(RecyclerView.ViewHolder holder, Child child);
}
