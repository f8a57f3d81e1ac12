/*
 * Shows one sport record passed in the "sport" argument and, when the record is editable, offers a
 * toolbar popup to share a screenshot of the page or delete the record. onCreate reads the
 * arguments, initViews binds the views and pushes the toolbar below the translucent status bar,
 * and loadData fills the views from the Sport. The toolbar action opens an arrow popup backed by
 * menuAdapter, whose two rows lead to share() and confirmDelete(). Deletion goes through
 * SportPresenter. Its outcome arrives as a HealthDelEvent, and on success the deleted record is
 * posted in a SportListEvent before the page is left.
 */
package com.valdeza.ehealth.ui.bloodpressure;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.HealthDelEvent;
import com.valdeza.ehealth.event.SportListEvent;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.ui.activity.BaseActivity;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.SportPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.ui.widget.dialog.ShareDialog;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorBuilder;
import com.valdeza.ehealth.ui.widget.dialog.indicatordialog.IndicatorDialog;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SportDetailFragment extends BaseFragment {

    FrameLayout frameSport;
    ImageView sportIcon;
    TextView sportTypeText;
    TextView distanceText;
    TextView secText;
    TextView dateText;
    TextView timeText;

    ScrollView scrollView;

    Sport sport;
    /**
     * Defaults to true and is overridden only by an "editable" argument; false makes getMenuId
     * return -1 instead of the more menu.
     */
    boolean editable = true;

    /**
     * Popup rows are fixed by position: 0 is share and 1 is delete. The click listener set in
     * showMoreMenu branches on the same positions, so reordering rows here means changing both
     * places.
     */
    BaseRecyclerAdapter menuAdapter = new BaseRecyclerAdapter() {
        @Override
        public void bindItem(CommonViewHolder holder, int position) {
            // Clears the row background and, below, zeroes the left margin and centers the label
            // so the text sits centered in the narrow popup.
            holder.getItemView().setBackgroundDrawable(null);
            TextView textView = (TextView) holder.getView(R.id.tv_text);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            params.leftMargin = 0;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if (position == 0) {
                textView.setText(R.string.share);
            } else if (position == 1) {
                textView.setText(R.string.delete_record);
            }
            // White text is set on every bind whatever the position.
            textView.setTextColor(Color.WHITE);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.layout_filter_text;
        }

        @Override
        public int getItemCount() {
            // The count is hard-wired; a third row would also need a label in bindItem and a
            // branch in the click listener.
            return 2;
        }
    };

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).setTranslucentStatusBar();

        Bundle bundle = getArguments();
        if (bundle != null) {
            sport = bundle.getParcelable("sport");
            // Passing the current field as the default keeps it true when the key is absent.
            editable = bundle.getBoolean("editable", editable);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.sport_detail);
    }

    @Override
    public int getMenuId() {
        // Read-only records return -1 rather than the menu resource.
        if(!editable) return -1;
        return R.menu.menu_more;
    }

    @Override
    public void onCommitAction() {
        // The toolbar menu action opens the share/delete popup rather than acting directly.
        showMoreMenu();
    }

    public SportPresenter newPresenter() {
        return new SportPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sport_detail;
    }

    @Override
    public void initViews() {
        frameSport = (FrameLayout) rootView.findViewById(R.id.frame_sport);
        sportIcon = (ImageView) rootView.findViewById(R.id.iv_sport);
        sportTypeText = (TextView) rootView.findViewById(R.id.tv_sport_type);
        distanceText = (TextView) rootView.findViewById(R.id.tv_distance);
        secText = (TextView) rootView.findViewById(R.id.tv_sec);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Only on Lollipop and later is the toolbar given a top margin equal to the status bar
        // height and the back icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // keep the toolbar below the translucent status bar
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(getContext());
            toolbar.setNavigationIcon(R.drawable.ic_home_back);
        }

        super.initViews();
    }

    @Override
    public void loadData() {
        // Without a sport argument nothing is bound and the layout keeps its defaults.
        if (sport == null) return;

        // The sport type selects the background, the white icon and the label through HealthUtil.
        frameSport.setBackgroundResource(HealthUtil.getSportDrawable(sport.sportType));
        sportIcon.setImageResource(HealthUtil.getSportWhiteIcon(sport.sportType));
        sportTypeText.setText(HealthUtil.getSportStringRes(sport.sportType));
        distanceText.setText(sport.getDistance());
        secText.setText(sport.getSec());
        dateText.setText(sport.getLogDate());
        timeText.setText(sport.getShortTime());

        // HealthUtil gives a color resource id, and getColor turns it into the ARGB value shared
        // by the distance and duration text.
        int color = ContextCompat.getColor(getContext(), HealthUtil.getSportColor(sport.sportType));
        distanceText.setTextColor(color);
        secText.setTextColor(color);
    }

    private void showMoreMenu() {
        // A new popup is built on each open, 98dp wide after conversion to pixels, and it uses the
        // long-lived menuAdapter.
        final IndicatorDialog dialog = new IndicatorBuilder(getActivity())
                .width(DensityUtil.dip2px(getContext(), 98f))
                .bgColor(Color.WHITE)
                .radius(12)
                .shadowColor(Color.parseColor("#2b000000"))
                .gravity(689)
                .enableArrow(true)
                .enableDim(false)
                .arrowRatio(0.9f)
                .arrowDirection(4)
                .layoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                .adapter(menuAdapter)
                .create();
        // The listener captures this particular dialog so that either choice closes the popup that
        // was just shown.
        menuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
                if (position == 0) {
                    share();
                } else if (position == 1) {
                    confirmDelete();
                }
                dialog.close();
            }
        });

        // anchor the menu at the toolbar's action menu when there is one
        int cnt = toolbar.getChildCount();
        // Falls back to the toolbar itself; the loop keeps the last ActionMenuView child, if there
        // is one, as the anchor.
        View view = toolbar;
        for (int i = 0; i < cnt; i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ActionMenuView) {
                view = v;
            }
        }
        dialog.setCancelOnTouchOutside(true);
        dialog.show(view);
    }

    private void share() {
        // Loading is shown before the capture, and each of the three outcomes below hides it
        // again.
        showLoading();

        // The scroll view capture runs on Schedulers.computation(), and the result is observed on
        // the main thread, so the toasts and ShareDialog are created on the UI thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The returned path names the screenshot handed to ShareDialog; an empty path is
                // treated as a failed capture.
                String path = BitmapUtil.captureScrollView(getActivity(), scrollView);
                subscriber.onNext(path);
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        // An empty path shows the failure toast, hides loading and opens no
                        // share dialog.
                        if (TextUtils.isEmpty(path)) {
                            ToastUtil.show(getContext(), R.string.screen_shot_fail);
                            hideLoading();
                            return;
                        }
                        hideLoading();

                        // The share text is share_content formatted with the "sport" string, and
                        // the dialog is shown anchored at the bottom.
                        new ShareDialog(getActivity(), getString(R.string.share_content, getString(R.string.sport)), path)
                                .showAtBottom();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An exception thrown during capture hides loading and shows the same
                        // failure toast as an empty path.
                        hideLoading();
                        ToastUtil.show(getContext(), R.string.screen_shot_fail);
                    }
                });

    }

    private void confirmDelete() {
        // Left button confirms and right button cancels; both only dismiss apart from the delete
        // request.
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.show();
        dialog.setTexts(getString(R.string.delete_record_tip), null);

        // Confirm casts presenter to SportPresenter, relying on createPresenter having produced
        // one, and asks it to delete sport.sportId. The result comes back through
        // onEvent(HealthDelEvent), not here.
        dialog.setLeftButton(getString(R.string.confirm), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SportPresenter) presenter).deleteSport(sport.sportId);
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.cancel), ContextCompat.getColor(getContext(), R.color.black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Called by EventBus. Type 1000 shows the success toast, posts a SportListEvent(2) carrying
     * this page's Sport and then calls onNavigationClick(). Type 1001 shows the error, and other
     * types are ignored.
     */
    @Subscribe
    public void onEvent(HealthDelEvent event) {
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), R.string.delete_success);
                SportListEvent sportListEvent = new SportListEvent(2);
                sportListEvent.sport = sport;
                EventBus.getDefault().post(sportListEvent);

                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }

}
