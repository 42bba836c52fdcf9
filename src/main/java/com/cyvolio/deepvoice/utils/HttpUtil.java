/*
 * Downloads files over HTTP, resuming from a ".tmp" partial file, and uploads text as a
 * multipart/form-data POST whose JSON reply is parsed into UploadFileEntityInfo. It also checks
 * whether a string looks like a host name ending in a known suffix. downloadFile does the work for
 * both downloadBatchFiles, which runs it on the app executor with no callbacks, and
 * asyncDownloadFile, which runs it in an AsyncTask that reports progress. Because downloadFile is
 * static synchronized, only one download runs at a time across the class. uploadFile and
 * uploadString run HttpUploadFile on an Rx io thread and pass its result to a callback from that
 * thread.
 */
package com.cyvolio.deepvoice.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.deepvoice.bean.DownloadFileInfo;
import com.cyvolio.deepvoice.bean.UploadFileEntityInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.net.GsonProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HttpUtil {

    private String mAutoUploadUrl = "";

    private static String TAG = HttpUtil.class.getSimpleName(); /** 分隔符 */
    /**
     * Separates the multipart parts; the same value goes into the Content-Type header and the
     * body, so both must be changed together, and it must not appear inside any field value or
     * file content.
     */
    private static String boundary = "----c9152e99a2d6487fb0bfd11aeec3aa22";
    /**
     * Matched case-insensitively against the text from the last dot to the end of a string in
     * isUrlSuffix.
     */
    private static String[] urlSuffix = new String[]{".com", ".cn", ".net", ".org", ".me", ".biz", ".hk", ".jp", "tw"};

    /**
     * Returns 0 on success, -99 with no network, -93 if the finished file already exists, -94 when
     * paused, -95 when the byte count does not match, -96 for a malformed URL and -97 for any
     * other IO error. ext, when given, receives progress; callback, when given, only hears about a
     * pause.
     */
    private static synchronized int downloadFile(DownloadFileInfo info, String downloadDir, AsyncTaskExt ext, AsyncDownloadFileCallback callback) {
        int nRet = 0;
        if (!NetworkUtil.isNetworkConnected(AppConfig.getContext())) {
            nRet = -99;
        } else {
            String strUrl = info.url;
            try {
                File filePath = null;
                if (TextUtils.isEmpty(downloadDir)) {
                    // An empty or null directory falls back to a "download" folder in external
                    // storage.
                    filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/");
                } else {
                    filePath = new File(downloadDir);
                }
                HttpURLConnection con = null;
                InputStream is = null;
                URL url = new URL(strUrl);
                // openConnection does not connect yet, so the timeouts and headers below can still
                // be set.
                con = (HttpURLConnection) url.openConnection();
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                File f = new File(filePath, info.fileName);
                // The final name only appears after the rename at the end, so an existing file
                // means an earlier download finished, and nothing is fetched.
                if (f.exists()) {
                    XLLog.d(TAG, "下载文件已经存在");
                    nRet = -93;
                    return nRet;
                }
                File tempFile = new File(filePath, info.fileName + ".tmp");
                if (!tempFile.exists()) {
                    tempFile.createNewFile();

                }
                // The resume point is the size of the partial file; with 1000 bytes already saved,
                // the writer seeks to 1000 and the request asks for "bytes=1000-".
                info.totalWritten = tempFile.length();

                XLLog.d(TAG, "已经存在下载临时文件，已下载了" + info.totalWritten + "字节");
                RandomAccessFile rAccessFile = new RandomAccessFile(tempFile, "rw");
                rAccessFile.seek(info.totalWritten);

                con.setConnectTimeout(15000);
                con.setReadTimeout(30000);
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                con.setRequestProperty("Accept-Language", "zh-CN");
                con.setRequestProperty("Referer", strUrl);
                con.setRequestProperty("Charset", "UTF-8");
                con.setRequestProperty("Connection", "Keep-Alive");

                //设置Range,断点续传的意思, 期望服务器能够接受这个Range字段就说明支持断点续传的意思
                String range = "bytes=" + info.totalWritten + "-";
                // This must be set before getResponseCode below, because that call opens the
                // connection and request headers can no longer be changed after that.
                con.setRequestProperty("Range", range);
                // A server that ignores the range answers 200 with the whole file, so the temp
                // file starts over instead of getting the whole file appended to it.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    info.totalWritten = 0;
                    rAccessFile.setLength(0);
                }
                //contentLength要加上已下载的长度
                info.contentLength = info.totalWritten + con.getContentLength();
                XLLog.d(TAG, "range = " + range + " contentLength = " + info.contentLength);
                is = con.getInputStream();
                byte[] bs = new byte[4096];
                long len;
                // read returns -1 at end of stream, which ends the loop; each chunk is written at
                // the file pointer, which advances past it.
                while ((len = is.read(bs)) > 0) {
                    rAccessFile.write(bs, 0, (int) len);
                    info.totalWritten += len;
                    if (null != ext) {
                        // Sends the pair (bytes written, expected total), which onProgressUpdate
                        // turns into a percentage.
                        ext.publishProgressExt(new Long[]{info.totalWritten, info.contentLength});
                    }
                    // The pause flag is checked only after each chunk is written, so a pause stops
                    // after at most one more 4096-byte chunk, and the temp file stays for a later
                    // resume.
                    if (!info.isPaused) {
                        XLLog.d(TAG, "线程运行中...");
                    } else {
                        nRet = -94;
                        // This runs on the download thread, not the UI thread.
                        if (callback != null) {
                            callback.onDownloadCancel();
                        }
                        break;
                    }
                }
                rAccessFile.close();

                // After a pause nRet is already -94, so it is kept rather than replaced by -95.
                if (info.contentLength != info.totalWritten) { //这次下载没完成,下次再从新开始,前提是临时文件必须存在
                    if (nRet == 0) {
                        XLLog.d(TAG, "下载完文件大小不对 totalWritten = " + info.totalWritten + " contentLength = " + info.contentLength);
                        nRet = -95;
                    }
                } else {
                    XLLog.d(TAG, "下载成功");
                    //这个文件可以用来判断是否存在, 原因是下载成功了才会更改名称,而不是初始的时候给正式文件名称, 这是不合理的
                    File tempFile2 = new File(filePath, info.fileName + ".tmp");
                    // Renaming is what marks the download complete; the next call sees the final
                    // name and returns -93.
                    if (tempFile2.exists())
                        tempFile2.renameTo(new File(filePath, info.fileName)); //正式名称
                }
            } catch (MalformedURLException e) {
                nRet = -96;
            } catch (IOException e) {
                nRet = -97;
            }
        }
        return nRet;
    }

    /**
     * 从队列中下载文件
     */
    public static void downloadBatchFiles(List<DownloadFileInfo> list, final String dirPath) {
        // Each file becomes its own task, but the synchronized downloadFile makes them run one
        // after another, and their result codes are not reported anywhere.
        for (DownloadFileInfo info : list) {
            final DownloadFileInfo finalInfo = info;
            AppConfig.execute(new Runnable() {
                @Override
                public void run() {
                    downloadFile(finalInfo, dirPath, null, null);
                }
            });
        }
    }


    /**
     * 在子线程上下载文件, 并且显示进度和结果
     */
    public static void asyncDownloadFile(final DownloadFileInfo info, final String dirPath, final AsyncDownloadFileCallback callback) {
        // The task passes itself to downloadFile as ext so progress reaches onProgressUpdate.
        // callback must not be null, since onPreExecute and onPostExecute call it without a check.
        AsyncTask<DownloadFileInfo, Long, Integer> task = new AsyncTaskExt<DownloadFileInfo, Long, Integer>() {

            @Override
            protected void onPreExecute() {
                callback.onPreExecute();
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(DownloadFileInfo... params) {
                // Uses the captured info; the params given to execute are not read.
                return downloadFile(info, dirPath, this, callback);
            }

            @Override
            protected void onPostExecute(Integer result) {
                callback.onDownloadComplete(result);
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                // For example, 2500 of 5000 bytes gives 50.0, reported as 50. If the total is 0,
                // the double division yields NaN or Infinity, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                double value = 100.0 * values[0] / values[1];
                callback.onProgressChange((int) value);
                super.onProgressUpdate(values);
            }
        };
        task.execute(info);
    }

    public interface AsyncUploadFileCallback {
        void onUploadComplete(UploadFileEntityInfo info);
    }

    public interface AsyncUploadStringCallback {
        void onUploadComplete(UploadFileEntityInfo info, Segment segment);
    }


    /**
     * 下载回调
     */
    public interface AsyncDownloadFileCallback {

        /**
         * pre执行前回调，用于初始化UI等操作
         */
        void onPreExecute();

        /**
         * publishProgress回调, 运行在UI线程上哦
         */
        void onProgressChange(int percent);

        /**
         * 下载状态回调
         */
        void onDownloadComplete(int state);

        /**
         * Called from the download thread when a pause stops the loop; onDownloadComplete still
         * follows with -94.
         */
        void onDownloadCancel();
    }

    // [scheme://][www.]host:port/path.suffix
    public static String getUrl(String url) {
        String link = null;
        if (isUrl(url)) {
            if (!url.startsWith("http://")) {
                link = "http://" + url;
            } else {
                link = url;
            }
        }
        return link;
    }

    public static boolean isUrl(String url) {
        boolean rel = false;
        Pattern pathPattern = Pattern.compile("[a-zA-Z0-9_-]+$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = null;
        int index = url.lastIndexOf(".");
        if (index >= 0) {
            String suffix = url.substring(url.lastIndexOf("."), url.length());
            boolean bSuffix = isUrlSuffix(suffix);
            if (bSuffix) {
                matcher = pathPattern.matcher(url.substring(0, index));
                if (matcher.find()) {
                    rel = true;
                }
            }
        }
        return rel;
    }


    private static boolean isUrlSuffix(String ext) {
        boolean result = false;
        for (int index = 0; index < urlSuffix.length; index++) {
            if (ext.equalsIgnoreCase(urlSuffix[index])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 提交文件
     *
     * @param strUrl         提交路径
     * @param map            参数Map结构
     * @param strFileName    文件名
     * @param fileContent    文件内容
     * @return 返回的是请求后结果对象
     */
    public static UploadFileEntityInfo HttpUploadFile(String strUrl, HashMap<String, String> map, String strFileName, String fileContent) {
        // These defaults are what the caller gets back when the request fails before a reply is
        // parsed.
        UploadFileEntityInfo fileEntityInfo = new UploadFileEntityInfo();
        fileEntityInfo.code = -1;
        fileEntityInfo.data = null;

        /** 定义输出流 输入流 HttpURLConnection 对象 */
        DataOutputStream outputStream = null;
        BufferedWriter bufferedWriter = null;
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(strUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            /** 设置超时时间 */
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(50000);
            /** POST 请求 */
            httpURLConnection.setRequestMethod("POST");
            /** 设置 HttpURLConnection 的字段值 */
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
            httpURLConnection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
            httpURLConnection.setRequestProperty("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // The body is an opening boundary, then one part per map entry, each followed by a
            // boundary line, then the file part, then the closing boundary ending in "--".
            String strWriteBuffer = "";
            strWriteBuffer += ("--" + boundary + "\r\n");
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    final StringBuilder sb = new StringBuilder("Content-Disposition: form-data; name=\"");
                    sb.append(entry.getKey());
                    sb.append("\"\r\n\r\n");
                    strWriteBuffer += sb.toString();
                    strWriteBuffer += entry.getValue() + "\r\n";
                    strWriteBuffer += "--" + boundary + "\r\n";
                }
            }

            strWriteBuffer += "Content-Disposition: form-data;name=\"file\"; filename=\"" + strFileName + "\"\r\n";
            strWriteBuffer += "Content-Type: application/octet-stream\r\n\r\n";
            // The file content is sent as text and encoded as UTF-8 by the writer below, not as
            // raw bytes.
            strWriteBuffer += fileContent;

            /** 最后添加数据分隔线并输出 请求参数 */
            strWriteBuffer += "\r\n--" + boundary + "--\r\n";

            /** 获取输出流，用于向服务端写出数据 */
            outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            // The whole body is written before getResponseCode, which sends the request and waits
            // for the reply.
            bufferedWriter.write(strWriteBuffer);
            bufferedWriter.flush();
            /** 获取服务端返回数据 */
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                /** 读取 Web 服务返回的数据 */
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                // A parsed reply replaces this object, so the code 1 survives only when the reply
                // body is empty.
                fileEntityInfo.code = 1;
            } else {
                // If getErrorStream returns null, the reader cannot be built; the return in
                // finally still hands back the default result.
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
                fileEntityInfo.code = responseCode;
            }

            StringBuilder jsonBuilder = new StringBuilder();
            // readLine strips line breaks, so the lines are joined without separators before being
            // parsed as JSON.
            String tempString = bufferedReader.readLine();
            while (tempString != null) {
                jsonBuilder.append(tempString);
                tempString = bufferedReader.readLine();
            }
            XLLog.d(TAG, "数据也读完了");
            Gson gson = GsonProvider.getInstance().getGson();
            // An empty reply parses to null and keeps the default code above.
            UploadFileEntityInfo replied = gson.fromJson(jsonBuilder.toString(), UploadFileEntityInfo.class);
            if (replied != null) {
                fileEntityInfo = replied;
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 任何异常都不向外抛出, 总是返回结果对象
            return fileEntityInfo;
        }
    }

    public static void uploadFile(final String uploadUrl, final String filePath, final HashMap<String, String> params, final AsyncUploadFileCallback callback) {
        XLLog.v(TAG, "uploadFile enter 需要上传的文件路径：" + filePath);
        Observable.just(filePath).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // The file's name becomes the filename of the upload part. Its content is read as
                // text in the charset that charsetDetect reports.
                File oldFile = new File(s.trim());
                String fileContent = FileUtil.readFile(s, FileUtil.charsetDetect(s.trim()));
                UploadFileEntityInfo info = HttpUploadFile(uploadUrl, params, oldFile.getName(), fileContent);
                XLLog.t(TAG, "uploadFile nRet=" + info.code);
                // This runs on the io thread, because the map step comes before observeOn, so the
                // callback must switch threads itself before touching the UI.
                callback.onUploadComplete(info);
                //结果成功
                if (info.code == 0) {
                    return true;
                } else {
                    XLLog.w(TAG, "上传文件失败 filePath:" + s);
                    return false;
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe( //回到ui线程，结束后
                new Action1<Boolean>() {
                    // Runs on the main thread; the result is only logged.
                    @Override
                    public void call(Boolean aBoolean) {
                        XLLog.t(TAG, "上传文件完成 结果：" + aBoolean);
                        if (aBoolean) {
                        }
                    }
                }, new Action1<Throwable>() {
                    // Receives exceptions thrown inside the map step, including any thrown by the
                    // callback, so they are logged and not rethrown.
                    @Override
                    public void call(Throwable throwable) {
                        XLLog.w(TAG, "上传出错了");
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        XLLog.t(TAG, "上传完成");
                    }
                });
    }


    /**
     * 回调可以知道是哪个段的内容上传完了
     */
    public static void uploadString(final String uploadUrl, final String strcontent, final Segment segment, final HashMap<String, String> params, final AsyncUploadStringCallback callback) {
        XLLog.v(TAG, "uploadFile enter 需要上传的文件路径：" + strcontent);
        Observable.just(strcontent).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // The part is sent with an empty filename, and the content is the given string
                // itself.
                UploadFileEntityInfo info = HttpUploadFile(uploadUrl, params, "", strcontent);
                XLLog.t(TAG, "uploadString nRet=" + info.code);

                // Passes the segment back so the caller can tell which piece finished; like
                // uploadFile, this runs on the io thread.
                callback.onUploadComplete(info, segment);
                //结果成功
                if (info.code == 0) {
                    return true;
                } else {
                    XLLog.w(TAG, "上传字符串失败 内容:" + s);
                    return false;
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe( //回到ui线程，结束后
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        XLLog.t(TAG, "上传文件完成 结果：" + aBoolean);
                        if (aBoolean) {
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLLog.w(TAG, "上传出错了");
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        XLLog.t(TAG, "上传完成");
                    }
                });
    }
}
