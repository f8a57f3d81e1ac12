/*
 * Edits a tag name with one text field and a confirm button. It either creates a tag (type 1) or
 * renames the tag passed in, through ContactPresenter. Both argument values are read in loadData.
 * The server reply comes back as ContactTagAddEvent, and on success the page closes.
 */
package com.valdeza.ehealth.ui.contact;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ContactTagAddEvent;
import com.valdeza.ehealth.model.entity.contact.TagInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ContactPresenter;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class ContactTagEditFragment extends BaseFragment {
    EditText updateEdit;
    TextView confirmButton;

    int type;
    TagInfo tagInfo;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ContactPresenter newPresenter() {
        return new ContactPresenter();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_update;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Assumes arguments are always supplied; type and tagInfo stay unset until this runs.
        type = getArguments().getInt("type");
        tagInfo = getArguments().getParcelable("tagInfo");
        setTitle(type == 1 ?  "" : "");
    }

    @Override
    public void initViews() {
        super.initViews();
        updateEdit = (EditText) rootView.findViewById(R.id.et_update);
        confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm);
        updateEdit.setHint("");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before checking, so surrounding spaces neither count toward
                // the limit nor get saved.
                String name = updateEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showText(getActivity(), "");
                } else if (name.length() > 5 || name.length() < 1) {
                    ToastUtil.showText(getActivity(), "");
                } else {
                    showLoading();
                    // type 1 creates a new tag, otherwise the given tag is renamed
                    if (type == 1) {
                        ((ContactPresenter) presenter).addTag(name);
                    } else {
                        ((ContactPresenter) presenter).updateTag(tagInfo.tagId, name);
                    }
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Subscribe
    public void onEvent(final ContactTagAddEvent event) {
        // Loading is hidden first; 1000 shows a toast and closes the page, and 1001 is passed to
        // showError.
        hideLoading();
        switch (event.eventType) {
            case 1000:
                ToastUtil.showText(getActivity(), type == 1 ? "" : "");
                onNavigationClick();
                break;
            case 1001:
                showError(event);
                break;
        }
    }
}
