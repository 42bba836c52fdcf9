package com.cyvolio.deepvoice.mediaPlayer;

import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.SelectedForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An article longer than the first chunk read: the next chunk joins both lists once, in order. */
@RunWith(RobolectricTestRunner.class)
public class SplitForwardTest {
    @Test
    public void nextChunkKeepsEverySentenceOnceAtItsIndex() throws Exception {
        TestHost.setUpHost();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            text.append("这是第").append(i).append("句，长文章要分几次读进来。");
        }
        SelectedForm form = new SelectedForm();
        form.title = "一篇很长的文章";
        form.file_hash = "long-article";
        form.file_id_url = "http://service.api.example/v1/article/text/long.txt";
        form.payed = true;
        ArticleInfo article = new ArticleInfo(form);
        File file = new File(article.getLocalPath());
        TestHost.writeFile(file, text.toString());

        final DeepVoiceMediaPlayerService service = Robolectric.buildService(DeepVoiceMediaPlayerService.class).create().get();
        service.playWithPos(article);
        TestHost.waitUntil("first chunk", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SegmentListManager.getInstance().size() > 0;
            }
        });
        final int firstChunk = SegmentListManager.getInstance().size();
        TestHost.settle(200); // the split task ends just after handing its result over
        service.splitForward();
        TestHost.waitUntil("next chunk", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SegmentListManager.getInstance().size() > firstChunk;
            }
        });

        StringBuilder read = new StringBuilder();
        int inSections = 0;
        for (Section section : SectiontListManager.getInstance().getAllSections()) {
            inSections += section.segList.size();
        }
        assertEquals(SegmentListManager.getInstance().size(), inSections);
        for (int i = 0; i < SegmentListManager.getInstance().size(); i++) {
            Segment segment = SegmentListManager.getInstance().getItem(i);
            assertEquals(i, segment.index);
            read.append(segment.content.trim());
        }
        assertTrue(text.toString().startsWith(read.toString()));
    }
}
