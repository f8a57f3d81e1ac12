/*
 * Input dialog that posts a comment, or a reply to another user, on a news item and broadcasts the
 * result. showAtBottom shows it docked at the bottom at full display width with the soft keyboard
 * kept visible. Publish checks the text, shows a progress layout and sends a feedback request
 * through EventApiFactory with this dialog as callback. On success it builds a local Comment from
 * the typed text, the current time and the logged-in user, posts a CommentBusiEvent on the default
 * EventBus, clears the input and dismisses. On failure it hides progress and shows an error,
 * keeping the text so the user can try again.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.CommentBusiEvent;
import com.valdeza.ehealth.event.FeedbackEvent;
import com.valdeza.ehealth.model.entity.news.Comment;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.FeedbackRequest;
import com.valdeza.ehealth.network.api.EventApiFactory;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

public class CommentDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, EventCallback {

    TextView publishButton;
    LinearLayout progressLayout;
    EditText commentInput;
    String replyTargetName;

    // 新闻ID
    long newsId;
    // 回复用户，可以为null
    UserInfo replyUser;

    /**
     * replyTargetName and userInfo are null for a top-level comment. The constructor only stores
     * values; the views are bound later, in onCreate.
     */
    public CommentDialog(Context context, String replyTargetName, long newsId, UserInfo userInfo) {
        super(context, R.style.dialog_fullscreen);
        this.replyTargetName = replyTargetName;
        this.newsId = newsId;
        this.replyUser = userInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        initViews();
    }


    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.lin_progress);
        commentInput = (EditText) findViewById(R.id.et_review);
        publishButton = (TextView) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
        // A reply shows the target as "@name" in the hint; otherwise the default write-comment
        // hint is used.
        if (replyTargetName != null) {
            commentInput.setHint("@" + replyTargetName);
        } else {
            commentInput.setHint(R.string.write_comment);
        }
        setOnDismissListener(this);
        setCanceledOnTouchOutside(true);
    }

    public void showAtBottom(Activity activity) {
        // When the activity is null or finishing, nothing is shown at all, because its window can
        // no longer host a dialog.
        if (activity != null && !activity.isFinishing()) {
            // show() comes first so that onCreate has run and the content exists before the window
            // attributes are changed.
            show();

            Display display = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = display.getWidth(); //设置宽度
            getWindow().setAttributes(lp);
            getWindow().setGravity(Gravity.BOTTOM);
            // Clearing these flags lets the dialog window take focus and talk to the input method,
            // so the always-visible soft input mode can open the keyboard for the EditText.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
        if (v == publishButton) {
            // Empty text shows a short toast and returns before anything is sent, leaving the
            // progress layout hidden.
            if (TextUtils.isEmpty(commentInput.getText().toString())) {
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);
            submitComment();
        }
    }

    private void submitComment() {
        // When the comment is not a reply, the reply target is sent as 0; otherwise it is
        // replyUser's userId.
        FeedbackRequest request = new FeedbackRequest(1000107102L, newsId, commentInput.getText().toString(), replyUser == null ? 0L : replyUser.userId);
        // The result comes back through onSuccess or onFailure on this dialog.
        EventApiFactory.create().send("feedback.mo", request, FeedbackEvent.class, this);
    }

    @Override
    public void onSuccess(BaseEvent result) {
        // The Comment is assembled on the client. The only value taken from the response is fbId,
        // and the cast relies on the FeedbackEvent class requested in send.
        Comment comment = new Comment();
        comment.comment = commentInput.getText().toString();
        comment.timeCreate = DateUtil.formatDate(new Date());
        comment.userSendObj = ISATApplication.getUserInfo();
        comment.userReceiveObj = replyUser;
        comment.commentId = ((FeedbackEvent) result).fbId;
        EventBus.getDefault().post(new CommentBusiEvent(newsId, comment));
        // The input is cleared only after the text has been copied into the Comment above.
        commentInput.setText("");
        progressLayout.setVisibility(View.GONE);
        ToastUtil.show(ISATApplication.getInstance(), R.string.publish_success);
        dismiss();
    }

    @Override
    public void onFailure(BaseEvent result) {
        progressLayout.setVisibility(View.GONE);
        ToastUtil.show(ISATApplication.getInstance(), ActivityLauncher.getErrorMessage(getContext(), result));
    }
}
