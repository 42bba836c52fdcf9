package com.cyvolio.deepvoice.utils;

import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.split.SplitService;
import com.cyvolio.deepvoice.split.SplitServiceImpl;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.RandomFileUtil.Direction;
import com.cyvolio.deepvoice.utils.RandomFileUtil.ReadResult;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the text for playback from the file position, reading forward or backward, splitting it
 * into sentences and grouping them into Sections. All of this state is static and shared across
 * calls.
 */
public class SplitBusiness {

    private static final int LINE_SPACE_IN_DP = 7;
    private static final int TEXT_SIZE_IN_SP = 18;
    private static final int COMMON_SENTENCE_SIZE = 400;
    /**
     * Hard upper limit for one sentence, in bytes: 400 + 400 / 4 = 500.
     */
    private static final int MAX_SENTENCE_SIZE = COMMON_SENTENCE_SIZE + COMMON_SENTENCE_SIZE / 4;
    /**
     * Soft references let the GC reclaim cached segments when memory is low. Entries are keyed by
     * Segment index.
     */
    private static Map<Long, SoftReference<Segment>> segmentCache = new HashMap<>();
    private static String DEFAULT_FILE_CHARSET = "utf-8";
    private static boolean isSpliting = false;  //切割中
    private static long curSegIndex = 0;
    private static List<Segment> dataList = new ArrayList<Segment>();
    private static List<Section> sectionList = new ArrayList<Section>();
    private static List<List<String>> splitSections = new ArrayList<>();
    private static SplitServiceImpl splitService;
    private static SplitService.Result splitResult;
    /**
     * The last backward read's result, kept apart from the forward one so that each direction
     * carries over only its own leftover bytes.
     */
    private static SplitService.Result backwardSplitResult;
    /**
     * Starts at 1 because Section 0 is the leading gap section added by addGapLines.
     */
    private static int sectionPos = 1;
    /**
     * Starts at 1 because dataList[0] is the leading gap segment on a fresh split.
     */
    private static int segmentPos = 1;

    public interface SplitFinishListener {
        void onSplitfinish(final List<Section> list);
    }

    public static String getGapContent() {
        int height = ScreenUtils.getScreenHeight();
        int lineHeight = ScreenUtils.dip2px(25);
        int lineNum = (height - MAX_SENTENCE_SIZE) / (lineHeight * 2);  //计算出所需填空行数
        StringBuilder builder = new StringBuilder();
        // Whatever count was computed above, lineNum is forced to 1. The result is therefore
        // always a single "\r\n", which is 2 bytes in UTF-8.
        lineNum = 1;
        for (int i = 0; i < lineNum; ++i) {
            builder.append("\r\n");
        }
        return builder.toString();
    }

    public static long getCurSegIndex() {
        return curSegIndex;
    }

    /**
     * Does nothing while a split is running. Otherwise it clears all split state. With restart
     * false and a saved Section list for the current user, file and blank position, it reuses the
     * saved list instead of reading the file again.
     */
    public static void splitToPos(final long pos, final SplitFinishListener listener, final boolean restart) {
        if (!isSpliting) {
            splitResult = null;
            backwardSplitResult = null;
            splitSections.clear();
            dataList.clear();
            sectionList.clear();
            sectionPos = 1;
            segmentPos = 1;
            // The Segment numbering restarts only when splitting from the start of the file.
            if (pos == 0) {
                Segment.resetIndex();
            }
            AppConfig.executeSingleThd(new Runnable() {
                @Override
                public synchronized void run() {
                    List<Section> sectionList = getSectionFromObj(DeepVoiceConfig.userInfo, PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().file_hash);
                    if(sectionList != null && sectionList.size() > 0 && !restart) {
                        String sectionKey = getSectionKey(DeepVoiceConfig.userInfo, PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().file_hash, DeepVoiceConfig.getSelectBlankPos());
                        RandomFileUtil.getInstance().setTail(DeepVoiceConfig.getReadFileTail(sectionKey, false));
                        refreshUI(listener, sectionList);
                        for(Section section : sectionList){
                            dataList.addAll(section.segList);
                        }
                        // Later splits go on from the restored sections: they join the saved list,
                        // and new segments are numbered after the restored ones.
                        SplitBusiness.sectionList.addAll(sectionList);
                        sectionPos = sectionList.size();
                        segmentPos = dataList.size();
                        Segment.resetIndex(dataList.get(dataList.size() - 1).index + 1);
                        // The next read resumes after the last real segment. A trailing gap
                        // segment is skipped in favour of the one before it.
                        Segment last = dataList.get(dataList.size() - 1);
                        if(!last.isGap)
                            RandomFileUtil.getInstance().setLoadPos(last.position);
                        else
                            if(dataList.size()-2 >= 0)
                                RandomFileUtil.getInstance().setLoadPos(dataList.get(dataList.size()-2).position);
                    }else {
                        // A fresh split begins with the gap segment, so dataList[0] and Section 0
                        // are always the gap.
                        addGapLines();
                        RandomFileUtil.getInstance().setLoadPos(pos);
                        new SplitTask(RandomFileUtil.Direction.Forward, listener).run();
                    }
                }
            });
        }
    }

    public static void splitForward(SplitFinishListener listener) {
        XLLog.d("SplitBusiness", "RandomFileUtil.getInstance().isTail():" + RandomFileUtil.getInstance().isTail());
        // Does nothing while a split is queued or running or once the reader is at the file tail.
        if (!isSpliting && !RandomFileUtil.getInstance().isTail()) {
            isSpliting = true;
            AppConfig.executeSingleThd(new SplitTask(RandomFileUtil.Direction.Forward, listener));
        }
    }

    public static void splitBackward(SplitFinishListener listener) {
        // Does nothing while a split is running or once the reader is at the file head.
        if (!isSpliting && !RandomFileUtil.getInstance().isHead())
            AppConfig.executeSingleThd(new SplitTask(RandomFileUtil.Direction.Backward, listener));
    }

    /**
     * The listener is called on the UI thread and must not be null.
     */
    private static void refreshUI(final SplitFinishListener splitFinishListener, final List<Section> sectionList) {
        AppConfig.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                splitFinishListener.onSplitfinish(sectionList);
            }
        });
    }

    private static void addGapLines() {
        try {
            //添加空行
            Segment segment = new Segment(getGapContent(), RandomFileUtil.getInstance().getFileName(), false, false, true, getGapContent().getBytes(DEFAULT_FILE_CHARSET).length);
            dataList.add(segment);

            List<Segment> seglist = new ArrayList<>();
            seglist.add(segment);
            List<Long> dexlist = new ArrayList<>();
            dexlist.add(segment.index);
            // The section number equals the list size, so the leading gap section gets 0.
            int pos = sectionList.size();
            sectionList.add(new Section(seglist, dexlist, pos));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private static class SplitTask implements Runnable {
        private Direction direction;
        private SplitFinishListener splitFinishListener;
        private long pos;

        public SplitTask(Direction direction, SplitFinishListener splitFinishListener) {
            this.direction = direction;
            this.splitFinishListener = splitFinishListener;
        }

        public SplitTask(long pos, Direction direction) {
            this.pos = pos;
            this.direction = direction;
        }

        /**
         * Reads one chunk, splits it into sentences and appends new Segments and Sections. It then
         * persists the whole Section list and notifies the listener. isSpliting stays true until
         * the listener is posted.
         */
        @Override
        public synchronized void run() {
            isSpliting = true;
            splitSections.clear();
            Direction direct = Direction.Forward;
            ReadResult readResult = null;
            if (direction == Direction.Forward) {
                readResult = RandomFileUtil.getInstance().readForward();
            } else if (direction == Direction.Backward) {
                readResult = RandomFileUtil.getInstance().readBackward();
                direct = Direction.Backward;
            }
            if (readResult != null && readResult.getReadLen() > 0) {
                byte[] leftdata = null;
                byte[] newdata = readResult.getReadBytes();
                // A backward read works on the backward result; the forward one is set aside.
                SplitService.Result forwardResult = splitResult;
                if (direct == Direction.Backward)
                    splitResult = backwardSplitResult;
                // The end of the read in its direction: the file head for a backward read.
                boolean isEnd = direct == Direction.Backward ? RandomFileUtil.getInstance().isHead() : RandomFileUtil.getInstance().isTail();

                List<byte[]> listByte = new ArrayList<>();
                // Bytes left over from the previous split in this direction are fed in ahead of a
                // forward chunk, or after a backward chunk, which comes before them in the file.
                // leftdata is null on the first read.
                if (splitResult != null)
                    leftdata = splitResult.getLeftBytes();

                listByte.add(leftdata);
                listByte.add(direct == Direction.Backward ? 0 : 1, newdata);

                splitService = new SplitServiceImpl();
                splitResult = splitService.trySplitNewSentence(listByte, COMMON_SENTENCE_SIZE, MAX_SENTENCE_SIZE, direct == Direction.Backward);
                // At the file tail (the head, reading backward) no more bytes will come, so the
                // leftover must be placed now. If it exceeds 500 bytes it is force-split. Otherwise
                // it is appended to the last sentence group, or becomes its own group when there are
                // none; a blank one is dropped.
                if (isEnd && splitResult.getLeftBytes() != null) {
                    if (splitResult.getLeftBytes().length > MAX_SENTENCE_SIZE) {
                        SplitService.Paragraph forced = new SplitService.Paragraph().setSentenceList(new ArrayList<String>());
                        splitService.forceSplitNewSentence(forced, splitResult.getLeftBytes(), COMMON_SENTENCE_SIZE, MAX_SENTENCE_SIZE, direct == Direction.Backward);
                        splitResult.getSentenceList().add(forced.getSentenceList());
                    } else {
                        try {
                            int size = splitResult.getSentenceList().size();
                            String left = new String(splitResult.getLeftBytes(), DEFAULT_FILE_CHARSET);
                            // A blank leftover (the file's closing line break) is no sentence: the
                            // last flag stays on the last sentence with text.
                            if(left.trim().length() == 0){
                                XLLog.d("SplitBusiness", "blank tail dropped");
                            }
                            else if(size > 0){
                                splitResult.getSentenceList().get(size - 1).add(left);
                            }
                            else{
                                List<String> remainList = new ArrayList<>();
                                remainList.add(left);
                                splitResult.getSentenceList().add(remainList);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                splitSections.addAll(splitResult.getSentenceList());
                // Dropping the result at the tail keeps stale leftover bytes out of the next
                // split.
                if (isEnd)   //如果读取到了文件尾
                    splitResult = null;
                if (direct == Direction.Backward) {
                    backwardSplitResult = splitResult;
                    splitResult = forwardResult;
                }

                List trueSplitList = new ArrayList<>();
                for (List sentenceList : splitSections) {
                    trueSplitList.addAll(sentenceList);
                }
                long beginPos = RandomFileUtil.getInstance().getBeginPos();
                long endPos = RandomFileUtil.getInstance().getEndPos();
                for (Object sentenceObj : trueSplitList) {
                    boolean firstSegment = false;
                    boolean lastSegment = false;
                    String sentence = (String) sentenceObj;
                    String fileName = RandomFileUtil.getInstance().getFileName();
                    // The first (last in the list of a backward read) is matched by text equality,
                    // so any sentence identical to it is flagged too. Only the very last sentence
                    // of a forward read at the tail is the last one, not an earlier equal one.
                    if (RandomFileUtil.getInstance().isHead() && sentence.equals(trueSplitList.get(direct == Direction.Backward ? trueSplitList.size() - 1 : 0)))  //如果读到了文件头
                        firstSegment = true;
                    else if (direct == Direction.Forward && RandomFileUtil.getInstance().isTail() && sentenceObj == trueSplitList.get(trueSplitList.size() - 1)) {
                        lastSegment = true;
                    }
                    try {
                        if (direct == Direction.Forward) {
                            // The offset is advanced before the Segment is built, so a forward
                            // segment stores its end offset. For example, beginPos 100 and a
                            // 30-byte sentence give position 130.
                            beginPos += sentence.getBytes(DEFAULT_FILE_CHARSET).length;
                            Segment segment = new Segment(sentence, fileName, firstSegment, lastSegment, false, beginPos);
                            segmentCache.put(segment.getIndex(), new SoftReference<>(segment));
                            dataList.add(segment);
                            if (sentence.equals(trueSplitList.get(0)))
                                curSegIndex = segment.getIndex();
                        } else if (direct == Direction.Backward) {
                            // The offset is decremented first, so a backward segment stores its
                            // start offset. It is inserted at the front of dataList.
                            endPos -= sentence.getBytes(DEFAULT_FILE_CHARSET).length;
                            Segment segment = new Segment(sentence, fileName, firstSegment, lastSegment, false, endPos);
                            segmentCache.put(segment.getIndex(), new SoftReference<>(segment));
                            dataList.add(0, segment);
                        }
                    } catch (UnsupportedEncodingException e) {

                    }
                }

            }
            if (splitSections != null && splitSections.size() > 0) {
                // A backward read's segments went to the front of dataList in file order, while
                // splitSections lists them last to first. They end at backwardEnd.
                int backwardEnd = dataList.size() - segmentPos;
                for (List sentenceList : splitSections) {
                    List<Segment> seglist = new ArrayList<>();
                    List<Long> dexlist = new ArrayList<>();
                    XLLog.d("SplitBusiness", "dataList:" + dataList.size());
                    // Each Section takes the next sentenceList.size() entries of dataList from
                    // segmentPos, or reading backward those just before backwardEnd, and then goes
                    // first. dexlist records the segments' indexes.
                    int from = direct == Direction.Backward ? backwardEnd - sentenceList.size() : segmentPos;
                    for (int i = from; i < from + sentenceList.size(); ++i) {
                        Segment segment = dataList.get(i);
                        seglist.add(segment);
                        dexlist.add(segment.getIndex());
                    }
                    if (direct == Direction.Backward) {
                        sectionList.add(0, new Section(seglist, dexlist, 0));
                        backwardEnd = from;
                    } else {
                        sectionList.add(new Section(seglist, dexlist, sectionPos));
                    }
                    sectionPos++;
                    segmentPos += sentenceList.size();
                }
                // Sections put first move the others down a row.
                for (int i = 0; direct == Direction.Backward && i < sectionList.size(); i++) {
                    sectionList.get(i).position = i;
                }
            }

            boolean isTail = RandomFileUtil.getInstance().isTail();
            // The trailing gap line is added only once a forward read reaches the file tail. Like
            // the segments already in Sections it counts in segmentPos, so a later backward read's
            // Sections take only the segments that read put first.
            if(isTail && direct == Direction.Forward) {
                addGapLines();
                segmentPos++;
            }

            saveSegmentToObj(DeepVoiceConfig.userInfo, PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().file_hash, sectionList, isTail);
            // Cleared before the listener is posted, so a listener that splits on finds no split
            // running.
            isSpliting = false;
            refreshUI(splitFinishListener, sectionList);
        }
    }

    /**
     * The key combines the user's nick_name, sex and email (when userInfo is present) with the
     * file hash and blank position. For example, no user, md5 "abc" and blankPos 2 give
     * "abcblank2section".
     */
    private static String getSectionKey(UserInfo userInfo, String md5, int blankPos){
        StringBuilder sb = new StringBuilder();
        if(userInfo != null){
            sb.append(userInfo.nick_name + userInfo.sex + userInfo.email);
        }
        sb.append(md5);
        sb.append("blank" + blankPos);
        sb.append("section");
        return sb.toString();
    }

    /**
     * Persists the full Section list and records under the same key whether the tail was reached.
     */
    private static synchronized void saveSegmentToObj(UserInfo userInfo, String md5, List<Section> sectionList, boolean isTail){
        String key = getSectionKey(userInfo, md5, DeepVoiceConfig.getSelectBlankPos());
        FileUtil.saveObject(AppConfig.getContext(), "_deep_voice", key, sectionList);
        DeepVoiceConfig.setReadFileTail(key, isTail);
    }

    /**
     * Never returns null. If nothing is stored, the list is empty. Stored elements that are not
     * Sections are skipped.
     */
    public synchronized static List<Section> getSectionFromObj(UserInfo userInfo, String md5){
        List<Section> sectionList = new ArrayList<>();
        String key = getSectionKey(userInfo, md5, DeepVoiceConfig.getSelectBlankPos());
        List datalist = FileUtil.getObject(AppConfig.getContext(), "_deep_voice", key,List.class);
        if(datalist != null){
            for(Object obj : datalist){
                if(obj instanceof Section)
                    sectionList.add((Section)obj);
            }
        }
        return sectionList;
    }
}
