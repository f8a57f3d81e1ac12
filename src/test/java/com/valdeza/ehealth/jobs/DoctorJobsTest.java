/*
 * Works through the doctor's side of the app from DoctorMainActivity: the dashboard and Me tab,
 * certification, profile edits, family-doctor contracts and schedules, service packages and
 * orders, online consultation, reports, appointments, follow-up visits, plans, materials, notices,
 * income and gifts. Most tests first build the data they need through the app's presenters, often
 * as a newly registered patient, and wait for each event on the shared EventRecorder. They then
 * log in a seeded doctor and drive the screens by view id and visible text. Waits pair settle,
 * which moves the main looper on by 50 ms, with polling in AppTestSupport.waitFor, so that replies
 * and layout passes have run before views are read. Several tests write seed values back at the
 * end, and random suffixes on names keep rows apart from those of other tests. The h2400dp
 * qualifier gives a tall screen, so long pages and lists can be laid out at once.
 */
package com.valdeza.ehealth.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.AppDriver;
import com.valdeza.ehealth.AppTestSupport;
import com.valdeza.ehealth.EventRecorder;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.GuideAuthorGetEvent;
import com.valdeza.ehealth.event.MindAddEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.OrderSubmitEvent;
import com.valdeza.ehealth.event.PayEvent;
import com.valdeza.ehealth.event.PreRegistAddEvent;
import com.valdeza.ehealth.event.ServiceOrderOpEvent;
import com.valdeza.ehealth.event.ServiePlanEvent;
import com.valdeza.ehealth.event.SignAddEvent;
import com.valdeza.ehealth.event.SignItemUpdateEvent;
import com.valdeza.ehealth.event.SignOpEvent;
import com.valdeza.ehealth.event.SignatureEvent;
import com.valdeza.ehealth.event.UpdateUserInfoEvent;
import com.valdeza.ehealth.event.VisitAddUpdateEvent;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.model.param.PreRegistAddRequest;
import com.valdeza.ehealth.model.param.SignAddRequest;
import com.valdeza.ehealth.model.entity.followup.TempDetail;
import com.valdeza.ehealth.ui.activity.DoctorMainActivity;
import com.valdeza.ehealth.ui.presenter.FamilyPresenter;
import com.valdeza.ehealth.ui.presenter.MindPresenter;
import com.valdeza.ehealth.ui.presenter.OrderPresenter2;
import com.valdeza.ehealth.ui.presenter.PreRegistPresenter;
import com.valdeza.ehealth.ui.presenter.ServiceAuditPresenter;
import com.valdeza.ehealth.ui.presenter.ServicePlanPresenter;
import com.valdeza.ehealth.ui.presenter.SignAddPresenter;
import com.valdeza.ehealth.ui.presenter.SignListPresenter;
import com.valdeza.ehealth.ui.presenter.SignItemPresenter;
import com.valdeza.ehealth.ui.presenter.TeamPresenter;
import com.valdeza.ehealth.ui.presenter.TempDetailPresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.presenter.OnlineServicePresenter;
import com.valdeza.ehealth.ui.widget.recycleview.CommonSwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctor workspace, through DoctorMainActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class DoctorJobsTest {
    /**
     * Random suffixes make the names, ID numbers and texts of each run distinct, because screens
     * are searched by text and the backend keeps rows made earlier.
     */
    private static final Random RANDOM = new Random();
    /**
     * There is one recorder per test, made in setUp and closed in tearDown, and the presenter
     * helpers below await their events on it.
     */
    private EventRecorder recorder;

    @Before
    public void setUp() {
        AppTestSupport.backend();
        recorder = new EventRecorder();
    }

    @After
    public void tearDown() {
        // The recorder is closed before the screens, so it stops recording before AppDriver tears
        // the activities down.
        recorder.close();
        AppDriver.closeScreens();
    }

    @Test
    public void doctorDashboard() {
        Activity home = doctorHome("13800000001");
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("张伟"));
        assertTrue(texts.toString(), texts.contains(str(R.string.not_authentication)));
        // Each home entry must be shown on screen, not only be present in the layout.
        for (int entry : new int[]{R.id.tv_family_doctor, R.id.tv_inquiry, R.id.tv_report, R.id.tv_appointment, R.id.tv_health_number_symbol}) {
            assertTrue(home.findViewById(entry).isShown());
        }
        // The avatar opens the doctor's profile, whose description text must load from the
        // backend.
        Activity profile = open(home, R.id.iv_doc_ava);
        waitForText(profile, "从事心血管内科临床工作二十年。");
    }

    @Test
    public void doctorMine() {
        Activity main = doctorHome("13800000001");
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(3);
        // The Me tab's texts are read only once a GuideAuthorGetEvent has arrived, from any
        // source, which the null second argument allows.
        recorder.await(GuideAuthorGetEvent.class, null);
        assertTrue(AppDriver.visibleTexts(main).contains("张伟"));
        ImageView qrCode = open(main, R.id.ercode_item).findViewById(R.id.iv_qrcode_user);
        // settle runs inside the poll so the QR bitmap can be set between checks.
        AppTestSupport.waitFor("the QR code", () -> settle() && qrCode.getDrawable() != null);
        // The QR view must be 200 dp wide, converted with the screen density, so at density 2.0
        // that is 400 px.
        assertTrue(qrCode.isShown() && qrCode.getWidth() == Math.round(200 * qrCode.getResources().getDisplayMetrics().density));
        Activity guide = open(main, R.id.news_guide_item);
        waitForText(guide, "示例第一医院");
    }

    @Test
    public void physicianCertification() throws IOException {
        Activity main = doctorHome("13800000002");
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(3);
        AppDriver.wait(1);
        Activity auth = open(main, R.id.tv_auth);
        File photo = photoFile();
        // Each of the six image slots starts a picker for a result. The test answers each one as a
        // successful pick of the same small PNG file's Uri.
        for (int slot : new int[]{R.id.ic_card_1, R.id.ic_card_2, R.id.ic_cer_1, R.id.ic_cer_2, R.id.ic_prac_1, R.id.ic_prac_2}) {
            auth.findViewById(slot).performClick();
            Intent pick = shadowOf(auth).getNextStartedActivityForResult().intent;
            shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        commit(auth);
        AppTestSupport.waitFor("the certification sent", auth::isFinishing);
        DoctorDetail doctor = reloadDoctor();
        // After the six uploads and the commit, the reloaded profile must have statusCheck 1 and
        // exactly two licensebUrls.
        assertEquals(1, doctor.statusCheck);
        assertEquals(2, doctor.licensebUrls.length);
    }

    @Test
    public void doctorInfoEdit() {
        Activity main = doctorHome("13800000002");
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(3);
        AppDriver.wait(1);
        Activity edit = open(main, R.id.sil_user_info);
        // The edit page is used only after the doctor's current department text has loaded.
        waitForText(edit, "普通外科");
        edit.findViewById(R.id.cerfi_depart).performClick();
        // The department is picked in two dialogs, first a group and then a department inside it,
        // and each clickDialogText waits for its text to appear.
        clickDialogText("全科");
        clickDialogText("全科医学科");
        commit(edit);
        AppTestSupport.waitFor("the department saved", edit::isFinishing);
        DoctorDetail doctor = reloadDoctor();
        assertEquals("全科医学科", doctor.departmentName);
        // The update is sent without waiting for its event, since the test's assertions are
        // already done.
        doctor.department = 1005102001L;  // back to the seed's department for the other tests
        new UserPresenter().updateDoctor(doctor);
    }

    @Test
    public void practiceBackground() {
        Activity main = doctorHome("13800000002");
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(3);
        AppDriver.wait(1);
        Activity edit = open(main, R.id.tv_practice_background);
        EditText intro = edit.findViewById(R.id.et_intro);
        // The intro field must open with the seed's text before it is replaced.
        assertEquals("擅长微创手术。", intro.getText().toString());
        intro.setText("擅长微创手术与术后随访。");
        commit(edit);
        AppTestSupport.waitFor("the background saved", edit::isFinishing);
        DoctorDetail doctor = reloadDoctor();
        assertEquals("擅长微创手术与术后随访。", doctor.despPerson);
        // As in doctorInfoEdit, the seed text is written back through the presenter without
        // awaiting its event.
        doctor.despPerson = "擅长微创手术。";  // back to the seed's text for the other tests
        new UserPresenter().updateDoctor(doctor);
    }

    @Test
    public void bindHealthNumber() {
        Activity home = doctorHome("13800000002");
        Activity bind = open(home, R.id.tv_health_number);
        // tv_toBind brings up the binding form, whose et_phone field takes the health number's
        // account here.
        bind.findViewById(R.id.tv_toBind).performClick();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("HN3003");
        ((EditText) bind.findViewById(R.id.et_pwd)).setText("123456");
        bind.findViewById(R.id.btn_bind).performClick();
        Activity publisher = AppDriver.follow(bind);
        waitForText(publisher, "健康生活指南");
        publisher.findViewById(R.id.btn_more).performClick();
        // Unbinding takes two dialogs: the more menu's unbind item, then its confirm button.
        clickDialogText(str(R.string.unbind_health_number));
        clickDialogText(str(R.string.confirm));
        AppTestSupport.waitFor("the number unbound", publisher::isFinishing);
        // After the unbind, the reloaded doctor must have authorId 0.
        assertEquals(0, reloadDoctor().authorId);
    }

    @Test
    public void familyDoctorContracts() {
        String name = "签约" + RANDOM.nextInt(100000);
        // The contract is created and signed as a new patient before the doctor logs in, so it
        // waits in the doctor's list.
        pendingContract(name);
        Activity home = doctorHome("13800000001");
        Activity list = open(home, R.id.tv_family_doctor);
        waitForText(list, name);
        row(list, name).findViewById(R.id.tv_confirm).performClick();
        // Confirming hides the row's confirm button and shows its message view. row is looked up
        // again on each poll because the list is rebuilt after the reply.
        AppTestSupport.waitFor("the contract confirmed", () -> settle() && row(list, name).findViewById(R.id.tv_msg).isShown());
        assertFalse(row(list, name).findViewById(R.id.tv_confirm).isShown());
        click(list, name);
        Activity detail = AppDriver.follow(list);
        waitForText(detail, "心血管家庭医生团队");
    }

    @Test
    public void contractSchedule() {
        String name = "日程" + RANDOM.nextInt(100000);
        // Both schedule tests plan a package item of a confirmed contract for today, with item
        // 2512 here and 2511 in contractServiceItem.
        plannedItem(name, 2512L);
        Activity home = doctorHome("13800000001");
        Activity contracts = open(home, R.id.tv_family_doctor);
        Activity schedule = open(contracts, R.id.tv_sign_date);
        waitForText(schedule, name);
        click(schedule, name);
        Activity item = AppDriver.follow(schedule);
        waitForText(item, "健康咨询");
    }

    @Test
    public void contractServiceItem() {
        String name = "服务" + RANDOM.nextInt(100000);
        plannedItem(name, 2511L);
        Activity home = doctorHome("13800000001");
        Activity schedule = open(open(home, R.id.tv_family_doctor), R.id.tv_sign_date);
        waitForText(schedule, name);
        click(schedule, name);
        Activity item = AppDriver.follow(schedule);
        Activity record = open(item, R.id.tv_right);
        // The doctor for the record is chosen from the dialog that sil_doctor opens.
        record.findViewById(R.id.sil_doctor).performClick();
        clickDialogText("张伟");
        ((EditText) record.findViewById(R.id.et_desc)).setText("已建立健康档案");
        record.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitFor("the record saved", record::isFinishing);
        // After tv_record is tapped, the same name is found again and now opens the saved record
        // with its description.
        schedule.findViewById(R.id.tv_record).performClick();
        waitForText(schedule, name);
        click(schedule, name);
        Activity done = AppDriver.follow(schedule);
        waitForText(done, "已建立健康档案");
    }

    @Test
    public void familyDoctorTeam() {
        Activity home = doctorHome("13800000001");
        Activity teams = open(open(home, R.id.tv_family_doctor), R.id.tv_sign_team);
        waitForText(teams, "心血管家庭医生团队");
        click(teams, "心血管家庭医生团队");
        Activity team = AppDriver.follow(teams);
        waitForText(team, "为高血压等慢病居民提供签约服务。");
        Activity edit = open(team, R.id.tv_update);
        ((EditText) edit.findViewById(R.id.et_desc)).setText("高血压、糖尿病居民签约服务。");
        commit(edit);
        AppTestSupport.waitFor("the team saved", edit::isFinishing);
        waitForText(team, "高血压、糖尿病居民签约服务。");
        // The seed description is written back through the presenter without awaiting its event.
        new TeamPresenter().updateTeam(2201L, "心血管家庭医生团队", "为高血压等慢病居民提供签约服务。", null);  // the seed's text again
    }

    @Test
    public void servicePackages() {
        Activity home = doctorHome("13800000001");
        Activity packs = open(home, R.id.tv_service_pack);
        // the page also lists the orders waiting for the doctor, which may name the same package
        View packList = packs.findViewById(R.id.recycle_pack);
        // findText is given the package list view, not the whole window, so a matching order row
        // is never the one clicked.
        AppTestSupport.waitFor("the packages", () -> findText(packList, "高血压管理服务包") != null);
        clickText(packList, "高血压管理服务包");
        Activity pack = AppDriver.follow(packs);
        waitForText(pack, str(R.string.downline));
        pack.findViewById(R.id.tv_commit).performClick();
        AppTestSupport.waitFor("the package taken down", pack::isFinishing);
        // A package that was taken down is listed under its name plus a suffix, and that label is
        // clicked to open it and put it back online.
        waitForText(packs, "高血压管理服务包(已下架)");
        click(packs, "高血压管理服务包(已下架)");
        Activity again = AppDriver.follow(packs);
        waitForText(again, str(R.string.online));
        again.findViewById(R.id.tv_commit).performClick();
        // Waiting for the plain name inside the package list confirms the package is online again
        // before the add page is opened.
        AppTestSupport.waitFor("the package online again", () -> findText(packList, "高血压管理服务包") != null);
        // a new package's own item, its count left blank: the price still counts
        Activity add = open(packs, R.id.tv_add);
        Activity item = open(add, R.id.item_custom);
        ((EditText) item.findViewById(R.id.et_name)).setText("用药指导");
        ((EditText) item.findViewById(R.id.et_price)).setText("30");
        item.findViewById(R.id.tv_save).performClick();
        // The custom item page's result is handed to the add page through its shadow, in the same
        // way the AccountJobsTest answer helper does it.
        shadowOf(add).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        waitForText(add, "用药指导");
        // The typed 30 must show as 30.0 followed by the unit text, even though no count was
        // entered.
        assertEquals("30.0元", ((TextView) row(add, "用药指导").findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void serveServiceOrder() throws IOException {
        String sick = "术后" + RANDOM.nextInt(100000);
        // A new patient buys and pays the order before the doctor logs in, so the package page
        // lists it waiting for the doctor.
        long orderId = paidServiceOrder(sick);
        Activity home = doctorHome("13800000001");
        Activity packs = open(home, R.id.tv_service_pack);
        waitForText(packs, sick);
        row(packs, sick).findViewById(R.id.tv_confirm).performClick();
        // Accepting the order swaps the row's confirm button for its message view, and the row is
        // looked up again on each poll.
        AppTestSupport.waitFor("the order accepted", () -> settle() && row(packs, sick).findViewById(R.id.tv_msg).isShown());
        click(packs, sick);
        Activity order = AppDriver.follow(packs);
        waitForText(order, str(R.string.service_plan));
        click(order, str(R.string.service_plan));
        Activity plans = AppDriver.follow(order);
        Activity plan = open(plans, R.id.iv_add);
        // The plan's date comes from the picker's confirm button, which takes whatever date it
        // shows by default.
        plan.findViewById(R.id.re_date).performClick();
        clickDialogText("确定");
        ((EditText) plan.findViewById(R.id.et_content)).setText("电话随访" + sick);
        commit(plan);
        AppTestSupport.waitFor("the plan saved", plan::isFinishing);
        waitForText(plans, "电话随访" + sick);
        // the row's swipe menu edits the plan (edit, delete)
        swipeMenu(plans, "电话随访" + sick, 0);
        Activity edit = AppDriver.follow(plans);
        waitForText(edit, "电话随访" + sick);
        ((EditText) edit.findViewById(R.id.et_content)).setText("上门随访" + sick);
        commit(edit);
        AppTestSupport.waitFor("the plan edited", edit::isFinishing);
        waitForText(plans, "上门随访" + sick);
        // a second plan, deleted from its row's swipe menu: the other stays
        new ServicePlanPresenter().addPlan("复诊提醒" + sick, orderId, today() + " 10:00:00", 0L);
        waitForText(plans, "复诊提醒" + sick);
        swipeMenu(plans, "复诊提醒" + sick, 1);
        // settle inside the poll lets the delete reply and the list refresh run until the text is
        // gone from the whole window.
        AppTestSupport.waitFor("the plan deleted", () -> settle() && findText(plans.getWindow().getDecorView(), "复诊提醒" + sick) == null);
        waitForText(plans, "上门随访" + sick);
        // the row opens the plan to execute: what was done, with a photo
        click(plans, "上门随访" + sick);
        Activity record = AppDriver.follow(plans);
        waitForText(record, str(R.string.complete_plan));
        ((EditText) record.findViewById(R.id.et_content)).setText("已上门测量血压" + sick);
        ((RecyclerView) record.findViewById(R.id.rv_photos)).getChildAt(0).findViewById(R.id.iv_img).performClick();
        // The first photo cell starts a picker for a result, and answering it with the PNG's Uri
        // adds the single photo that the executed record later shows.
        Intent gallery = shadowOf(record).getNextStartedActivityForResult().intent;
        shadowOf(record).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile())));
        commit(record);
        AppTestSupport.waitFor("the plan executed", record::isFinishing);
        // The row's iv_img is only polled for after the plan is executed, and tapping it opens the
        // saved execution record.
        AppTestSupport.waitFor("the record icon", () -> settle() && row(plans, "上门随访" + sick).findViewById(R.id.iv_img).isShown());
        row(plans, "上门随访" + sick).findViewById(R.id.iv_img).performClick();
        Activity done = AppDriver.follow(plans);
        waitForText(done, "已上门测量血压" + sick);
        // The record must hold exactly one photo, the one picked above.
        assertEquals(1, ((RecyclerView) done.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
        // the deleted plan is gone when the plans load again
        click(order, str(R.string.service_plan));
        // The plans screen is opened again from the order page, so its rows come from a new load.
        Activity again = AppDriver.follow(order);
        waitForText(again, "上门随访" + sick);
        assertNull(findText(again.getWindow().getDecorView(), "复诊提醒" + sick));
    }

    @Test
    public void serviceSchedule() {
        String sick = "日程" + RANDOM.nextInt(100000);
        long orderId = paidServiceOrder(sick);
        AppTestSupport.loginDoctor("13800000001");
        ServiceAuditPresenter audit = new ServiceAuditPresenter();
        // Accepting the order and adding its plan are both done by presenter as the doctor, each
        // checked for 1000, so the screen only has to show the patient's name.
        audit.auditOrder(orderId, 1L);
        assertEquals(1000, recorder.await(ServiceOrderOpEvent.class, audit).eventType);
        ServicePlanPresenter plans = new ServicePlanPresenter();
        plans.addPlan("电话随访" + sick, orderId, today() + " 10:00:00", 0L);
        assertEquals(1000, recorder.await(ServiePlanEvent.class, plans).eventType);
        Activity home = doctorHome("13800000001");
        Activity schedule = open(home, R.id.tv_schedule_service);
        waitForText(schedule, sick);
    }

    @Test
    public void onlineConsultation() {
        Activity home = doctorHome("13800000001");
        Activity online = open(home, R.id.tv_inquiry);
        // The seed's price shows with two decimals, and the switch must start selected.
        waitForText(online, "20.00");
        View onOff = online.findViewById(R.id.iv_switch);
        assertTrue(onOff.isSelected());
        onOff.performClick();
        // The switch is polled with settle until the backend's reply has unselected it.
        AppTestSupport.waitFor("offline", () -> settle() && !onOff.isSelected());
        Activity price = open(online, R.id.money_layout);
        ((EditText) price.findViewById(R.id.et_content)).setText("25");
        price.findViewById(R.id.tv_save).performClick();
        // The price page's result reaches the online page before the switch is tapped back on. The
        // reopened page must then show 25.00 and be selected.
        shadowOf(online).receiveResult(price.getIntent(), shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        onOff.performClick();
        AppDriver.wait(1);
        Activity reopened = open(home, R.id.tv_inquiry);
        waitForText(reopened, "25.00");
        assertTrue(reopened.findViewById(R.id.iv_switch).isSelected());
        // The seed's price and online state are sent back without awaiting the event.
        new OnlineServicePresenter().requestOnlineService(1, 20.0F);  // the seed's price again
    }

    @Test
    public void patientReports() {
        String patient = "报到" + RANDOM.nextInt(100000);
        preRegistration(patient);
        Activity home = doctorHome("13800000001");
        Activity reports = open(home, R.id.tv_report);
        waitForText(reports, patient);
        click(reports, patient);
        Activity detail = AppDriver.follow(reports);
        waitForText(detail, patient);
        detail.findViewById(R.id.tv_agree).performClick();
        // Agreeing hides the agree button, and the report must then be listed on the list pager's
        // page at index 3.
        AppTestSupport.waitFor("the report agreed", () -> settle() && !detail.findViewById(R.id.tv_agree).isShown());
        ((ViewPager) reports.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppDriver.wait(1);
        waitForText(reports, patient);
    }

    @Test
    public void appointmentService() {
        Activity home = doctorHome("13800000001");
        Activity appoint = open(home, R.id.tv_appointment);
        ((ViewPager) appoint.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The appointment to complete is on the pager page at index 3, and after completion it
        // must appear on the page at index 4.
        waitForText(appoint, "赵六");
        row(appoint, "赵六").findViewById(R.id.btn_complete).performClick();
        Activity complete = AppDriver.follow(appoint);
        complete.findViewById(R.id.tv_gender).performClick();
        clickDialogText("确定");
        RecyclerView indexes = complete.findViewById(R.id.rv_index);
        String[] values = {"36.5", "65", "72"};
        // getChildAt(i) is the i-th laid-out index row, so the first three rows get 36.5, 65 and
        // 72, each focused before its text is set.
        for (int i = 0; i < values.length; i++) {
            EditText value = indexes.getChildAt(i).findViewById(R.id.et_value);
            value.requestFocus();
            value.setText(values[i]);
        }
        ((EditText) complete.findViewById(R.id.et_result)).setText("血压控制良好");
        commit(complete);
        // Committing the visit asks for confirmation in a dialog before the page closes.
        clickDialogText(str(R.string.confirm));
        AppTestSupport.waitFor("the visit recorded", complete::isFinishing);
        ((ViewPager) appoint.findViewById(R.id.viewpager)).setCurrentItem(4);
        waitForText(appoint, "赵六");
        // the settings: a price typed and then erased is asked for again, not saved
        Activity settings = open(appoint, R.id.rl_set);
        RecyclerView sittings = settings.findViewById(R.id.list);
        // More than one sitting row must be laid out before the first row is typed into.
        AppTestSupport.waitFor("the sittings", () -> settle() && sittings.getChildCount() > 1);
        int[] fields = {R.id.et_hospital, R.id.et_money, R.id.et_morning_number, R.id.et_afternoon_number};
        String[] typed = {"市第一医院", "30", "10", "8"};
        for (int i = 0; i < fields.length; i++) {
            EditText field = sittings.getChildAt(0).findViewById(fields[i]);
            field.requestFocus();
            field.setText(typed[i]);
        }
        // The money field is focused and erased after the other fields are filled, so commit must
        // refuse with the amount toast instead of saving.
        EditText money = sittings.getChildAt(0).findViewById(R.id.et_money);
        money.requestFocus();
        money.setText("");
        commit(settings);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appointmentSchedule() {
        Activity home = doctorHome("13800000001");
        Activity schedule = open(home, R.id.tv_schedule_appoint);
        waitForText(schedule, "孙七");
        click(schedule, "孙七");
        Activity detail = AppDriver.follow(schedule);
        waitForText(detail, "孙七");
        schedule.findViewById(R.id.btn_right).performClick();
        // btn_right moves the schedule to another day, and the wait passes once the name is gone
        // from the whole window.
        AppTestSupport.waitFor("another day without 孙七", () -> settle() && findText(schedule.getWindow().getDecorView(), "孙七") == null);
    }

    @Test
    public void followUpTemplates() {
        Activity home = doctorHome("13800000001");
        Activity followUp = open(home, R.id.tv_follow_up);
        // temp_library formats the template name into the label the follow-up page shows for a
        // copied template. The label must be absent before the copy and present after it.
        String mine = RuntimeEnvironment.getApplication().getString(R.string.temp_library, "高血压患者随访模板");
        AppDriver.wait(1);
        assertFalse(AppDriver.visibleTexts(followUp).contains(mine));
        Activity library = open(followUp, R.id.rl_follow_up_library);
        waitForText(library, "高血压患者随访模板");
        click(library, "高血压患者随访模板");
        Activity temp = AppDriver.follow(library);
        waitForText(temp, str(R.string.add_to_mine_project));
        clickText(temp.getWindow().getDecorView(), str(R.string.add_to_mine_project));
        AppTestSupport.waitFor("the template copied", temp::isFinishing);
        waitForText(followUp, mine);
    }

    @Test
    public void followUpVisits() {
        AppTestSupport.registerPatient();
        long patientId = ISATApplication.getLoginUserId();
        String patient = "王芳(母亲)";
        UserPresenter profile = new UserPresenter();
        // Renames the new patient, with nulls and zeros for the other fields, so the calendar and
        // lists show this name.
        profile.updateUserInfo(null, 0, null, patient, 0L, 0L, null, null, null);
        assertEquals(1000, recorder.await(UpdateUserInfoEvent.class, profile).eventType);
        AppTestSupport.loginDoctor("13800000001");
        TempDetail item = new TempDetail();
        item.itemName = "出院回访";
        item.desp = "了解恢复情况";
        item.visitType = 1028101L;
        item.visitTypeName = "电话随访";
        String visitName = "随访" + RANDOM.nextInt(100000);
        TempDetailPresenter send = new TempDetailPresenter();
        // Sends template 3901 with the single item above to the patient for today, as the doctor,
        // and the send must answer 1000.
        send.sendTemp(3901L, patientId, visitName, today(), new ArrayList<>(Collections.singletonList(item)), false);
        assertEquals(1000, recorder.await(VisitAddUpdateEvent.class, send).eventType);
        Activity home = doctorHome("13800000001");
        Activity calendar = open(home, R.id.tv_schedule_visit);
        waitForText(calendar, patient);
        click(calendar, patient);
        Activity visit = AppDriver.follow(calendar);
        waitForText(visit, visitName);
        // the doctor gives the day's visit another remark and saves the visit
        String remark = "询问血压控制" + RANDOM.nextInt(100000);
        // shown is the row text expected after the remark is changed, built with the same format
        // string the page uses.
        String shown = RuntimeEnvironment.getApplication().getString(R.string.temp_type_desc, "电话随访", remark);
        waitForText(visit, RuntimeEnvironment.getApplication().getString(R.string.temp_type_desc, "电话随访", "了解恢复情况"));
        // day is the first row of the visit's list, and tapping it is what opens the visit type
        // dialog.
        View day = ((CommonSwipeRefreshLayout) visit.findViewById(R.id.swipeRefreshLayout)).getRecyclerView().getChildAt(0);
        // the visit types load with the page; a tap before they are there only asks for them again
        AppTestSupport.waitFor("the visit types", () -> {
            // Each poll waits before tapping again and ends only once the latest dialog is
            // showing.
            AppDriver.wait(1);
            day.performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        clickDialogText("确定");
        Activity type = AppDriver.follow(visit);
        ((EditText) type.findViewById(R.id.et_desc)).setText(remark);
        type.findViewById(R.id.tv_confirm).performClick();
        // The type page's result is delivered to the visit page, which must then show the new
        // remark.
        shadowOf(visit).receiveResult(type.getIntent(), shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        waitForText(visit, shown);
        commit(visit);
        AppTestSupport.waitFor("the visit saved", visit::isFinishing);
        // under "ongoing" the visit shows its progress and, opened again, the new remark
        Activity followUp = open(home, R.id.tv_follow_up);
        Activity ongoing = open(followUp, R.id.rl_follow_up_ing);
        waitForText(ongoing, patient);
        // The visit sent today must show 0% on the ongoing list.
        assertEquals("0%", ((TextView) row(ongoing, patient).findViewById(R.id.tv_percent)).getText().toString());
        ((EditText) ongoing.findViewById(R.id.et_search)).setText("王芳(");
        // Searching by a prefix of the name, including its opening bracket, must still list the
        // patient.
        waitForText(ongoing, patient);
        click(ongoing, patient);
        waitForText(AppDriver.follow(ongoing), shown);
    }

    @Test
    public void healthPlans() {
        Activity home = doctorHome("13800000001");
        Activity plans = open(home, R.id.tv_health_plan);
        Activity library = open(plans, R.id.rl_plan_lib);
        waitForText(library, "高血压21天控压计划");
        click(library, "高血压21天控压计划");
        Activity plan = AppDriver.follow(library);
        waitForText(plan, "早晨测量血压");
        // mine_plan_lib formatted with 0 must still be shown on the plans page while the library
        // plan is only open, before add_plan.
        waitForText(plans, RuntimeEnvironment.getApplication().getString(R.string.mine_plan_lib, 0));
        click(plan, str(R.string.add_plan));
        waitForText(plan, str(R.string.go_complete_plan));
        // After add_plan, the plans page must list the plan by its name.
        waitForText(plans, "高血压21天控压计划");
    }

    @Test
    public void teachingMaterials() {
        AppTestSupport.loginDoctor("13800000001");
        AppTestSupport.busiLog(1014101L, 1000100106L, 3203L);  // the article collected
        Activity home = doctorHome("13800000001");
        Activity materials = open(home, R.id.tv_teaching_materials);
        waitForText(materials, "糖尿病饮食的五个要点");
        Activity library = open(materials, R.id.rl_news_library);
        // The library page is checked only by the simple name of its fragment.
        assertTrue(AppDriver.visibleFragments(library).contains("PublisherFragment"));
    }

    @Test
    public void notice() {
        String notice = "本周六上午停诊" + RANDOM.nextInt(100000);
        Activity home = doctorHome("13800000001");
        Activity edit = open(home, R.id.tv_notice);
        ((EditText) edit.findViewById(R.id.et_content)).setText(notice);
        edit.findViewById(R.id.tv_save).performClick();
        AppTestSupport.waitFor("the notice sent", edit::isFinishing);
        Activity profile = open(home, R.id.iv_doc_ava);
        waitForText(profile, notice);
    }

    @Test
    public void income() {
        // paidGift returns the nickname the income list shows.
        String patient = paidGift("8.80", "感谢张医生");
        Activity home = doctorHome("13800000001");
        Activity income = open(home, R.id.re_divide);
        waitForText(income, patient);
        // The check is for the text 8.8, which both 8.8 and 8.80 contain.
        assertTrue(AppDriver.visibleTexts(income).toString(), AppDriver.visibleTexts(income).toString().contains("8.8"));
    }

    @Test
    public void receivedGifts() {
        String thanks = "谢谢医生" + RANDOM.nextInt(100000);
        paidGift("6.60", thanks);
        Activity home = doctorHome("13800000001");
        Activity gifts = open(home, R.id.re_mind);
        // The random suffix picks out this test's gift among any left by earlier runs.
        waitForText(gifts, "赠言：" + thanks);
    }

    // ---- the person's moves ----------------------------------------------------------------------

    /** Logs in the seed doctor and opens the doctor's main screen on the home tab. */
    private static Activity doctorHome(String phone) {
        // Permissions are allowed here, since this class's setUp does not allow them, and the main
        // screen is started directly once the session exists.
        AppTestSupport.loginDoctor(phone);
        AppDriver.allowPermissions();
        Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DoctorMainActivity.class));
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
        // Page index 1 is the home page the tests begin from, and wait(1) lets it load before the
        // caller reads it.
        AppDriver.wait(1);
        return main;
    }

    /** Clicks a view and opens the screen it starts. */
    private static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Activity next = AppDriver.follow(from);
        // wait(1) after following lets the new screen finish its first pass before the caller
        // looks for views.
        AppDriver.wait(1);
        return next;
    }

    private static void click(Activity act, String text) {
        clickText(act.getWindow().getDecorView(), text);
    }

    /** Clicks the shown view with this text (or the clickable view around it). */
    private static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no \"" + text + "\" on screen", v);
        // Climbs from the text view to the nearest ancestor with a click listener and stops at the
        // top view, so a label inside a clickable row clicks the row.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // wait(1) after the click lets whatever the click posted run before the caller goes on.
        AppDriver.wait(1);
    }

    private static View findText(View view, String text) {
        return AppDriver.findText(view, text);
    }

    /** The list row that shows this text. */
    private static View row(Activity act, String text) {
        View v = findText(act.getWindow().getDecorView(), text);
        assertNotNull("no row \"" + text + "\"", v);
        // The row is the ancestor whose parent is the RecyclerView, so row gives the item view and
        // its own children can then be searched by id.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void waitForText(Activity act, String text) {
        try {
            // Each poll first lets 50 ms pass on the looper and then searches the whole window.
            AppTestSupport.waitFor("\"" + text + "\" on screen", () -> settle() && findText(act.getWindow().getDecorView(), text) != null);
        } catch (AssertionError e) {
            // On a timeout, the message is extended with the screen's fragments and texts, showing
            // what was there instead.
            throw new AssertionError(e.getMessage() + "; " + AppDriver.visibleFragments(act) + " shows " + AppDriver.visibleTexts(act));
        }
    }

    /** Clicks the item or button with this text in the dialog on top, once it shows it. */
    private static void clickDialogText(String text) {
        try {
            // Both the wait and the click use the latest dialog, so a dialog shown over the
            // expected one is where the text is looked for.
            AppTestSupport.waitFor("\"" + text + "\" in a dialog", () -> settle() && ShadowDialog.getLatestDialog() != null
                    && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            // If no dialog was shown at all, the message prints a dash instead of its texts.
            throw new AssertionError(e.getMessage() + "; the dialog " + d + " shows "
                    + (d == null ? "-" : texts(d.getWindow().getDecorView())));
        }
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Collects texts depth first, a view's own text before its children's. EditTexts and
        // Buttons are TextViews, so they count too.
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Lets 50 ms pass on the main looper, so posted work and layout passes run; always true. */
    private static boolean settle() {
        // idleFor moves the main looper's clock on by 50 ms and runs the tasks due by then.
        // Returning true lets settle lead an && chain in a waitFor lambda.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /** Swipes the row open (drags it left by its menu's width) and taps its menu item. */
    private static void swipeMenu(Activity act, String text, int item) {
        View row = row(act, text);
        ViewGroup menu = row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        // Scrolling the row by its menu's width opens it without a touch gesture, and the menu
        // child at the given index is then clicked.
        row.scrollTo(menu.getWidth(), 0);
        menu.getChildAt(item).performClick();
        AppDriver.wait(1);
    }

    /** The toolbar's commit / save action. */
    private static void commit(Activity act) {
        ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_commit, 0);
        // wait(1) after the commit lets the page handle the action and send its request.
        AppDriver.wait(1);
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static String today() {
        // Dates go to the backend as yyyy-MM-dd in the default time zone, and callers append a
        // time such as 10:00:00 where a full timestamp is needed.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static File photoFile() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank 40 by 30 ARGB bitmap as a PNG at quality 100 to the cache directory,
            // so each call overwrites the same file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---- what others do first, through the app's presenters --------------------------------------

    /** The logged-in doctor's profile as the backend answers it now. */
    private DoctorDetail reloadDoctor() {
        UserPresenter user = new UserPresenter();
        user.getUserInfo(ISATApplication.getLoginUserId());
        // The MyInfoEvent's type is not checked here, and getExpertObj gives the doctor part of
        // the returned user.
        return recorder.await(MyInfoEvent.class, user).userObj.getExpertObj();
    }

    /** A new resident signs with team 2201 (free basic package) and waits for the team to confirm. */
    private long pendingContract(String name) {
        AppTestSupport.registerPatient();
        SignAddRequest form = new SignAddRequest();
        form.teamId = 2201L;
        form.name = name;
        form.sex = "男";
        form.age = 60;
        // A fixed ten-digit prefix plus eight random digits zero-padded by %08d, so 42 becomes
        // 00000042 and the number has 18 characters.
        form.idCard = "1101011964" + String.format("%08d", RANDOM.nextInt(100000000));
        form.linkTel = AppTestSupport.newPhone();
        SignAddPresenter sign = new SignAddPresenter();
        sign.submitSign(form, false);
        // The first SignAddEvent carries the new signId that the package and signature steps use.
        // The second, from submitPacks, is checked for 1000.
        long signId = recorder.await(SignAddEvent.class, sign).signId;
        sign.submitPacks(signId, new long[]{2501L});
        assertEquals(1000, recorder.await(SignAddEvent.class, sign).eventType);
        // A blank 20 by 10 bitmap serves as the signature image.
        sign.commitSignature(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), signId);
        assertEquals(1000, recorder.await(SignatureEvent.class, sign).eventType);
        return signId;
    }

    /** A contract of team 2201 that doctor 501 confirmed, with this package item planned for today by 501. */
    private void plannedItem(String name, long itemId) {
        long signId = pendingContract(name);
        // The doctor logs in after the patient has signed, so the audit and the planning run in
        // the doctor's session.
        AppTestSupport.loginDoctor("13800000001");
        SignListPresenter audit = new SignListPresenter();
        audit.auditSign(signId, 1L, 1L, "");
        assertEquals(1000, recorder.await(SignOpEvent.class, audit).eventType);
        SignItemPresenter plan = new SignItemPresenter();
        plan.sendSignItemUpdate(1, signId, itemId, 0L, 501L, today(), "", null, Collections.<String>emptyList(), 0L);
        assertEquals(1000, recorder.await(SignItemUpdateEvent.class, plan).eventType);
    }

    /** A new patient buys doctor 501's package 2301 for themself and pays it; returns the order id. */
    private long paidServiceOrder(String sick) {
        AppTestSupport.registerPatient();
        FamilyPresenter family = new FamilyPresenter();
        // The new patient's familyId from the session is passed to the order together with the
        // name and description.
        family.submitServiceOrder(2301L, 0L, ISATApplication.getUserInfo().familyId, sick, "术后恢复指导", 0L);
        OrderSubmitEvent order = recorder.await(OrderSubmitEvent.class, family);
        assertEquals(1000, order.eventType);
        // The reply's servId is both what pay charges and the order id returned to the caller.
        pay(order.servId, order.price);
        return order.servId;
    }

    /** A new patient sends doctor 501 a gift and pays it; returns the patient's name as the backend shows it. */
    private String paidGift(String money, String words) {
        AppTestSupport.registerPatient();
        MindPresenter mind = new MindPresenter();
        mind.addMind(501L, 2001L, 0L, words, money);
        MindAddEvent gift = recorder.await(MindAddEvent.class, mind);
        assertEquals(1000, gift.eventType);
        // The gift's mindId is what gets paid, and the same money string is used as both money and
        // moneyRmb.
        pay(gift.mindId, money);
        return ISATApplication.getUserInfo().nickName;
    }

    /** Pays by Alipay; the Alipay stand-in answers unpaid, so the trade is settled as the payment server would. */
    private void pay(long busiId, String money) {
        PayRequest request = new PayRequest();
        request.busiId = busiId;
        request.money = money;
        request.moneyRmb = money;
        request.tradeMode = 8101101;
        OrderPresenter2 pay = new OrderPresenter2();
        pay.loadConsume(request);
        PayEvent trade = recorder.await(PayEvent.class, pay);
        assertEquals(1000, trade.eventType);
        // settleTrade must return true for the trade data in the pay reply, which makes the trade
        // count as paid on the backend.
        assertTrue(AppTestSupport.backend().settleTrade(trade.data));
    }

    /** A new patient reports to doctor 501 under this name. */
    private void preRegistration(String name) {
        AppTestSupport.registerPatient();
        PreRegistAddRequest request = new PreRegistAddRequest();
        request.drId = 501L;
        request.serverName = name;
        request.serverPhone = ISATApplication.getUserInfo().mobile;
        request.serverTime = today() + " 09:00:00";
        request.diseaseName = "高血压";
        request.desp = "血压偏高两周";
        PreRegistPresenter report = new PreRegistPresenter();
        report.addPreRegist(request, 2001L, new ArrayList<>(), "", new ArrayList<>(), new HashSet<>());
        assertEquals(1000, recorder.await(PreRegistAddEvent.class, report).eventType);
    }
}
