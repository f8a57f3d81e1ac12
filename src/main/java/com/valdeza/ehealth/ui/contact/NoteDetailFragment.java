/*
 * Displays one note passed as a Parcelable argument: its recipients' doc names, send time and
 * content.
 */
package com.valdeza.ehealth.ui.contact;

import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.contact.Note;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ContactPresenter;

public class NoteDetailFragment extends BaseFragment {

    Note note;

    TextView contactsView;

    TextView timeView;

    TextView contentView;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ContactPresenter newPresenter() {
        return new ContactPresenter();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void loadData() {
        super.loadData();
        // The note must be present under the "note" key, which NoteListFragment supplies;
        // initViews reads its fields directly.
        note = getArguments().getParcelable("note");
    }

    @Override
    public void initViews() {
        super.initViews();
        contactsView = (TextView)rootView.findViewById(R.id.tv_contacts);
        timeView = (TextView)rootView.findViewById(R.id.tv_time);
        contentView = (TextView)rootView.findViewById(R.id.tv_content);
        // Names are joined with a comma only between items, e.g. users A and B give "A,B"; an
        // empty userList gives empty text.
        StringBuilder builder = new StringBuilder();
        for (int i = 0;i < note.userList.size();i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(note.userList.get(i).getDocName());
        }
        contactsView.setText(builder);
        timeView.setText(note.timeSend);
        contentView.setText(note.content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_group_info;
    }
}
