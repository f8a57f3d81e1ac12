/*
 * Checks rules of the app's core directly against their utility classes. It covers AccountService
 * saving a user and the login state that sets, OrderUtil picking a fund by type, and HealthUtil's
 * blood-pressure levels, blood-sugar labels and age. It also covers DateUtil2's day comparison,
 * formatting and parsing. Each assertion pins one boundary with concrete values, so a changed
 * threshold shows up as a single failing line.
 */
package com.valdeza.ehealth;

import com.valdeza.ehealth.model.entity.order.Fund;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.HealthUtil;
import com.valdeza.ehealth.util.OrderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the app's core that the jobs rest on, with the real ISATApplication from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void accountServiceKeepsTheUserInTheLocalDatabase() {
        UserInfo user = new UserInfo();
        user.userId = 42;
        user.familyId = 7;
        user.tid = "tid-42";
        user.account = "13900000042";
        // saveUser sets the login state at once, while the database row appears later and is
        // polled for below.
        new AccountService().saveUser(user);
        assertTrue(ISATApplication.isLoggedIn());
        assertEquals(42, ISATApplication.getLoginUserId());

        AppTestSupport.waitFor("the saved user", () -> new AccountService().loadUser() != null
                && new AccountService().loadUser().userId == 42);
        UserInfo loaded = new AccountService().loadUser();
        assertEquals(42, loaded.userId);
        assertEquals("tid-42", loaded.tid);

        // a user without a tid is not saved
        UserInfo noTid = new UserInfo();
        noTid.userId = 43;
        new AccountService().saveUser(noTid);
        // Still 42: saving a user without a tid left the logged-in user as it was.
        assertEquals(42, ISATApplication.getLoginUserId());
    }

    @Test
    public void theSpecialFundIsTheLastOfItsType() {
        Fund cash = new Fund();
        cash.fundType = 8103000;
        Fund first = new Fund();
        first.fundType = 8103100;
        Fund last = new Fund();
        last.fundType = 8103100;
        // Two funds share type 8103100, and the later one in list order is returned; a list
        // without that type, and a null list, both give null.
        assertSame(last, OrderUtil.findSpecialFund(Arrays.asList(first, cash, last)));
        assertNull(OrderUtil.findSpecialFund(Collections.singletonList(cash)));
        assertNull(OrderUtil.findSpecialFund(null));
    }

    @Test
    public void healthRules() {
        assertEquals(0, HealthUtil.getBloodPressureLevel(89, 60));
        // 119 over 80 gives 1 and 120 over 80 gives 2, so at that diastolic a systolic of 120 is
        // where level 2 begins.
        assertEquals(1, HealthUtil.getBloodPressureLevel(119, 80));
        assertEquals(2, HealthUtil.getBloodPressureLevel(120, 80));
        assertEquals(3, HealthUtil.getBloodPressureLevel(159, 95));
        assertEquals(5, HealthUtil.getBloodPressureLevel(180, 110));

        // The same reading of 8.0 is high under 1025102 and normal under 1025105, so the first
        // argument selects the limits.
        assertEquals(R.string.high_blood_sugar, HealthUtil.getBloodSugarStringRes(1025102L, 8.0f));
        assertEquals(R.string.normal_blood_sugar, HealthUtil.getBloodSugarStringRes(1025105L, 8.0f));
        assertEquals(R.string.low_blood_sugar, HealthUtil.getBloodSugarStringRes(1025105L, 4.4f));

        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        // One day short of the thirtieth birthday, so the age is still 29.
        birthday.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(29, HealthUtil.getAgeFromBirthday(DateUtil2.formatDate(birthday.getTimeInMillis())));
    }

    @Test
    public void dateRules() {
        Calendar a = Calendar.getInstance();
        a.set(2024, Calendar.MARCH, 5, 8, 0);
        Calendar b = Calendar.getInstance();
        b.set(2024, Calendar.MARCH, 5, 23, 59);
        // 8:00 and 23:59 of one date count as the same day; a day later they do not.
        assertTrue(DateUtil2.isSameDay(a.getTime(), b.getTime()));
        b.add(Calendar.DAY_OF_YEAR, 1);
        assertFalse(DateUtil2.isSameDay(a.getTime(), b.getTime()));
        assertEquals("2024-03-05", DateUtil2.formatDate(a.getTimeInMillis()));
        // Only the day of month is compared, so the time fields of a do not matter.
        assertEquals(a.get(Calendar.DAY_OF_MONTH), DateUtil2.parseDateToCalendar("2024-03-05").get(Calendar.DAY_OF_MONTH));
    }
}
