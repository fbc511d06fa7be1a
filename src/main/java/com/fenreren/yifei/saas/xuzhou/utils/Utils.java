/*
 * Groups Android UI helpers (keyboard, screen size, dp conversion, toasts, activity navigation)
 * with input checks for phone and ID numbers. It also pulls the "entity" field out of JSON
 * responses and looks up the logged-in user's id and name. isEmpty is the shared blank test used
 * here and by DataUtils. The ID check uses getDays and isLeapYear to validate the embedded birth
 * date, and getUniqueCodeForBag builds its code from TimeUtils.getDateString. toast(String) and
 * the user lookups go through the global App.ctx.
 */
package com.fenreren.yifei.saas.xuzhou.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fenreren.yifei.saas.xuzhou.base.App;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    // 每位加权因子
    public static int Wi[] = new int[17];

    /**
     * Character lengths of the two ID number layouts; isIdCard compares against IDENTITYCODE_OLD
     * to decide whether to insert the century digits.
     */
    public static final int IDENTITYCODE_NEW = 18;
    public static final int IDENTITYCODE_OLD = 15;

    /**
     * Moves the cursor to the end of the current text by placing the selection at the text's
     * length.
     */
    public static void setEditTextLastPosition(EditText editText) {
        Editable editable = editText.getEditableText();
        int len = editable.toString().length();
        editText.setSelection(len);
    }


    public static boolean isMobileNum(String mobiles) {
        // Accepts exactly 11 digits starting with 1 whose next two digits are in the listed
        // prefixes (13x, 15x, 18x, 145–149, 165–166, 173–178, 198–199). For example, "13812345678"
        // matches, while "12012345678" fails at the second digit.
        String telRegex = "^[1](([358][\\d])|([4][56789])|([6][56])|([7][345678])|([9][89]))[\\d]{8}$";
        if (Utils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * 验证身份证号码 是否合法
     *
     * @param idcard
     * @return
     */
    public static boolean isIdCard(String idcard) {

        boolean flag = false;

        //判断字符串是否符合身份证号
        Pattern pattern = Pattern.compile("(\\d{17}[0-9xX]|\\d{14}[0-9xX])");
        // matches() needs the whole string to fit, so only 18 characters (17 digits plus a digit
        // or x/X) or 15 characters (14 digits plus a digit or x/X) get past this check.
        Matcher match = pattern.matcher(idcard);
        if (!match.matches()) {
            return false;
        }

        //判断出生日期是否正确
        pattern = Pattern.compile("\\d{6}(\\d{8}).*");
        Pattern pattern1 = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})");

        // A 15-digit card holds its birth date as yyMMdd, of the 1900s.
        match = pattern.matcher(idcard.length() == IDENTITYCODE_OLD ? idcard.substring(0, 6) + "19" + idcard.substring(6) : idcard);
        // After widening, characters 7–14 always hold yyyyMMdd, so group 1 is the eight-digit
        // birth date for both lengths.
        if (match.find()) {
            Matcher m = pattern1.matcher(match.group(1));
            if (m.find()) {
                String year = m.group(1);//匹配到的年份
                int month = Integer.parseInt(m.group(2));//匹配到的月份
                int day = Integer.parseInt(m.group(3));//匹配到的日期
                // Example: a birth part of 19900230 gives month 2 and day 30, and getDays("1990",
                // 2) is 28, so the number is rejected. 20000229 passes because 2000 is a leap
                // year.
                if (month >= 1 && month <= 12 && day <= getDays(year, month) && day >= 1) {
                    flag = true;
                }
            }
        }

        return flag;
    }

    public final static int getWidthInPx(Context content) {
        return content.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInputView(Activity activity) {
        // The keyboard is hidden only when the window is not already set to the hidden state and
        // some view has focus, because the window token comes from that focused view.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE));
            if (activity.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public final static int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the metrics of the activity's default display, whereas getWidthInPx reads the
        // resources' DisplayMetrics.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public final static int getWindowsHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * 跳转到指定的 activity
     */
    public static void goActivity(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }


    /**
     * 跳转到指定的 activity
     */
    public static void goActivityForResult(Activity activity, Class<?> clazz, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到指定的 activity 并 finish 当前 activity
     */
    public static void goActivityAndFinish(Context context, Class<?> clazz) {
        // A null context does nothing. A non-null one must be an Activity, or the cast after the
        // new screen starts throws ClassCastException.
        if (context != null) {
            Intent intent = new Intent(context, clazz);
            context.startActivity(intent);
            ((Activity)context).finish();
        }
    }

    /**
     * Treats null, "" and whitespace-only strings the same way, so "  " counts as empty.
     */
    public static boolean isEmpty(String str) {
        if (str == null)
            return true;
        if (str.length() == 0)
            return true;
        return str.trim().length() == 0;
    }

    /**
     * 短暂显示,从 application中获取context,context要用app的全局content
     */
    public static void toast(String msg) {
        // Uses the application context App.ctx, so it can be called where no Activity is at hand.
        toast(App.ctx, msg);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name. If it were absent, the id
        // would be 0 and getDimensionPixelSize would throw Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 返回json数组
     *
     * @param json
     * @return
     */
    public static String dealJsonString(String json) {
        // Returns the "entity" array of a response as text. It returns "" when the text is not
        // JSON or "entity" is missing or not an array; dealJsonStringObject below does the same
        // for an object.
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("entity");
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 返回json对象
     *
     * @param json
     * @return
     */
    public static String dealJsonStringObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject entity = object.getJSONObject("entity");
            return entity.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**    获取当前登录的用户id*/
    public static String getCurrentUserId(){
       // Reads the value stored under Constant.USER_ID through PreferenceMap; getCurrentUserName
       // does the same with Constant.USER_NAME.
       return PreferenceMap.getInstance(App.ctx).getStringData(Constant.USER_ID);
    }


    /**    获取当前登录的用户名*/
    public static String getCurrentUserName(){
        return PreferenceMap.getInstance(App.ctx).getStringData(Constant.USER_NAME);
    }

    /**    获取系统唯一的医疗废物袋唯一编号*/
    public static String getUniqueCodeForBag(){
        StringBuilder builder = new StringBuilder();
        builder.append("D");
        builder.append(TimeUtils.getDateString());
        // Math.random() is in [0, 1), so this value runs from 1000 to 9999 and always has four
        // digits. The whole code is "D", a 14-digit timestamp and these four digits, 19 characters
        // in all.
        int random = (int) ((Math.random() * 9 + 1) * 1000);
        builder.append(random);
        return builder.toString();
    }

    /**
     * 根据年月返回天数
     *
     * @param year
     * @param month
     * @return
     */
    public static int getDays(String year, int month) {

        int day = 31;

        // Months 4, 6, 9 and 11 fall to the default of 30. isIdCard checks 1–12 before calling, so
        // no other month reaches here from it.
        switch (month) {

            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;

            case 2:
                day = isLeapYear(year) ? 29 : 28;
                break;

            default:
                day = 30;
                break;
        }

        return day;

    }

    /**
     * 根据年份判断是否是闰年
     *
     * @param year
     * @return
     */
    public static boolean isLeapYear(String year) {
        Long longyear = Long.parseLong(year);
        // Gregorian rule: a year is leap if divisible by 4 but not by 100, or if divisible by 400,
        // so 1900 is not leap and 2000 is. In isIdCard the year comes from a four-digit regex
        // group, so parseLong does not fail there.
        return (longyear % 4 == 0 && longyear % 100 != 0) || (longyear % 400 == 0);
    }


}
