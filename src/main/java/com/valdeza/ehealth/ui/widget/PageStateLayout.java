/*
 * The constructor creates contentFrame before any layout children arrive, and the addView override
 * moves those children into it. The loading, empty and error pages are built on their first use
 * and added directly to this layout after the frame. switchTo then shows one of the frame and the
 * pages that exist and hides the rest, and records the state. The empty and error buttons call
 * their listener fields only when clicked, so the listeners may be set before or after those pages
 * exist.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * Wraps a page's content (its children in the layout, id R.id.mLayout in BaseFragment's layouts)
 * and shows one of four states in its place: content, loading, empty or error. It starts with the
 * content shown.
 * <p>
 * Empty: an image, a text and optionally an action button whose clicks go to the empty click
 * listener (the clicked view is that button, a TextView with id R.id.btn_refresh). Error: the message and a retry button
 * whose clicks go to the error click listener. Several names lead to the same state:
 * showContent / showContentView / showContentState / hide, showLoading / showLoadingView /
 * showLoadingState / show, showEmpty() / showEmptyView(), showEmpty(text, image, button, action) /
 * showEmptyWithAction / showEmptyWithButton.
 */
public class PageStateLayout extends FrameLayout {
    public static final int STATE_CONTENT = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;

    /**
     * Holds the state last passed to switchTo; it is what getState, isContentShown and isError
     * report.
     */
    private int state = STATE_CONTENT;
    private final FrameLayout contentFrame;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyButton;
    private LinearLayout errorView;
    private TextView errorText;
    private TextView errorButton;
    private OnClickListener emptyClickListener;
    private OnClickListener errorClickListener;

    public PageStateLayout(Context context) {
        this(context, null);
    }

    public PageStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentFrame = new FrameLayout(context);
        // Calls super.addView so the frame itself bypasses the routing override.
        super.addView(contentFrame, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Children given in the layout go into the content frame, so they hide and show together. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // contentFrame is null only before the constructor assigns it, and any view added then
        // stays on this layout. The other addView overloads of ViewGroup end up in this method, so
        // inflated children are routed here too.
        if (contentFrame == null || isStateView(child)) {
            super.addView(child, index, params);
        } else {
            contentFrame.addView(child, index, params);
        }
    }

    private boolean isStateView(View child) {
        // The non-null checks stop a null child from matching a page that has not been built yet.
        return child == contentFrame || (child != null && child == loadingView)
                || (child != null && child == emptyView) || (child != null && child == errorView);
    }

    private int dp(float value) {
        // Rounds to the nearest px: 10dp at density 1.5 is 15 + 0.5, which gives 15.5 and then 16.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private LinearLayout newStateView() {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        // Being clickable, a page that is shown consumes taps itself instead of letting them pass
        // through.
        view.setClickable(true);
        view.setVisibility(GONE);
        // Each page is added hidden, so it stays out of sight until switchTo selects it.
        super.addView(view, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private TextView newText(LinearLayout parent, int topMargin) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        parent.addView(text, params);
        return text;
    }

    private TextView newButton(LinearLayout parent) {
        // A button is a text view with a 16dp top margin, white text and the primary colour as
        // background.
        TextView button = newText(parent, dp(16));
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.color.colorPrimary);
        button.setPadding(dp(24), dp(8), dp(24), dp(8));
        return button;
    }

    private void ensureLoadingView() {
        if (loadingView == null) {
            loadingView = newStateView();
            loadingView.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(dp(36), dp(36)));
            newText(loadingView, dp(10)).setText("加载中...");
        }
    }

    private void ensureEmptyView() {
        if (emptyView == null) {
            emptyView = newStateView();
            emptyImage = new ImageView(getContext());
            emptyView.addView(emptyImage, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            emptyText = newText(emptyView, dp(12));
            emptyButton = newButton(emptyView);
            // Whoever handles empty-page clicks receives this button and can recognise it by this
            // id.
            emptyButton.setId(R.id.btn_refresh);
            emptyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set later still receives
                    // clicks.
                    if (emptyClickListener != null) {
                        emptyClickListener.onClick(v);
                    }
                }
            });
        }
    }

    private void ensureErrorView() {
        if (errorView == null) {
            errorView = newStateView();
            errorText = newText(errorView, 0);
            errorButton = newButton(errorView);
            errorButton.setText("重新加载");
            errorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up when the retry button is clicked, as with the
                    // empty button.
                    if (errorClickListener != null) {
                        errorClickListener.onClick(v);
                    }
                }
            });
        }
    }

    private void switchTo(int newState) {
        state = newState;
        // Pages not built yet are skipped; they are created hidden, so they stay hidden.
        contentFrame.setVisibility(newState == STATE_CONTENT ? VISIBLE : GONE);
        if (loadingView != null) loadingView.setVisibility(newState == STATE_LOADING ? VISIBLE : GONE);
        if (emptyView != null) emptyView.setVisibility(newState == STATE_EMPTY ? VISIBLE : GONE);
        if (errorView != null) errorView.setVisibility(newState == STATE_ERROR ? VISIBLE : GONE);
    }

    // ---- content ----

    public void showContent() {
        switchTo(STATE_CONTENT);
    }

    public void showContentView() {
        showContent();
    }

    public void showContentState() {
        showContent();
    }

    public void hide() {
        showContent();
    }

    // ---- loading ----

    public void showLoading() {
        ensureLoadingView();
        switchTo(STATE_LOADING);
    }

    public void showLoadingView() {
        showLoading();
    }

    public void showLoadingState() {
        showLoading();
    }

    public void show() {
        showLoading();
    }

    // ---- empty ----

    /** The default empty page: "no data", no button. */
    public void showEmpty() {
        showEmpty(R.string.no_data, R.drawable.ic_no_data, false, 0);
    }

    public void showEmptyView() {
        showEmpty();
    }

    public void showEmpty(int textRes, int imageRes) {
        showEmpty(textRes, imageRes, false, 0);
    }

    /**
     * @param textRes   the text (0: none)
     * @param imageRes  the image (0: the default image)
     * @param showButton whether the action button shows
     * @param buttonRes the button text
     */
    public void showEmpty(int textRes, int imageRes, boolean showButton, int buttonRes) {
        ensureEmptyView();
        // An image resource of 0 falls back to the default image.
        emptyImage.setImageResource(imageRes != 0 ? imageRes : R.drawable.ic_no_data);
        if (textRes != 0) {
            emptyText.setText(textRes);
        } else {
            // The text is cleared so that a previous call's text does not remain.
            emptyText.setText(null);
        }
        // The button shows only when it is requested and has text: showEmpty(R.string.x, 0, true,
        // 0) leaves it hidden.
        emptyButton.setVisibility(showButton && buttonRes != 0 ? VISIBLE : GONE);
        if (buttonRes != 0) {
            emptyButton.setText(buttonRes);
        }
        switchTo(STATE_EMPTY);
    }

    public void showEmptyWithAction(int textRes, int imageRes, boolean showButton, int buttonRes) {
        showEmpty(textRes, imageRes, showButton, buttonRes);
    }

    public void showEmptyWithButton(int textRes, int imageRes, boolean showButton, int buttonRes) {
        showEmpty(textRes, imageRes, showButton, buttonRes);
    }

    // ---- error ----

    public void showError(String message) {
        ensureErrorView();
        // A null or empty message is replaced by a fixed fallback text.
        errorText.setText(TextUtils.isEmpty(message) ? "加载失败" : message);
        switchTo(STATE_ERROR);
    }

    // ---- listeners and state ----

    public void setEmptyClickListener(OnClickListener listener) {
        this.emptyClickListener = listener;
    }

    public void setErrorClickListener(OnClickListener listener) {
        this.errorClickListener = listener;
    }

    public int getState() {
        return state;
    }

    public boolean isContentShown() {
        return state == STATE_CONTENT;
    }

    public boolean isError() {
        return state == STATE_ERROR;
    }
}
