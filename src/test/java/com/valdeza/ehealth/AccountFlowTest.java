/*
 * Drives the account endpoints through the app's presenters against a backend server on a loopback
 * port. Each call answers asynchronously with an event on EventBus, which a per-test EventRecorder
 * captures and matches back to the presenter that asked. The first test registers with an SMS
 * code, sets a password, is refused with a wrong one, then logs in with the right one and again
 * with a fresh code. The second test spoils the saved tid and expects an ApiException with code
 * 900 and a logout.
 */
package com.valdeza.ehealth;

import com.valdeza.ehealth.event.FindPwdEvent;
import com.valdeza.ehealth.event.LoginEvent;
import com.valdeza.ehealth.event.RegisterEvent;
import com.valdeza.ehealth.event.SendCodeEvent;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.ui.presenter.LoginPresenter;
import com.valdeza.ehealth.ui.presenter.PasswordPresenter;
import com.valdeza.ehealth.ui.presenter.RegisterPresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.ServiceStatusUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The account endpoints through the presenters, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private EventRecorder recorder;

    @Before
    public void setUp() {
        // Starts the server only on the first call; later tests reuse it.
        AppTestSupport.backend();
        recorder = new EventRecorder();
    }

    @After
    public void tearDown() {
        recorder.close();
    }

    @Test
    public void registerWithCodeThenLogInWithPasswordAndWithCode() {
        String phone = AppTestSupport.newPhone();
        RegisterPresenter register = new RegisterPresenter();
        assertFalse(register.sendCode("12", 1000100100L));
        assertTrue(register.sendCode(phone, 1000100100L));
        // await removes the event it returns, so a later await of the same type waits for a new
        // one.
        SendCodeEvent sent = recorder.await(SendCodeEvent.class, register);
        assertEquals(1000, sent.eventType);
        assertTrue(register.register(phone, AppTestSupport.smsCode(phone), null));
        assertEquals(1000, recorder.await(RegisterEvent.class, register).eventType);
        assertTrue(ISATApplication.isLoggedIn());

        PasswordPresenter password = new PasswordPresenter();
        password.resetPassword("secret1");
        assertEquals(1000, recorder.await(FindPwdEvent.class, password).eventType);

        LoginPresenter login = new LoginPresenter();
        // Passwords go out as computeSignature of the text, as for the right password below.
        login.loginWithPassword(phone, ServiceStatusUtils.computeSignature("wrong1"));
        LoginEvent refused = recorder.await(LoginEvent.class, login);
        assertEquals(1001, refused.eventType);
        assertEquals("账号或密码错误", ActivityLauncher.getErrorMessage(RuntimeEnvironment.getApplication(), refused));

        login.loginWithPassword(phone, ServiceStatusUtils.computeSignature("secret1"));
        assertEquals(1000, recorder.await(LoginEvent.class, login).eventType);
        // The account is saved on another thread, so it is polled for rather than read once.
        AppTestSupport.waitFor("the saved account", () -> phone.equals(savedAccount()));

        assertTrue(login.sendCode(phone, 1000100102L));
        recorder.await(SendCodeEvent.class, login);
        // smsCode takes the last code logged for the phone, so this is the one just sent, not the
        // registration code.
        assertTrue(login.loginWithCode(phone, AppTestSupport.smsCode(phone), null));
        LoginEvent byCode = recorder.await(LoginEvent.class, login);
        assertEquals(1000, byCode.eventType);
        assertEquals(phone, byCode.userObj.mobile);
    }

    @Test
    public void anExpiredSessionIsReported() {
        AppTestSupport.registerPatient();
        ISATApplication.getUserInfo().tid = "expired";
        new UserPresenter().getUserInfo(ISATApplication.getLoginUserId());
        // ApiException is not a BaseEvent, so await cannot wait for it; the raw event list is
        // scanned instead.
        AppTestSupport.waitFor("the session-expired report",
                () -> recorder.events.stream().anyMatch(e -> e instanceof ApiException && ((ApiException) e).code == 900));
        assertFalse(ISATApplication.isLoggedIn());
    }

    private static String savedAccount() {
        // Null until a user is saved, which keeps waitFor polling.
        return new AccountService().loadUser() == null ? null : new AccountService().loadUser().account;
    }
}
