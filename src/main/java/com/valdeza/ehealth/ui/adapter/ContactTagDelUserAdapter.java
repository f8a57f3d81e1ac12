/*
 * Lists tag members, each with a check icon that is always visible and that toggles the member's
 * isCheck flag in place.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.contact.TagUserInfo;

public class ContactTagDelUserAdapter extends BaseQuickAdapter{

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindUser(helper, (TagUserInfo) item);
    }

    public ContactTagDelUserAdapter(int res) {
        super(res);
    }

    protected void bindUser(final BaseViewHolder holder, final TagUserInfo user){
        holder.setText(R.id.tv_doc_name, user.nick)
                .setVisible(R.id.iv_child, true);
        // The icon is drawn from user.isCheck on each bind, so the state lives in the model flag
        // and survives view recycling.
        holder.setBackgroundRes(R.id.iv_child, user.isCheck ? R.drawable.ic_contact_chose : R.drawable.ic_contact_unchose);


        // getDefaultRes supplies both the placeholder and the error image for the photo.
        int defaultRes = user.getDefaultRes();
        ImageView ivHead = (ImageView) holder.getView(R.id.civ_photo);
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), ivHead,
                Uri.parse(user.faceUrl),true,defaultRes,defaultRes);

        holder.getView(R.id.iv_child).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this row's icon is redrawn; the adapter is not notified.
                user.isCheck = !user.isCheck;
                holder.setBackgroundRes(R.id.iv_child, user.isCheck ? R.drawable.ic_contact_chose : R.drawable.ic_contact_unchose);
            }
        });
    }
}
