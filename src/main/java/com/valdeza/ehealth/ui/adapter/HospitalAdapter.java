/*
 * Lists organizations with a logo, name, tag badges, address and phone. Tags are turned into an
 * HTML string of colored spans and rendered through Html.fromHtml. The constructor flag shows or
 * hides the "focused" label, whose clicks are forwarded with the row position to the item click
 * listener. removeOrg deletes a row from the held list and redraws.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.text.Html;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.ui.widget.FocusClickListener;

import java.util.List;

public class HospitalAdapter extends BaseRecyclerAdapter {

    boolean showFocus;

    public HospitalAdapter(boolean showFocus) {
        this.showFocus = showFocus;
    }

    List<OrgInfo> orgs;

    public void setOrgs(List<OrgInfo> orgs) {
        this.orgs = orgs;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        OrgInfo org = getOrg(position);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_img);
        // The same org logo drawable is passed for both fallback image slots.
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(),
                imageView, Uri.parse(org.getPhotoUrl()), true, R.drawable.ic_org_logo, R.drawable.ic_org_logo);
        holder.setText(R.id.tv_orgName, org.getPublishName());
        holder.setVisible(R.id.tv_focused,showFocus);
        // The listener is set even when the label is hidden.
        holder.setOnClickListener(R.id.tv_focused,new FocusClickListener(itemClickListener,position));
        holder.setText(R.id.tv_level, Html.fromHtml(buildTagsHtml(org.tagList)));
        holder.setText(R.id.tv_org_address, org.address);
        holder.setText(R.id.tv_org_tel, org.tel);

    }

    private String buildTagsHtml(List<String> tags) {
        if (tags != null && tags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                String tag_html;
                String tag_name = tags.get(i);
                // Tag names are cut to five characters, so "ABCDEFG" shows as "ABCDE".
                if (tag_name.length() > 5) {
                    tag_name = tag_name.substring(0, 5);
                }
                tag_html = "<span style=\"background:" + tagColor(i) + ";\"><font color=\"#ffffff\">" + tag_name + "</font></span>&nbsp;&nbsp;";
                sb.append(tag_html);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    private String tagColor(int i) {
        String color;
        // Colors cycle by tag index: tags 0, 1, 2 and 3 get #0093FF, #00B48C, #FFBD00 and then
        // #0093FF again.
        switch (i % 3) {
            case 0:
                color = "#0093FF";
                break;
            case 1:
                color = "#00B48C";
                break;
            default:
                color = "#FFBD00";
        }
        return color;
    }

    @Override
    public int getItemCount() {
        return orgs == null ? 0 : orgs.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_hospital;
    }

    public OrgInfo getOrg(int position) {
        return orgs.get(position);
    }

    /**
     * Removes from the list passed to setOrgs, which is held by reference.
     */
    public void removeOrg(int position) {
        orgs.remove(position);
        notifyDataSetChanged();
    }

}
