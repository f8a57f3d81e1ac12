/*
 * Collects one meal record (meal type, date, time, free-text content and up to nine photos) and
 * submits it through FoodPresenter. loadData fills the date, time and type from the current
 * moment. The date and time pickers and the type list dialog then edit the shown text and the
 * foodType field. Photos are kept in selectedMedia: the gallery result replaces this list and the
 * grid's delete callback shrinks it. On save, onCommitAction reads the views and selectedMedia.
 * The reply arrives as a FoodAddEvent, which either closes the page after telling the list to
 * reload or shows the error.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FoodAddEvent;
import com.valdeza.ehealth.event.FoodListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.PhotoGridAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.FoodPresenter;
import com.valdeza.ehealth.ui.widget.dialog.ListDialog;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.lib.screen.ScreenUtil;
import com.valdeza.lib.toast.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FoodAddFragment extends BaseFragment implements View.OnClickListener, ListDialog.OnDictSelectedListener {

    TextView tvTypeName; //类型
    LinearLayout linType;
    TextView tvType;
    LinearLayout linDate;
    TextView tvDate; //日期
    LinearLayout linTime;
    TextView tvTime; //完成时间
    EditText etContent; //饮食内容
    RecyclerView rvPhotos;
    PhotoGridAdapter photoAdapter;
    /**
     * Side length in pixels of each photo cell, computed once in initViews.
     */
    int photoWidth;

    /**
     * Owner id taken from the arguments and sent unchanged with the new record; it stays 0 when
     * the bundle has no such key, since Bundle.getLong defaults to 0.
     */
    long familyId;
    //保存图片
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Local file paths sent with the record; rebuilt from selectedMedia on every save so that
     * repeated saves do not pile up paths.
     */
    List<String> imagePaths = new ArrayList<>();

    /**
     * Meal type code sent with the record; loadData replaces it with HealthUtil.getMealType for
     * the current time, and onDictSelected replaces it when the user picks a type.
     */
    int foodType = 3002101;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_food_add;
    }

    @Override
    public int getMenuId() {
        return R.menu.save_menu;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            familyId = bundle.getLong("familyId");
        }
    }

    @Override
    public void onCommitAction() {
        // Content is required; an empty entry only shows a toast and returns before the loading
        // indicator appears, so there is nothing to hide.
        String content = etContent.getText().toString();

        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(getContext(), R.string.please_input_food);
            return;
        }
        // Stays visible until onEvent receives the FoodAddEvent and hides it.
        showLoading();

        imagePaths.clear();
        if (selectedMedia != null && selectedMedia.size() > 0) {
            for (LocalMedia media : selectedMedia) {
                String path = media.getPath();
                // Entries whose path is a web address are left out, so only local files reach
                // addFood.
                if (!PictureMimeType.isHttp(path)) {
                    imagePaths.add(path);
                }
            }
        }
        // Joins the shown date and the hour-minute time into one timestamp with seconds appended,
        // so a time shown as 08:30 ends the string as 08:30:00 after the date and a space.
        String dateTime = tvDate.getText().toString() + " " + tvTime.getText().toString() + ":00";
        ((FoodPresenter) presenter).addFood(familyId, foodType, tvDate.getText().toString(), dateTime, content, imagePaths);
    }

    @Override
    public String getTitle() {
        return getString(R.string.food);
    }

    public FoodPresenter newPresenter() {
        return new FoodPresenter();
    }

    @Override
    public void initViews() {
        int dp80 = DensityUtil.dp2px(getContext(), 80);
        // Three cells per row after 80dp of margins: on a 1080px-wide screen at density 3, dp80 is
        // 240 and each cell is (1080 - 240) / 3 = 280px, with integer division dropping any
        // remainder.
        photoWidth = (ScreenUtil.getScreenWidth(getActivity()) - dp80) / 3;
        tvTypeName = (TextView) rootView.findViewById(R.id.tv_type_name);
        linType = (LinearLayout) rootView.findViewById(R.id.lin_type);
        tvType = (TextView) rootView.findViewById(R.id.tv_type);
        linDate = (LinearLayout) rootView.findViewById(R.id.lin_date);
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        linTime = (LinearLayout) rootView.findViewById(R.id.lin_time);
        tvTime = (TextView) rootView.findViewById(R.id.tv_time);
        etContent = (EditText) rootView.findViewById(R.id.et_content);
        rvPhotos = (RecyclerView) rootView.findViewById(R.id.rv_photos);

        // photoListener is assigned by a field initializer during construction, so it already
        // exists when the adapter is built here.
        photoAdapter = new PhotoGridAdapter(photoListener, photoWidth);
        photoAdapter.setAddIconRes(R.drawable.ic_add_image);
        // Same limit as maxSelectNum(9) in the gallery call, so the grid and the picker cap the
        // selection at the same count.
        photoAdapter.setMaxCount(9);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Tapping a photo opens the previewer on selectedMedia starting at the tapped
                // index.
                PictureSelector.create(getActivity()).externalPicturePreview(position, selectedMedia);
            }
        });

        // Three columns, matching the divide-by-three used for photoWidth.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);

        rvPhotos.setLayoutManager(layoutManager);
        rvPhotos.setAdapter(photoAdapter);
        // Lets the grid move with the surrounding scrolling page instead of scrolling on its own.
        rvPhotos.setNestedScrollingEnabled(false);

        // All three rows share onClick, which dispatches on the view id.
        linDate.setOnClickListener(this);
        linTime.setOnClickListener(this);
        linType.setOnClickListener(this);

        super.initViews();
    }

    @Override
    public void loadData() {
        // Every default is derived from this one Date, so the meal type, date and time all
        // describe the same moment.
        Date now = new Date();
        foodType = HealthUtil.getMealType(now.getTime());
        tvDate.setText(DateUtil2.formatDate(now.getTime()));
        String shortDate = DateUtil2.getTimeFormat().format(now);
        tvTime.setText(shortDate);

        // Both labels show the meal name; onDictSelected keeps them in step when another type is
        // picked.
        tvTypeName.setText(HealthUtil.getMealName(foodType));
        tvType.setText(HealthUtil.getMealName(foodType));
    }

    /**
     * type 0 comes from the add cell and opens the gallery with the current picks preselected;
     * type 1 removes the photo at position; any other value does nothing.
     */
    private PhotoGridAdapter.OnAddPicClickListener photoListener = new PhotoGridAdapter.OnAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            if (type == 0) {
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)// 最大图片选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .isCamera(true)// 是否显示拍照按钮
                        .setOutputCameraPath(StoragePaths.imageDir)
                        .selectionMedia(selectedMedia)// 是否传入已选图片
                        .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else if (type == 1) {
                // Removes from selectedMedia, the list that onCommitAction reads, then redraws the
                // grid.
                selectedMedia.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request is handled; a cancelled pick fails the RESULT_OK check and
        // leaves the current selection untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            selectedMedia = PictureSelector.obtainMultipleResult(data);
            // selectedMedia now holds the whole returned selection, earlier picks included because
            // they were passed in through selectionMedia, and the adapter is pointed at this new
            // list.
            photoAdapter.setMedias(selectedMedia);
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens an hour-and-minute wheel positioned at currentTime, and writes the pick to tvTime only
     * if it is not in the future.
     */
    public void showTimePicker(String currentTime) {
        TimePickerView.Builder builder = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                long time = new Date().getTime();
                String timeStr = DateUtil2.getTimeFormat().format(date);

                Calendar time2 = DateUtil2.parseDateTimeToCalendar(tvDate.getText().toString() + " " + timeStr + ":00");
                // The picked hour and minute are joined with the date already shown, so the limit
                // depends on that date: with today shown at 10:00, picking 11:00 is refused, while
                // on an earlier date any time is accepted.
                boolean after = time2.getTimeInMillis() > time;
                if (after) {
                    ToastUtil.showToast(getContext(), "不能选择大于当前的时间!");
                    return;
                }
                tvTime.setText(timeStr);
            }
        }).setType(new boolean[]{false, false, false, true, true, false}).setLabel("", "", "", "时", "分", "").isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0f);

        final TimePickerView pvTime = builder.build();

        Date date;
        // If the shown text cannot be parsed, the wheel starts at the current time instead.
        try {
            date = DateUtil2.getTimeFormat().parse(currentTime);
        } catch (Exception e) {
            date = new Date();
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        pvTime.setDate(calendar);
        pvTime.show();
    }

    public void showDatePicker(String currentDate) {
        TimePickerView.Builder builder = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formatting and then reparsing today's date drops the time of day, so only dates
                // after today fail the first check.
                Date now = DateUtil2.parseDate(DateUtil2.formatDate(new Date().getTime()));

                boolean after = now.compareTo(date) < 0;
                if (after) {
                    ToastUtil.showToast(getContext(), "不能选择大于当前的日期!");
                    return;
                }
                String dateStr = DateUtil2.formatDate(date.getTime());
                // A date that passes can still be refused together with the shown time: pick 23:00
                // on an earlier day, then switch to today before 23:00, and the combined moment
                // lies in the future.
                Calendar time2 = DateUtil2.parseDateTimeToCalendar(dateStr + " " + tvTime.getText().toString() + ":00");
                if (time2.getTimeInMillis() > new Date().getTime()) {
                    ToastUtil.showToast(getContext(), "不能选择大于当前的时间!");
                    return;
                }
                tvDate.setText(dateStr);
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setLabel("年", "月", "日", "", "", "").isCenterLabel(false)
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.black))
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.black))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setLineSpacingMultiplier(2.0f);

        final TimePickerView pvTime = builder.build();

        // The wheel starts at the date currently shown.
        Date date = DateUtil2.parseDate(currentDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        pvTime.setDate(calendar);
        pvTime.show();
    }

    @Subscribe
    public void onEvent(FoodAddEvent event) {
        // Hidden for both result codes; any other code changes nothing else.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.showToast(getContext(), R.string.add_success);
                // Code 1002 makes an open FoodListFragment reload from the first page before this
                // page closes.
                FoodListEvent foodListEvent = new FoodListEvent(1002);
                EventBus.getDefault().post(foodListEvent);
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_type:
                // The dialog receives the current type name and reports the choice through
                // onDictSelected.
                ListDialog dialog = new ListDialog(getContext(), tvType.getText().toString(), R.array.foodType, this);
                dialog.showAtBottom();
                break;
            case R.id.lin_date:
                showDatePicker(tvDate.getText().toString());
                break;
            case R.id.lin_time:
                showTimePicker(tvTime.getText().toString());
                break;
        }
    }

    @Override
    public void onDictSelected(Dict dict, int position) {
        tvType.setText(dict.dictName);
        tvTypeName.setText(dict.dictName);
        // R.array.foodValue must list its codes in the same order as the names in
        // R.array.foodType, since the position picked in one indexes the other.
        foodType = getResources().getIntArray(R.array.foodValue)[position];
    }
}
