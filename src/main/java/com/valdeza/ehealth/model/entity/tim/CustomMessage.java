/*
 * Wraps a custom-element chat message whose JSON payload is keyed by an integer userAction. The
 * sending constructor builds a typing-status payload. The receiving constructor reads the first
 * element and hands its bytes to parse, which fills desc and, for actions 100 to 105, one
 * Gson-decoded share object. showMessage then uses the same action value to pick either a card
 * view inflated into the bubble or a system or notice line, and for actions 300 and 301 it may
 * post an ImEvent. isNotification and getSummary read the state that parse left behind.
 */
package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImEvent;
import com.valdeza.ehealth.model.entity.im.ShareCard;
import com.valdeza.ehealth.model.entity.im.ShareHealthPlan;
import com.valdeza.ehealth.model.entity.im.ShareNews;
import com.valdeza.ehealth.model.entity.im.ShareOrg;
import com.valdeza.ehealth.model.entity.im.ShareVisit;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.valdeza.ehealth.ui.widget.chat.CardMessageView;
import com.valdeza.ehealth.ui.widget.chat.HealthPlanMessageView;
import com.valdeza.ehealth.ui.widget.chat.NewsMessageView;
import com.valdeza.ehealth.ui.widget.chat.OrgMessageView;
import com.valdeza.ehealth.ui.widget.chat.PacketMessageView;
import com.valdeza.ehealth.ui.widget.chat.VisitMessageView;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息
 */
public class CustomMessage extends Message {
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Integer kind read from userAction; it decides which share field parse fills and which branch
     * showMessage takes.
     */
    private int action;
    private String desc;
    /**
     * Only the share field that matches action is set by parse; the others stay null.
     */
    private ShareNews shareNews;
    private ShareCard shareCard;
    private ShareOrg shareOrg;
    private ShareHealthPlan shareHealthPlan;
    private ShareVisit shareVisit;
    private SpecialService servInfoObj;
    /**
     * One Gson instance per message, reused for whichever share object parse decodes.
     */
    private Gson gson = new Gson();


    /**
     * 构造自定义消息,用于发送
     */
    public CustomMessage(int action) {
        message = new TIMMessage();
        //自定义的打字状态消息
        String data = "";
        try {
            JSONObject json = new JSONObject();
            // The caller's code goes under userAction, the same key parse reads back on the
            // receiving side.
            json.put("userAction", action);
            //action表示为自定义输入消息类型
            json.put("actionParam", "EIMAMSG_InputStatus_Ing");
            data =json.toString();
        } catch (JSONException ex) {
            Log.e(TAG, "generate json error");
        }
        TIMCustomElem elem = new TIMCustomElem();
        // getBytes uses the platform default charset while parse decodes as UTF-8; on Android the
        // default is UTF-8, so the two match.
        elem.setData(data.getBytes());
        //将elem添加到消息
        message.addElement(elem);
    }

    /**
     * 构造自定义消息,用于接收
     */
    public CustomMessage(TIMMessage message) {
        this.message = message;
        // The cast throws ClassCastException if the first element is not a TIMCustomElem.
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        //解析自定义消息json
        parse(elem.getData());
    }

    @Override
    public void save() {

    }

    /**
     * Returns the action code parsed from a received payload.
     */
    public int getType() {
        return action;
    }

    /**
     * 解析自定义消息json
     */
    private void parse(byte[] data) {
        String customStr = null;
        try {
            // Naming the charset by string forces handling of UnsupportedEncodingException, a
            // subclass of IOException, which is why the catch lists IOException.
            customStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(customStr);
            // getInt and getString throw JSONException when their key is absent, so a payload
            // without desc keeps its action but skips the switch, leaving every share field null;
            // the catch only logs.
            action = jsonObj.getInt("userAction");
            desc = jsonObj.getString("desc");
            String objStr;
            switch (action) {
                case 100:
                    // optString does not throw on a missing key, so unlike desc the object key is
                    // treated as optional.
                    objStr = jsonObj.optString("articleObj");
                    shareNews = gson.fromJson(objStr, ShareNews.class);
                    break;
                case 101:
                    objStr = jsonObj.optString("cardObj");
                    shareCard = gson.fromJson(objStr, ShareCard.class);
                    break;
                case 102:
                    objStr = jsonObj.optString("orgObj");
                    shareOrg = gson.fromJson(objStr, ShareOrg.class);
                    break;
                case 103:
                    objStr = jsonObj.optString("planObj");
                    shareHealthPlan = gson.fromJson(objStr, ShareHealthPlan.class);
                    break;
                case 104:
                    objStr = jsonObj.optString("visitObj");
                    shareVisit = gson.fromJson(objStr, ShareVisit.class);
                    break;
                case 105:
                    objStr = jsonObj.optString("servInfoObj");
                    servInfoObj = gson.fromJson(objStr, SpecialService.class);
                    break;
                // Other codes, including 200, 201, 300 and 301, carry only desc.
                default:
                    break;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "parse json error");
        }
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder holder, Context context) {
        // The sender identifier is passed on to the health plan and packet views.
        String sender = getMessage().getSender();
        Object show = null;
        LinearLayout layout = null;
        // Cases 100 to 105 only prepare a view and record the share object in show; attaching
        // happens after the switch. Cases 200 and above reconfigure the holder directly.
        switch (action) {
            case 100:
                show = shareNews;
                // Inflated against the bubble view to get its layout params, but with attachToRoot
                // false, because the view is added only after the checks below pass.
                layout = (NewsMessageView) LayoutInflater.from(context).inflate(R.layout.layout_message_news, getBubbleView(holder), false);
                ((NewsMessageView) layout).setShareNews(shareNews);
                break;
            case 101:
                show = shareCard;
                layout = (CardMessageView) LayoutInflater.from(context).inflate(R.layout.layout_message_card, getBubbleView(holder), false);
                ((CardMessageView) layout).setShareCard(shareCard);
                break;
            case 102:
                show = shareOrg;
                layout = (OrgMessageView) LayoutInflater.from(context).inflate(R.layout.layout_message_org, getBubbleView(holder), false);
                ((OrgMessageView) layout).setShareOrg(shareOrg);
                break;
            case 103:
                show = shareHealthPlan;
                layout = (HealthPlanMessageView) LayoutInflater.from(context).inflate(R.layout.layout_message_health_plan, getBubbleView(holder), false);
                ((HealthPlanMessageView) layout).setPlan(shareHealthPlan, sender, getMessage().getConversation().getPeer());
                break;
            case 104:
                show = shareVisit;
                layout = (VisitMessageView) LayoutInflater.from(context).inflate(R.layout.layout_message_visit, getBubbleView(holder), false);
                ((VisitMessageView) layout).bind(shareVisit, getMessage().getConversation().getPeer());
                break;
            case 105:
                show = servInfoObj;
                layout = (PacketMessageView) LayoutInflater.from(context).inflate(R.layout.layout_message_packet, getBubbleView(holder), false);
                ((PacketMessageView) layout).bind(servInfoObj, sender);
                break;
            case 200:
                // Holders are reused across rows, so each panel's visibility is set explicitly
                // rather than left from a previous bind.
                holder.leftPanel.setVisibility(View.GONE);
                holder.rightPanel.setVisibility(View.GONE);
                holder.noticeLayout.setVisibility(View.GONE);
                holder.systemMessage.setVisibility(View.VISIBLE);
                holder.systemMessage.setText(getSummary());
                break;
            case 201:
                holder.leftPanel.setVisibility(View.GONE);
                holder.rightPanel.setVisibility(View.GONE);
                holder.systemMessage.setVisibility(View.GONE);
                holder.noticeLayout.setVisibility(View.VISIBLE);
                holder.noticeText.setText(getSummary() + "\n" + "\n");
                break;
            case 300:
            case 301:
                holder.leftPanel.setVisibility(View.GONE);
                holder.rightPanel.setVisibility(View.GONE);
                holder.noticeLayout.setVisibility(View.GONE);
                holder.systemMessage.setVisibility(View.VISIBLE);
                holder.systemMessage.setText(getSummary());
                // timestamp is in seconds. For example, a timestamp of 1,000 s gives 1,000,000 ms;
                // with now at 1,100,000 ms the difference is 100,000 ms, within the 120,000 ms
                // window, so the event is posted.
                long timeMillis = message.timestamp() * 1000;
                long now = System.currentTimeMillis();
                // 只对两分钟内的消息发出事件
                if (now - timeMillis <= (120 * 1000)) {
                    EventBus.getDefault().post(new ImEvent(action));
                }
                break;
        }
        // True for 100 to 105 and for any other positive code except 200, 201, 300 and 301, which
        // the switch has already fully handled.
        if (this.isNotification()) {
            // show is null when the action has no case above or when parse left its share field
            // null; the whole row is then hidden instead of showing an empty card.
            if (show == null) {
                //出错信息
                holder.leftPanel.setVisibility(View.GONE);
                holder.rightPanel.setVisibility(View.GONE);
                holder.systemMessage.setVisibility(View.GONE);
                holder.noticeLayout.setVisibility(View.GONE);
                return;
            }
            if (layout == null) {
                return;
            }
            holder.rightMessage.setBackgroundResource(R.drawable.ic_bubble_white_right);
            clearView(holder);
            getBubbleView(holder).addView(layout);
            showStatus(holder);
        }
        // Reached only after the notification block returned nothing early, so a 105 card is
        // already attached here. The block hides both avatars, swaps both bubble backgrounds and
        // sets a divider_16 margin on each bubble.
        if (action == 105) {
            holder.rightAvatar.setVisibility(View.GONE);
            holder.rightMessage.setBackgroundResource(R.drawable.bg_general_dialog_small);
            // The casts assume the right bubble's parent is a RelativeLayout and the left bubble's
            // parent is a LinearLayout; the params objects are changed in place.
            RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) holder.rightMessage.getLayoutParams();
            rparams.leftMargin = ISATApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.divider_16);
            holder.leftAvatar.setVisibility(View.GONE);
            holder.leftMessage.setBackgroundResource(R.drawable.bg_general_dialog_small);
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) holder.leftMessage.getLayoutParams();
            lparams.rightMargin = ISATApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.divider_16);
        }
    }

    @Override
    public String getSummary() {
        // Null if parse failed before reading desc.
        return desc;
    }

    public boolean isShown() {
        // A zero or negative code counts as not shown; zero is the field default when parse never
        // assigned action.
        return action > 0;
    }

    public boolean isNotification() {
        return action > 0 &&
                action != 200
                && action != 201
                && action != 300
                && action != 301;
    }
}
