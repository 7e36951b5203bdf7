package com.dalvolor.talk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.dalvolor.talk.MilktalkApplication;
import com.dalvolor.talk.data.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: dates, distances, device and phone, images, keyboard and
 * text checks.
 */
public class Util {

    private static final String PREF_NOTICE_EVENT = "NoticeEvent";
    // Largest JPEG file that getSizeLimitedImageFilePath writes.
    private static final int MAX_IMAGE_FILE_BYTES = 300 * 1024;
    // Punctuation that text may hold besides letters, digits and white space.
    private static final String COMMON_PUNCTUATION = ".,!?~^-_()'\":;";
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /*
     * Device and phone
     */

    /** The setting talk.device.id when set (two starts, two users), else the Android ID. */
    public static String getDeviceId(Context p_context) {
        String w_strId = System.getProperty("talk.device.id");
        if (w_strId != null && !w_strId.isEmpty())
            return w_strId;
        return Settings.Secure.getString(p_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The line's number, or "none" when the phone gives none. */
    public static String getPhoneNumber(Context p_context) {
        String w_strNumber = null;
        try {
            TelephonyManager w_tm = (TelephonyManager) p_context.getSystemService(Context.TELEPHONY_SERVICE);
            if (w_tm != null)
                w_strNumber = w_tm.getLine1Number();
        } catch (SecurityException e) {
            w_strNumber = null;
        }
        if (w_strNumber == null || w_strNumber.isEmpty())
            return "none";
        return w_strNumber;
    }

    /** Maker, model and Android release of this phone. */
    public static String getPhoneInfo() {
        return String.format(Locale.US, "%s %s Android %s (SDK %d)",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    /*
     * Distances
     */

    /** Great-circle distance in kilometres between two coordinates. */
    public static double getDistance(double p_lat1, double p_lon1, double p_lat2, double p_lon2) {
        double w_dLat = Math.toRadians(p_lat2 - p_lat1);
        double w_dLon = Math.toRadians(p_lon2 - p_lon1);
        double w_a = Math.sin(w_dLat / 2) * Math.sin(w_dLat / 2)
                + Math.cos(Math.toRadians(p_lat1)) * Math.cos(Math.toRadians(p_lat2))
                * Math.sin(w_dLon / 2) * Math.sin(w_dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(w_a), Math.sqrt(1 - w_a));
    }

    /** Kilometres from me to the user, or -1 when either location is unknown. */
    public static float getDistanceFromMe(UserInfo p_me, UserInfo p_user) {
        if (p_me == null || p_user == null || !p_me.isLocationKnown() || !p_user.isLocationKnown())
            return -1;
        return (float) getDistance(p_me.Latitude, p_me.Longitude, p_user.Latitude, p_user.Longitude);
    }

    /*
     * Screen units and keyboard
     */

    public static int getDipToPx(Resources p_res, int p_nDip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p_nDip, p_res.getDisplayMetrics());
    }

    public static int getPxToDip(Resources p_res, int p_nPx) {
        return (int) (p_nPx / p_res.getDisplayMetrics().density);
    }

    public static void hideKeyboard(Activity p_activity, EditText p_editText) {
        InputMethodManager w_imm = (InputMethodManager) p_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (w_imm != null)
            w_imm.hideSoftInputFromWindow(p_editText.getWindowToken(), 0);
    }

    /*
     * Text checks
     */

    public static boolean isLegalEmail(String p_strEmail) {
        return p_strEmail != null && EMAIL_PATTERN.matcher(p_strEmail.trim()).matches();
    }

    /** True when the text holds a special character (a symbol, an emoji, ...). */
    public static boolean checkTopicContent(String p_strContent) {
        for (int i = 0; i < p_strContent.length(); i++) {
            if (getCharLevel(p_strContent.charAt(i)) > 4)
                return true;
        }
        return false;
    }

    /** Index in g_arBreakWord of the first forbidden word the text holds, or -1. */
    public static int checkBreakKeyword(MilktalkApplication p_app, String p_strText) {
        ArrayList<String> w_arBreakWord = MilktalkApplication.g_arBreakWord;
        if (w_arBreakWord == null || p_strText == null)
            return -1;
        for (int i = 0; i < w_arBreakWord.size(); i++) {
            String w_strWord = w_arBreakWord.get(i);
            if (w_strWord != null && !w_strWord.isEmpty() && p_strText.contains(w_strWord))
                return i;
        }
        return -1;
    }

    /**
     * Lets the field take only characters up to the level given: 1 digits, 2 and latin letters,
     * 3 and any other letters, 4 and white space and common punctuation. Filters already set
     * (e.g. a maximum length) stay.
     */
    public static void setStringFilter(Context p_context, EditText p_editText, final int p_nLevel) {
        InputFilter w_filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence p_source, int p_nStart, int p_nEnd, Spanned p_dest, int p_nDStart, int p_nDEnd) {
                StringBuilder w_sb = new StringBuilder();
                boolean w_bChanged = false;
                for (int i = p_nStart; i < p_nEnd; i++) {
                    char w_c = p_source.charAt(i);
                    if (getCharLevel(w_c) <= p_nLevel)
                        w_sb.append(w_c);
                    else
                        w_bChanged = true;
                }
                return w_bChanged ? w_sb.toString() : null;
            }
        };
        InputFilter[] w_old = p_editText.getFilters();
        InputFilter[] w_new = new InputFilter[w_old.length + 1];
        System.arraycopy(w_old, 0, w_new, 0, w_old.length);
        w_new[w_old.length] = w_filter;
        p_editText.setFilters(w_new);
    }

    private static int getCharLevel(char p_c) {
        if (p_c >= '0' && p_c <= '9')
            return 1;
        if ((p_c >= 'a' && p_c <= 'z') || (p_c >= 'A' && p_c <= 'Z'))
            return 2;
        if (Character.isLetterOrDigit(p_c))
            return 3;
        if (Character.isWhitespace(p_c) || COMMON_PUNCTUATION.indexOf(p_c) >= 0)
            return 4;
        return 5;
    }

    /** Digits of a number in groups of three: "1234567" gives "1,234,567". */
    public static String make3sep(String p_strNumber) {
        try {
            return new DecimalFormat("#,###").format(Long.parseLong(p_strNumber.trim()));
        } catch (Exception e) {
            return p_strNumber;
        }
    }

    /*
     * Dates and times
     */

    private static String format(String p_strPattern, Date p_date) {
        if (p_date == null)
            return "";
        return new SimpleDateFormat(p_strPattern, Locale.KOREA).format(p_date);
    }

    /** e.g. "2019.11.21" */
    public static String getDateExpression(Date p_date) {
        return format("yyyy.MM.dd", p_date);
    }

    /** e.g. "11월 21일" */
    public static String getDateExpression1(Date p_date) {
        return format("MM월 dd일", p_date);
    }

    /** e.g. "2019년 11월 21일 15시 30분" */
    public static String getDateExpression3(Date p_date) {
        return format("yyyy년 MM월 dd일 HH시 mm분", p_date);
    }

    /** e.g. "오후 3:30" */
    public static String getTimeExpression(Date p_date) {
        return format("a h:mm", p_date);
    }

    /** e.g. "2019-11-21 15:30:05" */
    public static String getTimeExpressionFull_2(Date p_date) {
        return format("yyyy-MM-dd HH:mm:ss", p_date);
    }

    /** Seconds as "HH:mm:ss", one word, as getSeccondFronTimeString reads it back. */
    public static String getTimeExpression3(int p_nSeconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", p_nSeconds / 3600, (p_nSeconds / 60) % 60, p_nSeconds % 60);
    }

    /** Seconds in "HH:mm:ss" or "mm:ss"; 0 when the text is no such time. */
    public static int getSeccondFronTimeString(String p_strTime) {
        int w_nSeconds = 0;
        try {
            for (String w_strPart : p_strTime.trim().split(":"))
                w_nSeconds = w_nSeconds * 60 + Integer.parseInt(w_strPart);
        } catch (Exception e) {
            return 0;
        }
        return w_nSeconds;
    }

    /** How long before p_to p_from was: "방금 전", "5분 전", "3시간 전", "2일 전". */
    public static String getTimeIntervalExpression(Date p_from, Date p_to) {
        if (p_from == null || p_to == null)
            return "";
        long w_nSeconds = (p_to.getTime() - p_from.getTime()) / 1000;
        if (w_nSeconds < 60)
            return "방금 전";
        if (w_nSeconds < 3600)
            return String.format(Locale.KOREA, "%d분 전", w_nSeconds / 60);
        if (w_nSeconds < 24 * 3600)
            return String.format(Locale.KOREA, "%d시간 전", w_nSeconds / 3600);
        return String.format(Locale.KOREA, "%d일 전", w_nSeconds / (24 * 3600));
    }

    /** "yyyy-MM-dd HH:mm:ss" from the server as "MM/dd HH:mm"; other text is returned as is. */
    public static String convertDateFormat(String p_strDate) {
        if (p_strDate == null)
            return "";
        try {
            Date w_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(p_strDate);
            return format("MM/dd HH:mm", w_date);
        } catch (ParseException e) {
            return p_strDate;
        }
    }

    // Ranking periods: 0 day, 1 week (Monday to Sunday), 2 month.
    private static Date[] getRankingPeriod(int p_nPeriod) {
        Calendar w_start = Calendar.getInstance();
        Calendar w_end = Calendar.getInstance();
        if (p_nPeriod == 1) {
            int w_nFromMonday = (w_start.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            w_start.add(Calendar.DATE, -w_nFromMonday);
            w_end.setTime(w_start.getTime());
            w_end.add(Calendar.DATE, 6);
        } else if (p_nPeriod == 2) {
            w_start.set(Calendar.DAY_OF_MONTH, 1);
            w_end.set(Calendar.DAY_OF_MONTH, w_end.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return new Date[] { w_start.getTime(), w_end.getTime() };
    }

    /** The current ranking period, short: "11.21", "11.18 ~ 11.24" or "2019.11". */
    public static String getRuleTimeExpression(int p_nPeriod) {
        Date[] w_period = getRankingPeriod(p_nPeriod);
        if (p_nPeriod == 2)
            return format("yyyy.MM", w_period[0]);
        if (p_nPeriod == 1)
            return format("MM.dd", w_period[0]) + " ~ " + format("MM.dd", w_period[1]);
        return format("MM.dd", w_period[0]);
    }

    /** The current ranking period, long: "2019년 11월 21일", "... ~ 11월 24일" or "2019년 11월". */
    public static String getRuleTimeExpression1(int p_nPeriod) {
        Date[] w_period = getRankingPeriod(p_nPeriod);
        if (p_nPeriod == 2)
            return format("yyyy년 MM월", w_period[0]);
        if (p_nPeriod == 1)
            return format("yyyy년 MM월 dd일", w_period[0]) + " ~ " + format("MM월 dd일", w_period[1]);
        return format("yyyy년 MM월 dd일", w_period[0]);
    }

    /*
     * Read marks of notices and events, and the first run date
     */

    private static SharedPreferences getNoticeEventPrefs(Context p_context) {
        return p_context.getSharedPreferences(PREF_NOTICE_EVENT, Context.MODE_PRIVATE);
    }

    private static Date loadDate(Context p_context, String p_strKey, String p_strDefaultKey) {
        SharedPreferences w_sp = getNoticeEventPrefs(p_context);
        long w_nTime = w_sp.getLong(p_strKey, -1);
        if (w_nTime < 0 && p_strDefaultKey != null)
            w_nTime = w_sp.getLong(p_strDefaultKey, -1);
        return w_nTime < 0 ? null : new Date(w_nTime);
    }

    private static void saveDate(Context p_context, String p_strKey, Date p_date) {
        getNoticeEventPrefs(p_context).edit().putLong(p_strKey, p_date.getTime()).commit();
    }

    /**
     * The RegTime saved when the notice was read. A notice never read gets the default date saved
     * at sign-up, or null.
     */
    public static Date loadNoticeIdLastRegdate(Context p_context, int p_nId) {
        return loadDate(p_context, "notice_" + p_nId, "notice_default");
    }

    public static void saveNoticeIdLastRegdate(Context p_context, Date p_regDate, int p_nId) {
        saveDate(p_context, "notice_" + p_nId, p_regDate);
    }

    /** At sign-up: notices registered before now count as read. */
    public static void saveDefaultNoticeLastRegdate(Context p_context) {
        saveDate(p_context, "notice_default", new Date());
    }

    public static Date loadEventIdLastRegdate(Context p_context, int p_nId) {
        return loadDate(p_context, "event_" + p_nId, "event_default");
    }

    public static void saveEventIdLastRegdate(Context p_context, Date p_regDate, int p_nId) {
        saveDate(p_context, "event_" + p_nId, p_regDate);
    }

    public static void saveDefaultEventLastRegdate(Context p_context) {
        saveDate(p_context, "event_default", new Date());
    }

    public static void saveFirstRunDate(Context p_context) {
        saveDate(p_context, "first_run", new Date());
    }

    public static Date loadFirstRunDate(Context p_context) {
        return loadDate(p_context, "first_run", null);
    }

    /*
     * Images
     */

    /** Folder for photos taken and resized, ending in "/". */
    public static String getTempFolderPath() {
        File w_dir = new File(Environment.getExternalStorageDirectory(), "milktalk/temp");
        if (!w_dir.exists())
            w_dir.mkdirs();
        return w_dir.getAbsolutePath() + "/";
    }

    public static boolean isGif(String p_strPath) {
        return p_strPath != null && p_strPath.toLowerCase(Locale.US).endsWith(".gif");
    }

    /** A Uri of a drawable resource of this app. */
    public static Uri getImageUri(Context p_context, int p_nResId) {
        Resources w_res = p_context.getResources();
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(w_res.getResourcePackageName(p_nResId))
                .appendPath(w_res.getResourceTypeName(p_nResId))
                .appendPath(w_res.getResourceEntryName(p_nResId))
                .build();
    }

    /**
     * The file path of a picked image. Content without a file of its own (e.g. a resource) is
     * copied into the temp folder. Null when it cannot be read.
     */
    public static String getPath(Context p_context, Uri p_uri) {
        if (p_uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(p_uri.getScheme()) || p_uri.getScheme() == null)
            return p_uri.getPath();
        ContentResolver w_resolver = p_context.getContentResolver();
        if (ContentResolver.SCHEME_CONTENT.equals(p_uri.getScheme())) {
            Cursor w_cursor = null;
            try {
                w_cursor = w_resolver.query(p_uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (w_cursor != null && w_cursor.moveToFirst()) {
                    String w_strPath = w_cursor.getString(0);
                    if (w_strPath != null && new File(w_strPath).canRead())
                        return w_strPath;
                }
            } catch (Exception e) {
            } finally {
                if (w_cursor != null)
                    w_cursor.close();
            }
        }

        String w_strExt = "gif".equals(MimeTypeMap.getSingleton().getExtensionFromMimeType(w_resolver.getType(p_uri))) ? ".gif" : ".jpg";
        String w_strLast = p_uri.getLastPathSegment();
        if (w_strLast != null && w_strLast.toLowerCase(Locale.US).matches(".*\\.(gif|jpe?g|png)"))
            w_strExt = w_strLast.substring(w_strLast.lastIndexOf('.'));
        File w_file = new File(getTempFolderPath() + "picked_" + System.currentTimeMillis() + w_strExt);
        InputStream w_in = null;
        OutputStream w_out = null;
        try {
            w_in = w_resolver.openInputStream(p_uri);
            if (w_in == null)
                return null;
            w_out = new FileOutputStream(w_file);
            byte[] w_buf = new byte[8192];
            int w_nRead;
            while ((w_nRead = w_in.read(w_buf)) > 0)
                w_out.write(w_buf, 0, w_nRead);
            return w_file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try { if (w_in != null) w_in.close(); } catch (Exception e) { }
            try { if (w_out != null) w_out.close(); } catch (Exception e) { }
        }
    }

    /**
     * The image at the path, scaled down to fit p_nMaxWidth x p_nMaxHeight and turned upright
     * as its EXIF orientation says. Null when the file is no image.
     */
    public static Bitmap loadOrientationAdjustedBitmap(String p_strPath, int p_nMaxWidth, int p_nMaxHeight) {
        if (p_strPath == null)
            return null;
        BitmapFactory.Options w_opts = new BitmapFactory.Options();
        w_opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p_strPath, w_opts);
        if (w_opts.outWidth <= 0 || w_opts.outHeight <= 0)
            return null;

        int w_nRotate = 0;
        try {
            int w_nOrientation = new ExifInterface(p_strPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (w_nOrientation == ExifInterface.ORIENTATION_ROTATE_90)
                w_nRotate = 90;
            else if (w_nOrientation == ExifInterface.ORIENTATION_ROTATE_180)
                w_nRotate = 180;
            else if (w_nOrientation == ExifInterface.ORIENTATION_ROTATE_270)
                w_nRotate = 270;
        } catch (Exception e) {
        }

        boolean w_bSwap = w_nRotate == 90 || w_nRotate == 270;
        int w_nMaxW = w_bSwap ? p_nMaxHeight : p_nMaxWidth;
        int w_nMaxH = w_bSwap ? p_nMaxWidth : p_nMaxHeight;
        int w_nSample = 1;
        while (w_opts.outWidth / (w_nSample * 2) >= w_nMaxW || w_opts.outHeight / (w_nSample * 2) >= w_nMaxH)
            w_nSample *= 2;
        BitmapFactory.Options w_decode = new BitmapFactory.Options();
        w_decode.inSampleSize = w_nSample;
        Bitmap w_bmp = BitmapFactory.decodeFile(p_strPath, w_decode);
        if (w_bmp == null)
            return null;

        float w_fScale = Math.min(1f, Math.min((float) w_nMaxW / w_bmp.getWidth(), (float) w_nMaxH / w_bmp.getHeight()));
        if (w_nRotate == 0 && w_fScale >= 1f)
            return w_bmp;
        Matrix w_matrix = new Matrix();
        w_matrix.postScale(w_fScale, w_fScale);
        w_matrix.postRotate(w_nRotate);
        return Bitmap.createBitmap(w_bmp, 0, 0, w_bmp.getWidth(), w_bmp.getHeight(), w_matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG of at most MAX_IMAGE_FILE_BYTES into the temp folder (lowering
     * the quality as needed) and returns its path, or null when nothing could be written.
     */
    public static String getSizeLimitedImageFilePath(Bitmap p_bitmap) {
        if (p_bitmap == null)
            return null;
        ByteArrayOutputStream w_bytes = new ByteArrayOutputStream();
        int w_nQuality = 90;
        p_bitmap.compress(Bitmap.CompressFormat.JPEG, w_nQuality, w_bytes);
        while (w_bytes.size() > MAX_IMAGE_FILE_BYTES && w_nQuality > 10) {
            w_nQuality -= 10;
            w_bytes.reset();
            p_bitmap.compress(Bitmap.CompressFormat.JPEG, w_nQuality, w_bytes);
        }
        String w_strPath = getTempFolderPath() + String.format(Locale.US, "limited_%d.jpg", System.currentTimeMillis());
        FileOutputStream w_out = null;
        try {
            w_out = new FileOutputStream(w_strPath);
            w_bytes.writeTo(w_out);
            return w_strPath;
        } catch (Exception e) {
            return null;
        } finally {
            try { if (w_out != null) w_out.close(); } catch (Exception e) { }
        }
    }
}
