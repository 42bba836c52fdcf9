/*
 * Checks two HttpUtil behaviours against servers the test controls. The first is a resumed
 * download whose server ignores the range and sends the whole file. The second is uploads whose
 * replies carry no JSON. The download goes through the host's replacement server, and the
 * empty-reply case adds a loopback HttpServer that the proxy is told to skip.
 */
package com.cyvolio.deepvoice;

import com.cyvolio.deepvoice.bean.DownloadFileInfo;
import com.cyvolio.deepvoice.bean.UploadFileEntityInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.HttpUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** HttpUtil's resumed download and the upload's reading of the server's reply. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void resumedDownloadHoldsTheFileOnceWhenTheServerSendsItWhole() throws Exception {
        TestHost.setUpHost();
        String url = "http://service.api.example/v1/article/text/1";
        File dir = new File(AppConfig.getDataPath(), "texts");
        // an earlier download stopped after the first words; this server answers a range with the whole text
        TestHost.writeFile(new File(dir, "茶.txt.tmp"), "天刚亮的时候");
        final File file = new File(dir, "茶.txt");
        // The download does not block the test, so the test polls for the final name instead of
        // reading at once; the .tmp file exists from the start and cannot serve as the signal.
        HttpUtil.downloadBatchFiles(Collections.singletonList(new DownloadFileInfo(url, "茶.txt")), dir.getPath());
        TestHost.waitUntil("download", 15000, new Callable<Boolean>() {
            public Boolean call() {
                return file.exists();
            }
        });
        // The expected text is the server's answer to a plain GET of the same URL. Keeping the
        // earlier partial words and appending the whole body would repeat the beginning and fail
        // this equality.
        assertEquals(ListScreens.http("GET", url), FileUtil.readFile(file.getPath(), "UTF-8"));
    }

    @Test
    public void uploadAnsweredWithNoJsonIsAFailure() throws Exception {
        TestHost.setUpHost();
        // a page the server does not know: 404 with a plain-text body
        UploadFileEntityInfo info = HttpUtil.HttpUploadFile("http://service.api.example/v1/no-such-page", null, "a.txt", "一");
        // With a body that is not JSON, code carries the HTTP status, here 404.
        assertEquals(404, info.code);

        // a server that answers 200 with an empty body
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, which is read back below with
        // getAddress().getPort().
        empty.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.getRequestBody().close();
                // A length of -1 sends the headers with no body at all.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        empty.start();
        System.setProperty("http.nonProxyHosts", "127.0.0.1");
        try {
            info = HttpUtil.HttpUploadFile("http://127.0.0.1:" + empty.getAddress().getPort() + "/file", null, "a.txt", "一");
            assertNotNull(info);
            // An empty 200 reply is reported as code 1, not as 200.
            assertEquals(1, info.code);
        } finally {
            // Reset in finally, so a failed assertion does not leave the loopback exclusion in
            // place for later tests.
            System.setProperty("http.nonProxyHosts", "");
            empty.stop(0);
        }
    }
}
