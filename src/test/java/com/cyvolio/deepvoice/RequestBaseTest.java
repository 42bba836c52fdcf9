/*
 * Each test sends a real request object through LoadDataModelImp, the same model the presenters
 * use, and reads back what reached its listener. The load helper starts one request and then
 * drives the main looper through TestHost.waitUntil until the Result listener has recorded an
 * outcome, so every assertion reads fields that are already settled. Each test calls
 * TestHost.setUpHost first, which installs the stub server as the HTTP proxy. The cookie test
 * relies on a strict order: the SMS request and the login must finish before UserLoginRequest is
 * sent, so that the stored session exists.
 */
package com.cyvolio.deepvoice;

import android.preference.PreferenceManager;

import com.cyvolio.deepvoice.bean.HotWorsInfo;
import com.cyvolio.deepvoice.bean.SmsResultEntityInfo;
import com.cyvolio.deepvoice.bean.UserEntityInfo;
import com.cyvolio.deepvoice.net.api.HotWordsApiRequest;
import com.cyvolio.deepvoice.net.api.MobileVerifyLoginRequest;
import com.cyvolio.deepvoice.net.api.SearchWxApiRequest;
import com.cyvolio.deepvoice.net.api.SmsPostRequest;
import com.cyvolio.deepvoice.net.api.UserLoginRequest;
import com.cyvolio.deepvoice.net.apirequest.BaseApiRequest;
import com.cyvolio.deepvoice.net.listener.LoadDataListener;
import com.cyvolio.deepvoice.net.load.LoadDataModelImp;
import com.cyvolio.deepvoice.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The request base's rules, against the stub server: the three rspTypes, the error path, the session cookie. */
@RunWith(RobolectricTestRunner.class)
public class RequestBaseTest {

    /**
     * The hot words in the order the tests expect them; both the rspType 1 and the rspType 0
     * checks compare against this list, so its order matters.
     */
    private static final List<String> HOT_WORDS = Arrays.asList("读书", "语音合成", "train", "睡眠", "喝水", "电池", "旅行", "晨读");

    /** What one request hands its listener, through the model the presenters use. */
    static class Result<T> implements LoadDataListener<T> {
        /**
         * Every callback except loadFinish sets this flag, so the wait ends on the first outcome.
         * It is volatile so that a write made on the delivering thread is seen by the polling loop
         * on the test thread.
         */
        volatile boolean done;
        T data;
        List<T> dataList;
        boolean noPayload;
        Throwable error;

        public void loadSuccess(List<T> list) { dataList = list; done = true; }
        public void loadSuccess(T t) { data = t; done = true; }
        public void loadSuccess() { noPayload = true; done = true; }
        public void loadFailed(Throwable e, int requestId) { error = e; done = true; }
        public void loadFinish() { }
    }

    /**
     * Blocks the test thread for up to 15 s of wall time; if no callback arrives, waitUntil throws
     * an AssertionError. The result is returned even when the outcome was a failure, so callers
     * check whichever field applies.
     */
    static <T> Result<T> load(BaseApiRequest request, Class<T> clazz, int rspType) {
        final Result<T> result = new Result<T>();
        new LoadDataModelImp<T>().loadData(request, clazz, false, rspType, result);
        TestHost.waitUntil("the response", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.done;
            }
        });
        return result;
    }

    @Test
    public void rspTypeOneIsTheWholeBodyZeroTheDataListTwoNothing() {
        TestHost.setUpHost();
        // rspType 1 delivers the whole body parsed into clazz through loadSuccess(T), which is why
        // code and the data array are both present.
        Result<HotWorsInfo> whole = load(new HotWordsApiRequest(), HotWorsInfo.class, 1);
        assertEquals(Integer.valueOf(0), whole.data.code);
        assertEquals(HOT_WORDS, Arrays.asList(whole.data.data));

        // rspType 0 parses only the body's data array, using the element class String, and
        // delivers it through loadSuccess(List).
        Result<String> list = load(new HotWordsApiRequest(), String.class, 0);
        assertEquals(HOT_WORDS, list.dataList);

        // rspType 2 calls the no-argument loadSuccess, so nothing is parsed and error stays null
        // even though a class was given.
        Result<HotWorsInfo> none = load(new HotWordsApiRequest(), HotWorsInfo.class, 2);
        assertTrue(none.noPayload);
        assertNull(none.error);
    }

    @Test
    public void notFoundAndUnparsableBodiesFailWithAReadableMessage() {
        TestHost.setUpHost();
        // A path the stub does not serve comes back as a failure whose message carries the HTTP
        // status 404, not as a parse error.
        Result<HotWorsInfo> missing = load(new SearchWxApiRequest("http://api.backend.example/v1/no/such/path", 1), HotWorsInfo.class, 1);
        assertEquals("服务器错误(404)", missing.error.getMessage());

        // This URL answers with a body that cannot be parsed as HotWorsInfo, so the failure is the
        // parse message instead of a status message.
        Result<HotWorsInfo> page = load(new SearchWxApiRequest("http://search.stub.example/weixin?type=1", 1), HotWorsInfo.class, 1);
        assertEquals("数据解析失败", page.error.getMessage());
    }

    @Test
    public void theSessionCookieALoginSetsIsKeptAndSentByUserLogin() {
        StubServer server = TestHost.setUpHost();
        String phone = "13800001111";
        // The code sent by SMS is read back from the stub with lastSmsCode and then used to log in
        // with that phone number.
        assertTrue(load(new SmsPostRequest(phone), SmsResultEntityInfo.class, 1).data.ok);
        UserEntityInfo login = load(new MobileVerifyLoginRequest(phone, server.lastSmsCode(phone)), UserEntityInfo.class, 1).data;
        assertEquals(0, login.code);
        // The login leaves the cookie in the default SharedPreferences under "Cookie"; the regex
        // requires exactly one session value made of lowercase hex digits.
        String cookie = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("Cookie", "");
        assertTrue(cookie, cookie.matches("session=[0-9a-f]+"));

        // UserLoginRequest carries no credentials of its own, so getting the same user id back
        // shows that the stored cookie was sent and recognised.
        UserEntityInfo again = load(new UserLoginRequest(), UserEntityInfo.class, 1).data;
        assertEquals(0, again.code);
        assertEquals(login.data.id, again.data.id);
    }
}
