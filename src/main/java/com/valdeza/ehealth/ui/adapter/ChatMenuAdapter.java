/*
 * Shows a list of chat menu entries, each row an icon and a title taken from the resource ids
 * stored in the entry. setMenus swaps the list and redraws every row, and a null list yields zero
 * rows.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.im.ImChatMenu;

import java.util.List;

public class ChatMenuAdapter extends BaseRecyclerAdapter {

    List<ImChatMenu> menus;

    public void setMenus(List<ImChatMenu> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_chat_menu;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        ImChatMenu menu = getMenu(position);
        holder.setImageResource(R.id.iv_img, menu.imgRes);
        holder.setTextRes(R.id.tv_name, menu.titleRes);
    }

    @Override
    public int getItemCount() {
        return menus == null ? 0 : menus.size();
    }

    /**
     * Indexes the current list directly, so position must be below getItemCount.
     */
    public ImChatMenu getMenu(int position) {
        return menus.get(position);
    }
}
