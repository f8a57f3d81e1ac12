/*
 * A row with a name label and a value that switches between a plain TextView and an EditText.
 * Clicking the text copies it into the editor and hides the text. When the editor loses focus
 * holding non-empty input, that input is copied back and the editor is hidden. getContent does the
 * same copy-back, so it returns pending edits even while the editor still has focus.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * 带名称的可编辑条目view
 */
public class EditItemLayout extends RelativeLayout {
    EditText editText;
    TextView nameText;
    TextView contentText;

    public EditItemLayout(Context context) {
        super(context);
        initViews();
    }

    public EditItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Only the first attribute of the EditItemLayout styleable is read, and it becomes the
        // name label. The three-argument constructor doesn't read it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditItemLayout, 0, 0);
        String keyValue = typedArray.getString(0);
        typedArray.recycle();
        nameText.setText(keyValue);
    }

    public EditItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    public void  initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_item_layout,this,true);
        editText = (EditText) findViewById(R.id.et_content);
        nameText = (TextView) findViewById(R.id.tv_name);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setVisibility(VISIBLE); //显示出来
                editText.requestFocus();

                editText.setText(contentText.getText()); //将内容放到edittext中
                // Puts the cursor after the last character.
                editText.setSelection(contentText.getText().length());
                contentText.setVisibility(GONE);  //将text隐藏
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                contentText.setVisibility(hasFocus ? GONE : VISIBLE);
                // If the editor is empty when it loses focus, the old text comes back but the
                // editor stays visible beside it.
                if (!hasFocus && !TextUtils.isEmpty(editText.getText())){
                    contentText.setText(editText.getText());
                    editText.setVisibility(GONE);//隐藏
                }
            }
        });
    }

    /**
     * @param string
     */
    public void setContent(String string){
        // An empty value also shows the editor. The text view is still set to that empty or null
        // value.
        if (TextUtils.isEmpty(string)){
            editText.setVisibility(VISIBLE);
        }
        contentText.setText(string);
    }

    public void setContent(int resid){
        contentText.setText(resid);
    }
    public String getContent(){

        // An empty editor is skipped, so clearing the field doesn't clear the returned value.
        if (!TextUtils.isEmpty(editText.getText())){
            contentText.setText(editText.getText());
            editText.setVisibility(GONE);
        }
        return contentText.getText().toString();
    }

    public void setHint(String content){
        editText.setHint(content);
    }

    public void setHint(int resid){
        editText.setHint(resid);
    }

    public void setEnable(boolean enable){
        // Turns off both children and the layout itself.
        editText.setEnabled(enable);
        contentText.setEnabled(enable);
        setEnabled(enable);
    }
}
