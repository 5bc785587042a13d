// Replacement for the maker's common library (not served by any registry): small helpers (toasts,
// app checks, dates, redirects, file download from the box).
package com.lanmetro.common.library.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.common.library.sdcard.QCL_File;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QCL_HelperUtil {

    public static void toastMessage(final Context context, final String message, final int duration) {
        if (context == null || message == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of the package; false when no store app can show it. */
    public static boolean downloadApplication(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** format null means "yyyy/MM/dd HH:mm". */
    public static String translateDateToString(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format != null ? format : "yyyy/MM/dd HH:mm", Locale.getDefault()).format(date);
    }

    /** True when any of the box identity values (cuid, firmware, model names) is still unknown. */
    public static boolean needCallSysinfoReq(QCL_NASRelatedInfo info) {
        return info == null || isEmpty(info.getCuid()) || isEmpty(info.getFwVersion())
                || isEmpty(info.getModelname()) || isEmpty(info.getDisplayModelname());
    }

    /**
     * When the (not followed) response of connection is a redirect to another scheme, host or
     * port, returns where it points; otherwise null.
     */
    public static QCL_RedirectInfo getRedirectAddress(HttpURLConnection connection, String requestUrl) {
        try {
            int code = connection.getResponseCode();
            if (code < 300 || code > 399) {
                return null;
            }
            String location = connection.getHeaderField("Location");
            if (location == null || location.isEmpty()) {
                return null;
            }
            URL from = new URL(requestUrl);
            URL to = new URL(from, location);
            int port = to.getPort() != -1 ? to.getPort() : to.getDefaultPort();
            int fromPort = from.getPort() != -1 ? from.getPort() : from.getDefaultPort();
            if (to.getProtocol().equals(from.getProtocol()) && to.getHost().equalsIgnoreCase(from.getHost()) && port == fromPort) {
                return null;
            }
            return new QCL_RedirectInfo(to.getHost(), port);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the body of url into file. Only addresses of this machine are fetched; anything else
     * (for example a cloud avatar) is skipped.
     */
    public static void getFileFromServer(Context context, QCL_File file, String url, boolean overwrite) {
        if (file == null || isEmpty(url) || (file.exists() && !overwrite)) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            if (!InetAddress.getByName(target.getHost()).isLoopbackAddress()) {
                return;
            }
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = file.getOutputStream(false);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            file.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The server entry for the box this app runs on, or null when there is none. */
    public static QCL_Server convertTASInfoToServer(QCL_BoxServerInfo info) {
        if (info == null) {
            return null;
        }
        QCL_Server server = new QCL_Server();
        server.setName(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME);
        server.setHost(QCL_Server.QTS_HOST);
        server.setUsername(info.getUsername());
        server.setPassword(info.getPassword());
        server.setRememberPassword("1");
        server.setPort(info.getPort());
        server.setSystemPort(info.getPort());
        server.setTVRemoteServer(true);
        return server;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
