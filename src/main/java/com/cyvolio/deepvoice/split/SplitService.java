/*
 * Declares a sentence splitter over byte buffers and the two holders it fills. The overloads take
 * one array or a list of buffers, optionally with minimum and maximum sentence sizes, plus a
 * direction flag. A Paragraph holds one list of sentence strings and its leftover bytes. A Result
 * gathers each paragraph's list in the order added. forceSplitNewSentence appends its pieces to
 * the sentence list of the Paragraph it is given.
 */
package com.cyvolio.deepvoice.split;

import java.util.LinkedList;
import java.util.List;

public interface SplitService {
    Result trySplitNewSentence(byte[] bytes, boolean reverse);

    Result trySplitNewSentence(List<byte[]> bufList, int sentenceSize, int sentenceMaxSize, boolean reverse);

    Result trySplitNewSentence(byte[] bytes, int sentenceSize, int sentenceMaxSize, boolean reverse);

    void forceSplitNewSentence(Paragraph paragraph, byte[] bytes, int sentenceSize, int sentenceMaxSize, boolean reverse);

    class Paragraph {
        private List<String> sentenceList;
        private byte[] leftBytes;

        public List<String> getSentenceList() {
            return sentenceList;
        }

        public Paragraph setSentenceList(List<String> sentenceList) {
            this.sentenceList = sentenceList;
            return this;
        }

        public byte[] getLeftBytes() {
            return leftBytes;
        }

        public void setLeftBytes(byte[] leftBytes) {
            this.leftBytes = leftBytes;
        }
    }

    class Result {
        /**
         * One inner list per addParagraph call, in call order; null until the first call.
         */
        private List<List<String>> sentenceList;
        private byte[] leftBytes;

        /**
         * The paragraph's list is appended as-is, even if empty. leftBytes is overwritten only
         * when isLast is true, so leftovers of earlier paragraphs are dropped.
         */
        public void addParagraph(Paragraph paragraph, boolean isLast) {
            if (sentenceList == null) {
                sentenceList = new LinkedList<>();
            }
            sentenceList.add(paragraph.getSentenceList());
            if (isLast) {
                this.leftBytes = paragraph.leftBytes;
            }
        }

        public List<List<String>> getSentenceList() {
            return sentenceList;
        }

        public void setSentenceList(List<List<String>> sentenceList) {
            this.sentenceList = sentenceList;
        }

        public byte[] getLeftBytes() {
            return leftBytes;
        }

        public void setLeftBytes(byte[] leftBytes) {
            this.leftBytes = leftBytes;
        }
    }
}
