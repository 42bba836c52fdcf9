/*
 * Serves a text file to the reader in byte windows around a cursor, through one process-wide
 * instance. openFile resets the positions and opens the file, and setLoadPos can then move the
 * forward cursor. readForward and readBackward each set a direction and call readRange, which
 * seeks, reads up to twice COMMON_READ_LENGTH bytes and decodes them with the detected charset. It
 * then rewrites blank lines per the user setting and returns the text as UTF-8 bytes. beginPos,
 * endPos, isHead and isTail carry state between calls, so reads depend on the file opened last.
 */
package com.cyvolio.deepvoice.utils;

import android.text.TextUtils;

import com.cyvolio.deepvoice.bean.FileInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 随机读取文件
 */
public class RandomFileUtil {
	/**
	 * Static, so a change through setCommonReadLength affects every later read; forward and
	 * backward reads span twice this value, 8192 bytes by default.
	 */
	private static long COMMON_READ_LENGTH = 1024 * 4;

	private BufferedRandomAccessFile randomAccessFile;
	private FileInfo curFileInfo = null;
	private String curCharset;
	/**
	 * Byte offset just past the last forward chunk; readForward resumes here.
	 */
	private long endPos;
	/**
	 * Byte offset where the last chunk began; readBackward reads the bytes before it.
	 */
	private long beginPos;
	private boolean isTail;
	private boolean isHead;

	private Direction direction;

	private static volatile RandomFileUtil instance = null;

	private RandomFileUtil() {
	}

	public void setTail(boolean flag) {
		isTail = flag;
	}

	public boolean isHead() {
		return isHead;
	}

	public boolean isTail() {
		return isTail;
	}

	public long getCommondReadLen() {
		return COMMON_READ_LENGTH;
	}

	public void setCommonReadLength(long length) {
		COMMON_READ_LENGTH = length;
	}

	public long getBeginPos() {
		return beginPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public enum Direction {
		Forward, Backward, Both, ForAndBack
	}

	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to other
	 * threads.
	 */
	public static RandomFileUtil getInstance() {
		if (instance == null) {
			synchronized (RandomFileUtil.class) {
				if (instance == null) {
					instance = new RandomFileUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Clears the cursors and cached charset first, so setLoadPos must be called after this, not
	 * before. The file is recorded as recently opened, keyed by its display name or, if that is
	 * empty, by its file name.
	 */
	public void openFile(FileInfo fileScanInfo) {
		resetStatus();
		this.curFileInfo = fileScanInfo;
		try {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
			File file = new File(fileScanInfo.path);
			randomAccessFile = new BufferedRandomAccessFile(file, "r");

			// 记录书籍打开状态
			if (!TextUtils.isEmpty(fileScanInfo.name)) {
				RecentConfigUtil.put(AppConfig.getContext(), fileScanInfo.name,
						file.getAbsolutePath());
			} else {
				RecentConfigUtil.put(AppConfig.getContext(), file.getName(),
						file.getAbsolutePath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void closeFile() {
		if (randomAccessFile != null) {
			try {
				randomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getFileName() {
		return curFileInfo != null ? curFileInfo.name : "";
	}

	/**
	 * 向前读取文件
	 */
	public ReadResult readForward() {
		direction = Direction.Forward;
		return readRange(endPos);
	}

	/**
	 * 向后读取文件
	 */
	public ReadResult readBackward() {
		direction = Direction.Backward;
		return readRange(beginPos);
	}

	public void setLoadPos(long loadpos) {
		this.endPos = loadpos;
	}

	private void resetStatus() {
		curCharset = null;
		beginPos = endPos = 0;
		isHead = isTail = false;
	}

	/**
	 * Tallies suspect characters for detectCharset by repeated indexOf, with the search starting
	 * at index 1.
	 */
	private int getCharCounts(String src, String c) {
		int index = 0;
		int count = 0;
		while ((index = src.indexOf(c, index + 1)) > 0) {
			count++;
		}
		return count;
	}

	/**
	 * Cached in curCharset until the next openFile. FileUtil's guess is used to decode the first
	 * 1024 bytes, and if the nine listed characters appear more than three times in total, the
	 * guess becomes utf-8. The pointer is reset to 0 afterwards, which readRange tolerates because
	 * it seeks before every read and calls this only once its chunk is in memory.
	 */
	private String detectCharset() {
		if (!TextUtils.isEmpty(curCharset)) {
			return curCharset;
		}
		curCharset = FileUtil.charsetDetect(curFileInfo.path);
		if (randomAccessFile != null) {
			try {
				randomAccessFile.seek(0);
				byte[] tempBytes = new byte[1024];
				int byteread = 0;
				int totalByteread = 0;
				ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
				while ((byteread = randomAccessFile.read(tempBytes)) != -1) {
					tempStream.write(tempBytes, 0, byteread);
					totalByteread += byteread;
					if (totalByteread >= 1024) {
						break;
					}
				}
				String temp = new String(tempStream.toByteArray(), curCharset);

				// 出现较多典型乱码字符时按 utf-8 处理
				int charCount = getCharCounts(temp, "\u9286");
				charCount += getCharCounts(temp, "\ufffd");
				charCount += getCharCounts(temp, "\u20ac");
				charCount += getCharCounts(temp, "\u3059");
				charCount += getCharCounts(temp, "\u0393");
				charCount += getCharCounts(temp, "\u2531");
				charCount += getCharCounts(temp, "\u2211");
				charCount += getCharCounts(temp, "\u2520");
				charCount += getCharCounts(temp, "\u8279");
				if (charCount > 3) {
					curCharset = "utf-8";
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					randomAccessFile.seek(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return curCharset;
	}

	/**
	 * readBytes holds the processed text re-encoded as UTF-8, while readLen counts the raw file
	 * bytes consumed, so the two lengths can differ.
	 */
	public class ReadResult {
		public ReadResult(byte[] readBytes, long readLen) {
			this.readBytes = readBytes;
			this.readLen = readLen;
		}

		private byte[] readBytes;
		private long readLen;

		public byte[] getReadBytes() {
			return readBytes;
		}

		public long getReadLen() {
			return readLen;
		}
	}

	/**
	 * Example with the default 4096 and a 15000-byte file: a forward read from 10000 clamps to the
	 * end, takes bytes 10000 to 15000 and sets isTail. A backward read from 6000 clamps to 0,
	 * takes bytes 0 to 6000 and sets isHead. A pos at or past the end, an empty window or an
	 * IOException gives null.
	 */
	private ReadResult readRange(long pos) {
		if (randomAccessFile == null)
			return null;
		try {
			long length = randomAccessFile.length();
			if (pos < length) {
				long fromPos = 0;
				long toPos = 0;
				// Both spans COMMON_READ_LENGTH on each side of pos and leaves the cursors
				// unchanged.
				if (direction == Direction.Both) {
					fromPos = pos < COMMON_READ_LENGTH ? 0 : pos
							- COMMON_READ_LENGTH;
					toPos = COMMON_READ_LENGTH + pos > length ? length : pos
							+ COMMON_READ_LENGTH;
				} else if (direction == Direction.Forward) {
					fromPos = pos;
					toPos = COMMON_READ_LENGTH * 2 + pos > length ? length
							: pos + COMMON_READ_LENGTH * 2;
					if (fromPos == toPos) {
						return null;
					}
				} else if (direction == Direction.Backward) {
					toPos = pos;
					fromPos = pos < COMMON_READ_LENGTH * 2 ? 0 : pos
							- COMMON_READ_LENGTH * 2;
					if (fromPos == toPos) {
						return null;
					}
				}

				randomAccessFile.seek(fromPos);
				long expectLen = toPos - fromPos;
				XLLog.d("文件大小为：" + length + ",  seek bytes fromPos : " + fromPos
						+ " toPos : " + toPos + ", ecpect length : " + expectLen);
				byte[] tempBytes = new byte[(int) expectLen];
				int totalByteread = 0;
				int byteread = 0;
				ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
				// read can return fewer bytes than asked, so the loop keeps gathering until
				// expectLen bytes or end of file.
				while ((byteread = randomAccessFile.read(tempBytes)) != -1) {
					tempStream.write(tempBytes, 0, byteread);
					totalByteread += byteread;
					if (totalByteread >= expectLen) {
						break;
					}
				}
				byte[] readBytes = tempStream.toByteArray();
				// A forward chunk that stops inside a UTF-8 character ends before that character,
				// so the next forward read starts with it instead of both halves being garbled.
				if (direction == Direction.Forward && fromPos + totalByteread < length
						&& "UTF-8".equalsIgnoreCase(detectCharset())) {
					// Example: a chunk ending in E4 B8 drops B8 as a continuation byte, then E4 as
					// a lead byte, pulling endPos back two bytes. A complete multi-byte character
					// at the end is also held back for the next read.
					while (totalByteread > 0 && (readBytes[totalByteread - 1] & 0xC0) == 0x80) {
						totalByteread--;
					}
					if (totalByteread > 0 && (readBytes[totalByteread - 1] & 0x80) != 0) {
						totalByteread--;
					}
				}
				String temp = new String(readBytes, 0, totalByteread,
						detectCharset());
				// Backward reads move only beginPos, so endPos still marks the end of the furthest
				// forward chunk.
				if (direction == Direction.Forward) {
					beginPos = fromPos;
					endPos = fromPos + totalByteread;
					isTail = endPos == length;
				} else if (direction == Direction.Backward) {
					beginPos = fromPos;
					isHead = beginPos == 0;
				}
				return new ReadResult(handleBlankLine(temp).getBytes(
						"utf-8"), totalByteread);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Modes 1 and 2 collapse any run of two or more lines holding only whitespace into one or two
	 * line breaks. Mode 3 cuts runs of three or more to three, and mode 0 keeps the text as is.
	 * Tabs are then stripped. Example: mode 1 turns "a\n \n\nb" into "a\nb".
	 */
	private String handleBlankLine(String temp) {
		String newString = "";
		int mode = DeepVoiceConfig.getSelectBlankPos();
		switch (mode) {
		case 0:
			newString = temp;
			break;
		case 1:
			Pattern p = Pattern.compile("([\\s&&[^\\n]]*\\n){2,}");
			newString = p.matcher(temp).replaceAll("\\\n");
			break;
		case 2:
			p = Pattern.compile("([\\s&&[^\\n]]*\\n){2,}");
			newString = p.matcher(temp).replaceAll("\\\n\\\n");
			break;
		case 3:
			p = Pattern.compile("([\\s&&[^\\n]]*\\n){3,}");
			newString = p.matcher(temp).replaceAll("\\\n\\\n\\\n");
			break;
		default:
			break;
		}

		newString = newString.replace("\t", "");
		return newString;
	}
}
