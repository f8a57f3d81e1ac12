/*
 * Runs end-to-end Robolectric scenarios for chat, contacts, group chat, sharing, calls, system
 * messages and mass messages. Each scenario switches between a patient and the seed doctors,
 * drives the screens with view clicks, and waits for text to appear or disappear before asserting.
 * The helpers at the bottom keep two pieces of shared static state. lastBare is the throwaway
 * screen that the last bare() call launched from. controllers maps each activity opened by
 * chatWith or the local follow to its ActivityController, so back and leave can later drive that
 * screen's lifecycle. The patient side opens chats with sysType 1003105 and the doctor side with
 * 0.
 */
package com.valdeza.ehealth.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.TIMConversationType;
import com.valdeza.ehealth.AppDriver;
import com.valdeza.ehealth.AppTestSupport;
import com.valdeza.ehealth.EventRecorder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.OrderSubmitEvent;
import com.valdeza.ehealth.event.PayEvent;
import com.valdeza.ehealth.ui.activity.DoctorMainActivity;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.contact.ConversationListFragment;
import com.valdeza.ehealth.ui.contact.GroupAddFragment;
import com.valdeza.ehealth.ui.contact.UserDetailFragment;
import com.valdeza.ehealth.ui.presenter.NewsTabPresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter2;
import com.valdeza.ehealth.ui.widget.dialog.ShareDialog2;
import com.valdeza.ehealth.ui.widget.alphatabs.AlphaTabsIndicator;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.AppIconHelper;
import com.valdeza.ehealth.util.WebUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Messaging and contacts, both sides, and mass messages, as a person does them: a patient
 * registered here and the seed doctors 13800000001 (501), 13800000002 (502), 13800000003 (503).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    @Test
    public void conversationList() {
        AppTestSupport.registerPatient();
        // The login id is appended so the text matches only this patient's conversation, and the
        // later row and chat lookups cannot pick up other rows.
        String text = "H1 胸闷两天 " + ISATApplication.getLoginUserId();
        // The patient writes first, which creates the conversation that the doctor's list shows
        // after the login switch.
        send(chatWith("502", 1003105L), text);

        AppTestSupport.loginDoctor("13800000002");
        // doctorMain builds a new DoctorMainActivity each time, so each call reads the list as
        // freshly loaded.
        Activity home = doctorMain();
        waitForRowMenu(home, text, string(R.string.set_top)); // the row shows its message before the server's relation
        View row = row(home, text);
        // Exactly one message was sent, so the unread badge must read "1".
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_num)).getText().toString());
        swipeMenu(home, text, 0); // pin
        AppDriver.wait(1);
        // A second main screen is built so the pinned state is checked on a freshly loaded list
        // rather than on the row that was just tapped.
        Activity again = doctorMain();
        waitForRowMenu(again, text, string(R.string.cancel_top)); // the row is pinned

        clickText(again, text);
        // Opening the chat is what clears the unread state; the row is deleted only after the chat
        // shows the message.
        Activity chat = AppDriver.follow(again);
        waitForText(chat, text);
        // The delete is done on the list that stays behind the opened chat, so its row is still
        // reachable.
        swipeMenu(again, text, 1); // delete
        AppTestSupport.waitFor("the row to go", () -> !texts(rows(again)).contains(text));
        Activity third = doctorMain();
        // A third, fresh list gets a longer pause so the deletion is seen as it was kept, not just
        // as the local row removal.
        AppDriver.wait(2);
        assertFalse(AppDriver.visibleTexts(third).contains(text));
    }

    @Test
    public void chatBothWaysWithDraft() {
        // The phone is kept so the same patient can log back in after the doctor's turn.
        String phone = AppTestSupport.registerPatient();
        String patient = String.valueOf(ISATApplication.getLoginUserId());
        // This goes through the doctor's profile and its "ask" button instead of chatWith, so that
        // entry path is covered too.
        Activity chat = askDoctor(501);
        String question = "血压150/95，需要加药吗 " + patient;
        EditText input = chat.findViewById(R.id.input);
        tapEmoticon(chat, 3);
        assertEquals("3", input.getText().toString()); // the emoticon's index, drawn as its picture
        // Only the first character is checked for a span, because the emoticon was inserted before
        // any other text.
        assertEquals(1, input.getText().getSpans(0, 1, ImageSpan.class).length);
        // The text is appended rather than set, because setText (as send() uses) would replace the
        // emoticon and its span.
        input.append(question);
        // The send button is pressed directly instead of through send(), which would overwrite the
        // input.
        chat.findViewById(R.id.btn_send).performClick();
        waitForText(chat, question);
        assertEquals(R.id.rightMessage, bubble(chat, question)); // own message: the right side's bubble only

        AppTestSupport.loginDoctor("13800000001");
        Activity doctorChat = chatWith(patient, 0);
        waitForText(doctorChat, question);
        assertEquals(R.id.leftMessage, bubble(doctorChat, question));
        // findTextContaining returns the TextView whose text holds the question; its text is read
        // as a Spanned to count the image spans.
        CharSequence received = AppDriver.findTextContaining(doctorChat.getWindow().getDecorView(), question).getText();
        assertEquals(1, ((android.text.Spanned) received).getSpans(0, 1, ImageSpan.class).length); // the emoticon came through
        String answer = "先把晚上的药加半片 " + patient;
        send(doctorChat, answer);
        ((EditText) doctorChat.findViewById(R.id.input)).setText("明天复诊");
        // leave destroys this chat screen and drops its controller, so the next chatWith builds a
        // new one that must restore the draft.
        leave(doctorChat);
        assertTrue(AppDriver.visibleTexts(chatWith(patient, 0)).contains("明天复诊"));

        AppTestSupport.loginPatient(phone);
        Activity patientChat = chatWith("501", 1003105L);
        waitForText(patientChat, answer);
        waitForText(patientChat, question);
        assertEquals(R.id.rightMessage, bubble(patientChat, question));
        assertEquals(R.id.leftMessage, bubble(patientChat, answer));
        List<String> shown = AppDriver.visibleTexts(patientChat);
        // The visible texts are passed as the failure message, so a failure shows the whole
        // screen.
        assertFalse(shown.toString(), shown.contains(string(R.string.notice)) || shown.contains("Sender"));
    }

    @Test
    public void doctorSendsAFavouriteIntoTheChat() {
        String phone = AppTestSupport.registerPatient();
        String patient = String.valueOf(ISATApplication.getLoginUserId());
        // This message gives the doctor a conversation with the patient to open from the doctor
        // side.
        send(chatWith("501", 1003105L), "您好 " + patient);
        AppTestSupport.loginDoctor("13800000001");
        new NewsTabPresenter(null).submitBusiOp(1014102L, 1000100105L, 503L, 1L); // 501 follows doctor 503
        AppDriver.wait(1);

        Activity chat = chatWith(patient, 0);
        // btn_add opens the extra-actions panel, where the favourites entry is found by its
        // string.
        chat.findViewById(R.id.btn_add).performClick();
        AppDriver.wait(1);
        clickText(chat, string(R.string.collect));
        Activity collect = AppDriver.follow(chat);
        clickTab(collect, string(R.string.doctor));
        // The favourites list loads asynchronously, so the followed doctor's card is awaited
        // before it is tapped.
        waitForText(collect, "王强");
        clickText(collect, "王强");
        AppDriver.wait(1);

        AppTestSupport.loginPatient(phone);
        // The card sent from the doctor's favourites must reach the patient's chat, where it shows
        // the followed doctor's name.
        waitForText(chatWith("501", 1003105L), "王强");
    }

    @Test
    public void patientCardWithChatTab() {
        AppTestSupport.registerPatient();
        long patient = ISATApplication.getLoginUserId();
        String name = ISATApplication.getUserInfo().getName();
        String text = "H4 药吃完了 " + patient;
        send(chatWith("501", 1003105L), text);

        AppTestSupport.loginDoctor("13800000001");
        // openChat is called on the doctor side with the patient's id, so the screen it starts is
        // the patient card; lastBare holds the screen it was started from.
        ActivityLauncher.openChat(bare(), patient);
        Activity card = AppDriver.follow(lastBare);
        waitForText(card, text);
        // The card shows both the chat's message and the patient's name, so the chat tab and the
        // profile part load together.
        assertTrue(AppDriver.visibleTexts(card).contains(name));
    }

    @Test
    public void contactProfileAndRemark() {
        AppTestSupport.registerPatient();
        long patient = ISATApplication.getLoginUserId();
        // The mobile is read while the patient is still logged in, because the doctor's login
        // replaces the user info.
        String phone = ISATApplication.getUserInfo().mobile;
        send(chatWith("501", 1003105L), "H5 " + patient);
        AppTestSupport.loginDoctor("13800000001");

        Activity chat = chatWith(String.valueOf(patient), 0);
        shown(chat, R.id.leftAvatar).performClick(); // the sender's avatar
        Activity detail = profile(chat);
        // Phone rows carry a label before the number, so the check is a substring match.
        assertTrue(AppDriver.visibleTexts(detail).stream().anyMatch(t -> t.contains(phone)));
        // a patient's profile: the patient's rows, each with its title, and no doctor part or services row
        assertTrue(detail.findViewById(R.id.item_health_data).isShown());
        // These are the doctor-only parts of the same profile page, which must stay hidden for a
        // patient.
        assertFalse(detail.findViewById(R.id.ll_doctor_1).isShown() || detail.findViewById(R.id.tv_intro).isShown());
        assertFalse(detail.findViewById(R.id.item_service).isShown());
        // shownRows collects each visible UserInfoItem, and the first text found in each row is
        // treated as its title.
        for (View item : shownRows(detail.getWindow().getDecorView(), new ArrayList<>())) {
            assertFalse("a row without a title", texts(item).get(0).isEmpty());
        }
        detail.findViewById(R.id.tv_remark).performClick();
        Activity look = AppDriver.follow(detail);
        AppDriver.wait(1);
        // No field was edited, so the up arrow only closes the remark page.
        up(look); // nothing changed: the page just closes
        assertTrue(look.isFinishing());
        // The remark page is opened a second time, and this time both fields are filled and saved
        // through the toolbar action.
        detail.findViewById(R.id.tv_remark).performClick();
        Activity remark = AppDriver.follow(detail);
        AppDriver.wait(1);
        ((EditText) remark.findViewById(R.id.et_name)).setText("王阿姨");
        ((EditText) remark.findViewById(R.id.et_mark)).setText("高血压十年");
        menu(remark);
        // The page finishes only after the save, so waiting for isFinishing orders the re-open
        // below after the write.
        AppTestSupport.waitFor("the remark page to close", remark::isFinishing);

        Activity detail2 = userDetail(patient); // re-opened, the remark page shows what the server kept
        detail2.findViewById(R.id.tv_remark).performClick();
        Activity remark2 = AppDriver.follow(detail2);
        // The remark fields load asynchronously, so the mark is awaited first; the name is then
        // checked once, on the same loaded page.
        AppTestSupport.waitFor("the kept remark", () -> "高血压十年".equals(text(remark2, R.id.et_mark)));
        assertEquals("王阿姨", text(remark2, R.id.et_name));
    }

    @Test
    public void chatSettingsPinClearAndProfile() {
        AppTestSupport.registerPatient();
        String patient = String.valueOf(ISATApplication.getLoginUserId());
        String text = "H6 " + patient;
        send(chatWith("503", 1003105L), text);
        AppTestSupport.loginDoctor("13800000003");

        Activity chat = chatWith(patient, 0);
        waitForText(chat, text);
        // The chat's toolbar action opens its settings page.
        menu(chat);
        Activity settings = AppDriver.follow(chat);
        View pin = settings.findViewById(R.id.sb_set);
        // The pin switch is enabled only once the settings have loaded, and clicking it earlier
        // would do nothing.
        AppTestSupport.waitFor("the pin switch", pin::isEnabled);
        pin.performClick();
        settings.findViewById(R.id.tv_clear).performClick();
        AppDriver.wait(1);
        // Clearing asks for confirmation in a dialog, which is tapped by its confirm string.
        clickDialogText(string(R.string.confirm));
        // The open chat must drop the message, and a chat opened afterwards must not load it
        // again.
        AppTestSupport.waitFor("the chat to clear", () -> !AppDriver.visibleTexts(chat).contains(text));
        assertFalse(AppDriver.visibleTexts(chatWith(patient, 0)).contains(text));

        settings.findViewById(R.id.iv_ava).performClick(); // the profile, where the doctor names the patient
        Activity detail = profile(settings);
        detail.findViewById(R.id.tv_remark).performClick();
        Activity remark = AppDriver.follow(detail);
        AppDriver.wait(1);
        ((EditText) remark.findViewById(R.id.et_name)).setText("老刘");
        menu(remark);
        AppTestSupport.waitFor("the remark page to close", remark::isFinishing);

        ActivityLauncher.openChat(bare(), Long.parseLong(patient)); // the patient card's settings: pinned, named
        Activity card = AppDriver.follow(lastBare);
        AppDriver.wait(1);
        menu(card);
        Activity settings2 = AppDriver.follow(card);
        waitForText(settings2, "老刘");
        // sb_set is read through Checkable, so the pin set earlier must still be on when the
        // settings page is opened from the patient card.
        assertTrue(((android.widget.Checkable) settings2.findViewById(R.id.sb_set)).isChecked());

        Activity home = doctorMain(); // the cleared chat has left the doctor's list
        AppDriver.wait(2);
        assertFalse(texts(rows(home)).stream().anyMatch(t -> t.contains("老刘") || t.contains(text)));
    }

    @Test
    public void addressBookAndTags() {
        AppTestSupport.loginDoctor("13800000001");
        Activity home = doctorMain();
        // The address book link sits in the visible ConversationListFragment's root view, not
        // directly in the activity's layout.
        fragment(home, ConversationListFragment.class).rootView.findViewById(R.id.tv_address_book).performClick();
        // The local follow keeps the book's controller, which back(book) below needs to pause and
        // resume it.
        Activity book = follow(home);
        clickTab(book, string(R.string.mine_org));
        waitForText(book, "普通外科");
        clickRow(book, "普通外科");
        waitForText(book, "李娜");
        clickTab(book, string(R.string.mark));
        AppDriver.wait(1);
        shown(book, R.id.tv_create).performClick();
        Activity edit = AppDriver.follow(book);
        // The nanoTime remainder gives a suffix from 0 to 999; for example, a nanoTime ending in
        // 1234567 gives 567 and the tag "慢病567".
        String tag = "慢病" + (System.nanoTime() % 1000);
        ((EditText) edit.findViewById(R.id.et_update)).setText(tag);
        edit.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitFor("the tag page to close", edit::isFinishing);
        // Pausing and resuming the book makes it show the tag list again, now with the new tag.
        back(book);
        waitForText(book, tag);
    }

    @Test
    public void groupChat() {
        AppTestSupport.loginDoctor("13800000001");
        String name = "心内组" + (System.nanoTime() % 1000);
        Bundle args = new Bundle();
        args.putLong("groupType", 2L);
        // The group-creation page is a common page built from GroupAddFragment's class name, with
        // the group type passed in the bundle.
        ActivityLauncher.startCommonPageWithBundle(bare(), GroupAddFragment.class.getName(), args);
        Activity add = AppDriver.follow(lastBare);
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        add.findViewById(R.id.btn_commit).performClick();
        // The page finishes once the group exists, so the main list opened next can show it.
        AppTestSupport.waitFor("the group to be made", add::isFinishing);

        Activity home = doctorMain();
        waitForText(home, name);
        clickText(home, name);
        Activity chat = AppDriver.follow(home);
        waitForText(chat, name);
        menu(chat);
        Activity settings = AppDriver.follow(chat);
        AppDriver.wait(1);
        RecyclerView members = settings.findViewById(R.id.recycle_members);
        AppTestSupport.waitFor("the member grid", () -> members.getChildCount() >= 2);
        // With, say, 4 tiles in the grid, the second-to-last tile is the one at index 2.
        members.getChildAt(members.getChildCount() - 2).performClick(); // the "add" tile
        Activity chose = AppDriver.follow(settings);
        waitForText(chose, "李娜");
        clickText(chose, "李娜");
        // The picker's toolbar action confirms the chosen member, and the picker finishes once she
        // has been added.
        menu(chose);
        AppTestSupport.waitFor("the member to be added", chose::isFinishing);
        waitForText(settings, "李娜"); // the member grid reloads with her
        String text = "今天下午病例讨论 " + name;
        // The message is sent after the member joins, so the added doctor receives it.
        send(chat, text);

        AppTestSupport.loginDoctor("13800000002");
        Activity home2 = doctorMain();
        // The second doctor sees the group message on the main list, which proves both the
        // membership and the delivery.
        waitForText(home2, text);
    }

    @Test
    public void shareAnArticleIntoAChat() {
        String phone = AppTestSupport.registerPatient();
        String patient = String.valueOf(ISATApplication.getLoginUserId());
        send(chatWith("501", 1003105L), "您好 " + patient); // makes 501 one of the patient's doctors
        Activity from = bare(); // the article's share menu, as NewsDetailFragment opens it
        // The dialog is built and shown by hand from a bare screen; the in-app share tile is used
        // next.
        new ShareDialog2(from, "高血压患者日常应注意什么", "控盐", AppIconHelper.getAppIconResId(), WebUtil.getNewsUrl(3201L), true).showAtBottom();
        AppDriver.wait(1);
        // The share tile is tapped by its id on the latest dialog, since it has no fixed text to
        // match.
        clickDialogText(R.id.tv_share_inside);
        Activity chose = AppDriver.follow(from);
        // The doctor tab lists the patient's doctors, which includes the one messaged above.
        clickTab(chose, string(R.string.doctor));
        waitForText(chose, "张伟");
        clickText(chose, "张伟");
        menu(chose);
        // The picker finishes once the share message has gone out.
        AppTestSupport.waitFor("the share to be sent", chose::isFinishing);

        AppTestSupport.loginDoctor("13800000001");
        // The doctor finds the article's title in the chat with the patient.
        waitForText(chatWith(patient, 0), "高血压患者日常应注意什么");
    }

    @Test
    public void shareToWeChat() {
        Activity from = bare(); // a doctor profile's share menu, as DoctorDetailFragment2 opens it
        // Unlike the article share above, the last argument here is false.
        new ShareDialog2(from, "张伟", "主任医师", AppIconHelper.getAppIconResId(),
                "http://vip.doctor-share.example:9901/doctorDetail?userId=501", false).showAtBottom();
        AppDriver.wait(1);
        clickDialogText(R.id.tv_share_wechat_friend);
        AppDriver.wait(1);
        // Tapping this external share tile has to end with the share_error toast, read back
        // through ShadowToast.
        assertEquals(string(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoCallFromTheChat() {
        AppTestSupport.registerPatient();
        String patient = String.valueOf(ISATApplication.getLoginUserId());
        // The patient's message gives the doctor a chat with the patient from which to start the
        // call.
        send(chatWith("501", 1003105L), "H11 " + patient);
        AppTestSupport.loginDoctor("13800000001");
        Activity chat = chatWith(patient, 0);
        AppDriver.wait(1);
        chat.findViewById(R.id.btn_add).performClick();
        AppDriver.wait(1);
        // The video call entry lives in the btn_add panel and is tapped by its string.
        clickText(chat, string(R.string.video_phone));
        Activity call = AppDriver.follow(chat);
        // The call screen shows the callee's id, which for this chat is the patient's.
        assertTrue(AppDriver.visibleTexts(call).contains(patient));
        call.findViewById(R.id.btn_hang_up).performClick();
        // Hanging up finishes the call screen straight away, without waiting.
        assertTrue(call.isFinishing());
    }

    @Test
    public void systemMessages() {
        AppTestSupport.loginDoctor("13800000001");
        new NewsTabPresenter(null).submitBusiOp(1014102L, 1000100105L, 502L, 1L); // 501 follows doctor 502
        Activity home = doctorMain();
        // Bottom tab 3 is the one that holds the iv_message entry.
        tab(home, 3);
        home.findViewById(R.id.iv_message).performClick();
        Activity messages = AppDriver.follow(home);
        // focus_layout opens the follow notifications, where the new follower's name is awaited.
        messages.findViewById(R.id.focus_layout).performClick();
        Activity focus = AppDriver.follow(messages);
        waitForText(focus, "李娜");
    }

    @Test
    public void massMessageToPatients() {
        String phone = AppTestSupport.registerPatient();
        String patientName = ISATApplication.getUserInfo().getName();
        // The patient books a consultation with doctor 503, which puts the patient among that
        // doctor's consultation contacts.
        freeConsultationWith(503L, 2402L);
        AppTestSupport.loginDoctor("13800000003");

        Activity home = doctorMain();
        // Bottom tab 1 holds the mass-message entry.
        tab(home, 1);
        home.findViewById(R.id.tv_messages_send).performClick();
        // The local follow keeps the notes screen's controller, so back(notes) can refresh it
        // after the send.
        Activity notes = follow(home);
        notes.findViewById(R.id.tv_top_commit).performClick();
        Activity write = AppDriver.follow(notes);
        write.findViewById(R.id.tv_add_contacts).performClick();
        Activity pick = AppDriver.follow(write);
        waitForText(pick, "在线咨询");
        // Contacts are grouped by service, and the consultation group is opened as a list row to
        // reveal the patient.
        clickRow(pick, "在线咨询");
        waitForText(pick, patientName);
        clickText(pick, patientName);
        menu(pick);
        // The picker and the writer are separately built activities, so the picker's result
        // reaches the writer only through this handover.
        shadowResult(write, pick);
        // The patient's phone makes the note unique for this run.
        String text = "本周六社区义诊 " + phone;
        ((EditText) write.findViewById(R.id.et_content)).setText(text);
        write.findViewById(R.id.tv_send).performClick();
        AppTestSupport.waitFor("the note to be sent", write::isFinishing);
        back(notes);
        waitForText(notes, text);

        AppTestSupport.loginPatient(phone);
        // A mass message arrives as an ordinary message in the patient's chat with the sending
        // doctor.
        waitForText(chatWith("503", 1003105L), text);
    }

    // ------------------------------------------------------------------ helpers

    private static Activity lastBare;

    /** A plain screen to open others from (as the app's lists do). */
    private static Activity bare() {
        // setup() runs the create, start and resume lifecycle steps, so the screen can launch
        // others right away.
        return lastBare = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Filled by chatWith and the local follow, read by back, and emptied by leave; screens opened
     * through AppDriver.follow are not in it, so back and leave cannot drive them.
     */
    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    /** Opens the chat as the app's lists do (ChatActivity.startWithSysType). */
    private static Activity chatWith(String identify, long sysType) {
        // startWithSysType only records the started intent on the bare screen, and the chat is
        // built from that intent on the next lines.
        ChatActivity.startWithSysType(bare(), identify, TIMConversationType.C2C, sysType);
        // getNextStartedActivity also removes the intent, so the same launch is not picked up
        // again later.
        Intent intent = org.robolectric.Shadows.shadowOf(lastBare).getNextStartedActivity();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        controllers.put(controller.get(), controller);
        // A non-empty title shows the chat has loaded its conversation.
        AppTestSupport.waitFor("the chat's title", () -> text(controller.get(), R.id.tv_center_title).length() > 0);
        AppDriver.wait(1);
        return controller.get();
    }

    /** Opens the screen this one started, keeping hold of it so the person can come back to it. */
    private static Activity follow(Activity from) {
        // A one-element array lets the lambda hand the found intent out of the wait.
        Intent[] next = new Intent[1];
        // The condition pulls the next started intent each time it is checked, until one is there.
        AppTestSupport.waitFor("the next screen", () -> (next[0] = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null);
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The person comes back to this screen from the one above it. */
    private static void back(Activity activity) {
        // A pause followed by a resume runs the screen's resume path again, which is where its
        // list reloads.
        controllers.get(activity).pause().resume();
        AppDriver.wait(1);
    }

    /** The person leaves the screen (back): it pauses, stops and goes. */
    private static void leave(Activity activity) {
        // The controller is removed first, so a later back on this destroyed screen finds nothing
        // instead of driving it again.
        controllers.remove(activity).pause().stop().destroy();
        AppDriver.wait(1);
    }

    /** Opens a contact's profile as the group member grid does. */
    private static Activity userDetail(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        // The fragment's class name and the userId bundle go through ActivityLauncher, the same
        // way the app opens the page.
        ActivityLauncher.startCommonPageWithBundle(bare(), UserDetailFragment.class.getName(), bundle);
        return profile(lastBare);
    }

    /** The profile page this screen opened, once it has loaded. */
    private static Activity profile(Activity from) {
        Activity detail = AppDriver.follow(from);
        // The profile counts as loaded once a visible text starts with "手机", the label of its
        // phone row.
        AppTestSupport.waitFor("the profile", () -> AppDriver.visibleTexts(detail).stream().anyMatch(t -> t.startsWith("手机")));
        return detail;
    }

    private static Activity doctorMain() {
        // doctorMain starts the screen through AppDriver and does not add it to controllers.
        Activity home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DoctorMainActivity.class));
        AppDriver.wait(1);
        return home;
    }

    /** The patient opens doctor drId's profile and taps "ask"; returns the chat screen. */
    private static Activity askDoctor(long drId) {
        ActivityLauncher.openDoctorDetailDefault(bare(), drId);
        Activity detail = AppDriver.follow(lastBare);
        // The click happens inside the condition, so "ask" is tapped again on each check until it
        // has started a screen.
        AppTestSupport.waitFor("the chat to open from \"ask\"", () -> { // "ask" works once the doctor's services have loaded
            detail.findViewById(R.id.tv_ask).performClick();
            // peekNextStartedActivity leaves the intent in place, so the AppDriver.follow below
            // can still take it.
            return org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null;
        });
        return AppDriver.follow(detail);
    }

    /** The patient books and pays a free online consultation with the doctor (OrderPresenter2, as the pay screen does). */
    private static void freeConsultationWith(long drId, long snapId) {
        // The recorder is opened before the presenter calls, so it catches both events.
        EventRecorder recorder = new EventRecorder();
        try {
            OrderPresenter2 orders = new OrderPresenter2();
            // The arguments other than snapId are fixed and are not explained in this file.
            orders.submitOrder(snapId, 2000104L, 2002L, "在线咨询", "咳嗽", "要吃药吗", null, null, new ArrayList<>(), false, false);
            OrderSubmitEvent submitted = recorder.await(OrderSubmitEvent.class, orders);
            // The submit has to report eventType 1000 before its payRequest is used.
            assertEquals(1000, submitted.eventType);
            // The payment step can run only after the submit, because it takes the payRequest from
            // the submit event.
            orders.loadConsume(submitted.payRequest);
            assertEquals(1000, recorder.await(PayEvent.class, orders).eventType);
        } finally {
            // The recorder is closed in finally, so a failed await does not leave it open for the
            // next test.
            recorder.close();
        }
    }

    /** Opens the emoji panel and taps the emoticon at this index. */
    private static void tapEmoticon(Activity chat, int index) {
        // The panel is opened first, because its tiles are only laid out while it is shown.
        chat.findViewById(R.id.btnEmoticon).performClick();
        AppDriver.wait(1);
        RecyclerView panel = chat.findViewById(R.id.emoticonPanel);
        assertTrue(panel.isShown());
        // Index counts adapter positions from 0, so 3 taps the fourth tile.
        panel.findViewHolderForAdapterPosition(index).itemView.performClick();
        AppDriver.wait(1);
    }

    /** The side (R.id.leftMessage or R.id.rightMessage) of the chat bubble that shows this text; every row shows one side's bubble at most. */
    private static int bubble(Activity chat, String text) {
        android.widget.ListView list = chat.findViewById(R.id.list);
        // Each row currently laid out is checked, not just the row that holds the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertFalse("a row shows both sides' bubbles", row.findViewById(R.id.leftMessage).isShown() && row.findViewById(R.id.rightMessage).isShown());
        }
        View v = AppDriver.findTextContaining(list, text);
        assertNotNull("no \"" + text + "\" in the chat", v);
        // The climb goes up from the TextView to its bubble container; for example, a TextView
        // inside rightMessage returns R.id.rightMessage.
        while (v.getId() != R.id.leftMessage && v.getId() != R.id.rightMessage) {
            v = (View) v.getParent();
        }
        return v.getId();
    }

    /** The rows (UserInfoItem) on screen under view. */
    private static List<View> shownRows(View view, List<View> found) {
        // A matching row is collected but not descended into, and hidden subtrees are skipped as a
        // whole.
        if (view.isShown() && view instanceof com.valdeza.ehealth.ui.widget.UserInfoItem) {
            found.add(view);
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownRows(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.input)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        AppDriver.wait(1);
    }

    private static void waitForText(Activity activity, String text) {
        try {
            // On timeout the failure is rethrown with the screen's class, its visible fragments
            // and its texts, so the report shows what was on screen.
            AppTestSupport.waitFor("\"" + text + "\"", () -> AppDriver.visibleTexts(activity).stream().anyMatch(t -> t.contains(text)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + activity.getClass().getSimpleName() + " "
                    + AppDriver.visibleFragments(activity) + ": " + AppDriver.visibleTexts(activity));
        }
    }

    /** The view with this id that is on screen (pages of a pager each have their own). */
    private static View shown(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collectById(activity.getWindow().getDecorView(), id, found);
        // The first match in depth-first order wins, so with pager pages this is the shown page's
        // view.
        assertFalse("no shown view " + id, found.isEmpty());
        return found.get(0);
    }

    private static void collectById(View view, int id, List<View> found) {
        // A hidden view cuts off its whole subtree, even children that would report their own id.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectById(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static String text(Activity activity, int id) {
        // findViewById returns the first view with the id, whether it is shown or not, unlike
        // shown().
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the shown view whose text is this (or the nearest clickable parent). */
    private static void clickText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + AppDriver.visibleTexts(activity), v);
        // The climb stops at the first clickable ancestor, or at the root if none is clickable.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.wait(1);
    }

    /** Taps the list row (a RecyclerView item) that shows this text. */
    private static void clickRow(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + activity.getClass().getSimpleName(), v);
        // The climb stops at the direct child of the RecyclerView, which is the item view that
        // takes the row click.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.wait(1);
    }

    private static View find(View view, String text) {
        return AppDriver.findTextContaining(view, text);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Subclasses such as EditText and Button count as TextViews, and the texts come in
        // depth-first order.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static void clickTab(Activity activity, String title) {
        // Tabs are tapped by their visible title, the same way as any other text.
        clickText(activity, title);
    }

    /** Taps the toolbar's action (the screen's menu item). */
    private static void menu(Activity activity) {
        Toolbar toolbar = visibleToolbar(activity.getWindow().getDecorView());
        assertNotNull("no toolbar on " + activity.getClass().getSimpleName(), toolbar);
        assertTrue("no action on " + activity.getClass().getSimpleName(), toolbar.getMenu().size() > 0);
        // The first menu item is run through performIdentifierAction, the same path a tap on the
        // action takes.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        AppDriver.wait(1);
    }

    /** Taps the toolbar's back arrow. */
    private static void up(Activity activity) {
        List<View> toolbars = new ArrayList<>();
        // The first toolbar found, in depth-first order, among the shown views is used.
        collectById(activity.getWindow().getDecorView(), R.id.toolbar, toolbars);
        Toolbar toolbar = (Toolbar) toolbars.get(0);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation arrow is an ImageButton child of the toolbar, and every such child is
            // clicked.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppDriver.wait(1);
    }

    private static Toolbar visibleToolbar(View view) {
        if (!view.isShown()) {
            return null;
        }
        // A toolbar with an empty menu is not returned, and the search goes on into its children
        // and later siblings.
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().size() > 0) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar t = visibleToolbar(((ViewGroup) view).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the main screen's bottom tab. */
    private static void tab(Activity home, int index) {
        ((AlphaTabsIndicator) home.findViewById(R.id.alphaIndicator)).getTabView(index).performClick();
        AppDriver.wait(1);
    }

    private static SwipeMenuRecyclerView rows(Activity home) {
        // The list comes from the visible ConversationListFragment found by fragment().
        return (SwipeMenuRecyclerView) fragment(home, ConversationListFragment.class).rootView.findViewById(R.id.recycler);
    }

    /** The conversation row showing this text. */
    private static View row(Activity home, String text) {
        SwipeMenuRecyclerView rows = rows(home);
        // Only laid-out children are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Waits for the row with this text to offer this menu item (pin and unpin come with the server's relation). */
    private static void waitForRowMenu(Activity home, String text, String item) {
        waitForText(home, text);
        AppTestSupport.waitFor("\"" + item + "\" on the row of \"" + text + "\"", () -> {
            try {
                // row() throws while the list is rebuilding; the catch turns that into a false so
                // the wait goes on.
                return texts(row(home, text).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).contains(item);
            } catch (AssertionError rowRebuilding) {
                return false;
            }
        });
    }

    /** Swipes the row open (drags it left by the menu's width) and taps its menu item (0 pin / unpin, 1 delete). */
    private static void swipeMenu(Activity home, String text, int item) {
        View row = row(home, text);
        ViewGroup menu = row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        // Scrolling the row by the menu's width opens the right menu the way a left drag would.
        row.scrollTo(menu.getWidth(), 0);
        assertTrue(((com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout) row).isRightMenuOpen());
        // menu is the swipe_right layout, so its child 0 is pin or unpin and child 1 is delete.
        menu.getChildAt(item).performClick();
        AppDriver.wait(1);
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // all() flattens nested child fragments, and the user-visible hint picks the one on the
        // shown page.
        for (Fragment f : all(((FragmentActivity) activity).getSupportFragmentManager().getFragments())) {
            if (type.isInstance(f) && f.getUserVisibleHint()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<Fragment> all(List<Fragment> fragments) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : fragments) {
            // Empty slots in a fragment list come back as null and are skipped.
            if (f != null) {
                out.add(f);
                out.addAll(all(f.getChildFragmentManager().getFragments()));
            }
        }
        return out;
    }

    private static void clickDialogText(String text) {
        // Only the most recently shown dialog is searched.
        View v = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on the dialog", v);
        v.performClick();
        AppDriver.wait(1);
    }

    private static void clickDialogText(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Dialog tiles without text are tapped by their view id.
        dialog.findViewById(id).performClick();
        AppDriver.wait(1);
    }

    /** Hands the picker's answer back to the screen that asked for it, as the system does. */
    private static void shadowResult(Activity asker, Activity picker) {
        org.robolectric.shadows.ShadowActivity p = org.robolectric.Shadows.shadowOf(picker);
        // The asker's recorded for-result request is taken (and removed) so the result can be
        // matched to it.
        Intent request = org.robolectric.Shadows.shadowOf(asker).getNextStartedActivityForResult().intent;
        // The picker's result code and data intent are delivered as if the picker had returned to
        // the asker.
        org.robolectric.Shadows.shadowOf(asker).receiveResult(request, p.getResultCode(), p.getResultIntent());
        AppDriver.wait(1);
    }
}
