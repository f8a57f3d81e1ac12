/*
 * Renders a shared news item inside a chat message and reacts to taps on it. The bound ShareNews
 * supplies the title and optional content text. A tap passes only its newsId to a
 * NewsDetailPresenter, which reports back through the EventCallback methods: the detail page opens
 * from onSuccess, and a toast appears from onFailure. A long press opens the context menu of the
 * surrounding ChatActivity's message list.
 */
package com.valdeza.ehealth.ui.widget.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.NewsInfoEvent;
import com.valdeza.ehealth.model.entity.im.ShareNews;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.news.NewsDetailFragment;
import com.valdeza.ehealth.ui.news.NewsDetailFragment2;
import com.valdeza.ehealth.ui.presenter.NewsDetailPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

public class NewsMessageView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, EventCallback {

    ShareNews shareNews;

    TextView titleView;

    TextView contentView;

    /**
     * Built in every constructor with this view as the callback, so its results land in onSuccess
     * or onFailure.
     */
    NewsDetailPresenter presenter;

    public void setShareNews(ShareNews shareNews) {
        this.shareNews = shareNews;
        updateViews();
    }

    public NewsMessageView(Context context) {
        super(context);
        initPresenter();
    }

    public NewsMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public NewsMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPresenter();
    }

    public void initPresenter() {
        presenter = new NewsDetailPresenter(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        setOnClickListener(this);
        setOnLongClickListener(this);
        updateViews();
    }

    /**
     * Returns early until both the data and the inflated views exist. setShareNews and
     * onFinishInflate each call it, so whichever runs second fills the text. A non-null titleView
     * is taken to mean inflation has finished.
     */
    public void updateViews() {
        if(shareNews == null) return;
        if(titleView==null) return;
        // A null or empty htmlContent leaves the content view holding whatever text it already
        // had.
        if(!TextUtils.isEmpty(shareNews.htmlContent)) {
            contentView.setText(shareNews.htmlContent);
        }
        titleView.setText(shareNews.title);
    }

    @Override
    public void onClick(View v) {
        // Only the id is sent here. The detail page gets the News object that comes back in
        // onSuccess.
        if(shareNews == null) return;
        presenter.loadNewsInfo(shareNews.newsId);
    }

    /**
     * Wraps the News as the "news" parcelable and opens a common page hosting one of two detail
     * fragments, picked by newsStyle.
     */
    private void openNewsDetail(News mNews, Context context){
        Bundle bundle = new Bundle();
        bundle.putParcelable("news", mNews);
        // this news style has its own detail page
        if(1012105 == mNews.newsStyle) {
            ActivityLauncher.startCommonPageWithBundle(context, NewsDetailFragment2.class.getName(), bundle);
        } else {
            ActivityLauncher.startCommonPageWithBundle(context, NewsDetailFragment.class.getName(), bundle);
        }
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // The cast expects a NewsInfoEvent; any other event type here throws ClassCastException.
        NewsInfoEvent infoEvent = (NewsInfoEvent)event;
        openNewsDetail(infoEvent.newsObj, getContext());
    }

    @Override
    public void onFailure(BaseEvent event) {
        ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));
    }

    @Override
    public boolean onLongClick(View v) {
        // Shows the chat list's context menu: the list is registered just long enough for
        // openContextMenu to work, then unregistered. Returning true consumes the long press; in
        // any other context the press is passed on.
        Context context = getContext();
        if(context instanceof ChatActivity) {
            ChatActivity activity = (ChatActivity) context;
            ListView view = (ListView) activity.findViewById(R.id.list);
            activity.registerForContextMenu(view);
            activity.openContextMenu(view);
            activity.unregisterForContextMenu(view);
            return true;
        }
        return false;
    }
}
