package com.valdeza.ehealth.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valdeza.ehealth.ApiException;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.model.entity.Category;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.org.AdvPic;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.ui.activity.CaptureActivity;
import com.valdeza.ehealth.ui.activity.CommonContactActivity;
import com.valdeza.ehealth.ui.activity.DialogActivity;
import com.valdeza.ehealth.ui.activity.DoctorMainActivity;
import com.valdeza.ehealth.ui.activity.FamilyDetailActivity;
import com.valdeza.ehealth.ui.activity.ISatCommonActivity;
import com.valdeza.ehealth.ui.activity.ISatResizeCommonActivity;
import com.valdeza.ehealth.ui.activity.LoginActivity;
import com.valdeza.ehealth.ui.activity.MainActivity;
import com.valdeza.ehealth.ui.activity.MinePlanActivity;
import com.valdeza.ehealth.ui.activity.NewsSearchActivity;
import com.valdeza.ehealth.ui.activity.OrgHomeActivity;
import com.valdeza.ehealth.ui.activity.PlanDetailActivity;
import com.valdeza.ehealth.ui.activity.SignListActivity;
import com.valdeza.ehealth.ui.activity.WebActivity;
import com.valdeza.ehealth.ui.activity.tim.ChatTabActivity;
import com.valdeza.ehealth.ui.fragment.TabsFragment;
import com.valdeza.ehealth.ui.coupon.CouponListFragment;
import com.valdeza.ehealth.ui.doctor.DoctorDetailFragment2;
import com.valdeza.ehealth.ui.doctor.FavoriteDoctorFragment;
import com.valdeza.ehealth.ui.doctor.LoginFragment;
import com.valdeza.ehealth.ui.home.MoreOrgFragment;
import com.valdeza.ehealth.ui.news.NewsListFragment;
import com.valdeza.ehealth.ui.fragment2.OrderListFragment;
import com.valdeza.ehealth.ui.preregist.PreRegistListFragment;
import com.valdeza.ehealth.ui.service.ServiceOrderListFragment2;

import java.util.ArrayList;

/**
 * 各类页面跳转的启动方法。
 */
public class ActivityLauncher
{

    /**
     * 打开一个公共页面（不带参数），对应 ISatCommonActivity。
     *
     * @param context           上下文
     * @param activityClassName Fragment 的类名（作为 type 传给公共页面容器）
     */
    public static void startCommonPage(Context context, String activityClassName)
    {
        // Passes a null bundle, so the container still receives a "bundle" extra, but its value is
        // null.
        startCommonPageWithBundle(context, activityClassName, null);
    }

    /**
     * 打开一个公共页面（不带参数），可选择使用 ISatResizeCommonActivity 容器。
     *
     * @param context           上下文
     * @param fragmentClassName Fragment 的类名
     * @param resize            是否使用 ISatResizeCommonActivity 容器
     */
    public static void startCommonPageResize(Context context, String fragmentClassName, boolean resize)
    {
        // Neither forces a new task nor passes arguments; only the container choice varies.
        startCommonPageOptions(context, fragmentClassName, null, false, resize);
    }

    /**
     * 打开一个公共页面并携带参数 Bundle。
     *
     * @param context           上下文
     * @param fragmentClassName Fragment 的类名
     * @param bundle            传给页面的参数
     */
    public static void startCommonPageWithBundle(Context context, String fragmentClassName, Bundle bundle)
    {
        startCommonPageOptions(context, fragmentClassName, bundle, false, false);
    }

    /**
     * 打开一个公共页面并携带参数，可强制在新任务栈中启动。
     *
     * @param context           上下文
     * @param fragmentClassName Fragment 的类名
     * @param bundle            传给页面的参数
     * @param newTask           是否强制在新任务栈中启动
     */
    public static void startCommonPageWithBundleFlag(Context context, String fragmentClassName,
                                                     Bundle bundle, boolean newTask)
    {
        startCommonPageOptions(context, fragmentClassName, bundle, newTask, false);
    }

    /**
     * 打开公共页面的统一入口。
     *
     * @param context           上下文
     * @param fragmentClassName Fragment 的类名
     * @param bundle            传给页面的参数
     * @param newTask           是否开启新任务栈
     * @param resize            是否使用 ISatResizeCommonActivity 容器
     */
    public static void startCommonPageOptions(Context context, String fragmentClassName, Bundle bundle,
                                              boolean newTask, boolean resize)
    {
        // The "type" and "bundle" extra keys are also written by startCommonPageForResult and
        // buildCommonIntentOptions, so rename them in all three together.
        Intent intent = new Intent(context, resize ? ISatResizeCommonActivity.class : ISatCommonActivity.class);
        // The fragment class name travels as the "type" string; the container receives it as is.
        String type = fragmentClassName;
        intent.putExtra("type", type);
        intent.putExtra("bundle", bundle);
        // Android refuses to start an activity from a non-Activity context, such as the
        // application, without this flag. Such callers must pass newTask true.
        if (newTask)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开广告/运营图对应的活动页面（WebActivity）。
     *
     * @param context 上下文
     * @param pic     广告图信息
     */
    public static void openAdPage(Context context, AdvPic pic)
    {
        // The whole AdvPic goes under the "ad" key; WebActivity gets no separate URL extra from
        // here.
        Intent it = new Intent(context, WebActivity.class);
        it.putExtra("ad", pic);
        context.startActivity(it);
    }

    /**
     * 为结果而打开一个公共页面（携带 requestCode 等待回调）。
     *
     * @param activity          Activity 上下文
     * @param fragmentClassName Fragment 的类名
     * @param bundle            传给页面的参数
     * @param requestCode       请求码
     */
    public static void startCommonPageForResult(Activity activity, String fragmentClassName,
                                                Bundle bundle, int requestCode)
    {
        // Always uses ISatCommonActivity and never sets FLAG_ACTIVITY_NEW_TASK. The result comes
        // back to this activity's onActivityResult with requestCode.
        Intent intent = new Intent(activity, ISatCommonActivity.class);
        String type = fragmentClassName;
        intent.putExtra("type", type);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开医生详情页。
     *
     * @param context 上下文
     * @param drId    医生 ID
     * @param type    类型
     */
    public static void openDoctorDetail(Context context, long drId, long type)
    {
        // This "type" is a long inside the bundle, separate from the "type" string extra that
        // names the fragment container's page.
        Bundle bundle = new Bundle();
        bundle.putLong("type", type);
        bundle.putLong("drId", drId);
        startCommonPageWithBundle(context, DoctorDetailFragment2.class.getName(), bundle);
    }

    /**
     * 打开医生详情页（默认类型）。
     *
     * @param context 上下文
     * @param drId    医生 ID
     */
    public static void openDoctorDetailDefault(Context context, long drId)
    {
        // Type 0 is what callers get when they do not pick one.
        openDoctorDetail(context, drId, 0L);
    }

    /**
     * 打开常用联系人页面。
     *
     * @param context   上下文
     * @param groupType 分组类型
     */
    public static void openCommonContacts(Context context, long groupType)
    {
        // groupType is sent as a long extra, so the receiver must read it as a long.
        Intent intent = new Intent(context, CommonContactActivity.class);
        intent.putExtra("groupType", groupType);
        context.startActivity(intent);
    }

    /**
     * 构建公共页面的 Intent（不带参数）。
     *
     * @param context           上下文
     * @param fragmentClassName Fragment 的类名
     * @return 组装好的 Intent
     */
    public static Intent buildCommonIntent(Context context, String fragmentClassName)
    {
        // Same result as buildCommonIntentWithBundle with a null bundle.
        return buildCommonIntentWithBundle(context, fragmentClassName, null);
    }

    /**
     * 构建公共页面的 Intent（带参数）。
     *
     * @param context           上下文
     * @param fragmentClassName Fragment 的类名
     * @param bundle            传给页面的参数
     * @return 组装好的 Intent
     */
    public static Intent buildCommonIntentWithBundle(Context context, String fragmentClassName, Bundle bundle)
    {
        return buildCommonIntentOptions(context, fragmentClassName, bundle, false);
    }

    /**
     * 构建公共页面 Intent 的统一入口。
     *
     * @param context           上下文
     * @param fragmentClassName Fragment 的类名
     * @param bundle            传给页面的参数
     * @param resize            是否使用 ISatResizeCommonActivity 容器
     * @return 组装好的 Intent
     */
    public static Intent buildCommonIntentOptions(Context context, String fragmentClassName, Bundle bundle,
                                                  boolean resize)
    {
        // Builds the same intent as startCommonPageOptions but does not start it and never adds
        // FLAG_ACTIVITY_NEW_TASK. The caller adds any flags and starts it.
        Intent intent = new Intent(context, resize ? ISatResizeCommonActivity.class : ISatCommonActivity.class);
        String type = fragmentClassName;
        intent.putExtra("type", type);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    // ========== 主页面 / 登录 ==========

    /**
     * 打开应用主页面，默认位置 -1。
     *
     * @param context 上下文
     */
    public static void openMainPage(Context context)
    {
        // A doctor account (the user has an expertObj) works in DoctorMainActivity.
        if (ISATApplication.getExpertDetail() != null) {
            context.startActivity(new Intent(context, DoctorMainActivity.class));
            return;
        }
        // -1 is what these overloads send when no tab is requested.
        openMainPageWithState(context, false, -1);
    }

    /**
     * 打开应用主页面并跳转到指定的 tab 位置。
     *
     * @param context  上下文
     * @param position 目标 tab 位置
     */
    public static void openMainPageAt(Context context, int position)
    {
        openMainPageWithState(context, false, position);
    }

    /**
     * 打开应用主页面，并标识是否为重新登录进入。
     *
     * @param context  上下文
     * @param reLogin  是否为重新登录
     */
    public static void openMainPageRelogin(Context context, boolean reLogin)
    {
        // Position stays -1, so a re-login entry never selects a tab by itself.
        openMainPageWithState(context, reLogin, -1);
    }

    /**
     * 打开应用主页面的统一入口，带状态和位置参数。
     *
     * @param context  上下文
     * @param reLogin  是否为重新登录
     * @param position 目标 tab 位置
     */
    public static void openMainPageWithState(Context context, boolean reLogin, int position)
    {
        Intent intent = new Intent(context, MainActivity.class);
        // Both extras are always written, so MainActivity always finds "reLogin" and "position".
        intent.putExtra("reLogin", reLogin);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * 打开登录页，指定要显示的 tab。
     *
     * @param context 上下文
     * @param tabName 要显示的 tab 名称（对应 Fragment 类名）
     */
    public static void openLoginTab(Context context, String tabName)
    {
        Intent it = new Intent(context, LoginActivity.class);
        // 告诉登录页要展示哪个 tab
        it.putExtra("tabName", tabName);
        context.startActivity(it);
    }

    /**
     * 打开登录页（默认显示登录 tab）。
     *
     * @param context 上下文
     */
    public static void openLoginPage(Context context)
    {
        // The default tab is chosen by LoginFragment's class name, so renaming that class changes
        // this value.
        openLoginTab(context, LoginFragment.class.getName());
    }

    // ========== 搜索 / 扫码 ==========

    /**
     * 打开资讯搜索页，默认关键词类型 0。
     *
     * @param context 上下文
     * @param key     搜索关键词
     */
    public static void openNewsSearch(Context context, String key)
    {
        // Key type 0 is the default for plain keyword searches from this overload.
        openNewsSearchWithType(context, key, 0);
    }

    /**
     * 打开资讯搜索页，指定关键词类型。
     *
     * @param context  上下文
     * @param key      搜索关键词
     * @param keyType  关键词类型
     */
    public static void openNewsSearchWithType(Context context, String key, int keyType)
    {
        Intent it = new Intent(context, NewsSearchActivity.class);
        it.putExtra("key", key);
        // keyType goes as an int extra, so the receiver must read it as an int.
        it.putExtra("keyType", keyType);
        context.startActivity(it);
    }

    /**
     * 打开扫码页面。
     *
     * @param context 上下文
     */
    public static void openCapture(Context context)
    {
        context.startActivity(new Intent(context, CaptureActivity.class));
    }


    // ========== 订单列表 ==========

    /**
     * 打开订单分类列表（全部 / 未支付 / 未确认 / 咨询中 / 已完成）。
     *
     * @param context    上下文
     * @param userId 用户 ID
     */
    public static void openOrderCategories(Context context, long userId)
    {
        // Every tab reuses OrderListFragment and differs only by its label and code string. The
        // completed tab uses the code "45".
        final ArrayList<Category> categories = new ArrayList<Category>();
        final Category all = Category.createCategory(1, ISATApplication.getInstance().getString(R.string.all), "0", userId, null, OrderListFragment.class.getName());
        final Category unpay = Category.createCategory(1, ISATApplication.getInstance().getString(R.string.unpay), "1", userId, null, OrderListFragment.class.getName());
        final Category confirm = Category.createCategory(1, ISATApplication.getInstance().getString(R.string.unconfirm), "2", userId, null, OrderListFragment.class.getName());
        final Category appointing = Category.createCategory(1, ISATApplication.getInstance().getString(R.string.advicing), "3", userId, null, OrderListFragment.class.getName());
        final Category complete = Category.createCategory(1, ISATApplication.getInstance().getString(R.string.complete), "45", userId, null, OrderListFragment.class.getName());
        // The order of add calls is the order the tabs appear.
        categories.add(all);
        categories.add(unpay);
        categories.add(confirm);
        categories.add(appointing);
        categories.add(complete);
        Bundle b = new Bundle();
        // "categories" and "title" are the keys every TabsFragment launch in this class uses.
        b.putParcelableArrayList("categories", categories);
        b.putString("title", ISATApplication.getInstance().getString(R.string.mine_order));
        startCommonPageWithBundle(context, TabsFragment.class.getName(), b);
    }

    // ========== 收藏 / 关注 ==========

    /**
     * 打开我的收藏列表（机构 / 医生 / 资讯三个 tab）。
     *
     * @param context    上下文
     * @param userId 用户标识
     */
    public static void openCollectList(Context context, String userId)
    {
        final ArrayList<Category> categories = new ArrayList<Category>();
        // The doctor tab uses a different createCategory overload, one that also takes
        // 1000100105L. openFocusList uses the same value for its personal tab.
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.org), "collect", MoreOrgFragment.class.getName(), userId));
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.doctor), "doctor", FavoriteDoctorFragment.class.getName(), 1000100105L, userId));
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.news), "collect", NewsListFragment.class.getName(), userId));
        Bundle b = new Bundle();
        b.putParcelableArrayList("categories", categories);
        b.putString("title", ISATApplication.getInstance().getString(R.string.mine_collect));
        startCommonPageWithBundle(context, TabsFragment.class.getName(), b);
    }

    /**
     * 打开优惠券列表（未使用 / 已使用 / 已过期三个 tab）。
     *
     * @param context 上下文
     */
    public static void openCouponList(Context context)
    {
        final ArrayList<Category> categories = new ArrayList<Category>();
        // The codes are 1, 2 and 0 in display order, so the expired tab, code 0, comes last. All
        // three pass 10001L, as the patient report tabs do.
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.unuse), String.valueOf(1L), CouponListFragment.class.getName(), 10001L));
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.used), String.valueOf(2L), CouponListFragment.class.getName(), 10001L));
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.expire), String.valueOf(0L), CouponListFragment.class.getName(), 10001L));
        Bundle b = new Bundle();
        b.putParcelableArrayList("categories", categories);
        b.putString("title", ISATApplication.getInstance().getString(R.string.coupon));
        startCommonPageWithBundle(context, TabsFragment.class.getName(), b);
    }

    /**
     * 打开服务订单状态列表（全部 / 未支付 / 未确认 / 已取消 / 服务中 / 已完成）。
     *
     * @param context 上下文
     */
    public static void openOrderStatusList(Context context)
    {
        final ArrayList<Category> categories = new ArrayList<Category>();
        // Codes 0 to 5 follow the tab order, and the user argument is always 0L.
        categories.add(Category.createCategory(1, ISATApplication.getInstance().getString(R.string.all), String.valueOf(0L), 0L, null, ServiceOrderListFragment2.class.getName()));
        categories.add(Category.createCategory(1, ISATApplication.getInstance().getString(R.string.unpay), String.valueOf(1L), 0L, null, ServiceOrderListFragment2.class.getName()));
        categories.add(Category.createCategory(1, ISATApplication.getInstance().getString(R.string.unconfirm), String.valueOf(2L), 0L, null, ServiceOrderListFragment2.class.getName()));
        categories.add(Category.createCategory(1, ISATApplication.getInstance().getString(R.string.canceled), String.valueOf(3L), 0L, null, ServiceOrderListFragment2.class.getName()));
        categories.add(Category.createCategory(1, ISATApplication.getInstance().getString(R.string.serving), String.valueOf(4L), 0L, null, ServiceOrderListFragment2.class.getName()));
        categories.add(Category.createCategory(1, ISATApplication.getInstance().getString(R.string.complete), String.valueOf(5L), 0L, null, ServiceOrderListFragment2.class.getName()));
        Bundle b = new Bundle();
        b.putParcelableArrayList("categories", categories);
        b.putString("title", ISATApplication.getInstance().getString(R.string.mine_order));
        startCommonPageWithBundle(context, TabsFragment.class.getName(), b);
    }

    // ========== 签约相关 ==========

    /**
     * 打开签约列表页。
     *
     * @param context  上下文
     * @param position 目标位置/tab
     */
    public static void openSignList(Context context, int position)
    {
        Intent it = new Intent(context, SignListActivity.class);
        // 需要跳转到的 tab 位置
        it.putExtra("position", position);
        context.startActivity(it);
    }

    /**
     * 打开患者报告列表（全部 / 未确认 / 已拒绝 / 已同意）。
     *
     * @param context 上下文
     */
    public static void openPatientReportList(Context context)
    {
        final ArrayList<Category> categories = new ArrayList<Category>();
        // Codes 0 to 3 follow the tab order: all, unconfirmed, refused, agreed.
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.all), String.valueOf(0L), PreRegistListFragment.class.getName(), 10001L));
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.unconfirm), String.valueOf(1L), PreRegistListFragment.class.getName(), 10001L));
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.refused), String.valueOf(2L), PreRegistListFragment.class.getName(), 10001L));
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.agreed), String.valueOf(3L), PreRegistListFragment.class.getName(), 10001L));
        Bundle b = new Bundle();
        b.putParcelableArrayList("categories", categories);
        b.putString("title", ISATApplication.getInstance().getString(R.string.patient_report));
        startCommonPageWithBundle(context, TabsFragment.class.getName(), b);
    }

    // ========== 服务计划 ==========

    /**
     * 打开某条签约信息对应的服务计划列表。
     *
     * @param context 上下文
     * @param info    签约信息
     */
    public static void openServicePlan(Context context, SignInfo info)
    {
        Bundle bundle = new Bundle();
        // info must not be null, because the next line reads its fields.
        bundle.putParcelable("signInfo", info);
        // A null clientName is rendered by Java string concatenation as "null", giving the title
        // "null" followed by the fixed suffix.
        bundle.putString("title", info.clientName + "的服务计划");
        // This flag is always true from here; no caller of this method can turn it off.
        bundle.putBoolean("performance", true);
        // No "categories" list is put in this bundle, unlike the other TabsFragment launches.
        startCommonPageWithBundle(context, TabsFragment.class.getName(), bundle);
    }


    // ========== 错误信息提取 ==========

    /**
     * 从事件中提取错误提示信息。
     * <p>
     * 优先从 ApiException 中取 message，否则返回 error_network 文案。
     * </p>
     *
     * @param context 上下文
     * @param event   基础事件对象
     * @return 错误提示文本
     */
    public static String getErrorMessage(Context context, BaseEvent event)
    {
        // The network error text is the default. It is replaced only by a non-null message from an
        // ApiException. event itself must not be null.
        String message = context.getString(R.string.error_network);
        final Throwable t = event.throwable;
        // A null throwable, or any other exception type, keeps the default text.
        if (t != null && t instanceof ApiException)
        {
            final ApiException ex = (ApiException) t;
            if (ex.message != null)
            {
                message = ex.message;
            }
        }
        return message;
    }

    // ========== 计划详情 / 我的计划 ==========

    /**
     * 打开计划详情页（drId / userId 传 0）。
     *
     * @param context 上下文
     * @param planId  计划 ID
     */
    public static void openPlanDetail(Context context, long planId)
    {
        // drId and userId are sent as 0 when the caller has neither.
        openPlanDetailWithIds(context, planId, 0, 0);
    }

    /**
     * 打开计划详情页（带医生 ID 和用户 ID）。
     *
     * @param context 上下文
     * @param planId  计划 ID
     * @param drId    医生 ID
     * @param userId  用户 ID
     */
    public static void openPlanDetailWithIds(Context context, long planId, long drId, long userId)
    {
        Intent it = new Intent(context, PlanDetailActivity.class);
        it.putExtra("planId", planId);
        it.putExtra("drId", drId);
        it.putExtra("userId", userId);
        context.startActivity(it);
    }

    /**
     * 打开计划详情页（按 account 标识用户）。
     *
     * @param context 上下文
     * @param planId  计划 ID
     * @param account 用户账号
     */
    public static void openPlanDetailByAccount(Context context, long planId, String account)
    {
        // Only planId and account are set. drId and userId are absent here rather than 0, unlike
        // openPlanDetailWithIds.
        Intent it = new Intent(context, PlanDetailActivity.class);
        it.putExtra("planId", planId);
        it.putExtra("account", account);
        context.startActivity(it);
    }

    /**
     * 打开我的计划列表（不指定账号）。
     *
     * @param context 上下文
     */
    public static void openMinePlan(Context context)
    {
        // Sends an explicit null "account" extra rather than leaving the key out.
        openMinePlanByAccount(context, null);
    }

    /**
     * 打开指定用户的计划列表。
     *
     * @param context 上下文
     * @param account 用户账号
     */
    public static void openMinePlanByAccount(Context context, String account)
    {
        Intent intent = new Intent(context, MinePlanActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    // ========== 家庭相关 ==========

    /**
     * 打开家庭详情页。
     *
     * @param context  上下文
     * @param family   家庭信息
     * @param position 位置
     */
    public static void openFamilyDetail(Context context, FamilyInfo family, int position)
    {
        Intent it = new Intent(context, FamilyDetailActivity.class);
        it.putExtra("familyInfo", family);
        it.putExtra("position", position);
        context.startActivity(it);
    }

    /**
     * 打开机构首页（通过 OrgInfo 对象）。
     *
     * @param context 上下文
     * @param orgInfo 机构信息
     */
    public static void openOrgHome(Context context, OrgInfo orgInfo)
    {
        // 委托给通过机构 ID 打开的重载方法
        openOrgHomeById(context, orgInfo.orgId);
    }

    /**
     * 通过机构 ID 打开机构首页，默认显示第一个 tab。
     *
     * @param context 上下文
     * @param orgId   机构 ID
     */
    public static void openOrgHomeById(Context context, long orgId)
    {
        // Tab 0 is the first tab.
        openOrgHomeAtTab(context, orgId, 0);
    }

    /**
     * 通过机构 ID 打开机构首页，并定位到指定的 tab。
     *
     * @param context 上下文
     * @param orgId   机构 ID
     * @param tabPosition  目标 tab 位置
     */
    public static void openOrgHomeAtTab(Context context, long orgId, int tabPosition)
    {
        Intent it = new Intent(context, OrgHomeActivity.class);
        // orgId is a long extra and tabPosition an int extra, so the receiver must read them with
        // the matching types.
        it.putExtra("orgId", orgId);
        it.putExtra("tabPosition", tabPosition);
        context.startActivity(it);
    }

    /**
     * 打开对话框页。
     *
     * @param context 上下文
     */
    public static void openDialog(Context context)
    {
        context.startActivity(new Intent(context, DialogActivity.class));
    }

    /**
     * 打开聊天页面。
     *
     * @param context 上下文
     * @param userId  聊天对象的用户 ID
     */
    public static void openChat(Context context, long userId)
    {
        Intent intent = new Intent(context, ChatTabActivity.class);
        // userId is sent as a long extra, so ChatTabActivity must read it as a long.
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * 打开关注列表（个人关注 / 健康号关注两个 tab）。
     *
     * @param context 上下文
     */
    public static void openFocusList(Context context)
    {
        final ArrayList<Category> categories = new ArrayList<Category>();
        // Each tab passes its value twice, once as a string code and once as a long. Keep the two
        // in step when changing either.
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.personal), String.valueOf(1000100105L), FavoriteDoctorFragment.class.getName(), 1000100105L));
        categories.add(Category.createCategory(ISATApplication.getInstance().getString(R.string.health_number), String.valueOf(1000100104L), FavoriteDoctorFragment.class.getName(), 1000100104L));
        Bundle b = new Bundle();
        b.putParcelableArrayList("categories", categories);
        b.putString("title", ISATApplication.getInstance().getString(R.string.focus_text));
        startCommonPageWithBundle(context, TabsFragment.class.getName(), b);
    }

}
