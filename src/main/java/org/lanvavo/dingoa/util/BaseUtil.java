/*
 * Static helpers with no mutable state, used from many screens. All the time helpers go through
 * the private format and parse pair, so server strings of 19, 16 or 10 characters become millis, a
 * Calendar or display text in one place. The two signing helpers write timestamp, nonce and sign
 * into the caller's map and return that same map, so any parameter added after the call is outside
 * the signature. Pinyin initials use CharacterParser only on demand, and the record check opens
 * and releases a real AudioRecord.
 */
package org.lanvavo.dingoa.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.brirobex.ddjni.JniUtils;
import com.brirobex.photopicker.util.PhotoUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import org.lanvavo.dingoa.CharacterParser;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import xtom.frame.util.CommonUtils;
import xtom.frame.util.DateUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.RandomStrings;
import xtom.frame.util.ToastUtil;

/**
 * 常用工具：JSON 取值、尺寸换算、时间字符串、拼音首字母、考勤/CRM 接口签名、状态栏、权限等。
 * 时间字符串统一为服务器的格式 yyyy-MM-dd HH:mm:ss，定长，可按字符串比较先后。
 */
public class BaseUtil {

    private static final String DAY_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_FORMAT = "yyyy-MM-dd";
    /**
     * Mainland mobile shape: 11 digits, starting with 1, second digit 3 to 9. isPhoneMobile
     * matches it against the trimmed input.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    // ---------------------------------------------------------------- JSON

    /**
     * 取字符串字段，缺少或为 null 时返回 ""。
     */
    public static String jsonget_str(JSONObject json, String key) {
        // has and isNull are checked first so that a JSON null yields "" rather than being
        // converted to text by optString.
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        // Non-string values are converted to text, e.g. 5 gives "5" and true gives "true".
        return json.optString(key, "");
    }

    /**
     * 取整数字段（数字或数字字符串），缺少或不是数字时返回 0。
     */
    public static int jsonget_int(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return 0;
        }
        // optInt accepts numbers and numeric strings and truncates fractions, so 12.7 or "12.7"
        // gives 12. A non-numeric string such as "abc" falls back to 0.
        return json.optInt(key, 0);
    }

    /**
     * True when both strings share their first length characters, e.g. ("abcx", "abcy", 3) is
     * true. If either string is shorter than length the result is false, even for equal strings.
     * Length 0 matches any two non-null strings.
     */
    public static boolean equal_str(String str1, String str2, int length) {
        if (str1 == null || str2 == null || str1.length() < length || str2.length() < length) {
            return false;
        }
        return str1.substring(0, length).equals(str2.substring(0, length));
    }

    // ---------------------------------------------------------------- 尺寸、界面

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3dp at
        // density 1.5 is 4.5 + 0.5, giving 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return {宽, 高}，单位 px
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 状态栏深色字体：返回在 flags 上加好标志位的 systemUiVisibility。
     */
    public static int setStatusBarDarkFont(Activity activity, int flags, boolean statusBarDark) {
        return PhotoUtils.withStatusBarDarkFlags(activity, flags, statusBarDark);
    }

    public static void setTextViewRightDrawable(Context context, TextView textView, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // Bounds are needed because setCompoundDrawables, unlike the WithIntrinsicBounds
            // variant, draws with the drawable's current bounds. A missing resource leaves the
            // right slot empty.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(null, null, drawable, null);
        // Gap between text and icon, converted from 4dp for the screen density.
        textView.setCompoundDrawablePadding(dip2px(context, 4));
    }

    public static void setTextViewNullDrawable(Context context, TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    /** 通知栏小图标 */
    public static int getSmallIcon() {
        return R.drawable.small_launcher;
    }

    // ---------------------------------------------------------------- 统计

    public static void setUmengEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void setUmengEvent(Context context, String event, String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
    }

    // ---------------------------------------------------------------- 时间

    private static String format(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call because the class keeps mutable state and
        // these static helpers may run on any thread. Locale.CHINA fixes how digits and fields
        // render.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getnowdaytimestr() {
        return format(new Date(), DAY_TIME_FORMAT);
    }

    /** 昨天 yyyy-MM-dd */
    public static String getYestodaystr() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year boundaries, so on the first of a month this
        // yields the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar.getTime(), DAY_FORMAT);
    }

    /** 当前时间 HH:mm */
    public static String getnowtimestr() {
        return format(new Date(), "HH:mm");
    }

    /** OSS 文件名中的时间部分 yyyyMMddHHmmss */
    public static String getnowdaytimestrForOss() {
        return format(new Date(), "yyyyMMddHHmmss");
    }

    public static String getTimeStrFormat(long timeMillis, String pattern) {
        return DateUtil.formatDate(new Date(timeMillis), pattern);
    }

    public static String getTimeStrFormat(String pattern) {
        return DateUtil.formatNow(pattern);
    }

    /** 毫秒时间 → yyyy-MM-dd HH:mm:ss */
    public static String TransLongTimeAndDate(long timeMillis) {
        return format(new Date(timeMillis), DAY_TIME_FORMAT);
    }

    /** 日历 → yyyy-MM-dd */
    public static String TransData(Calendar calendar) {
        return format(calendar.getTime(), DAY_FORMAT);
    }

    /** 日历 → yyyy-MM-dd HH:mm（审批页的时间） */
    public static String TransDataForApprove(Calendar calendar) {
        return format(calendar.getTime(), "yyyy-MM-dd HH:mm");
    }

    /**
     * 按长度识别 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd，解析失败返回 null。
     */
    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        // The pattern is chosen by trimmed length and the text is cut to that length, so trailing
        // extra characters such as fractional seconds are dropped. A value of 17 or 18 characters
        // uses the minute pattern on its first 16.
        String t = time.trim();
        String pattern;
        if (t.length() >= 19) {
            pattern = DAY_TIME_FORMAT;
            t = t.substring(0, 19);
        } else if (t.length() >= 16) {
            pattern = "yyyy-MM-dd HH:mm";
            t = t.substring(0, 16);
        } else if (t.length() >= 10) {
            pattern = DAY_FORMAT;
            t = t.substring(0, 10);
        } else {
            // Fewer than 10 characters cannot hold a full date.
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        // Non-lenient parsing rejects impossible fields such as month 13 or minute 61, returning
        // null instead of rolling them into the next unit.
        sdf.setLenient(false);
        try {
            return sdf.parse(t);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 时间字符串 → 毫秒，解析失败返回 0。
     */
    public static long TransLongTime(String time) {
        Date date = parse(time);
        // 0 stands for null input, text under 10 characters, or a value that does not match its
        // pattern.
        return date == null ? 0 : date.getTime();
    }

    /**
     * 时间字符串 → 日历，解析失败时为当前时间。
     */
    public static Calendar TransCalendar(String time) {
        // The calendar starts at the current time, so an unparseable value leaves it there.
        Calendar calendar = Calendar.getInstance();
        Date date = parse(time);
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    /**
     * 截止时间显示：今年的只显示 MM-dd HH:mm，其他年份 yyyy-MM-dd HH:mm；不能解析时原样返回。
     */
    public static String TransDateTime2(String time) {
        Date date = parse(time);
        if (date == null) {
            // Unparseable input is returned as it is and null becomes "", so the view always gets
            // a non-null string.
            return time == null ? "" : time;
        }
        Calendar calendar = Calendar.getInstance();
        // The current year is read before setTime reuses the same Calendar for the parsed date.
        int thisYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) == thisYear) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * 列表中的时间：今天显示 HH:mm，昨天显示“昨天 HH:mm”，今年的显示 MM-dd，更早的显示 yyyy-MM-dd。
     * todaystr、yestodaystr 只比较前 10 位（日期部分）；time 为空或以 0 开头（未设置）时返回 ""。
     */
    public static String TransTime(String time, String todaystr, String yestodaystr) {
        // A leading 0 counts as unset and yields "", the same as null or empty input.
        if (TextUtils.isEmpty(time) || time.startsWith("0")) {
            return "";
        }
        // A value shorter than a date is shown unchanged.
        if (time.length() < 10) {
            return time;
        }
        String day = time.substring(0, 10);
        // HH:mm is taken from characters 11–15 only when the value reaches minute precision. A
        // bare date leaves hm empty, so today shows "今天" and yesterday shows "昨天".
        String hm = time.length() >= 16 ? time.substring(11, 16) : "";
        // Using startsWith lets todaystr be a full date-time, because only its leading date part
        // has to equal day.
        if (todaystr != null && todaystr.startsWith(day)) {
            return hm.length() > 0 ? hm : "今天";
        }
        if (yestodaystr != null && yestodaystr.startsWith(day)) {
            return hm.length() > 0 ? "昨天 " + hm : "昨天";
        }
        // The same-year check compares the first four characters of todaystr with day, and
        // substring(5) drops "yyyy-" to leave "MM-dd". Any other value of 10 or more characters,
        // including non-dates, falls through as its first 10 characters.
        if (todaystr != null && todaystr.length() >= 4 && day.startsWith(todaystr.substring(0, 4))) {
            return day.substring(5);
        }
        return day;
    }

    /**
     * 同上，以当前日期比较；time 也可以是秒或毫秒时间戳。
     */
    public static String TransTime(String time) {
        // Digit-only input is treated as a timestamp. Up to 10 digits are seconds and are
        // multiplied by 1000; longer values are millis, so a 13-digit value is used as it is. A
        // digit string with a leading 0 skips this step and then yields "" below.
        if (time != null && time.length() > 0 && TextUtils.isDigitsOnly(time) && !time.startsWith("0")) {
            long t = Long.parseLong(time);
            time = TransLongTimeAndDate(time.length() <= 10 ? t * 1000 : t);
        }
        return TransTime(time, getnowdaytimestr(), getYestodaystr());
    }

    /** 录音时长（秒）→ 00:mm:ss，满一小时 h:mm:ss */
    public static String getTimeString(int seconds) {
        return CommonUtils.formatDuration(seconds);
    }

    /** 播放进度（秒）→ mm:ss，满一小时 h:mm:ss */
    public static String getAudioTimeString(int seconds) {
        // Negative progress is shown as 00:00.
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds >= 3600) {
            // For example, 3725 s is 1:02:05, while 125 s, below an hour, is 02:05.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---------------------------------------------------------------- 数字、版本

    /** 两位小数，例如 12.5 → "12.50" */
    public static String formatDouble3(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        // HALF_UP rounds exact halves away from zero instead of using DecimalFormat's default
        // HALF_EVEN, so 0.125 gives "0.13" and not "0.12".
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    /** 一位小数，例如 1000 → "1000.0" */
    public static String formatXiaoshu1wei(double value) {
        DecimalFormat df = new DecimalFormat("0.0");
        // Same rounding mode, so 0.25 gives "0.3" rather than "0.2".
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    /**
     * 服务器版本是否比本地新，按点分的各段数字比较，例如 7.4.1 &lt; 7.10.0；服务器版本为空时不更新。
     */
    public static boolean isNeedUpDate(String localVersion, String serverVersion) {
        // An empty server version never triggers an update. An empty local version always does
        // when the server has one.
        if (TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        if (TextUtils.isEmpty(localVersion)) {
            return true;
        }
        String[] local = localVersion.trim().split("\\.");
        String[] server = serverVersion.trim().split("\\.");
        // Missing trailing parts count as 0, so "7.4" and "7.4.0" are equal and the method returns
        // false. The first differing part decides: 7.4.1 against 7.10.0 compares 4 with 10 and
        // returns true.
        int n = Math.max(local.length, server.length);
        for (int i = 0; i < n; i++) {
            int l = i < local.length ? versionPart(local[i]) : 0;
            int s = i < server.length ? versionPart(server[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    /**
     * Reads only the leading digits of a part, e.g. "3beta" gives 3 and "rc1" gives 0. A digit run
     * too long for an int becomes Integer.MAX_VALUE, so it compares as newest.
     */
    private static int versionPart(String part) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            digits.append(part.charAt(i));
        }
        if (digits.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public static String getRandomString(int length) {
        return RandomStrings.randomString(length);
    }

    // ---------------------------------------------------------------- 角色、拼音

    /** 管理员或主管 */
    public static boolean isManager(String role) {
        return "admin".equals(role) || "leader".equals(role);
    }

    /**
     * 首字母串（小写）：每个汉字取拼音首字母，连续的字母数字取第一个，其他字符忽略。
     * 例如 "张三" → "zs"，"Li 四" → "ls"。
     */
    public static String getfirstLetter(String str) {
        if (str == null) {
            return "";
        }
        // The parser is fetched only once a Han character appears, so pure ASCII names never touch
        // it.
        CharacterParser parser = null;
        StringBuilder sb = new StringBuilder();
        boolean inWord = false;
        int i = 0;
        while (i < str.length()) {
            // Walking by code point keeps a character outside the BMP, which Java stores as a
            // surrogate pair, together as one character for the script test.
            int cp = str.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                if (parser == null) {
                    parser = CharacterParser.getInstance();
                }
                // Only the first letter of each character's spelling is kept. An empty spelling
                // adds nothing.
                String pinyin = parser.getSelling_2(new String(Character.toChars(cp)));
                if (pinyin.length() > 0) {
                    sb.append(pinyin.charAt(0));
                }
                // A Han character ends any ASCII run, so "Li四Wang" gives "lsw".
                inWord = false;
            } else if (cp < 128 && Character.isLetterOrDigit(cp)) {
                if (!inWord) {
                    sb.append(Character.toLowerCase((char) cp));
                }
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return sb.toString();
    }

    /**
     * 成员的排序/检索索引 charindex：名字的首字母串，没有可用字符时为 "#"。
     */
    public static String getLetter(String name) {
        String letters = getfirstLetter(name);
        // Null, empty, or names with no Han characters and no ASCII letters or digits (such as
        // "—") are indexed under "#".
        return letters.length() == 0 ? "#" : letters;
    }

    /**
     * 团队的拼音排序键（全拼，只含字母和数字）。
     */
    public static String getLetter2(String name) {
        return CharacterParser.getInstance().getSelling_2(name);
    }

    // ---------------------------------------------------------------- 校验、权限、系统

    /**
     * 是否为手机号（11 位，1 开头，第二位 3-9）；不是时提示用户。
     */
    public static boolean isPhoneMobile(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showLongToastRes(context, R.string.error_empty_phone);
            return false;
        }
        // Empty and malformed numbers get different toasts. The pattern is applied to the trimmed
        // text, so surrounding spaces are accepted.
        if (!MOBILE.matcher(phone.trim()).matches()) {
            ToastUtil.showLongToast(context, "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * 能否真正录音：已授予录音权限，并且能启动录音（部分系统拒绝时不报错，只是录不到）。
     */
    public static boolean isHasRecordPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The probe uses 44.1 kHz mono 16-bit PCM.
        int sampleRate = 44100;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            // getMinBufferSize returns a negative error code for unsupported settings. A fixed
            // 4096-byte buffer is used in that case so that construction can still be tried.
            bufferSize = 4096;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A recorder that was not initialised, for example because the microphone is
            // unavailable, counts as no permission.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            // The recording state is read right after start, and then the probe is stopped. The
            // finally block releases the native recorder on every path, including the early
            // returns.
            boolean recording = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return recording;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches only the process whose name equals the package name, which is the app's
            // default process, and only when it has foreground importance. Other processes of the
            // app are ignored.
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** 打开短信，收件人和内容已填好 */
    public static void sendMsg(Context context, String phone, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", content);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context; without it the call throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(context, "没有可以发送短信的应用");
        }
    }

    /** 特权团队（人数上限更高），团队号在偏好 special_groups 中 */
    public static boolean isSpecialGroup(Context context, String groupUsercode) {
        if (TextUtils.isEmpty(groupUsercode)) {
            return false;
        }
        // The group code must be present in the stored string set. An empty code or a missing set
        // gives false.
        Set<String> set = PrefsUtil.getStringSet2(context, "special_groups");
        return set != null && set.contains(groupUsercode);
    }

    /**
     * 能否发送必达消息：违规次数过多被禁用时偏好 arrive_forbidden 为 true。
     */
    public static boolean getArriveStatus(Context context) {
        // Returns the inverse of the stored arrive_forbidden flag.
        return !PrefsUtil.getBoolean2(context, "arrive_forbidden");
    }

    /**
     * 客服安排（命令 customer_service_schedule）：把安排的内容作为一条消息发到客服会话。
     * cmddata 为 JSON 时取其中的 content，否则整段作为内容；没有客服会话 id 时不发送。
     */
    public static void sendCustomerChatMessage(Context context, String cmddata) {
        if (TextUtils.isEmpty(cmddata)) {
            return;
        }
        // The content defaults to the whole text. Only a successful JSON parse replaces it with
        // the content field.
        String content = cmddata;
        try {
            JSONObject json = new JSONObject(cmddata);
            // Valid JSON without a content field yields "", which stops the send below instead of
            // sending the raw JSON.
            content = jsonget_str(json, "content");
        } catch (JSONException e) {
            // 不是 JSON，整段就是内容
        }
        String targetId = PrefsUtil.getString2(context, "sys_service_rongId");
        // Sending requires non-empty content, a stored customer-service id, and an initialised
        // RongIM instance.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(targetId) || RongIM.getInstance() == null) {
            return;
        }
        RongIM.getInstance().sendMessage(Conversation.ConversationType.CUSTOMER_SERVICE, targetId,
                TextMessage.obtain(content), content, null, null, null);
    }

    // ---------------------------------------------------------------- 签名

    /**
     * 参数按名称排序后拼成 k1=v1&k2=v2，值为空的参数不参与，例如 {b=2, a=1, c=} → "a=1&b=2"。
     */
    private static String sortedParamString(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Natural String order compares by char code, so uppercase keys sort before lowercase
        // ones, e.g. "Z" before "a".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            // Null and empty values are skipped entirely, key included.
            if (value != null && value.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(key).append('=').append(value);
            }
        }
        return sb.toString();
    }

    /** 10 位秒级时间戳 */
    private static String timestamp() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // While millis have 13 digits, keeping the first 10 is the same as dividing by 1000 and
        // truncating.
        return timestamp.length() > 10 ? timestamp.substring(0, 10) : timestamp;
    }

    /**
     * 考勤接口的公共参数：加入 timestamp（秒）、nonce（16 位随机串）和 sign，返回同一个 map。
     * sign = 小写 MD5（JniUtils，与 RequestManager.signParams 相同）of
     * "接口路径?" + 当前已有参数按名称排序后的非空 k=v 串，例如
     * "settings/schedule/number?nonce=...&timestamp=..."。之后再加入的参数不在签名内。
     */
    public static HashMap<String, String> setSignCommonData(HashMap<String, String> params, String path) {
        // Null input gets a fresh map. Otherwise the caller's own map is modified and returned.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("timestamp", timestamp());
        params.put("nonce", RandomStrings.randomString(16));
        // The sign string is built after timestamp and nonce are added and before sign, so sign is
        // not part of its own input. A null path gives a string that starts with "?".
        String signStr = (path == null ? "" : path) + "?" + sortedParamString(params);
        JniUtils.getInstance(DingdingApplication.getmAppContext());
        params.put("sign", JniUtils.getJniMd5String2(signStr, 1).toLowerCase(Locale.ENGLISH));
        return params;
    }

    /**
     * CRM 接口的公共参数：加入 timestamp、nonce，sign = 小写 MD5（JniUtils.getJniMd5String，
     * 与 CRM 页 H5 请求的签名相同）of 全部参数按名称排序后的非空 k=v 串。
     */
    public static HashMap<String, String> setCrmSignCommonData(Context context, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Removing any earlier sign first keeps it out of the sorted string when a map is reused
        // across requests.
        params.remove("sign");
        params.put("timestamp", timestamp());
        params.put("nonce", RandomStrings.randomString(16));
        JniUtils.getInstance(context.getApplicationContext());
        // Unlike setSignCommonData there is no path prefix and a different JniUtils digest is
        // used. Both results are lowercased with Locale.ENGLISH so the hex letters do not change
        // under locale-specific case rules.
        params.put("sign", JniUtils.getJniMd5String(sortedParamString(params)).toLowerCase(Locale.ENGLISH));
        return params;
    }
}
