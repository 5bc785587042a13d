/*
 * Holds login state shared across the process and helpers used by the login screens. A lazily
 * created server controller, the selected session and the server ID live in static fields, and a
 * registered handler can be sent a message to refresh a domain list. showConfirmDialog offers up
 * to three buttons. Keeping the settings starts UpdateServerDomainInfoThread, which copies the
 * reported names, IPs and ports into the server and saves it through the shared controller. The
 * other two buttons restart the login activity with an action string. The class also creates the
 * notification channel behind a runtime permission check on Android 13 and later, splits paths,
 * copies content URIs into the cache folder, and builds HTTP server objects for a chosen host and
 * port.
 */
package com.zendavel.com.qgetpro.login.servermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.QidControllerManager;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.com.qgetpro.utility.Constants;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class CommonResource {



    /**
     * Empty until setServerID is called; getServerID returns whatever was last stored.
     */
    private static String serverID = "";
    /**
     * Overwritten with the session passed to each showConfirmDialog call, so it reflects the most
     * recent dialog.
     */
    public static QCL_Session selectedSession;
    public static String serverTimezone = "";
    /**
     * Action strings that showConfirmDialog's buttons put on the intent before restarting the
     * login activity.
     */
    public final static String ACTION_QID_LOGIN = "qidlogin";
    public final static String ACTION_LOGOUT = "logout";
    public final static String ACTION_TRY_TUTK = "connecttutk";

    /**
     * Set directly through setServerController or created on the first
     * getServerController(Context) call. UpdateServerDomainInfoThread reads this field directly
     * rather than through the getter. showConfirmDialog calls the getter first, so the field is
     * filled by the time that path starts the thread.
     */
    private static QBW_ServerController serverController;
    /**
     * Registered by a screen that wants refresh messages; updateDomainList does nothing while it
     * is null.
     */
    private static Handler updateDomainListHandler;

    public static void setServerController(QBW_ServerController serverController) {
        CommonResource.serverController = serverController;
    }

    /**
     * Creates the controller only once, with the first context passed in; later calls return the
     * same instance and ignore their context.
     */
    public static QBW_ServerController getServerController(Context context) {
        if (serverController == null) {
            serverController = new QBW_ServerController(context);
        }
        return serverController;
    }

    private static com.zendavel.login.controller.ServerController oldServerController;

    /** The server list of the older login layer (kept in the app's own storage). */
    public static com.zendavel.login.controller.ServerController getServerController() {
        // Built from the global application context, so callers need no context and the instance
        // outlives any activity.
        if (oldServerController == null) {
            oldServerController = new com.zendavel.login.controller.ServerController(com.zendavel.com.qgetpro.GlobalSettingsApplication.getGlobalApplicationContext());
        }
        return oldServerController;
    }

    public static void setUpdateDomainListHandler(Handler handler) {
        updateDomainListHandler = handler;
    }

    public static void setServerID(String _serverID) {
        serverID = _serverID;
    }

    public static String getServerID() {
        return serverID;
    }

    /**
     * With a null server the system connectivity check decides. A server for which the network
     * utility says no check is needed is reported available without asking the system at all.
     */
    public static boolean checkNetworkAvailable(Context context, QCL_Server server) {
        boolean isNetworkAvailable = false;
        if (server != null) {
            if (!QBW_NetworkUtil.needCheckNetwork(server)) {
                isNetworkAvailable = true;
            } else {
                isNetworkAvailable = QBW_NetworkUtil.networkIsAvailable(context);
            }
        } else {
            isNetworkAvailable = QBW_NetworkUtil.networkIsAvailable(context);
        }
        return isNetworkAvailable;
    }
    /**
     * Reads the stored flag, then writes true back with commit(), which writes synchronously.
     * After this call both the preference and Constants.HAS_SERVERLOGIN_PAGE are true, whatever
     * was stored before.
     */
    public static void initServerLogin(Context context) {

        Constants.HAS_SERVERLOGIN_PAGE = context.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).getBoolean("serverlogin_page", false);
        context.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).edit().putBoolean("serverlogin_page", true).commit();
        Constants.HAS_SERVERLOGIN_PAGE = true;
    }

    /**
     * The context must be an Activity, because it is cast for runOnUiThread. A non-Activity
     * context throws, and the outer catch only logs it, so no dialog appears. The title, message,
     * server, domains and ID are captured by the button listeners for use when a button is tapped.
     */
    public static void showConfirmDialog(Context ct, String title, String message, QCL_Server updateServer, QCL_Session selectedSession, QCL_DomainIPList domains, String serverID, QBW_CommandResultController commandResultController) {
        try {
            QBW_ServerController serverController = CommonResource.getServerController((Context) ct);
            CommonResource.selectedSession = selectedSession;
            if (null != serverController && null != ct) {
                ((Activity) ct).runOnUiThread(new Runnable() {
                    public void run() {
                        Context dialogContext = ct.getApplicationContext();
                        if (null != dialogContext) {
                            View commonErrorView = View.inflate(ct, R.layout.qbu_widget_login_error_dialog, null);
                            ((TextView) commonErrorView.findViewById(R.id.textView_error_info)).setText(title);
                            ((TextView) commonErrorView.findViewById(R.id.textView_error_info)).setText(message);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder((Context) dialogContext).setCancelable(false);
                            // Closes whatever dialog the shared manager is showing, so that this
                            // confirm dialog replaces it rather than stacking on top.
                            QBU_DialogMgr.getInstance().closeDialog();
                            Button keepedSettingBtn = (Button) commonErrorView.findViewById(R.id.button_UseOtherConnection);
                            DebugLog.log("[QNAP]---(0819)showConfirmDialog() cloud vlink status: "+commandResultController.getCloudWithVlinkStatus());
                            // The first button depends on the server. With a device name and a
                            // non-empty vlink ID it offers a cloud-link connection. With a device
                            // name and an empty device ID it offers sign-in and passes the server
                            // as "targetServer". In every other case the button is hidden.
                            if (!TextUtils.isEmpty(QCL_QNAPCommonResource.getDeviceNameFromServer(updateServer))) {
                                if (!updateServer.getVlinkId().isEmpty()) {
                                    keepedSettingBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            QBU_DialogMgr.getInstance().closeDialog();
                                            // try to find cloudlink device
                                            Intent intent = LoginActivity.createIntent(ct);
                                            intent.setAction(ACTION_TRY_TUTK);
                                            ct.startActivity(intent);
                                        }
                                    });
                                    keepedSettingBtn.setText(R.string.use_cloudlink_to_connect);
                                } else if (updateServer.getDeviceId().isEmpty()) {
                                    keepedSettingBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            QBU_DialogMgr.getInstance().closeDialog();
                                            Intent intent = LoginActivity.createIntent(ct);
                                            intent.setAction(ACTION_QID_LOGIN);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("targetServer", updateServer);
                                            intent.putExtras(bundle);
                                            ct.startActivity(intent);
                                        }
                                    });
                                    keepedSettingBtn.setText(R.string.qid_signin);
                                } else {
                                    keepedSettingBtn.setVisibility(View.GONE);
                                }
                            } else {
                                keepedSettingBtn.setVisibility(View.GONE);
                            }
                            // The "keep" button accepts the new domain information: it writes it
                            // into the server on a background thread, off the UI thread.
                            Button doLoginBtn = (Button) commonErrorView.findViewById(R.id.button_Modify);
                            doLoginBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    UpdateServerDomainInfoThread updateServerDomainInfoThread = new UpdateServerDomainInfoThread(ct, updateServer, domains, serverID);

                                    updateServerDomainInfoThread.start();

                                }
                            });
                            doLoginBtn.setText(R.string.keep);

                            // The logout button cancels the pending command-result controller
                            // before restarting the login activity with ACTION_LOGOUT, so that
                            // controller does not keep running.
                            Button backToLoginPageBtn = (Button) commonErrorView.findViewById(R.id.button_Save_anyway);
                            backToLoginPageBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    commandResultController.cancel();
                                    Intent intent = LoginActivity.createIntent(ct);
                                    intent.setAction(ACTION_LOGOUT);
                                    ct.startActivity(intent);

                                }
                            });
                            backToLoginPageBtn.setText(R.string.logout);
                            try {
                                // A failure to show the dialog is logged and swallowed; the
                                // buttons built above then never appear.
                                QBU_DialogMgr.getInstance().createDialog(ct.getApplicationContext(), QBU_DialogDef.MessageDialog).setCustomView(commonErrorView).setCancelable(false).show();
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Sends an empty message with what = 0 to the registered handler. If no handler has been set,
     * nothing happens.
     */
    public static void updateDomainList() {
        if (updateDomainListHandler != null) {
            updateDomainListHandler.sendEmptyMessage(0);
        }
    }
    /**
     * Copies the domain information into the server and saves it. It runs off the UI thread
     * because it saves the server through the controller.
     */
    public static class UpdateServerDomainInfoThread extends Thread {
        private Context context;
        private QCL_Server server;
        private QCL_DomainIPList domains;
        private String serverID;

        public UpdateServerDomainInfoThread(Context context, QCL_Server server, QCL_DomainIPList domains, String serverID) {
            this.context = context;
            this.server = server;
            this.domains = domains;
            this.serverID = serverID;
        }

        @Override
        public void run() {
            super.run();
            try {
                if (server != null) {
                    // Uses the device name reported in the domains when it is non-empty. Otherwise
                    // it derives the name from the cloud host name.
                    String deviceName = !TextUtils.isEmpty(domains.getMyqnapcloudDeviceName()) ? domains.getMyqnapcloudDeviceName() : QCL_QNAPCommonResource.getDeviceNameFromMyqnapcloudDDNS(domains.getMyCloudNas());
                    server.setDeviceName(deviceName);
                    // Each LAN IP maps to itself. A null list leaves an empty map, which still
                    // replaces the server's previous local IPs.
                    HashMap<String, String> lanIPHashmap = new HashMap<String, String>();
                    ArrayList<String> lanIPList = domains.getLanIPs();
                    if(lanIPList!=null) {
                        for (String ip : lanIPList) {
                            lanIPHashmap.put(ip, ip);
                        }
                    }
                    server.setLocalIP(lanIPHashmap);
                    // The DDNS list, or an empty list when it is null, gets the cloud host
                    // appended when that host is non-empty. The result replaces the server's whole
                    // DDNS list.
                    ArrayList<String> nasIps = domains.getDdnsList();
                    if(nasIps==null){
                        nasIps = new ArrayList<>();
                    }
                    if(!TextUtils.isEmpty(domains.getMyCloudNas())) {
                        nasIps.add(domains.getMyCloudNas());
                    }
                    server.setAllDdnsToList(nasIps);
                    server.setExternalIP(domains.getExtIP());
                    // Each of the four ports is handled the same way. An empty string leaves the
                    // current port unchanged. A number is parsed in, so "8080" becomes 8080. Text
                    // such as "abc" throws NumberFormatException, which is logged, and the old
                    // port is kept.
                    String internalHTTPPort = domains.getInnerPort();
                    if (!TextUtils.isEmpty(internalHTTPPort)) {
                        try {
                            server.setInternalHttpPort(Integer.parseInt(internalHTTPPort));
                        } catch (NumberFormatException e) {
                            DebugLog.log(e);
                        }
                    }
                    String internalHTTPSPort = domains.getInnerPortSsl();
                    if (!TextUtils.isEmpty(internalHTTPSPort)) {
                        try {
                            server.setInternalHttpsPort(Integer.parseInt(internalHTTPSPort));
                        } catch (NumberFormatException e) {
                            DebugLog.log(e);
                        }
                    }
                    String externalHTTPPort = domains.getExternalPort();
                    if (!TextUtils.isEmpty(externalHTTPPort)) {
                        try {
                            server.setExternalHttpPort(Integer.parseInt(externalHTTPPort));
                        } catch (NumberFormatException e) {
                            DebugLog.log(e);
                        }
                    }
                    String externalHTTPSPort = domains.getExternalPortSsl();
                    if (!TextUtils.isEmpty(externalHTTPSPort)) {
                        try {
                            server.setExternalHttpsPort(Integer.parseInt(externalHTTPSPort));
                        } catch (NumberFormatException e) {
                            DebugLog.log(e);
                        }
                    }
                    // Marks the domain as resolved and the confirmation as successful, updates the
                    // modified time, and saves the server under the serverID passed to the
                    // constructor.
                    server.setUnknownDomainIP(false);
                    server.setVlinkId(server.getVlinkId());
                    server.setMappedLocalPort(server.getMappedLocalPort());
                    server.updateModifiedTime();
                    server.setSameNasConfirmSuccess(true);
                    serverController.updateServer(serverID, server);
                    // When the account has any cloud devices, the server is merged with a matching
                    // cloud device and saved a second time, under its own unique ID instead of
                    // serverID.
                    QBW_QidController qidController = QidControllerManager.getInstance(context);
                    if(qidController.getCloudDeviceListCount() != 0) {
                        server = qidController.updateSimilarCloudDeviceToServer(server);
                        serverController.updateServer(server.getUniqueID(),server);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns false for any context that is not a QBU_Toolbar. For a toolbar, a permission helper
     * with a null callback is created on first use and then asked about apiCode.
     */
    public static boolean hasDynamicPermission(Context context, int apiCode){
        boolean isAllPermissionsGranted = false;
        if (context instanceof QBU_Toolbar) {
            QBU_Toolbar mQBU_toolbar = ((QBU_Toolbar) context);
            if (mQBU_toolbar.getQbuDynamicPermission() == null) {
                mQBU_toolbar.setQbuDynamicPermission(new QBU_DynamicPermission(mQBU_toolbar, null));
            }
            isAllPermissionsGranted = mQBU_toolbar.getQbuDynamicPermission().hasPermission(context,apiCode);
        }
        return isAllPermissionsGranted;
    }
    /**
     * The channel set-up and the callback are driven by initChannel. The enabled-state log is
     * written only when the system returned a manager.
     */
    static public void getNotificationManager(final Context context, boolean isIgnoreDeniedDialog,final PermissionCallback callback){
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        initChannel(notificationManager, context,isIgnoreDeniedDialog,callback);
        if(notificationManager!=null) {
            DebugLog.log("0826 areNotificationsEnabled :" + notificationManager.areNotificationsEnabled());
        }
    }
    /**
     * On Android 13 and later with a toolbar context, any existing permission helper is replaced
     * by one whose callback creates the channel when the permission is granted. The caller's
     * callback gets true on grant and false on denial. isIgnoreDeniedDialog is passed to the
     * helper through ignoreDeniedDialog.
     */
    public static void initChannel(final NotificationManager notificationManager, final Context context, boolean isIgnoreDeniedDialog, final PermissionCallback callback) {
        // On Android 13+ the channel is created only after the notification permission is granted
        if (QCL_AndroidVersion.isTiramisuOrLatter() && context instanceof QBU_Toolbar) {
            QBU_Toolbar mQBU_toolbar = ((QBU_Toolbar) context);
            mQBU_toolbar.setQbuDynamicPermission(new QBU_DynamicPermission(mQBU_toolbar, new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    createChannel(context, notificationManager);
                    if (callback != null) {
                        callback.getPermissionStatus(true, notificationManager);
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> permissionCodeList) {
                    if (callback != null) {
                        callback.getPermissionStatus(false, notificationManager);
                    }
                }

                @Override
                public boolean ignoreDeniedDialog() {
                    return isIgnoreDeniedDialog;
                }
            }));
            // Asks the helper to check a single permission code. The result arrives later through
            // the callback installed above, not as a return value.
            ArrayList<Integer> permissions = new ArrayList<Integer>() {{
                add(220);
            }};
            mQBU_toolbar.getQbuDynamicPermission().checkPermission(permissions);
        }
         else{
             createChannel(context, notificationManager);
            if (callback != null) {
                callback.getPermissionStatus(true, notificationManager);
            }
        }
    }
    /**
     * Uses the fixed ID "Qget_Channel_ID", so repeated calls address the same channel. For a
     * channel that already exists, the platform updates only its name and description, so the
     * sound set here applies only on first creation.
     */
    static private void createChannel(final Context context, NotificationManager notificationManager) {
        String channelName = context.getString(R.string.channel_name_completed_downloads);
        NotificationChannel mChannel = new NotificationChannel("Qget_Channel_ID", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
        notificationManager.createNotificationChannel(mChannel);
    }
    public interface PermissionCallback{
        public void getPermissionStatus(boolean needCallChannel, NotificationManager manager);
    }
    /**
     * A PermissionCallback whose result arrives as onResult.
     */
    public static abstract class QCL_ShowNotifyDialogCallback implements PermissionCallback {
        public abstract void onResult(boolean isClick, NotificationManager manager);

        @Override
        public void getPermissionStatus(boolean needCallChannel, NotificationManager manager) {
            // The permission result is passed straight through as isClick.
            onResult(needCallChannel, manager);
        }
    }

    /**
     * Looks up Environment.isExternalStorageManager by reflection. On platforms without that
     * method the lookup fails quietly and the result stays false. The method is static, so the
     * receiver passed to invoke is ignored. Any invocation error is printed and also yields false.
     */
    public static boolean isGetScopedStoragePermission() {
        boolean isGranted = false;
        Method methodIsExternalStorageManager = null;
        try {
            methodIsExternalStorageManager = Environment.class.getMethod("isExternalStorageManager");
        } catch (NoSuchMethodException | SecurityException ignored) {
        }
        try {
            if (methodIsExternalStorageManager != null) {
                isGranted = (boolean) methodIsExternalStorageManager.invoke(Environment.class);
            }
        } catch (IllegalAccessException |
                InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGranted;
    }

    /**
     * Returns the text after the last slash: "/a/b.txt" gives "b.txt". A path with no slash, or
     * whose only slash is at index 0, is returned whole: "/b.txt" gives "/b.txt". Null or empty
     * input gives "".
     */
    public static String getFileName(String path) {
        String fileName = "";
        if(path==null||path.isEmpty()){
            return fileName;
        }
        fileName = path;
        int pos = fileName.lastIndexOf("/");
        if(pos>0) {
            fileName = fileName.substring(pos+1, fileName.length());
        }
        return fileName;
    }

    /**
     * Keeps everything up to and including the last slash: "/a/b.txt" gives "/a/". When the slash
     * is missing or at index 0, the whole path is returned, so "b.txt" stays "b.txt". Null or
     * empty input gives "".
     */
    public static String getFilePath(String path) {
        String filePath = "";
        if(path==null||path.isEmpty()){
            return filePath;
        }
        filePath = path;
        int pos = filePath.lastIndexOf("/");
        if(pos>0) {
            filePath = filePath.substring(0, pos+1);
        }
        return filePath;
    }


    /** The app's cache folder (external when mounted, else internal); "" when there is none. */
    public static String getAvailableCacheDirPath(Context context) {
        if (context == null) {
            return "";
        }
        java.io.File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir != null ? dir.getAbsolutePath() : "";
    }

    public static QCL_File writeFileFromUri(Uri filePath, Activity activity) {
        InputStream fis = null;
        OutputStream fos = null;
        QCL_File folder = null;
        try {
            String targetFilePath = filePath.toString();
            String targetFileName = targetFilePath.substring(targetFilePath.lastIndexOf("/") + 1);
            targetFileName = targetFilePath.substring(targetFilePath.lastIndexOf("/") + 1);
            folder = new QCL_File(activity,activity.getCacheDir());
            QCL_File targetFile = new QCL_File(activity,folder.getAbsolutePath() +"/"+targetFileName);
            fis = activity.getContentResolver().openInputStream(filePath);
            fos = targetFile.getOutputStream(true);
            int read = 0;
            byte[] bytes = new byte[1024];
            while ((read = fis.read(bytes)) != -1) {
                fos.write(bytes, 0, read);
            }
            System.out.println("Done!");
            return targetFile;
        } catch (FileNotFoundException e) {
            DebugLog.log("File not found");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    public static QtsHttpServerInfo generateQtsHttpServerInfo(String connectTargetIP,QCL_Server server){
        // Plain connection: empty vlink ID and not routed through vlink.
        return generateQtsHttpServerInfo(connectTargetIP,"",false,server);
    }
    /**
     * The host name is resolved to an IP before the info is built. Remember-password is switched
     * on only for the exact string "1". A non-empty qtoken is copied over. Any exception,
     * including one from a null server, is printed and returns null.
     */
    public static QtsHttpServerInfo generateQtsHttpServerInfo(String connectTargetIP,String vlinkId,boolean isViaVlink,QCL_Server server){
        QtsHttpServerInfo qv_server = null;
        try {
                  qv_server = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectTargetIP), server.getUsername(), server.getPassword(), server.isSSL(), vlinkId,server.getUniqueID(),server.isSslCertificatePass(), isViaVlink);
            if(server.getDoRememberPassword().equals("1")){
                qv_server.setRemember(true);
            }
            if(!TextUtils.isEmpty(server.getQtoken())){
                qv_server.setQtoken(server.getQtoken());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return qv_server;
    }

    /**
     * Picks the port setter by the server's SSL flag. A connectPort that is not a number throws,
     * and the method then returns null instead of the half-built server.
     */
    public static QtsHttpServer generateQtsHttpServer(Context context, QtsHttpServerInfo qv_server,QCL_Server server,String connectTargetIP,String connectPort, VlinkController1_1 vlinkController){
        QtsHttpServer qtsHttpServer = new QtsHttpServer(qv_server,context);
        try {
            if (server.isSSL()){
                qtsHttpServer.setSystemSSLPortNum(Integer.valueOf(connectPort));
            }else {
                qtsHttpServer.setSystemPortNum(Integer.valueOf(connectPort));
            }
            String xForwardIP = "";
            if(connectTargetIP.equalsIgnoreCase("127.0.0.1") && vlinkController!=null && vlinkController.getCloudDeviceConnectionInfo() != null){
                xForwardIP = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
            }
            qtsHttpServer.setXForwardIp(xForwardIP);
            int timeout = 30000;
            if(connectTargetIP.equals("127.0.0.1")){
                timeout = 120000;
            }
            qtsHttpServer.setTimeout(timeout);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return qtsHttpServer;
    }
}
