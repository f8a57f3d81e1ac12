/*
 * Renders one calendar day as a RecyclerView list of mixed cards. setData parses the day and
 * stores a list of CalendarItem, and each item's type doubles as its view type. getItemLayoutRes
 * maps that type to a card layout, and bindItem casts item.item to the matching entity and fills
 * the card. Most cards show a time taken from item.date and pass clicks to the shared
 * itemClickListener through the ItemClickListener wrapper, often with the entity stored as the
 * clicked view's tag. Plan cards build their rows by hand inside a LinearLayout, and the empty-day
 * card compares the stored day with today.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.CalendarItem;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.model.entity.MedicineLog;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.model.entity.document.MotionInfo;
import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.model.entity.document.Weight;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseRecyclerAdapter {

    /**
     * Rows of the current day in display order; null until setData is called, in which case
     * getItemCount reports 0.
     */
    List<CalendarItem> items;
    /**
     * The displayed day, parsed in setData; the empty-day card compares it with today.
     */
    Date date;
    /**
     * One-decimal formatter shared by weight and blood sugar values, so 7.84 is shown as "7.8".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Pixel size of a large diary thumbnail (82dp), computed once from the application context.
     */
    int imageSize = DensityUtil.dp2px(ISATApplication.getInstance(), 82.0f);
    /**
     * Pixel size of a small diary thumbnail (40dp), used when several pictures share the picture
     * block.
     */
    int smallImageSize = DensityUtil.dp2px(ISATApplication.getInstance(), 40.0f);
    /**
     * Full-width, 0.5dp-tall layout with 16dp side margins; the same instance is set on every
     * divider inserted between plan rows.
     */
    LinearLayout.LayoutParams dividerParams;
    /**
     * Inflater from the application context, used only for the hand-built plan rows.
     */
    private LayoutInflater inflater;

    public CalendarAdapter() {
        int margin = DensityUtil.dp2px(ISATApplication.getInstance(), 16.0f);
        inflater = LayoutInflater.from(ISATApplication.getInstance());
        dividerParams = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(ISATApplication.getInstance(), 0.5f));
        dividerParams.leftMargin = margin;
        dividerParams.rightMargin = margin;
    }
    /**
     * Replaces the day and its rows, then redraws the whole list; dateString goes through
     * DateUtil2.parseDate, and the list reference is kept as given.
     */
    public void setData(List<CalendarItem> items, String dateString) {
        date = DateUtil2.parseDate(dateString);
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Uses the item's own type constant as the view type, so each CalendarItem.ITEM_* value gets
     * its own layout and its own branch in bindItem.
     */
    @Override
    public int getItemViewType(int position) {
        CalendarItem item = getItem(position);
        return item.type;
    }


    /**
     * Returns 0; this adapter picks its layouts per view type in getItemLayoutRes.
     */
    @Override
    public int getLayoutRes() {
        return 0;
    }

    /**
     * Maps each view type to its card layout. ITEM_PLAN_ITEM and ITEM_PLAN share one layout whose
     * lin_items container bindItem fills in different ways, and any other type is left to the base
     * class.
     */
    @Override
    public int getItemLayoutRes(int viewType) {
        switch (viewType) {
            case CalendarItem.ITEM_BLANK:
                return R.layout.layout_blank;

            case CalendarItem.ITEM_MANAGER:
                return R.layout.layout_health_manager;

            case CalendarItem.ITEM_MEDICAL_TIP:
                return R.layout.layout_calendar_medical_item;

            case CalendarItem.ITEM_MEDICAL_LOG:
                return R.layout.layout_calendar_medical_log_item;

            case CalendarItem.ITEM_DIARY:
                return R.layout.layout_calendar_diary_item;

            case CalendarItem.ITEM_EMPTY:
                return R.layout.layout_calendar_empty;

            case CalendarItem.ITEM_BLOOD_PRESSURE:
                return R.layout.layout_calendar_blood_pressure;

            case CalendarItem.ITEM_BLOOD_SUGAR:
                return R.layout.layout_calendar_blood_sugar;

            case CalendarItem.ITEM_WEIGHT:
                return R.layout.layout_calendar_weight;

            case CalendarItem.ITEM_MOTION:
                return R.layout.layout_calendar_motion;

            case CalendarItem.ITEM_SPORT:
                return R.layout.layout_calendar_sport;

            case CalendarItem.ITEM_FOOD:
                return R.layout.layout_calendar_food;

            case CalendarItem.ITEM_RECORD:
                return R.layout.layout_calendar_record;
            case CalendarItem.ITEM_PLAN_ITEM:
            case CalendarItem.ITEM_PLAN:
                return R.layout.layout_calendar_plan_item;
        }
        return super.getItemLayoutRes(viewType);
    }


    /**
     * Fills the card for one row by switching on its type. item.item must hold the entity type
     * that the branch casts to, and a type with no branch here is not bound at all.
     */
    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        CalendarItem item = getItem(position);
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case CalendarItem.ITEM_MANAGER: // health manager shortcuts
                // One listener serves all eight shortcuts; because the wrapper always reports
                // position 0, the receiver has to tell them apart by the clicked view.
                ItemClickListener listener1 = new ItemClickListener(itemClickListener);
                holder.setOnClickListener(R.id.ll_mediacation, listener1);
                holder.setOnClickListener(R.id.ll_diary, listener1);
                holder.setOnClickListener(R.id.ll_xy, listener1);
                holder.setOnClickListener(R.id.ll_xt, listener1);
                holder.setOnClickListener(R.id.ll_ss, listener1);
                holder.setOnClickListener(R.id.ll_qx, listener1);
                holder.setOnClickListener(R.id.ll_ys, listener1);
                holder.setOnClickListener(R.id.ll_yd, listener1);
                break;

            case CalendarItem.ITEM_MEDICAL_TIP: // medicine
                // item.date is parsed to a Calendar and shown through DateUtil2.formatTime; most
                // cards below begin with the same two steps.
                Calendar calendar = DateUtil2.parseDateTimeToCalendar(item.date);
                holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar.getTimeInMillis()));

                MedicineInfo info = (MedicineInfo) item.item;
                // The unit code chooses the icon: 1019101101 shows ic_slice, 1019101102 shows
                // ic_ml, and any other value, including 0, falls back to ic_pack.
                if (info.unit == 1019101101L) {
                    holder.setImageResource(R.id.img_unit, R.drawable.ic_slice);
                }else if(info.unit==1019101102L){
                    holder.setImageResource(R.id.img_unit, R.drawable.ic_ml);
                }else{
                    holder.setImageResource(R.id.img_unit, R.drawable.ic_pack);
                }
                holder.setText(R.id.tv_name, info.barName);
                // Concatenation with an empty string turns numPill into a String before it is set.
                holder.setText(R.id.tv_day_number, "" + info.numPill);
                break;

            case CalendarItem.ITEM_MEDICAL_LOG:
                Calendar calendar1 = DateUtil2.parseDateTimeToCalendar(item.date);
                holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar1.getTimeInMillis()));

                MedicineLog log = (MedicineLog) item.item;
                // Name and pill count are written only when a medicine object is attached;
                // otherwise these two views are left unchanged.
                if (log.medicineObj != null) {
                    holder.setText(R.id.tv_name, log.tempName);
                    holder.setText(R.id.tv_num, log.tempPill);
                }
                break;
            case CalendarItem.ITEM_DIARY:
                Calendar calendar2 = DateUtil2.parseDateTimeToCalendar(item.date);
                holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar2.getTimeInMillis()));
                HealthDiary diary1 = (HealthDiary) item.item;
                // The content view is fetched so that its line limit can depend on whether
                // pictures are shown.
                TextView txt = (TextView) holder.getView(R.id.tv_content);
                holder.setText(R.id.tv_content, diary1.content);
                RelativeLayout relLayout1 = (RelativeLayout) holder.getView(R.id.lin_img);
                if (diary1.recList != null && diary1.recList.size() > 0) {
                    ImageView imageView1 = (ImageView) holder.getView(R.id.img_pic);
                    ImageView imageView2 = (ImageView) holder.getView(R.id.img_pic1);
                    ImageView imageView3 = (ImageView) holder.getView(R.id.img_pic2);
                    ImageView imageView4 = (ImageView) holder.getView(R.id.img_pic3);

                    // At most four pictures are shown; any further entries in recList are ignored.
                    int count = diary1.recList.size();
                    if (count > 4) {
                        count = 4;
                    }
                    // Slots beyond count stay null, and loadImage turns a null into an empty URI.
                    String pic = null, pic1 = null, pic2 = null, pic3 = null;
                    switch (count) {
                        case 1:
                            pic = diary1.recList.get(0);
                            break;
                        case 2:
                            pic = diary1.recList.get(0);
                            pic1 = diary1.recList.get(1);
                            break;
                        case 3:
                            pic = diary1.recList.get(0);
                            pic1 = diary1.recList.get(1);
                            pic2 = diary1.recList.get(2);
                            break;
                        case 4:
                            pic = diary1.recList.get(0);
                            pic1 = diary1.recList.get(1);
                            pic2 = diary1.recList.get(2);
                            pic3 = diary1.recList.get(3);
                            break;
                    }
                    // Sizing by count: with 1 picture the first view is 82x82; with 2 it is 40
                    // wide and 82 tall, beside a second view 82 tall; with 3 the first stays 82
                    // tall while the second drops to 40; with 4 both are 40 tall. Any size not set
                    // here comes from the layout.
                    imageView1.getLayoutParams().width = count==1?imageSize:smallImageSize;
                    imageView1.getLayoutParams().height = count<=3?imageSize:smallImageSize;
                    imageView2.getLayoutParams().height = count==2?imageSize:smallImageSize;

                    // Visible views by count: 2 pictures show views 1 and 2, 3 pictures show views
                    // 1, 2 and 4, and 4 pictures show all four, so view 3 appears only when there
                    // are four pictures.
                    imageView2.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
                    imageView3.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
                    imageView4.setVisibility(count > 2 ? View.VISIBLE : View.GONE);

                    loadImage(imageView1, pic);
                    loadImage(imageView2, pic1);
                    loadImage(imageView3, pic2);

                    // With three pictures view 3 is hidden, so the third picture also goes into
                    // view 4, which is the visible third slot.
                    if (count == 3) {
                        loadImage(imageView4, pic2);
                    } else {
                        loadImage(imageView4, pic3);
                    }

                    // With pictures the card gets a white background and three text lines. Without
                    // them the picture block is removed, the background becomes common_bg and the
                    // text is cut to two lines.
                    relLayout1.setVisibility(View.VISIBLE);
                    holder.getView(R.id.lin_diary).setBackgroundResource(R.color.white);
                    txt.setMaxLines(3);
                } else {
                    relLayout1.setVisibility(View.GONE);
                    holder.getView(R.id.lin_diary).setBackgroundResource(R.color.common_bg);
                    txt.setMaxLines(2);
                }
                // The diary is stored as the tag so the click receiver can read it back from the
                // clicked view.
                holder.getView(R.id.lin_diary).setTag(diary1);
                holder.setOnClickListener(R.id.lin_diary, new ItemClickListener(itemClickListener));
                break;

            case CalendarItem.ITEM_EMPTY: // empty day
                holder.setOnClickListener(R.id.tv_go, new ItemClickListener(itemClickListener));
                // compareTo is negative for a past day, 0 for today and positive for a future day.
                // Today shows the record button without the image, a future day shows the settings
                // button with the image, and a past day hides the button but keeps the image.
                int compareTo = date.compareTo(DateUtil2.getToday());
                holder.setVisible(R.id.tv_go, compareTo >= 0);
                holder.setVisible(R.id.iv_img, compareTo != 0);
                holder.setTextRes(R.id.tv_go, compareTo == 0 ? R.string.go_record : R.string.go_setting);
                break;

            case CalendarItem.ITEM_RECORD:
                // Record cards reuse HealthDiary and only fill text; no click handler is attached.
                HealthDiary healthRecord = (HealthDiary) item.item;
                holder.setText(R.id.tv_hospital_name, healthRecord.title);
                holder.setText(R.id.tv_depart_name, healthRecord.deptName);
                holder.setText(R.id.tv_record_type, healthRecord.consultTypeName);


                break;

            case CalendarItem.ITEM_BLOOD_PRESSURE:
                BloodPressure bloodPressure = (BloodPressure) item.item;
                Calendar calendar3 = DateUtil2.parseDateTimeToCalendar(item.date);
                holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar3.getTimeInMillis()));
                // Readings are shown through String.valueOf with no further formatting.
                holder.setText(R.id.tv_pre_high, String.valueOf(bloodPressure.preHigh));
                holder.setText(R.id.tv_pre_low, String.valueOf(bloodPressure.preLow));
                holder.setText(R.id.tv_pre_pulse, String.valueOf(bloodPressure.prePulse));
                holder.setOnClickListener(R.id.lin_blood_press, new ItemClickListener(itemClickListener));
                break;

            case CalendarItem.ITEM_BLOOD_SUGAR:
                // For this card, item.item holds a list of the day's readings rather than a single
                // entity.
                List<BloodSugar> sugars = (List<BloodSugar>) item.item;
                Calendar calendar4 = DateUtil2.parseDateTimeToCalendar(item.date);
                holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar4.getTimeInMillis()));
                // Each slot looks up its own type code; a code that is missing from the list shows
                // "-".
                holder.setText(R.id.tv_breakfast_before, getBloodSugarValue(sugars, 1025102L));
                holder.setText(R.id.tv_breakfast_after, getBloodSugarValue(sugars, 1025103L));
                holder.setText(R.id.tv_lunch_before, getBloodSugarValue(sugars, 1025104L));
                holder.setText(R.id.tv_lunch_after, getBloodSugarValue(sugars, 1025105L));
                holder.setText(R.id.tv_dinner_before, getBloodSugarValue(sugars, 1025106L));
                holder.setText(R.id.tv_dinner_after, getBloodSugarValue(sugars, 1025107L));
                holder.setText(R.id.tv_dawn, getBloodSugarValue(sugars, 1025101L));
                holder.setOnClickListener(R.id.lin_blood_sugar, new ItemClickListener(itemClickListener));
                break;

            case CalendarItem.ITEM_WEIGHT:
                Weight weight = (Weight) item.item;
                Calendar calendar5 = DateUtil2.parseDateTimeToCalendar(item.date);
                holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar5.getTimeInMillis()));
                // Weight, BMI and fat rate all go through the one-decimal formatter, and the fat
                // rate also gets a "%" suffix, so 23.46 is shown as "23.5%".
                holder.setText(R.id.tv_weight, decimalFormat.format(weight.weight));
                holder.setText(R.id.tv_bmi, decimalFormat.format(weight.bmi));
                holder.setText(R.id.tv_fat_rate, decimalFormat.format(weight.fatRate) + "%");
                break;

            case CalendarItem.ITEM_MOTION:
                MotionInfo motionInfo = (MotionInfo) item.item;
                Calendar calendar6 = DateUtil2.parseDateTimeToCalendar(item.date);
                holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar6.getTimeInMillis()));
                holder.setText(R.id.tv_motions, motionInfo.tempName);
                break;

            case CalendarItem.ITEM_SPORT:
                Sport sport = (Sport) item.item;
                Calendar calendar7 = DateUtil2.parseDateTimeToCalendar(item.date);
                holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar7.getTimeInMillis()));
                // HealthUtil turns the sport type code into a string resource, and the value from
                // getDistance is followed by the localized distance unit string.
                holder.setTextRes(R.id.tv_sport_type, HealthUtil.getSportStringRes(sport.sportType));
                holder.setText(R.id.tv_distance, sport.getDistance() + ISATApplication.getInstance().getString(R.string.distance_unit));

                holder.getView(R.id.lin_sport).setTag(sport);
                holder.setOnClickListener(R.id.lin_sport, new ItemClickListener(itemClickListener));
                break;

            case CalendarItem.ITEM_FOOD:
                Food food = (Food) item.item;
                Calendar calendar8 = DateUtil2.parseDateTimeToCalendar(item.date);
                holder.setText(R.id.tv_date, DateUtil2.formatTime(calendar8.getTimeInMillis()));
                List<String> imgList = food.imgList;
                // Starts empty so that a food entry without pictures still gets a parseable URI,
                // and ic_food_default serves as both placeholder and error image.
                String imgPath = "";
                if (imgList != null && imgList.size() > 0) {
                    imgPath = imgList.get(0);
                }
                ImageView imageView = (ImageView) holder.getView(R.id.iv_food_img);
                ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), imageView, Uri.parse(imgPath), true, R.drawable.ic_food_default, R.drawable.ic_food_default);
                holder.setText(R.id.tv_food_content, food.content);
                // The food entity is tagged on the row so the click receiver can read it from the
                // view.
                holder.getView(R.id.lin_food).setTag(food);
                holder.setOnClickListener(R.id.lin_food, new ItemClickListener(itemClickListener));
                break;

            case CalendarItem.ITEM_PLAN_ITEM: // today's health plan

                holder.setTextRes(R.id.tv_title, R.string.today_health_plan);
                // A null item.item means there are no plans: the empty notice is shown and no rows
                // are built.
                holder.setVisible(R.id.lin_empty, item.item == null);
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.lin_items);
                // Clears the rows added by an earlier bind of this holder; without this, every
                // rebind would append another copy of the rows.
                linearLayout.removeAllViews();
                if (item.item != null) {
                    List<PlanItemInfo> infoList = (List<PlanItemInfo>) item.item;
                    for (int i = 0; i < infoList.size(); i++) {
                        final PlanItemInfo info1 = infoList.get(i);
                        View inflate = inflater.inflate(R.layout.layout_calendar_plan_item_item, linearLayout, false);
                        // Each row carries its PlanItemInfo as its tag and reports clicks through
                        // the wrapper.
                        inflate.setTag(info1);
                        inflate.setOnClickListener(new ItemClickListener(itemClickListener));
                        ((TextView) inflate.findViewById(R.id.tv_title)).setText(info1.planName);
                        ((TextView) inflate.findViewById(R.id.tv_item_title)).setText(info1.itemTitle);
                        TextView status = (TextView) inflate.findViewById(R.id.tv_status);
                        // Status 1 shows the complete label in gray and unselected; any other
                        // value shows the go-complete prompt in the primary colour and selected,
                        // so the shared selector background switches state.
                        if (info1.status == 1L) {
                            status.setText(R.string.complete);
                            status.setTextColor(ContextCompat.getColor(ISATApplication.getInstance(), R.color.gray));
                            status.setBackgroundResource(R.drawable.bg_general_frame_blue_gray_selector);
                            status.setSelected(false);
                        } else {
                            status.setText(R.string.go_complete);
                            status.setTextColor(ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary));
                            status.setBackgroundResource(R.drawable.bg_general_frame_blue_gray_selector);
                            status.setSelected(true);
                        }
                        linearLayout.addView(inflate);

                        // Dividers go only between rows, so three plans give row, divider, row,
                        // divider, row.
                        if (i != infoList.size() - 1) {
                            View divider = new View(linearLayout.getContext());
                            divider.setBackgroundResource(R.color.line);
                            divider.setLayoutParams(dividerParams);
                            linearLayout.addView(divider);
                        }
                    }
                }

                holder.setOnClickListener(R.id.tv_more, new ItemClickListener(itemClickListener));
                // tv_go is marked selected, and its click replays a click on tv_more, so both
                // buttons reach the listener the same way.
                TextView tv_go = (TextView) holder.getView(R.id.tv_go);
                tv_go.setSelected(true);
                tv_go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.getView(R.id.tv_more).performClick();
                    }
                });

                break;

            case CalendarItem.ITEM_PLAN: // recommended plans
                holder.setTextRes(R.id.tv_title, R.string.plan_recommend);
                // item.item must be a non-null List of plans here, because its size is read
                // without a check.
                List infoList = (List) item.item;
                LinearLayout linearLayout1 = (LinearLayout) holder.getView(R.id.lin_items);
                linearLayout1.removeAllViews();
                holder.setOnClickListener(R.id.tv_more, new ItemClickListener(itemClickListener));
                // Rows are built with a separate PlanAdapter: for each plan, a new
                // CommonViewHolder is created from PlanAdapter's layout and bound by index, then
                // its view is tagged with the plan and added to lin_items.
                PlanAdapter adapter = new PlanAdapter();
                adapter.setPlans(infoList);

                for (int i = 0; i < infoList.size(); i++) {
                    CommonViewHolder holder1 = CommonViewHolder.getWithPosition(linearLayout1.getContext(), null, linearLayout1, adapter.getLayoutRes(), -1);
                    adapter.bindItem(holder1, i);
                    View inflate = holder1.getItemView();
                    inflate.setTag(infoList.get(i));
                    inflate.setOnClickListener(new ItemClickListener(itemClickListener));
                    linearLayout1.addView(inflate);

                    if (i != infoList.size() - 1) {
                        View divider = new View(linearLayout1.getContext());
                        divider.setBackgroundResource(R.color.line);
                        divider.setLayoutParams(dividerParams);
                        linearLayout1.addView(divider);
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 until setData supplies a list.
        return items == null ? 0 : items.size();
    }

    /**
     * Indexes the list directly, so pos must lie between 0 and getItemCount() - 1.
     */
    public CalendarItem getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Loads a diary picture at full size, with common_bg as both placeholder and error image. A
     * null or empty URL is replaced by an empty string before Uri.parse.
     */
    public void loadImage(ImageView imageView, String imageUrl) {
        Uri uri;
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "";
        }
        uri = Uri.parse(imageUrl);
        ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), imageView, uri, true, true, R.color.common_bg, R.color.common_bg);
    }

    /**
     * Returns the first reading whose bsType equals type, formatted to one decimal (a value of 5.6
     * gives "5.6"); later readings of the same type are ignored. A null list, an empty list or no
     * match gives "-".
     */
    public String getBloodSugarValue(List<BloodSugar> list, long type) {
        if (list != null && list.size() > 0) {
            for (BloodSugar bloodSugar : list) {
                if (bloodSugar.bsType == type) {
                    return decimalFormat.format(bloodSugar.bsValue);
                }
            }
        }
        return "-";
    }

    /**
     * Adapts plain View clicks to the base OnItemClickListener, passing the clicked view with a
     * null parent and position 0, so receivers identify the target by view id or tag.
     */
    class ItemClickListener implements View.OnClickListener {
        OnItemClickListener listener;

        /**
         * The listener reference is copied when the card is bound, so replacing the adapter's
         * listener later affects only cards bound after that.
         */
        public ItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped when no listener was present at bind time.
            if (listener != null) {
                listener.onItemClick(null, view, 0);
            }
        }
    }
}
