/*
 * Calls downLoadFromUrl once with a folder path lacking a trailing slash and once with one. Each
 * folder must be absent beforehand, and afterwards must hold a file named by the second argument
 * that contains the served text.
 */
package com.cyvolio.deepvoice;

import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** downLoadFromUrl saves into a folder it creates, whether the folder is given with a trailing "/" or not. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void downloadCreatesTheFolderWithOrWithoutTrailingSlash() throws Exception {
        TestHost.setUpHost();
        String url = "http://service.api.example/v1/article/text/1";
        // Both folders sit under the data path and neither exists yet, so each call must create
        // its folder.
        String[] dirs = {AppConfig.getDataPath() + "清晨的第一杯茶", AppConfig.getDataPath() + "新文件夹/"};
        for (String dir : dirs) {
            assertFalse(dir, new File(dir).exists());
            FileUtil.downLoadFromUrl(url, "清晨的第一杯茶", dir);
            String text = FileUtil.readFile(new File(dir, "清晨的第一杯茶").getPath(), "UTF-8");
            assertTrue(dir + ": " + text, text.startsWith("天刚亮的时候，我习惯先烧一壶水。"));
        }
    }
}
