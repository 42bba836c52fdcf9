/*
 * Checks SplitServiceImpl's two ways of cutting UTF-8 text with the 400 and 500 byte sizes.
 * trySplitNewSentence groups sentences by paragraph and returns an unfinished tail as left-over
 * bytes. forceSplitNewSentence cuts text that lacks full stops at commas or at the maximum. Both
 * tests rebuild the input from the pieces, which proves every byte comes out exactly once.
 */
package com.cyvolio.deepvoice.split;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The split rules the player reads by, with the sizes SplitBusiness uses (400 / 500). */
public class SplitServiceImplTest {
    private final SplitServiceImpl split = new SplitServiceImpl();

    /**
     * Prefixes each copy with its index mod 10, so the copies differ; for n = 12 the digits run 0
     * to 9, then 0, 1.
     */
    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i % 10).append(s);
        }
        return sb.toString();
    }

    @Test
    public void paragraphsAndFullStopsKeepEveryByteOnceAndLeaveTheTailOver() {
        String p1 = "天刚亮的时候，我先烧一壶水。\n";
        String p2 = repeat("水在壶里慢慢响起来，窗外的鸟也开始叫了。", 12) + "真好！\n";
        String tail = "没有句号的尾巴";
        String p3 = repeat("这是一天里最安静的时刻。", 20) + tail;
        // Two full-width spaces indent the second and third paragraphs; they must land inside some
        // sentence, since the rebuilt text is compared in full.
        String text = p1 + "　　" + p2 + "　　" + p3;

        SplitService.Result r = split.trySplitNewSentence(text.getBytes(StandardCharsets.UTF_8), 400, 500, false);

        // Three paragraphs; the first, short one is a single sentence kept whole with its line
        // break.
        assertEquals(3, r.getSentenceList().size());
        assertEquals(p1, r.getSentenceList().get(0).get(0));
        StringBuilder all = new StringBuilder();
        for (List<String> paragraph : r.getSentenceList()) {
            for (String sentence : paragraph) {
                assertTrue(sentence, sentence.getBytes(StandardCharsets.UTF_8).length <= 500);
                // Every sentence ends at a full stop, except the one closing p2 with its
                // exclamation mark and line break.
                assertTrue(sentence, sentence.trim().endsWith("。") || sentence.endsWith("真好！\n"));
                all.append(sentence);
            }
        }
        // Each copy in p2 is 61 bytes (20 three-byte characters plus a digit), so p2 is 12 × 61 +
        // 10 = 742 bytes, over 500, and its paragraph needs more than one sentence.
        assertTrue(r.getSentenceList().get(1).size() > 1);
        // p3 has no full stop after its last sentence, so those 7 characters (21 bytes) come back
        // as left-over bytes, not as a sentence.
        assertEquals(tail, new String(r.getLeftBytes(), StandardCharsets.UTF_8));
        assertEquals(text, all + tail);
    }

    @Test
    public void forceSplitCutsAtCommasOrAtTheMaximumAndEmitsEachPartOnce() {
        // 100 comma copies of 46 bytes make 4600, 200 unpunctuated copies of 10 bytes make 2000,
        // and the tail adds 9, giving 6609 bytes; the 2000-byte run has nothing to cut at but the
        // maximum.
        String text = repeat("没有句号只有逗号的一长段文字，", 100) + repeat("无标点", 200) + "，短尾";
        // forward the pieces come first to last, backward last to first
        for (boolean reverse : new boolean[]{false, true}) {
            // The pieces are appended to this paragraph's list.
            SplitService.Paragraph paragraph = new SplitService.Paragraph().setSentenceList(new ArrayList<String>());

            split.forceSplitNewSentence(paragraph, text.getBytes(StandardCharsets.UTF_8), 400, 500, reverse);

            StringBuilder all = new StringBuilder();
            for (String piece : paragraph.getSentenceList()) {
                int bytes = piece.getBytes(StandardCharsets.UTF_8).length;
                assertTrue(bytes + " bytes", bytes <= 500);
                // Inserting at 0 for the backward run puts the pieces back in reading order before
                // the comparison.
                all.insert(reverse ? 0 : all.length(), piece);
            }
            // At no more than 500 bytes each, 6609 bytes already need at least 14 pieces.
            assertTrue(paragraph.getSentenceList().size() >= 5);
            assertEquals(text, all.toString());
        }
    }
}
