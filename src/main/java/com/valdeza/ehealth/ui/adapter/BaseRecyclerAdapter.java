/*
 * Base adapter that turns a layout resource into a wrapped row holder and sends row clicks and
 * long clicks to listeners the caller can set. RecyclerView calls onCreateViewHolder, which goes
 * to createItemHolder, and onBindViewHolder, which goes to bindViewHolder and then to the
 * subclass's bindItem with the CommonViewHolder wrapper. Subclasses supply the row layout in one
 * of two ways. They can return a single layout from getLayoutRes, or return 0 there and pick a
 * layout per view type in getItemLayoutRes.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valdeza.ehealth.util.ui.ViewClickUtil;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Read by each row's click handler at click time, so setting or replacing it after rows exist
     * still takes effect.
     */
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder here is made by createItemHolder, unless a subclass
        // overrides it to return something else.
        bindViewHolder((ItemHolder)holder,position);
    }

    public interface OnItemClickListener{
        void onItemClick(RecyclerView.ViewHolder holder, View v, int position);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(RecyclerView.ViewHolder holder, View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener){
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * 获取当前item是否被钉住
     * @param position  索引
     * @return  true/false
     */
    public boolean isItemPinned(int position){return false;}

    /**
     * 当前item是否可用
     * @param position  索引
     * @return  true/false
     */
    public boolean isItemEnabled(int position){return false;}

    public abstract void bindItem(CommonViewHolder holder, int position);

    /**
     * Fallback layout, used only when getLayoutRes returns 0; the 0 returned here by default is
     * not a usable layout.
     */
    public int getItemLayoutRes(int viewType){return 0;}

    public abstract int getLayoutRes();

    public ItemHolder createItemHolder(ViewGroup parent, int viewType){
        int layoutRes = getLayoutRes();
        // A non-zero getLayoutRes wins for every view type. For example, ContactAdapter returns 0
        // here, so every row uses the layout from its getItemLayoutRes.
        if(layoutRes==0){
            layoutRes = getItemLayoutRes(viewType);
        }
        CommonViewHolder commonViewHolder = CommonViewHolder.getWithPosition(parent.getContext(), null,parent,layoutRes,-1);

        return new ItemHolder(commonViewHolder.getItemView(),commonViewHolder);
    }

    public void bindViewHolder(ItemHolder holder, int position){
        bindItem(holder.wrapper,position);
    }

    /**
     * Inner, not static, so its click handlers read the adapter's current listener fields.
     */
    public class ItemHolder extends RecyclerView.ViewHolder{
        CommonViewHolder wrapper;

        public ItemHolder(View itemView, CommonViewHolder wrapper) {
            super(itemView);
            this.wrapper = wrapper;
            ViewClickUtil.setOnClickListener(itemView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        // getAdapterPosition is read when the click happens, not when the row was
                        // bound, so it follows moves that happened after binding.
                        itemClickListener.onItemClick(ItemHolder.this,v,getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(itemLongClickListener!=null){
                        itemLongClickListener.onItemLongClick(ItemHolder.this,v,getAdapterPosition());
                        // Returning true consumes the long press; with no listener, false lets the
                        // view handle it normally.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

}
