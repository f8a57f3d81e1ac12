/*
 * Collects a feedback message with a type (product suggestion or bug) and an optional contact, and
 * sends it through UserPresenter. The two type buttons act as a pair through their selected state.
 * Commit checks that the message is not empty, maps the selected type to a numeric code, shows
 * loading and sends a FeedbackRequest. The FeedbackEvent reply hides loading, then either toasts
 * and closes the activity on success or shows the error on failure.
 */
package com.valdeza.ehealth.ui.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FeedbackEvent;
import com.valdeza.ehealth.model.param.FeedbackRequest;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 意见反馈
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener{
    @ViewInject(R.id.tv_product)
    TextView productButton;
    @ViewInject(R.id.tv_bug)
    TextView bugButton;
    @ViewInject(R.id.et_contact)
    TextView contactText;
    @ViewInject(R.id.et_feedback)
    EditText contentInput;
    @ViewInject(R.id.tv_bug_commit)
    TextView commitButton;

    @Override
    public BasePresenter createPresenter() {
        return createFeedbackPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.user_advice);
    }

    @Override
    public void initViews() {
        // Runs before any listener is set, and the @ViewInject fields are used right after, so
        // they must already be filled when it returns.
        super.initViews();
        commitButton.setOnClickListener(this);
        productButton.setOnClickListener(this);
        bugButton.setOnClickListener(this);
        // Product is selected by default, and setTypeSelected always passes opposite values, so
        // exactly one type is selected at commit.
        setTypeSelected(true, false);
    }

    public UserPresenter createFeedbackPresenter(){
        return new UserPresenter();
    }

    @Subscribe
    public void onEvent(FeedbackEvent event) {
        // Loading is hidden for every FeedbackEvent, including event types that fall to the
        // default branch.
        hideLoading();
        switch (event.eventType){
            case 1000:
                ToastUtil.show(getContext(), "意见反馈成功！");
                getActivity().finish();
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_product:
                setTypeSelected(true, false);
                break;
            case R.id.tv_bug:
                setTypeSelected(false, true);
                break;
            case R.id.tv_bug_commit:
                // Only empty text is rejected; text made only of spaces passes this check.
                if (TextUtils.isEmpty(contentInput.getText().toString())){
                    ToastUtil.show(getContext(), R.string.input_feedback_tip);
                    return;
                }
                // Stays 0 only if neither button is selected. Otherwise product maps to the ...101
                // code and bug to the ...102 code.
                long feedbackType = 0;
                if(productButton.isSelected()){
                    feedbackType = 1000109101101L;
                }else if(bugButton.isSelected()){
                    feedbackType = 1000109101102L;
                }
                // The contact is optional and is sent as typed, even when empty.
                String contact = contactText.getText().toString();
                showLoading();
                FeedbackRequest feedbackRequest = new FeedbackRequest(feedbackType, contentInput.getText().toString(), contact);
                ((UserPresenter)presenter).sendFeedback(feedbackRequest);
                break;
        }
    }

    public void setTypeSelected(boolean product, boolean bug) {
        productButton.setSelected(product);
        bugButton.setSelected(bug);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
    }


}
