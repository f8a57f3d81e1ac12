/*
 * Robolectric tests that drive the patient app's family, friend-request and family-doctor-contract
 * screens the way a user would, with taps, typing, picker dialogs and the signature pad. Each test
 * checks its outcome by asking the backend again through the app's own presenters. Presenter calls
 * are paired with an EventRecorder: the recorder is opened before the request, then awaits the
 * matching event, whose eventType 1000 is what every success check here expects, and is closed
 * afterwards. Fixtures such as patients, passwords, family members, contracts and wallet money are
 * made the same way. Screens are started from a throwaway FragmentActivity and picked up with
 * AppDriver.follow.
 */
package com.valdeza.ehealth.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.AppDriver;
import com.valdeza.ehealth.AppTestSupport;
import com.valdeza.ehealth.EventRecorder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ApplyAddEvent;
import com.valdeza.ehealth.event.ApplyListEvent;
import com.valdeza.ehealth.event.FamilyAddEvent;
import com.valdeza.ehealth.event.FamilyInfoGetEvent;
import com.valdeza.ehealth.event.FamilyListEvent;
import com.valdeza.ehealth.event.FindPwdEvent;
import com.valdeza.ehealth.event.LoginEvent;
import com.valdeza.ehealth.event.PayEvent;
import com.valdeza.ehealth.event.SendCodeEvent;
import com.valdeza.ehealth.event.SignAddEvent;
import com.valdeza.ehealth.event.SignOpEvent;
import com.valdeza.ehealth.event.SignatureEvent;
import com.valdeza.ehealth.event.WalletEvent;
import com.valdeza.ehealth.model.entity.family.ApplyInfo;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.param.SignAddRequest;
import com.valdeza.ehealth.ui.activity.FamilyDetailActivity;
import com.valdeza.ehealth.ui.activity.MainActivity;
import com.valdeza.ehealth.ui.contact.ConversationListFragment;
import com.valdeza.ehealth.ui.doctor.PhoneCardBindFragment;
import com.valdeza.ehealth.ui.family.ApplyListFragment;
import com.valdeza.ehealth.ui.family.FamilyAddFragment;
import com.valdeza.ehealth.ui.family.FamilyAddFragment2;
import com.valdeza.ehealth.ui.family.FamilyListFragment;
import com.valdeza.ehealth.ui.family.FamilyRequestFragment;
import com.valdeza.ehealth.ui.family.HealthManagerFragment;
import com.valdeza.ehealth.ui.home.OrgListFragment;
import com.valdeza.ehealth.ui.presenter.ApplyPresenter;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.presenter.LoginPresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter2;
import com.valdeza.ehealth.ui.presenter.PasswordPresenter;
import com.valdeza.ehealth.ui.presenter.RechargePresenter;
import com.valdeza.ehealth.ui.presenter.SignAddPresenter;
import com.valdeza.ehealth.ui.sign.HomeDoctorSignFragment;
import com.valdeza.ehealth.ui.sign.SignDetailFragment;
import com.valdeza.ehealth.ui.sign.SignSuccessFragment;
import com.valdeza.ehealth.ui.sign.TeamChoseFragment;
import com.valdeza.ehealth.ui.sign.TeamDetailFragment;
import com.valdeza.ehealth.ui.sign.TeamListFragment;
import com.valdeza.ehealth.ui.widget.SignItemLayout;
import com.valdeza.ehealth.ui.widget.alphatabs.AlphaTabsIndicator;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.ServiceStatusUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family and friends, and the family-doctor contract (patient side), through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class FamilyContractJobsTest {
    /**
     * Unseeded, so idCard() draws different birth days and sequence digits on each run.
     */
    private static final Random RANDOM = new Random();

    /**
     * Runs before each test, so every test starts with the AppTestSupport backend prepared and the
     * app's permissions granted.
     */
    @Before
    public void setUp() {
        AppTestSupport.backend();
        AppDriver.allowPermissions();
    }

    @After
    public void tearDown() {
        // Closes the screens a test opened, so they do not carry over into the next test.
        AppDriver.closeScreens();
    }

    /**
     * Row 0 of the family list is the patient's own entry and row 1 is the added member, whose
     * relation 1027101 is shown as 父亲.
     */
    @Test
    public void familyListDeleteAndEditSwitch() {
        AppTestSupport.registerPatient();
        addMember("李四", 1027101L);
        Activity list = open(c -> ActivityLauncher.startCommonPage(c, FamilyListFragment.class.getName()));
        waitShows(list, "李四");
        assertTrue(AppDriver.visibleTexts(list).contains("父亲"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // the person's own row (first) carries the "family may edit my data" switch
        boolean before = rows.getChildAt(0).findViewById(R.id.iv_switch).isSelected();
        rows.getChildAt(0).findViewById(R.id.iv_switch).performClick();
        AppTestSupport.waitFor("the switch to turn", () -> rows.getChildAt(0).findViewById(R.id.iv_switch).isSelected() != before);
        // The backend value must follow the switch: a switch that was off (before false) is now on
        // and must store 1, and one that was on must store 0.
        assertEquals(before ? 0 : 1, reloadFamily().get(0).dataEditStatus);
        // swipe the member's row open, tap delete, confirm
        ((SwipeMenuRecyclerView) rows).smoothOpenRightMenu(1);
        AppDriver.wait(1);
        // The menu's slide only advances while the row is drawn, so the screen is drawn once after
        // the short wait.
        render(list);
        // swipe_right is a container, so the first view inside it that has a click listener gets
        // the tap.
        clickable(rows.getChildAt(1).findViewById(R.id.swipe_right)).performClick();
        // In this confirm dialog btn_left is the button that carries out the delete.
        dialogWith(list.getString(R.string.delete)).findViewById(R.id.btn_left).performClick();
        AppTestSupport.waitFor("the row to go", () -> !AppDriver.visibleTexts(list).contains("李四"));
        // Only the patient's own entry should remain.
        assertEquals(1, reloadFamily().size());
    }

    /**
     * Saving from the add page opens FamilyDetailActivity for the new member, who is reloaded at
     * index 1 after the patient's own entry.
     */
    @Test
    public void addFamilyMember() {
        AppTestSupport.registerPatient();
        Activity add = open(c -> ActivityLauncher.startCommonPage(c, FamilyAddFragment.class.getName()));
        type(add, R.id.et_name, "王芳");
        type(add, R.id.et_phone, AppTestSupport.newPhone());
        choose(add.findViewById(R.id.ll_relation), "母亲");
        Activity detail = AppDriver.follow(click(add, R.id.tv_add));
        assertEquals(FamilyDetailActivity.class, detail.getClass());
        waitShows(detail, "王芳");
        FamilyInfo added = reloadFamily().get(1);
        assertEquals("王芳", added.name);
        assertEquals("母亲", added.familyRelationName);
    }

    @Test
    public void familyMemberDetailAndIdVerification() {
        // The phone is kept because the phone-card tab later binds the same number with an SMS
        // code.
        String phone = AppTestSupport.registerPatient();
        addMember("赵六", 1027104L);
        Activity list = open(c -> ActivityLauncher.startCommonPage(c, FamilyListFragment.class.getName()));
        // The recorder is opened before the tap, so a FamilyInfoGetEvent that arrives while the
        // detail screen starts is not missed.
        EventRecorder load = new EventRecorder();
        Activity detail = AppDriver.follow(tap(list, "赵六"));
        try {
            // the member's details arrive late and set up the tabs anew: a form filled before that is thrown away
            load.await(FamilyInfoGetEvent.class, null);
        } finally {
            load.close();
        }
        // IDs are drawn again until the check character is X, which happens when the weighted sum
        // mod 11 is 2, so the X ending is what gets stored and masked.
        String idCard = idCard();
        while (!idCard.endsWith("X")) {
            idCard = idCard();
        }
        // The form is typed into only once et_name holds the member's name, which shows the late
        // details have been applied.
        AppTestSupport.waitFor("the member's data", () -> "赵六".equals(text(detail, R.id.et_name)));
        type(detail, R.id.et_idcard, idCard);
        click(detail, R.id.tv_commit);
        // iv_auth appears once the ID number has been accepted, and the stored idCard must equal
        // what was typed.
        AppTestSupport.waitFor("the ID card to count", () -> detail.findViewById(R.id.iv_auth).isShown());
        assertEquals(idCard, reloadFamily().get(1).idCard);
        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // Tab 3 holds PhoneCardBindFragment; shown() waits until that page is the visible one
        // before its fields are used.
        View bind = shown(detail, PhoneCardBindFragment.class);
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) bind.findViewById(R.id.et_code)).setText(smsCode(bind, phone));
        // Binding needs the patient's phone and the code the backend sent to it. Confirming the
        // success dialog then moves the screen on to the contracts page.
        bind.findViewById(R.id.btn_bind).performClick();
        dialogWith(detail.getString(R.string.auth_success)).findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitFor("the contracts tab", () -> AppDriver.visibleFragments(detail).contains("SignListFragment"));
        // After binding, the member's ID counts as verified, with idCardVerifyStatus 1.
        assertEquals(1, reloadFamily().get(1).idCardVerifyStatus);
        Activity again = open(c -> ActivityLauncher.startCommonPage(c, FamilyListFragment.class.getName()));
        // The list masks the ID: characters 0 to 11 are kept, 12 to 15 become ****, and 16 onward
        // are kept, so 18 characters display as 12 + 4 + 2.
        waitShows(again, idCard.substring(0, 12) + "****" + idCard.substring(16));
    }

    @Test
    public void addFriendFoundBySearch() {
        // The first patient is the friend to find. Its user id is read now, because registering
        // the second patient changes the logged-in user.
        String friend = AppTestSupport.registerPatient();
        long friendId = ISATApplication.getLoginUserId();
        AppTestSupport.registerPatient();
        // MainActivity is built directly rather than through open(), and tab 2 of its indicator is
        // the conversations tab.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlphaTabsIndicator) main.findViewById(R.id.alphaIndicator)).getTabView(2).performClick();
        View conversations = conversations(main);
        // The list must first show no_data, so that the tap below finds the add entry on an empty
        // list.
        AppTestSupport.waitFor("the empty conversation list", () -> find(conversations, main.getString(R.string.no_data)) != null);
        Activity add = AppDriver.follow(tap(main, main.getString(R.string.family_add))); // "add" is still there
        // The add entry on this tab opens FamilyAddFragment2, the search-based add page rather
        // than the offline-member page.
        assertEquals(FamilyAddFragment2.class, fragment(add).getClass());
        Activity search = AppDriver.follow(click(add, R.id.tv_search));
        type(search, R.id.et_search, friend);
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action on the keyboard opens the request page for the account found, without
        // a separate button.
        Activity request = AppDriver.follow(search);
        assertEquals(FamilyRequestFragment.class, fragment(request).getClass());
        // The relation picker, once it offers 配偶, must not offer 本人.
        assertNull(find(picker(request.findViewById(R.id.ll_relation), "配偶"), "本人")); // not a relation to oneself
        choose(request.findViewById(R.id.ll_relation), "配偶");
        type(request, R.id.et_auth, "我是你的家人");
        click(request, R.id.tv_send);
        // The request page finishes itself once the request has been sent.
        AppTestSupport.waitFor("the request to go", request::isFinishing);
        // The new request is at index 0. It is addressed to the friend's user id, carries the
        // typed message and has auditStatus 0.
        ApplyInfo sent = reloadApplies().get(0);
        assertEquals(friendId, sent.auditUser.userId);
        assertEquals("我是你的家人", sent.applyDesp);
        assertEquals(0, sent.auditStatus);
    }

    @Test
    public void agreeToAFamilyRequest() {
        // The patient whose password is set is "me". A second patient is then registered, which
        // switches the session to the applicant.
        String me = patientWithPassword("abc123");
        AppTestSupport.registerPatient();
        long applicant = ISATApplication.getLoginUserId();
        EventRecorder recorder = new EventRecorder();
        FamilyPresenter family = new FamilyPresenter();
        // The applicant sends a request naming me's phone, with the message that later shows on
        // the request list.
        family.applyAdd(0, 1027101L, null, me, "爸爸加你");
        assertEquals(1000, recorder.await(ApplyAddEvent.class, family).eventType);
        recorder.close();
        // Logs back in as me so the request list is loaded for the receiving side.
        logIn(me, "abc123");
        Activity applies = open(c -> ActivityLauncher.startCommonPage(c, ApplyListFragment.class.getName()));
        // The list shows the message after the 验证消息: prefix.
        waitShows(applies, "验证消息:爸爸加你");
        click(applies, R.id.tv_agree);
        waitShows(applies, applies.getString(R.string.agreed));
        List<FamilyInfo> persons = reloadFamily();
        // After agreeing, me's list holds two entries: its own at index 0 and the applicant at
        // index 1.
        assertEquals(2, persons.size());
        assertEquals(applicant, persons.get(1).userId);
    }

    /**
     * The member is added through the presenter, and its FamilyInfo is passed straight to
     * openFamilyDetail.
     */
    @Test
    public void familyMemberHealthData() {
        AppTestSupport.registerPatient();
        FamilyInfo member = addMember("孙七", 1027102L);
        Activity detail = open(c -> ActivityLauncher.openFamilyDetail(c, member, 1));
        AppDriver.wait(1);
        // ll_ys on the health page opens the meals list, and that list's btn_add opens the entry
        // page.
        shown(detail, HealthManagerFragment.class).findViewById(R.id.ll_ys).performClick();
        Activity meals = AppDriver.follow(detail);
        Activity add = AppDriver.follow(click(meals, R.id.btn_add));
        type(add, R.id.et_content, "小米粥和鸡蛋");
        // Saving goes through the toolbar's commit action, since the entry page has no commit
        // button of its own.
        commit(add);
        waitShows(meals, "小米粥和鸡蛋");  // the list the page reloads for the member's familyId
    }

    /**
     * The contracts page for a patient with no contracts is walked through: empty list, then
     * organisation, then team, then the choose step.
     */
    @Test
    public void findAFamilyDoctorTeam() {
        AppTestSupport.registerPatient();
        Activity home = open(c -> ActivityLauncher.startCommonPage(c, HomeDoctorSignFragment.class.getName()));
        waitShows(home, "心血管家庭医生团队");
        waitShows(home, "社区全科家庭医生团队");
        // My contracts, still empty: "to sign" → organisations → the organisation's teams → a team
        Activity signs = open(c -> ActivityLauncher.openSignList(c, 0));
        waitShows(signs, signs.getString(R.string.no_sign_data));
        // On the empty contract list btn_refresh opens the organisation list, not a reload.
        Activity orgs = AppDriver.follow(click(signs, R.id.btn_refresh));
        assertEquals(OrgListFragment.class, fragment(orgs).getClass());
        Activity teams = AppDriver.follow(tap(orgs, "示例社区卫生服务中心"));
        assertEquals(TeamListFragment.class, fragment(teams).getClass());
        Activity team = AppDriver.follow(tap(teams, "社区全科家庭医生团队"));
        assertEquals(TeamDetailFragment.class, fragment(team).getClass());
        waitShows(team, "社区居民基础签约服务。");
        // The team's sign button opens TeamChoseFragment.
        assertEquals(TeamChoseFragment.class, fragment(AppDriver.follow(click(team, R.id.tv_sign))).getClass());
        // a contract the team confirmed: "my family doctor" lists the team as serving
        patientWithConfirmedContract();
        Activity mine = open(c -> ActivityLauncher.startCommonPage(c, HomeDoctorSignFragment.class.getName()));
        waitShows(mine, mine.getString(R.string.serving));
        // A confirmed contract must show as serving, not as waiting for payment.
        assertFalse(AppDriver.visibleTexts(mine).contains(mine.getString(R.string.wait_pay)));
    }

    @Test
    public void signAContractAndPayFromTheWallet() {
        AppTestSupport.registerPatient();
        // 200 is put in the wallet before signing, so the payment page can pay from the wallet
        // balance.
        topUp("200");
        Activity home = open(c -> ActivityLauncher.startCommonPage(c, HomeDoctorSignFragment.class.getName()));
        waitShows(home, "心血管家庭医生团队");
        // The team row's tv_sign_num opens the choose step for that team.
        Activity chose = AppDriver.follow(click(row(home, "心血管家庭医生团队"), R.id.tv_sign_num));
        Activity info = AppDriver.follow(click(chose, R.id.tv_next));
        fill(info, R.id.sil_idcard, idCard());
        fill(info, R.id.sil_name, "刘洋");
        fill(info, R.id.sil_link_phone, AppTestSupport.newPhone());
        fill(info, R.id.sil_link_address, "北京市东城区示例路3号");
        // Next is tapped repeatedly, because the page only moves on once its dictionaries have
        // arrived from the backend.
        Activity packs = nextScreen(info, R.id.tv_next);
        // as a person would, let the page settle before choosing a second crowd: the first crowd's page
        // shows its packs, or was never laid out and so sends its request only on the next tap
        AppTestSupport.waitFor("the packs page to settle", () -> {
            AppDriver.wait(1);
            ViewPager pages = packs.findViewById(R.id.viewpager);
            // The page counts as settled once the adapter is set and either no page has been laid
            // out yet or the first crowd's base pack is shown.
            return pages.getAdapter() != null
                    && (pages.getChildCount() == 0 || AppDriver.visibleTexts(packs).contains("基础服务包"));
        });
        tap(packs, "高血压人群");
        // tv_tip lists every chosen package, so both names must appear before the contract is
        // submitted.
        AppTestSupport.waitFor("both packages chosen", () -> text(packs, R.id.tv_tip).contains("基础服务包")
                && text(packs, R.id.tv_tip).contains("高血压人群高血压个性包"));
        Activity contract = AppDriver.follow(click(packs, R.id.tv_commit));
        // The first tv_sign tap opens the signature pad. After signing, the same button on the
        // contract page leads on to payment.
        Activity pad = AppDriver.follow(click(contract, R.id.tv_sign));
        sign(pad);
        Activity pay = AppDriver.follow(click(contract, R.id.tv_sign));
        // The payment page is used only once it shows the wallet balance.
        waitShows(pay, pay.getString(R.string.wallet_balance));
        Activity done = AppDriver.follow(click(pay, R.id.tv_confirm));
        assertEquals(SignSuccessFragment.class, fragment(done).getClass());
        // From the success page, tv_scan_sign opens the contract list, where the packages appear
        // joined with a slash.
        Activity list = AppDriver.follow(click(done, R.id.tv_scan_sign));
        waitShows(list, "基础服务包/高血压个性包");
        // Starting from 200, a balance of 80 means 120 was paid for the two packages.
        assertEquals(80f, balance(), 0.001f);
    }

    @Test
    public void myContractServicePlan() {
        patientWithConfirmedContract();
        Activity signs = open(c -> ActivityLauncher.openSignList(c, 0));
        // Tapping the base package row opens SignDetailFragment. Its tv_menu1 opens the service
        // plan with the plan's items.
        Activity detail = AppDriver.follow(tap(signs, "基础服务包"));
        assertEquals(SignDetailFragment.class, fragment(detail).getClass());
        waitShows(detail, "心血管家庭医生团队");
        Activity plan = AppDriver.follow(click(detail, R.id.tv_menu1));
        waitShows(plan, "建立健康档案");
        waitShows(plan, "健康咨询");
    }

    @Test
    public void claimAContractMadeOffline() {
        // The ID is drawn first, because the doctor's contract and the patient's bind page must
        // both use it.
        String idCard = idCard();
        AppTestSupport.loginDoctor("13800000003");  // made at the community centre for the resident
        // The contract goes to team 2202 of organisation 2002, under the name 陈晨 that contract()
        // fills in.
        contract(idCard, 2202L, 2002L);
        // Registering the patient after the doctor's contract makes the patient the logged-in user
        // again.
        String phone = AppTestSupport.registerPatient();
        Activity signs = open(c -> ActivityLauncher.openSignList(c, 0));
        waitShows(signs, signs.getString(R.string.no_sign_data));
        // tv_sign_sync on the empty contract list opens the page that binds a contract made
        // elsewhere to this account by ID card.
        Activity bind = AppDriver.follow(click(signs, R.id.tv_sign_sync));
        type(bind, R.id.et_card, idCard);
        type(bind, R.id.et_phone, phone);
        // The bind page is a whole activity, so its decor view is searched for btn_code.
        type(bind, R.id.et_code, smsCode(bind.getWindow().getDecorView(), phone));
        click(bind, R.id.btn_bind);
        // This dialog quotes the ID in parentheses, and btn_right confirms it, unlike the delete
        // dialog where btn_left does.
        dialogWith("你确定要绑定身份证\n(" + idCard + ")").findViewById(R.id.btn_right).performClick();
        dialogWith(bind.getString(R.string.auth_success)).findViewById(R.id.tv_confirm).performClick();
        Activity mine = AppDriver.follow(bind);
        // Both the organisation and the resident's name come from the contract made by the doctor.
        waitShows(mine, "示例社区卫生服务中心");
        waitShows(mine, "陈晨");
    }

    // ---- helpers ----

    /** A valid 18-digit resident ID (a man born in March 1990), new for each call. */
    private static String idCard() {
        // The 17-digit base is built from area 110101, 199003, a day 01 to 28, two digits 00 to
        // 99, and an odd digit 1, 3, 5, 7 or 9.
        String base = "110101" + "199003" + String.format("%02d%02d", 1 + RANDOM.nextInt(28), RANDOM.nextInt(100))
                + (1 + 2 * RANDOM.nextInt(5));
        // One weight for each of the 17 base digits, in order.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (base.charAt(i) - '0') * weights[i];
        }
        // The check character is taken from sum % 11. For example, the base 11010119900301001 has
        // a weighted sum of 124, and 124 % 11 = 3 gives '9', so the ID is 110101199003010019.
        return base + "10X98765432".charAt(sum % 11);
    }

    /** Adds a family member without an account, as the add page does. */
    private static FamilyInfo addMember(String name, long relation) {
        // The recorder is opened before the request so the FamilyAddEvent cannot arrive unseen,
        // and finally closes it even when an assertion fails.
        EventRecorder recorder = new EventRecorder();
        try {
            FamilyPresenter presenter = new FamilyPresenter();
            presenter.addFamily(name, relation, null, 1L);
            FamilyAddEvent event = recorder.await(FamilyAddEvent.class, presenter);
            assertEquals(1000, event.eventType);
            // familyObj is the added member as the backend returned it, so tests can open its
            // detail screen directly.
            return event.familyObj;
        } finally {
            recorder.close();
        }
    }

    /** The family list the backend now answers the app. */
    private static List<FamilyInfo> reloadFamily() {
        // Index 0 of the returned list is the logged-in patient's own entry, and added members
        // follow it.
        EventRecorder recorder = new EventRecorder();
        try {
            FamilyPresenter presenter = new FamilyPresenter();
            presenter.loadFamilyList();
            FamilyListEvent event = recorder.await(FamilyListEvent.class, presenter);
            assertEquals(1000, event.eventType);
            return event.dataList;
        } finally {
            recorder.close();
        }
    }

    /** The friend/family requests the backend now answers the app. */
    private static List<ApplyInfo> reloadApplies() {
        EventRecorder recorder = new EventRecorder();
        try {
            ApplyPresenter presenter = new ApplyPresenter();
            // The list is loaded with true, and the first ApplyInfo in it is taken as the newest
            // request in addFriendFoundBySearch.
            presenter.loadApplies(true);
            ApplyListEvent event = recorder.await(ApplyListEvent.class, presenter);
            assertEquals(1000, event.eventType);
            return event.dataList;
        } finally {
            recorder.close();
        }
    }

    /** A signed contract with the base package for this resident, as the sign pages submit it (free: to confirm). */
    private static long contract(String idCard, long teamId, long orgId) {
        // This fixture needs a logged-in user, because the request goes out under whoever is
        // logged in at the time.
        EventRecorder recorder = new EventRecorder();
        try {
            SignAddPresenter presenter = new SignAddPresenter();
            SignAddRequest request = new SignAddRequest();
            request.registTp = 100;
            request.teamId = teamId;
            request.orgId = orgId;
            request.idCard = idCard;
            request.name = "陈晨";
            request.sex = "男";
            request.age = 34;
            request.birth = "1990-03-07";
            request.nationId = 4003101L;
            request.linkTel = AppTestSupport.newPhone();
            request.linkAddress = "北京市朝阳区示例街5号";
            // 2501 is the only package in the contract, and it is shown as 基础服务包 in the tests.
            request.packIds = new long[]{2501L};
            presenter.submitSign(request, false);
            // submitSign gives back the signId that the signature upload and the later audit both
            // need.
            SignAddEvent added = recorder.await(SignAddEvent.class, presenter);
            assertEquals(1000, added.eventType);
            // A blank 40 by 20 bitmap is sent as the signature for the new signId. The same open
            // recorder then awaits the SignatureEvent.
            presenter.commitSignature(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), added.signId);
            assertEquals(1000, recorder.await(SignatureEvent.class, presenter).eventType);
            return added.signId;
        } finally {
            recorder.close();
        }
    }

    /** Money into the wallet: the app's recharge request, then the test settles the Alipay trade. */
    private static void topUp(String money) {
        EventRecorder recorder = new EventRecorder();
        try {
            RechargePresenter recharge = new RechargePresenter();
            // The recharge answers with a PayEvent, whose data is the trade the backend settles.
            // settleTrade must return true, or the money never reaches the wallet.
            recharge.recharge(8101101, money);
            PayEvent trade = recorder.await(PayEvent.class, recharge);
            assertTrue(AppTestSupport.backend().settleTrade(trade.data));
        } finally {
            recorder.close();
        }
    }

    /** The wallet balance as the backend answers it now. */
    private static float balance() {
        EventRecorder recorder = new EventRecorder();
        try {
            OrderPresenter2 presenter = new OrderPresenter2();
            presenter.loadAccount();
            // The balance is read from ISATApplication.getFund() after the WalletEvent, not from
            // the event. This relies on the account load having stored the fund by then.
            recorder.await(WalletEvent.class, presenter);
            return ISATApplication.getFund().money;
        } finally {
            recorder.close();
        }
    }

    /** A new patient whose contract with team 2201 the team has confirmed; the patient is logged in again. */
    private static void patientWithConfirmedContract() {
        // The password lets the patient log in again after the doctor's session takes over.
        String phone = patientWithPassword("abc123");
        // The contract goes to team 2201 of organisation 2001 for a fresh ID, and its signId is
        // kept for the audit.
        long signId = contract(idCard(), 2201L, 2001L);
        AppTestSupport.loginDoctor("13800000001");  // the team confirms the contract
        SignAddPresenter audit = new SignAddPresenter();
        EventRecorder recorder = new EventRecorder();
        // The doctor's audit must answer eventType 1000 before the patient logs back in.
        audit.auditSign(signId, 1L, 1L, "");
        assertEquals(1000, recorder.await(SignOpEvent.class, audit).eventType);
        recorder.close();
        // Logs back in as the patient, since loginDoctor replaced the session. Callers then see
        // the patient's own screens.
        logIn(phone, "abc123");
    }

    /**
     * Registers a patient, sets its password while logged in, and returns the phone that logIn
     * needs together with that password.
     */
    private static String patientWithPassword(String password) {
        String phone = AppTestSupport.registerPatient();
        EventRecorder recorder = new EventRecorder();
        try {
            PasswordPresenter presenter = new PasswordPresenter();
            presenter.resetPassword(password);
            assertEquals(1000, recorder.await(FindPwdEvent.class, presenter).eventType);
        } finally {
            recorder.close();
        }
        return phone;
    }

    /** Logs in with a password as the login page does. */
    private static void logIn(String phone, String password) {
        EventRecorder recorder = new EventRecorder();
        try {
            LoginPresenter login = new LoginPresenter();
            // The password goes through ServiceStatusUtils.computeSignature before it is sent.
            login.loginWithPassword(phone, ServiceStatusUtils.computeSignature(password));
            assertEquals(1000, recorder.await(LoginEvent.class, login).eventType);
        } finally {
            recorder.close();
        }
    }

    /** Taps "get code" on the page and returns the code the backend sent to the phone. */
    private static String smsCode(View page, String phone) {
        EventRecorder recorder = new EventRecorder();
        try {
            page.findViewById(R.id.btn_code).performClick();
            // The source is null because the request starts from the page's button rather than
            // from a presenter the test holds.
            assertEquals(1000, recorder.await(SendCodeEvent.class, null).eventType);
        } finally {
            recorder.close();
        }
        // The code is read back for the phone from AppTestSupport, so it can be typed into the
        // page.
        return AppTestSupport.smsCode(phone);
    }

    /** Opens a screen with an ActivityLauncher method called from the screen before it. */
    private static Activity open(Consumer<Context> launcher) {
        // A bare FragmentActivity gives the launcher a Context to start from. AppDriver.follow
        // then takes the screen that the launcher started.
        Activity before = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        launcher.accept(before);
        return AppDriver.follow(before);
    }

    /**
     * Returns the activity so a tap can be passed straight to AppDriver.follow.
     */
    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /** Taps a view inside a list row; returns the row's screen. */
    private static Activity click(View row, int id) {
        // The row's context is cast to Activity, so the row must have been inflated with the
        // activity as its context.
        row.findViewById(id).performClick();
        return (Activity) row.getContext();
    }

    /** Taps Next until the page has what it needs from the backend (dictionaries) and opens the next screen. */
    private static Activity nextScreen(Activity page, int id) {
        // Each poll taps again and waits a tick. peekNextStartedActivity leaves the started intent
        // in place, so follow can still take it.
        AppTestSupport.waitFor("the next page", () -> {
            page.findViewById(id).performClick();
            AppDriver.wait(1);
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        return AppDriver.follow(page);
    }

    /**
     * Sets the text directly, without key events; text watchers still run because setText fires
     * them.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The page's fields are SignItemLayout wrappers, so the text goes into their inner EditText.
     */
    private static void fill(Activity activity, int id, String text) {
        ((SignItemLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * On timeout the error is rethrown with the screen's class, visible fragments and texts, to
     * show what was on screen instead.
     */
    private static void waitShows(Activity activity, String text) {
        try {
            AppTestSupport.waitFor("\"" + text + "\" on screen", () -> AppDriver.visibleTexts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " of " + activity.getClass().getSimpleName() + " "
                    + AppDriver.visibleFragments(activity) + ": " + AppDriver.visibleTexts(activity));
        }
    }

    /** Taps the text on screen (its nearest clickable parent, as a finger would); returns the screen. */
    private static Activity tap(Activity activity, String text) {
        // The wait runs first, so find() does not return null for text that is still loading.
        waitShows(activity, text);
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs while the view is not clickable; if no ancestor is clickable, the topmost view
        // reached gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return activity;
    }

    /** The list row (the child of a RecyclerView) that shows the text. */
    private static View row(Activity activity, String text) {
        // Climbs until the parent is the RecyclerView, so the view returned is the whole row, not
        // the text inside it.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        return AppDriver.findText(view, text);
    }

    /** Opens the picker (until the page has its choices, among them the entry); returns what it shows. */
    private static View picker(View opener, String entry) {
        // Each poll first looks for a showing dialog that already contains the entry; if there is
        // none, it taps the opener again and waits, until the page's choices have loaded.
        AppTestSupport.waitFor("the choice " + entry, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && find(d.getWindow().getDecorView(), entry) != null) {
                return true;
            }
            opener.performClick();
            AppDriver.wait(1);
            return false;
        });
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens the picker and picks the entry. */
    private static void choose(View opener, String entry) {
        // Picks the entry by its nearest clickable ancestor, the same way tap() does on a screen.
        View view = find(picker(opener, entry), entry);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits for a shown dialog with this text and returns it. */
    private static Dialog dialogWith(String text) {
        // A one-element array lets the lambda hand the matching dialog back out of the wait.
        Dialog[] found = new Dialog[1];
        AppTestSupport.waitFor("a dialog with " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The toolbar's commit action of the page's fragment. */
    private static void commit(Activity page) {
        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_commit, 0);
    }

    /** Draws a stroke on the signature pad and confirms it. */
    private static void sign(Activity page) {
        // Draws one stroke from (20,20) with ten moves of 15 by 8 pixels, 20 ms apart, ending at
        // (170,100) at 200 ms, then lifts at 240 ms before committing.
        View pad = page.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 8 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 170, 100, 0));
        commit(page);
        AppDriver.wait(1);
    }

    /** Draws the screen once (a swipe menu's slide runs as the row is drawn). */
    private static void render(Activity activity) {
        // Bitmap.createBitmap rejects a width or height of 0, so a screen not yet laid out is
        // drawn onto a 1 by 1 bitmap.
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    /** The first view in this tree that answers a tap. */
    private static View clickable(View view) {
        // Depth-first, with the parent checked before its children, so the outermost view that has
        // a listener wins; returns null when none has one.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the shown page (fragment) of this type in a tabbed screen. */
    private static View shown(Activity activity, Class<? extends Fragment> type) {
        // A one-element array lets the lambda hand the fragment's view back out of the wait.
        View[] found = new View[1];
        AppTestSupport.waitFor(type.getSimpleName(), () -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Pages a ViewPager keeps next to the current one are also added and visible, so
                // the user-visible hint is what picks the selected tab.
                if (type.isInstance(f) && f.isVisible() && f.getUserVisibleHint()) {
                    found[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The main screen's conversations tab. */
    private static View conversations(Activity main) {
        // The conversations tab's fragment keeps its root view in rootView, and the empty-list
        // text is searched there.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment) {
                return ((ConversationListFragment) f).rootView;
            }
        }
        throw new AssertionError("no conversations tab");
    }

    private static Fragment fragment(Activity activity) {
        // Takes the first fragment in the manager as the page the screen hosts.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }
}
