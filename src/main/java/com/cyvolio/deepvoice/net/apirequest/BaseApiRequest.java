/*
 * Runs an API call described by a subclass's init* hooks through one shared Volley queue whose
 * network layer is HttpURLConnection. ApiVolleyRequest reads the method, URL, body, headers and
 * cookie from the outer object. UrlConnectionNetwork performs the HTTP exchange, and
 * parseNetworkResponse decodes the bytes with the response charset. execute() hands the resulting
 * string to handleMessage or handleError. getObservableObj instead blocks the subscribing thread
 * on a RequestFuture and turns the body into an ApiResponse, or into an error whose message can be
 * shown to the user. Interface calls also store the first Set-Cookie pair in default
 * SharedPreferences.
 */
package com.cyvolio.deepvoice.net.apirequest;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.net.GsonProvider;
import com.cyvolio.deepvoice.net.apiresponse.ApiResponse;
import com.cyvolio.deepvoice.utils.XLLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

/**
 * 所有接口请求的基类，基于Volley
 * <p>
 * getObservableObj: 在订阅线程上同步请求并用Gson解析；execute: 异步请求，回调在主线程
 */
public abstract class BaseApiRequest implements IApiRequest {

    private static final String TAG = BaseApiRequest.class.getSimpleName();

    /*保存会话cookie的key，UserLoginRequest读取，SettingsActivity退出登录时清空*/
    private static final String COOKIE_KEY = "Cookie";

    /**
     * Shared by all instances, so each request object gets a distinct id; ids count up from 1.
     */
    private static final AtomicInteger sReqIdCounter = new AtomicInteger();

    /**
     * One queue for the whole process, created on first use under getRequestQueue's class lock;
     * being private, nothing outside this class replaces or stops it.
     */
    private static RequestQueue sRequestQueue;

    /**
     * Assigned once, when the request object is constructed.
     */
    private final int reqId = sReqIdCounter.incrementAndGet();

    /**
     * Volley.newRequestQueue and Volley's HurlStack/BasicNetwork/HttpHeaderParser need the Apache HTTP
     * classes, which the current Android SDK (and android-all under Robolectric) no longer has, so the
     * queue is built from Volley's Apache-free parts with a network over HttpURLConnection.
     */
    private static synchronized RequestQueue getRequestQueue() {
        // The class lock ensures two threads making their first request at once cannot build and
        // start two queues.
        if (sRequestQueue == null) {
            // NoCache means every request goes to the network and nothing is ever read back from a
            // cache.
            sRequestQueue = new RequestQueue(new NoCache(), new UrlConnectionNetwork());
            sRequestQueue.start();
        }
        return sRequestQueue;
    }

    public int getReqId() {
        return reqId;
    }

    @Override
    public String initRequest() {
        // Null means no string body; getBody then sends none unless initByteRequest gives bytes.
        return null;
    }

    @Override
    public String initContentType() {
        // Sent as the request's Content-Type only when there is a body to write (see writeBody).
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public byte[] initByteRequest() {
        // Takes priority over initRequest when non-null; these bytes are sent as they are, without
        // iniEncoding.
        return null;
    }

    @Override
    public String initCookie() {
        // A non-empty value becomes the Cookie request header; a Cookie entry from initHeader
        // replaces it.
        return null;
    }

    @Override
    public Map<String, String> initHeader() {
        // Extra request headers, added after the cookie so they win on a name clash.
        return null;
    }

    @Override
    public String iniEncoding() {
        // Charset that turns initRequest's string into bytes; an unknown name makes getBody throw
        // a RuntimeException.
        return "utf-8";
    }

    /**
     * 异步请求：成功时在主线程回调handleMessage(body)，失败时回调handleError(HTTP状态码或-1, error)
     */
    @Override
    public void execute() {
        // keepCookie is false, so whatever this call fetches never overwrites the stored session
        // cookie.
        ApiVolleyRequest request = new ApiVolleyRequest(false, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleMessage(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLLog.e(TAG, "execute failed: " + initUrl() + " " + error);
                // -1 when no response arrived at all, such as a timeout or no connection;
                // otherwise it is the status of a non-2xx answer.
                int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                handleError(code, error);
            }
        });
        // Returns at once; a Volley dispatcher thread sends the request and the result comes back
        // later on the main thread.
        getRequestQueue().add(request);
    }

    /**
     * 在订阅线程上同步执行请求（订阅线程等待Volley的结果），解析后发出一个ApiResponse。
     * 没有缓存，usecache不起作用。
     * rspType 1: data为整个body解析成clazz；0: dataList为body中"data"数组的元素；2: 无数据。
     * 网络错误、非2xx、空或无法解析的JSON都走onError，message可直接提示给用户。
     */
    public <T> Observable<ApiResponse<T>> getObservableObj(final int rspType, final Class<T> clazz, final boolean usecache) {
        // fromCallable waits until subscription to send anything, and each subscription sends a
        // new request. An exception thrown by call() reaches the subscriber as onError.
        return Observable.fromCallable(new Callable<ApiResponse<T>>() {
            @Override
            public ApiResponse<T> call() throws Exception {
                String body = requestSync();
                return parseResponse(body, rspType, clazz);
            }
        });
    }

    private String requestSync() throws Exception {
        // The future is both the listener and the error listener, so get() either returns the body
        // or throws the VolleyError wrapped in an ExecutionException.
        RequestFuture<String> future = RequestFuture.newFuture();
        ApiVolleyRequest request = new ApiVolleyRequest(true, future, future);
        // Lets the future cancel the Volley request if the future itself is cancelled.
        future.setRequest(request);
        getRequestQueue().add(request);
        try {
            // Must not run on the main thread: Volley posts delivery there, so get() would wait
            // forever. There is no time limit here beyond the connection's own timeouts.
            return future.get();
        } catch (InterruptedException e) {
            // Cancel so Volley drops the request rather than delivering to a future nobody is
            // waiting on.
            request.cancel();
            throw new Exception("请求已取消", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            XLLog.e(TAG, "request failed: " + initUrl() + " " + cause);
            // The message comes from errorMessage and is meant for the user; the Volley error
            // stays attached as the cause.
            throw new Exception(errorMessage(cause), cause);
        }
    }

    private <T> ApiResponse<T> parseResponse(String body, int rspType, Class<T> clazz) throws Exception {
        // A body of only whitespace counts as empty.
        if (body == null || body.trim().length() == 0) {
            throw new Exception("服务器返回数据为空");
        }
        Gson gson = GsonProvider.getInstance().getGson();
        ApiResponse<T> apiResponse = new ApiResponse<T>();
        apiResponse.rspType = rspType;
        try {
            if (rspType == 1) {
                // Gson maps the whole body onto clazz; a body of JSON null gives null and is
                // reported as empty data.
                apiResponse.data = gson.fromJson(body, clazz);
                if (apiResponse.data == null) {
                    throw new Exception("服务器返回数据为空");
                }
            } else {
                // Types 0 and 2, and any other value, require a JSON object at the root; only type
                // 0 reads anything from it.
                JsonElement root = JsonParser.parseString(body);
                if (!root.isJsonObject()) {
                    throw new Exception("数据解析失败");
                }
                if (rspType == 0) {
                    // For example, {"data":[a,b]} gives a two-element list, a missing or null
                    // "data" gives an empty list, and an object or string there is a parse
                    // failure.
                    JsonElement data = ((JsonObject) root).get("data");
                    List<T> dataList = new ArrayList<T>();
                    if (data != null && !data.isJsonNull()) {
                        if (!data.isJsonArray()) {
                            throw new Exception("数据解析失败");
                        }
                        for (JsonElement element : data.getAsJsonArray()) {
                            dataList.add(gson.fromJson(element, clazz));
                        }
                    }
                    apiResponse.dataList = dataList;
                }
            }
        } catch (JsonParseException e) {
            XLLog.e(TAG, "parse failed: " + initUrl() + " " + e);
            throw new Exception("数据解析失败", e);
        }
        return apiResponse;
    }

    private static String errorMessage(Throwable error) {
        // Order matters: a timeout comes first, then any error carrying a response, so a
        // ServerError with status 500 gives "服务器错误(500)". Everything else, including
        // NoConnectionError, gets the connection-failed text.
        if (error instanceof TimeoutError) {
            return "网络请求超时";
        }
        if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null) {
            return "服务器错误(" + ((VolleyError) error).networkResponse.statusCode + ")";
        }
        return "网络连接失败，请检查网络";
    }

    /**
     * 把响应中Set-Cookie的name=value部分保存为会话cookie
     */
    private static void saveCookie(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        // The map is case-insensitive (built in performRequest) and holds only the first
        // Set-Cookie value, so only the first cookie is kept.
        String setCookie = headers.get("Set-Cookie");
        if (TextUtils.isEmpty(setCookie)) {
            return;
        }
        int end = setCookie.indexOf(';');
        // For example, "SID=abc; Path=/; HttpOnly" becomes "SID=abc"; a value with no ';' is kept
        // whole.
        String cookie = (end >= 0 ? setCookie.substring(0, end) : setCookie).trim();
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext());
        // commit() writes synchronously on the Volley thread that parses the response; the new
        // value replaces any earlier one.
        sharedPreferences.edit().putString(COOKIE_KEY, cookie).commit();
    }

    /**
     * Content-Type里的charset，没有时为UTF-8
     */
    private static String parseCharset(Map<String, String> headers) {
        String contentType = headers != null ? headers.get("Content-Type") : null;
        if (contentType != null) {
            // For example, "text/html; charset=GBK" gives "GBK"; a name Java does not know fails
            // in parseNetworkResponse, which then decodes as UTF-8.
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return "UTF-8";
    }

    /**
     * 用HttpURLConnection执行Volley请求（遵循http.proxyHost等系统代理设置）
     */
    private static class UrlConnectionNetwork implements Network {

        /**
         * Applies to both connecting and each read, so a server that stops sending for 10 seconds
         * ends in a TimeoutError.
         */
        private static final int TIMEOUT_MS = 10000;

        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setUseCaches(false);
                // Headers are set before the method and body; writeBody may later overwrite
                // Content-Type.
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // setRequestMethod has to come before writeBody, because getOutputStream opens the
                // connection. DELETE and GET send no body, and any other Volley method is sent as
                // GET.
                switch (request.getMethod()) {
                    case Request.Method.POST:
                        connection.setRequestMethod("POST");
                        writeBody(connection, request);
                        break;
                    case Request.Method.PUT:
                        connection.setRequestMethod("PUT");
                        writeBody(connection, request);
                        break;
                    case Request.Method.DELETE:
                        connection.setRequestMethod("DELETE");
                        break;
                    default:
                        connection.setRequestMethod("GET");
                        break;
                }
                int statusCode = connection.getResponseCode();
                // Case-insensitive so lookups of "Set-Cookie" and "Content-Type" match however the
                // server spells them.
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                    // The null key holds the status line and is skipped; of a repeated field only
                    // the first value is kept.
                    if (field.getKey() != null && field.getValue() != null && !field.getValue().isEmpty()) {
                        headers.put(field.getKey(), field.getValue().get(0));
                    }
                }
                // Error statuses carry their body on the error stream, which can be null; readAll
                // then yields an empty array.
                InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                NetworkResponse response = new NetworkResponse(statusCode, readAll(in), headers, false);
                // Any status outside 200 to 299 becomes a ServerError carrying the response, so
                // errorMessage can show the code. ServerError is not an IOException, so it passes
                // the catches below.
                if (statusCode < 200 || statusCode > 299) {
                    throw new ServerError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                throw new TimeoutError();
            } catch (IOException e) {
                throw new NoConnectionError(e);
            } finally {
                // Runs after the body has been read fully into memory, so disconnecting loses
                // nothing.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private static void writeBody(HttpURLConnection connection, Request<?> request) throws IOException, AuthFailureError {
            // A null body means nothing is written and no Content-Type is set, giving a bodiless
            // POST or PUT.
            byte[] body = request.getBody();
            if (body != null) {
                // Must be set before getOutputStream. The Content-Type set here overrides one
                // passed through the header map.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
        }

        /**
         * Reads to end of stream and closes it; a null stream gives a zero-length array.
         */
        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                in.close();
            }
            return bytes.toByteArray();
        }
    }

    /**
     * A Volley request bound to its enclosing BaseApiRequest: every header, body and content-type
     * query calls back into the outer object's hooks.
     */
    private class ApiVolleyRequest extends Request<String> {

        private final boolean keepCookie;
        private final Response.Listener<String> listener;

        ApiVolleyRequest(boolean keepCookie, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // Method and URL are read once, when this request is built, so each execute() or
            // subscription picks up their current values.
            super(BaseApiRequest.this.getMethod(), initUrl(), errorListener);
            this.keepCookie = keepCookie;
            this.listener = listener;
            // The queue has no cache: a GET never waits for an identical one still in flight
            // (Volley holds such a GET until the first is delivered, which a lost delivery never is).
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Built fresh on each send, so a changed cookie or header applies to the next request.
            Map<String, String> headers = new HashMap<String, String>();
            String cookie = initCookie();
            if (!TextUtils.isEmpty(cookie)) {
                headers.put("Cookie", cookie);
            }
            Map<String, String> extra = initHeader();
            if (extra != null) {
                headers.putAll(extra);
            }
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return initContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Byte body first, then the string body encoded with iniEncoding; if both are null, no
            // body is written.
            byte[] bytes = initByteRequest();
            if (bytes != null) {
                return bytes;
            }
            String body = initRequest();
            if (body == null) {
                return null;
            }
            try {
                return body.getBytes(iniEncoding());
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding not supported: " + iniEncoding(), e);
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // 只保存接口请求的cookie，execute()抓取的外部网页不能覆盖会话cookie
            if (keepCookie) {
                saveCookie(response.headers);
            }
            String body;
            try {
                // Runs on a Volley network thread, before delivery to the main thread.
                body = new String(response.data, parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                body = new String(response.data, StandardCharsets.UTF_8);
            }
            // No cache entry is attached, matching the NoCache queue.
            return Response.success(body, null);
        }

        @Override
        protected void deliverResponse(String response) {
            // Called by Volley on the main thread; the listener is either execute()'s callback or
            // the future from requestSync.
            listener.onResponse(response);
        }
    }
}
