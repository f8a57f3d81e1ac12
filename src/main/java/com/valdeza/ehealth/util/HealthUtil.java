/*
 * Health calculations and display mappings: age from a birthday string, BMI and blood-pressure
 * levels, blood-sugar ratings, and lookups from numeric meal, meal-time-slot and sport codes to
 * strings, colors and drawables. The time-of-day methods build today's boundary times as strings
 * with DateUtil2.formatDate and parse them with DateUtil2.parseDateTimeToCalendar before comparing
 * epoch milliseconds. getMealTimeSlot returns the slot codes that getMealTimeName, getMealTimeText
 * and the blood-sugar methods accept, and getMealType returns the codes getMealName reads.
 * Localized text is read through ISATApplication.getInstance().
 */
package com.valdeza.ehealth.util;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class HealthUtil {

    /**
     * Pattern 0.0 always prints one decimal and at least one integer digit, rounding half-even:
     * 3.14159 gives 3.1, 0.25 gives 0.2 and 12 gives 12.0.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public static String formatOneDecimal(float num) {
        return decimalFormat.format(num);
    }

    /**
     * Age is the year difference, minus one if today's month and day are still before the birthday's.
     * For example, born 2000-06-15 and checked on 2024-06-14 gives 24 - 1 = 23. A future birthday
     * returns -1, and an unparsable string parses to now and gives 0.
     */
    public static int getAgeFromBirthday(String birthDayString) {

        Date birthDay = DateUtil2.parseDate(birthDayString);
        Calendar cal = Calendar.getInstance();
        Calendar bornCal = Calendar.getInstance();
        int age = 0;
        if (birthDay != null) {
            cal.setTime(new Date());
            bornCal.setTime(birthDay);
            // 出生日期晚于当前时间，无法计算
            if (bornCal.after(cal)) {
                return -1;
            }

            // 当前年分
            int nowYear = cal.get(Calendar.YEAR);
            // 生日年分
            int bornYear = bornCal.get(Calendar.YEAR);
            // 当前日期是出生年的第几天
            int nowDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
            // 出生日期是出生年的第几天
            int bornDayOfYear = bornCal.get(Calendar.DAY_OF_YEAR);
            System.out
                    .println("nowDayOfYear:" + nowDayOfYear + " bornDayOfYear:" + bornDayOfYear);
            age = nowYear - bornYear;

            if (cal.get(Calendar.MONTH) < bornCal.get(Calendar.MONTH)
                    || (cal.get(Calendar.MONTH) == bornCal.get(Calendar.MONTH)
                    && cal.get(Calendar.DAY_OF_MONTH) < bornCal.get(Calendar.DAY_OF_MONTH))) {
                age -= 1;
            }
        }
        return age;
    }

    /**
     * 18.5 or below is low, above 18.5 and below 28 standard, 28 or above high; only NaN fails
     * every comparison and reaches the empty string.
     */
    public static String getBmiCategory(float bmi) {
        if (bmi <= 18.5) {
            return ISATApplication.getInstance().getString(R.string.low_litter);
        } else if (bmi > 18.5 && bmi < 28) {
            return ISATApplication.getInstance().getString(R.string.standard);
        } else if (bmi >= 28) {
            return ISATApplication.getInstance().getString(R.string.high_litter);
        } else {
            return "";
        }
    }

    /**
     * Gender comes from the current UserInfo, defaulting to 1 when there is none; gender 1 cuts at
     * 17 and 23, any other value at 20 and 27, so 25 is high for gender 1 but standard otherwise,
     * and NaN falls through to standard.
     */
    public static String getBmiCategoryForGender(float bmi) {
        UserInfo userInfo = ISATApplication.getUserInfo();
        int gender = userInfo != null ? userInfo.gender : 1;
        if (gender == 1) {
            if (bmi <= 17) {
                return ISATApplication.getInstance().getString(R.string.low_litter);
            } else if (bmi > 17 && bmi < 23) {
                return ISATApplication.getInstance().getString(R.string.standard);
            } else if (bmi >= 23) {
                return ISATApplication.getInstance().getString(R.string.high_litter);
            }
        } else {
            if (bmi <= 20) {
                return ISATApplication.getInstance().getString(R.string.low_litter);
            } else if (bmi > 20 && bmi < 27) {
                return ISATApplication.getInstance().getString(R.string.standard);
            } else if (bmi >= 27) {
                return ISATApplication.getInstance().getString(R.string.high_litter);
            }
        }
        return ISATApplication.getInstance().getString(R.string.standard);
    }

    /**
     * Unknown slot codes give null, not an empty string.
     */
    public static String getMealTimeName(long mealTimeSlot) {
        if (mealTimeSlot == 1025101L) {
            return ISATApplication.getInstance().getString(R.string.dawn);
        } else if (mealTimeSlot == 1025102L) {
            return ISATApplication.getInstance().getString(R.string.breakfast_before);
        } else if (mealTimeSlot == 1025103L) {
            return ISATApplication.getInstance().getString(R.string.breakfast_after);
        } else if (mealTimeSlot == 1025104L) {
            return ISATApplication.getInstance().getString(R.string.lunch_before);
        } else if (mealTimeSlot == 1025105L) {
            return ISATApplication.getInstance().getString(R.string.lunch_after);
        } else if (mealTimeSlot == 1025106L) {
            return ISATApplication.getInstance().getString(R.string.dinner_before);
        } else if (mealTimeSlot == 1025107L) {
            return ISATApplication.getInstance().getString(R.string.dinner_after);
        }
        return null;
    }

    /**
     * Unknown types give an empty string.
     */
    public static String getMealName(int type) {
        String mealName = "";
        if (type == 3002101) {
            mealName = ISATApplication.getInstance().getString(R.string.breakfast);
        } else if (type == 3002102) {
            mealName = ISATApplication.getInstance().getString(R.string.lunch);
        } else if (type == 3002103) {
            mealName = ISATApplication.getInstance().getString(R.string.dinner);
        } else if (type == 3002104) {
            mealName = ISATApplication.getInstance().getString(R.string.add_meal);
        }
        return mealName;
    }

    // 1025101 dawn ... 1025107 after dinner, by today's time boundaries
    public static long getMealTimeSlot(long currentTime) {
        // Boundaries use today's date, not currentTime's, so any timestamp from an earlier day
        // yields 1025101 and any from a later day 1025107.
        Date date = new Date();
        String currentDateStr = DateUtil2.formatDate(date.getTime());
        String earlyDayStr = currentDateStr + " 05:00:00";
        String breakfastBeforeStr = currentDateStr + " 07:00:00";
        String breakfastAfterStr = currentDateStr + " 09:00:00";
        String lunchBeforeStr = currentDateStr + " 12:00:00";
        String lunchAfterStr = currentDateStr + " 14:00:00";
        String dinnerBefore = currentDateStr + " 18:00:00";
        long dawn = DateUtil2.parseDateTimeToCalendar(earlyDayStr).getTimeInMillis();
        long breakfastBefore = DateUtil2.parseDateTimeToCalendar(breakfastBeforeStr).getTimeInMillis();
        long breakfastAfter = DateUtil2.parseDateTimeToCalendar(breakfastAfterStr).getTimeInMillis();
        long lunchBefore = DateUtil2.parseDateTimeToCalendar(lunchBeforeStr).getTimeInMillis();
        long lunchAfter = DateUtil2.parseDateTimeToCalendar(lunchAfterStr).getTimeInMillis();
        long dinnerBeforeLong = DateUtil2.parseDateTimeToCalendar(dinnerBefore).getTimeInMillis();

        // Each upper boundary is inclusive: exactly 07:00 gives 1025102 and 08:30 gives 1025103.
        if (currentTime <= dawn) {
            return 1025101L;
        } else if (currentTime <= breakfastBefore) {
            return 1025102L;
        } else if (currentTime <= breakfastAfter) {
            return 1025103L;
        } else if (currentTime <= lunchBefore) {
            return 1025104L;
        } else if (currentTime <= lunchAfter) {
            return 1025105L;
        } else if (currentTime <= dinnerBeforeLong) {
            return 1025106L;
        } else {
            return 1025107L;
        }
    }

    //05:00-10:00  10:00-15:00  15:00-20:00  otherwise additional meal
    public static int getMealType(long currentTime) {

        Date date = new Date();
        String currentDateStr = DateUtil2.formatDate(date.getTime());
        String breakfastStr = currentDateStr + " 05:00:00";
        String lunchStr = currentDateStr + " 10:00:00";
        String dinnerStr = currentDateStr + " 15:00:00";
        String dawnStr = currentDateStr + " 20:00:00";
        long breakfast = DateUtil2.parseDateTimeToCalendar(breakfastStr).getTimeInMillis();
        long lunch = DateUtil2.parseDateTimeToCalendar(lunchStr).getTimeInMillis();
        long dinner = DateUtil2.parseDateTimeToCalendar(dinnerStr).getTimeInMillis();
        long dawn = DateUtil2.parseDateTimeToCalendar(dawnStr).getTimeInMillis();

        // Lower bounds are exclusive and upper bounds inclusive, so exactly 10:00 gives 3002101
        // and 12:00 gives 3002102; 05:00 or earlier and after 20:00 fall to 3002104.
        if (currentTime > breakfast && currentTime <= lunch) {
            return 3002101;
        } else if (currentTime > lunch && currentTime <= dinner) {
            return 3002102;
        } else if (currentTime > dinner && currentTime <= dawn) {
            return 3002103;
        } else {
            return 3002104;
        }
    }

    // sport types: 3001101 walk, 3001102 run, 3001103 swim, 3001104 ride
    public static int getSportDrawable(int sportType) {
        // Unknown types fall back to the same drawable as 3001101.
        if (sportType == 3001102) {
            return R.drawable.bg_sport_run;
        } else if (sportType == 3001104) {
            return R.drawable.bg_sport_ride;
        } else if (sportType == 3001101) {
            return R.drawable.bg_sport_foot;
        } else if (sportType == 3001103) {
            return R.drawable.bg_sport_swim;
        }
        return R.drawable.bg_sport_foot;
    }

    /**
     * The level is chosen by the systolic value: under 90 is 0, 90 to 119 is 1, 120 to 139 is 2,
     * 140 to 159 is 3, 160 to 179 is 4 and 180 or more is 5, so 135 gives 2.
     */
    public static int getBloodPressureLevel(int systolic, int relaxPress) {
        if (systolic >= 90 && systolic < 120) {
            return 1;
        } else if (systolic >= 120 && systolic <= 139) {
            return 2;
        } else if (systolic >= 140 && systolic <= 159) {
            return 3;
        } else if (systolic >= 160 && systolic <= 179) {
            return 4;
        } else if (systolic >= 180) {
            return 5;
        } else if (systolic < 90) {
            return 0;
        }
        return 0;
    }

    /**
     * 4.4 or below is low whatever the slot; slot 1025102 allows up to 7.0 as normal and every
     * other slot up to 10.0, so 8.0 is high in 1025102 but normal elsewhere.
     */
    public static int getBloodSugarStringRes(long mealTimeSlot, float bloodSugar) {
        if (bloodSugar <= 4.4F) {
            return R.string.low_blood_sugar;
        }
        if (mealTimeSlot == 1025102L) {
            if (bloodSugar <= 7.0) {
                return R.string.normal_blood_sugar;
            } else {
                return R.string.high_blood_sugar;
            }
        } else {
            if (bloodSugar <= 10.0) {
                return R.string.normal_blood_sugar;
            } else {
                return R.string.high_blood_sugar;
            }
        }
    }

    public static int getSportStringRes(int sportType) {
        if (sportType == 3001102) {
            return R.string.sport_run;
        } else if (sportType == 3001104) {
            return R.string.sport_ride;
        } else if (sportType == 3001101) {
            return R.string.sport_foot;
        } else if (sportType == 3001103) {
            return R.string.sport_swim;
        }

        return R.string.sport_foot;
    }

    /**
     * Same thresholds as getBloodSugarStringRes with low as purple_1, normal green and high red,
     * except that exactly 0 is checked first and shown green.
     */
    public static int getBloodSugarColor(long mealTimeSlot, float bloodSugar) {
        if (bloodSugar == 0) {
            return R.color.green;
        }
        if (bloodSugar <= 4.4F) {
            return R.color.purple_1;
        }
        if (mealTimeSlot == 1025102L) {
            if (bloodSugar <= 7.0) {
                return R.color.green;
            } else {
                return R.color.red;
            }
        } else {
            if (bloodSugar <= 10.0) {
                return R.color.green;
            } else {
                return R.color.red;
            }
        }
    }

    public static int getSportWhiteIcon(int sportType) {
        if (sportType == 3001102) {
            return R.drawable.ic_run_white;
        } else if (sportType == 3001104) {
            return R.drawable.ic_ride_white;
        } else if (sportType == 3001101) {
            return R.drawable.ic_foot_white;
        } else if (sportType == 3001103) {
            return R.drawable.ic_swim_white;
        }

        return R.drawable.ic_foot_white;
    }

    /**
     * Returns the start of each slot's range in getMealTimeSlot, e.g. 1025104 covers after 09:00
     * up to 12:00 and shows 09:00; unknown codes give an empty string.
     */
    public static String getMealTimeText(long mealTimeSlot) {
        if (mealTimeSlot == 1025101L) {
            return "00:00";
        } else if (mealTimeSlot == 1025102L) {
            return "05:00";
        } else if (mealTimeSlot == 1025103L) {
            return "07:00";
        } else if (mealTimeSlot == 1025104L) {
            return "09:00";
        } else if (mealTimeSlot == 1025105L) {
            return "12:00";
        } else if (mealTimeSlot == 1025106L) {
            return "14:00";
        } else if (mealTimeSlot == 1025107L) {
            return "18:00";
        }
        return "";
    }

    /**
     * Starts at purple, so unknown types share the color of 3001101.
     */
    public static int getSportColor(int sportType) {
        int color = R.color.purple;
        if (sportType == 3001102) {
            color = R.color.green;
        } else if (sportType == 3001104) {
            color = R.color.colorPrimary;
        } else if (sportType == 3001101) {
            color = R.color.purple;
        } else if (sportType == 3001103) {
            color = R.color.yellow_1;
        }
        return color;
    }

    /**
     * Only run, ride and swim are matched; 3001101 and unknown types keep the initial
     * ic_sport_foot.
     */
    public static int getSportIcon(int sportType) {
        int drawableRes = R.drawable.ic_sport_foot;
        if (sportType == 3001102) {
            drawableRes = R.drawable.ic_sport_run;
        } else if (sportType == 3001104) {
            drawableRes = R.drawable.ic_sport_ride;
        } else if (sportType == 3001103) {
            drawableRes = R.drawable.ic_sport_swim;
        }
        return drawableRes;
    }

}
