/*
 * Static helpers for the screens: toasts, unique ids and random digit codes, date strings and
 * strict date checks, input clean-up, dp scaling, version and network lookups, and PNG encoding or
 * saving of bitmaps. The only shared state is the last issued id, and each date method builds its
 * own SimpleDateFormat on every call.
 */
package eltabex.txjiapu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 通用工具：提示、编号、日期、网络和图片。
 */
public class AppUtil {

    /**
     * Last id handed out; atomic updates give concurrent callers different values.
     */
    private static final AtomicLong lastId = new AtomicLong();
    private static final Random random = new SecureRandom();

    /**
     * 以 Toast 提示信息。longShow 为真时显示较长时间。
     */
    public static void showMessage(Context context, String msg, boolean longShow) {
        Toast.makeText(context, msg, longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 新编号：前缀加当前毫秒数，同一毫秒内依次加一，所以每次都不相同。
     */
    public static String generateId(String prefix) {
        long now = System.currentTimeMillis();
        // Takes the clock unless it has not passed the last id, and then takes last plus one. Two
        // calls in millisecond 1000 give 1000 and 1001, and a call at 1001 then gets 1002, so ids
        // may run ahead of the clock but never repeat within the process.
        long id = lastId.updateAndGet(last -> Math.max(last + 1, now));
        return prefix + id;
    }

    /**
     * 指定位数的随机数字编号，首位不为0。
     */
    public static String randomCode(int length) {
        StringBuilder sb = new StringBuilder();
        // A length of 0 or less still yields one digit, because this first digit is always
        // appended and the loop starts at 1.
        sb.append(1 + random.nextInt(9));
        for (int i = 1; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** 今天，格式 yyyy-MM-dd */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** 时间戳，格式 yyyyMMddHHmmssSSS */
    public static String timeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    public static String generateFileName(String extension) {
        return timeStamp() + "." + extension;
    }

    private static Date parseDate(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        // Strict parsing rejects days that do not exist, such as February 30, instead of rolling
        // them into the next month.
        format.setLenient(false);
        return format.parse(date.trim());
    }

    /** 日期为 年-月-日，月日可不补零 */
    public static boolean isValidDate(String date) {
        try {
            parseDate(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** 两个日期相隔的天数；日期无效时为0 */
    public static long daysBetween(String from, String to) {
        try {
            // The millisecond difference is divided by one day and truncated, so day 1 to day 31
            // of one month gives 30, and swapping the arguments gives -30.
            return (parseDate(to).getTime() - parseDate(from).getTime()) / (24L * 3600 * 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isNumeric(String s) {
        // The text is trimmed first, so " 42 " passes, while empty text, signs and decimal points
        // fail.
        return s != null && s.trim().matches("[0-9]+");
    }

    public static boolean isValidId(String id) {
        return isNumeric(id);
    }

    /** 空值为空串，其余去掉首尾空格 */
    public static String formatValue(String value) {
        return value == null ? "" : value.trim();
    }

    public static float dp(float value) {
        // Uses the system display density, so 8 dp at density 2 gives 16 px.
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 把图片存为外部存储 dir 目录下的 name.png，返回文件路径；失败时返回空串。
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // If mkdirs fails, the failure surfaces as the IOException below, which returns the empty
        // string.
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
