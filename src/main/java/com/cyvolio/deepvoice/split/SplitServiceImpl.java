/*
 * Splits a UTF-8 byte buffer into paragraphs and then into sentences whose encoded sizes fall near
 * a minimum and a maximum byte count, scanning from the front or, with reverse set, from the back.
 * trySplitNewSentence cuts paragraphs where a newline is followed by a tab, by two spaces or by
 * the isCnBlank pattern. Each paragraph goes to trySplitParagraph; one over the maximum is cut
 * after '.' or the isCnStop sequence, and pieces still too long go to forceSplitNewSentence, which
 * cuts at commas and semicolons or at the byte limit. Only the final paragraph can leave unsplit
 * bytes in Result.leftBytes.
 */
package com.cyvolio.deepvoice.split;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

public class SplitServiceImpl implements SplitService {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    //默认句子最小740字节,最大1024字节
    @Override
    public Result trySplitNewSentence(byte[] bytes, boolean reverse) {
        return trySplitNewSentence(bytes, 740, 1024, reverse);
    }

    /**
     * Boundaries sit just after the newline in both directions, so the newline ends the earlier
     * paragraph and the tab or spaces start the next. For example, forward over "ab\n\tcd" the
     * newline at index 2 is followed by a tab, so lastIndex is 3 and the paragraphs are "ab\n" and
     * "\tcd". Backward, the same two come out in the opposite order.
     */
    @Override
    public Result trySplitNewSentence(byte[] bytes, int sentenceSize, int sentenceMaxSize, boolean reverse) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bytes is empty");
        }
        if (sentenceSize > sentenceMaxSize) {
            throw new IllegalArgumentException("sentSize is invalid, sentSize " + sentenceSize
                    + " larger than sentMaxSize " + sentenceMaxSize);
        }

        Result result = new Result();
        // preIndex is the edge of bytes not yet given to a paragraph: the start going forward, the
        // exclusive end going backward.
        int preIndex = reverse ? bytes.length : 0;
        int lastIndex = reverse ? bytes.length : 0;

        int i = reverse ? bytes.length - 1 : 0;
        for (; (!reverse && i < bytes.length) || (reverse && i > -1); i += (reverse ? -1 : 1)) {
            boolean isNewSentence = false;
            lastIndex = i;
            if (bytes[i] == (byte) '\n') {//先检测是否换行符
                // The following tab or spaces must lie inside the array, so a newline at the very
                // end never opens a paragraph.
                if (i + 1 < bytes.length) {//检查下一个是否为TAB
                    if (isTab(bytes[i + 1])) {
                        isNewSentence = true;
                        lastIndex = i + 1;
                    } else if (isEnBlank(bytes[i + 1])) {//检查是否为两个英文空格
                        if (i + 2 < bytes.length && isEnBlank(bytes[i + 2])) {
                            isNewSentence = true;
                            lastIndex = i + 1;
                        }
                    }
                }
            }
            //接着检测是否为 \n\xe3\x80\x80\xe3\x80\x80
            if (!isNewSentence && i + 7 < bytes.length && isCnBlank(bytes, i)) {
                // Reached only when at least one byte follows the seven-byte pattern, because
                // isCnBlank reads bytes i to i+6 unchecked.
                isNewSentence = true;
                lastIndex = i + 1;
            }
            if (isNewSentence) {
                // min and max let one call serve both directions: forward the range is [preIndex,
                // lastIndex), backward it is [lastIndex, preIndex).
                byte[] newLineBytes = subArray(bytes, Math.min(preIndex, lastIndex),
                        Math.max(preIndex, lastIndex));
                Paragraph paragraph = trySplitParagraph(newLineBytes, sentenceSize, sentenceMaxSize,
                        reverse, false);
                // Middle paragraphs pass isLast false, so any tail they cannot place is
                // force-split into sentences rather than kept.
                result.addParagraph(paragraph, false);
                preIndex = lastIndex;
            }
        }

        // Every boundary lies strictly inside the array: forward preIndex stays below the length
        // and backward it stays at least 1. This test therefore always holds, and the last
        // paragraph gets at least one byte.
        if ((!reverse && preIndex < bytes.length) || (reverse && preIndex > -1)) {
            // After the loop, lastIndex is the final index visited: length-1 forward, 0 or 1
            // backward. One more step makes the range reach the array end or, backward, -1, which
            // subArray clamps to 0.
            lastIndex += (reverse ? -1 : 1);
            byte[] newLineBytes = subArray(bytes, Math.min(preIndex, lastIndex),
                    Math.max(preIndex, lastIndex));
            Paragraph paragraph = trySplitParagraph(newLineBytes, sentenceSize, sentenceMaxSize,
                    reverse, true);
            // Only this call passes isLast true. Result.leftBytes therefore comes from this
            // paragraph alone, and stays null when the paragraph fits within sentenceMaxSize.
            result.addParagraph(paragraph, true);
        }

        return result;
    }

    /**
     * A paragraph within sentenceMaxSize bytes becomes a single sentence, or none if it is only
     * whitespace. A longer one is cut at sentence stops, and only that path can set leftBytes.
     */
    private Paragraph trySplitParagraph(byte[] newLineBytes, int sentenceSize, int sentenceMaxSize,
                                        boolean reverse, boolean isLast) {
        Paragraph paragraph = new Paragraph();
        paragraph.setSentenceList(new LinkedList<String>());
        if (newLineBytes.length <= sentenceMaxSize) {
            addToList(paragraph.getSentenceList(), newLineBytes);
        } else {
            paragraph = trySplitNewSentenceFromParagraph(paragraph, newLineBytes,
                    sentenceSize, sentenceMaxSize, isLast, reverse);
        }
        return paragraph;
    }

    private boolean isEnBlank(byte aByte) {
        return aByte == (byte) ' ';
    }

    private boolean isTab(byte aByte) {
        return aByte == (byte) '\t';
    }

    /**
     * Compares seven bytes from i without a bounds check; the caller ensures i+7 < bytes.length.
     */
    private boolean isCnBlank(byte[] bytes, int i) {
        byte[] cnBlankBytes = new byte[]{
                (byte) '\n', (byte) 0xe3, (byte) 0x80, (byte) 0x80,
                (byte) 0xe3, (byte) 0x80, (byte) 0x80,
        };
        boolean equals = true;
        for (int j = 0; j < cnBlankBytes.length; j++) {
            if (cnBlankBytes[j] != bytes[i + j]) {
                equals = false;
            }
        }
        return equals;
    }

    /**
     * Compares three bytes from i; the caller checks i+3 <= bytes.length first.
     */
    private boolean isCnStop(byte[] bytes, int i) {
        //是否为中文句号? 中文句号占3个字节
        byte[] cnStopBytes = new byte[]{
                (byte) 0xe3, (byte) 0x80, (byte) 0x82,
        };
        boolean equals = true;
        for (int j = 0; j < cnStopBytes.length; j++) {
            if (cnStopBytes[j] != bytes[i + j]) {
                equals = false;
            }
        }
        return equals;
    }

    /**
     * A run shorter than sentenceSize is held by recording its boundary in preLastIndex while the
     * scan goes on. A run of sentenceSize to sentMaxSize bytes is emitted. A run over sentMaxSize
     * is emitted only up to the held boundary. For example, forward with 740 and 1024 and stops
     * ending at 300 and 1500, the run to 300 is held; the run to 1500 is 1500 bytes, so [0, 300)
     * goes out alone and preIndex becomes 300.
     */
    private Paragraph trySplitNewSentenceFromParagraph(Paragraph paragraph,
                                                       byte[] bytes, int sentenceSize,
                                                       int sentMaxSize, boolean isLast,
                                                       boolean reverse) {
        int preIndex = reverse ? bytes.length : 0;
        int preLastIndex = reverse ? bytes.length : 0;//暂存不足最小长度的句子边界
        int i = reverse ? bytes.length - 1 : 0;
        for (; (!reverse && i < bytes.length) || (reverse && i > -1); i += (reverse ? -1 : 1)) {
            //要检测英文句号和中文句号
            boolean isNewSentence = false;
            int lastIndex = i + 1;
            if (bytes[i] == (byte) '.') {//英文字符,匹配到了,就来分段
                isNewSentence = true;
                lastIndex = i + 1;
            } else if (i + 3 <= bytes.length && isCnStop(bytes, i)) {//中文句号,占3个字节
                isNewSentence = true;
                lastIndex = i + 3;
            }

            if (isNewSentence) {
                int len = reverse ? (preIndex - lastIndex) : (lastIndex - preIndex);
                // Forward, a stop that ends at the array end is out of range, so a short final run
                // is emitted, not held. Backward every lastIndex is at least 1, so this is always
                // true.
                boolean inRange = (reverse && lastIndex > -1) || (!reverse && lastIndex < bytes.length);
                if (len < sentenceSize && inRange) {
                    //预期中的一句话都不符合要求,并且还没到结尾,保留到新的一句中
                    //但是需要暂存句子边界
                    preLastIndex = lastIndex;
                } else if (len > sentMaxSize) {//超过最大句子范围
                    //有暂存的边界就以暂存的边界为准
                    int start;
                    int end;
                    if (!reverse) {
                        start = preIndex;
                        // preLastIndex beyond preIndex means a short run is held; the piece then
                        // stops at it instead of the current stop.
                        end = preLastIndex > preIndex ? preLastIndex : lastIndex;
                    } else {
                        start = preLastIndex < preIndex ? preLastIndex : lastIndex;
                        end = preIndex;
                    }
                    byte[] lineBytes = subArray(bytes, start, end);

                    //尝试强行分割边界
                    if (lineBytes.length > sentMaxSize) {
                        // With no held run the piece reaches the current stop and can still exceed
                        // the limit, so it is cut at commas, semicolons or the byte limit.
                        forceSplitNewSentence(paragraph, lineBytes,
                                sentenceSize, sentMaxSize, reverse);
                    } else {
                        addToList(paragraph.getSentenceList(), lineBytes);
                    }
                    // The scan index does not go back, so the current stop is not recorded as a
                    // boundary after a piece ends at the held one.
                    preIndex = reverse ? start : end;
                    preLastIndex = preIndex;
                } else {
                    //正常的Size
                    int start = reverse ? lastIndex : preIndex;
                    int end = reverse ? preIndex : lastIndex;
                    byte[] sentBytes = subArray(bytes, start, end);
                    addToList(paragraph.getSentenceList(), sentBytes);
                    preIndex = reverse ? start : end;
                    preLastIndex = preIndex;
                }
            }
            //如果到头了,不符合的话,准备结尾工作
            if ((!reverse && preIndex >= bytes.length) || (reverse && preIndex <= 0)) {
                break;
            }
        }

        // A held run still pending when the loop ends is emitted here, even though it is under
        // sentenceSize.
        if ((!reverse && preIndex < preLastIndex) || (reverse && preIndex > preLastIndex)) {
            //如果之前暂存的边界比现在的还要大,那么就以之前暂存的边界为主要范围
            int start = reverse ? preLastIndex : preIndex;
            int end = reverse ? preIndex : preLastIndex;
            byte[] lineBytes = subArray(bytes, start, end);
            if (lineBytes.length > sentMaxSize) {
                forceSplitNewSentence(paragraph, lineBytes,
                        sentenceSize, sentMaxSize, reverse);
            } else {
                addToList(paragraph.getSentenceList(), lineBytes);
            }
            // preIndex and preLastIndex now match, which is why the tail below starts at
            // preLastIndex.
            preIndex = preLastIndex;
        }

        if ((!reverse && preIndex < bytes.length) || (reverse && preIndex > -1)) {//如果处理过了,但是还有剩下，需要放到leftBytes之后的数据那里
            // Forward, the bytes from the boundary to the end become leftBytes; for example,
            // length 2000 with boundary 1800 gives 200 bytes. Reverse takes bytes 0 up to the
            // boundary, and its condition is always true. A paragraph that is not the last one
            // ends here, so its rest is its last sentence.
            int start = !reverse ? preLastIndex : 0;
            int end = !reverse ? bytes.length : preLastIndex;
            if (isLast) {
                paragraph.setLeftBytes(subArray(bytes, start, end));
            } else {
                forceSplitNewSentence(paragraph, subArray(bytes, start, end), sentenceSize, sentMaxSize, reverse);
            }
        }
        return paragraph;
    }

    /**
     * Buffers are joined in list order and split as one array, so a sentence can span buffers. A
     * list whose only element is null merges to null and is rejected by the array overload.
     */
    @Override
    public Result trySplitNewSentence(List<byte[]> bufList, int sentenceSize, int sentenceMaxSize, boolean reverse) {
        if (bufList == null || bufList.isEmpty()) {
            throw new IllegalArgumentException("bufList is empty");
        }
        byte[] bytes = mergeListToBytes(bufList);
        return trySplitNewSentence(bytes, sentenceSize, sentenceMaxSize, reverse);
    }

    /**
     * Works on chars of the decoded string, but the size limits count the UTF-8 bytes of each
     * piece, as in the byte pass. A slice that cuts through a multi-byte character decodes with
     * replacement characters.
     */
    @Override
    public void forceSplitNewSentence(Paragraph paragraph, byte[] bytes, int sentenceSize, int sentenceMaxSize, boolean reverse) {
        //如果到达最大边界,需要重新做一次判定,试探是否要以最小的边界来查找还没到最大边界的边界
        //也就是说先找到一个小一点的边界,然后在表界的基础上再找一个尽量接近最大边界的边界
        //也可能没有';','.','，'
        List<String> sentList = paragraph.getSentenceList();
        // Bytes within sentenceMaxSize are added whole, or dropped if blank.
        if (bytes.length <= sentenceMaxSize) {
            addToList(sentList, bytes);
        } else {
            String lineStr = new String(bytes, UTF_8);
            int preIndex = reverse ? lineStr.length() : 0;
            int preLastIndex = reverse ? lineStr.length() : 0;
            int lastIndex = reverse ? lineStr.length() : 0;
            int leftSize = byteLength(lineStr, 0, lineStr.length());//需要被处理的字节数

            // For example, 1500 ASCII bytes with no punctuation, 740 and 1024, forward: at i 1024
            // the piece [0, 1025) is 1025 bytes, so the cut falls at 1024 and [0, 1024) is
            // emitted. leftSize drops to 476, the loop stops, and the last 476 chars form the
            // final piece.
            int i = reverse ? lineStr.length() - 1 : 0;
            for (; (!reverse && i < lineStr.length()) || (reverse && i > -1); i += (reverse ? -1 : 1)) {
                char charAt = lineStr.charAt(i);
                boolean isNewSentence = false;
                // ASCII and full-width commas and semicolons both end a piece, with the boundary
                // just after the mark.
                if (charAt == ',' || charAt == '，' || charAt == ';' || charAt == '；') {
                    isNewSentence = true;
                    lastIndex = i + 1;
                }
                // The last char visited closes the final piece: forward at the string end,
                // backward at index 0.
                if ((!reverse && (i + 1 == lineStr.length())) ||
                        (reverse && i == 0)) {
                    isNewSentence = true;
                    lastIndex = reverse ? i : i + 1;
                }
                // Forces a cut before this char once it would take the piece from preIndex past
                // sentenceMaxSize bytes, even with no punctuation.
                if ((!reverse && byteLength(lineStr, preIndex, i + 1) > sentenceMaxSize) ||
                        (reverse && byteLength(lineStr, i, preIndex) > sentenceMaxSize)) {
                    isNewSentence = true;
                    lastIndex = reverse ? i + 1 : i;
                }

                if (isNewSentence) {
                    boolean isAdded = false;
                    int start = Math.min(preIndex, lastIndex);
                    int end = Math.max(preIndex, lastIndex);
                    // Pieces of up to and including sentenceSize bytes are held, unlike the byte
                    // pass, which holds only pieces strictly shorter.
                    if (byteLength(lineStr, start, end) <= sentenceSize) {
                        preLastIndex = lastIndex;
                    } else if (byteLength(lineStr, start, end) > sentenceMaxSize) {
                        // Over the limit with a held run, only that run is emitted and preIndex
                        // moves to it; with none held, nothing is emitted at this char.
                        if (preIndex != preLastIndex) {
                            start = Math.min(preIndex, preLastIndex);
                            end = Math.max(preIndex, preLastIndex);
                            preIndex = preLastIndex;
                            addToList(sentList, lineStr.substring(start, end));
                            isAdded = true;
                        }
                    } else {
                        start = Math.min(preIndex, lastIndex);
                        end = Math.max(preIndex, lastIndex);
                        addToList(sentList, lineStr.substring(start, end));
                        isAdded = true;
                        preIndex = lastIndex;
                        preLastIndex = preIndex;
                    }

                    if (isAdded) {
                        // leftSize counts bytes not yet emitted. For example, with 3000 bytes and
                        // max 1024, after 2100 are emitted leftSize is 900, so the remainder goes
                        // out as one final piece.
                        leftSize -= byteLength(lineStr, start, end);
                        if (leftSize < sentenceMaxSize) {
                            break;
                        }
                    }
                }
            }
            // What is left after the last cut, held pieces included, is the final piece.
            addToList(sentList, reverse ? lineStr.substring(0, preIndex) : lineStr.substring(preIndex));
        }
    }

    /** UTF-8 length of the chars [start, end) of str, the unit the size limits count in. */
    private static int byteLength(String str, int start, int end) {
        return str.substring(start, end).getBytes(UTF_8).length;
    }

    private boolean addToList(List<String> sentenceList, byte[] bytes) {
        return addToList(sentenceList, new String(bytes, UTF_8));
    }

    /**
     * Blank strings are never added and give false; otherwise the result is that of List.add.
     */
    private boolean addToList(List<String> sentenceList, String sentence) {
        return !isBlank(sentence) && sentenceList.add(sentence);
    }

    /**
     * True for null, empty, or only chars that Character.isWhitespace accepts.
     */
    private static boolean isBlank(final CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * With one buffer, the list's own array is returned rather than a copy; each further buffer
     * builds a new array holding everything so far.
     */
    private byte[] mergeListToBytes(List<byte[]> bufList) {
        byte[] result;
        if (bufList == null || bufList.isEmpty()) {
            result = new byte[0];
        } else {
            result = bufList.get(0);
            for (int i = 1; i < bufList.size(); i++) {
                result = addAll(result, bufList.get(i));
            }
        }
        return result;
    }

    private static byte[] clone(byte[] array) {
        if (array == null) {
            return null;
        }
        return array.clone();
    }

    /**
     * If one side is null, a copy of the other is returned; if both are null, the result is null.
     */
    private static byte[] addAll(byte[] array1, byte... array2) {
        byte[] joinedArray;
        if (array1 == null) {
            joinedArray = clone(array2);
        } else if (array2 == null) {
            joinedArray = clone(array1);
        } else {
            joinedArray = new byte[array1.length + array2.length];
            System.arraycopy(array1, 0, joinedArray, 0, array1.length);
            System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        }
        return joinedArray;
    }

    /**
     * Clamps the start to 0 and the end to the array length, so callers may pass -1 or a past-end
     * index; an empty or inverted range returns the shared empty array.
     */
    private static byte[] subArray(byte[] array, int startIndexInclusive, int endIndexExclusive) {
        if (array == null) {
            return null;
        }
        if (startIndexInclusive < 0) {
            startIndexInclusive = 0;
        }
        if (endIndexExclusive > array.length) {
            endIndexExclusive = array.length;
        }
        int newSize = endIndexExclusive - startIndexInclusive;
        if (newSize <= 0) {
            return EMPTY_BYTE_ARRAY;
        }

        final byte[] subarray = new byte[newSize];
        System.arraycopy(array, startIndexInclusive, subarray, 0, newSize);
        return subarray;
    }
}
