/*
 * Static helpers for an Android app, with no fields and no shared state. They cover device and
 * screen queries, dp and px conversion, date strings turned into epoch milliseconds or seconds and
 * back, string slicing and counting, and price text. They also build a coloured toast and hand it
 * to DrawerToast, cap EditText input by a weighted length, read JSON values, check errors, and
 * serialize objects to private app files. Some methods lean on others: getAge on getTimerByYMH,
 * every toast overload on showToast(Context, String, boolean), and limitString on isBeyondLimit,
 * deletString and getChinaNum.
 */
package com.welleno.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.viewmy.DrawerToast;
import com.welleno.zhaixiu.master.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * <p>
 * 用于对字符串的处理
 *
 */
public class Use {

    /**
     * Same body and result as getDeviceId: the identifier TelephonyManager reports for this
     * device.
     */
    public static String getMobelMark(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Clamps nowNUm into the range from small to big; for example (0, 15, 10) gives 10 and (0, -3,
     * 10) gives 0. The lower bound is tested first, so it wins when small is greater than big.
     */
    public static int getMiddle(int small, int nowNUm, int big) {
        return nowNUm < small ? small : nowNUm > big ? big : nowNUm;
    }

    /**
     * Width in pixels of the window manager's default display, read through Display.getWidth.
     */
    public static int getScreenWidth(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Height in pixels of the default display, the counterpart of getScreenWidth.
     */
    public static int getScreenHeight(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel; 5 dp at density
     * 1.5 gives 7.5 + 0.5 = 8 px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px, rounded the same way; 50 px at density 3 gives 16.67 + 0.5, cast to 17
     * dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static boolean hasChineseCharacters(String st) {
        boolean is = false;
        byte[] _byte = st.getBytes();
        if (_byte != null) {
            int leng = _byte.length;
            for (int index = 0; index < leng; index++) {
                Log.i("info", "byte>>>>>>" + _byte[index]);
                // A byte above 127 reads as negative, so any non-ASCII character in the platform
                // charset returns true. Every byte is logged before it is tested.
                if (_byte[index] < 0)
                    return true;
            }
        }
        // Only text whose every byte is below 128, including the empty string, reaches this false.
        return is;
    }

    /**
     * 计算Yyyy-mm-dd格式时间 和现在相差几天
     *
     * @param start
     * @return
     */
    public static long getTimeToNowDays(String start) throws Exception {
        Calendar c = Calendar.getInstance(); // 当前日期
        Calendar c1 = Calendar.getInstance(); // 当前日期

        // Formatting today with the day-only pattern and parsing it back drops the time of day, so
        // both dates sit at local midnight and the difference counts whole days.
        Date myDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String Time = sdf.format(myDate);

        Date nowTime = sdf.parse(Time);
        Date bzrqs = sdf.parse(start);

        // Milliseconds divided down to days, truncated toward zero: a start three days back gives
        // 3, a future start a negative count, and a 71-hour gap across a clock change gives 2. A
        // start that fails to parse throws to the caller.
        long syts = (nowTime.getTime() - bzrqs.getTime()) / 60 / 60 / 1000 / 24;
        return syts;
    }

    /**
     * 计算岁数
     *
     * @param birthday
     * @return
     */
    public static int getAge(String birthday) {
        if (birthday == null) {
            return 0;
        }

        // Milliseconds in one day, 86,400,000.
        long dateTimer = 24 * 60 * 60 * 1000;

        // The birthday must use dots, as getTimerByYMH parses yyyy.MM.dd; a string it cannot parse
        // yields 0, so the age is then counted from the epoch.
        long birthdayTimer = getTimerByYMH(birthday) / dateTimer;
        long currTimer = System.currentTimeMillis() / dateTimer;
        // Whole days divided by 365 and truncated, so 7,305 days gives 20 years.
        long years = (currTimer - birthdayTimer) / 365;

        return (int) years;
    }

    /**
     * 通过yyyy-MM-dd HH:mm 来获得时间挫
     *
     * @param st
     * @return
     */
    public static long getTimer(String st) {
        if (st == null) {
            return -1;
        }

        Date now = null;
        SimpleDateFormat sdf = null;
        try {
            // Parsed in the default time zone into epoch milliseconds; parse reads from the start,
            // so trailing text after the minutes, such as a seconds field, is ignored.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            now = sdf.parse(st);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A string that does not match the pattern gives -1, as null does.
        return now == null ? -1 : now.getTime();
    }

    /**
     * Shifts now by time milliseconds, then formats to whole seconds and reparses, so the result
     * is epoch seconds with milliseconds dropped; time = 1500 gives now plus 1.5 s, truncated.
     */
    public static double getTimeToDouble(long time) {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strSystem = df.format(new Date(d.getTime() + time));
        return Use.changeToDouble(strSystem);
    }

    /**
     * Same path as getTimeToDouble with no shift, narrowed to float.
     */
    public static float getTimeToFloat() {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strSystem = df.format(new Date(d.getTime()));
        return (float) Use.changeToDouble(strSystem);
    }

    /**
     * Integer division by 1000 gives whole epoch seconds, which go through a string into the
     * double; a parse failure leaves 0.0.
     */
    public static double changeToDouble(String str) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Double etDay = 0.0;

        try {
            etDay = Double.parseDouble(df.parse(str).getTime() / 1000 + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return etDay;

    }

    /**
     * Takes epoch seconds, as changeToDouble returns, and shows month, day, hour and minute with
     * no year.
     */
    public static String getStrTime(double dTime) {
        DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        return df.format(new Date((long) (dTime * 1000)));
    }

    /**
     * Same as getStrTime, with Chinese month and day markers in the pattern.
     */
    public static String getStrCNTime(double dTime) {
        DateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");
        return df.format(new Date((long) (dTime * 1000)));
    }

    /**
     * 通过yyyy.MM.dd 来获得时间挫
     *
     * @param st
     * @return
     */
    public static long getTimerByYMH(String st) {
        // Null gives -1 while a string that fails to parse gives 0, unlike getTimer, which gives
        // -1 for both.
        if (st == null) {
            return -1;
        }

        Date now = null;
        SimpleDateFormat sdf = null;
        try {
            // Dot-separated date only; the result is local midnight of that day in epoch
            // milliseconds.
            sdf = new SimpleDateFormat("yyyy.MM.dd");
            now = sdf.parse(st);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return now.getTime();
    }

    /**
     * 用于分离输入图片路径的 字符串
     *
     * @param content 整个的字符
     * @param star    起始符
     * @param end     结束符 截取这些东西
     * @return 新分离好的两个字符串
     * 截取之间的 和 其余的 字符串
     */

    public static String[] separateString(String content, String star, String end) {
        int starSit;
        int endSit;

        String[] ss = null;

        String content1 = content;

        // The slice runs from the first occurrence of star through the first character of the next
        // end after it. Every copy of that slice is removed from the rest, so "x<ab>y" with "<" and
        // ">" yields {"<ab>", "xy"}. Without a star followed by an end it returns null.
        starSit = content.indexOf(star);
        if (starSit != -1) {
            // The search for end starts one character after star, so an end that is the same text
            // as star cannot match at star's own position.
            endSit = content.indexOf(end, starSit + 1);
            if (endSit != -1) {
                String st = content1.substring(starSit, endSit + 1);
                String st2 = content1.replace(st, "");

                ss = new String[]{st, st2};
            }
        }

        return ss;
    }

    /**
     * 用于获得 字符内有多少标识符
     *
     * @param content
     * @param sign
     * @return
     */
    public static int getSignTimes(String content, String sign) {
        // Null content or a null sign counts as zero occurrences.
        if (content == null || sign == null) {
            return 0;
        }

        int count = 0;

        String st = content;
        // Each pass counts one match and keeps the text after the match's first character only, so
        // a one-character sign counts plainly ("a,b,c" with "," gives 2) while longer signs can
        // overlap ("aaa" with "aa" gives 2).
        for (; ; ) {
            if (st.length() == 1 && st.equals(sign)) {
                count += 1;
                return count;
            }

            int index = st.indexOf(sign);

            if (index == -1) {
                break;
            }

            int length = st.length();
            st = st.substring(index + 1, length);
            count += 1;
        }

        return count;
    }

    /**
     * 显示正确提示
     *
     * @param context
     * @param content
     */
    public static void showToast(Context context, String content) {
        // Success style; delegates with isError false.
        showToast(context, content, false);
    }

    /**
     * 显示提示，isError 为 true 时显示错误样式
     *
     * @param context
     * @param content
     * @param isError
     */
    public static void showToast(Context context, String content, boolean isError) {
        // 进入动画
        ScaleAnimation sAnim = new ScaleAnimation(0.0F, 1.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        // The scale grows only on the X axis, from zero width to full, pivoting on the view
        // centre; fill-after keeps the final frame.
        sAnim.setDuration(300L);
        sAnim.setFillAfter(true);
        // 透明度动画,初始时透明度为0,持续300ms,结束时透明度为1
        AlphaAnimation aAnim1 = new AlphaAnimation(0.0F, 1.0F);
        aAnim1.setDuration(300L);
        aAnim1.setFillAfter(true);
        // AnimationSet(false) lets each child keep its own interpolator; the fade and the
        // horizontal scale run together over the same 300 ms.
        AnimationSet startAnim = new AnimationSet(false);
        startAnim.addAnimation(aAnim1);
        startAnim.addAnimation(sAnim);

        // 淡出动画,透明度为1->0,持续1s
        AlphaAnimation aAnim2 = new AlphaAnimation(1.0F, 0.0F);
        aAnim2.setDuration(1000L);
        aAnim2.setFillAfter(true);
        AnimationSet endAnim = new AnimationSet(false);
        endAnim.addAnimation(aAnim2);

        // A new layout is built on every call and passed with both animation sets to
        // DrawerToast.show.
        DrawerToast toast = DrawerToast.getInstance(context);

        // Converting 50 px to dp and back gives roughly 50 px; at density 3 it is 17 dp, then 17 ×
        // 3 + 0.5 = 51 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Use
                .dip2px(context, Use.px2dip(context, 50)));

        params.setMargins(0, 0, 0, 0);

        TextView tv = new TextView(context);
        tv.setLayoutParams(params);

        LinearLayout textViewParent = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParent.setLayoutParams(layoutParams);
        textViewParent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        Drawable left = null;
        // isError picks both the background colour resource and the left icon.
        if (!isError) {
            textViewParent.setBackgroundColor(context.getResources().getColor(R.color.app_bg_toast_right));
            left = context.getResources().getDrawable(R.drawable.icon_toast_right);
        } else {
            textViewParent.setBackgroundColor(context.getResources().getColor(R.color.app_bg_toast_error));
            left = context.getResources().getDrawable(R.drawable.icon_toast_wrong);
        }

        // setCompoundDrawables draws a drawable only inside the bounds it is given, so the icon is
        // sized to its minimum width and height here.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        tv.setCompoundDrawables(left, null, null, null);
        // A 5 dp gap between icon and text.
        tv.setCompoundDrawablePadding(Use.dip2px(context, 5));

        tv.setTextColor(Color.WHITE);
        tv.setText(content);
        // Long messages stay on one line and end with an ellipsis instead of wrapping.
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        textViewParent.addView(tv);

        toast.show(textViewParent, null, startAnim, endAnim);
    }

    /**
     * 显示错误提示
     *
     * @param context
     * @param content
     */
    public static void showErrorToast(Context context, String content) {
        // Error style; delegates with isError true.
        showToast(context, content, true);
    }

    /**
     * 显示错误提示
     *
     * @param activity
     * @param id
     */
    public static void showErrorToast(Context activity, int id) {
        // getString throws Resources.NotFoundException for an id that has no string resource.
        String content = activity.getString(id);

        showToast(activity, content, true);
    }

    /**
     * 显示提示
     *
     * @param activity
     * @param id
     */
    public static void showToast(Context activity, int id) {
        // Resolves the resource text, then uses the success style.
        String content = activity.getString(id);
        showToast(activity, content);
    }

    /**
     * 获得版本号
     *
     * @param act
     * @return
     */
    public static int getVersionCode(Context act) {
        // Stays -1 when the package lookup fails.
        int version = -1;

        PackageManager packageManager = act.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(act.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获得版本名
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Starts as "1.0", which is returned only if the package lookup throws.
        String version = "1.0";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 返回需要显示不同字体颜色
     *
     * @param _star
     * @param colorTxt
     * @param _end
     * @return
     */

    public static SpannableString setTextColor(String _star, String colorTxt, String _end) {

        // The span covers only colorTxt: with "Total " and "12", red runs from index 6 to 8.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
        String content = _star + colorTxt + _end;
        int redStart = _star.length();
        int redEnd = redStart + colorTxt.length();
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(Color.RED),
                redStart, redEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 转utf-8
     *
     * @param st
     * @return
     */
    public static String getUtf_8(String st) {
        String name = null;
        byte[] bt = null;
        // Null input returns null; otherwise the text is encoded to UTF-8 and decoded back.
        if (st != null) {
            try {
                bt = st.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            try {
                name = new String(bt, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    /**
     * @param command
     * @param data
     * @return
     */
    public static Message getNewMessage(int command, Object data) {
        // Packs command into what and the payload into obj for a Handler.
        Message msg = new Message();
        msg.what = command;
        msg.obj = data;
        return msg;
    }

    /**
     * Weighted length: Han characters count two and everything else one, so "ab" plus two Han
     * characters gives 6.
     */
    public static int getStringCount(EditText text) {
        String string = text.getText().toString();
        int hanZi = getChinaNum(string);
        int yinwen = string.length() - hanZi;
        return hanZi * 2 + yinwen;
    }
    //限制输入长度：汉字计两个，英文计一个，总数不超过 num_limit 的两倍
    public static void limitString(EditText text, int num_limit) {
        String string = text.getText().toString();

        // When over the limit, characters are trimmed from the end, the field is rewritten, and
        // the cursor moves to the end.
        if (isBeyondLimit(string, num_limit)) {
            string = deletString(string, num_limit);
            text.setText(string);
            setSelectionToast(text);
        }
    }

    public static void setSelectionToast(EditText text) {
        // Places the cursor after the last character.
        text.setSelection(text.length());
    }

    /**
     * 递归删去不满足条件的字符串
     *
     * @param string
     * @param num_limit
     */
    public static String deletString(String string, int num_limit) {
        // Drops one trailing character per recursive call until isBeyondLimit passes; three Han
        // characters with limit 2 become two (weight 4, not above 4).
        if (isBeyondLimit(string, num_limit)) {
            return deletString(string.substring(0, string.length() - 1), num_limit);
        }

        return string;
    }

    // 是否超过限制
    public static boolean isBeyondLimit(String string, int num_limit) {
        // A limit of zero or less disables the check.
        if (num_limit <= 0) {
            return false;
        }

        int hanZi = getChinaNum(string);
        int yinwen = string.length() - hanZi;

        int total = hanZi * 2 + yinwen;

        // With limit 3, four Han characters fail, "abcdefg" fails at weight 7 > 6, and one Han
        // character plus "ab" passes at weight 4.
        if (hanZi > num_limit || total > num_limit * 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 计算输入字符串中包含的中文数
     */
    private static int getChinaNum(String str) {
        // Matches one code point at a time in the range U+4E00 to U+9FA5; punctuation and
        // full-width letters fall outside it and count as ordinary characters.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find()) {
            count++;
        }

        return count;
    }

    /**
     * @param command
     * @param data
     * @return
     */
    public static Message getNewMessage(int command, Object[] data) {
        // The array itself becomes obj; which overload runs depends on the argument's static type.
        Message msg = new Message();
        msg.what = command;
        msg.obj = data;
        return msg;
    }

    public static String getJsonValue(JSONObject object, String key) {
        String strValue = "";

        // Null object or key, a missing key, and any exception all give an empty string.
        if (object == null || key == null) {
            return strValue;
        }

        try {
            if (object.has(key)) {
                // String.valueOf turns numbers, booleans and nested JSON into text.
                strValue = String.valueOf(object.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            strValue = "";
        }

        return strValue;
    }

    /**
     * 避免序列化是转换成null
     *
     * @param StrDefault
     * @return
     */
    public static String getNotNullDefString(String strSourse, String StrDefault) {
        String strValue = "";

        try {
            // A null default becomes "暂无"; for example (null, null) gives "暂无", ("", "x") gives
            // "x", and ("a", null) gives "a".
            strValue = StrDefault == null ? "暂无" : StrDefault;

            if (strSourse == null || "".equals(strSourse)) {
                return strValue;
            }

            strValue = String.valueOf(strSourse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strValue;
    }

    /**
     * 获得产品价格
     *
     * @param strSourse
     * @param length
     * @return
     */
    public static String getPriceDoubleString(String strSourse, int length) {
        String strValue = "待定";
        double douValue = -1;

        try {
            // Null or non-numeric input throws here and leaves -1, so it falls through to "待定"
            // like zero or negative prices.
            douValue = Double.valueOf(strSourse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (douValue <= 0) {
            return strValue;
        }

        strValue = String.valueOf(douValue);

        int index = strValue.indexOf(".");

        if (index == -1) {
            strValue += ".";
            for (int i = 0; i < length; i++) {

                strValue += "0";
            }

            strValue += "元/平方米";
            return strValue;
        }

        // sub counts the dot plus the decimals, so "12.5" has index 2 and sub 2, meaning one
        // decimal.
        int sub = strValue.length() - index;

        // 小数位不足 length 位时补零
        if (sub <= length) {
            // Runs length - sub + 1 times, padding to exactly length decimals: "12.5" with length
            // 2 gets one zero and becomes "12.50".
            for (int i = 0; i <= length - sub; i++) {
                strValue += "0";
            }

            strValue += "元/平方米";
            return strValue;
        }

        // Extra decimals are cut, not rounded: "3.14159" with length 2 keeps the first 4
        // characters, "3.14", and length 0 keeps "3".
        if (length <= 0) {
            strValue = strValue.substring(0, index);
        } else {
            strValue = strValue.substring(0, (index + length + 1));
        }

        strValue += "元/平方米";

        return strValue;
    }

    /**
     * 获得产品价格
     *
     * @param strSourse
     * @param length
     * @return
     */
    public static String getPriceDoubleStringWithUnit(String strSourse, int length, String strUnit) {
        // Same steps as getPriceDoubleString, except that strUnit replaces the fixed
        // per-square-metre suffix.
        String strValue = "待定";
        double douValue = -1;

        try {
            douValue = Double.valueOf(strSourse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (douValue <= 0) {
            return strValue;
        }

        strValue = String.valueOf(douValue);

        int index = strValue.indexOf(".");

        if (index == -1) {
            strValue += ".";
            for (int i = 0; i < length; i++) {
                strValue += "0";
            }

            strValue += strUnit;
            return strValue;
        }

        int sub = strValue.length() - index;

        // 小数位不足 length 位时补零
        if (sub <= length) {
            for (int i = 0; i <= length - sub; i++) {
                strValue += "0";
            }

            strValue += strUnit;
            return strValue;
        }

        if (length <= 0) {
            strValue = strValue.substring(0, index);
        } else {
            strValue = strValue.substring(0, (index + length + 1));
        }

        strValue += strUnit;

        return strValue;
    }

    /**
     * 判断是否是报错
     *
     * @param activity
     * @param object
     * @return
     */
    public static boolean isCorrect(Activity activity, Object object) {
        boolean bError = false;
        try {
            if (object != null) {
                // A value that is not a JSONObject throws and lands in the catch, which reports
                // success. An error object without an "error" key is still a failure.
                JSONObject obj = (JSONObject) object;

                // An "errorCode" key marks a failure, which is shown as an error toast with the
                // code and the optional message.
                bError = obj.has("errorCode");

                if (bError) {
                    String error_code = obj.getString("errorCode");
                    String error = obj.optString("error");
                    showErrorToast(activity, "错误代码：" + error_code + " 错误信息：" + error);

                    return false;
                }
            }
        } catch (Exception e) {
            // 解析出错时视为正确
            return true;
        }

        // Reached with no errorCode present: null gives false and a JSONObject without the key
        // gives true.
        return object != null;
    }

    /**
     * 清除缓存
     *
     * @param activity
     */
    public static boolean clearCache(Activity activity) {
        try {
            File cacheDir = activity.getCacheDir();

            // listFiles returns null when the cache directory cannot be listed; the loop then
            // throws, and the method returns false.
            File[] files = cacheDir.listFiles();
            for (File f : files) {
                // Only direct entries are deleted and each result is ignored, so a non-empty
                // subdirectory stays while the method still returns true.
                f.delete();
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    /**
     * 保存内容为对象，可以以文件的形式保存
     *
     * @param context
     */
    public static void saveObjectToLocal(Context context, Object obj, String strSaveFileName) {
        try {
            // A null object leaves any existing file untouched.
            if (obj == null) {
                return;
            }

            // The old file is removed before writing, so if the write then fails its earlier
            // contents are already gone. An object that is not Serializable makes writeObject
            // throw into the catch.
            context.deleteFile(strSaveFileName);

            // Both streams are closed whether or not the write succeeds.
            try (FileOutputStream os = context.openFileOutput(strSaveFileName, Context.MODE_PRIVATE);
                 ObjectOutputStream out = new ObjectOutputStream(os)) {
                out.writeObject(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地中反序列化处数据结构
     *
     * @param context
     * @return
     */
    public static Object getObjectFromLocal(Context context, String strSaveFileName) {
        try {
            // A missing file returns null without trying to open it; callers cast the returned
            // object themselves.
            File file = context.getFileStreamPath(strSaveFileName);
            if (file == null || !file.exists()) {
                return null;
            }

            // Any read failure, including a class that no longer matches the stored form, returns
            // null, the same as a missing file. Both streams are closed either way.
            try (FileInputStream is = context.openFileInput(strSaveFileName);
                 ObjectInputStream in = new ObjectInputStream(is)) {
                return in.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 收缩软键盘
     *
     * @param activity
     */
    public static void hidePan(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null; the resulting exception is
            // caught and the keyboard stays as it is.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出软键盘
     *
     * @param activity
     */
    public static void showPan(Activity activity, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 asks for the keyboard without forcing it; exceptions are printed and ignored.
            imm.showSoftInput(view, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得系统版本
     *
     * @return
     */
    public static String getSystemVersion() {
        // API level as a string, such as "19".
        return android.os.Build.VERSION.SDK;
    }

    /**
     * 获得Mac地址
     *
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Returns whatever the current Wi-Fi connection info reports.
        return info.getMacAddress();
    }

    /**
     * 获得设备型号
     *
     * @return
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 设置延时点击
     *
     * @param v
     */
    public static void setDelayClick(final View v) {
        // new Handler() binds to the calling thread's Looper, so the method must run on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();

        // The view ignores clicks for 1000 ms, then the posted Runnable makes it clickable again.
        v.setClickable(false);

        handler.postDelayed(new Runnable() {
            public void run() {
                v.setClickable(true);
            }
        }, 1000);

    }

    public static boolean checkEmail(String email) {
        // The local part is 2 to 15 word characters or dots, followed by one or more labels of at
        // least two lowercase letters or digits, each ending in a dot, and a lowercase suffix of
        // at least two letters. matches needs the whole string, and uppercase domains fail.
        String format = "[\\w.]{2,15}[@]([a-z0-9]{2,}[.])+\\p{Lower}{2,}";

        return email.matches(format);
    }

    public static int getStatusBarHeight(Activity context) {
        Rect rect = new Rect();

        // The top of the visible display frame in screen coordinates, which is the space the
        // status bar takes above the window.
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        return rect.top;
    }

    public static int getUUID() {
        // Removing the hyphens leaves 32 hex digits; characters 3 to 8 form six hex digits, so the
        // result is non-negative and at most 16,777,215.
        String s = UUID.randomUUID().toString();
        //去掉“-”符号
        return Integer.parseInt((s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18) + s.substring(19, 23) + s.substring(24))
                .substring(3, 9), 16);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;

        try {
            // Reads the status_bar_height resource id by reflection and returns its size in
            // pixels; any failure returns 0. An argument whose static type is Activity picks the
            // frame-based overload instead.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }
}
