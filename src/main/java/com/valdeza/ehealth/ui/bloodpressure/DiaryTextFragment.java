/*
 * Shows the text of one diary, titled with its publish date, and offers edit and delete through a
 * bottom menu unless the "editable" argument is false. The commit action opens PhotoMenuDialog
 * with this fragment as its click listener, and onClick either relaunches DiaryAddFragment with
 * the same arguments or asks HealthDiaryPresenter to delete. The delete result and the FINISH
 * signal posted by DiaryAddFragment both arrive as DelDiaryEvent.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.DelDiaryEvent;
import com.valdeza.ehealth.event.HealthDiaryListEvent;
import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.HealthDiaryPresenter;
import com.valdeza.ehealth.ui.widget.dialog.PhotoMenuDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.lib.toast.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 类介绍:实施日记
 */
public class DiaryTextFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the "healthDiary" argument and used without a null check in getTitle, loadData and
     * onClick, so that argument has to be present.
     */
    HealthDiary diary;
    TextView contentView;
    /**
     * Defaults to true; the argument changes it only when the "editable" key exists.
     */
    boolean editable = true;

    @Override
    public BasePresenter createPresenter() {
        return createDiaryPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            diary = arg.getParcelable("healthDiary");
            editable = arg.getBoolean("editable",editable);
        }
    }

    @Override
    public String getTitle() {
        return DateUtil2.formatChineseDate(diary.timePublish);
    }

    public HealthDiaryPresenter createDiaryPresenter() {
        return new HealthDiaryPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_diary_text;
    }

    @Override
    public int getMenuId() {
        if(!editable){
            return -1;
        }
        return R.menu.menu_diary_more;
    }

    @Override
    public void loadData() {
        contentView.setText(diary.content);
    }

    @Override
    public void initViews() {
        contentView = rootView.findViewById(R.id.tv_content);
        super.initViews();
    }

    @Override
    public void onCommitAction() {
        // The fragment passes itself as the listener, and onClick handles the tv_menu1 and
        // tv_menu2 ids.
        new PhotoMenuDialog(getContext(), this, true, false).showAtBottom();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_menu1://编辑
                // Forwards this page's own arguments, so DiaryAddFragment finds "healthDiary" and
                // opens in edit mode.
                ActivityLauncher.startCommonPageWithBundle(getContext(), DiaryAddFragment.class.getName(), getArguments());
                break;
            case R.id.tv_menu2://删除
                ((HealthDiaryPresenter) presenter).deleteDiary(diary.diaryId);
                break;
        }
    }

    @Subscribe
    public void onEvent(DelDiaryEvent event){
        switch (event.eventType){
            // On a successful delete, the fragment posts HealthDiaryListEvent(1002) for
            // subscribers, closes the page and shows delete_success.
            case 1000:
                EventBus.getDefault().post(new HealthDiaryListEvent(1002));
                onNavigationClick();
                ToastUtil.show(getContext(), R.string.delete_success);
                break;
            case 1001:
                showError(event);
                break;
            // FINISH comes from DiaryAddFragment after a successful update, which opens a new page
            // for the updated diary. There is no presenter check, so any instance receiving it
            // reacts.
            case DelDiaryEvent.FINISH:
                onNavigationClick();
                break;
        }
    }
}
