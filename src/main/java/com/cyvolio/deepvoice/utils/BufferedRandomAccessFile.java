/*
 * Passes the file and mode straight to RandomAccessFile and adds no behavior of its own, so reads
 * and seeks work exactly as they do there.
 */
package com.cyvolio.deepvoice.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The random-access reader RandomFileUtil reads text files through.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
