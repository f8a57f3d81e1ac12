package com.valdeza.ehealth;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.LoginEvent;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.event.RegisterEvent;
import com.valdeza.ehealth.event.SendCodeEvent;
import com.valdeza.ehealth.ui.presenter.LoginPresenter;
import com.valdeza.ehealth.ui.presenter.NewsTabPresenter;
import com.valdeza.ehealth.ui.presenter.RegisterPresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.util.ServiceStatusUtils;

import stubs.backend.BackendServer;

import static org.junit.Assert.fail;

/** Shared by the tests: the backend stand-in on a loopback port, its log, and waiting for the app's async work. */
public final class AppTestSupport {
    private static BackendServer server;
    private static final StringBuffer serverLog = new StringBuffer();
    private static final Random RANDOM = new Random();

    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in once, on the loopback port that the build reserved and gave the app as its base URLs
     * (ehealth.api.base); without that setting, on a free port, and points the app at it.
     */
    public static synchronized BackendServer backend() {
        if (server == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    serverLog.append((char) b);
                }
            }, true));
            Matcher base = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/").matcher(System.getProperty("ehealth.api.base", ""));
            try {
                server = BackendServer.start(base.matches() ? Integer.parseInt(base.group(1)) : 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ehealth.api.base", server.baseUrl());
            System.setProperty("ehealth.mirror.base", server.baseUrl());
        }
        return server;
    }

    /** The last SMS code the backend wrote to its log for this phone. */
    public static String smsCode(String phone) {
        Matcher m = Pattern.compile("code for " + phone + " \\(type \\d+\\): (\\d+)").matcher(serverLog);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Registers a new patient with an SMS code through the app's presenters (the user is then logged in). */
    public static String registerPatient() {
        backend();
        String phone = newPhone();
        EventRecorder recorder = new EventRecorder();
        try {
            RegisterPresenter register = new RegisterPresenter();
            register.sendCode(phone, 1000100100L);
            recorder.await(SendCodeEvent.class, register);
            register.register(phone, smsCode(phone), null);
            if (recorder.await(RegisterEvent.class, register).eventType != 1000) {
                fail("registration refused");
            }
        } finally {
            recorder.close();
        }
        // the app saves the user to its database on a background thread
        waitFor("the saved user", () -> new AccountService().loadUser() != null
                && phone.equals(new AccountService().loadUser().mobile));
        return phone;
    }

    /** Logs in a seed doctor account (13800000001 .. 13800000003, password 123456) as LoginFragment does. */
    public static void loginDoctor(String phone) {
        backend();
        EventRecorder recorder = new EventRecorder();
        try {
            LoginPresenter login = new LoginPresenter();
            login.loginWithPassword(phone, ServiceStatusUtils.computeSignature("123456"));
            if (recorder.await(LoginEvent.class, login).eventType != 1000) {
                fail("doctor login refused");
            }
        } finally {
            recorder.close();
        }
    }

    /** The patient logs in again with an SMS code, as PhoneLoginFragment does. */
    public static void loginPatient(String phone) {
        EventRecorder recorder = new EventRecorder();
        try {
            LoginPresenter login = new LoginPresenter();
            login.sendCode(phone, 1000100102L);
            recorder.await(SendCodeEvent.class, login);
            login.loginWithCode(phone, smsCode(phone), null);
            if (recorder.await(LoginEvent.class, login).eventType != 1000) {
                fail("patient login refused");
            }
        } finally {
            recorder.close();
        }
    }

    /** Follows, collects or likes (status 1) as the screens' NewsTabPresenter does, and waits for it to be taken. */
    public static void busiLog(long opType, long busiType, long busiId) {
        BaseEvent[] answer = new BaseEvent[1];
        new NewsTabPresenter(new EventCallback() {
            public void onSuccess(BaseEvent event) {
                answer[0] = event;
            }

            public void onFailure(BaseEvent event) {
                answer[0] = event;
            }
        }).submitBusiOp(opType, busiType, busiId, 1L);
        waitFor("the busiLog answer", () -> answer[0] != null);
        if (answer[0].eventType != 1000) {
            fail("busiLog refused");
        }
    }

    /** Logs out as the app does (the local database keeps the last user across tests of one sandbox). */
    public static void forgetSavedUser() {
        new UserPresenter().logout();
        waitFor("the saved user to be cleared", () -> new AccountService().loadUser() == null);
    }

    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Runs the main looper until the condition holds (network and database work run on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
