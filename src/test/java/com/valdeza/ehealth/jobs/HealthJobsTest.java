/*
 * Robolectric tests that drive the health-record screens the way a person would, by clicking
 * views, typing, swiping and answering dialogs, and then wait for the expected text to appear or
 * disappear. Some data is seeded directly through presenters, and each such call is checked by
 * awaiting the matching event on the shared recorder, which must report the eventType value 1000.
 * Each test opens MainActivity on a tab, or a calendar shortcut, and then steps from screen to
 * screen with AppDriver.follow. The private helpers at the bottom search the view tree for shown
 * views only, so waiting, finding and tapping all act on what is currently visible.
 */
package com.valdeza.ehealth.jobs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valdeza.ehealth.AppDriver;
import com.valdeza.ehealth.AppTestSupport;
import com.valdeza.ehealth.EventRecorder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BloodPreAddEvent;
import com.valdeza.ehealth.event.DocumentUpdateEvent;
import com.valdeza.ehealth.event.MedicineLogAddEvent;
import com.valdeza.ehealth.event.MoodListEvent;
import com.valdeza.ehealth.event.MotionAddEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.UpdateUserInfoEvent;
import com.valdeza.ehealth.event.WeightAddEvent;
import com.valdeza.ehealth.ui.activity.MainActivity;
import com.valdeza.ehealth.ui.presenter.BloodPressurePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.presenter.WeightPresenter;
import com.valdeza.ehealth.ui.widget.alphatabs.AlphaTabsIndicator;
import com.valdeza.ehealth.ui.widget.chart.BloodSugarPieChart;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.DateUtil2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Health records through the app's own screens, against the backend stand-in.
 * The screen is a common phone's (the calendar tab needs room below the month grid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class HealthJobsTest {
    /**
     * Collects the events that presenters post, so that await can block for a given event type. A
     * presenter can be passed to await, or null where the event comes from a screen. Created fresh
     * for each test and closed afterwards.
     */
    private EventRecorder recorder;

    /**
     * The steps run in this order: the backend, then permissions, then the event recorder, and
     * only then registration of a new patient. So every test starts as a freshly registered
     * patient with no records.
     */
    @Before
    public void setUp() {
        AppTestSupport.backend();
        AppDriver.allowPermissions();
        recorder = new EventRecorder();
        AppTestSupport.registerPatient();
    }

    /**
     * Closes the recorder so that events from one test do not carry over into the next.
     */
    @After
    public void tearDown() {
        recorder.close();
    }

    /**
     * A reading added before MainActivity is built should appear in the calendar tab's day list
     * and open the blood pressure page.
     */
    @Test
    public void healthCalendar() {
        addPressure(131, 87);
        Activity main = tab(1);
        // scrollTo returns false while the list is absent or no row contains 131, so waitFor keeps
        // retrying until the list has loaded.
        AppTestSupport.waitFor("the day's reading", () -> scrollTo(main, R.id.list, "131"));
        click(main, R.id.lin_blood_press);
        Activity page = AppDriver.follow(main);
        assertTrue(AppDriver.visibleFragments(page).contains("BloodPressureFragment"));
        // The page opened from the day row is expected to show the low value of the seeded
        // reading.
        waitShows(page, "87");
    }

    /**
     * A seeded blood pressure reading and a seeded weight are expected to appear in the health
     * document, which is reached from tab 4. The document's menu action and its blood pressure row
     * are then exercised.
     */
    @Test
    public void healthDocument() {
        addPressure(131, 87);
        WeightPresenter weights = new WeightPresenter();
        weights.addWeight(ISATApplication.getFamilyId(), DateUtil2.getCurrentDateTime(), 62.3f);
        assertEquals(1000, recorder.await(WeightAddEvent.class, weights).eventType);
        Activity main = tab(4);
        click(main, R.id.tv_health_document);
        Activity document = AppDriver.follow(main);
        waitShows(document, "131");
        // The weight is expected with a kg suffix right after the number, for example 62.3 is
        // shown as "62.3kg".
        waitShows(document, "62.3kg");
        click(document, R.id.btn_menu);
        // The menu click comes from the screen and not from a presenter, so null is passed as the
        // event source.
        assertEquals(1000, recorder.await(DocumentUpdateEvent.class, null).eventType);
        UserPresenter users = new UserPresenter();
        users.getUserInfo(ISATApplication.getLoginUserId());
        // After the menu action, a fresh fetch of the logged-in user's info is expected to report
        // publicStatus 1.
        assertEquals(1, recorder.await(MyInfoEvent.class, users).userObj.publicStatus);
        click(document, R.id.lin_blood_press);
        assertTrue(AppDriver.visibleFragments(AppDriver.follow(document)).contains("BloodPressureHistoryFragment"));
    }

    /**
     * Opens the add page and confirms the high, low and pulse rulers without moving them, then
     * saves. The new reading should be visible on the page, then in the history, and it is then
     * deleted by swiping its row.
     */
    @Test
    public void bloodPressure() {
        Activity pressure = fromCalendar(R.id.ll_xy);
        click(pressure, R.id.tv_add);
        Activity add = AppDriver.follow(pressure);
        click(add, R.id.lin_pre_high);
        confirmRuler();
        click(add, R.id.lin_pre_low);
        confirmRuler();
        click(add, R.id.lin_pre_pulse);
        confirmRuler();
        click(add, R.id.tv_save);
        // 110 is the value the untouched rulers produce. The normal label (blood_pressure_normal
        // with argument 1) must also be shown.
        waitShows(pressure, "110");
        waitShows(pressure, str(R.string.blood_pressure_normal, 1));
        click(pressure, R.id.re_toHistory);
        Activity history = AppDriver.follow(pressure);
        waitShows(history, str(R.string.blood_pressure_times_one_week, 1));
        click(history, R.id.tv_list);
        waitShows(history, "110");
        // swipeLeft acts on the first shown TextView whose text is exactly "110". The delete label
        // only appears in that row after the swipe.
        swipeLeft(textView(history.getWindow().getDecorView(), "110"));
        tap(history.getWindow().getDecorView(), str(R.string.delete));
        // waitGone passes only once no visible text contains "110" at all.
        waitGone(history, "110");
    }

    /**
     * The patient adds a sugar value of 8.2 and then back-fills another slot with 5.4. A doctor
     * viewing the same history must not be able to open the back-fill page.
     */
    @Test
    public void bloodSugar() {
        Activity sugar = fromCalendar(R.id.ll_xt);
        click(sugar, R.id.tv_add);
        Activity add = AppDriver.follow(sugar);
        // Chooses the meal slot first. The chart value is then set directly, without a touch
        // gesture.
        tap(add.getWindow().getDecorView(), str(R.string.breakfast_before));
        ((BloodSugarPieChart) add.findViewById(R.id.pieChart)).setValue(8.2f);
        click(add, R.id.tv_save);
        // 8.2 is expected to be labelled with the blood_pressure_abnormal_high string.
        waitShows(sugar, str(R.string.blood_pressure_abnormal_high, 1));
        click(sugar, R.id.re_toHistory);
        Activity history = AppDriver.follow(sugar);
        waitShows(history, "8.2");
        // The repair text opens a back-fill page from the history, and its save sends the app back
        // to the history, which then shows 5.4.
        tap(history.getWindow().getDecorView(), str(R.string.repair));
        Activity backFill = AppDriver.follow(history);
        ((BloodSugarPieChart) backFill.findViewById(R.id.pieChart)).setValue(5.4f);
        click(backFill, R.id.tv_save);
        waitShows(history, "5.4");
        // a doctor looks at the patient's sugar history, where the empty slots cannot be filled
        long patient = ISATApplication.getLoginUserId();
        // The patient's id is read on the line above, before this login replaces the logged-in
        // user.
        AppTestSupport.loginDoctor("13800000001");
        // A bare Activity is set up only to give openChat a context to start from. follow then
        // picks up the screen it launched.
        Activity doctor = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openChat(doctor, patient);
        Activity card = AppDriver.follow(doctor);
        tap(card.getWindow().getDecorView(), "档案");
        click(card, R.id.item_health_data);
        Activity document = AppDriver.follow(card);
        waitShows(document, "8.2");
        click(document, R.id.lin_blood_sugar);
        Activity readOnly = AppDriver.follow(document);
        waitShows(readOnly, "5.4");
        tap(readOnly.getWindow().getDecorView(), str(R.string.repair));
        // After the tap, one wait gives any launch a chance to happen. No activity may have been
        // started from the read-only history, and the same value must still be shown.
        AppDriver.wait(1);
        assertNull(shadowOf(readOnly).getNextStartedActivity());
        waitShows(readOnly, "5.4");
    }

    /**
     * A high reading (150/95) opens a report page that lists related doctors and news. The test
     * also checks that sharing a screenshot and closing every screen right away does not crash the
     * app.
     */
    @Test
    public void readingReport() {
        addPressure(150, 95);
        Activity pressure = fromCalendar(R.id.ll_xy);
        waitShows(pressure, "150");
        click(pressure, R.id.tv_report);
        Activity report = AppDriver.follow(pressure);
        waitShows(report, "150/95");
        // below the reading: the doctors and news found for blood pressure (血压)
        AppTestSupport.waitFor("the related doctors", () -> scrollTo(report, R.id.recycler_view, "张伟"));
        AppTestSupport.waitFor("the related news", () -> scrollTo(report, R.id.recycler_view, "高血压患者日常应注意什么"));
        // share a screenshot and leave the page at once: the screenshot comes back to a closed page, and the app must not crash
        commit(report);
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        // An exception that escapes to the main thread's handler becomes a test failure. The
        // handler in place before is kept so that it can be restored.
        main.setUncaughtExceptionHandler((t, e) -> { throw new AssertionError("the app crashed", e); });  // as Android ends the app
        RxJavaHooks.setOnComputationScheduler(s -> Schedulers.immediate());  // the screenshot is made at once, its result waits for the main looper
        // Both overrides are undone in finally, so that a failure here does not leave later tests
        // with an immediate computation scheduler or the throwing handler.
        try {
            dialogTap(str(R.string.share));
            // The screens are closed before the share work can finish. The wait then lets its
            // queued result run on the main looper against the closed page.
            AppDriver.closeScreens();
            AppDriver.wait(1);
        } finally {
            RxJavaHooks.reset();
            main.setUncaughtExceptionHandler(before);
        }
    }

    /**
     * The profile is saved and fetched again before the weight page opens, and that page shows
     * 20.8 next to the weight that was entered. The test drags the ruler to 60.1, saves, and
     * expects both values, the 20.8 appearing in the history as well.
     */
    @Test
    public void weight() {
        UserPresenter users = new UserPresenter();
        // Each profile call must complete (the event is awaited) before the next one starts, and
        // the page is opened only after the fetched info has arrived.
        users.updateUserInfo("Li", 1, "1980-01-01", "Li Lei", 1700, 0, "A", null, null);
        assertEquals(1000, recorder.await(UpdateUserInfoEvent.class, users).eventType);
        users.getUserInfo(ISATApplication.getLoginUserId());
        recorder.await(MyInfoEvent.class, users);
        Activity weight = fromCalendar(R.id.ll_ss);
        click(weight, R.id.tv_add);
        Activity add = AppDriver.follow(weight);
        click(add, R.id.lin_weight);
        dragRulerTo("60.1");
        confirmRuler();
        // This checks that the ruler's value has been copied into the add page's field before the
        // page is saved.
        assertEquals("60.1", ((TextView) add.findViewById(R.id.tv_weight)).getText().toString());
        click(add, R.id.tv_save);
        waitShows(weight, "60.1");
        waitShows(weight, "20.8");
        click(weight, R.id.lin_history);
        waitShows(AppDriver.follow(weight), "20.8");
    }

    /**
     * Records the same mood tag twice, after toggling a second tag on and off. The count and the
     * tag are then checked on the day page and on the week, month and all tabs.
     */
    @Test
    public void mood() {
        Activity mood = fromCalendar(R.id.ll_qx);
        // Tags load asynchronously. moodTag stays null until the flow layout is shown and holds a
        // TextView with non-empty text.
        AppTestSupport.waitFor("the mood tags", () -> moodTag(mood) != null);
        String name = moodTag(mood).getText().toString();
        // Child 1 of the flow layout is the second tag. textView with null returns the first
        // shown, non-empty TextView inside it.
        TextView other = textView(((ViewGroup) find(mood.getWindow().getDecorView(), R.id.flowLayout_tag)).getChildAt(1), null);
        String otherName = other.getText().toString();
        touch(other); // picked, then unpicked
        touch(other);
        // Each pass touches the first tag and confirms, and each confirm must yield its own
        // MotionAddEvent before the next pass.
        for (int i = 0; i < 2; i++) { // the same mood in two entries
            touch(moodTag(mood));
            click(mood, R.id.tv_confirm);
            assertEquals(1000, recorder.await(MotionAddEvent.class, null).eventType);
        }
        commit(mood);
        Activity day = AppDriver.follow(mood);
        waitShows(day, name);
        assertEquals("2", ((TextView) find(day.getWindow().getDecorView(), R.id.tv_count)).getText().toString());
        // The second tag was toggled on and then off again, so it must not appear anywhere on the
        // day page. The failure message lists the texts that were visible.
        assertFalse(otherName + " on " + AppDriver.visibleTexts(day), shows(day, otherName));
        commit(day); // the week page, then its month and all tabs
        Activity week = AppDriver.follow(day);
        waitShows(week, name);
        for (int tab : new int[] {R.id.tv_month, R.id.tv_all}) {
            // The recorded events are cleared before each tab click. This way the await below is
            // answered by this tab's MoodListEvent and not by one kept from earlier.
            recorder.events.clear();
            click(week, tab);
            assertEquals(1000, recorder.await(MoodListEvent.class, null).eventType);
            waitShows(week, name);
            // With the same tag recorded twice, the count must read "2" on every tab.
            assertEquals("2", ((TextView) find(week.getWindow().getDecorView(), R.id.tv_count)).getText().toString());
        }
    }

    /**
     * Adds a meal as free text, finds it in the list, opens it, and deletes it from the detail
     * page's toolbar menu.
     */
    @Test
    public void meal() {
        Activity meals = fromCalendar(R.id.ll_ys);
        // Waiting for the no-data text first makes sure the add button is clicked on a list that
        // has finished loading.
        waitShows(meals, str(R.string.no_data)); // the (empty) list has loaded
        click(meals, R.id.btn_add);
        Activity add = AppDriver.follow(meals);
        type(add, R.id.et_content, "Porridge and two eggs");
        commit(add);
        waitShows(meals, "Porridge and two eggs");
        tap(meals.getWindow().getDecorView(), "Porridge and two eggs");
        Activity detail = AppDriver.follow(meals);
        commit(detail);
        dialogTap(str(R.string.delete_record));
        waitGone(meals, "Porridge and two eggs");
    }

    /**
     * Adds an exercise entry from its two fields, then opens and deletes it the same way as a
     * meal.
     */
    @Test
    public void sport() {
        Activity sports = fromCalendar(R.id.ll_yd);
        waitShows(sports, str(R.string.no_data)); // the (empty) list has loaded
        click(sports, R.id.btn_add);
        Activity add = AppDriver.follow(sports);
        type(add, R.id.et_sec, "30");
        type(add, R.id.et_length, "4.5");
        click(add, R.id.tv_save);
        waitShows(sports, "4.5");
        tap(sports.getWindow().getDecorView(), "4.5");
        Activity detail = AppDriver.follow(sports);
        commit(detail);
        // Unlike the meal, deleting a sport record asks for a second confirmation.
        dialogTap(str(R.string.delete_record));
        dialogTap(str(R.string.confirm));
        waitGone(sports, "4.5");
    }

    /**
     * Creates a medication plan with two daily times, checks that loading it schedules an alarm
     * for the time still ahead today, fires that alarm, and confirms the intake. A second intake
     * at 00:00 is then logged, and the log must list it after the reminded one.
     */
    @Test
    public void medicationPlanAndReminder() throws Exception {
        Activity record = fromCalendar(R.id.ll_mediacation);
        waitShows(record, str(R.string.no_data)); // a new patient's plan is empty
        click(record, R.id.btn_add_mediacation_clock);
        Activity add = AppDriver.follow(record);
        click(add, R.id.item_name);
        Activity name = AppDriver.follow(add);
        ((EditText) name.findViewById(R.id.et_content)).setText("Aspirin");
        commit(name);
        // Robolectric does not pass a finished activity's result back to its caller, so the name
        // page's result code and intent are handed to the add page here.
        shadowOf(add).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        // Each retry clicks the unit item again and waits one step. Clicks made before the units
        // load open nothing, so the loop ends once a dialog shows the button text.
        AppTestSupport.waitFor("the dose picker", () -> { // it opens once the units have loaded
            click(add, R.id.item_unit);
            AppDriver.wait(1);
            return dialogShows("确定");
        });
        dialogTap("确定");
        click(add, R.id.item_start_date);
        dialogTap("确定"); // today
        click(add, R.id.item_end_date);
        dialogTap("确定");
        click(add, R.id.item_mediaction_cycle);
        // Index 1 of the cycle array is chosen. Only its text is tapped, so the meaning of the
        // array entry does not matter here.
        dialogTap(app().getResources().getStringArray(R.array.cycleArray)[1]);
        tap(add.getWindow().getDecorView(), "08:00"); // the day's first time, set to 23:59
        AppTestSupport.waitFor("the time picker", () -> dialogShows("确定"));
        List<NumberPicker> wheels = wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        // wheels lists the pickers in layout order, so index 0 takes the hour and index 1 takes
        // the minute. Together they give 23:59.
        wheels.get(0).setValue(23);
        wheels.get(1).setValue(59);
        dialogTap("确定");
        tap(add.getWindow().getDecorView(), "19:00"); // the second, set to 00:00: already past, so not reminded today
        AppTestSupport.waitFor("the time picker", () -> dialogShows("确定"));
        // Only the hour wheel is set to 0. The test expects the minute wheel of this second time
        // to be 00 already.
        wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).get(0).setValue(0);
        dialogTap("确定");
        click(add, R.id.item_notifydate);
        dialogTap(app().getResources().getStringArray(R.array.notityStrArray)[0]);
        click(add, R.id.tv_medical_commit);
        waitShows(record, "Aspirin");
        // Loading the plan sets today's reminder; when it rings the person confirms taking the medicine.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The one-element array lets the waitFor lambda keep the alarm it found.
        ShadowAlarmManager.ScheduledAlarm[] alarm = new ShadowAlarmManager.ScheduledAlarm[1];
        // The alarm only appears once the saved plan has loaded. The check then expects 23:59, the
        // later time, because 00:00 has already passed today.
        AppTestSupport.waitFor("the reminder", () -> (alarm[0] = alarms.getNextScheduledAlarm()) != null);
        assertEquals("23:59", DateUtil2.formatTime(alarm[0].getTriggerAtMs()));
        // Sending the alarm's PendingIntent starts the reminder screen. Robolectric only records
        // that start, so AppDriver.start launches the recorded intent.
        alarm[0].operation.send();
        AppTestSupport.waitFor("the reminder screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        AppDriver.start(shadowOf(app()).getNextStartedActivity());
        AppTestSupport.waitFor("the reminder for Aspirin", () -> dialogShows("Aspirin"));
        dialogTap(str(R.string.eat_drug));
        // The confirmation comes from the reminder dialog, so null is passed as the event source.
        assertEquals(1000, recorder.await(MedicineLogAddEvent.class, null).eventType);
        click(record, R.id.rbtn_mediacation_log);
        Activity log = AppDriver.follow(record);
        waitShows(log, "Aspirin");
        click(log, R.id.btn_add_mediacation_clock); // the person also logs a dose taken at midnight
        Activity intake = AppDriver.follow(log);
        click(intake, R.id.item_name);
        dialogTap("Aspirin");
        click(intake, R.id.item_start_date);
        AppTestSupport.waitFor("the time picker", () -> dialogShows("确定"));
        // Every wheel of the date-time picker is set to 0, which yields an intake time of 00:00.
        wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).forEach(w -> w.setValue(0));
        dialogTap("确定");
        click(intake, R.id.tv_log_commit);
        RecyclerView rows = log.findViewById(R.id.rv_logs);
        // Two rows are expected: the intake confirmed from the reminder and the one logged at
        // midnight.
        AppTestSupport.waitFor("both intakes", () -> rows.getChildCount() == 2);
        // Row 1 is the 00:00 entry, which is earlier than the reminded intake made just before.
        // The older intake therefore comes second.
        assertEquals("newest first", "00:00", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_date)).getText().toString());
    }

    /**
     * Writes a diary entry through the toolbar action, opens it from the list, and deletes it from
     * its toolbar menu.
     */
    @Test
    public void healthDiary() {
        Activity diaries = fromCalendar(R.id.ll_diary);
        commit(diaries);
        Activity add = AppDriver.follow(diaries);
        type(add, R.id.et_content, "Slept well, walked to work");
        commit(add);
        waitShows(diaries, "Slept well, walked to work");
        tap(diaries.getWindow().getDecorView(), "Slept well, walked to work");
        Activity text = AppDriver.follow(diaries);
        commit(text);
        dialogTap(str(R.string.delete));
        waitGone(diaries, "Slept well, walked to work");
    }

    /**
     * Adds a hospital record with a type, a date, text fields and one photo, then expects it in
     * the records list.
     */
    @Test
    public void hospitalRecords() throws Exception {
        Activity main = tab(4);
        click(main, R.id.tv_medical_record);
        Activity records = AppDriver.follow(main);
        click(records, R.id.btn_add);
        Activity add = AppDriver.follow(records);
        type(add, R.id.et_record_name, "Bronchitis");
        click(add, R.id.item_type);
        // The type is taken from the first row of the dialog's list, whatever that row holds.
        tapFirstRow();
        click(add, R.id.item_time);
        dialogTap("确定");
        type(add, R.id.et_name, "Dr. Wang");
        type(add, R.id.et_treatment, "Rest and fluids");
        type(add, R.id.et_content, "Cough for a week, no fever.");
        click(add, R.id.iv_add_pic);
        // The gallery launch from the click above is answered with a generated photo.
        pickPhoto(add);
        click(add, R.id.btn_confirm);
        waitShows(records, "Bronchitis");
    }

    // ---- helpers: what a person does on the screens ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Formats the string resource with the given arguments. For example,
     * str(R.string.blood_pressure_normal, 1) fills in 1.
     */
    private static String str(int id, Object... args) {
        return app().getString(id, args);
    }

    /**
     * Seeds a reading through the presenter, with a fixed pulse of 66 and the current time. It
     * waits for its event so that screens opened afterwards find the reading.
     */
    private void addPressure(int high, int low) {
        BloodPressurePresenter pressure = new BloodPressurePresenter();
        pressure.addBloodPressure(ISATApplication.getFamilyId(), high, low, 66, DateUtil2.getCurrentDateTime());
        assertEquals(1000, recorder.await(BloodPreAddEvent.class, pressure).eventType);
    }

    /** The main screen on one of its tabs. */
    private static Activity tab(int index) {
        // setup() drives the activity through its lifecycle up to resumed before the tab view at
        // the given index is clicked.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlphaTabsIndicator) main.findViewById(R.id.alphaIndicator)).getTabView(index).performClick();
        return main;
    }

    /** Calendar tab → a shortcut of the health-manager card (blood pressure, sugar, weight, ...). */
    private static Activity fromCalendar(int shortcut) {
        // Tab 1 holds the calendar whose shortcuts open the record pages. The page a shortcut
        // starts is returned.
        Activity main = tab(1);
        click(main, shortcut);
        return AppDriver.follow(main);
    }

    /**
     * The resource entry name only labels the wait. The click goes to the first shown view with
     * the id, so a hidden view with the same id is never clicked.
     */
    private static void click(Activity a, int id) {
        String name = a.getResources().getResourceEntryName(id);
        AppTestSupport.waitFor(name, () -> find(a.getWindow().getDecorView(), id) != null);
        find(a.getWindow().getDecorView(), id).performClick();
    }

    /**
     * The field is clicked first, as a finger would focus it, before the text is set.
     */
    private static void type(Activity a, int id, String text) {
        click(a, id);
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The toolbar's action (save, more, add ...). */
    private static void commit(Activity a) {
        // The waitFor is needed because a toolbar may not exist yet while the page is inflating.
        // The action always uses the item id action_commit of the first Toolbar found, whether or
        // not that toolbar is shown.
        AppTestSupport.waitFor("the toolbar", () -> toolbar(a.getWindow().getDecorView()) != null);
        toolbar(a.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.action_commit, 0);
    }

    /**
     * Confirms the most recent dialog without waiting. The ruler dialog must already be open when
     * this is called.
     */
    private static void confirmRuler() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** A finger drags the ruler slowly to the left until the dialog shows the value, and lifts. */
    private static void dragRulerTo(String value) {
        View ruler = ShadowDialog.getLatestDialog().findViewById(R.id.ruler_view);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.tv_value);
        // The drag starts at x 2000 and moves 2 px to the left per event, with each event 200 ms
        // after the last. So it takes at most 1000 moves, and it stops as soon as the dialog's
        // value text starts with the target.
        long t = SystemClock.uptimeMillis();
        float x = 2000;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        while (x > 0 && !shown.getText().toString().startsWith(value)) {
            x -= 2;
            t += 200;
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        // The lift happens at the last position reached. One wait then lets the ruler settle
        // before the value is confirmed.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10, 0));
        AppDriver.wait(1);
    }

    /**
     * A missing dialog counts as not showing, so this is safe to call from waitFor before any
     * dialog exists.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null
                && textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    private static void dialogTap(String text) {
        AppTestSupport.waitFor("a dialog with " + text, () -> dialogShows(text));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * The array lets the lambda keep the list it found. The wait holds until the latest dialog has
     * a list with at least one row, and only then is row 0 clicked.
     */
    private static void tapFirstRow() {
        RecyclerView[] rows = new RecyclerView[1];
        AppTestSupport.waitFor("the rows", () -> ShadowDialog.getLatestDialog() != null
                && (rows[0] = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)) != null && rows[0].getChildCount() > 0);
        rows[0].getChildAt(0).performClick();
    }

    /** A finger swipes the row to the left (uncovering its menu). */
    private static void swipeLeft(View inRow) {
        // The events are sent to the root view in window coordinates, so whatever lies on top of
        // the row receives them.
        View root = inRow.getRootView();
        int[] at = new int[2];
        inRow.getLocationInWindow(at);
        // The swipe is made at the row's vertical centre and starts 20 px inside the right edge.
        // It moves 40 px every 16 ms over 10 steps (400 px in 160 ms) and lifts at 400 px left of
        // the start.
        float y = at[1] + inRow.getHeight() / 2f;
        float x = root.getWidth() - 20;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 16, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x - 400, y, 0));
        AppDriver.wait(1);
    }

    /** A finger on the view: down and up at its centre. */
    private static void touch(View target) {
        // The view's centre is computed in window coordinates and sent from the root view, so the
        // touch goes through normal dispatch, including to any parent that intercepts it.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.wait(1);
    }

    /** Taps the shown text (on its nearest clickable parent, as a finger would). */
    private static void tap(View root, String text) {
        AppTestSupport.waitFor(text, () -> textView(root, text) != null);
        View v = textView(root, text);
        // Climbs until a clickable view is found or the parent is no longer a View. If no ancestor
        // is clickable, the topmost view reached is clicked.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The person picks a photo in the gallery the app opened. */
    private static void pickPhoto(Activity a) throws Exception {
        // An 8×8 PNG is written to the app's cache directory, so the result points to a real file.
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The app must have called startActivityForResult. Its intent is removed from the queue
        // and answered with RESULT_OK and the file's Uri.
        AppTestSupport.waitFor("the gallery", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The wheels of the picker dialog, in their order. */
    private static List<NumberPicker> wheels(View v, List<NumberPicker> found) {
        // Depth-first in child order, so pickers are listed as they appear in the layout. Pickers
        // nested inside a NumberPicker are not collected.
        if (v instanceof NumberPicker) {
            found.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Returns null until the tag layout is shown and contains at least one TextView with non-empty
     * text.
     */
    private static TextView moodTag(Activity a) {
        View flow = find(a.getWindow().getDecorView(), R.id.flowLayout_tag);
        return flow == null ? null : textView(flow, null);
    }

    /**
     * A timeout is rethrown with the visible fragments and texts added, so that a failure shows
     * what the screen held instead.
     */
    private static void waitShows(Activity a, String text) {
        try {
            AppTestSupport.waitFor(text, () -> shows(a, text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + AppDriver.visibleFragments(a) + " " + AppDriver.visibleTexts(a));
        }
    }

    private static void waitGone(Activity a, String text) {
        try {
            AppTestSupport.waitFor(text + " gone", () -> !shows(a, text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " from " + AppDriver.visibleFragments(a) + " " + AppDriver.visibleTexts(a));
        }
    }

    /**
     * Matches substrings of visible texts. "87" also matches any visible text that contains it,
     * such as "131/87".
     */
    private static boolean shows(Activity a, String text) {
        return AppDriver.visibleTexts(a).stream().anyMatch(t -> t.contains(text));
    }

    /** Scrolls the list (as a person swipes) until a row shows the text. */
    private static boolean scrollTo(Activity a, int listId, String text) {
        // Scrolls one position at a time, checking after each step. It returns false when the list
        // is not shown or no position revealed the text, and waitFor can then retry.
        RecyclerView list = (RecyclerView) find(a.getWindow().getDecorView(), listId);
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.wait(0);
            if (shows(a, text)) {
                return true;
            }
        }
        return false;
    }

    /** The first shown view with this id (list rows included). */
    private static View find(View v, int id) {
        // A hidden view is skipped together with all of its children, so views inside a hidden
        // container are never matched.
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The first shown TextView with this text (any text when null). */
    private static TextView textView(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // Empty TextViews never match. The text is compared in full with contentEquals, so a
        // styled CharSequence with the same characters also matches.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0
                && (text == null || text.contentEquals(((TextView) v).getText()))) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = textView(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Unlike find and textView, this search does not check visibility, and it returns the first
     * Toolbar in depth-first order.
     */
    private static Toolbar toolbar(View v) {
        if (v instanceof Toolbar) {
            return (Toolbar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar f = toolbar(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
