/*
 * Robolectric tests that drive the patient side of the app through its real screens: news portal
 * channels, articles, comments, news search, health-number pages, health plans and follow-up
 * visits. Each test first registers a patient, then opens screens through the MainActivity tabs or
 * an ActivityLauncher method. It checks results by waiting with AppTestSupport.waitFor until some
 * text or state appears, rather than reading it at once. The helpers at the end find views by
 * their shown text, then climb to the nearest clickable ancestor or list row and tap it. Screens a
 * test must pause, resume or destroy itself are built as ActivityControllers and kept in driven,
 * so tearDown can close them before AppDriver closes the rest.
 */
package com.valdeza.ehealth.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.AppDriver;
import com.valdeza.ehealth.AppTestSupport;
import com.valdeza.ehealth.EventRecorder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PlanOpEvent;
import com.valdeza.ehealth.event.VisitAddUpdateEvent;
import com.valdeza.ehealth.model.entity.followup.TempDetail;
import com.valdeza.ehealth.ui.activity.MainActivity;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.presenter.PlanPresenter;
import com.valdeza.ehealth.ui.presenter.TempDetailPresenter;
import com.valdeza.ehealth.ui.widget.alphatabs.AlphaTabsIndicator;
import com.valdeza.ehealth.ui.widget.dialog.CommentDialog;
import com.valdeza.ehealth.util.ActivityLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News / health-number portal and health plans & follow-up, patient side, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewsPlanJobsTest {
    /**
     * Suffixes comment texts and visit names, so a run most likely finds its own new entry and not
     * one with the same name left by an earlier run.
     */
    private static final Random RANDOM = new Random();

    /** Screens this class drives through their lifecycle itself (to leave and come back to them). */
    private final List<ActivityController<? extends Activity>> driven = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before every test, ahead of the registration or login that each test does first.
        AppTestSupport.backend();
    }

    @After
    public void tearDown() {
        // Each kept screen is paused, stopped and destroyed in that lifecycle order. A test may
        // have already destroyed one, as searchNews does with its search screen, and the exception
        // that follows is swallowed.
        for (ActivityController<? extends Activity> screen : driven) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // left by the test already
            }
        }
        // Runs after the kept controllers are closed, so screens this class drove itself are not
        // left to AppDriver.
        AppDriver.closeScreens();
    }

    @Test
    public void newsPortal() {
        AppTestSupport.registerPatient();
        View portal = portal(newsTab());
        View tabs = portal.findViewById(R.id.tab_layout);
        // All three channel tabs must be present. The next line checks that a channel the new
        // patient has not chosen is absent.
        AppTestSupport.waitFor("the channel tabs", () -> texts(tabs).containsAll(List.of("推荐", "关注", "慢病")));
        assertFalse("a channel not chosen", has(tabs, "健康饮食"));
        ViewPager pager = portal.findViewById(R.id.viewpager);
        tapText(tabs, "推荐");
        waitForText(pager, "每天走多少步更健康");
        // Checks run on the current page only, because a ViewPager keeps neighbouring pages as
        // children; searching the whole pager could find the other channel's articles.
        assertFalse(has(currentPage(pager), "高血压患者日常应注意什么"));
        tapText(tabs, "慢病");
        waitForText(pager, "高血压患者日常应注意什么");
        assertTrue(has(currentPage(pager), "糖尿病饮食的五个要点"));
        assertFalse(has(currentPage(pager), "每天走多少步更健康"));
    }

    @Test
    public void editChannels() {
        AppTestSupport.registerPatient();
        AppDriver.allowPermissions();
        // Built as a controller, not started through AppDriver, so the test can pause and resume
        // MainActivity around the channel editor.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        driven.add(main);
        newsTab(main.get());
        View tabs = portal(main.get()).findViewById(R.id.tab_layout);
        AppTestSupport.waitFor("the channel tabs", () -> has(tabs, "慢病"));
        assertFalse(has(tabs, "健康饮食"));
        // iv_chose opens the channel editor. Main is paused next, as it would be when a new screen
        // covers it.
        tap(portal(main.get()), R.id.iv_chose);
        main.pause();
        Activity edit = AppDriver.follow(main.get());
        View grid = edit.findViewById(R.id.recycler_view);
        waitForText(grid, "健康饮食");
        // Tapping the unchosen channel in the grid adds it.
        tapText(grid, "健康饮食");
        // A long click puts the grid into its delete state. The one-second wait lets that state
        // show before the row's iv_delete is looked up and clicked.
        findText(grid, "慢病").performLongClick();
        AppDriver.wait(1);
        ((View) findText(grid, "慢病").getParent()).findViewById(R.id.iv_delete).performClick();
        edit.finish();
        // Resuming main after the editor finishes lets the portal react to the return. The tabs
        // view captured before is the same instance and is checked again until the added channel
        // shows and the removed one is gone.
        main.resume();
        AppTestSupport.waitFor("the edited tabs", () -> has(tabs, "健康饮食") && !has(tabs, "慢病"));
    }

    @Test
    public void readArticle() {
        AppTestSupport.registerPatient();
        Activity main = newsTab();
        ViewPager pager = portal(main).findViewById(R.id.viewpager);
        tapText(portal(main).findViewById(R.id.tab_layout), "推荐");
        waitForText(pager, "每天走多少步更健康");
        tapText(currentPage(pager), "每天走多少步更健康");
        Activity article = AppDriver.follow(main);
        View page = article.getWindow().getDecorView();
        waitForText(page, "糖尿病饮食的五个要点");  // related news of the same health number
        assertTrue(has(page, "每天走多少步更健康") && has(page, "健康生活指南"));
        // Follows the article's health number; the button text then switches from the add_focus
        // string to has_focus.
        tapText(page, article.getString(R.string.add_focus));
        waitForText(page, article.getString(R.string.has_focus));
        tap(article, R.id.iv_collect);
        AppTestSupport.waitFor("collected", () -> article.findViewById(R.id.iv_collect).isSelected());
        tap(article, R.id.tv_fabulous);
        AppTestSupport.waitFor("liked", () -> article.findViewById(R.id.tv_fabulous).isSelected());
        // The favourites list is opened with a null argument and must list the article just
        // collected.
        Activity favourites = page(c -> ActivityLauncher.openCollectList(c, null));
        waitForText(favourites.getWindow().getDecorView(), "每天走多少步更健康");
        // The article is reopened through news search, so the like state and its count of "1" come
        // from a fresh load, not from the screen that was tapped.
        TextView likes = article("每天走多少步更健康").findViewById(R.id.tv_fabulous);
        AppTestSupport.waitFor("the like kept", () -> likes.isSelected() && "1".equals(likes.getText().toString()));
    }

    @Test
    public void comments() {
        AppTestSupport.registerPatient();
        Activity article = article("糖尿病饮食的五个要点");
        tap(article, R.id.et_comment);
        // The dialog that tapping et_comment opened; it must be a CommentDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog);
        String text = "少吃甜食" + RANDOM.nextInt(100000);
        ((EditText) dialog.findViewById(R.id.et_review)).setText(text);
        dialog.findViewById(R.id.btn_publish).performClick();
        waitForText(article.getWindow().getDecorView(), text);
        tap(article, R.id.iv_comment_list);
        View comments = AppDriver.follow(article).getWindow().getDecorView();
        waitForText(comments, text);
        // row() climbs from the comment text to its list row, so the thumb button of this comment
        // is clicked and not one from another row.
        row(findText(comments, text)).findViewById(R.id.tv_thumb_number).performClick();
        AppDriver.wait(1);
        // Article and comment list are reopened so the thumb count is read from a fresh load.
        Activity again = article("糖尿病饮食的五个要点");
        tap(again, R.id.iv_comment_list);
        View reloaded = AppDriver.follow(again).getWindow().getDecorView();
        waitForText(reloaded, text);
        assertEquals("1", ((TextView) row(findText(reloaded, text)).findViewById(R.id.tv_thumb_number)).getText().toString());
    }

    @Test
    public void searchNews() {
        AppTestSupport.registerPatient();
        Activity main = newsTab();
        tap(portal(main), R.id.tv_search);
        // A controller is kept for the search screen so it can be destroyed below, before other
        // search screens are opened.
        ActivityController<Activity> search = controller(main);
        View screen = search.get().getWindow().getDecorView();
        waitForText(screen, "家庭医生");
        // The tag is pressed with touch events, because the flow layout picks the tag from the
        // touch position.
        tapTag(search.get().findViewById(R.id.flowLayout_tag), "糖尿病");
        waitForText(screen, "糖尿病饮食的五个要点");
        assertFalse(has(screen, "每天走多少步更健康"));
        search.pause().stop().destroy();
        // A search screen opened with the keyword and keyType 1 is cancelled at once. A plain
        // search screen opened after it must list the keyword in its history.
        tap(page(c -> ActivityLauncher.openNewsSearchWithType(c, "糖尿病", 1)), R.id.tv_cancel);
        Activity again = page(c -> ActivityLauncher.openNewsSearch(c, null));
        View history = again.findViewById(R.id.recycler_view_history);
        waitForText(history, "糖尿病");
        // iv_clear in the keyword's history row removes it, and the next line checks the list
        // right away, without waiting.
        tap(row(findText(history, "糖尿病")), R.id.iv_clear);
        assertFalse(has(history, "糖尿病"));
        // A later search screen, opened with keyType 1 and no keyword, must list the keyword in
        // its history again.
        waitForText(page(c -> ActivityLauncher.openNewsSearchWithType(c, null, 1)).findViewById(R.id.recycler_view_history), "糖尿病");
    }

    @Test
    public void healthNumberPage() {
        AppTestSupport.registerPatient();
        Activity number = healthNumber("张医生说心脏");
        View page = number.getWindow().getDecorView();
        waitForText(page, "高血压患者日常应注意什么");
        assertTrue(has(page, "心血管健康科普"));
        assertFalse(has(page, "每天走多少步更健康"));
        tap(number, R.id.tv_focus);
        waitForText(page, number.getString(R.string.has_focus));
        // Reopening the page through a new search must show the followed state kept from the
        // earlier tap.
        View reopened = healthNumber("张医生说心脏").getWindow().getDecorView();
        waitForText(reopened, number.getString(R.string.has_focus));
        // A second tap unfollows, and the button must switch back to the add_focus text.
        tap(reopened, R.id.tv_focus);
        waitForText(reopened, number.getString(R.string.add_focus));
    }

    @Test
    public void followedAndMoreHealthNumbers() {
        AppTestSupport.registerPatient();
        Activity main = newsTab();
        tapText(portal(main).findViewById(R.id.tab_layout), "关注");
        // On the followed channel, tv_focus_more opens the screen of more health numbers.
        tap(currentPage(portal(main).findViewById(R.id.viewpager)), R.id.tv_focus_more);
        Activity more = AppDriver.follow(main);
        View page = more.getWindow().getDecorView();
        waitForText(page, "张医生说心脏");
        assertFalse(has(page, "健康生活指南"));
        // Picking a category in the left list changes the right list; before the tap the
        // science-category number is absent.
        tapText(more.findViewById(R.id.recycler_left), "科普");
        waitForText(page, "健康生活指南");
        tapText(more.findViewById(R.id.recycler_right), "健康生活指南");
        Activity number = AppDriver.follow(more);
        waitForText(number.getWindow().getDecorView(), "糖尿病饮食的五个要点");
        // the number's details arrive on their own and set the button as they found it: follow until it shows followed
        TextView focus = number.findViewById(R.id.tv_focus);
        AppTestSupport.waitFor("followed", () -> {
            if (focus.getText().toString().equals(number.getString(R.string.add_focus))) {
                tap(number, R.id.tv_focus);
            }
            return focus.getText().toString().equals(number.getString(R.string.has_focus));
        });
        // A fresh MainActivity, whose followed channel must now show the number just followed.
        Activity again = newsTab();
        tapText(portal(again).findViewById(R.id.tab_layout), "关注");
        waitForText(portal(again).findViewById(R.id.viewpager), "健康生活指南");
    }

    @Test
    public void myHealthPlans() {
        AppTestSupport.registerPatient();
        // Opens the detail of plan 3301 through a plain launch screen.
        Activity detail = page(c -> ActivityLauncher.openPlanDetail(c, 3301L));
        View page = detail.getWindow().getDecorView();
        waitForText(page, "早晨测量血压");
        // Joining the plan turns its button text into the go_complete_plan string.
        tapText(page, detail.getString(R.string.add_plan));
        waitForText(page, detail.getString(R.string.go_complete_plan));
        tap(detail, R.id.tv_menu);
        Activity item = AppDriver.follow(detail);
        waitForText(item.getWindow().getDecorView(), "早晨测量血压");
        // tv_complete on the item screen checks in that item.
        tap(item, R.id.tv_complete);
        Activity mine = page(ActivityLauncher::openMinePlan);
        ViewPager pages = mine.findViewById(R.id.viewpager);
        waitForText(pages, "高血压21天控压计划");
        tapText(currentPage(pages), "高血压21天控压计划");
        View reloaded = AppDriver.follow(mine).getWindow().getDecorView();
        waitForText(reloaded, "早晨测量血压");
        // The row status must become the complete string. The next line then reads the second
        // item's row at once, since by then the same fresh screen has loaded it, and expects
        // not_start.
        AppTestSupport.waitFor("the checked-in item", () -> detail.getString(R.string.complete).equals(
                ((TextView) row(findText(reloaded, "早晨测量血压")).findViewById(R.id.tv_status)).getText().toString()));
        assertEquals(detail.getString(R.string.not_start),
                ((TextView) row(findText(reloaded, "低盐饮食")).findViewById(R.id.tv_status)).getText().toString());
        // The recorder is closed in finally, so it is released even when an await or assertion
        // fails.
        EventRecorder recorder = new EventRecorder();
        try {
            for (long itemId : new long[]{3312, 3313}) {  // the next days' check-ins (one a day) finish the plan
                PlanPresenter checkIn = new PlanPresenter();
                checkIn.opPlan(3301L, 3, itemId, 0);
                // Each check-in must produce a PlanOpEvent from that presenter with eventType 1000
                // before the next one is sent.
                assertEquals(1000, recorder.await(PlanOpEvent.class, checkIn).eventType);
            }
        } finally {
            recorder.close();
        }
        Activity again = page(ActivityLauncher::openMinePlan);
        ViewPager tabs = again.findViewById(R.id.viewpager);
        // The second tab of my plans is where the finished plan must appear.
        tabs.setCurrentItem(1);
        waitForText(tabs, "高血压21天控压计划");
        // The plan's tv_off marker must not be shown.
        assertFalse("not off shelf", row(findText(currentPage(tabs), "高血压21天控压计划")).findViewById(R.id.tv_off).isShown());
        tapText(currentPage(tabs), "高血压21天控压计划");
        // Opening the finished plan offers the add_plan_again text.
        waitForText(AppDriver.follow(again).getWindow().getDecorView(), detail.getString(R.string.add_plan_again));
    }

    @Test
    public void discoverPlans() {
        AppTestSupport.registerPatient();
        // The plan tabs fragment is shown through the app's common page, given the fragment's
        // class name.
        Activity plans = page(c -> ActivityLauncher.startCommonPage(c, com.valdeza.ehealth.ui.plan.PlanTabsFragment.class.getName()));
        View tabs = plans.findViewById(R.id.tab_layout);
        AppTestSupport.waitFor("the plan categories", () -> has(tabs, "体重管理"));
        ViewPager pager = plans.findViewById(R.id.viewpager);
        tapText(tabs, "体重管理");
        waitForText(pager, "两周轻松减重计划");
        assertFalse(has(currentPage(pager), "高血压21天控压计划"));
        tap(plans, R.id.tv_search);
        Activity search = AppDriver.follow(plans);
        EditText key = search.findViewById(R.id.et_search);
        key.setText("控压");
        // Pressing the keyboard's search action on the field starts the search, as the IME would.
        key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitForText(search.findViewById(R.id.searchContent), "高血压21天控压计划");
        assertFalse(has(search.findViewById(R.id.searchContent), "两周轻松减重计划"));
    }

    @Test
    public void myFollowUpVisits() {
        // The phone number is kept so the patient can log back in after the doctor's step.
        String phone = AppTestSupport.registerPatient();
        // The patient id is read while the patient is still logged in, before sendVisitAsDoctor
        // logs the doctor in.
        long patientId = ISATApplication.getLoginUserId();
        String visitName = "血压随访" + RANDOM.nextInt(100000);
        sendVisitAsDoctor(patientId, visitName);
        // The patient logs back in, so MainActivity below shows the patient's own visits.
        AppTestSupport.loginPatient(phone);
        AppDriver.allowPermissions();
        Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((AlphaTabsIndicator) main.findViewById(R.id.alphaIndicator)).getTabView(4).performClick();
        AppDriver.wait(1);
        tap(main, R.id.tv_follow_up);
        Activity visits = AppDriver.follow(main);
        waitForText(visits.getWindow().getDecorView(), visitName);
        // nothing of the new visit is done yet: its row says 0%
        View row = row(findText(visits.getWindow().getDecorView(), visitName));
        assertEquals("0%", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        tapText(visits.getWindow().getDecorView(), visitName);
        Activity visit = AppDriver.follow(visits);
        waitForText(visit.getWindow().getDecorView(), "出院回访");
    }

    // ---- helpers ----

    /** MainActivity → the news tab (tab 3). */
    private static Activity newsTab() {
        AppDriver.allowPermissions();
        // Permissions are allowed before MainActivity starts.
        return newsTab(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
    }

    /**
     * Clicks tab index 3 of the bottom indicator, then waits one second, so the portal fragment
     * can appear before callers look for it.
     */
    private static Activity newsTab(Activity main) {
        ((AlphaTabsIndicator) main.findViewById(R.id.alphaIndicator)).getTabView(3).performClick();
        AppDriver.wait(1);
        return main;
    }

    /** The news portal's own view on the news tab. */
    private static View portal(Activity main) {
        // Searches the support fragments for a PublisherFragment. It fails with an AssertionError
        // when none is attached, for example when the news tab was never opened.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof PublisherFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no news portal");
    }

    /** Health-number search (keyType 1) → the author's row: the health-number page. */
    private static Activity healthNumber(String name) {
        Activity search = page(c -> ActivityLauncher.openNewsSearchWithType(c, name, 1));
        View results = search.findViewById(R.id.searchContent);
        waitForText(results, name);
        tapText(results, name);
        return AppDriver.follow(search);
    }

    /** News search → the article row: the article screen. */
    private static Activity article(String title) {
        Activity search = page(c -> ActivityLauncher.openNewsSearch(c, title));
        View results = search.findViewById(R.id.searchContent);
        waitForText(results, title);
        tapText(results, title);
        return AppDriver.follow(search);
    }

    /** Opens a screen the way the app does it (an ActivityLauncher method, called from a screen), then that screen. */
    private static Activity page(Consumer<Context> launcher) {
        // A plain Activity serves as the launch source, because each launcher needs a Context to
        // start from. AppDriver.follow then returns the screen that the launcher started.
        Activity from = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        launcher.accept(from);
        return AppDriver.follow(from);
    }

    /** The screen this one started, with its lifecycle (to leave it later). */
    private ActivityController<Activity> controller(Activity from) {
        // Takes the intent the screen started most recently; the assertion fails if nothing was
        // started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        try {
            // The target class is loaded from the intent's component name. asSubclass throws if
            // that class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(type, next).setup();
            driven.add(c);
            return c;
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is rethrown unchecked, so the helper needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** A doctor starts a follow-up visit for the patient (the doctor's side). */
    private static void sendVisitAsDoctor(long patientId, String visitName) {
        // From here on the doctor is logged in; the caller logs the patient back in.
        AppTestSupport.loginDoctor("13800000001");
        EventRecorder recorder = new EventRecorder();
        try {
            TempDetail item = new TempDetail();
            item.itemName = "出院回访";
            item.desp = "了解恢复情况";
            item.visitType = 1028101L;
            TempDetailPresenter send = new TempDetailPresenter();
            // The visit is dated today, in year-month-day form with a Chinese locale.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            // Template 3901 is sent to the patient with one item, in a mutable ArrayList, and
            // false as the last argument.
            send.sendTemp(3901L, patientId, visitName, today, new ArrayList<>(Collections.singletonList(item)), false);
            // The send must produce a VisitAddUpdateEvent with eventType 1000 from this presenter.
            assertEquals(1000, recorder.await(VisitAddUpdateEvent.class, send).eventType);
        } finally {
            recorder.close();
        }
    }

    /** The page the pager shows now. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Picks the child whose left edge is where the current item lies. With a width of
            // 1000, a page margin of 20 and current item 2, that is the child at 2040. If nothing
            // is laid out there, for example before layout, it throws an AssertionError naming the
            // item.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("page " + pager.getCurrentItem() + " not shown");
    }

    /** The texts shown inside this view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Skips null views and views that are not shown, so text inside a hidden child or a hidden
        // parent is never collected.
        if (view == null || !view.isShown()) {
            return;
        }
        // Text is trimmed before use, and TextViews that hold only whitespace are left out.
        // Children are then visited depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean has(View view, String text) {
        // A substring match, so asking for a short name also matches any longer text that contains
        // it.
        return texts(view).stream().anyMatch(t -> t.contains(text));
    }

    /** Waits until the view (for a pager: its current page) shows the text. */
    private static void waitForText(View view, String text) {
        // A pager is narrowed to its current page again on each check, so a page switch made while
        // waiting is followed.
        AppTestSupport.waitFor("\"" + text + "\"", () -> has(view instanceof ViewPager ? currentPage((ViewPager) view) : view, text));
    }

    private static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    private static void tap(View root, int id) {
        View view = root.findViewById(id);
        // When the id is not found, the failure message names the resource entry instead of its
        // number.
        assertNotNull(root.getResources().getResourceEntryName(id), view);
        view.performClick();
        AppDriver.wait(1);
    }

    /** Taps the shown text: the nearest view around it that reacts to a tap (a row, a button). */
    private static void tapText(View root, String text) {
        // Waits for the text first, so a tap never runs before the text has loaded.
        waitForText(root, text);
        TextView found = findText(root, text);
        View target = found;
        // Climbs until a view has click listeners, such as a row whose item view handles the tap,
        // or until the parent is no longer a View. In that last case the topmost view is clicked.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        AppDriver.wait(1);
    }

    /** The list row that holds this view. */
    private static View row(View view) {
        // The view must lie inside a RecyclerView; the climb stops at the direct child of the
        // list, which is the row.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps a tag of a tag flow layout with a touch (the layout finds the tag under the finger). */
    private static void tapTag(View flow, String text) {
        TextView tag = findText(flow, text);
        assertNotNull("no tag \"" + text + "\"", tag);
        int[] p = new int[2];
        int[] t = new int[2];
        // Both positions are in window coordinates, so their difference places the tag inside the
        // flow layout. A flow at (0, 300) and an 80-by-40 tag at (120, 340) give a touch at (160,
        // 60).
        flow.getLocationInWindow(p);
        tag.getLocationInWindow(t);
        float x = t[0] - p[0] + tag.getWidth() / 2f;
        float y = t[1] - p[1] + tag.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point, 50 ms apart, form a tap that the layout
        // resolves to the tag under it.
        flow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.wait(1);
    }

    private static TextView findText(View view, String text) {
        // May return null, which is why tapTag checks its result.
        return AppDriver.findTextContaining(view, text);
    }
}
