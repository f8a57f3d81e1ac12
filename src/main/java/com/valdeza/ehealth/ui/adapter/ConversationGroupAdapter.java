/*
 * Binds each Note to a row that shows its send time, its content and the names of its users.
 */
package com.valdeza.ehealth.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.contact.Note;

public class ConversationGroupAdapter extends BaseQuickAdapter{

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindNote(helper, (Note) item);
    }

    public ConversationGroupAdapter(int res) {
        super(res);
    }

    protected void bindNote(BaseViewHolder holder, final Note note){
        // Names are joined with commas and no spaces: users A, B and C give "A,B,C", and an empty
        // userList gives an empty string.
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < note.userList.size(); i++){
            if(i != 0){
                sb.append(",");
            }
            sb.append(note.userList.get(i).getDocName());
        }

        holder.setText(R.id.tv_time, note.timeSend)
                .setText(R.id.tv_content, note.content)
                .setText(R.id.tv_contacts, sb.toString());
    }
}
