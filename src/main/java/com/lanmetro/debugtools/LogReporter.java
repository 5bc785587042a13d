/*
 * Captures this app's log output into dated files in a "Log" folder under app-private storage, and
 * later zips or deletes those files. A stored preference flag decides whether recording runs:
 * setLogReorter writes it and isLogReporterEnabled reads it, and both start or stop the single
 * background WriteLogThread through the shared instance. That thread reads either a logcat child
 * process limited to this process id or the queue filled by addDebugMessageToQueue, depending on
 * writeToFileDirectly. It filters each line and appends it to the current file, moving to a new
 * file when the date changes, the file disappears or the tracked size passes 10 MB. mFileSize,
 * mProcess, mContext and bCanceledThread are shared between callers and that thread.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogReporter {
    private static final String LOG_DIR_NAME = "Log";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. getLogFilePath passes over existing files longer than
     * this, and the writer opens a new file once its running count exceeds it.
     */
    private static final long MAX_LOG_FILE_SIZE = 10 * 1024 * 1024;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. isOverDeviceFreeSize compares against it before each
     * file is opened and before each line is written.
     */
    private static final long MIN_DEVICE_FREE_SIZE = 50 * 1024 * 1024; //50M

    /**
     * Stored values of the generate-mode preference: 1 means write queued messages directly. Any
     * other stored value is read back as logcat mode.
     */
    private static final int DEBUGLOG_BY_LOGCAT = 0;
    private static final int DEBUGLOG_WRITE_TO_FILE_DIRECTLY = 1;

    public static final String PREFERENCE_LOGREPORT_NAME = "QBU_LOGREPORT_PROPERTY";
    public static final String PREFERENCE_LOGREPORT_KEY = "bEnableLogReport";
    public static final String PREFERENCE_LOGREPORT_SHOW = "logreport_show";

    private static final String DEBUGLOG_PREFERENCES_NAME = "QNAP_DEBUGLOG_PROPERTY";
    private static final String DEBUGLOG_PREFERENCE_GENERATE_MODE = "debuglog_generate_mode";

    /**
     * StartRecord refuses to start a second writer while this one is alive, and StopRecord clears
     * it.
     */
    private volatile Thread mThread = null;
    /**
     * Cooperative stop flag polled by both loops of the writer. It is volatile so the writer
     * thread sees the change made by StopRecord.
     */
    private volatile boolean bCanceledThread = false;
    /**
     * Running size estimate of the current file. getLogFilePath sets it from an existing file's
     * length, it is reset to 0 when a new file is opened, and it grows by each written line's
     * character count plus one for the newline.
     */
    private volatile long mFileSize = 0;
    private boolean bStorageFull = false;
    /**
     * Application context used by the writer. Setting it to null also ends the writer's outer
     * loop.
     */
    volatile private Context mContext = null;
    /**
     * Current logcat child process. It is replaced on each pass and destroyed by StopRecord so
     * that a read blocked on its output returns.
     */
    volatile private Process mProcess = null;

    private static LogReporter mSingleInstance;
    /**
     * Lines queued by addDebugMessageToQueue from any thread. The writer drains it only in direct
     * mode, and StopRecord clears it.
     */
    private final ConcurrentLinkedQueue<String> logDataList = new ConcurrentLinkedQueue<>();

    /**
     * Chooses the writer's source. It is read at the start of each pass and again for every
     * fetched line, so a change takes effect mid-stream.
     */
    private volatile boolean writeToFileDirectly = false;

    /**
     * Creates the process-wide instance on first use. It is synchronized so that concurrent first
     * calls create only one instance.
     */
    public static synchronized LogReporter sharedInstance() {
        if (mSingleInstance == null) {
            mSingleInstance = new LogReporter();
            mSingleInstance.bStorageFull = false;
        }
        return mSingleInstance;
    }

    /**
     * Copies the saved mode into memory. Call this before recording; otherwise the field keeps its
     * default of false and the writer reads logcat.
     */
    public void initLogGenerateMode(Context context){
        writeToFileDirectly = isWriteFileDirectlyFromPreference(context);
    }

    /**
     * Changes the in-memory mode at once and saves it asynchronously through apply.
     */
    public void setWriteToFileDirectly(Context context, boolean bWriteToFileDirectly){
        writeToFileDirectly = bWriteToFileDirectly;
        setWriteFileDirectlyToPreference(context, writeToFileDirectly);
    }

    public boolean isWriteToFileDirectly(){
        return writeToFileDirectly;
    }

    /**
     * Callbacks for a settings screen. onSettingChange fires after setLogReorter has stored the
     * flag and started or stopped recording; onAfterCleanLog fires after cleanLoggerFile finishes.
     */
    public interface StateChangeListener{
        public void onSettingChange(boolean bEnabled);
        public void onAfterCleanLog();
    }

    /**
     * A single static listener: setting a new one replaces the old one, and null turns the
     * callbacks off.
     */
    private static StateChangeListener mListener = null;

    public static void setStateChangeListener(StateChangeListener listener){
        mListener = listener;
    }

    @Deprecated
    public static boolean getLogReorterEnabled(Context context){
        return getLogReporterEnabled(context);
    }
    /**
     * Both misspelled names forward unchanged. The form without a package passes "" as the filter,
     * and since every line contains "", every line then passes the filter.
     */
    @Deprecated
    public static boolean isLogReorterEnabled(Context context){
        return isLogReporterEnabled(context,"");
    }
    @Deprecated
    public static boolean isLogReorterEnabled(Context context, String app_package){
        return isLogReporterEnabled(context,app_package);
    }

    /**
     * Reads only the stored flag and has no side effect, unlike isLogReporterEnabled.
     */
    public static boolean getLogReporterEnabled(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0);
        return settings.getBoolean(PREFERENCE_LOGREPORT_KEY, false);
    }

    public static boolean isLogReporterEnabled(Context context){
        return isLogReporterEnabled(context,"");
    }

    /**
     * Reads the flag and also brings the recorder in line with it: recording starts with
     * app_package as the filter when the flag is on and stops when it is off. Any exception, such
     * as one from a null context, makes the result false.
     */
    public static boolean isLogReporterEnabled(Context context, String app_package){
        boolean bEnabled = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0);
            bEnabled = settings.getBoolean(PREFERENCE_LOGREPORT_KEY, false);
            if (bEnabled){
                sharedInstance().StartRecord(context,app_package);
            }else {
                sharedInstance().StopRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bEnabled = false;
        }
        return bEnabled;
    }

    /**
     * For example, tid 12, priority 5, tag "Net" and message "ok" give "<stamp> D/[DBG]thread:
     * 12(5):Net ok". Queued lines reach a file only while the writer runs in direct mode.
     */
    public void addDebugMessageToQueue(long tid, int priority, String tag, String message){
        String mThreadInfo = "thread: "+tid + "(" + priority + "):";
        String debugLogString = getCurrentDate() + " D/[DBG]" + mThreadInfo + tag + " " + message;
        logDataList.add(debugLogString);
    }

    /**
     * Builds a new formatter on each call because SimpleDateFormat is not thread-safe and this is
     * reached from any calling thread. The format "hh" is a 12-hour clock with no AM/PM marker.
     */
    private String getCurrentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd hh.mm.ss.SSS", Locale.ROOT);
        Date currentDate = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(currentDate);
    }

    /**
     * Sets only the show flag; recording is not started.
     */
    public static void showLogReportUI(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0).edit();
        editor.putBoolean(PREFERENCE_LOGREPORT_SHOW, true);
        editor.apply();
    }

    /**
     * Besides hiding the UI, this turns recording off through setLogReorter, which also resets the
     * mode to logcat and notifies the listener.
     */
    public static void closeLogReportUI(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0).edit();
        editor.putBoolean(PREFERENCE_LOGREPORT_SHOW, false);
        editor.apply();

        setLogReorter(context,false);
    }

    public static boolean isShowLogReportUI(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0);
        return settings.getBoolean(PREFERENCE_LOGREPORT_SHOW, false);
    }

    public static boolean setLogReorter(Context context, boolean bForceEnable){
        return setLogReorter(context,bForceEnable,"");
    }

    /**
     * Saves the flag, then starts or stops recording; turning it off also resets and saves the
     * logcat mode. The result is true only after the listener has been notified. It is false for a
     * null context or when any step throws, in which case the later steps, including the callback,
     * are skipped.
     */
    public static boolean setLogReorter(Context context, boolean bForceEnable,String app_package)
    {
        boolean bSuccess = false;

        if (context == null)
            return bSuccess;

        try
        {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0).edit();
            editor.putBoolean(PREFERENCE_LOGREPORT_KEY, bForceEnable);
            editor.apply();

            if (bForceEnable){
                sharedInstance().StartRecord(context,app_package);
            }else {
                sharedInstance().StopRecord();
                sharedInstance().setWriteToFileDirectly(context,false);
            }

            if (null != mListener){
                mListener.onSettingChange(bForceEnable);
            }

            bSuccess = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return bSuccess;
    }

    /**
     * Free space is the block size times the available blocks of the external storage root. For
     * example, 4096 × 10,000 = 40,960,000 bytes is under 52,428,800, so this returns true.
     */
    private boolean isOverDeviceFreeSize()
    {
        // Get the path of File system
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableSize = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();

        if (availableSize < MIN_DEVICE_FREE_SIZE){
            Log.d("LogReporter", "Storage is full, device free size is:" + availableSize + ", which is < " + MIN_DEVICE_FREE_SIZE);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Formats the given epoch milliseconds as "MM-dd HH:mm:ss.SSS" with a 24-hour clock.
     */
    private String transferTimeFormat(long timeMilles)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
        Date currentDate = new Date(timeMilles);
        return simpleDateFormat.format(currentDate);
    }

    /**
     * Builds "<label>-<yyyy-MM-dd>.log" in the log folder and returns null when the folder cannot
     * be made. While the candidate exists and is over the limit, it tries "-1", "-2" and so on; if
     * the base file and "-1" are both over 10 MB, it returns "<label>-<date>-2.log". Each existing
     * candidate's length is stored in mFileSize.
     */
    private String getLogFilePath(Context context)
    {
        String mFileName;
        String mFilePath;
        String mModuleName;

        int versionCode = 0;
        mModuleName = context.getString(context.getApplicationInfo().labelRes);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Date currentDate = new Date(System.currentTimeMillis());
        mFileName = simpleDateFormat.format(currentDate);

        File mPathFile = getLogDir(context);
        if (mPathFile == null)
            return null;

        mFileName += ".log";

        mFileName = mModuleName + "-" + mFileName;
        File mFile = new File(mPathFile, mFileName);
        while (mFile.exists()){
            mFileSize = mFile.length();
            if (mFileSize > MAX_LOG_FILE_SIZE){
                versionCode += 1;
                mFileName = mModuleName + "-" + simpleDateFormat.format(currentDate) + "-" + versionCode + ".log";
                mFile = new File(mPathFile, mFileName);
            }else
                break;
        }

        mFilePath = mFile.getAbsolutePath();

        return mFilePath;
    }

    /**
     * Each pass of the outer loop opens the current file and a source, then copies lines until the
     * source gives an empty line, the thread is cancelled or a break occurs. It then closes the
     * writer and sleeps one second before the next pass.
     */
    private class WriteLogThread extends Thread
    {
        private final String filterString;
        public WriteLogThread(String strFilter)
        {
            // A null filter becomes "", which lets every line through.
            if (strFilter == null)
                strFilter = "";

            filterString = strFilter;
            setName("WriteLogThread");
        }
        @Override
        public void run()
        {
            super.run();
            // Stops when cancelled or when StopRecord clears mContext.
            while (!bCanceledThread && mContext != null)
            {
                try
                {
                    String sLogFilePath = getLogFilePath(mContext);

                    if (sLogFilePath == null)
                        return;

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
                    Date currentDate = new Date(System.currentTimeMillis());
                    String currentDateString = simpleDateFormat.format(currentDate);

                    // When free space is low, the pass is skipped before any file is opened and
                    // the loop tries again.
                    if (isOverDeviceFreeSize())
                        continue;
                    else
                        bStorageFull = false;

                    // Time of the last check that the file still exists; see the two-second check
                    // below.
                    long lastTime = System.currentTimeMillis();

                    int mPID = android.os.Process.myPid();
                    // Lines containing the package name always pass the filter below.
                    String processName = mContext.getPackageName();

                    FileWriter fileWriter = new FileWriter (sLogFilePath,true);
                    BufferedWriter bufWriter = new BufferedWriter (fileWriter);

                    String strFilterFrom = filterString;
                    String[] args;

                    // A comma-separated filter such as "net,db" gives ["net","db"], and a line
                    // passes if it contains either one, "System.err" or the package name. A filter
                    // made only of commas splits to an empty array, and then no filtering is done.
                    args = strFilterFrom.split(",");

                    String line = "";
                    BufferedReader reader = null;

                    // Any earlier logcat process is destroyed before a new one starts, so only one
                    // child feeds this writer. "--pid" limits output to this process and "-v time"
                    // adds timestamps. readLine blocks until logcat prints.
                    if (!writeToFileDirectly){
                        String[] commands = {"logcat", "--pid", String.valueOf(mPID), "-v", "time" };
                        Process oldProcess = mProcess;
                        if (oldProcess != null)
                            oldProcess.destroy();
                        mProcess = Runtime.getRuntime().exec(commands);
                        reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
                        line = reader.readLine();
                    }else{
                        // An empty queue leaves line as "", so the inner loop does not run and the
                        // pass ends with the one-second sleep.
                        if (!logDataList.isEmpty())
                            line = logDataList.poll();
                    }

                    // TextUtils.isEmpty is true for both null and "". In logcat mode, a null from
                    // readLine when the process ends, or a blank log line, ends the pass.
                    while (!TextUtils.isEmpty(line) && !bCanceledThread)
                    {
                        try
                        {
                            boolean bMatch = false;

                            if (args.length > 0)
                            {
                                for (String arg : args) {
                                    if (line.contains(arg)) {
                                        bMatch = true;
                                        break;
                                    }
                                }
                                if (line.contains("System.err") || line.contains(processName))
                                    bMatch = true;

                                if (!bMatch)
                                {
                                    // The continue still runs the finally block, which fetches the
                                    // next line, so a skipped line does not stall the loop.
                                    continue;
                                }
                            }

                            Date currentDate2 = new Date(System.currentTimeMillis());

                            // If storage runs low mid-stream, the pass ends; the finally block
                            // still reads one more line first.
                            if (isOverDeviceFreeSize())
                            {
                                break;
                            }

                            // Check file path is existed each 2 seconds
                            if ((System.currentTimeMillis() - lastTime) > 2000)
                            {
                                if (sLogFilePath == null)
                                {
                                    break;
                                }

                                // If the file has been removed, for example by cleanLoggerFile,
                                // the writer is closed and a new one is opened at the recomputed
                                // path. Otherwise output would go to a file that no longer has a
                                // directory entry.
                                if (!new File(sLogFilePath).exists())
                                {
                                    DebugLog.log("171013 - debug log not exist");
                                    bufWriter.flush();
                                    bufWriter.close();

                                    // Updates the stored date as well, so that the date check
                                    // below does not roll over again for the same line.
                                    currentDateString = simpleDateFormat.format(currentDate2);

                                    sLogFilePath = getLogFilePath(mContext);
                                    if (sLogFilePath == null)
                                    {
                                        break;
                                    }

                                    mFileSize = 0;

                                    fileWriter = new FileWriter (sLogFilePath,true);
                                    bufWriter = new BufferedWriter (fileWriter);
                                }

                                lastTime = System.currentTimeMillis();
                            }

                            // Check date for filename
                            if (currentDateString.compareTo(simpleDateFormat.format(currentDate2)) != 0)
                            {
                                // When the date changes, output moves to the new day's name: a
                                // line handled just after midnight closes "<label>-<old date>.log"
                                // and opens the file for the new date.
                                bufWriter.flush();
                                bufWriter.close();

                                currentDateString = simpleDateFormat.format(currentDate2);
                                sLogFilePath = getLogFilePath(mContext);
                                if (sLogFilePath == null)
                                {
                                    break;
                                }

                                mFileSize = 0;

                                fileWriter = new FileWriter(sLogFilePath, true);
                                bufWriter = new BufferedWriter(fileWriter);
                            }

                            // replace if over 10MB
                            if (mFileSize > MAX_LOG_FILE_SIZE)
                            {
                                // getLogFilePath now finds the current file over the limit and
                                // returns the next numbered name, such as "-1" after the base
                                // file.
                                bufWriter.flush();
                                bufWriter.close();

                                sLogFilePath = getLogFilePath(mContext);

                                if (sLogFilePath == null)
                                {
                                    break;
                                }

                                mFileSize = 0;

                                fileWriter = new FileWriter(sLogFilePath, true);
                                bufWriter = new BufferedWriter(fileWriter);
                            }

                            if (!TextUtils.isEmpty(line))
                            {
                                // Lines containing "dalvikvm" or "AbsListView" are dropped even
                                // when they passed the filter. Flushing after each line keeps the
                                // file current if the process dies.
                                if (!(line.contains("dalvikvm") || line.contains("AbsListView"))){
                                    bufWriter.append(line);
                                    bufWriter.newLine();
                                    // For example, a 79-character line adds 80: 79 plus one for
                                    // the newline.
                                    mFileSize = mFileSize + line.length() + 1;
                                    bufWriter.flush();
                                }
                            }

                        } finally
                        {
                            // Always fetch the next line, whichever way the body was left
                            if (!writeToFileDirectly){
                                // reader is null only when direct mode was switched off during a
                                // pass. In that case the existing mProcess is reused, or logcat is
                                // started if there is none.
                                if (reader == null)
                                {
                                    if (mProcess == null)
                                    {
                                        String[] commands = {"logcat", "--pid", String.valueOf(mPID), "-v", "time" };
                                        mProcess = Runtime.getRuntime().exec(commands);
                                    }
                                    reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
                                }
                                line = reader.readLine();
                            }else{
                                // An empty queue yields "", which ends the inner loop.
                                if (!logDataList.isEmpty())
                                    line = logDataList.poll();
                                else
                                    line = "";
                            }
                        }
                    }
                    bufWriter.flush();
                    bufWriter.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Sleeps one second between passes, skipped once cancelled; the interrupt from
                // StopRecord cuts the sleep short.
                if (!bCanceledThread)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Also sets the cancel flag, so interrupting the thread stops both loops. A stream read is
         * not woken by interrupt, which is why StopRecord also destroys the logcat process.
         */
        @Override
        public void interrupt()
        {
            super.interrupt();
            bCanceledThread = true;
        }
    }

    /**
     * Returns false while a writer is alive, so a later call keeps the first call's filter. It
     * stores the application context so the writer does not hold the caller's context, and it
     * clears the cancel flag before start so the new thread does not see an old stop request.
     */
    public synchronized boolean StartRecord(Context context,String app_package) {
        if (mThread != null && mThread.isAlive())
        {
            return false;
        }
        mContext = context.getApplicationContext();
        mThread = new WriteLogThread(app_package);
        bCanceledThread = false;
        mThread.start();
        return true;
    }

    /**
     * Sets the cancel flag, interrupts the thread, destroys logcat so a blocked read ends, then
     * waits up to two seconds. If the thread is still running after that wait, clearing mContext
     * makes it leave its outer loop. The result is false only when no thread was started.
     */
    public synchronized boolean StopRecord() {
        try
        {
            if (mThread == null)
                return false;

            bCanceledThread = true;
            mThread.interrupt();

            if (mProcess != null){
                mProcess.destroy();
                mProcess = null;
            }
            try
            {
                if (mThread != null)
                    mThread.join(2000);
            } catch (InterruptedException ignored)
            {

            }
            mThread = null;
            mContext = null;

            logDataList.clear();
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Copies each entry of the log folder into a new zip in the cache directory named
     * "<label>-<versionName>-<manufacturer>.<model>-<release>-Log-<random>.zip" and returns its
     * file Uri. It returns null when the folder is missing or empty or when any step throws.
     */
    public static Uri zipLogger(Context context) {
        File outputFile;
        Uri ret;
        try {
            File path = getLogDir(context);
            if (path == null || !path.exists())
                return null;

            File[] contents = path.listFiles();
            if (contents == null || contents.length == 0)
                return null;

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String mModuleName = context.getString(context.getApplicationInfo().labelRes);
            outputFile = File.createTempFile(mModuleName + "-" + packageInfo.versionName + "-" + Build.MANUFACTURER + "." + Build.MODEL
                    + "-" + Build.VERSION.RELEASE + "-Log-", ".zip", context.getCacheDir());

            try(FileOutputStream fos = new FileOutputStream(outputFile);
                ZipOutputStream zos = new ZipOutputStream(fos)) {
                for (File entry : contents) {
                    try (FileInputStream fis = new FileInputStream(entry)) {
                        // Copies through a 1 KB buffer; read returns -1 at end of file, which ends
                        // the loop.
                        byte[] buffer = new byte[1024];
                        zos.putNextEntry(new ZipEntry(entry.getName()));
                        int len;
                        while ((len = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                        zos.closeEntry();
                    }
                }
                zos.close();
                fos.close();
            }
            ret = Uri.fromFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Deletes every entry in the log folder, ignoring individual failures, then every ".zip" file
     * in the cache directory, not just those made by zipLogger. An empty or missing log folder
     * returns early, so cached zips stay and the listener is not called.
     */
    public static void cleanLoggerFile(Context context)
    {
        if (context == null)
            return;

        File path = getLogDir(context);
        if (path == null)
            return;

        File[] contents = path.listFiles();
        if (contents == null || contents.length == 0)
            return;

        for (File content : contents) {
            try {
                content.delete();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.isDirectory()) {
            File[] cacheFiles = cacheDir.listFiles();
            if (cacheFiles != null) {
                for (File file : cacheFiles) {
                    try {
                        if (file.isFile() && file.getName().endsWith(".zip")) {
                            boolean deleted = file.delete();
                            if (!deleted) {
                                Log.w("CacheCleaner", "Failed to delete: " + file.getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        Log.e("CacheCleaner", "Error deleting file: " + file.getAbsolutePath(), e);
                    }
                }
            }
        }


        if (mListener != null){
            mListener.onAfterCleanLog();
        }
    }

    /**
     * True when the log folder has at least one entry. Calling getLogDir creates the folder if it
     * is missing.
     */
    public static boolean isExistLoggerFile(Context context)
    {
        if (context == null)
            return false;

        try
        {
            File path = getLogDir(context);
            if (path == null) return false;

            File[] contents = path.listFiles();
            return contents != null && contents.length > 0;

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns "<log folder>/<label>-<yyyy-MM-dd>-Tutk" with no extension and does not create the
     * file. It returns "" if the folder cannot be made or an error occurs.
     */
    public static String getTutkLogFileName(Context context)
    {
        try
        {
            String mFileName;
            String mModuleName;

            mModuleName = context.getString(context.getApplicationInfo().labelRes);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            Date currentDate = new Date(System.currentTimeMillis());
            mFileName = simpleDateFormat.format(currentDate);

            File path = getLogDir(context);
            if (path == null) return "";

            mFileName = path + "/" + mModuleName + "-" + mFileName;
            mFileName += "-Tutk";
            return mFileName;

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stores 1 for direct writing or 0 for logcat. It does not change the in-memory mode;
     * setWriteToFileDirectly does both.
     */
    public void setWriteFileDirectlyToPreference(Context context, boolean enabled){
        if (context == null)
            return;

        try {
            SharedPreferences settings = context.getSharedPreferences(DEBUGLOG_PREFERENCES_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(DEBUGLOG_PREFERENCE_GENERATE_MODE, enabled ?DEBUGLOG_WRITE_TO_FILE_DIRECTLY:DEBUGLOG_BY_LOGCAT);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns false for a null context, for any stored value other than 1, or on error.
     */
    private boolean isWriteFileDirectlyFromPreference(Context context){
        if (context == null){
            return false;
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(DEBUGLOG_PREFERENCES_NAME, 0);
            int mode = settings.getInt(DEBUGLOG_PREFERENCE_GENERATE_MODE, DEBUGLOG_BY_LOGCAT);

            if (mode == DEBUGLOG_WRITE_TO_FILE_DIRECTLY)
                return true;
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the "Log" folder under the app's files directory, creating it if it is missing. It
     * returns null when creation fails, which callers treat as having no log folder.
     */
    private static File getLogDir(Context context){
        File baseDir = context.getFilesDir();
        File logDir = new File(baseDir, LOG_DIR_NAME);
        if (!logDir.exists()) {
            return logDir.mkdirs() ? logDir : null;
        }
        return logDir;
    }
}
