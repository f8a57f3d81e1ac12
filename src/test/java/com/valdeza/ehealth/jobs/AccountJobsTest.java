/*
 * Exercises account and session work by tapping through the app's own screens under Robolectric,
 * with the test backend running. The work covered is auto-login, password and SMS login, setting
 * and changing a password, rebinding the phone, identity checks, profile edits, settings and
 * forced re-login. Each test creates its user through AppTestSupport, follows each started
 * activity with AppDriver, and has every screen closed afterwards. Results that only show on the
 * server are checked by calling the app's presenters directly and waiting for the EventBus event
 * they answer with, through an EventRecorder that is closed in finally. Results between screens
 * are handed over by hand with answer, and intents for the singleTask MainActivity are fed back to
 * it through nextScreen.
 */
package com.valdeza.ehealth.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.AppDriver;
import com.valdeza.ehealth.AppTestSupport;
import com.valdeza.ehealth.EventRecorder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.FindPwdEvent;
import com.valdeza.ehealth.event.IMStatusEvent;
import com.valdeza.ehealth.event.LoginEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.SendCodeEvent;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.ui.activity.DialogActivity;
import com.valdeza.ehealth.ui.activity.DoctorMainActivity;
import com.valdeza.ehealth.ui.activity.ISatCommonActivity;
import com.valdeza.ehealth.ui.activity.LoginActivity;
import com.valdeza.ehealth.ui.activity.MainActivity;
import com.valdeza.ehealth.ui.doctor.ChangePhoneFragment;
import com.valdeza.ehealth.ui.doctor.MeFragment;
import com.valdeza.ehealth.ui.doctor.PhoneCardBindFragment;
import com.valdeza.ehealth.ui.doctor.PhoneLoginFragment;
import com.valdeza.ehealth.ui.doctor.SetPasswordFragment;
import com.valdeza.ehealth.ui.doctor.UserInfoFragment2;
import com.valdeza.ehealth.ui.doctor.UserInfoFragment;
import com.valdeza.ehealth.ui.presenter.LoginPresenter;
import com.valdeza.ehealth.ui.presenter.PasswordPresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.settings.FeedbackFragment;
import com.valdeza.ehealth.ui.settings.SettingFragment;
import com.valdeza.ehealth.ui.widget.alphatabs.AlphaTabsIndicator;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.ServiceStatusUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and session, driven through the app's own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The same ID number is typed into both identity forms. verifyIdentity also expects it inside
     * the confirmation dialog text and as idCardAuth on the reloaded user, and
     * fillInRealNameAndIdCard expects it as idCard.
     */
    private static final String ID_CARD = "320106199003071533";

    @Before
    public void setUp() {
        AppTestSupport.backend();
        AppDriver.allowPermissions();
    }

    @After
    public void tearDown() {
        AppDriver.closeScreens();
    }

    @Test
    public void autoLoginOnLaunch() {
        String phone = AppTestSupport.registerPatient();
        // The splash only logs in by itself once AccountService can load a user with this phone,
        // so the launch waits until the saved account holds it.
        AppTestSupport.waitFor("the saved account", () -> new AccountService().loadUser() != null
                && phone.equals(new AccountService().loadUser().mobile));
        Activity splash = AppDriver.launch();
        AppDriver.wait(3);
        Activity main = AppDriver.follow(splash);
        assertEquals(MainActivity.class, main.getClass());
        // The session held by ISATApplication after the automatic login must belong to the phone
        // that was just registered.
        assertEquals(phone, ISATApplication.getUserInfo().mobile);
        assertTrue(AppDriver.visibleFragments(main).contains("HomeFragment"));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        Activity login = loginPage();
        type(login, R.id.et_phone, "13800000002");
        type(login, R.id.et_pwd, "wrong12");
        login.findViewById(R.id.btn_login).performClick();
        // The first attempt uses a wrong password and waits for the refusal toast. The same page
        // is then reused with the right password.
        AppTestSupport.waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        Activity next = AppDriver.follow(login);
        assertEquals(DoctorMainActivity.class, next.getClass());
        // For this doctor account, the session's account field holds the typed phone number.
        assertEquals("13800000002", ISATApplication.getUserInfo().account);
    }

    @Test
    public void logInWithSmsCode() {
        String phone = AppTestSupport.registerPatient();
        Activity register = AppDriver.follow(click(loginPage(), R.id.tv_regist));
        // The link to the code-login page is a ClickableSpan inside the tip's text rather than a
        // view with its own id, so the first span found is invoked directly with the tip as its
        // widget.
        TextView tip = register.findViewById(R.id.tv_reg_login_tip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        Activity codeLogin = AppDriver.follow(register);
        assertEquals(PhoneLoginFragment.class, fragment(codeLogin).getClass());
        type(codeLogin, R.id.et_phone, phone);
        // The smsCode helper taps the page's own code button and waits for the SendCodeEvent
        // before asking the backend for the code.
        type(codeLogin, R.id.et_code, smsCode(codeLogin, phone));
        codeLogin.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class, AppDriver.follow(codeLogin).getClass());
        assertEquals(phone, ISATApplication.getUserInfo().mobile);
    }

    @Test
    public void setFirstPassword() {
        String phone = AppTestSupport.registerPatient();
        Activity main = AppDriver.start(new Intent(app(), MainActivity.class));
        // A freshly registered patient has no password, so MainActivity shows the no-password
        // dialog, and its blue button opens the set-password page.
        dialogShowing(R.id.dialog_text, app().getString(R.string.no_pwd_tip)).findViewById(R.id.dialog_btn_blue).performClick();
        Activity setPwd = AppDriver.follow(main);
        assertEquals(SetPasswordFragment.class, fragment(setPwd).getClass());
        type(setPwd, R.id.et_pwd, "first1");
        type(setPwd, R.id.et_pwd_confirm, "first1");
        setPwd.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitFor("the page to close", setPwd::isFinishing);
        // A login through the presenter with the new password must succeed, which shows the
        // backend stored it.
        assertEquals(1000, logIn(phone, "first1").eventType);
    }

    @Test
    public void changePassword() {
        String phone = patientWithPassword("old123");
        // The change-password item first opens ChangePhoneFragment, where the phone must pass an
        // SMS code check before btn_next leads to the new-password page.
        Activity check = AppDriver.follow(click(open(c -> ActivityLauncher.startCommonPage(c, SettingFragment.class.getName())),
                R.id.item_update_pwd));
        assertEquals(ChangePhoneFragment.class, fragment(check).getClass());
        type(check, R.id.et_phone, phone);
        type(check, R.id.et_code, smsCode(check, phone));
        Activity setPwd = AppDriver.follow(click(check, R.id.btn_next));
        type(setPwd, R.id.et_pwd, "new456");
        type(setPwd, R.id.et_pwd_confirm, "new456");
        setPwd.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitFor("the page to close", setPwd::isFinishing);
        // After the change, the old password must give 1001 and the new one the 1000 that the
        // successful logins in this class give.
        assertEquals(1001, logIn(phone, "old123").eventType);
        assertEquals(1000, logIn(phone, "new456").eventType);
    }

    @Test
    public void changeBoundPhone() {
        AppTestSupport.registerPatient();
        Activity bind = AppDriver.follow(click(open(c -> ActivityLauncher.startCommonPage(c, SettingFragment.class.getName())),
                R.id.bind_phone_item));
        Activity change = AppDriver.follow(click(bind, R.id.tv_to));
        String newPhone = AppTestSupport.newPhone();
        type(change, R.id.et_phone, newPhone);
        type(change, R.id.et_code, smsCode(change, newPhone));
        change.findViewById(R.id.btn_next).performClick();
        AppTestSupport.waitFor("the page to close", change::isFinishing);
        // The phone-change page set a result for the bind page that started it, and answer
        // delivers that result so the bind page shows the new number.
        answer(bind, change);
        assertTrue(AppDriver.visibleTexts(bind).toString(), AppDriver.visibleTexts(bind).toString().contains(newPhone));
        assertEquals(newPhone, reloadMe().mobile);
    }

    @Test
    public void verifyIdentity() {
        String phone = AppTestSupport.registerPatient();
        Activity signs = open(c -> ActivityLauncher.openSignList(c, 0));
        Activity bind = AppDriver.follow(click(signs, R.id.tv_sign_sync));
        assertEquals(PhoneCardBindFragment.class, fragment(bind).getClass());
        type(bind, R.id.et_card, ID_CARD);
        type(bind, R.id.et_phone, phone);
        type(bind, R.id.et_code, smsCode(bind, phone));
        bind.findViewById(R.id.btn_bind).performClick();
        // Binding asks for confirmation in a dialog whose text quotes the ID number, and its right
        // button confirms.
        dialogShowing(R.id.tv_text1, "你确定要绑定身份证\n(" + ID_CARD + ")").findViewById(R.id.btn_right).performClick();
        // A null text means the dialog only needs a tv_auth view, whatever that view says.
        dialogShowing(R.id.tv_auth, null);
        assertEquals(ID_CARD, reloadMe().idCardAuth);
    }

    @Test
    public void editMyProfile() {
        AppTestSupport.registerPatient();
        // A controller is used instead of AppDriver.start so the test can recreate MainActivity
        // and later step its pause, stop, restart and resume by hand. Tab index 4 is the one whose
        // fragment is looked up as MeFragment.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((AlphaTabsIndicator) main.get().findViewById(R.id.alphaIndicator)).getTabView(4).performClick();
        AppDriver.wait(1);
        // After recreate, main.get() is the new instance, so the MeFragment view is fetched only
        // after this step.
        main.recreate();
        AppDriver.wait(1);
        View me = fragmentOf(main.get(), MeFragment.class).getView();
        me.findViewById(R.id.iv_ava).performClick();
        Activity profile = AppDriver.follow(main.get());
        // MainActivity is paused and stopped while the profile page is in front, and restarted and
        // resumed only after that page closes, as when another screen covers it.
        main.pause().stop();
        assertEquals(UserInfoFragment2.class, fragment(profile).getClass());
        Activity input = AppDriver.follow(click(profile, R.id.item_nickName));
        type(input, R.id.et_content, "小明");
        commit(input);
        // The nickname input page returns its value to the profile page first, and only then is
        // the profile page's own commit pressed.
        answer(profile, input);
        commit(profile);
        AppTestSupport.waitFor("the page to close", profile::isFinishing);
        // The Me view captured before the profile was opened is the one polled for the new name
        // after resume.
        main.restart().resume();
        AppTestSupport.waitFor("the new name on the Me tab",
                () -> "小明".equals(((TextView) me.findViewById(R.id.tv_name)).getText().toString()));
        main.pause().stop().destroy();
        assertEquals("小明", reloadMe().nickName);
    }

    @Test
    public void fillInRealNameAndIdCard() {
        AppTestSupport.registerPatient();
        // A bare Activity only receives the startCommonPage call. Its next started intent then
        // builds ISatCommonActivity under a controller, so the form's lifecycle can be stepped
        // around each input page.
        Activity before = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startCommonPage(before, UserInfoFragment.class.getName());
        ActivityController<ISatCommonActivity> screen = Robolectric.buildActivity(ISatCommonActivity.class,
                shadowOf(before).getNextStartedActivity()).setup();
        Activity form = screen.get();
        AppDriver.wait(1);
        Activity input = AppDriver.follow(click(form, R.id.item_userName));
        // The form is paused and stopped while an input page is in front. It is restarted, handed
        // the result, and only then resumed, which matches Android delivering onActivityResult
        // before onResume.
        screen.pause().stop();
        type(input, R.id.et_content, "张三");
        commit(input);
        screen.restart();
        answer(form, input);
        screen.resume();
        // The same stop, answer and resume order is repeated for the ID number input.
        input = AppDriver.follow(click(form, R.id.item_user_auth));
        screen.pause().stop();
        type(input, R.id.et_content, ID_CARD);
        commit(input);
        screen.restart();
        answer(form, input);
        screen.resume();
        commit(form);
        AppTestSupport.waitFor("the page to close", form::isFinishing);
        screen.pause().stop().destroy();
        UserInfo me = reloadMe();
        assertEquals("张三", me.userName);
        assertEquals(ID_CARD, me.idCard);
    }

    @Test
    public void settingsFeedbackVersionLogout() {
        AppTestSupport.registerPatient();
        Activity settings = open(c -> ActivityLauncher.startCommonPage(c, SettingFragment.class.getName()));
        Activity feedback = AppDriver.follow(click(settings, R.id.sil_feedback));
        assertEquals(FeedbackFragment.class, fragment(feedback).getClass());
        type(feedback, R.id.et_feedback, "字太小了");
        feedback.findViewById(R.id.tv_bug_commit).performClick();
        AppTestSupport.waitFor("the feedback to be sent", feedback::isFinishing);
        settings.findViewById(R.id.ll_version).performClick();
        AppTestSupport.waitFor("the version answer",
                () -> app().getString(R.string.no_update_version).equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.tv_logout).performClick();
        // Logging out starts MainActivity, and building MainActivity from that intent, then
        // following nextScreen, must end on LoginActivity with no user left in the application.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        assertEquals(LoginActivity.class, nextScreen(main).getClass());
        assertEquals(null, ISATApplication.getUserInfo());
    }

    @Test
    public void appUpdatePrompt() {
        AppTestSupport.registerPatient();
        // the installed app is older than the latest version the backend knows (appNo 1 in the seed)
        PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        // The installed PackageInfo is changed in place before MainActivity starts, so the version
        // that screen reads on start is 0.
        installed.versionCode = 0;
        AppDriver.start(new Intent(app(), MainActivity.class));
        Dialog update = dialogShowing(R.id.dialog_text_prefix, app().getString(R.string.check_for_updates));
        assertEquals("当前版本", ((TextView) update.findViewById(R.id.dialog_text)).getText().toString());
    }

    @Test
    public void forcedReLogin() {
        AppTestSupport.registerPatient();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.wait(1);
        EventBus.getDefault().post(new IMStatusEvent());  // what the IM SDK reports when the account logs in elsewhere
        // The IM status event makes MainActivity start DialogActivity. Its left button must then
        // start a screen whose intent carries reLogin set to true.
        Activity kicked = AppDriver.follow(main.get());
        assertEquals(DialogActivity.class, kicked.getClass());
        dialogShowing(R.id.tv_text1, app().getString(R.string.im_login_other_device)).findViewById(R.id.btn_left).performClick();
        assertTrue(shadowOf(kicked).getNextStartedActivity().getBooleanExtra("reLogin", false));

        ISATApplication.getUserInfo().tid = "expired";  // the backend no longer knows the session
        ((AlphaTabsIndicator) main.get().findViewById(R.id.alphaIndicator)).getTabView(4).performClick();
        // With a session id the backend does not accept, tapping the Me tab must end on
        // LoginActivity with the application's user cleared.
        assertEquals(LoginActivity.class, nextScreen(main).getClass());
        assertEquals(null, ISATApplication.getUserInfo());
    }

    // ---- helpers ----

    /** The next screen main opens. MainActivity is singleTask: an intent for it comes back to main (onNewIntent). */
    private static Activity nextScreen(ActivityController<MainActivity> main) {
        // The loop exists because an intent for MainActivity goes back to the same instance
        // through newIntent, and that instance may then start something else. Only an intent
        // naming another activity is started and returned.
        while (true) {
            // A one-element array lets the waitFor lambda store the intent it found, since a
            // lambda can only capture effectively final locals.
            Intent[] next = new Intent[1];
            AppTestSupport.waitFor("the next screen", () -> (next[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
            if (!MainActivity.class.getName().equals(next[0].getComponent().getClassName())) {
                return AppDriver.start(next[0]);
            }
            main.newIntent(next[0]);
        }
    }

    /** The login page as the app opens it at launch when nobody is logged in (after a log-out). */
    private static Activity loginPage() {
        // Forgetting the saved user makes the following launch route through the splash to
        // LoginActivity.
        AppTestSupport.forgetSavedUser();
        Activity splash = AppDriver.launch();
        AppDriver.wait(3);
        Activity login = AppDriver.follow(splash);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /** Opens a screen with an ActivityLauncher method called from the screen before it. */
    private static Activity open(Consumer<Context> launcher) {
        // A bare Activity is set up only as the Context the launcher method starts from, and
        // follow then opens whatever it started.
        Activity before = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(before);
        return AppDriver.follow(before);
    }

    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps "get code" on the page and returns the code the backend sent to the phone once the page has its answer. */
    private static String smsCode(Activity page, String phone) {
        // The recorder is made before the tap so that the SendCodeEvent posted in reply is
        // recorded, and it is closed in finally even if the assertion fails.
        EventRecorder recorder = new EventRecorder();
        try {
            page.findViewById(R.id.btn_code).performClick();
            assertEquals(1000, recorder.await(SendCodeEvent.class, null).eventType);
        } finally {
            recorder.close();
        }
        // The code is requested from the backend only after the page got event type 1000.
        return AppTestSupport.smsCode(phone);
    }

    /** Waits for a shown dialog whose text view holds this text (or that has the view, for null) and returns it. */
    private static Dialog dialogShowing(int textId, String text) {
        Dialog[] found = new Dialog[1];
        AppTestSupport.waitFor("a dialog showing " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dismissed dialogs stay in ShadowDialog's list of shown dialogs, so the isShowing
                // check skips them before the view lookup.
                TextView view = d.isShowing() ? d.findViewById(textId) : null;
                if (view != null && (text == null || text.equals(view.getText().toString()))) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        // found[0] is set by the same poll that returns true, so it is never null here unless
        // waitFor returns without success.
        return found[0];
    }

    /** The toolbar's commit/save action of the page's fragment. */
    private static void commit(Activity page) {
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        // The assertion stops the test if the page has not put the commit item into the toolbar
        // menu. performIdentifierAction then runs the item as a tap would.
        assertNotNull(menu.findItem(R.id.action_commit));
        menu.performIdentifierAction(R.id.action_commit, 0);
    }

    /** Hands the result the page set back to the screen that started it for a result. */
    private static void answer(Activity starter, Activity page) {
        // receiveResult matches the starter's request by the page's own starting intent and
        // delivers the page's result code and data. wait(1) lets the starter react.
        shadowOf(starter).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppDriver.wait(1);
    }

    private static Fragment fragment(Activity activity) {
        // Returns the first fragment the support manager lists, and the tests use it on screens
        // whose page fragment comes first.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    private static <T extends Fragment> T fragmentOf(Activity activity, Class<T> type) {
        // Searches every fragment the manager holds, as MainActivity holds one per visited tab,
        // and fails with the type's name if none matches.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String patientWithPassword(String password) {
        String phone = AppTestSupport.registerPatient();
        EventRecorder recorder = new EventRecorder();
        try {
            PasswordPresenter presenter = new PasswordPresenter();
            // resetPassword runs in the session registerPatient just left, and a password login is
            // asserted afterwards so that callers start from a password known to work.
            presenter.resetPassword(password);
            assertEquals(1000, recorder.await(FindPwdEvent.class, presenter).eventType);
        } finally {
            recorder.close();
        }
        assertEquals(1000, logIn(phone, password).eventType);
        return phone;
    }

    /** Logs in with a password as the login page does. */
    private static LoginEvent logIn(String phone, String password) {
        EventRecorder recorder = new EventRecorder();
        try {
            LoginPresenter login = new LoginPresenter();
            // LoginPresenter receives the result of computeSignature on the password, not the
            // password itself.
            login.loginWithPassword(phone, ServiceStatusUtils.computeSignature(password));
            return recorder.await(LoginEvent.class, login);
        } finally {
            recorder.close();
        }
    }

    /** What the backend now answers the app for the logged-in user. */
    private static UserInfo reloadMe() {
        EventRecorder recorder = new EventRecorder();
        try {
            UserPresenter presenter = new UserPresenter();
            // The user id comes from the session in ISATApplication, so this reloads whichever
            // account logged in last.
            presenter.getUserInfo(ISATApplication.getLoginUserId());
            MyInfoEvent event = recorder.await(MyInfoEvent.class, presenter);
            assertEquals(1000, event.eventType);
            // Reaching this line means the reply's event type was 1000, and its userObj is the
            // fresh profile.
            return event.userObj;
        } finally {
            recorder.close();
        }
    }

    /**
     * A shorthand for the Robolectric application, used as a Context and for reading strings.
     */
    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
