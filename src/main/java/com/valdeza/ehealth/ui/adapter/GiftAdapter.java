/*
 * Lists the gifts other users have given. Each row shows the giver's avatar, name, organisation,
 * time and message, plus a picture chosen by gift type. Taps on the gift picture and on the avatar
 * both report the row position to the shared item click listener with a null parent. The receiver
 * tells the two apart by the clicked view.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.PerMindInfo;
import com.valdeza.ehealth.util.AvatarRes;

import java.util.List;

public class GiftAdapter extends BaseRecyclerAdapter {
    //当前别人给过我的礼物列表
    List<PerMindInfo> mindInfos;

    public void setMindInfos(List<PerMindInfo> mindInfos) {
        this.mindInfos = mindInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_gift_patient;
    }

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, final int i) {
        PerMindInfo perMindInfo = mindInfos.get(i);
        // The fallback avatar depends on the giver's gender and is used as both placeholder and
        // error image.
        int defaultRes = AvatarRes.getDefaultAvatar(perMindInfo.drGender);
        // A new handler is created on each bind and captures i, so it reports the position from
        // the latest bind of this holder.
        commonViewHolder.setOnClickListener(R.id.iv_gift_pic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, i);
                }
            }
        });
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), (ImageView) commonViewHolder.getView(R.id.iv_ava), Uri.parse(perMindInfo.drPhotoUrl), true, defaultRes, defaultRes);
        // The calls can chain because each setter returns the holder. The organisation line is
        // made visible on every bind.
        commonViewHolder.setText(R.id.tv_name, perMindInfo.drName).setText(R.id.tv_time, perMindInfo.getShortTime())
                .setText(R.id.tv_description, String.format("赠言：%s", perMindInfo.mindDesp)).setText(R.id.tv_office_name, perMindInfo.orgNames)
                .setVisible(R.id.tv_office_name, true);
        // Each of the five listed mindType codes maps to its own gift drawable. Any other code
        // sets no image here.
        if (perMindInfo.mindType == 4004101) {
            commonViewHolder.setImageResource(R.id.iv_gift_pic, R.drawable.ic_gift_one);
        } else if (perMindInfo.mindType == 4004102) {
            commonViewHolder.setImageResource(R.id.iv_gift_pic, R.drawable.ic_gift_two);
        } else if (perMindInfo.mindType == 4004103) {
            commonViewHolder.setImageResource(R.id.iv_gift_pic, R.drawable.ic_gift_three);
        } else if (perMindInfo.mindType == 4004104) {
            commonViewHolder.setImageResource(R.id.iv_gift_pic, R.drawable.ic_gift_four);
        } else if (perMindInfo.mindType == 4004105) {
            commonViewHolder.setImageResource(R.id.iv_gift_pic, R.drawable.ic_gift_five);
        }
        commonViewHolder.setOnClickListener(R.id.iv_ava, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, i);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mindInfos == null ? 0 : mindInfos.size();
    }

    public PerMindInfo getMindInfo(int position) {
        return mindInfos.get(position);
    }
}
