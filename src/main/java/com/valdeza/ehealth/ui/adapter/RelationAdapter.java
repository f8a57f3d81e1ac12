/*
 * Shows group members as avatar cells, optionally followed by add and remove action cells when the
 * list can be edited. Members have Relation type 0, the add cell type 1 and the remove cell type
 * 2. bindItem draws each type differently and reports avatar taps by position through the item
 * click listener.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.im.Relation;

import java.util.ArrayList;

public class RelationAdapter extends BaseRecyclerAdapter {
    ArrayList<Relation> relations;
    boolean removable = false;

    public ArrayList<Relation> getRelations() {
        return relations;
    }

    /**
     * A null list becomes an empty one. When removable, an add cell is appended, and a remove cell
     * is added only if members existed before. For example, 3 members give 5 cells, and no members
     * give only the add cell. The cells are appended to the list passed in, which is the list
     * getRelations returns.
     */
    public void setRelations(boolean removable, ArrayList<Relation> relations) {
        this.relations = relations;
        this.removable = removable;
        if (this.relations == null) {
            this.relations = new ArrayList<>();
        }
        if (removable) {
            boolean hasRelation = this.relations.size() > 0;
            this.relations.add(new Relation(1));
            if (hasRelation) {
                this.relations.add(new Relation(2));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_group_member;
    }

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, final int i) {
        Relation relation = getRelation(i);
        ImageView imageView = (ImageView) commonViewHolder.getView(R.id.iv_ava);
        // INVISIBLE rather than GONE keeps the name's space in the layout for action cells.
        commonViewHolder.getView(R.id.tv_group_name).setVisibility(relation.type == 0 ? View.VISIBLE : View.INVISIBLE);
        if (relation.type == 0) {
            commonViewHolder.setText(R.id.tv_group_name, relation.nick);
            int defaultRes = relation.getDefaultRes();
            ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), imageView, Uri.parse(relation.getFaceUrl()), true, defaultRes, defaultRes);
            // Members show a delete mark only in removable mode.
            commonViewHolder.setVisible(R.id.iv_delete, this.removable);
        } else {
            commonViewHolder.setVisible(R.id.iv_delete, false);
            if (relation.type == 1) {
                commonViewHolder.setImageResource(R.id.iv_ava, R.drawable.ic_member_add);
            } else if (relation.type == 2) {
                commonViewHolder.setImageResource(R.id.iv_ava, R.drawable.ic_member_remove);
            }
        }
        commonViewHolder.setOnClickListener(R.id.iv_ava, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, v, i);
            }
        });
    }

    public Relation getRelation(int position) {
        return relations.get(position);
    }

    @Override
    public int getItemCount() {
        return relations == null ? 0 : relations.size();
    }
}
