/*
 * Provides the chat compose bar: a text field with Send and Add buttons, a hold-to-talk voice
 * panel, an emoticon grid and a grid of extra actions. The mode field holds the one active mode;
 * switchMode calls resetMode to undo the current mode's panels before showing the new one. User
 * actions are forwarded to the ChatView given by setChatView, which must be set before recording,
 * sending or using a menu entry. setConversation fills the action menu for the current
 * conversation. Camera, audio and storage actions first check runtime permissions and, when one is
 * missing, only request it and do nothing else.
 */
package com.valdeza.ehealth.ui.widget.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.im.ImChatMenu;
import com.valdeza.ehealth.ui.adapter.BaseRecyclerAdapter;
import com.valdeza.ehealth.ui.adapter.ChatMenuAdapter;
import com.valdeza.ehealth.ui.adapter.CommonViewHolder;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.tencent.TIMConversationType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class ChatInput extends RelativeLayout implements TextWatcher, View.OnClickListener,
        BaseRecyclerAdapter.OnItemClickListener, VideoCallDialog.VideoCallListener {

    private ImageButton addButton;
    private ImageButton sendButton;
    private ImageButton voiceButton;
    private ImageButton keyboardButton;
    private ImageButton emoticonButton;

    private EditText editText;
    private TextView voicePanel;
    private RecyclerView emoticonPanel;

    private LinearLayout morePanel;

    private LinearLayout textPanel;


    /**
     * Tracks whether the field holds text; decides if Send or Add is shown.
     */
    private boolean hasText;

    ChatMenuAdapter menuAdapter;

    /**
     * Starts as NONE, so the first switchMode always proceeds and resetMode has no panel to hide.
     */
    private InputMode mode = InputMode.NONE;

    private ChatView chatView;

    /**
     * True from finger down on the voice panel until release, cancel or a slide past 200 px; while
     * true, setInputMode is ignored.
     */
    private boolean isRecording;
    private boolean emoticonsLoaded;
    public TIMConversationType conversationType;
    public long conversationId;

    /**
     * One code is shared by every permission request here, so a result handler cannot tell from
     * the code which check made the request.
     */
    private final int requestCode = 100;
    List<ImChatMenu> menus = new ArrayList<>();

    /**
     * Y of the finger-down point on the voice panel, compared with each move to detect a slide
     * away.
     */
    float touchStartY = 0;

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this layout itself, so initViews can find the child views right after.
        LayoutInflater.from(context).inflate(R.layout.chat_input, this);
        initViews();
    }

    public void setConversation(TIMConversationType conversationType, long id) {
        this.conversationType = conversationType;
        this.conversationId = id;
        // Clearing first keeps repeated calls from stacking duplicate entries.
        menus.clear();
        menus.add(new ImChatMenu(R.string.album, R.drawable.ic_image));
        menus.add(new ImChatMenu(R.string.camera, R.drawable.ic_photography));
        menus.add(new ImChatMenu(R.string.chat_video, R.drawable.ic_video));
        // The video-phone entry is left out for group conversations and for that one conversation
        // id, giving four entries there and five otherwise; e.g. a one-to-one chat with id 42 gets
        // album, camera, chat video, video phone, collect.
        if (conversationId != 1003105L && conversationType != TIMConversationType.Group) {
            menus.add(new ImChatMenu(R.string.video_phone, R.drawable.ic_im_video));
        }

        menus.add(new ImChatMenu(R.string.collect, R.drawable.ic_collect));
        menuAdapter.setMenus(menus);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        textPanel = (LinearLayout) findViewById(R.id.text_panel);
        addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        sendButton = (ImageButton) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        voiceButton = (ImageButton) findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);

        emoticonButton = (ImageButton) findViewById(R.id.btnEmoticon);
        emoticonButton.setOnClickListener(this);

        morePanel = (LinearLayout) findViewById(R.id.morePanel);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        menuAdapter = new ChatMenuAdapter();
        // Four menu entries per row.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recycler.addItemDecoration(new DividerItemDecoration(R.color.transparent,
                getContext(), R.dimen.divider_15, 0));
        recycler.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(this);

        // Runs while hasText is still false, so at start Add shows and Send is hidden; it only
        // touches the two buttons already found above.
        updateSendButton();

        keyboardButton = (ImageButton) findViewById(R.id.btn_keyboard);
        keyboardButton.setOnClickListener(this);

        voicePanel = (TextView) findViewById(R.id.voice_panel);
        voicePanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every action keeps the whole gesture with this panel, so UP,
                // MOVE and CANCEL all arrive here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        isRecording = true;
                        // isRecording is already true, so updateVoicePanel starts recording and
                        // ignores the argument.
                        updateVoicePanel(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Skipped when a slide has already cancelled, so the release then sends
                        // nothing.
                        if (isRecording) {
                            isRecording = false;
                            updateVoicePanel(true);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // sliding far enough away from the start point cancels the recording
                        float touchMovedY = event.getY();
                        int deltaY = (int) Math.abs(touchMovedY - touchStartY);
                        // Example: down at y=500, a move to y=280 gives 220 > 200 and cancels; a
                        // move to y=350 gives 150 and keeps recording.
                        if (deltaY > 200) {
                            isRecording = false;
                            // isRecording is now false, so this stops without sending.
                            updateVoicePanel(isRecording);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // The gesture was taken away, so the recording stops without sending.
                        if (isRecording) {
                            isRecording = false;
                            updateVoicePanel(false);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });


        editText = (EditText) findViewById(R.id.input);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                LogUtil.e("OnFocusChangeListener");
                // Losing focus does nothing here; resetMode clears focus itself when leaving TEXT.
                if (b) {
                    switchMode(InputMode.TEXT);
                }
            }
        });
        // A tap that does not change focus raises no focus event, so the click also switches to
        // TEXT.
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchMode(InputMode.TEXT);
            }
        });
        hasText = editText.getText().length() != 0;
        emoticonPanel = (RecyclerView) findViewById(R.id.emoticonPanel);
    }

    private void switchMode(InputMode mode) {
        // Switching to the same mode is a no-op, so the toggles in onClick pick the target mode
        // explicitly.
        if (mode == this.mode) {
            return;
        }
        resetMode();
        // Set before the switch: requestFocus in the TEXT branch fires the focus listener, whose
        // switchMode(TEXT) then sees the same mode and returns instead of resetting again.
        this.mode = mode;
        switch (mode) {
            case EMOTICON:
                // The emoticon grid is built once, on first use.
                if (!emoticonsLoaded) {
                    loadEmoticons();
                }
                emoticonPanel.setVisibility(VISIBLE);
                break;
            case MORE:
                morePanel.setVisibility(VISIBLE);
                break;
            case VOICE:
                voicePanel.setVisibility(VISIBLE);
                textPanel.setVisibility(GONE);
                voiceButton.setVisibility(GONE);
                keyboardButton.setVisibility(VISIBLE);
                break;
            case TEXT:
                // The keyboard is only requested when the field actually took focus.
                if (editText.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
        }
    }

    private void resetMode() {
        switch (mode) {
            case EMOTICON:
                emoticonPanel.setVisibility(GONE);
                break;
            case MORE:
                morePanel.setVisibility(GONE);
                break;
            case VOICE:
                voicePanel.setVisibility(GONE);
                textPanel.setVisibility(VISIBLE);
                voiceButton.setVisibility(VISIBLE);
                keyboardButton.setVisibility(GONE);
                break;
            case TEXT:
                // Casts the context to Activity, so the host must be one; the keyboard is hidden
                // through whichever view holds focus, which need not be editText.
                View view = ((Activity) getContext()).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                editText.clearFocus();
                break;
        }
    }


    /**
     * Branches on isRecording, not on the argument; isSend only reaches stopVoiceRecording.
     */
    private void updateVoicePanel(boolean isSend) {
        if (isRecording) {
            voicePanel.setText(getResources().getString(R.string.chat_release_send));
            voicePanel.setBackgroundResource(R.drawable.btn_voice_pressed);
            chatView.startVoiceRecording();
        } else {
            voicePanel.setText(getResources().getString(R.string.chat_press_talk));
            voicePanel.setBackgroundResource(R.drawable.btn_voice_normal);
            chatView.stopVoiceRecording(isSend);
        }
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //handled in onTextChanged
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, appended emoticon spans included, so Send appears as soon as
        // anything is in the field.
        hasText = s != null && s.length() > 0;
        updateSendButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
        //handled in onTextChanged
    }

    private void updateSendButton() {
        if (hasText) {
            addButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
        } else {
            addButton.setVisibility(VISIBLE);
            sendButton.setVisibility(GONE);
        }
    }

    private void loadEmoticons() {
        if (emoticonPanel == null) {
            return;
        }

        final AssetManager assetManager = getContext().getAssets();
        // Seven emoticons per row; getItemCount makes 32 cells, read from the assets
        // emoticon/0.png to emoticon/31.png.
        emoticonPanel.setLayoutManager(new GridLayoutManager(getContext(), 7));
        emoticonPanel.setAdapter(new BaseRecyclerAdapter() {
            @Override
            public void bindItem(CommonViewHolder holder, int position) {
                InputStream istr;
                Bitmap bitmap;
                try {
                    // The position serves as both the asset name and the text inserted for the
                    // emoticon.
                    final String index = String.valueOf(position);
                    istr = assetManager.open("emoticon/" + index + ".png");
                    bitmap = BitmapFactory.decodeStream(istr);
                    holder.setImageBitmap(R.id.emotion, bitmap);
                    holder.getItemView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The inserted text is the position digits with an ImageSpan over all
                            // of them, so the field shows the bitmap while getText holds the
                            // number, e.g. "12" for the thirteenth cell.
                            SpannableString ss = new SpannableString(index);
                            ss.setSpan(new ImageSpan(ChatInput.this.getContext(), bitmap,
                                            ImageSpan.ALIGN_BASELINE), 0,
                                    index.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editText.append(ss);
                        }
                    });
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int getLayoutRes() {
                return R.layout.layout_grid_emotion;
            }

            @Override
            public int getItemCount() {
                return 32;
            }
        });
        // Checked in switchMode, so later EMOTICON switches reuse this adapter.
        emoticonsLoaded = true;
    }

    @Override
    public void onClick(View v) {
        // Casts the context to Activity on every click, so the host must be one.
        Activity context = ((Activity) getContext());
        switch (v.getId()) {
            case R.id.btn_add:
                // Pressing Add again while More is open returns to text mode; the emoticon button
                // below toggles the same way.
                switchMode(mode == InputMode.MORE ? InputMode.TEXT : InputMode.MORE);
                break;
            case R.id.btn_send:
                chatView.sendText();
                break;
            case R.id.btn_voice:
                if (context != null) {
                    // Without the permission a request is made and the mode stays as it was; the
                    // user has to tap again once it is granted.
                    if (checkAudioPermission(context)) {
                        switchMode(InputMode.VOICE);
                    }
                }
                break;
            case R.id.btn_keyboard:
                switchMode(InputMode.TEXT);
                break;
            case R.id.btnEmoticon:
                switchMode(mode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
                break;
        }
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Dispatches on the entry's title resource, so which action runs depends on what
        // setConversation put at that position.
        ImChatMenu menu = menuAdapter.getMenu(position);
        Activity context = ((Activity) getContext());
        switch (menu.titleRes) {
            case R.string.album:
                if (context != null && checkStoragePermission(context)) {
                    chatView.openAlbum();
                }
                break;
            case R.string.camera:
                if (context != null && checkCameraPermission(context)) {
                    chatView.openCamera();
                }
                break;
            case R.string.follow_up_record:
                chatView.selectShareContent(104L);
                break;
            case R.string.health_plan:
                chatView.selectShareContent(103L);
                break;
            case R.string.packet:
                chatView.selectShareContent(105L);
                break;
            case R.string.calling_card:
                chatView.selectShareContent(101L);
                break;
            case R.string.video_phone:
                chatView.startVideoCall();
                break;
            case R.string.collect:
                chatView.selectShareContent(1L);
                break;
            case R.string.chat_video:
                // Needs a FragmentActivity host for the fragment manager; the dialog reports back
                // through onResult, with this passed as its listener.
                if (getContext() instanceof FragmentActivity) {
                    FragmentActivity context1 = (FragmentActivity) getContext();
                    if (checkCameraAndAudioPermission(context1)) {
                        VideoCallDialog.showDialog(context1.getSupportFragmentManager(), this);
                    }
                }
                break;
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setInputMode(InputMode mode) {
        // Ignored during a voice recording, so outside callers cannot hide the voice panel
        // mid-recording.
        if (!isRecording) {
            switchMode(mode);
        }
    }

    @Override
    public void onResult(String s) {
        // Hands the dialog's result string straight to chatView.sendVideo.
        chatView.sendVideo(s);
    }

    public enum InputMode {
        /**
         * VIDEO and NONE have no panels, so switching to them only hides the previous mode's
         * panel.
         */
        TEXT, VOICE, EMOTICON, MORE, VIDEO, NONE,
    }

    /**
     * Asks for camera and audio together in one request when either is missing and returns false;
     * true means both are granted or no runtime check is needed.
     */
    private boolean checkCameraAndAudioPermission(Activity context) {
        if (needsRuntimePermission()) {
            List<String> permissions = new ArrayList<>();
            if (context.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() != 0) {
                context.requestPermissions(permissions.toArray(new String[permissions.size()]),
                        requestCode);
                return false;
            }

            if (context.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(
                        new String[]{Manifest.permission.CAMERA}, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Same pattern for a single permission: true when granted or below API 23, false after
     * launching a request whose answer goes to the activity's onRequestPermissionsResult, not
     * here.
     */
    private boolean checkCameraPermission(Activity context) {
        if (needsRuntimePermission()
                && context.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            context.requestPermissions(
                    new String[]{Manifest.permission.CAMERA}, requestCode);
            return false;
        }
        return true;
    }

    private boolean checkAudioPermission(Activity context) {
        if (needsRuntimePermission()
                && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            context.requestPermissions(
                    new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            return false;
        }
        return true;
    }

    private boolean checkStoragePermission(Activity context) {
        if (needsRuntimePermission()
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            context.requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }

    private boolean needsRuntimePermission() {
        // Runtime permission prompts start at API 23 (M); below that every check here returns
        // true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
