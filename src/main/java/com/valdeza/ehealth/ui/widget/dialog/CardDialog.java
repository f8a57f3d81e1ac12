/*
 * Shows a person's name and avatar in a full-width dialog with two buttons. The left button always
 * dismisses. The right one does nothing until a caller supplies a listener. Name and avatar are
 * applied in onCreate once the views are bound.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;

public class CardDialog extends Dialog{
    ImageView avatarView;
    TextView nameText;
    Button leftButton;
    Button rightButton;

    String name;
    String avatarUrl;

    /**
     * Falls back to the fullscreen dialog style.
     */
    public CardDialog(@NonNull Context context, String name, String avatarUrl) {
        this(context, R.style.dialog_fullscreen, name, avatarUrl);
    }

    public CardDialog(@NonNull Context context, @StyleRes int themeResId, String name, String avatarUrl) {
        super(context, themeResId);
        this.avatarUrl = avatarUrl;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        // Must follow initViews because it writes into nameText and avatarView.
        loadAvatar();
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_ava);
        nameText = (TextView) findViewById(R.id.tv_name);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void loadAvatar() {
        nameText.setText(name);
        // Without a URL the name is still shown and the layout's own image stays.
        if (avatarUrl == null) {
            return;
        }

        // The default avatar is used both as the placeholder and as the error image.
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), avatarView, Uri.parse(avatarUrl)
                , true, R.drawable.ic_default_ava, R.drawable.ic_default_ava);
    }

    /**
     * Call this once the dialog is created (e.g. after show), since rightButton is only bound in
     * onCreate. A null listener is ignored, so any earlier listener stays.
     */
    public void setRightClickListener(View.OnClickListener listener) {
        if (listener != null) {
            rightButton.setOnClickListener(listener);
        }
    }
}
