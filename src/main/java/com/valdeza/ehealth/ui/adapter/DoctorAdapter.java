/*
 * Lists DoctorDetail entries in one of two layouts, chosen by the baseInfo flag given to the
 * constructor. Every row shows avatar, name, organisation and department. The full layout also
 * shows titles, specialties, rating, consultation count and an optional report button, whose
 * clicks go to itemClickListener. setDoctors replaces the list and refreshes; the list starts
 * empty rather than null.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.doctor.ExpertStat;
import com.valdeza.ehealth.util.AvatarRes;

import java.util.ArrayList;
import java.util.List;

public class DoctorAdapter extends BaseRecyclerAdapter {

    private List<DoctorDetail> doctors = new ArrayList<>();
    private boolean baseInfo = false;


    @Override
    public int getLayoutRes() {
        // The layout depends only on a constructor flag, so an adapter uses the same layout for
        // every row.
        return baseInfo ? R.layout.list_item_doctor_base_info : R.layout.list_item_doctor_info_1;
    }


    public DoctorAdapter(boolean baseInfo, boolean reportVisible) {
        this.baseInfo = baseInfo;
        this.reportVisible = reportVisible;
    }

    public void setDoctors(List<DoctorDetail> doctors) {
        this.doctors = doctors;
        notifyDataSetChanged();
    }

    private boolean reportVisible = false;

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        final DoctorDetail doctor = getDoctor(position);
        ImageView imgUser = (ImageView) holder.getView(R.id.img_user);
        // The fallback avatar is chosen from the doctor's gender together with the fixed value
        // 1003105L, passed as given.
        int avatar = AvatarRes.getAvatarByType(doctor.gender, 1003105L);
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(),
                imgUser, Uri.parse(doctor.getPhotoUrl()), true, avatar, avatar);
        holder.setText(R.id.tv_doctor_name, doctor.userName);
        holder.setText(R.id.tv_org_name, doctor.getOrgNames());
        holder.setText(R.id.tv_dept_name, doctor.departmentName);
        if (!baseInfo) {
            holder.setText(R.id.tv_doctor_titles, doctor.titlesName);
            ExpertStat expertStat = doctor.expertStatObj;
            TextView tvDoctorRate = (TextView) holder.getView(R.id.tv_doctor_rate);
            TextView tvNumAdvisory = (TextView) holder.getView(R.id.tv_num_advisory);
            holder.setText(R.id.tv_special_sick, "擅长疾病:" + doctor.despSpecial);
            // "100" and 0 are the defaults when expertStat is missing; an empty rate string also
            // falls back to "100", while numConsult is taken as is.
            String rate = "100";
            int numsAdvisory = 0;
            if (expertStat != null) {
                rate = TextUtils.isEmpty(expertStat.rate) ? rate : expertStat.rate;
                numsAdvisory = expertStat.numConsult;
            }
            tvDoctorRate.setText(ISATApplication.getInstance().getString(R.string.doc_goods_rate1, rate));
            tvNumAdvisory.setText(ISATApplication.getInstance().getString(R.string.doc_ask_number, String.valueOf(numsAdvisory)));
            // This overwrites the organisation text set above, so in the full layout tv_org_name
            // shows getShowTitle(false) instead of getOrgNames().
            holder.setText(R.id.tv_org_name, doctor.getShowTitle(false));
            // Report button visibility comes from the constructor flag and is the same for every
            // row.
            holder.setVisible(R.id.tv_report, reportVisible);
            holder.setOnClickListener(R.id.tv_report, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing until a listener is set; the view passed is the report
                    // button.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, view, position);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return doctors != null ? doctors.size() : 0;
    }


    public DoctorDetail getDoctor(int position) {
        return doctors.get(position);
    }

}
