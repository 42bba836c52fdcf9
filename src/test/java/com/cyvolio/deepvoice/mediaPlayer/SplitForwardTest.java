/*
 * Tests how SplitBusiness reads an article file in chunks and splits it into sections and
 * segments: the first chunk, chunks read forward and backward, a file tail with no full stop,
 * sections taken up again, and a saved position just beyond the first chunk. Some tests drive
 * DeepVoiceMediaPlayerService and inspect SegmentListManager and SectiontListManager; others call
 * SplitBusiness directly and collect results through the keep listener and handedBack. Before
 * calling SplitBusiness directly, a test must call open. The split runs as a task on AppConfig's
 * single thread and hands its result over before that task ends, so results are awaited in two
 * steps.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import com.cyvolio.deepvoice.TestHost;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.FileInfo;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.RandomFileUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.SplitBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An article longer than the first chunk read: the next chunk joins both lists once, in order. */
@RunWith(RobolectricTestRunner.class)
public class SplitForwardTest {
    @Test
    public void nextChunkKeepsEverySentenceOnceAtItsIndex() throws Exception {
        TestHost.setUpHost();
        StringBuilder text = new StringBuilder();
        // 1000 sentences, far more than the first chunk holds.
        for (int i = 0; i < 1000; i++) {
            text.append("这是第").append(i).append("句，长文章要分几次读进来。");
        }
        SelectedForm form = new SelectedForm();
        form.title = "一篇很长的文章";
        form.file_hash = "long-article";
        form.file_id_url = "http://service.api.example/v1/article/text/long.txt";
        form.payed = true;
        ArticleInfo article = new ArticleInfo(form);
        // The file is written where ArticleInfo says the local copy lives.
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
        // The number of sentences the first chunk produced, before any further read.
        final int firstChunk = SegmentListManager.getInstance().size();
        TestHost.settle(200); // the split task ends just after handing its result over
        // Reads the chunk after the first one.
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
        // The segment counts across all sections must match the whole list, so no sentence sits in
        // two sections.
        assertEquals(SegmentListManager.getInstance().size(), inSections);
        for (int i = 0; i < SegmentListManager.getInstance().size(); i++) {
            Segment segment = SegmentListManager.getInstance().getItem(i);
            // Each segment's index must equal its place in the list, with no gaps after the second
            // chunk joins.
            assertEquals(i, segment.index);
            read.append(segment.content.trim());
        }
        // The joined text must be a prefix of the file's text, so the order is kept and nothing is
        // skipped or repeated.
        assertTrue(text.toString().startsWith(read.toString()));
    }

    /** Sentences of 51 bytes each, "这是第007句，…" (a three-digit number). */
    static String sentences(int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            // The %03d pads every number to three digits, so each sentence has the same length and
            // a sentence number turns into a byte offset: sentence 100 starts at 100 * 51 = 5100.
            // This holds only for numbers up to 999.
            text.append(String.format("这是第%03d句，长文章要分几次读进来。", i));
        }
        return text.toString();
    }

    static ArticleInfo article(String title, String text) throws Exception {
        SelectedForm form = new SelectedForm();
        form.title = title;
        // The title is also the file hash, so each title gets its own file and its own
        // saved-progress key.
        form.file_hash = title;
        form.file_id_url = "http://service.api.example/v1/article/text/" + title + ".txt";
        form.payed = true;
        ArticleInfo article = new ArticleInfo(form);
        TestHost.writeFile(new File(article.getLocalPath()), text);
        return article;
    }

    /**
     * Section lists in the order the listener received them; handedBack takes them from the front.
     */
    private final List<List<Section>> handed = new ArrayList<>();
    private final SplitBusiness.SplitFinishListener keep = new SplitBusiness.SplitFinishListener() {
        @Override
        public void onSplitfinish(List<Section> list) {
            // A copy is stored, so what a test checks is the list as it was handed over.
            handed.add(new ArrayList<>(list));
        }
    };

    /** The section list the split hands back, once its task has ended. */
    private List<Section> handedBack() {
        TestHost.waitUntil("a split", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !handed.isEmpty();
            }
        });
        // The listener runs before the split task ends, so that task is also waited for before the
        // next split starts.
        splitEnded();
        return handed.remove(0);
    }

    /** Waits for the split tasks queued so far to end. */
    private static void splitEnded() {
        final AtomicBoolean ended = new AtomicBoolean();
        // A marker task is queued after the split tasks. Once it has run, the tasks queued before
        // it have ended, provided this executor runs them one at a time and in order.
        AppConfig.executeSingleThd(new Runnable() {
            @Override
            public void run() {
                ended.set(true);
            }
        });
        TestHost.waitUntil("the split task", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ended.get();
            }
        });
    }

    /** Opens the article's file for SplitBusiness, reading chunks of 2 * readLength bytes. */
    private static void open(ArticleInfo article, long readLength) {
        PlayerItemManager.getInstance().setCurrentPlayerItem(article);
        RandomFileUtil.getInstance().openFile(new FileInfo(article.getLocalPath(), article.getSelectedForm().title));
        // With 10 * 1024 a chunk is 20480 bytes; with 1024 it is 2048 bytes, about 40 sentences of
        // 51 bytes.
        RandomFileUtil.getInstance().setCommonReadLength(readLength);
    }

    /** The text of the sections, gap lines left out, and each section in its row. */
    private static String text(List<Section> sections) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sections.size(); i++) {
            // Every section's position must equal its place in the list.
            assertEquals(i, sections.get(i).position);
            for (Segment segment : sections.get(i).segList) {
                // Gap segments are skipped, so the result can be compared with the file text.
                text.append(segment.isGap ? "" : segment.content);
            }
        }
        return text.toString();
    }

    @Test
    public void savedProgressJustPastTheFirstChunkIsPlayed() throws Exception {
        TestHost.setUpHost();
        String text = sentences(0, 1000);
        final DeepVoiceMediaPlayerService service = Robolectric.buildService(DeepVoiceMediaPlayerService.class).create().get();
        service.playWithPos(article("先读的文章", text));
        TestHost.waitUntil("first chunk", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SegmentListManager.getInstance().size() > 0;
            }
        });
        // The first article's split task must end before the second article starts.
        splitEnded();
        final int firstChunk = SegmentListManager.getInstance().size();
        // the same text under another article, left off at the first sentence the first read did not hold
        ArticleInfo again = article("读到一半的文章", text);
        // The saved progress is the first sentence that the first chunk did not hold, so playing
        // it needs a read past the first chunk.
        SharedPrefsUtil.putPlayDuration(again.getSelectedForm().file_hash, firstChunk);
        service.playWithPos(again);
        TestHost.waitUntil("the saved sentence playing", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getProgress() == firstChunk;
            }
        });
        // The sentence found at that place carries the matching index.
        assertEquals(firstChunk, SegmentListManager.getInstance().getItem(firstChunk).index);
    }

    @Test
    public void theFileTailIsSplitToItsLastSentenceOnce() throws Exception {
        TestHost.setUpHost();
        // a tail longer than a sentence may be with no full stop
        StringBuilder tail = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            // 60 pieces of seven characters and a digit, 480 characters with no full stop.
            tail.append("没有句号的尾巴").append(i % 10);
        }
        String text = sentences(0, 30) + tail;
        // 30 sentences of 51 bytes plus a tail of 60 * 22 bytes come to 2850 bytes, which fits in
        // one 20480-byte chunk, so one split covers the whole file.
        open(article("尾巴很长", text), 10 * 1024);
        SplitBusiness.splitToPos(0, keep, true);
        // The text must come back whole, tail included.
        assertEquals(text, text(handedBack()));

        // the closing line also stands earlier in the text: only the very last sentence ends the article
        String thanks = "\n　　谢谢阅读。";
        // The closing line appears twice, and a newline follows the second one.
        text = sentences(0, 30) + thanks + "\n　　" + sentences(30, 60) + thanks + "\n";
        open(article("结尾重复", text), 10 * 1024);
        SplitBusiness.splitToPos(0, keep, true);
        List<Segment> segments = new ArrayList<>();
        for (Section section : handedBack()) {
            segments.addAll(section.segList);
        }
        for (int i = 0; i < segments.size(); i++) {
            // Only the second-to-last segment, the second closing line, may be marked last; the
            // first, identical, must not be, and the segment after it must not be either.
            assertEquals(segments.get(i).content, i == segments.size() - 2, segments.get(i).isLastSegment);
        }
    }

    @Test
    public void restoredSectionsGoOnWithTheNextChunk() throws Exception {
        TestHost.setUpHost();
        String text = sentences(0, 200);
        ArticleInfo article = article("接着读", text);
        // The 200 sentences make 10200 bytes, so one 2048-byte chunk holds only the start of the
        // file.
        open(article, 1024);
        SplitBusiness.splitToPos(0, keep, true);
        List<Section> first = handedBack();
        // the sections saved by the first split are taken up again, then the next chunk is read
        open(article, 1024);
        // With false, the split gives back the sections saved by the first call instead of the
        // same text read anew.
        SplitBusiness.splitToPos(0, keep, false);
        assertEquals(text(first), text(handedBack()));
        // The next chunk is added to the restored sections.
        SplitBusiness.splitForward(keep);
        List<Section> all = handedBack();

        assertTrue(text.startsWith(text(all)));
        assertTrue(text(all).length() > text(first).length());
        int index = 0;
        for (Section section : all) {
            for (Segment segment : section.segList) {
                // Indexes stay continuous across all sections, old and new.
                assertEquals(index++, segment.index);
            }
        }
        // The sections saved for this user and title include the forward chunk.
        assertEquals(all.size(), SplitBusiness.getSectionFromObj(DeepVoiceConfig.userInfo, "接着读").size());
    }

    @Test
    public void backwardChunkGoesBeforeTheForwardOneInFileOrder() throws Exception {
        TestHost.setUpHost();
        String text = sentences(0, 200);
        open(article("往回读", text), 1024);
        // from sentence 100 on, then the chunk before it, then the next one after it
        SplitBusiness.splitToPos(100 * 51, keep, true);
        String forward = text(handedBack());
        SplitBusiness.splitBackward(keep);
        String both = text(handedBack());
        SplitBusiness.splitForward(keep);
        String all = text(handedBack());

        // The backward chunk must come before the forward text, add to it, and join it so that
        // together they form one continuous run of the file.
        assertTrue(both, both.endsWith(forward) && both.length() > forward.length() && text.contains(both));
        // The next forward read goes after everything read so far.
        assertTrue(all, all.startsWith(both) && all.length() > both.length() && text.contains(all));
    }

    @Test
    public void backwardChunkAfterTheTailGoesIntoItsOwnSections() throws Exception {
        TestHost.setUpHost();
        String text = sentences(0, 200);
        open(article("读到结尾再往回", text), 1024);
        // from sentence 190 the first read reaches the file tail, which closes with a gap line
        SplitBusiness.splitToPos(190 * 51, keep, true);
        String forward = text(handedBack());
        SplitBusiness.splitBackward(keep);
        List<Section> both = handedBack();

        // every segment in one section, a gap line in a section of its own
        List<Segment> seen = new ArrayList<>();
        for (Section section : both) {
            for (Segment segment : section.segList) {
                // A segment may appear in only one section, and a gap segment must have its
                // section to itself.
                assertTrue("section " + section.position + " holds " + segment.content, !seen.contains(segment) && (!segment.isGap || section.segList.size() == 1));
                seen.add(segment);
            }
        }
        // The combined text must still end exactly where the file ends and must reach further back
        // than the forward read.
        assertTrue(text(both), text.endsWith(text(both)) && text(both).endsWith(forward) && text(both).length() > forward.length());
    }
}
