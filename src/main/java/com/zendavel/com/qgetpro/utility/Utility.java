package com.zendavel.com.qgetpro.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.qdk.qtshttp.downloadstation.DSGlobalProperty;
import com.lanmetro.debugtools.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and tasks: toasts and dialogs, preferences, sizes on screen,
 * JSON and stream reading, dates and versions, web addresses of the built-in browser, video ids,
 * and the weekly download schedule.
 */
public class Utility {

    public static final String PREFERENCES_NAME = "qfile_preferences";

    private static final String GOOGLE_HOME = "https://www.google.com/?hl=";
    private static final String GOOGLE_SEARCH = "https://www.google.com/search?hl=%s&q=";
    private static final String BAIDU_HOME = "https://www.baidu.com/";
    private static final String BAIDU_SEARCH = "https://www.baidu.com/s?wd=";
    /**
     * Languages the Google start page is opened in; any other language gets English.
     */
    private static final List<String> GOOGLE_LANGUAGES = Arrays.asList("ar", "ca", "da", "de", "el",
            "es", "fi", "fr", "hu", "it", "ja", "ko", "nb", "nl", "pl", "pt", "ro", "ru", "sv", "th", "tr");
    /**
     * Video heights offered for a video download, and the heights of the usual video format ids.
     */
    private static final int[] SUPPORTED_HEIGHTS = {360, 480, 720, 1080, 1440, 2160};
    private static final int[][] FORMAT_ID_HEIGHTS = {{5, 240}, {17, 144}, {18, 360}, {22, 720},
            {34, 360}, {35, 480}, {36, 240}, {37, 1080}, {38, 2160}, {43, 360}, {44, 480}, {45, 720},
            {46, 1080}, {133, 240}, {134, 360}, {135, 480}, {136, 720}, {137, 1080}, {160, 144},
            {264, 1440}, {266, 2160}, {298, 720}, {299, 1080}, {313, 2160}};
    /**
     * Characters kept as they are when a URL is made safe for a request; everything else is
     * percent-encoded as UTF-8. '%' is kept so parts that are already encoded stay unchanged.
     */
    private static final String URL_SAFE_CHARS = "-._~:/?#[]@!$&'()*+,;=%";

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(is, StandardCharsets.UTF_8);
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
        } catch (IOException e) {
            DebugLog.log(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                DebugLog.log(e);
            }
        }
        return sb.toString();
    }

    /**
     * Shows a long toast; a call from a background thread is passed to the main thread.
     */
    public static void showLongToast(final Context context, final String message) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * A dialog button listener that only closes the dialog.
     */
    public static DialogInterface.OnClickListener getEmptyClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Stores a string under key in the app's "qfile_preferences" file.
     */
    public static void saveSharedPrefrenceData(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Columns of the bookmark grid: one per 120 dp of screen width in the given orientation, at
     * least two.
     */
    public static int getGridViewColumns(Context context, boolean isLandscape) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        float widthDp = (isLandscape ? longSide : shortSide) / dm.density;
        return Math.max(2, (int) (widthDp / 120));
    }

    /**
     * Records the screen size and density in SystemConfig.
     */
    public static void getScreenDPI(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SystemConfig.DISPLAY_METRICS = dm;
        SystemConfig.WINDOW_WIDTH = dm.widthPixels;
        SystemConfig.WINDOW_HEIGHT = dm.heightPixels;
        SystemConfig.DENSITY_DPI = dm.densityDpi;
    }

    /**
     * Parses a JSON object; text that is not one gives null.
     */
    public static JSONObject buildJsonObj(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text.trim());
        } catch (JSONException e) {
            DebugLog.log(e);
            return null;
        }
    }

    public static ArrayList<String> convertArrayFrom(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Strips the quotes around a JavaScript string result, e.g. "\"My title\"" gives "My title";
     * a null result gives "".
     */
    public static String removeQuoteMark(String value) {
        if (value == null || value.equals("null")) {
            return "";
        }
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            try {
                return new JSONArray("[" + value + "]").getString(0);
            } catch (JSONException e) {
                return value.substring(1, value.length() - 1);
            }
        }
        return value;
    }

    /**
     * Percent-encodes the characters a request URL may not hold (spaces, non-ASCII text), leaving
     * its structure and any existing escapes as they are.
     */
    public static String urlEncodeFunction(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int cp = url.codePointAt(i);
            int len = Character.charCount(cp);
            if (cp < 128 && (Character.isLetterOrDigit(cp) || URL_SAFE_CHARS.indexOf(cp) >= 0)) {
                sb.append((char) cp);
            } else {
                for (byte b : url.substring(i, i + len).getBytes(StandardCharsets.UTF_8)) {
                    sb.append(String.format("%%%02X", b & 0xFF));
                }
            }
            i += len;
        }
        return sb.toString();
    }

    /**
     * Starts an intent that carries the box's sign-in only in an app signed as this one, so no
     * other app that declares the same action receives the account; throws
     * ActivityNotFoundException when no such app is installed.
     */
    public static void startSameSignerActivity(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            if (pm.checkSignatures(context.getPackageName(), info.activityInfo.packageName) == PackageManager.SIGNATURE_MATCH) {
                context.startActivity(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
                return;
            }
        }
        throw new ActivityNotFoundException();
    }

    /**
     * Compares dotted version strings part by part as numbers ("4.10.0" is newer than "4.2.0");
     * missing parts count as 0. Returns a negative number, 0 or a positive number.
     */
    public static int versionCompare(String version1, String version2) {
        String[] parts1 = (version1 == null ? "" : version1.trim()).split("\\.");
        String[] parts2 = (version2 == null ? "" : version2.trim()).split("\\.");
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            int v1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
            int v2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
            if (v1 != v2) {
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        Matcher m = Pattern.compile("^\\s*(\\d+)").matcher(part);
        if (m.find()) {
            try {
                return Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                return Integer.MAX_VALUE;
            }
        }
        return 0;
    }

    /**
     * Milliseconds since the epoch of a "yyyy-MM-dd HH:mm:ss" time given in the box's time zone
     * (e.g. "GMT+08:00"); an empty or null zone means the device's zone.
     */
    public static long dateToTimeStamp(String date, String timeZone) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (timeZone != null && !timeZone.trim().isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone.trim()));
        }
        return format.parse(date.trim()).getTime();
    }

    public static long dateToTimeStamp(String date) throws ParseException {
        return dateToTimeStamp(date, null);
    }

    /**
     * Formats a duration as "HH:MM:SS", with a day count in front when it is a day or longer. An
     * ETA below zero means unknown and gives "--".
     */
    public static String getTimeFormatFromSeconds(int seconds, boolean isEta) {
        if (seconds < 0) {
            if (isEta) {
                return "--";
            }
            seconds = 0;
        }
        int days = seconds / 86400;
        int hours = (seconds % 86400) / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        String time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        return days > 0 ? days + "d " + time : time;
    }

    /**
     * The Google start page in the device language, e.g. "https://www.google.com/?hl=de";
     * Chinese gets zh_TW (zh_CN in mainland China), unlisted languages English.
     */
    public static String getGoogleUrlByLanguage() {
        return GOOGLE_HOME + getGoogleLanguage();
    }

    private static String getGoogleLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals("zh")) {
            return isMainlandChina() ? "zh_CN" : "zh_TW";
        }
        return GOOGLE_LANGUAGES.contains(language) ? language : "en";
    }

    private static boolean isMainlandChina() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage().equals("zh") && locale.getCountry().equalsIgnoreCase("CN");
    }

    /**
     * Home page of the built-in browser: Baidu in mainland China, else the Google start page.
     */
    public static String getHomePageUrlByLanguage() {
        return isMainlandChina() ? BAIDU_HOME : getGoogleUrlByLanguage();
    }

    /**
     * Search page of the home page's engine for the typed text; empty text gives the home page.
     */
    public static String getHomePageUrlByLanguage(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return getHomePageUrlByLanguage();
        }
        String query;
        try {
            query = URLEncoder.encode(keyword.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = keyword.trim();
        }
        if (isMainlandChina()) {
            return BAIDU_SEARCH + query;
        }
        return String.format(GOOGLE_SEARCH, getGoogleLanguage()) + query;
    }

    /**
     * Points the stored home-page bookmarks (Google or Baidu start pages) at the home page for the
     * current language, renaming them to match.
     */
    public static void updateHomePageInfo(Context context) {
        String homePage = getHomePageUrlByLanguage();
        String title = homePage.equals(BAIDU_HOME) ? context.getString(R.string.baidu) : "Google";
        Cursor cursor = null;
        try {
            cursor = DBUtilityAP.getBookmarkInfoData(context);
            if (cursor == null) {
                return;
            }
            int idIndex = cursor.getColumnIndex("Favorite_id");
            int urlIndex = cursor.getColumnIndex("Favorite_Web_Url");
            while (cursor.moveToNext()) {
                String url = cursor.getString(urlIndex);
                if (url != null && (url.startsWith(GOOGLE_HOME) || url.equals(BAIDU_HOME)) && !url.equals(homePage)) {
                    DBUtilityAP.updateFavoriteInfoTable(context, cursor.getInt(idIndex), title, homePage);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The video id of a YouTube watch URL, the value of its "v" parameter: for
     * "https://m.youtube.com/watch?v=abc123&t=5" it is "abc123". Null when there is none.
     */
    public static String getVidByUrlWithMobileWatchUrl(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        String params = url.substring(query + 1);
        int hash = params.indexOf('#');
        if (hash >= 0) {
            params = params.substring(0, hash);
        }
        for (String param : params.split("&")) {
            if (param.startsWith("v=") && param.length() > 2) {
                return param.substring(2);
            }
        }
        return null;
    }

    /**
     * Turns the box's list of video formats into the qualities that can be asked for, lowest
     * first, e.g. "720p". An entry may be a quality ("1080p"), a size ("1280x720"), a format id
     * ("22") or a format description ("22/1280x720/9/0/115"). Heights are rounded down to the
     * nearest offered quality.
     */
    public static ArrayList<String> getSupportResolutionListFromYoutubeVideoType(ArrayList<String> videoTypes) {
        TreeSet<Integer> heights = new TreeSet<Integer>();
        if (videoTypes != null) {
            for (String type : videoTypes) {
                int height = getVideoHeight(type);
                int supported = 0;
                for (int h : SUPPORTED_HEIGHTS) {
                    if (h <= height) {
                        supported = h;
                    }
                }
                if (supported > 0) {
                    heights.add(supported);
                }
            }
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int h : heights) {
            list.add(h + "p");
        }
        return list;
    }

    private static int getVideoHeight(String type) {
        if (type == null) {
            return 0;
        }
        String text = type.trim().toLowerCase(Locale.US);
        Matcher size = Pattern.compile("(\\d+)x(\\d+)").matcher(text);
        if (size.find()) {
            return Integer.parseInt(size.group(2));
        }
        Matcher quality = Pattern.compile("(\\d+)p").matcher(text);
        if (quality.find()) {
            return Integer.parseInt(quality.group(1));
        }
        Matcher id = Pattern.compile("^(\\d+)").matcher(text);
        if (id.find()) {
            int formatId = Integer.parseInt(id.group(1));
            for (int[] entry : FORMAT_ID_HEIGHTS) {
                if (entry[0] == formatId) {
                    return entry[1];
                }
            }
        }
        return 0;
    }

    /**
     * Day number used by the schedule for a day name shown on screen: its position in
     * R.array.select_schedule_day_list (0 is the first listed day); -1 when not listed.
     */
    public static int getDayOfWeek(String dayName, Context context) {
        return indexOf(context.getResources().getStringArray(R.array.select_schedule_day_list), dayName);
    }

    /**
     * Schedule action code for an action name shown on screen: its position in
     * R.array.select_schedule_action_list, which lists the actions in code order (0 no transfer,
     * 1 full speed, 2 limited); -1 when not listed.
     */
    public static int getScheduleActionType(String actionName, Context context) {
        return indexOf(context.getResources().getStringArray(R.array.select_schedule_action_list), actionName);
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The weekly schedule as a grid of 8 columns by 25 rows, indexed [column][row] like the
     * schedule table: column 0 and row 0 hold labels (the hour 1..24 in column 0), and cell
     * [d + 1][h + 1] holds the action digit of day d at hour h. Hours missing from the schedule
     * count as full speed ("1").
     */
    public static List<List<String>> getFormattedScheduleData(DSGlobalProperty property) {
        List<List<String>> grid = new ArrayList<List<String>>();
        List<String> hourLabels = new ArrayList<String>();
        hourLabels.add("");
        for (int hour = 1; hour <= 24; hour++) {
            hourLabels.add(String.valueOf(hour));
        }
        grid.add(hourLabels);
        for (int day = 0; day < 7; day++) {
            String schedule = property.getSchedule(day);
            List<String> column = new ArrayList<String>();
            column.add("");
            for (int hour = 0; hour < 24; hour++) {
                char action = (schedule != null && hour < schedule.length()) ? schedule.charAt(hour) : '1';
                column.add(Character.isDigit(action) ? String.valueOf(action) : "1");
            }
            grid.add(column);
        }
        return grid;
    }
}
