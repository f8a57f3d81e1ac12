/*
 * Lists medicine plans; each row shows the date range, the name, the daily count, a unit icon and
 * a dosage text built from numDay, numPill and unitName. medicines starts as an empty list, but
 * setMedicines can replace it with null, which getItemCount treats as zero rows.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.MedicineInfo;

import java.util.ArrayList;
import java.util.List;

public class MedicineAdapter extends BaseRecyclerAdapter {
    List<MedicineInfo> medicines = new ArrayList<>();

    public void setMedicines(List<MedicineInfo> medicines) {

        this.medicines = medicines;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        MedicineInfo item = medicines.get(position);
        holder.setText(R.id.tv_date, item.getTimeStart() + "-" + item.getTimeEnd());
        holder.setText(R.id.tv_name, item.barName);
        holder.setText(R.id.tv_day_number, item.numDay + "");
        // With numDay 3, numPill 2 and unitName "片", the text built here plus the appended unit
        // reads "每天3次  / 每次2片".
        String s = "每天" + item.numDay + "次" + " " + " /" + " " + "每次" + item.numPill;
        // Only these two unit codes choose their own icons; every other code, 0 included, falls
        // back to the pack icon.
        if (item.unit == 1019101101) {
            holder.setImageResource(R.id.img_unit, R.drawable.ic_slice);
        } else if (item.unit == 1019101102) {
            holder.setImageResource(R.id.img_unit, R.drawable.ic_ml);
        } else {
            holder.setImageResource(R.id.img_unit, R.drawable.ic_pack);
        }
        s = s + item.unitName;
        holder.setText(R.id.tv_day_mediacation_info, s);
    }

    @Override
    public int getItemCount() {
        return medicines != null ? medicines.size() : 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_mediacation;
    }


    public MedicineInfo getItem(int position) {
        return medicines.get(position);
    }
}
