/*
 * Runs the chat screen for one instant-messaging conversation, either one-to-one or group, keyed
 * by the "identify" extra. onCreate reads the intent, creates a ChatPresenter for message traffic
 * and a GroupPresenter for conversation and group details, builds the views, and then
 * setupConversation picks how the title, avatar, input mode and service card are loaded.
 * GroupPresenter answers through EventBus events, and handlers drop those from any other presenter
 * instance. Shown messages live in the messages list that the adapter renders: appendMessage adds
 * at the end and onHistoryMessages inserts older ones at the front. Observer and EventBus
 * registration made in onCreate is undone in onDestroy, and onPause saves the draft and marks the
 * conversation read.
 */
package com.valdeza.ehealth.ui.activity.tim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.storage.StoragePaths;
import com.valdeza.ehealth.event.ConversationListEvent;
import com.valdeza.ehealth.event.GroupDeleteEvent;
import com.valdeza.ehealth.event.GroupDetailEvent;
import com.valdeza.ehealth.event.ImEvent;
import com.valdeza.ehealth.event.RelationDelEvent;
import com.valdeza.ehealth.model.entity.im.Group;
import com.valdeza.ehealth.model.entity.im.Relation;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.order.GoodsSnapInfo;
import com.valdeza.ehealth.model.entity.org.SpecialService;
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
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.contact.GroupSettingsFragment;
import com.valdeza.ehealth.ui.contact.UserDetailFragment;
import com.valdeza.ehealth.ui.contact.ImSettingFragment;
import com.valdeza.ehealth.ui.activity.CallActivity;
import com.valdeza.ehealth.ui.activity.GroupMemberChoseActivity;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.valdeza.ehealth.ui.fragment2.OnlineServicePayFragment;
import com.valdeza.ehealth.ui.followup.FollowUpFragment;
import com.valdeza.ehealth.ui.mindgift.GiftSendFragment;
import com.valdeza.ehealth.ui.plan.PlanListFragment;
import com.valdeza.ehealth.ui.presenter.ChatPresenter;
import com.valdeza.ehealth.ui.presenter.GroupPresenter;
import com.valdeza.ehealth.ui.service.RecommendPacketFragment;
import com.valdeza.ehealth.ui.service.SpecialServiceFragment;
import com.valdeza.ehealth.ui.widget.chat.ChatInput;
import com.valdeza.ehealth.ui.widget.chat.ChatView;
import com.valdeza.ehealth.ui.widget.chat.VoiceSendingView;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.FileUtil;
import com.valdeza.ehealth.util.FileUtil2;
import com.valdeza.ehealth.util.ServiceUtils;
import com.valdeza.ehealth.util.chat.VoicePlayer;
import com.valdeza.ehealth.util.chat.VoiceRecorder;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

/**
 * Acts as the ChatView that ChatPresenter and ChatInput call back into, handles clicks on the
 * price, packet and gift controls, and opens a sender's detail page when a message row is clicked.
 */
public class ChatActivity extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ChatView {

    /**
     * Request codes for startActivityForResult. The camera and gallery results both lead to
     * previewImage, and only a PREVIEW result actually sends an image.
     */
    private static final int IMAGE_STORE = 200;
    private static final int TAKE_PHOTO = 100;
    private static final int PREVIEW = 400;

    /**
     * Group relations keyed by conversation identify, filled when a group detail loads. Being
     * public and static, it is shared by all instances, and onDestroy of any ChatActivity empties
     * it completely.
     */
    public static Map<String, List<Relation>> relationsByIdentify = new HashMap<>();
    /**
     * Filled from the intent extras. When either orgInfo or service is non-null, the C2C chat is
     * set up directly and the conversation-list lookup is skipped.
     */
    private OrgInfo orgInfo;
    private SpecialService service;
    Toolbar toolbar;
    TextView titleView;
    LinearLayout endPanel;
    TextView packView;
    LinearLayout onlinePanel;
    TextView priceView;

    TextView onlineMenuView;
    TextView packetMenuView;
    TextView giftMenuView;
    GroupPresenter presenter;



    /**
     * Text for the toolbar title. When groupMemberNum is nonzero, updateTitle appends it through
     * group_name_format.
     */
    String title;
    /**
     * Set both from the relation count in GroupDetailEvent and from the server member count in
     * fetchGroupInfo, so whichever result arrives last is the one shown.
     */
    long groupMemberNum;

    /**
     * Opens a chat with only identify, type and sysType. Within this class, sysType is read back
     * by parseIntent and only passed on again by onNewIntent.
     */
    public static void startWithSysType(Context context, String identify, TIMConversationType conversationType, long sysType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", conversationType);
        intent.putExtra("sysType", sysType);
        context.startActivity(intent);
    }
    /**
     * Opens a C2C chat tied to an organisation, so setupConversation shows the org avatar and
     * skips the conversation lookup.
     */
    public static void startWithOrgInfo(Context context, String identify, TIMConversationType conversationType, OrgInfo orgInfo) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", conversationType);
        intent.putExtra("orgInfo", orgInfo);
        context.startActivity(intent);
    }
    /**
     * Opens a chat about a service; setupConversation then inflates the service card and fills it
     * from this object.
     */
    public static void startWithService(Context context, String identify, TIMConversationType conversationType, SpecialService service) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", conversationType);
        intent.putExtra("service", service);
        context.startActivity(intent);
    }

    private ChatMessageAdapter messageAdapter;
    private ListView listView;
    private ChatPresenter chatPresenter;
    private ChatInput chatInput;
    private VoiceSendingView voiceSendingView;
    private String identify;
    private TIMConversationType conversationType;
    private long sysType;
    /**
     * The same list instance is handed to ChatMessageAdapter, so every change made here has to be
     * followed by notifyDataSetChanged before the list view sees it.
     */
    private List<Message> messages = new ArrayList<>();
    private VoiceRecorder voiceRecorder = new VoiceRecorder();
    /**
     * One fixed cache file that the camera writes to. takePhoto deletes it first, and
     * onActivityResult reads the photo back from this path because the camera result carries no
     * path.
     */
    private String picturePath = StoragePaths.cacheDir + "picture.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the presenters are created, so events they post are not missed; paired
        // with unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat);

        // parseIntent must run before the ChatPresenter is built because the presenter is given
        // identify and conversationType.
        parseIntent(getIntent());
        chatPresenter = new ChatPresenter(this,identify,conversationType);
        presenter = new GroupPresenter();
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Views are looked up first because setupToolbar and setupConversation use toolbar,
        // chatInput and messageAdapter.
        initViews();
        setupToolbar();
        setupConversation();

    }

    private void initViews() {
        toolbar =  ((Toolbar) findViewById(R.id.toolbar));
        titleView = findViewById(R.id.tv_center_title);
        endPanel =  findViewById(R.id.ll_end);
        packView =  findViewById(R.id.tv_pack);
        packView.setOnClickListener(this);
        onlinePanel =  findViewById(R.id.ll_online);
        onlinePanel.setOnClickListener(this);
        priceView =  findViewById(R.id.tv_price);
        onlineMenuView =  findViewById(R.id.tv_online_menu);
        onlineMenuView.setOnClickListener(this);
        packetMenuView =  findViewById(R.id.tv_packet_menu);
        packetMenuView.setOnClickListener(this);
        giftMenuView =  findViewById(R.id.tv_gift_menu);
        giftMenuView.setOnClickListener(this);
        menuPanel =  findViewById(R.id.ll_menu);




        chatInput = (ChatInput) findViewById(R.id.input_panel);
        chatInput.setChatView(this);
        // The adapter receives the messages list itself and this activity as a listener.
        messageAdapter = new ChatMessageAdapter(this, R.layout.item_message, messages,this);

        listView = (ListView) findViewById(R.id.list);
        registerForContextMenu(listView);
        listView.setAdapter(messageAdapter);
        // With TRANSCRIPT_MODE_NORMAL the list jumps to the bottom on data changes only if the
        // last item was already visible, so reading older history is not interrupted.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        // Touching the message list closes whatever input panel is open. Returning false still
        // lets the list scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chatInput.setInputMode(ChatInput.InputMode.NONE);
                }
                return false;
            }
        });
        // Loads older history when scrolling stops with the first row visible. The oldest loaded
        // TIMMessage is passed as the anchor, or null when nothing is loaded yet.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE
                        && firstVisible == 0) {
                    chatPresenter.loadMessages((messages.size() > 0 ? messages.get(0).getMessage() : null));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Remembers the latest first visible position, because onScrollStateChanged does
                // not receive it.
                firstVisible = firstVisibleItem;
            }
        });
        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
    }

    /**
     * Set for plain C2C chats that came without orgInfo or service. onResume then asks the
     * GroupPresenter for conversation info on every resume, and the answer arrives as a
     * ConversationListEvent.
     */
    boolean pendingRefresh = false;
    /**
     * Chooses one of three setups. The system-message conversation, recognised by comparing
     * identify with a string resource, hides the input. C2C chats either wait for conversation
     * info or use the org or service passed in. Every other type requests group detail, which is
     * answered by a GroupDetailEvent.
     */
    private void setupConversation() {
        chatPresenter.registerObservers();

        if (identify.equals(getString(R.string.system_message))) {
            title = identify;
            chatInput.setVisibility(View.GONE);
            messageAdapter.setAvatarInfo(null,R.drawable.ic_im_default_user);
            updateTitle();
        } else if (conversationType == TIMConversationType.C2C) {
            if(orgInfo == null && service == null){
                pendingRefresh = true;
            }else{
                title = getString(R.string.org_customer);
                if(orgInfo != null) {
                    messageAdapter.setAvatarInfo(orgInfo.getPhotoUrl(), R.drawable.ic_org_logo);
                }else{
                    // When the service type equals 2009101, the avatar comes from the service's
                    // user, with a default chosen by gender. Otherwise it comes from the service's
                    // organisation.
                    if(service.servType == 2009101L) {
                        UserInfo userInfo = service.basUserObj;
                        if(userInfo != null){
                            messageAdapter.setAvatarInfo(userInfo.getPhotoUrl(), AvatarRes.getAvatarByType(userInfo.gender,1003105L));
                        }
                    }else{
                        OrgInfo orgInfo = service.orgObj;
                        messageAdapter.setAvatarInfo(orgInfo.getPhotoUrl(), R.drawable.ic_org_logo);
                    }

                    ((ViewStub)findViewById(R.id.view_service)).inflate();
                    ((RelativeLayout.LayoutParams)listView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ll_pack);
                    // The view_service stub has just been inflated and the list placed below
                    // ll_pack, and setupServiceView depends on that because it finds its views
                    // inside the inflated layout.
                    setupServiceView();
                }
                // Both org and service chats set up the input with the fixed sysType 1003104.
                chatInput.setConversation(conversationType, 1003104L);
                updateTitle();
            }
        } else {
            presenter.loadGroupDetail(identify);
        }
    }

    LinearLayout menuPanel;

    /**
     * Fills the inflated service card from the service extra: provider titles, image, name,
     * description, current and original price, acceptor name, type badge and coloured tags.
     */
    private void setupServiceView() {
        // Tag padding of 2dp, converted to pixels once and captured by the tag adapter below.
        final int padding = DensityUtil.dpToPx(ISATApplication.getInstance(), 2);
        TextView acceptNameView = findViewById(R.id.tv_accept_name);
        TextView titlesView = findViewById(R.id.tv_titles);
        TextView typeNameView = findViewById(R.id.tv_type_name);
        ImageView imageView = findViewById(R.id.iv_img);
        TextView nameView = findViewById(R.id.tv_name);
        TextView priceView = findViewById(R.id.tv_price);
        TextView descView = findViewById(R.id.tv_desc);
        TextView priceOriView = findViewById(R.id.tv_price_ori);
        TagFlowLayout tagFlowLayout = findViewById(R.id.tag_layout);

        UserInfo userInfo = service.basUserObj;
        // Titles fall back to an empty string when the service has no user object.
        titlesView.setText(userInfo != null?userInfo.titlesName:"");

        // The default icon for the service type is passed as both fallback images while the
        // service image URL loads.
        final int defIconRes = ServiceUtils.getPackIconRes(service.servType);
        ImageLoaderFactory.getInstance().displayImageResized(this, imageView, Uri.parse(service.getServImgUrl()),true,defIconRes,defIconRes);
        nameView.setText(service.servName);
        descView.setText(service.desp);
        priceView.setText(getString(R.string.price_symbol,service.price));
        priceOriView.setText(getString(R.string.price_symbol,service.priceOri));
        acceptNameView.setText(service.acceptName);
        typeNameView.setText(service.getTypeName());
        typeNameView.setBackgroundResource(service.getTypeBg());
        // setFlags replaces the paint's whole flag set, which is why ANTI_ALIAS_FLAG is passed
        // again together with strike-through.
        priceOriView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); //设置中划线并加清晰

        String tags = service.tags;
        if(!TextUtils.isEmpty(tags)){
            // Full-width commas are turned into ASCII commas before splitting, so "a，b,c" gives
            // the three tags a, b and c.
            String[] contraIdArr = tags.replaceAll("，",",").split(",");
            TagAdapter<String> tagAdapter = new TagAdapter<String>(contraIdArr) {
                @Override
                public View getView(FlowLayout parent, int position, String t) {
                    return getTagView(parent, position, t);
                }

                public View getTagView(FlowLayout parent, int position, String t) {
                    TextView tv = new TextView(ChatActivity.this);
                    tv.setPadding(padding, 0, padding, 0);
                    // mutate gives this tag its own copy of the shared background drawable, so
                    // setting its stroke colour does not recolour other views using the same
                    // resource.
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_general_frame_white).mutate();
                    // The tag's border and text colour come from its position, through
                    // ServiceUtils.getColorByIndex.
                    int color = Color.parseColor(ServiceUtils.getColorByIndex(position));
                    drawable.setStroke(getResources().getDimensionPixelOffset(R.dimen.divider),color);
                    tv.setBackgroundDrawable(drawable);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = DensityUtil.dpToPx(ChatActivity.this, 3);
                    tv.setLayoutParams(layoutParams);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv.setTextColor(color);
                    tv.setText(t);
                    return tv;
                }
            };
            tagFlowLayout.setAdapter(tagAdapter);
        }
    }

    /**
     * Reads the launch extras into fields. A missing sysType keeps the field's current value,
     * which is 0 on the first call.
     */
    public void parseIntent(Intent intent) {
        identify = intent.getStringExtra("identify");
        conversationType = ((TIMConversationType) intent.getSerializableExtra("type"));
        orgInfo = intent.getParcelableExtra("orgInfo");
        service = intent.getParcelableExtra("service");
        sysType = intent.getLongExtra("sysType",sysType);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
        ChatActivity.startWithSysType(this, identify, conversationType, sysType);
        finish();
    }

    public void setupToolbar() {
        // The settings menu appears only for ordinary chats: not the system-message conversation
        // and not org or service chats. updateTitle may clear it again later.
        if (!identify.equals(getString(R.string.system_message)) && orgInfo == null && service == null) {
            if (conversationType == TIMConversationType.C2C) {
                toolbar.inflateMenu(R.menu.menu_userinfo);
            } else if (conversationType == TIMConversationType.Group) {
                toolbar.inflateMenu(R.menu.menu_groupinfo);
            }
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    //响应点击事件
                    int id = item.getItemId();
                    // The action_commit item opens the C2C or group settings page, passing
                    // identify. Returning false leaves the click unconsumed.
                    if (id == R.id.action_commit) {
                        Bundle bundle = new Bundle();
                        bundle.putString("identify", identify);
                        switch (conversationType){
                            case C2C:
                                ActivityLauncher.startCommonPageWithBundle(ChatActivity.this, ImSettingFragment.class.getName(),bundle);
                                break;
                            case Group:
                                ActivityLauncher.startCommonPageWithBundle(ChatActivity.this, GroupSettingsFragment.class.getName(),bundle);
                                break;
                        }
                    }
                    return false;
                }
            });
        }

        // The navigation icon simply closes the screen.
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_blue);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (chatInput.getText().length() > 0) {
            TextMessage message = new TextMessage(chatInput.getText());
            chatPresenter.saveDraft(message.getMessage());
        } else {
            chatPresenter.saveDraft(null);
        }
        chatPresenter.markRead();
        VoicePlayer.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chatPresenter.unregisterObservers();
        EventBus.getDefault().unregister(this);
        relationsByIdentify.clear();
    }

    @Override
    public void onNewMessage(TIMMessage message) {
        if (message == null) {
            messageAdapter.notifyDataSetChanged();
            return;
        }

        Message chatMessage = MessageFactory.getMessage(message);
        if (chatMessage == null) {
            return;
        }

        if (chatMessage instanceof GroupTipMessage) {
            return;
        } else if (chatMessage instanceof CustomMessage) {
            if(((CustomMessage) chatMessage).isShown()){
                appendMessage(chatMessage);
            }
        } else {
            appendMessage(chatMessage);
        }
    }

    /**
     * 加入尾巴
     *
     * @param message
     */
    public void appendMessage(Message message) {
        if (messages.size() == 0) {
            message.setHasTime(null);
        } else {
            message.setHasTime(messages.get(messages.size() - 1).getMessage());
        }
        messages.add(message);
        messageAdapter.notifyDataSetChanged();
        listView.setSelection(messageAdapter.getCount() - 1);
    }


    /**
     * 加入头部
     *
     * @param list
     */
    @Override
    public void onHistoryMessages(List<TIMMessage> list) {
        int effectiveSize=0;
        for (int i = 0; i < list.size(); i++) {
            Message message = MessageFactory.getMessage(list.get(i));
            if (message == null ||
                    (list.get(i).status() == TIMMessageStatus.HasDeleted)
                    || message instanceof GroupTipMessage
                    || ((message instanceof CustomMessage) && !((CustomMessage) message).isShown())) {
                continue;
            }
            effectiveSize++;
            if (i != list.size() - 1) {
                message.setHasTime(list.get(i + 1));
                messages.add(0, message);
            } else {
                message.setHasTime(null);
                messages.add(0, message);
            }
            if (i == list.size() - 1) {
                // Logs the sequence number and timestamp of the batch's last element when it was
                // kept.
                LogUtil.e(message.getMessage().getSeq() + "---" + message.getMessage().timestamp());
            }
        }
        messageAdapter.notifyDataSetChanged();
        // Selecting index effectiveSize keeps the row that was on top before the load in view. For
        // example, if 3 of 5 fetched messages are kept, index 3 is the previous first row.
        listView.setSelection(effectiveSize);
    }

    @Override
    public void clearMessages() {
        messages.clear();
    }

    @Override
    public void onMessageSendError(int code, String desc, TIMMessage message) {
        long msgID = message.getMsgUniqueId();
        for (Message message1 : messages) {
            if (message1.getMessage().getMsgUniqueId() == msgID) {
                switch (code) {
                    case 80001:
                        message1.setDesc(getString(R.string.chat_content_bad));
                        messageAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    @Override
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_STORE);
    }

    @Override
    public void takePhoto() {
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentTakePhoto.resolveActivity(getPackageManager()) != null) {
            File file = new File(picturePath);
            if (file.exists()) {
                file.delete();
            }
            Uri imageUri = FileUtil.getUri(picturePath, this);
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intentTakePhoto, TAKE_PHOTO);
        }
    }

    @Override
    public void sendText() {
        Message message = new TextMessage(chatInput.getText());
        chatPresenter.sendMessage(message.getMessage());
        chatInput.setText("");
    }

    @Override
    public void onVoiceRecordStart() {
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.startVoiceAnimation();
        voiceRecorder.start();
    }

    @Override
    public void onVoiceRecordEnd(boolean shouldSend) {
        voiceSendingView.stopVoiceAnimation();
        voiceSendingView.setVisibility(View.GONE);
        voiceRecorder.stop();

        if (shouldSend) {
            if (voiceRecorder.getDuration() < 1) {
                Toast.makeText(this, getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
            } else {
                Message message = new VoiceMessage(voiceRecorder.getDuration(), voiceRecorder.getFilePath());
                chatPresenter.sendMessage(message.getMessage());
            }
        }

    }

    @Override
    public void sendVideo(String videoPath) {
        Message message = new VideoMessage(videoPath);
        chatPresenter.sendMessage(message.getMessage());
    }

    @Override
    public void fillDraft(TIMMessageDraft draft) {
        chatInput.getText().append(TextMessage.getString(draft.getElems(), this));
    }

    @Override
    public void startAudioCall() {
        launchCall(2, identify);
    }

    @Override
    public void onMenuAction(long type) {
        if (type == 1L) {
            ActivityLauncher.openCollectList(this, identify);
        } else if(type == 103L){
            Bundle bundle = new Bundle();
            bundle.putString("account", identify);
            ActivityLauncher.startCommonPageWithBundle(this,PlanListFragment.class.getName(),bundle);
        }else if(type == 101L){
            Intent intent = new Intent(this, GroupMemberChoseActivity.class);
            intent.putExtra("groupType", 2L);
            intent.putExtra("account",identify);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else if(type == 104L){
            Bundle bundle = new Bundle();
            try {
                // A non-numeric identify is ignored, so the follow-up page opens without a userId.
                bundle.putLong("userId", Long.valueOf(identify));
            } catch (Exception ignored) {

            }
            ActivityLauncher.startCommonPageWithBundle(ChatActivity.this, FollowUpFragment.class.getName(), bundle);
        }else if(type == 105L){
            Bundle bundle = new Bundle();
            bundle.putString("account", identify);
            ActivityLauncher.startCommonPageWithBundle(this, RecommendPacketFragment.class.getName(), bundle);
        }
    }

    /**
     * Starts CallActivity with the logged-in user as host, a CallId of 0, the given call type and
     * the peer identify.
     */
    private void launchCall(int callType, String identify) {
        Intent intent = new Intent();
        intent.setClass(this, CallActivity.class);
        intent.putExtra("HostId", ILiveLoginManager.getInstance().getMyUserId());
        intent.putExtra("CallId", 0);
        intent.putExtra("CallType", callType);
        intent.putExtra("identify", identify);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info == null) {
            return;
        }

        Message message = messages.get(info.position);
        menu.add(0, 1, 0, getString(R.string.chat_del));
        if (message.isSendFail()) {
            menu.add(0, 2, 0, getString(R.string.chat_resend));
        }
        if (message instanceof ImageMessage || message instanceof FileMessage) {
            menu.add(0, 3, 0, getString(R.string.chat_save));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Message message = messages.get(info.position);
        switch (item.getItemId()) {
            case 1:
                message.remove();
                messages.remove(info.position);
                messageAdapter.notifyDataSetChanged();
                break;
            case 2:
                messages.remove(message);
                chatPresenter.sendMessage(message.getMessage());
                break;
            case 3:
                message.save();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                previewImage(picturePath);
            }
        } else if (requestCode == IMAGE_STORE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    previewImage(FileUtil2.getPath(this,data.getData()));
                }
            }
        } else if (requestCode == PREVIEW) {
            if (resultCode == RESULT_OK) {
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                File file = new File(path);
                if (!file.exists() || file.length() <= 0) {
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                } else if (file.length() > 10 * 1024 * 1024) {
                    Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                } else {
                    // 构造一条消息
                    Message message = new ImageMessage(path, isOri);
                    chatPresenter.sendMessage(message.getMessage());
                }
            }
        }
    }

    /**
     * 预览选择或者拍摄的图片
     *
     * @param path
     */
    private void previewImage(String path) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, PREVIEW);
    }


    @Subscribe
    public void onEvent(GroupDeleteEvent event) {
        if(event.eventType == 1000){
            if(event.groupId.equals(identify)){
                finish();
            }
        }
    }

    @Subscribe
    public void onEvent(RelationDelEvent event) {
        if(event.eventType == 1000){
            closeIfGroupMatches(event.groupId);
        }
    }

    @Subscribe
    public void onEvent(GroupDetailEvent event) {
        if(event.presenter != presenter){
            return;
        }
        switch (event.eventType) {
            case 1000:
                List<Relation> relations = event.dataList;
                Group group = event.imGroupObj;
                if(relations != null){
                    groupMemberNum = relations.size();
                }
                title = group.groupName;
                relationsByIdentify.put(identify,relations);

                messageAdapter.notifyDataSetChanged();
                chatInput.setConversation(conversationType, 0L);
                updateTitle();
                break;
            case 1001:
                ToastUtil.show(ChatActivity.this,ActivityLauncher.getErrorMessage(ChatActivity.this,event));
                finish();
                break;
        }
    }

    @Subscribe
    public void onEvent(ConversationListEvent event) {
        if(event.presenter != presenter){
            return;
        }
        switch (event.eventType) {
            case 1000:
                List<NomalConversation> list = event.dataList;
                if(list == null || list.size() <= 0){
                    finish();
                    return;
                }
                NomalConversation conversation = list.get(0);
                title = conversation.getName();
                updateTitle();
                messageAdapter.setAvatarInfo(conversation.getPhotoUrl(),AvatarRes.getAvatarByType(conversation.gender,conversation.sysType));
                chatInput.setConversation(conversationType, conversation.sysType);
                updatePriceInfo(conversation.hasPack,conversation.onlineStatus,conversation.snapName,conversation.price,conversation.snapId,conversation.orgId);
                updateBottomPanel(false,conversation.sysType == 1003105L?true:false);


                //设置按钮是否显示,并计算
                if(conversation.sysType == 1003104L){
                    return;
                }
                //一对一可以判断，是否建立关系
                if(conversation.relId != 0){
                    return;
                }
                if(conversation.isBusiUser == 1 && conversation.serving == 1){
                    return;
                }
                if(conversation.chatTimes > 0){
                    return;
                }
                //结束
                updateBottomPanel(true,false);
                break;
            case 1001:
                ToastUtil.show(ChatActivity.this,ActivityLauncher.getErrorMessage(ChatActivity.this,event));
                finish();
                break;
        }
    }

    /**
     * Decides which bottom view the message list sits above: the end panel, the menu panel or the
     * input panel. addRule with the same verb replaces the earlier ABOVE anchor. When isEnd is
     * true, the menu panel's visibility is left as it was.
     */
    public void updateBottomPanel(boolean isEnd,boolean isShowMenu){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        if(isEnd) {
            endPanel.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.ABOVE,R.id.ll_end);
        }else{
            endPanel.setVisibility(View.GONE);
            if(isShowMenu){
                menuPanel.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.ABOVE,R.id.ll_menu);
            }else{
                menuPanel.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.ABOVE,R.id.input_panel);
            }

        }
    }

    /**
     * Enables the packet controls only when hasPack is 1, and the online-consult controls only
     * when chatStatus is 1. The price label is built as, for example, price "30" and unit "visit"
     * giving "30元 / visit". The GoodsSnapInfo tag on both online controls is what onClick reads
     * back.
     */
    public void updatePriceInfo(int hasPack,int chatStatus,String unit,String price,long snapId,long orgId){
        packView.setEnabled(hasPack == 1);
        packetMenuView.setEnabled(hasPack == 1);
        onlinePanel.setEnabled(chatStatus == 1);
        onlineMenuView.setEnabled(chatStatus == 1);

        priceView.setText(price + "元 / "+ unit);
        GoodsSnapInfo goodsSnapInfo = new GoodsSnapInfo();
        goodsSnapInfo.snapId = snapId;
        goodsSnapInfo.price = price;
        goodsSnapInfo.orgId = orgId;
        onlinePanel.setTag(goodsSnapInfo);
        onlineMenuView.setTag(goodsSnapInfo);
    }


    @Subscribe
    public void onEvent(ImEvent event){
        int type = event.type;
        switch (type) {
            case 1:
                messages.clear();
                messageAdapter.notifyDataSetChanged();
                break;
            case 2:
                finish();
                break;
            case 300:
            case 301:
                updateBottomPanel(type == 301, true);
                break;
        }
    }

    private void updateTitle(){
        // Does nothing until a title is known. When the title contains the customer string, the
        // toolbar menu is cleared, which removes the settings entry added in setupToolbar.
        if(TextUtils.isEmpty(title)){
            return;
        }
        titleView.setText(groupMemberNum == 0 ? title : getString(R.string.group_name_format,title,groupMemberNum));
        if(title.contains(getString(R.string.customer))){
            toolbar.getMenu().clear();
        }
    }

    /**
     * Finishes only for group-type chats whose identify equals a non-empty groupId.
     */
    public void closeIfGroupMatches(String groupId){
        if(conversationType == TIMConversationType.C2C){
            return;
        }
        if(TextUtils.isEmpty(groupId)){
            return;
        }else if(groupId.equals(identify)){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchGroupInfo();
        if(pendingRefresh){
            presenter.loadConversations(identify);
        }
    }

    /**
     * Only for group chats. Errors are ignored, and on success the first detail's member count
     * replaces groupMemberNum before the title is redrawn.
     */
    private void fetchGroupInfo() {
        if (conversationType == TIMConversationType.Group) {
            List<String> groups = new ArrayList<>();
            groups.add(identify);
            TIMGroupManager.getInstance().getGroupDetailInfo(groups, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                    if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {
                        TIMGroupDetailInfo groupDetailInfo = timGroupDetailInfos.get(0);
                        groupMemberNum = groupDetailInfo.getMemberNum();
                        updateTitle();
                    }
                }

            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Message message = messageAdapter.getItem(i);
        String sender = message.getMessage().getSender();
        long id = 0;
        try {
            id = Long.valueOf(sender);
        } catch (Exception ignored) {

        }
        if(id == 0){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("userId", id);
        bundle.putBoolean("finish", true);
        ActivityLauncher.startCommonPageWithBundle(ChatActivity.this, UserDetailFragment.class.getName(), bundle);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putLong("drId", Long.valueOf(identify));
        switch (v.getId()){
            case R.id.ll_online:
            case R.id.tv_online_menu:
                GoodsSnapInfo tag = (GoodsSnapInfo) v.getTag();
                if(tag != null) {
                    bundle.putString("price", tag.price);
                    bundle.putLong("snapId", tag.snapId);
                    bundle.putLong("orgId", tag.orgId);
                    ActivityLauncher.startCommonPageWithBundleFlag(getApplicationContext(), OnlineServicePayFragment.class.getName(), bundle,true);
                }
                break;
            case R.id.tv_gift_menu:
                ActivityLauncher.startCommonPageWithBundle(this,GiftSendFragment.class.getName(),bundle);
                break;
            case R.id.tv_pack:
            case R.id.tv_packet_menu:
                ActivityLauncher.startCommonPageWithBundle(this, SpecialServiceFragment.class.getName(),bundle);
                break;
        }
    }
}
