/*
 * Static helpers for files. They cover creating, sizing and deleting folders, reading and writing
 * text in a given charset, guessing a text file's charset, MD5 hashing of files and strings,
 * resolving Uris to paths, downloading a url to disk, and a small object store. Every stream is
 * closed in a finally block through closeQuietly, and most read helpers log a failure and return
 * null instead of throwing. The object store keeps one Java-serialized file per store and key.
 * StoreOutputStream and StoreInputStream swap non-serializable Parcelables for their parcel bytes
 * when writing and swap them back when reading.
 */
package com.cyvolio.deepvoice.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * File helpers: folders and sizes, text reading and writing, hashes, downloads and a small
 * persisted object store.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Bytes sampled from the start of a file by charsetDetect.
     */
    private static final int CHARSET_SAMPLE_SIZE = 8192;

    /**
     * Root of external storage, without a trailing "/".
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void createFolder(String path) {
        File folder = new File(path);
        // Does nothing when the path already exists, even if it is a plain file rather than a
        // folder. mkdirs also creates any missing parents.
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static boolean isFileExist(String path) {
        // A null or empty path gives false without touching the filesystem.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Replaces the file's content with str in the given charset; a failed open or write is
     * thrown to the caller.
     */
    public static void writeStrToFile(String str, File file, String charset) throws IOException {
        Writer writer = null;
        try {
            // FileOutputStream truncates the file first, so the old content is replaced, not
            // appended to.
            writer = new OutputStreamWriter(new FileOutputStream(file), charset);
            // A null string writes nothing, which leaves the file empty.
            writer.write(str == null ? "" : str);
            writer.flush();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * The whole file decoded with charset, or null when it cannot be read.
     */
    public static String readFile(String path, String charset) {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(path), charset);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            return sb.toString();
        } catch (IOException e) {
            XLLog.e(TAG, e);
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * "UTF-8" when the file starts with the UTF-8 BOM or its first bytes are valid UTF-8 (also
     * for a file that cannot be read), otherwise "GBK".
     */
    public static String charsetDetect(String path) {
        byte[] head = new byte[CHARSET_SAMPLE_SIZE];
        int len = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int n;
            // A single read may return fewer bytes than asked for, so the loop keeps reading until
            // the sample is full or the file ends. A file shorter than 8192 bytes leaves len at
            // its own length.
            while (len < head.length && (n = in.read(head, len, head.length - len)) != -1) {
                len += n;
            }
        } catch (IOException e) {
            XLLog.e(TAG, e);
            return "UTF-8";
        } finally {
            closeQuietly(in);
        }
        // The mark is checked before the byte scan. An empty file has len 0, falls through to
        // isValidUtf8 (which accepts zero bytes) and so counts as UTF-8.
        if (len >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        return isValidUtf8(head, len) ? "UTF-8" : "GBK";
    }

    /**
     * A multi-byte sequence cut off by the end of the sample still counts as valid.
     */
    private static boolean isValidUtf8(byte[] bytes, int len) {
        // Walks one character at a time. The lead byte sets how many continuation bytes follow,
        // and each of those must have the form 10xxxxxx. For example, in E4 B8 AD the lead E4
        // needs two followers, both pass, and i moves on by 3.
        int i = 0;
        while (i < len) {
            int b = bytes[i] & 0xff;
            int follow;
            if (b < 0x80) {
                follow = 0;
            } else if (b >= 0xC2 && b <= 0xDF) {
                follow = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                follow = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                follow = 3;
            } else {
                // Lead bytes from 80 to C1 and from F5 to FF are rejected outright, so the scan
                // ends with false.
                return false;
            }
            for (int j = 1; j <= follow; j++) {
                // The sample has a fixed size and may split a character at its end, so running out
                // of bytes here is not held against the text.
                if (i + j >= len) {
                    return true;
                }
                // A pair such as D6 D0 fails here: D6 asks for one follower, but D0 has its top
                // two bits set to 11, not 10.
                if ((bytes[i + j] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }

    /**
     * Size in bytes; for a folder, the total of everything inside it. 0 when it does not exist.
     */
    public static long getFileSizes(File file) {
        // Uses the same recursive walk as getFolderSize.
        return getFolderSize(file);
    }

    /**
     * Deletes a file, or a folder with everything inside it.
     */
    public static void deleteFile(String path) {
        deleteFolderFile(path, true);
    }

    /**
     * Deletes everything inside the folder; the folder itself only when deleteThisPath is true.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // listFiles is null for a plain file or a missing path. Recursion therefore stops there,
        // and only the delete below applies.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always deleted along with their own folders, because a folder must
                // be empty before delete can remove it.
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        // When deleteThisPath is false and the path is a plain file, nothing is removed.
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * Total bytes of all files under the folder (of the file itself for a file); 0 for null or a
     * missing path.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null) {
            return size;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // A missing path gives null children and isFile false, hence 0.
            return file.isFile() ? file.length() : 0;
        }
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * e.g. 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
     */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Dividing by 1024.0 keeps the fraction. The US locale keeps "." as the decimal sign
        // whatever the device language is.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        // Anything from 1024 MB upward is shown in GB; there is no larger unit.
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }

    /**
     * Lowercase hex MD5 of the file's bytes, or null when it cannot be read.
     */
    public static String getMd5(File file) {
        InputStream in = null;
        try {
            // The MD5 lookup sits inside the try, so a missing algorithm is logged and gives null,
            // just like a read failure.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Hashes in 8192-byte chunks, so large files are never held in memory whole.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            XLLog.e(TAG, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws inside the try and so also gives null.
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            XLLog.e(TAG, e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // "& 0xff" turns a negative byte such as -1 into 255, so it prints as "ff" and not as
            // a sign-extended value. %02x pads, so 10 becomes "0a", and a 16-byte MD5 becomes 32
            // characters.
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The filesystem path behind a file or content Uri; null when it cannot be found.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme is read as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Asks the provider for the DATA column. A cursor without that column gives index -1
            // and leaves data null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * PNG bytes of the bitmap, recycling it afterwards when needRecycle is true.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compressed before the optional recycle, because a recycled bitmap's pixels can no longer
        // be read.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        closeQuietly(output);
        return result;
    }

    /**
     * Downloads url into saveDir/fileName, creating saveDir first. saveDir may end in "/" or not.
     */
    public static void downLoadFromUrl(String urlStr, String fileName, String saveDir) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        // Waits 10 s to connect and 30 s between reads before throwing.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = conn.getInputStream();
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(new File(dir, fileName));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // Both streams close and the connection disconnects even when the copy throws. The
            // exception still reaches the caller.
            closeQuietly(out);
            closeQuietly(in);
            conn.disconnect();
        }
        // Logged only after a complete copy, because any failure above throws past this line.
        XLLog.d(TAG, "downLoadFromUrl done: " + urlStr);
    }

    /**
     * Stores obj with Java serialization in a file per store and key under the app's files
     * folder, replacing what was there. Failures are only logged.
     */
    public static void saveObject(Context context, String store, String key, Object obj) {
        ObjectOutputStream out = null;
        try {
            File file = getObjectFile(context, store, key);
            // Creates the store's folder under getFilesDir on first use.
            file.getParentFile().mkdirs();
            // Uses StoreOutputStream instead of a plain ObjectOutputStream, so any Parcelable
            // inside obj is written as parcel bytes.
            out = new StoreOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
            out.flush();
        } catch (IOException e) {
            XLLog.e(TAG, e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The object saved under store and key, or null when there is none, it cannot be read or it
     * is not of type clazz.
     */
    public static <T> T getObject(Context context, String store, String key, Class<T> clazz) {
        File file = getObjectFile(context, store, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new StoreInputStream(new FileInputStream(file));
            Object obj = in.readObject();
            // isInstance is also false for a stored null, so null comes back either way.
            return clazz.isInstance(obj) ? clazz.cast(obj) : null;
        } catch (Exception e) {
            XLLog.e(TAG, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Keys are hashed, so any text (a user name, a path) makes a valid file name.
     */
    private static File getObjectFile(Context context, String store, String key) {
        // Each store is its own folder, and getMD5 turns the key into a 32-character hex file
        // name.
        return new File(new File(context.getFilesDir(), store), getMD5(key));
    }

    /**
     * Carries a Parcelable that is not Serializable (such as a list's saved scroll state) as
     * its parcel bytes.
     */
    private static class ParcelHolder implements Serializable {
        /**
         * Kept fixed so files written earlier still match after the class is recompiled.
         */
        private static final long serialVersionUID = 1L;
        byte[] data;
    }

    private static class StoreOutputStream extends ObjectOutputStream {
        StoreOutputStream(OutputStream out) throws IOException {
            super(out);
            // Without this call, replaceObject would never be invoked.
            enableReplaceObject(true);
        }

        @Override
        protected Object replaceObject(Object obj) throws IOException {
            // Parcelables that are also Serializable are left to normal serialization.
            if (obj instanceof Parcelable && !(obj instanceof Serializable)) {
                Parcel parcel = Parcel.obtain();
                try {
                    // writeParcelable records the class name along with the data, which lets
                    // readParcelable rebuild the right type later.
                    parcel.writeParcelable((Parcelable) obj, 0);
                    ParcelHolder holder = new ParcelHolder();
                    holder.data = parcel.marshall();
                    return holder;
                } finally {
                    // The Parcel goes back to the pool only after marshall has copied out its
                    // bytes.
                    parcel.recycle();
                }
            }
            return obj;
        }
    }

    private static class StoreInputStream extends ObjectInputStream {
        StoreInputStream(InputStream in) throws IOException {
            super(in);
            // Without this call, resolveObject would never be invoked.
            enableResolveObject(true);
        }

        @Override
        protected Object resolveObject(Object obj) throws IOException {
            if (obj instanceof ParcelHolder) {
                byte[] data = ((ParcelHolder) obj).data;
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.unmarshall(data, 0, data.length);
                    // unmarshall leaves the read position at the end of the data, so it has to go
                    // back to 0 before reading.
                    parcel.setDataPosition(0);
                    return parcel.readParcelable(FileUtil.class.getClassLoader());
                } finally {
                    parcel.recycle();
                }
            }
            return obj;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are logged, not thrown, so they never replace an exception already
                // leaving the try.
                closeable.close();
            } catch (IOException e) {
                XLLog.e(TAG, e);
            }
        }
    }
}
