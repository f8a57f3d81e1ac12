/*
 * Drives the patient's home, search, doctor, organisation and service-package flows end to end
 * under Robolectric, following each activity the app starts from a tap or a launcher call. Every
 * test registers its own patient on top of the backend prepared in setUp, and screens are closed
 * in tearDown. Most steps go through the private helpers at the end: tapping by id or by shown
 * text, typing into a focused field, and waiting for text that may first need scrolling into view.
 * Some preconditions, such as a follow, an evaluation or a completed profile, are made by calling
 * presenters directly rather than through screens.
 */
package com.valdeza.ehealth.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.valdeza.ehealth.AppDriver;
import com.valdeza.ehealth.AppTestSupport;
import com.valdeza.ehealth.EventRecorder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.EvaEvent;
import com.valdeza.ehealth.event.UpdateUserInfoEvent;
import com.valdeza.ehealth.model.entity.order.Eva;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.activity.CaptureActivity;
import com.valdeza.ehealth.ui.activity.MainActivity;
import com.valdeza.ehealth.ui.activity.OrgHomeActivity;
import com.valdeza.ehealth.ui.activity.WebActivity;
import com.valdeza.ehealth.ui.home.NearbyOrgFragment;
import com.valdeza.ehealth.ui.presenter.EvaluationPresenter;
import com.valdeza.ehealth.ui.presenter.NewsTabPresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.dialog.CouponDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Patient home & discovery and my service-package orders, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test's registerPatient call and later requests work
        // against a freshly prepared backend.
        AppTestSupport.backend();
    }

    @After
    public void tearDown() {
        // Closes the screens a test opened, including those reached through page() and follow(),
        // so they do not outlive the test.
        AppDriver.closeScreens();
    }

    @Test
    public void homeFeed() {
        AppTestSupport.registerPatient();
        // The follow is made before MainActivity starts, so the home feed can already load the
        // followed organisation's card checked further down.
        followOrg(2001L);
        Application app = RuntimeEnvironment.getApplication();
        // a first start with the location allowed: the fix comes after the app asks for it, and the home shows where they are
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Started directly rather than through openMain, because the permissions were just granted
        // on the application's shadow instead of through AppDriver.
        Activity main = AppDriver.start(new Intent(app, MainActivity.class));
        waitForText(main, "每天走多少步更健康");
        assertTrue(shows(main, "糖尿病饮食的五个要点") && shows(main, "示例第一医院开通家庭医生签约"));
        assertFalse("only the 3 newest news", shows(main, "高血压患者日常应注意什么"));
        waitForText(main, "高血压21天控压计划");
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner).getVisibility());
        // fl_org is looked up again on each poll because it may not exist until the feed has
        // loaded, hence the null check before reading its name.
        AppTestSupport.waitFor("the followed org's card", () -> main.findViewById(R.id.fl_org) != null
                && "示例第一医院".equals(((TextView) main.findViewById(R.id.fl_org).findViewById(R.id.tv_org_name)).getText().toString()));
        // Searches every dialog Robolectric recorded rather than only the latest, since another
        // dialog may have been shown after the coupon one.
        AppTestSupport.waitFor("the new-user coupon popup", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof CouponDialog && d.isShowing() && dialogShows(d, "满50减10")));
        AppDriver.wait(1);  // the fix comes a moment after the request
        AppTestSupport.waitFor("the location label", () -> "北京市".equals(text(main, R.id.tv_location)));
    }

    @Test
    public void openAd() {
        AppTestSupport.registerPatient();
        Activity main = openMain();
        Banner banner = main.findViewById(R.id.banner);
        // The banner's first child is taken as its ViewPager; pages exist only once an adapter is
        // set, so the wait checks both.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        AppTestSupport.waitFor("the ads", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // Gives the pager time to settle its scroll offset so currentPage picks the page actually
        // on screen.
        AppDriver.wait(1);
        currentPage(pager).performClick();
        Activity web = AppDriver.follow(main);
        assertTrue(web instanceof WebActivity);
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("the first ad's page", "http://portal.example/m/htm/family_doctor.html", url);
    }

    @Test
    public void scanQrCode() {
        AppTestSupport.registerPatient();
        Activity main = openMain();
        main.findViewById(R.id.iv_scan).performClick();
        Activity scan = AppDriver.follow(main);
        assertTrue(scan instanceof CaptureActivity);
        // Robolectric offers no camera, so the capture screen is expected to fall back to its
        // camera-unavailable message.
        assertTrue(shows(scan, scan.getString(R.string.camera_unavailable)));
    }

    @Test
    public void globalSearch() {
        AppTestSupport.registerPatient();
        // The key must match one doctor and one news item while leaving out the second doctor
        // asserted below.
        Activity search = search(openMain(), "高血压");
        waitForText(search, "张伟");
        assertFalse("not a match", shows(search, "李娜"));
        waitForText(search, "高血压患者日常应注意什么");
    }

    @Test
    public void findDoctors() {
        AppTestSupport.registerPatient();
        Activity main = openMain();
        tap(main, R.id.rl_doctors);
        Activity list = AppDriver.follow(main);
        waitForText(list, "张伟");
        waitForText(list, "李娜");
        waitForText(list, "王强");
        // Typing alone does not filter; the search icon triggers it, after which exactly one of
        // the three doctors listed before must remain.
        type(list, R.id.et_search, "李");
        tap(list, R.id.iv_search);
        AppTestSupport.waitFor("the filtered doctors", () -> shows(list, "李娜") && !shows(list, "张伟") && !shows(list, "王强"));
    }

    @Test
    public void doctorProfile() {
        AppTestSupport.registerPatient();
        // an evaluation rating two parts 5 and 3 shows on the profile with their average, 4 stars
        EventRecorder recorder = new EventRecorder();
        // The recorder is created before the submit so it is listening when the EvaEvent arrives;
        // await ties the event to this presenter and the test requires eventType 1000.
        EvaluationPresenter evaluation = new EvaluationPresenter();
        evaluation.submitEvaluation(0L, 2001L, 501L, "两项评分的评价", Arrays.asList(new Eva(2002101L, 5L), new Eva(2002102L, 3L)), new HashSet<>());
        assertEquals(1000, recorder.await(EvaEvent.class, evaluation).eventType);
        recorder.close();
        Activity doctor = page(c -> ActivityLauncher.openDoctorDetailDefault(c, 501L));
        waitForText(doctor, "从事心血管内科临床工作二十年。");
        assertTrue(shows(doctor, "张伟"));
        waitForText(doctor, "两项评分的评价");
        View row = findText(doctor.getWindow().getDecorView(), "两项评分的评价");
        // Climbs from the comment's text to the first ancestor holding rb_avg_score, the row of
        // this evaluation, so the rating read belongs to it and not to another row.
        while (row.findViewById(R.id.rb_avg_score) == null) {
            row = (View) row.getParent();
        }
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rb_avg_score)).getRating(), 0.001f);
        // Follows the doctor, then opens the follow list from a fresh page so the entry has to
        // come from the saved follow.
        tap(doctor, R.id.iv_focus);
        Activity follows = page(ActivityLauncher::openFocusList);
        waitForText(follows, "张伟");
    }

    @Test
    public void onlineConsultationHub() {
        AppTestSupport.registerPatient();
        Activity main = openMain();
        tap(main, R.id.tv_inquiry);
        Activity hub = AppDriver.follow(main);
        waitForText(hub, "张伟");
        assertTrue(shows(hub, "王强"));
    }

    @Test
    public void nearbyHospitals() throws Exception {
        AppTestSupport.registerPatient();
        Activity main = openMain();
        tap(main, R.id.tv_close_hospital);
        Activity map = AppDriver.follow(main);
        // The fragment is fetched so a marker click can be delivered through its onMarkerClick,
        // since the markers are read from the map's field rather than tapped.
        NearbyOrgFragment fragment = fragment(map, NearbyOrgFragment.class);
        List<Marker> markers = markers(((MapView) map.findViewById(R.id.mapView)).getMap());
        // The list is the map's own field value, so its size is read again on each poll until both
        // hospitals are added.
        AppTestSupport.waitFor("the hospital markers", () -> markers.size() == 2);
        // The first marker added is taken as the nearest; the organisation screen that opens must
        // be that hospital.
        Marker nearest = markers.get(0);
        fragment.onMarkerClick(nearest);
        Activity org = AppDriver.follow(map);
        assertTrue(org instanceof OrgHomeActivity);
        waitForText(org, "示例第一医院");
    }

    @Test
    public void browseOrganisations() {
        AppTestSupport.registerPatient();
        Activity search = search(openMain(), "示例");
        waitForText(search, "示例社区卫生服务中心");
        tapText(search, "查看更多");
        Activity orgs = AppDriver.follow(search);
        waitForText(orgs, "示例第一医院");
        assertTrue(shows(orgs, "示例社区卫生服务中心"));
        // an area with no organisation empties the list; the filter stays, and the whole country brings them back
        View filter = orgs.findViewById(R.id.filter);
        // The filter's first child holds the tabs and its first tab is the area tab; its label is
        // read rather than written out.
        TextView area = (TextView) ((ViewGroup) ((ViewGroup) filter).getChildAt(0)).getChildAt(0); // the area tab
        tapText(filter, area.getText().toString());
        waitForText(orgs, "上海市");
        // Picks the same named entry in the province list and then in the city list of that
        // province.
        tapText(areaList(filter, 0), "上海市");
        tapText(areaList(filter, 1), "上海市");
        waitForText(orgs, orgs.getString(R.string.no_data));
        assertFalse(shows(orgs, "示例第一医院"));
        // The area tab now shows the chosen area, so it is tapped by that label to reopen the
        // lists.
        tapText(filter, "上海市");
        tapText(areaList(filter, 0), orgs.getString(R.string.all_country));
        waitForText(orgs, "示例第一医院");
        assertTrue(shows(orgs, "示例社区卫生服务中心"));
        // The type tab shows the "all" label until a type is chosen; the types load afterwards,
        // hence the wait before picking one.
        AppDriver.findText(filter, orgs.getString(R.string.all)).performClick();  // the type tab
        AppTestSupport.waitFor("the organisation types", () -> findText(filter, "专科医院") != null);
        tapText(filter, "社区卫生服务中心");
        AppTestSupport.waitFor("the organisations of that type", () -> shows(orgs, "示例社区卫生服务中心") && !shows(orgs, "示例第一医院"));
    }

    @Test
    public void organisationHome() {
        AppTestSupport.registerPatient();
        Activity org = page(c -> ActivityLauncher.openOrgHomeById(c, 2001L));
        waitForText(org, "示例第一医院");
        waitForText(org, "心血管内科");
        assertTrue(shows(org, org.getString(R.string.to_focus)));
        // The fan count carries a unit suffix that is stripped before parsing; e.g. "12人" gives
        // 12, and after the follow a fresh page must read "13人".
        int fans = Integer.parseInt(text(org, R.id.tv_number).replace("人", ""));
        tap(org, R.id.tv_focus);
        waitForText(org, org.getString(R.string.has_focus));
        // A newly opened page, not the same one, shows that the follow was saved on the backend
        // and not only toggled on screen.
        Activity again = page(c -> ActivityLauncher.openOrgHomeById(c, 2001L));
        waitForText(again, again.getString(R.string.has_focus));
        assertEquals((fans + 1) + "人", text(again, R.id.tv_number));
    }

    @Test
    public void departmentPage() {
        AppTestSupport.registerPatient();
        Activity org = page(c -> ActivityLauncher.openOrgHomeById(c, 2001L));
        waitForText(org, "心血管内科");
        tapText(org, "心血管内科");
        Activity dept = AppDriver.follow(org);
        waitForText(dept, "张伟");
        // The department page lists only its own doctors, so a doctor of another department must
        // be absent.
        assertFalse(shows(dept, "李娜"));
        waitForText(dept, "高血压管理服务包");
    }

    @Test
    public void servicePackages() {
        AppTestSupport.registerPatient();
        Activity main = openMain();
        tap(main, R.id.rl_packet);
        Activity packets = AppDriver.follow(main);
        waitForText(packets, "高血压管理服务包");
        assertTrue(shows(packets, "糖尿病随访包"));
    }

    @Test
    public void servicePackageDetail() {
        AppTestSupport.registerPatient();
        Activity detail = packageDetail("高血压管理服务包");
        // Price, doctor, organisation and audience are waited for in turn; each wait may scroll
        // further down the page to reach its text.
        waitForText(detail, "199");
        waitForText(detail, "张伟");
        waitForText(detail, "示例第一医院");
        waitForText(detail, "高血压患者");
    }

    @Test
    public void buyServicePackage() {
        AppTestSupport.registerPatient();
        // The profile is completed before buying so the patient screen that follows the buy button
        // already shows the saved name.
        completeProfile();
        Activity detail = packageDetail("高血压管理服务包");
        waitForText(detail, "199");
        tap(detail, R.id.tv_buy);
        Activity patient = AppDriver.follow(detail);
        waitForText(patient, "测试用户");
        tap(patient, R.id.tv_pay);
        Activity pay = AppDriver.follow(patient);
        waitForText(pay, "199");
        assertTrue(shows(pay, "高血压管理服务包"));
    }

    @Test
    public void myServiceOrders() {
        AppTestSupport.registerPatient();
        completeProfile();
        Activity detail = packageDetail("糖尿病随访包");
        waitForText(detail, "99");
        tap(detail, R.id.tv_buy);
        Activity patient = AppDriver.follow(detail);
        waitForText(patient, "测试用户");
        tap(patient, R.id.tv_pay);
        // The cashier screen must still be followed so it is captured, even though nothing is paid
        // on it.
        AppDriver.follow(patient);  // the cashier; the order stays unpaid
        Activity orders = page(ActivityLauncher::openOrderStatusList);
        waitForText(orders, "糖尿病随访包");
        tapText(orders, "糖尿病随访包");
        Activity order = AppDriver.follow(orders);
        waitForText(order, order.getString(R.string.to_pay));
        tapText(order, order.getString(R.string.cancel));
        // Cancelling asks for confirmation in a dialog, so the confirm button is searched in the
        // latest shown dialog's window.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), order.getString(R.string.confirm));
        waitForText(order, order.getString(R.string.buy_again));
        // Reopening the list and the order from scratch requires the cancelled state, shown as a
        // buy-again action, to come from the backend.
        Activity reloaded = page(ActivityLauncher::openOrderStatusList);
        waitForText(reloaded, "糖尿病随访包");
        tapText(reloaded, "糖尿病随访包");
        waitForText(AppDriver.follow(reloaded), order.getString(R.string.buy_again));
    }

    // ---- helpers ----

    private static Activity openMain() {
        // Permissions are allowed before MainActivity starts so its startup permission checks do
        // not hold up the home screen.
        AppDriver.allowPermissions();
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Opens a screen the way the app does it (an ActivityLauncher method), then that screen. */
    private static Activity page(Consumer<Context> launcher) {
        // A bare Activity brought through its lifecycle serves as the Context the app's launcher
        // method starts from.
        ActivityController<Activity> from = Robolectric.buildActivity(Activity.class).setup();
        launcher.accept(from.get());
        Activity next = AppDriver.follow(from.get());
        // The source activity is torn down once the next screen is captured, so only the opened
        // screen remains.
        from.pause().stop().destroy();
        return next;
    }

    /** Home → search icon → type the key → search. */
    private static Activity search(Activity main, String key) {
        // The home's search icon and the search screen's search button share the id iv_search,
        // each looked up in its own activity.
        tap(main, R.id.iv_search);
        Activity search = AppDriver.follow(main);
        type(search, R.id.et_search, key);
        tap(search, R.id.iv_search);
        return search;
    }

    /** Home → "service packages" → the package's row. */
    private static Activity packageDetail(String name) {
        Activity main = openMain();
        tap(main, R.id.rl_packet);
        Activity packets = AppDriver.follow(main);
        waitForText(packets, name);
        // tapText clicks the nearest clickable ancestor of the name, which is the package's row.
        tapText(packets, name);
        return AppDriver.follow(packets);
    }

    /** The real name and ID card the app asks for before an order, saved as UserInfoFragment saves them. */
    private static void completeProfile() {
        EventRecorder recorder = new EventRecorder();
        try {
            UserPresenter presenter = new UserPresenter();
            // Arguments go in the positional order updateUserInfo takes; the test relies only on
            // the name and ID card values and on eventType 1000.
            presenter.updateUserInfo(null, 1, null, "测试用户", 0, 0, null, "110101199003074514", null);
            assertEquals(1000, recorder.await(UpdateUserInfoEvent.class, presenter).eventType);
            // The user info held by ISATApplication is given the same values, so screens reading
            // it see a completed profile without reloading it.
            ISATApplication.getUserInfo().userName = "测试用户";
            ISATApplication.getUserInfo().idCard = "110101199003074514";
        } finally {
            // The recorder is closed even when the await or assertion fails, so it never outlives
            // this call.
            recorder.close();
        }
    }

    /** Follows an organisation as its home page's "follow" does. */
    private static void followOrg(long orgId) {
        // A one-element array lets the callback set a flag the waiting lambda can read, since
        // captured locals must be effectively final.
        boolean[] done = new boolean[1];
        new NewsTabPresenter(new EventCallback() {
            @Override
            public void onSuccess(BaseEvent event) {
                done[0] = true;
            }

            @Override
            public void onFailure(BaseEvent event) {
                // A refusal fails the test at once instead of letting the wait below run out.
                throw new AssertionError("follow refused");
            }
        }).submitBusiOp(1014102L, 1000100103L, orgId, 1L);
        // Polls until onSuccess has run, so the follow exists before the caller opens any screen.
        AppTestSupport.waitFor("the follow", () -> done[0]);
    }

    private static boolean shows(Activity activity, String text) {
        // Matches by substring over every visible text, so looking for "99" is also satisfied by
        // "199".
        return AppDriver.visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
    }

    /** Scrolls the first list that can go further down by half a screen, as a person looking for something does. */
    private static boolean scrollDown(View view) {
        // Hidden subtrees are skipped, so a list on a page the user cannot see is never scrolled.
        if (!view.isShown()) {
            return false;
        }
        // Only RecyclerView and NestedScrollView are scrolled, and only while they can still move
        // down; e.g. a list 800 px tall moves by 400 px.
        if ((view instanceof RecyclerView || view instanceof NestedScrollView) && view.canScrollVertically(1)) {
            view.scrollBy(0, view.getHeight() / 2);
            return true;
        }
        // Depth-first over children in order, so the first scrollable list found in that order is
        // the one moved.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollDown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the text shows, scrolling down to it. */
    private static void waitForText(Activity activity, String text) {
        try {
            // The scroll runs only when the text is not shown, and "&& false" keeps the condition
            // false afterwards, so the text is checked again on the next poll; once nothing can
            // scroll, waiting continues until the timeout.
            AppTestSupport.waitFor("\"" + text + "\"", () -> shows(activity, text) || scrollDown(activity.getWindow().getDecorView()) && false);
        } catch (AssertionError e) {
            // Rethrows with the visible fragments and texts added, to show which screen the wait
            // ended on.
            throw new AssertionError(e.getMessage() + " on " + AppDriver.visibleFragments(activity) + ", which shows "
                    + AppDriver.visibleTexts(activity));
        }
    }

    /** The person taps the field (it takes the focus) and types. */
    private static void type(Activity activity, int id, String text) {
        EditText input = activity.findViewById(id);
        // Focus is set on both the view and the shadow activity, so code reading the activity's
        // current focus finds this field before the text changes.
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input);
        input.setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The assertion message is the id's resource entry name, so a missing view names the id
        // that was looked for.
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        // Each tap is followed by a short wait so the app can react before the next step.
        AppDriver.wait(1);
    }

    /** Taps the shown text: the nearest view around it that reacts to a tap (a row, a button). */
    private static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    private static void tapText(View root, String text) {
        TextView found = findText(root, text);
        assertNotNull("no \"" + text + "\" shown", found);
        View target = found;
        // Climbs to the nearest ancestor with a click listener; if none has one, the topmost View
        // reached is clicked.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        AppDriver.wait(1);
    }

    private static TextView findText(View view, String text) {
        return AppDriver.findTextContaining(view, text);
    }

    private static boolean dialogShows(Dialog dialog, String text) {
        return findText(dialog.getWindow().getDecorView(), text) != null;
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; e.g.
            // scrollX 1080 with pages 1080 wide picks the child at left 1080. If none matches, the
            // first child is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return pager.getChildAt(0);
    }

    /** The filter's open lists: 0 the provinces, 1 the cities of the chosen one. */
    private static View areaList(View filter, int index) {
        // Assumes the filter's second child is the container of the open lists, indexed as
        // described above.
        return ((ViewGroup) ((ViewGroup) filter).getChildAt(1)).getChildAt(index);
    }

    private static <T> T fragment(Activity activity, Class<T> type) {
        // Only support fragments are searched, so the activity must be a FragmentActivity or the
        // cast throws ClassCastException.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The markers on the map (the map stand-in draws nothing, so they are read from it). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(AMap map) throws Exception {
        // Reads AMap's private markers field; the value returned is the map's own list, so later
        // additions show up in it.
        Field field = AMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(map);
    }
}
