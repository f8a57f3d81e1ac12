/*
 * Pages through a fixed list of organisations as banner views. The constructor inflates one view
 * per OrgInfo, with the org as its tag and the shared click listener attached. instantiateItem
 * fills the name and background image into the prebuilt view for that position and adds it to the
 * container, and destroyItem only removes it, so the same view objects are reused across page
 * visits.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.OrgInfo;

import java.util.ArrayList;
import java.util.List;

public class OrgBannerAdapter extends PagerAdapter {


    private List<OrgInfo> orgs;

    private List<View> views = new ArrayList<>();

    public OrgBannerAdapter(List<OrgInfo> orgs, View.OnClickListener listener) {
        this.orgs = orgs;

        // With a null or empty list no views are built, and getCount reports 0, so no page is
        // requested.
        if (orgs == null || orgs.size() == 0) return;

        for (int i = 0; i < orgs.size(); i++) {
            OrgInfo org = orgs.get(i);
            View v = View.inflate(ISATApplication.getInstance(), R.layout.list_item_org, null);
            v.setTag(org);
            v.setOnClickListener(listener);
            views.add(v);
        }
    }

    @Override
    public int getCount() {
        return orgs == null ? 0 : orgs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public OrgInfo getOrg(int i) {
        return orgs.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        ImageView avaView = (ImageView) v.findViewById(R.id.iv_bg);
        TextView orgName = (TextView) v.findViewById(R.id.tv_org_name);
        OrgInfo info = getOrg(position);
        orgName.setText(info.orgNames);
        ImageLoaderFactory.getInstance().displayImageResized(container.getContext(), avaView, Uri.parse(info.getOrgPubUrl()), true, R.drawable.ic_org_bg, R.drawable.ic_org_bg);
        container.addView(v);
        return views.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are instantiated again.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
