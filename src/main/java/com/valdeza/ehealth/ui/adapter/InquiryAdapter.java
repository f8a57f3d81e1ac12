/*
 * Lists inquiry doctors with avatar, name, organization, department and a service status label.
 * Every field in a row is read through the doctor's userObj, so that object must be non-null.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.doctor.InquiryDoctor;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;

import java.util.List;

public class InquiryAdapter extends BaseRecyclerAdapter{

    List<InquiryDoctor> doctors;

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        InquiryDoctor doctor = getDoctor(position);
        UserInfo userObj = doctor.userObj;

        ImageView imageView = (ImageView) holder.getView(R.id.iv_ava);
        // The default avatar depends on the user's gender and is passed for both fallback image
        // slots.
        int defResId = AvatarRes.getAvatarByType(userObj.gender, 1003105L);
        ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(),
                imageView, Uri.parse(userObj.getPhotoUrl()), true, defResId, defResId);
        holder.setText(R.id.tv_name, userObj.getDocName());

        // Organization names and department are joined by two spaces.
        holder.setText(R.id.tv_org_depart, userObj.orgNames + "  " + userObj.departmentName);
        // Status 1 shows the serving text in the primary color; any other value shows the
        // completed text in gray.
        holder.setTextRes(R.id.tv_status, doctor.status == 1? R.string.serving : R.string.server_completed);
        holder.setTextColorRes(R.id.tv_status, doctor.status == 1? R.color.colorPrimary : R.color.gray_text);
    }

    @Override
    public int getItemCount() {
        return doctors == null ? 0 : doctors.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_inquiry;
    }

    public InquiryDoctor getDoctor(int position) {
        return doctors.get(position);
    }

    public void setDoctors(List<InquiryDoctor> doctors) {
        this.doctors = doctors;
        notifyDataSetChanged();
    }
}
