/*
 * A one-to-one (C2C) chat screen that shows the messages of the conversation named by the
 * "identify" argument and sends text, voice, video and image messages through a ChatPresenter. The
 * fragment and its ChatMessageAdapter share one messages list, which is kept oldest first: new
 * messages are appended at the end and older history is inserted at the front. The presenter calls
 * back through ChatView methods such as showMessage, loadHistory and onSendError, and conversation
 * details arrive as ConversationListEvent objects. Images pass through three activity results:
 * camera or album, then a preview screen, then sending.
 */
package com.valdeza.ehealth.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ConversationListEvent;
import com.valdeza.ehealth.model.entity.tim.CustomMessage;
import com.valdeza.ehealth.model.entity.tim.FileMessage;
import com.valdeza.ehealth.model.entity.tim.GroupTipMessage;
import com.valdeza.ehealth.model.entity.tim.ImageMessage;
import com.valdeza.ehealth.model.entity.tim.Message;
import com.valdeza.ehealth.model.entity.tim.MessageFactory;
import com.valdeza.ehealth.model.entity.tim.NomalConversation;
import com.valdeza.ehealth.model.entity.tim.TextMessage;
import com.valdeza.ehealth.model.entity.tim.VideoMessage;
import com.valdeza.ehealth.model.entity.tim.VoiceMessage;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.ui.activity.CallActivity;
import com.valdeza.ehealth.ui.activity.GroupMemberChoseActivity;
import com.valdeza.ehealth.ui.activity.tim.ImagePreviewActivity;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.followup.FollowUpFragment;
import com.valdeza.ehealth.ui.plan.PlanListFragment;
import com.valdeza.ehealth.ui.service.RecommendPacketFragment;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.ChatPresenter;
import com.valdeza.ehealth.ui.widget.chat.ChatInput;
import com.valdeza.ehealth.ui.widget.chat.ChatView;
import com.valdeza.ehealth.ui.widget.chat.VoiceSendingView;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.FileUtil;
import com.valdeza.ehealth.util.UriPathUtil;
import com.valdeza.ehealth.util.chat.VoicePlayer;
import com.valdeza.ehealth.util.chat.VoiceRecorder;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageStatus;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

public class ChatFragment extends BaseFragment implements AdapterView.OnItemClickListener, ChatView {
    private ListView listView;
    /**
     * Account of the chat partner. It is read from the fragment arguments and used for the
     * presenter, calls, menu actions and drafts.
     */
    String identify;

    private ChatMessageAdapter adapter;
    private ChatInput chatInput;
    private VoiceSendingView voiceSendingView;

    /**
     * The same list instance is handed to the adapter, so every change here needs
     * adapter.notifyDataSetChanged() before it shows on screen.
     */
    private List<Message> messages = new ArrayList<>();

    private VoiceRecorder recorder = new VoiceRecorder();

    // 拍照
    private String cameraImagePath = StoragePaths.cacheDir + "picture.jpg";


    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return createChatPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // createChatPresenter passes identify into the presenter, so identify is read here before
        // super.onCreate runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            identify = bundle.getString("identify");
        }
        super.onCreate(savedInstanceState);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public ChatPresenter createChatPresenter() {
        return new ChatPresenter(this, identify, TIMConversationType.C2C);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        // The input panel calls back into this fragment as its ChatView, for example in sendText,
        // startVoice and openCamera.
        chatInput = (ChatInput) rootView.findViewById(R.id.input_panel);
        chatInput.setChatView(this);
        adapter = new ChatMessageAdapter(getContext(), R.layout.item_message, messages, this);
        listView = (ListView) rootView.findViewById(R.id.list);
        registerForContextMenu(listView);
        listView.setAdapter(adapter);
        // With normal transcript mode the list scrolls to new rows only when it is already showing
        // the bottom.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list collapses the input panel. Returning false still lets the list
                // handle the touch, so scrolling and item clicks keep working.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chatInput.setInputMode(ChatInput.InputMode.NONE);
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Older history is requested only once scrolling stops with the first row visible.
                // The oldest shown message is the anchor, or null when the list is empty.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (firstVisibleItem == 0) {
                        // start loading more
                        ((ChatPresenter) presenter).loadMessages(messages.size() > 0 ? messages.get(0).getMessage() : null);
                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Cached here because onScrollStateChanged does not receive the first visible
                // position.
                this.firstVisibleItem = firstVisibleItem;
            }
        });

        voiceSendingView = (VoiceSendingView) rootView.findViewById(R.id.voice_sending);

        super.initViews();
    }

    @Override
    public void loadData() {
        ((ChatPresenter) presenter).registerObservers();
        ((ChatPresenter) presenter).requestConversation(identify);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A non-empty input is saved as a draft. An empty input saves null, so no draft is stored.
        // Leaving the screen also marks the conversation read and stops any voice playback.
        if (chatInput.getText().length() > 0) {
            TextMessage message = new TextMessage(chatInput.getText());
            ((ChatPresenter) presenter).saveDraft(message.getMessage());
        } else {
            ((ChatPresenter) presenter).saveDraft(null);
        }
        ((ChatPresenter) presenter).markRead();
        VoicePlayer.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ChatPresenter) presenter).unregisterObservers();
    }

    public void addMessage(Message message) {
        // Each new message is given the previous last message, or null when the list is empty,
        // before it is appended. The list then jumps to the new last row.
        if (messages.size() == 0) {
            message.setHasTime(null);
        } else {
            message.setHasTime(messages.get(messages.size() - 1).getMessage());
        }
        messages.add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A null message only refreshes the list. Messages MessageFactory cannot map and group
        // tips are dropped. Custom messages are added only when isShown() is true.
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null) {
                if (mMessage instanceof GroupTipMessage) {
                    return;
                } else if (mMessage instanceof CustomMessage) {
                    if (((CustomMessage) mMessage).isShown()) {
                        addMessage(mMessage);
                    }
                } else {
                    addMessage(mMessage);
                }
            }
        }
    }

    @Override
    public void loadHistory(List<TIMMessage> messages) {
        int index = 0;
        for (int i = 0; i < messages.size(); i++) {
            Message mMessage = MessageFactory.getMessage(messages.get(i));
            // Entries that cannot be mapped and entries with status HasDeleted are skipped. They
            // do not count towards index.
            if (mMessage == null || messages.get(i).status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            if (mMessage instanceof GroupTipMessage) {
                continue;
            } else if (mMessage instanceof CustomMessage) {
                if (!((CustomMessage) mMessage).isShown()) {
                    continue;
                }
            }
            index++;
            if (i != messages.size() - 1) {
                mMessage.setHasTime(messages.get(i + 1));
                this.messages.add(0, mMessage);
            } else {
                mMessage.setHasTime(null);
                this.messages.add(0, mMessage);
            }

            if (i == messages.size() - 1)
                LogUtil.e(mMessage.getMessage().getSeq() + "---" + mMessage.getMessage().timestamp());
        }

        adapter.notifyDataSetChanged();
        listView.setSelection(index);
    }

    @Override
    public void clearMessages() {
        // Only the list is cleared here. The adapter is not notified in this method.
        this.messages.clear();
    }

    @Override
    public void onSendError(int errCode, String errMsg, TIMMessage message) {
        long uniqueId = message.getMsgUniqueId();
        // The failed message is found by its unique id. Only error code 80001 changes it, giving
        // it the chat_content_bad description. Any other code leaves the list unchanged.
        for (Message cur : messages) {
            if (cur.getMessage().getMsgUniqueId() == uniqueId) {
                if (errCode == 80001) {
                    cur.setDesc(getString(R.string.chat_content_bad));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 200 is handled in onActivityResult, which sends the chosen image to the
        // preview.
        startActivityForResult(intent, 200);
    }

    @Override
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no app can take a picture. Any earlier picture at cameraImagePath is
        // deleted first, so a stale photo is not previewed. The camera writes to the fixed path
        // given in EXTRA_OUTPUT, and request code 100 reads it back.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            File file = new File(cameraImagePath);
            if (file.exists()) {
                file.delete();
            }
            Uri imageUri = FileUtil.getFileUri(cameraImagePath, getContext());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void sendText() {
        // The text is sent as it is and the input is cleared right after.
        Message message = new TextMessage(chatInput.getText());
        ((ChatPresenter) presenter).sendMessage(message.getMessage());
        chatInput.setText("");
    }

    @Override
    public void startVoice() {
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.startVoiceAnimation();
        recorder.startRecording();
    }

    @Override
    public void stopVoice(boolean isSend) {
        voiceSendingView.stopVoiceAnimation();
        voiceSendingView.setVisibility(View.GONE);

        // The recorder is stopped even when the recording is discarded. Recordings shorter than a
        // duration of 1 are refused with a toast.
        recorder.stopRecording();
        if (isSend) {
            if (recorder.getDuration() < 1) {
                Toast.makeText(getContext(), getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
            } else {
                Message message = new VoiceMessage(recorder.getDuration(), recorder.getFilePath());
                ((ChatPresenter) presenter).sendMessage(message.getMessage());
            }
        }
    }

    @Override
    public void sendVideo(String file) {
        Message message = new VideoMessage(file);
        ((ChatPresenter) presenter).sendMessage(message.getMessage());
    }

    @Override
    public void appendDraft(TIMMessageDraft draft) {
        // The draft text is appended after any text already in the input.
        chatInput.getText().append(TextMessage.getString(draft.getElems(), getContext()));
    }

    @Override
    public void startVideoCall() {
        // Call type 2 is passed to CallActivity.
        startCall(2, identify);
    }

    @Override
    public void onMenuAction(long type) {
        // Each menu code opens a different page for this account. Codes other than 1, 101, 103,
        // 104 and 105 are ignored.
        if (type == 1) {
            ActivityLauncher.openCollectList(getContext(), identify);
        } else if (type == 103) {
            Bundle bundle = new Bundle();
            bundle.putString("account", identify);
            ActivityLauncher.startCommonPageWithBundle(getContext(), PlanListFragment.class.getName(), bundle);
        } else if (type == 101) {
            Intent intent = new Intent(getContext(), GroupMemberChoseActivity.class);
            intent.putExtra("groupType", 2L);
            intent.putExtra("account", identify);
            startActivity(intent);
        } else if (type == 104) {
            Bundle bundle = new Bundle();
            try {
                // If identify is not numeric, the follow-up page is opened without a "userId"
                // entry.
                bundle.putLong("userId", Long.valueOf(identify));
            } catch (Exception e) {
            }
            ActivityLauncher.startCommonPageWithBundle(getContext(), FollowUpFragment.class.getName(), bundle);
        } else if (type == 105) {
            Bundle bundle = new Bundle();
            bundle.putString("account", identify);
            ActivityLauncher.startCommonPageWithBundle(getContext(), RecommendPacketFragment.class.getName(), bundle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only senders whose account parses to a non-zero long open a user detail page. Any other
        // account leaves userId at 0 and the click is ignored.
        String account = adapter.getItem(position).getMessage().getSender();
        long userId = 0;
        try {
            userId = Long.valueOf(account);
        } catch (Exception e) {
        }
        if (userId == 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putBoolean("finish", true);
        ActivityLauncher.startCommonPageWithBundle(getContext(), UserDetailFragment.class.getName(), bundle);
    }

    private void startCall(int callType, String identify) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CallActivity.class);
        intent.putExtra("HostId", ILiveLoginManager.getInstance().getMyUserId());
        // CallId 0 and the caller's own id as HostId are passed together with the call type and
        // the partner account.
        intent.putExtra("CallId", 0);
        intent.putExtra("CallType", callType);
        intent.putExtra("identify", identify);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The casted info is used only after the null check.
        if (menuInfo == null) return;
        Message message = messages.get(acmi.position);
        // Item ids 1, 2 and 3 must match the cases in onContextItemSelected. Resend appears only
        // for failed sends, and save only for image and file messages.
        menu.add(0, 1, 0, getString(R.string.chat_del));
        if (message.isSendFail()) {
            menu.add(0, 2, 0, getString(R.string.chat_resend));
        }
        if (message instanceof ImageMessage
                || message instanceof FileMessage
                )
            menu.add(0, 3, 0, getString(R.string.chat_save));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Message message = messages.get(acmi.position);
        switch (item.getItemId()) {
            case 1:
                // Delete removes the message through Message.remove() and then drops the row by
                // position.
                message.remove();

                messages.remove(acmi.position);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // Resend drops the failed entry and sends its underlying TIMMessage again.
                messages.remove(message);
                ((ChatPresenter) presenter).sendMessage(message.getMessage());
                break;
            case 3:
                message.save();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera (100) and album (200) results both go to the preview. The preview result (400)
        // carries the final path and the "isOri" flag.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                openPreview(cameraImagePath);
            }
        } else if (requestCode == 200) {
            // The album path is resolved from the returned URI. openPreview ignores it if it
            // resolves to null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                openPreview(UriPathUtil.getPath(getContext(), data.getData()));
            }
        } else if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");

                File file = new File(path);
                // Missing or empty files produce a not-exist toast. Files over 10 * 1024 * 1024 =
                // 10,485,760 bytes are refused. For example, a 12 MB photo shows the too-large
                // toast and is not sent.
                if (file.exists() && file.length() > 0) {
                    if (file.length() > 10 * 1024 * 1024) {
                        Toast.makeText(getContext(), getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                    } else {
                        Message message = new ImageMessage(path, isOri);
                        ((ChatPresenter) presenter).sendMessage(message.getMessage());
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void openPreview(String path) {
        // A null path, such as an album URI that could not be resolved, opens no preview.
        if (path == null) return;
        Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 400);
    }

    @Subscribe
    public void onEvent(ConversationListEvent event) {
        // Events are shared among screens, so only events posted by this fragment's own presenter
        // are handled.
        if (event.presenter != presenter) {
            return;
        }

        switch (event.eventType) {
            case 1000:
                List<NomalConversation> convers = event.dataList;
                // An empty conversation result calls onNavigationClick. Otherwise the first
                // conversation supplies the partner's avatar, chosen by photo URL, gender and
                // sysType, and sets up the input panel for its sysType.
                if (convers == null || convers.size() <= 0) {
                    onNavigationClick();
                } else {
                    NomalConversation nomalConversation = convers.get(0);
                    adapter.setAvatarInfo(nomalConversation.getPhotoUrl(), AvatarRes.getAvatarByType(nomalConversation.gender, nomalConversation.sysType));
                    chatInput.setConversation(TIMConversationType.C2C, nomalConversation.sysType);
                }
                break;
            case 1001:
                // An error result shows its message, then calls onNavigationClick.
                ToastUtil.show(getContext(), ActivityLauncher.getErrorMessage(getContext(), event));

                onNavigationClick();
                break;
        }

    }

}
