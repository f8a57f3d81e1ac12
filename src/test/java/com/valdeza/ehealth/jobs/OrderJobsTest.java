/*
 * Robolectric tests that drive the patient app's screens and presenters against the backend that
 * AppTestSupport supplies. Each test starts from a patient registered in setUp. Where a test needs
 * money, topUp() sends a recharge and then settles its trade itself. Screens are opened through
 * MainActivity's "me" tab or ActivityLauncher, and each newly started screen is picked up with
 * AppDriver.follow. Each presenter call is paired with recorder.await on the event it posts, so a
 * helper returns only after the backend has answered. Screen checks poll visible texts and
 * RecyclerView rows until they appear, and balance() reads the wallet back to prove how much each
 * payment moved.
 */
package com.valdeza.ehealth.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valdeza.ehealth.AppDriver;
import com.valdeza.ehealth.AppTestSupport;
import com.valdeza.ehealth.EventRecorder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.MindAddEvent;
import com.valdeza.ehealth.event.OrderListEvent;
import com.valdeza.ehealth.event.OrderStepOpEvent;
import com.valdeza.ehealth.event.OrderSubmitEvent;
import com.valdeza.ehealth.event.PayEvent;
import com.valdeza.ehealth.event.PreRegistAddEvent;
import com.valdeza.ehealth.event.WalletEvent;
import com.valdeza.ehealth.model.entity.order.OrderDetail;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.model.param.PreRegistAddRequest;
import com.valdeza.ehealth.ui.activity.MainActivity;
import com.valdeza.ehealth.ui.doctor.MeFragment;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.presenter.MindPresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter2;
import com.valdeza.ehealth.ui.presenter.PreRegistPresenter;
import com.valdeza.ehealth.ui.presenter.RechargePresenter;
import com.valdeza.ehealth.ui.widget.alphatabs.AlphaTabsIndicator;
import com.valdeza.ehealth.ui.widget.dialog.CouponDialog;
import com.valdeza.ehealth.ui.widget.dialog.GiftSentDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.ServiceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Patient side: consultation, orders, payment, wallet, coupons, gifts, rewards, favourites. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * DOCTOR is sent as drId and used to open the seed doctor's profile, ORG as the organisation
     * id, and SNAP as submitOrder's first argument.
     */
    private static final long DOCTOR = 501, SNAP = 2401, ORG = 2001;
    private static final String DOCTOR_NAME = "张伟";
    /**
     * Trade modes: ALIPAY is used for recharges, which stay unpaid until the test settles them;
     * WALLET pays from the balance that topUp() filled.
     */
    private static final int ALIPAY = 8101101, WALLET = 8101103;

    private EventRecorder recorder;

    /**
     * Runs before every test, so each test starts with a registered patient, granted permissions
     * and a recorder that holds no events from earlier tests.
     */
    @Before
    public void setUp() {
        AppTestSupport.registerPatient();
        AppDriver.allowPermissions();
        recorder = new EventRecorder();
    }

    /**
     * Closing the recorder and every open screen keeps events and activities from leaking into the
     * next test.
     */
    @After
    public void tearDown() {
        recorder.close();
        AppDriver.closeScreens();
    }

    @Test
    public void payForAnOrderWithTheWallet() {
        // The top-up is 50 and the balance afterwards is 30, so paying this one order takes 20
        // from the wallet.
        topUp("50");
        long servId = submitOrder();
        Activity orders = openFromMe(R.id.tv_inquiry);
        // The row is found by the order's servId text, which keeps the tap on this order even if
        // other orders are listed.
        click(rowWith(orders, String.valueOf(servId)), R.id.tv_go);
        Activity pay = AppDriver.follow(orders);
        awaitText(pay, pay.getString(R.string.wallet_balance));
        pay.findViewById(R.id.tv_confirm).performClick();
        Activity done = AppDriver.follow(pay);
        assertTrue(AppDriver.visibleFragments(done).contains("PaySuccessFragment"));
        // The asserted status 2 is the value this order holds after the wallet payment.
        assertEquals(30f, balance(), 0.001f);
        assertEquals(2, order(servId).status);
    }

    @Test
    public void payForAnOnlineConsultation_unpaidByAlipay() {
        Activity profile = doctorProfile();
        // the button turns on once the doctor's consultation offer has loaded
        AppTestSupport.waitFor("the online consultation offer", () -> profile.findViewById(R.id.tv_online).isEnabled());
        profile.findViewById(R.id.tv_online).performClick();
        Activity chat = AppDriver.follow(profile);
        View online = chat.findViewById(R.id.tv_online_menu);
        AppTestSupport.waitFor("the doctor's price", () -> online.getTag() != null);
        AppDriver.wait(1);
        online.performClick();
        Activity pay = AppDriver.follow(chat);
        pay.findViewById(R.id.re_sick).performClick();
        Activity diseases = AppDriver.follow(pay);
        // Id 0 taps the disease row itself rather than a view inside it.
        click(rowWith(diseases, "高血压"), 0);
        diseases.findViewById(R.id.tv_top_commit).performClick();
        awaitText(pay, "高血压");
        pay.findViewById(R.id.tv_confirm).performClick();
        // The pay_fail toast is the app's answer when the payment does not complete, which leaves
        // the order unpaid.
        AppTestSupport.waitFor("the payment's answer", () -> pay.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        OrderPresenter orders = new OrderPresenter();
        // The unpaid list must hold exactly this one order and must carry the illness picked on
        // the disease screen.
        orders.loadOrders(true, "1", 2000104L);
        OrderListEvent unpaid = recorder.await(OrderListEvent.class, orders);
        assertEquals(1, unpaid.orderList.size());
        assertEquals("高血压", unpaid.orderList.get(0).despIllness);
    }

    @Test
    public void myConsultationOrders_detailAndCancelWithRefund() {
        // The top-up of 60 pays for exactly three orders at 20.00 each, which takes the balance to
        // 0.
        topUp("60");
        long servId = submitOrder(), refused = submitOrder(), served = submitOrder();
        for (long id : new long[]{servId, refused, served}) payByWallet(id, 2000104L, "20.00");
        // the doctor's online-consultation page cancels one order and serves another to its end
        String phone = ISATApplication.getUserInfo().getBindPhone();
        // The patient's phone is kept so that the patient can log back in after the doctor's
        // steps.
        AppTestSupport.loginDoctor("13800000001");
        // The refused order gets step (1, 3); the served order gets (1, 2) and then (2, 0).
        stepOp(refused, 1, 3);
        stepOp(served, 1, 2);
        stepOp(served, 2, 0);
        AppTestSupport.loginPatient(phone);
        // The balance goes from 0 to 20, so the refused order's 20 came back to the wallet.
        assertEquals(20f, balance(), 0.001f);
        Activity orders = openFromMe(R.id.tv_inquiry);
        assertTrue(shows(rowWith(orders, String.valueOf(refused)), orders.getString(R.string.has_cancel)));
        // Tapping the served order opens a screen that offers the doctor comment and the remaining
        // comment time; the empty argument keeps only the fixed part of that text.
        rowWith(orders, String.valueOf(served)).performClick();
        Activity finished = AppDriver.follow(orders);
        awaitText(finished, finished.getString(R.string.comment_doc));
        awaitText(finished, finished.getString(R.string.remain_comment_time, ""));
        // The orders screen is still open underneath, so its rows can be tapped again after the
        // finished screen has started.
        rowWith(orders, String.valueOf(servId)).performClick();
        Activity detail = AppDriver.follow(orders);
        awaitText(detail, DOCTOR_NAME);
        detail.findViewById(R.id.tv_go).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.rg_group)).getChildAt(0).performClick();
        dialog.findViewById(R.id.btn_commit).performClick();
        // The cancel is confirmed against the backend's own order record, not only against the
        // screen.
        AppTestSupport.waitFor("the cancel", () -> order(servId).cancelStatus == 1);
        awaitText(detail, detail.getString(R.string.has_cancel));
        // The balance rises from 20 to 40, so cancelling the paid order refunded its 20.
        assertEquals(40f, balance(), 0.001f);
    }

    @Test
    public void preRegistrationRequest() {
        Activity profile = doctorProfile();
        profile.findViewById(R.id.tv_report).performClick();
        Activity form = AppDriver.follow(profile);
        ((EditText) form.findViewById(R.id.eil_name).findViewById(R.id.et_content)).setText("李明");
        ((EditText) form.findViewById(R.id.et_desp)).setText("头晕一周，血压偏高");
        commit(form);
        Activity success = AppDriver.follow(form);
        assertTrue(AppDriver.visibleFragments(success).contains("PreRegistSuccessFragment"));
    }

    @Test
    public void myPreRegistrations() {
        PreRegistPresenter presenter = new PreRegistPresenter();
        PreRegistAddRequest request = new PreRegistAddRequest();
        request.drId = DOCTOR;
        request.serverName = "测试";
        request.serverPhone = ISATApplication.getUserInfo().getBindPhone();
        request.serverTime = DateUtil2.formatDate(System.currentTimeMillis());
        request.desp = "胸闷气短";
        request.imgList = new ArrayList<>();
        // The request goes straight through the presenter, so the list screen has one entry to
        // show.
        presenter.addPreRegist(request, ORG, new ArrayList<>(), "", new ArrayList<>(), Collections.emptySet());
        // The same 1000 eventType that the other helpers require from their events.
        assertEquals(1000, recorder.await(PreRegistAddEvent.class, presenter).eventType);
        Activity list = openFromMe(R.id.tv_pre_regist);
        rowWith(list, DOCTOR_NAME).performClick();
        Activity detail = AppDriver.follow(list);
        awaitText(detail, "胸闷气短");
    }

    @Test
    public void sendAGiftToADoctor() {
        // The top-up is 10 and the balance afterwards is 8, so the rb_gift_one choice costs 2.
        topUp("10");
        Activity profile = doctorProfile();
        profile.findViewById(R.id.iv_gift).performClick();
        Activity gift = AppDriver.follow(profile);
        awaitText(gift, DOCTOR_NAME);
        // an own amount that is no number is refused, the dialog stays
        gift.findViewById(R.id.rb_gift_five).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.et_gift)).setText(".");
        // The amount "." is refused; the assertion below proves the dialog stays open.
        amount.findViewById(R.id.tv_confirm).performClick();
        assertTrue(amount.isShowing());
        // iv_cancle closes the amount dialog without a value, and then a fixed gift is chosen.
        amount.findViewById(R.id.iv_cancle).performClick();
        gift.findViewById(R.id.rb_gift_one).performClick();
        ((EditText) gift.findViewById(R.id.et_gift_msg)).setText("谢谢张医生");
        gift.findViewById(R.id.tv_send_gift).performClick();
        Activity pay = AppDriver.follow(gift);
        awaitText(pay, pay.getString(R.string.wallet_balance));
        pay.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitFor("the gift sent", () -> ShadowDialog.getLatestDialog() instanceof GiftSentDialog);
        assertEquals(8f, balance(), 0.001f);
    }

    @Test
    public void giftList() {
        topUp("10");
        MindPresenter minds = new MindPresenter();
        // A gift of "5" is added directly and then paid from the wallet, so a list entry exists
        // before the screen opens.
        minds.addMind(DOCTOR, ORG, 4004102L, "感谢", "5");
        MindAddEvent added = recorder.await(MindAddEvent.class, minds);
        payByWallet(added.mindId, 4004102L, "5");
        Activity list = openFromMe(R.id.tv_mind);
        awaitText(list, DOCTOR_NAME);
        awaitText(list, "感谢");
        // the giver's avatar opens the doctor's profile
        click(rowWith(list, "感谢"), R.id.iv_ava);
        awaitText(AppDriver.follow(list), DOCTOR_NAME);
    }

    @Test
    public void walletRechargeAndRecords() {
        Activity wallet = openFromMe(R.id.ll_wallet);
        wallet.findViewById(R.id.tv_recharge).performClick();
        Activity recharge = AppDriver.follow(wallet);
        // The amount field starts empty and fills once the amounts have loaded; typing earlier
        // could be overwritten.
        AppTestSupport.waitFor("the amounts", () -> ((TextView) recharge.findViewById(R.id.et_money)).getText().length() > 0);
        ((EditText) recharge.findViewById(R.id.et_money)).setText("100");
        recharge.findViewById(R.id.tv_pay).performClick();
        // null is passed here because the test holds no presenter of its own; the recharge screen
        // created the one that posts this event.
        PayEvent trade = recorder.await(PayEvent.class, null);
        AppTestSupport.waitFor("the payment's answer", () -> recharge.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Before the trade is settled the wallet is still 0, so a recharge alone adds no money.
        assertEquals(0f, balance(), 0.001f);
        assertTrue(AppTestSupport.backend().settleTrade(trade.data));
        wallet.findViewById(R.id.re_recharge).performClick();
        Activity records = AppDriver.follow(wallet);
        awaitText(records, records.getString(R.string.alipay_recharge));
        // The record shows the settled amount in the form "+100.0".
        awaitText(records, "+100.0");
        assertEquals(100f, balance(), 0.001f);
    }

    @Test
    public void coupons() {
        Activity main = startMain();
        // A new patient gets the coupon popup on MainActivity, and the coupon checks below wait
        // for that popup first.
        AppTestSupport.waitFor("the new-coupon popup", () -> ShadowDialog.getLatestDialog() instanceof CouponDialog);
        Activity coupons = openFromMe(main, R.id.ll_coupon);
        awaitText(coupons, "新人券");
        awaitText(coupons, "满50减10");
        // paying for a service package (199.00), the coupon takes 10 off
        topUp("189");
        FamilyPresenter family = new FamilyPresenter();
        // The package order is submitted through the presenter, and its price, servId and deadline
        // from the event feed the payment screen.
        family.submitServiceOrder(2301L, DOCTOR, 0, "高血压", "", 0);
        OrderSubmitEvent order = recorder.await(OrderSubmitEvent.class, family);
        ServiceUtils.startServicePayment(2301L, ORG, order.price, order.servId, DOCTOR_NAME, order.servName, order.payDeadline, 2009101L, main);
        Activity pay = AppDriver.follow(main);
        awaitText(pay, pay.getString(R.string.has_coupon_use));
        pay.findViewById(R.id.re_coupon).performClick();
        Activity pick = AppDriver.follow(pay);
        click(rowWith(pick, "满50减10"), R.id.iv_chose);
        commit(pick);
        // Robolectric does not pass a finished activity's result back to its caller, so the
        // picker's result is delivered to the pay screen by hand.
        shadowOf(pay).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        awaitText(pay, pay.getString(R.string.price_symbol, "189.00"));
        awaitText(pay, pay.getString(R.string.wallet_balance));
        pay.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppDriver.visibleFragments(AppDriver.follow(pay)).contains("PayResultFragment"));
        assertEquals(0f, balance(), 0.001f);
    }

    @Test
    public void inviteAndRewards() {
        Activity recommend = openFromMe(R.id.ll_recommend);
        // A new patient has invited 0 people, and the reward detail screen shows no_data.
        awaitText(recommend, recommend.getString(R.string.invite_number, 0));
        recommend.findViewById(R.id.tv_reward_detail).performClick();
        Activity detail = AppDriver.follow(recommend);
        awaitText(detail, detail.getString(R.string.no_data));
        recommend.findViewById(R.id.tv_draw).performClick();
        // Drawing a reward is refused with the need_to_full_info dialog while the profile is
        // incomplete.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), recommend.getString(R.string.need_to_full_info)));
        ShadowDialog.getLatestDialog().dismiss();
        recommend.findViewById(R.id.tv_qr_code).performClick();
        ImageView qrCode = AppDriver.follow(recommend).findViewById(R.id.iv_qrcode_user);
        AppTestSupport.waitFor("the QR code", () -> {
            AppDriver.wait(1);  // the picture is drawn at the next frame
            return qrCode.getDrawable() != null;
        });
        // The QR view must be shown at 200 dp, converted to pixels with the screen density.
        assertTrue(qrCode.isShown() && qrCode.getWidth() == Math.round(200 * qrCode.getResources().getDisplayMetrics().density));
    }

    @Test
    public void favouriteDoctors() {
        Activity profile = doctorProfile();
        View follow = profile.findViewById(R.id.iv_focus);
        follow.performClick();
        // The follow button counts as done once it becomes selected after the backend answers.
        AppTestSupport.waitFor("the follow", follow::isSelected);
        Activity favourites = openFromMe(R.id.tv_focus_collect);
        ((ViewPager) favourites.findViewById(R.id.viewpager)).setCurrentItem(1);
        awaitText(favourites, DOCTOR_NAME);
        AppTestSupport.busiLog(1014102L, 1000100104L, 3001);  // two health numbers, followed as their page's "follow" does
        AppTestSupport.busiLog(1014102L, 1000100104L, 3003);
        Activity main = startMain();
        ActivityLauncher.openFocusList(main);
        Activity follows = AppDriver.follow(main);
        ((ViewPager) follows.findViewById(R.id.viewpager)).setCurrentItem(1);
        awaitText(follows, "张医生说心脏");
        awaitText(follows, "健康生活指南");
    }

    // ---- helpers ----

    /** The seed doctor's public profile, as a doctor row or search result opens it. */
    private static Activity doctorProfile() {
        // MainActivity is started first because the launcher needs an activity to start the
        // profile from.
        Activity main = startMain();
        ActivityLauncher.openDoctorDetailDefault(main, DOCTOR);
        Activity profile = AppDriver.follow(main);
        // The profile is returned only after the doctor's name shows, so callers can rely on the
        // profile having loaded.
        awaitText(profile, DOCTOR_NAME);
        return profile;
    }

    private static Activity startMain() {
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Taps an entry of the "me" tab and returns the screen it opens. */
    private static Activity openFromMe(int id) {
        return openFromMe(startMain(), id);
    }

    private static Activity openFromMe(Activity main, int id) {
        ((AlphaTabsIndicator) main.findViewById(R.id.alphaIndicator)).getTabView(4).performClick();
        AppDriver.wait(1);
        // MeFragment may sit in a child fragment manager, so find() searches nested managers as
        // well.
        MeFragment me = find(((FragmentActivity) main).getSupportFragmentManager().getFragments(), MeFragment.class);
        me.rootView.findViewById(id).performClick();
        return AppDriver.follow(main);
    }

    /**
     * Depth-first search that returns the first fragment of the given type. Child managers are
     * only searched for fragments that are added. The result is null when no fragment matches.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static void awaitText(Activity activity, String text) {
        try {
            AppTestSupport.waitFor("\"" + text + "\"", () -> AppDriver.visibleTexts(activity).stream().anyMatch(t -> t.contains(text)));
        } catch (AssertionError e) {
            // On timeout, the error is rethrown with the visible fragments and texts added, to
            // show what was on screen instead.
            throw new AssertionError(e.getMessage() + " on " + AppDriver.visibleFragments(activity) + " showing " + AppDriver.visibleTexts(activity));
        }
    }

    /** The list row (a RecyclerView item) that shows this text, once it is there. */
    private static View rowWith(Activity activity, String text) {
        // A one-element array lets the lambda hand its result out, because a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        AppTestSupport.waitFor("a row with \"" + text + "\"",
                () -> (row[0] = rowIn(activity.getWindow().getDecorView(), text)) != null);
        return row[0];
    }

    /**
     * Walks visible views depth-first and returns the first direct child of a RecyclerView that
     * shows the text. Hidden subtrees are skipped.
     */
    private static View rowIn(View view, String text) {
        if (!view.isShown() || !(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The check is on the parent being a RecyclerView, so only whole item views are
            // returned, never an inner label.
            if (view instanceof RecyclerView && shows(child, text)) return child;
            View found = rowIn(child, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * True when any visible TextView in this subtree, the view itself included, contains the text
     * as a substring. An EditText counts, since it is a TextView.
     */
    private static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps a view of a row (or the row itself for id 0). */
    private static void click(View row, int id) {
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** The toolbar's commit action of a common page. */
    private static void commit(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Asserting that the item exists first makes a missing commit action fail clearly;
        // performIdentifierAction would only return false.
        assertNotNull(toolbar.getMenu().findItem(R.id.action_commit));
        toolbar.getMenu().performIdentifierAction(R.id.action_commit, 0);
    }

    /** Money into the wallet: the app's recharge request, then the test settles the Alipay trade. */
    private void topUp(String money) {
        // The recharge only creates a trade. The money reaches the wallet once settleTrade accepts
        // the trade's data, which the assertion checks.
        RechargePresenter recharge = new RechargePresenter();
        recharge.recharge(ALIPAY, money);
        PayEvent trade = recorder.await(PayEvent.class, recharge);
        assertTrue(AppTestSupport.backend().settleTrade(trade.data));
    }

    /** A consultation order with the seed doctor, as OnlineServicePayFragment submits it. */
    private long submitOrder() {
        OrderPresenter2 presenter = new OrderPresenter2();
        // The order is submitted with the seed doctor's ids, "测试" and "高血压". The servId from its
        // event names the order in every later step.
        presenter.submitOrder(SNAP, 2000104L, ORG, "测试", "高血压", null, null, null, new ArrayList<>(), true, true);
        OrderSubmitEvent submitted = recorder.await(OrderSubmitEvent.class, presenter);
        assertEquals(1000, submitted.eventType);
        return submitted.servId;
    }

    /** A step of a consultation order as the doctor's online-consultation page sends it. */
    private void stepOp(long servId, long opType, int status) {
        OrderPresenter presenter = new OrderPresenter();
        presenter.stepOp(servId, opType, status);
        // Waiting for the event ensures that each step has been answered before the next one is
        // sent, so the order of steps is kept.
        recorder.await(OrderStepOpEvent.class, presenter);
    }

    private void payByWallet(long busiId, long busiType, String money) {
        OrderPresenter2 presenter = new OrderPresenter2();
        PayRequest request = new PayRequest();
        request.busiId = busiId;
        request.busiType = busiType;
        request.drId = DOCTOR;
        request.orgId = ORG;
        request.money = money;
        // The same string goes into both money fields, and the wallet trade mode takes the payment
        // from the balance.
        request.moneyRmb = money;
        request.tradeMode = WALLET;
        presenter.loadConsume(request);
        assertEquals(1000, recorder.await(PayEvent.class, presenter).eventType);
    }

    /** The wallet balance as the backend answers it now. */
    private float balance() {
        OrderPresenter2 presenter = new OrderPresenter2();
        presenter.loadAccount();
        recorder.await(WalletEvent.class, presenter);
        // After the WalletEvent arrives, the balance is read from the app-wide fund that
        // loadAccount refreshes.
        return ISATApplication.getFund().money;
    }

    private OrderDetail order(long servId) {
        OrderPresenter presenter = new OrderPresenter();
        presenter.loadOrdersByServ(servId);
        OrderListEvent event = recorder.await(OrderListEvent.class, presenter);
        // A query by one servId is read as a single order, so the first entry of the list is
        // taken.
        return event.orderList.get(0);
    }
}
