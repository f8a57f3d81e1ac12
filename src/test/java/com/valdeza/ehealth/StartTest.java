/*
 * Drives the app from its launcher activity under Robolectric, the way a person would, against the
 * test backend that setUp starts. Each test also begins with no saved user and with permissions
 * allowed, and tearDown closes every screen that was opened. One test registers a fresh phone
 * number through the splash, login and register screens and ends on MainActivity's home tab. The
 * other logs in first as a patient and then as a doctor, and pages through every tab of each main
 * screen.
 */
package com.valdeza.ehealth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.EditText;

import com.valdeza.ehealth.ui.activity.DoctorMainActivity;
import com.valdeza.ehealth.ui.activity.LoginActivity;
import com.valdeza.ehealth.ui.activity.MainActivity;
import com.valdeza.ehealth.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start, from the launcher activity, as a person goes through it (a doctor account reaching
 * DoctorMainActivity is tested in AccountJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppTestSupport.backend();
        // With no saved user, the splash moves on to LoginActivity instead of logging in, and
        // fromSplash asserts that it does.
        AppTestSupport.forgetSavedUser();
        AppDriver.allowPermissions();
    }

    @After
    public void tearDown() {
        AppDriver.closeScreens();
    }

    @Test
    public void aNewUserRegistersAndReachesTheHomeTabWithItsData() {
        Activity login = fromSplash();
        login.findViewById(R.id.tv_regist).performClick();
        Activity register = AppDriver.follow(login);
        String phone = AppTestSupport.newPhone();
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        register.findViewById(R.id.btn_code).performClick();
        // The verification code is read from the backend only after the register page stores a
        // non-empty codeKey preference. That preference marks that its code request has been
        // answered, so typing the code before then would come too early.
        AppTestSupport.waitFor("the code's key",
                () -> !TextUtils.isEmpty(PrefsUtils.getStringPref(RuntimeEnvironment.getApplication(), "codeKey")));
        ((EditText) register.findViewById(R.id.et_code)).setText(AppTestSupport.smsCode(phone));
        register.findViewById(R.id.btn_reg).performClick();

        // Pressing register must start the next screen, and that screen must be MainActivity
        // showing HomeFragment.
        Activity main = AppDriver.follow(register);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppDriver.visibleFragments(main).contains("HomeFragment"));
        // The news text arrives after the home fragment is already shown, so the test polls for it
        // instead of checking once.
        AppTestSupport.waitFor("the home tab's news from the backend",
                () -> AppDriver.visibleTexts(main).contains("每天走多少步更健康"));
    }

    @Test
    public void everyTabOfBothMainScreensShowsItsPage() {
        AppTestSupport.registerPatient();
        // A patient's main screen has 5 pages and a doctor's has 4, and each count is asserted
        // against the pager adapter before paging.
        showEveryTab(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)), 5);
        AppTestSupport.loginDoctor("13800000001");
        showEveryTab(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DoctorMainActivity.class)), 4);
    }

    private static void showEveryTab(Activity main, int tabs) {
        ViewPager pager = main.findViewById(R.id.mViewPager);
        // The assertion fails before any paging if the adapter's page count differs from the
        // expected number of tabs.
        assertEquals(tabs, pager.getAdapter().getCount());
        for (int i = 0; i < tabs; i++) {
            pager.setCurrentItem(i);
            AppDriver.wait(1);
            // For position i the adapter hands back its fragment, and once the pager has moved
            // there and waited, that fragment's view must exist and be shown. The fragment's
            // simple name is the failure message.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(page.getClass().getSimpleName(), page.getView() != null && page.getView().isShown());
        }
    }

    private static Activity fromSplash() {
        Activity splash = AppDriver.launch();
        // The splash screen needs time before it starts the next screen, so wait(3) comes before
        // follow picks up the started activity.
        AppDriver.wait(3);
        Activity login = AppDriver.follow(splash);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }
}
