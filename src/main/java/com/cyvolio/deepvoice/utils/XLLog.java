/*
 * Sends each message to logcat, to a rolling log file, or to both, chosen at init from the app's
 * version code. A saved severity threshold filters only the file output. init must run first: it
 * builds the log directory from the caller's path and business type, caches version, time zone and
 * identity strings, loads the saved threshold and starts a LogThread. The level methods format a
 * line on the calling thread with time, zone, ids, pid and thread id, then post it to that
 * thread's LogHandler. The handler creates, appends to and replaces files one message at a time,
 * either once a file passes the size limit or after switchLogFile raises a flag.
 */
package com.cyvolio.deepvoice.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * All state is static, so one configuration and one logging thread serve the whole process; the
 * private constructor blocks instances.
 */
public class XLLog {

    private static final String TAG = "deepVoice";

    /**
     * Severity thresholds for file output, in increasing order. A message is written to file when
     * mLogTypeLevel is at or below its own value, and CLOSE (100) is above every level, so it lets
     * nothing through.
     */
    public static final int LOGTYPT_T = 0;
    public static final int LOGTYPT_D = 1;
    public static final int LOGTYPT_I = 2;
    public static final int LOGTYPT_W = 3;
    public static final int LOGTYPT_E = 4;
    public static final int LOGTYPT_F = 5;
    public static final int LOGTYPT_CLOSE = 100;


    /**
     * Output destinations stored in mLogLevel. Logcat output is checked against LOGCAT or BOTH and
     * file output against FILE or BOTH, so BOTH enables each.
     */
    public static final int LOG_NO = 0;
    public static final int LOG_LOGCAT = 1;
    public static final int LOG_FILE = 2;
    public static final int LOG_BOTH = 3;

    /**
     * Starts as the suffix "/log", and init rewrites it to the full directory, for example
     * "/data/x/" with business type "voice" gives "/data/x/voice/log".
     */
    public static String SD_FILE_PATH = "/log";
    private static String LOG_NAME = "/log";

    /**
     * SharedPreferences file and key that keep the file threshold across restarts;
     * MODE_MULTI_PROCESS lets processes share it.
     */
    private final static String LOG_CONFIGURE = "log_config";
    private final static String LOG_LEVEL = "loglevel";
    private final static String OPEN_LOG = "openlog";
    /**
     * Stays LOG_NO until init runs, which keeps every level method from touching mLogThread before
     * the thread exists.
     */
    private static int mLogLevel = LOG_NO;
    private static int mLogTypeLevel;

    private static SimpleDateFormat mSdf = null; // thread not safe
    private static String mTimeZone = "+0800";

    private static String mProcessName;
    private static String mAppVersion = "0.0.0.0";
    private static int mAppVersionCode = 0;
    private static String mBusinessType;
    private static String mDeviceId;
    private static String mUserId;
    private static String mLogFileCommonHeaderInfo = "";
    /**
     * Size limit in bytes, 1048576 by default; a file larger than this is replaced before the next
     * write.
     */
    private static int mLogFileMaxSize = 1 * 1024 * 1024;

    private static Context mApplicationContext;
    private static LogThread mLogThread;
    private static String mCurLogFilePath;

    /**
     * Whether to open the log
     *
     * @return
     */
    public static boolean isOpenLog() {
        // True only for thresholds T, D and I (0 to 2), that is while info and lower messages
        // still reach the file.
        return mLogTypeLevel < LOGTYPT_W;
    }

    /**
     * set Log Type Level
     *
     * @param nLevel
     */
    public static void setLogTypeLevel(int nLevel) {

        // Negatives become T (0) and anything above F (5) becomes CLOSE, for example 7 turns into
        // 100 and stops all file output. Needs init first, since it reads mApplicationContext.
        if (nLevel < LOGTYPT_T) {
            nLevel = LOGTYPT_T;
        }
        mLogTypeLevel = nLevel > LOGTYPT_F ? LOGTYPT_CLOSE : nLevel;

        // Stores the clamped value, which init reloads, so the choice carries into later launches.
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(LOG_CONFIGURE, Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putInt(LOG_LEVEL, mLogTypeLevel).apply();
    }

    /**
     * get Log Type Level
     *
     * @return
     */
    public static int getLogTypeLevel() {

        return mLogTypeLevel;
    }

    /**
     * get Log Type Level
     *
     * @return
     */
    public static int getLogTypeLevelFromConfig() {

        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(LOG_CONFIGURE, Context.MODE_MULTI_PROCESS);
        // Defaults to T (0), the most verbose file threshold, when nothing has been saved.
        return sharedPreferences.getInt(LOG_LEVEL, LOGTYPT_T);
    }

    public static String getLogFileDir() {
        return SD_FILE_PATH;
    }

    /**
     * @return 返回当前业务使用的日志文件
     */
    public static String getCurLogFilePath() {

        // Set by the logging thread when it creates a file, which happens on the first file-bound
        // message, so callers get an empty string before that.
        if (TextUtils.isEmpty(mCurLogFilePath)) {
            return "";
        }

        return mCurLogFilePath;
    }


    // 防止外部实例化
    private XLLog() {
    }

    public static void init(Context applicationContext, String logDirParam, String businessType, String deviceId, String userId) {
        init(applicationContext, logDirParam, businessType, deviceId, userId, mLogFileMaxSize);
    }

    /**
     * Must run before any logging: it stores the context used by the preference methods and fills
     * the identity fields that each log line and file name embed.
     */
    public static void init(Context applicationContext, String logDirParam, String businessType, String deviceId, String userId, int nLogFileSize) {

        mApplicationContext = applicationContext;

        mBusinessType = businessType;
        mDeviceId = deviceId;
        mUserId = userId;
        mProcessName = ProcessUtils.getProcessName(applicationContext);

        mLogFileMaxSize = nLogFileSize;

        LOG_NAME += "_" + mProcessName;

        /*
         * External storage (such as an SD card). This can be used to transfer
         * files between the generic device and a PC.
         *    /sdcard
         */
        if (!TextUtils.isEmpty(logDirParam)) {
            // Avoids a doubled slash: "/a/" and "/a" both lead to "/a/" + businessType + "/log".
            if (logDirParam.endsWith("/")) {
                SD_FILE_PATH = logDirParam + mBusinessType + SD_FILE_PATH;
            } else {
                SD_FILE_PATH = logDirParam + "/" + mBusinessType + SD_FILE_PATH;
            }

        } else {

            // With no directory given, the app's external cache directory is used, turned into its
            // path by string concatenation.
            SD_FILE_PATH = applicationContext.getExternalCacheDir() + "/" + mBusinessType + SD_FILE_PATH;
        }


        try {

            PackageManager pm = applicationContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(applicationContext.getPackageName(), 0);
            mAppVersion = String.format(Locale.getDefault(), "%s.%d", pi.versionName, pi.versionCode);
            mAppVersionCode = pi.versionCode;
        } catch (Exception e) {
            mAppVersion = "0.0.0.0";
        }


        // Written at the top of each newly created log file; the trailing blank line separates it
        // from the entries.
        mLogFileCommonHeaderInfo = String.format("appVersion:%s systemVersion:%s\n\n", mAppVersion, android.os.Build.VERSION.RELEASE);

        // Odd version codes log to logcat and file, even ones to file only: 45 gives BOTH, 46
        // gives FILE.
        if ((mAppVersionCode % 2) == 1) {
            mLogLevel = LOG_BOTH;
        } else {
            mLogLevel = LOG_FILE;
        }

        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        //init timeZone
        int rawOffset = TimeZone.getDefault().getRawOffset() / 1000 / 60;
        // The raw offset in minutes is printed as sign, hours and minutes, so 480 gives "+0800"
        // and -330 gives "-0530"; getRawOffset leaves out daylight saving.
        mTimeZone = String.format(Locale.getDefault(), "%s%02d%02d", rawOffset > 0 ? "+" : "-",
                Math.abs(rawOffset) / 60, Math.abs(rawOffset) % 60);

        // The saved threshold is loaded before the thread starts, so the first messages are
        // already filtered by it.
        mLogTypeLevel = getLogTypeLevelFromConfig();

        // Messages posted before the new thread has created its handler are dropped, see
        // postLogMessage.
        initFileHandler();
    }

    public static void t(String content) {
        i(TAG, content);
    }

    public static void t(String tag, String content) {
        // Logcat output ignores mLogTypeLevel; only the file branch is filtered by severity. A
        // null tag or content is skipped silently in both branches.
        if (mLogLevel == LOG_LOGCAT || mLogLevel == LOG_BOTH) {
            if (tag != null && content != null)
                Log.v(tag, content);
        }

        if (mLogTypeLevel <= LOGTYPT_T
                && (mLogLevel == LOG_FILE || mLogLevel == LOG_BOTH)) {
            if (tag != null && content != null)
                sendHandlerMsg("T", tag, content);
        }
    }

    public static void f(String content) {
        f(TAG, content);
    }

    public static void f(String tag, String content) {
        if (mLogLevel == LOG_LOGCAT || mLogLevel == LOG_BOTH) {
            if (tag != null && content != null)
                Log.e(tag, content);
        }

        // F is the highest severity, so file output stops only at the CLOSE threshold; logcat
        // receives it as an error.
        if (mLogTypeLevel <= LOGTYPT_F
                && (mLogLevel == LOG_FILE || mLogLevel == LOG_BOTH)) {
            if (tag != null && content != null)
                sendHandlerMsg("F", tag, content);
        }
    }

    public static void i(String content) {
        i(TAG, content);
    }

    public static void i(String tag, String content) {
        if (mLogLevel == LOG_LOGCAT || mLogLevel == LOG_BOTH) {
            if (tag != null && content != null)
                Log.i(tag, content);
        }

        if (mLogTypeLevel <= LOGTYPT_I
                && (mLogLevel == LOG_FILE || mLogLevel == LOG_BOTH)) {
            if (tag != null && content != null)
                sendHandlerMsg("I", tag, content);
        }
    }

    public static void d(String content) {
        d(TAG, content);
    }

    public static void d(String tag, String content) {
        if (mLogLevel == LOG_LOGCAT || mLogLevel == LOG_BOTH) {
            if (tag != null && content != null)
                Log.d(tag, content);
        }

        if (mLogTypeLevel <= LOGTYPT_D
                && (mLogLevel == LOG_FILE || mLogLevel == LOG_BOTH)) {
            if (tag != null && content != null)
                sendHandlerMsg("D", tag, content);
        }
    }

    public static void v(String content) {
        v(TAG, content);
    }

    public static void v(String tag, String content) {
        if (mLogLevel == LOG_LOGCAT || mLogLevel == LOG_BOTH) {
            if (tag != null && content != null)
                Log.v(tag, content);
        }

        // Verbose messages share the T label and threshold with t(tag, content).
        if (mLogTypeLevel <= LOGTYPT_T
                && (mLogLevel == LOG_FILE || mLogLevel == LOG_BOTH)) {
            if (tag != null && content != null)
                sendHandlerMsg("T", tag, content);
        }
    }

    public static void w(String content) {
        w(TAG, content);
    }

    public static void w(String tag, String content) {
        if (mLogLevel == LOG_LOGCAT || mLogLevel == LOG_BOTH) {
            if (tag != null && content != null)
                Log.w(tag, content);
        }

        if (mLogTypeLevel <= LOGTYPT_W
                && (mLogLevel == LOG_FILE || mLogLevel == LOG_BOTH)) {
            if (tag != null && content != null)
                sendHandlerMsg("W", tag, content);
        }
    }

    /**
     * e.
     *
     * @param content the content
     */
    public static void e(String content) {
        e(TAG, content);
    }

    /**
     * e.
     *
     * @param tag     the tag
     * @param content the content
     */
    public static void e(String tag, String content) {
        if (mLogLevel == LOG_LOGCAT || mLogLevel == LOG_BOTH) {
            if (tag != null && content != null)
                Log.e(tag, content);
        }

        if (mLogTypeLevel <= LOGTYPT_E
                && (mLogLevel == LOG_FILE || mLogLevel == LOG_BOTH)) {
            if (tag != null && content != null)
                sendHandlerMsg("E", tag, content);
        }
    }

    public static void e(Throwable throwable) {
        e(TAG, throwable);
    }

    /**
     * e.
     *
     * @param tag  the tag
     * @param throwable the throwable
     */
    public static void e(String tag, Throwable throwable) {
        // Null throwables are ignored. The logcat branch prints the stack to standard error rather
        // than through Log.
        if (throwable != null) {
            if (mLogLevel == LOG_LOGCAT || mLogLevel == LOG_BOTH) {
                throwable.printStackTrace();
            }
            if (mLogTypeLevel <= LOGTYPT_E
                    && (mLogLevel == LOG_FILE || mLogLevel == LOG_BOTH)) {
                // The file receives the throwable's type and message, then one
                // "class:...;line:..." message per frame of its stack.
                sendHandlerMsg("E", tag, throwable.toString());
                StackTraceElement[] stacks = throwable.getStackTrace();
                for (StackTraceElement stack : stacks) {
                    StringBuilder sb = new StringBuilder();
                    // Each frame becomes its own entry, for example "class:com.a.B;line:42", so a
                    // trace of n frames adds n + 1 lines to the file.
                    sb.append("class:").append(stack.getClassName()).append(";line:").append(stack.getLineNumber());
                    sendHandlerMsg("E", tag, sb.toString());
                }
            }
        }
    }


    /**
     * Writes one debug line to logcat whatever mLogLevel is, and never to file.
     */
    public static void logHeapStats(String tag, Context ctx) {

        ActivityManager.MemoryInfo sysMemInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(sysMemInfo);

        Debug.MemoryInfo pro_mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(pro_mi);

        long hprofHeapSize = Debug.getNativeHeapSize();
        long hprofHeapAllocated = Debug.getNativeHeapAllocatedSize();
        long hprofHeapFree = Debug.getNativeHeapFreeSize();

        DecimalFormat df = new DecimalFormat("0.000");

        // Native heap sizes arrive in bytes and are divided by 1024*1024, while PSS figures arrive
        // in kilobytes and are divided by 1024, so all print in megabytes with three decimals:
        // 3145728 bytes gives "3.000".
        Log.d(tag,
                "heap_stats heap_size="
                        + df.format(hprofHeapSize / (float) (1024 * 1024))
                        + "M allocated="
                        + df.format(hprofHeapAllocated / (float) (1024 * 1024))
                        + "M free="
                        + df.format(hprofHeapFree / (float) (1024 * 1024))
                        + "M "

                        + "memory_stats memory_usage="
                        + df.format(pro_mi.getTotalPss() / (float) (1024))
                        + "M dalvik_usage=" + df.format(pro_mi.dalvikPss / (float) (1024))
                        + "M native_usage=" + df.format(pro_mi.nativePss / (float) (1024))
                        + "M other_usage=" + df.format(pro_mi.otherPss / (float) (1024))
                        + "M "

                        + "system_stats system_available="
                        + df.format(sysMemInfo.availMem / (float) (1024 * 1024))
                        + "M"
        );
    }

    public static void logStackTrace(String tag) {

        // Takes a snapshot of every thread's stack and keeps the current thread's, which begins
        // with the frames of the snapshot call itself; output goes only to logcat at debug level.
        Map<Thread, StackTraceElement[]> ts = Thread.getAllStackTraces();
        StackTraceElement[] ste = ts.get(Thread.currentThread());
        for (StackTraceElement s : ste) {
            Log.d(tag, s.toString());
        }
    }

    private static void initFileHandler() {

        // start returns at once; the thread prepares its Looper and creates its handler on its own
        // schedule.
        mLogThread = new LogThread();
        mLogThread.start();
    }

    private static void sendHandlerMsg(String logType, String tag, String content) {

        // The line is built on the caller's thread, so its time, pid and thread id describe the
        // caller, not the writer thread.
        String strMessage = generateMsgInfo(logType, tag, content);
        mLogThread.postLogMessage(strMessage);
    }

    private static String generateMsgInfo(String logType, String tag, String content) {

        // The thread id is the Java Thread id, and the time comes from getTime rather than mSdf.
        String curTime = getTime();
//      @curTime @timezone businessType/deviceType deviceId pid-tid/packageName logType/tag: msg
        return String.format(Locale.getDefault(), "%s %s %s/%s %s %d-%d/%s %s/%s: %s",
                curTime, mTimeZone, mBusinessType, "android", mDeviceId, android.os.Process.myPid(),
                Thread.currentThread().getId(), mProcessName, logType, tag, content);
    }


    private static String getTime() {

        Calendar date = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; the default time zone is used, matching
        // mTimeZone.
        return String.format(Locale.getDefault(), "%d-%02d-%02d %02d:%02d:%02d",
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE),
                date.get(Calendar.SECOND));
    }


    public static void switchLogFile() {
        // Only raises a flag; the file is replaced when the logging thread handles its next
        // message.
        mLogThread.switchLogFile();
    }

    private static boolean isExternalStorageAvailable() {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * get log file save directory
     *
     * @return
     */
    private static File getLogFileDirectory() {

        File file = new File(SD_FILE_PATH);

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * file name: android_log_{businessType}_{deviceId}_{userId}_{timeMillis}_{md5}.txt
     *
     * @return
     */
    private static String generateLogFileName() {

        long now = System.currentTimeMillis();

        // Joins fixed prefixes, the identity fields and the current milliseconds, so each new file
        // gets a new name; a null id prints as "null".
        String name = String.format(Locale.getDefault(), "%s_%s_%s_%s_%s_%d",
                "android",
                "log",
                mBusinessType,
                mDeviceId,
                mUserId,
                now);

        // Appends 16 hex characters derived from that same name before the extension.
        return String.format(Locale.getDefault(), "%s_%s.txt", name, md5(name));
    }
    /**
     * Returns the middle 16 hex characters (indexes 8 to 23) of the 32-character MD5 of the
     * string's default-charset bytes. If MD5 is unavailable it returns the first 16 characters of
     * the input, or the whole input when it is shorter.
     */
    public static String md5(String string) {
        byte[] hash = null;
        String result = null;
        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try {
            MessageDigest digest=MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            hash=digest.digest();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if (string.length()>16){
                result = string.substring(0, 16);

            }else{
                result = string;
            }
            return result;
        }
        char str[] = new char[16 * 2];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte hashByte = hash[i];
            // The byte is sign-extended to int before the shift, and the mask keeps four bits, so
            // byte 0xA5 yields 'a' and then '5'.
            str[k++] = hexDigits[hashByte >>> 4 & 0xf];
            str[k++] = hexDigits[hashByte & 0xf];
        }
        result = new String(str).substring(8, 24);

        return result;
    }

    /**
     * Runs on the LogThread's Looper and owns the open file and stream; only the switch flag is
     * set from other threads, which is why its accessors are synchronized.
     */
    private static class LogHandler
            extends Handler {

        private FileOutputStream mLogOutput = null;
        private boolean mNeedSwitchLogFile = false;
        private File mLogFile = null;

        public LogHandler() {
        }

        public synchronized boolean isNeedSwitchLogFile() {
            return mNeedSwitchLogFile;
        }

        public synchronized void setNeedSwitchLogFile(boolean b) {
            mNeedSwitchLogFile = b;
        }

        private void handleSwitchLogFile() {

            // Checked before each write, so a file can pass mLogFileMaxSize by one entry before it
            // is replaced. On a switch the old stream is flushed and closed and a new timestamped
            // file is created; if that fails, mLogFile becomes null and handleMessage skips the
            // write.
            long size = mLogFile.length();
            if (isNeedSwitchLogFile() || size > mLogFileMaxSize) {
                try {
                    // The flag is cleared first, so a request that arrives during the switch
                    // causes another switch on a later message.
                    setNeedSwitchLogFile(false);
                    if (mLogOutput != null) {
                        mLogOutput.flush();
                        mLogOutput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mLogOutput = null;
                    createLogFile();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The first message, or the first after a failure, creates the file; if that fails the
            // message is discarded.
            if (mLogFile == null) {
                if (!createLogFile()) {
                    return;
                }
            }
            handleSwitchLogFile();
            if (mLogFile != null) {
                try {
                    // The stream is opened in append mode and kept open across messages; after a
                    // switch or a write error it is null and is reopened here.
                    if (mLogOutput == null)
                        mLogOutput = new FileOutputStream(mLogFile, true);
                } catch (FileNotFoundException ex) {
                    // A file that cannot be opened is dropped, so the next message creates a fresh
                    // one.
                    mLogFile = null;
                    return;
                }
                if (mLogOutput != null) {
                    // Newlines inside the entry become spaces, so each entry takes exactly one
                    // line.
                    String logContent = ((String) msg.obj).replace("\n", " ");
                    logContent += "\n";
                    byte[] bytes = logContent.getBytes();
                    try {
                        mLogOutput.write(bytes, 0, bytes.length);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // The failed stream is closed and cleared, so the next message reopens the
                        // file instead of reusing it.
                        try {
                            mLogOutput.close();
                        } catch (Exception ex1) {
                        } finally {
                            mLogOutput = null;
                        }
                    }
                }
            }
        }

        private void writeCommonHeader() {
            FileWriter fileWriter = null;
            try {
                // Opens without append, overwriting the freshly created empty file; the header
                // line carries level "I" and an empty tag.
                fileWriter = new FileWriter(mLogFile);
                fileWriter.write(generateMsgInfo("I", "", mLogFileCommonHeaderInfo));
                fileWriter.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException ex1) {
                    }
                }
            }
        }

        private boolean createLogFile() {
            // Needs external storage to be mounted; otherwise no file is set and messages are
            // discarded until a later call succeeds.
            if (isExternalStorageAvailable()) {
                File file = getLogFileDirectory();
                if (!file.exists()) {
                    file.mkdirs();
                }
                mLogFile = new File(file.getAbsolutePath() + File.separator + generateLogFileName());
                // A file that already has this name is truncated to empty and gets no header,
                // while a new file is created and given the common header.
                if (mLogFile.exists()) {
                    // setFileTruncate
                    FileWriter fileWriter = null;
                    try {
                        fileWriter = new FileWriter(mLogFile);
                        fileWriter.write("");
                        fileWriter.flush();
                    } catch (IOException ex) {
                    }
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException ex1) {
                        }
                    }

                } else {
                    try {
                        mLogFile.createNewFile();
                        writeCommonHeader();
                    } catch (IOException ex) {
                        // A failed creation leaves no file and returns false, so the caller drops
                        // the message.
                        mLogFile = null;
                        return false;
                    }
                }
                // Published for getCurLogFilePath; it changes with every new file.
                XLLog.mCurLogFilePath = mLogFile.getPath();
                return true;
            } else {
                mLogFile = null;
                return false;
            }
        }
    }

    /**
     * Hosts the Looper that runs all file writes one after another; mHandler stays null until run
     * has prepared the Looper.
     */
    public static class LogThread extends Thread {

        public LogHandler mHandler;

        @Override
        public void run() {
            Looper.prepare();
            // Created after Looper.prepare so the handler binds to this thread's queue;
            // Looper.loop then blocks for the rest of the thread's life.
            mHandler = new LogHandler();
            Looper.loop();
        }

        public void postLogMessage(String strMsg) {
            // Messages posted before the handler exists are lost without notice.
            if (mHandler != null) {
                android.os.Message msg = mHandler.obtainMessage();
                msg.obj = strMsg;
                mHandler.sendMessage(msg);
            }
        }

        public void switchLogFile() {
            // A switch requested before the handler exists is ignored.
            if (mHandler != null) {
                mHandler.setNeedSwitchLogFile(true);
            }

        }

    }

}
