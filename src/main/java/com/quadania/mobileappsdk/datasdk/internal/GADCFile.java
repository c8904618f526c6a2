/*
 * Keeps events on disk until they are uploaded. write appends one line to files/gadc/events.txt.
 * traverseToZipAndUpload renames a non-empty events.txt to a timestamped events_ file, zips every
 * events_ file into the cache directory and hands the zip to GADCUploader. The events_ files are
 * deleted only when the upload reports success. Both methods hold the same lock, so no line can be
 * appended while the file is being moved aside.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The event file: one signed event (JSON) per line in files/gadc/events.txt. An upload moves the
 * file aside, zips every stored file and deletes them once the service took the zip.
 */
public final class GADCFile {

    /**
     * Shared by write and traverseToZipAndUpload, so renaming and zipping never run while a line
     * is half written.
     */
    private static final Object LOCK = new Object();

    private GADCFile() {
    }

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "gadc");
        // The directory is created on demand, so callers never need to prepare it.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** The file new events are appended to. */
    public static File eventFile(Context context) {
        return new File(dir(context), "events.txt");
    }

    public static void write(Context context, String line) throws IOException {
        synchronized (LOCK) {
            // Append mode, so each call adds to the file and creates it if it does not exist.
            Writer w = new FileWriter(eventFile(context), true);
            try {
                w.write(line);
                w.write("\n");
            } finally {
                w.close();
            }
        }
    }

    public static void traverseToZipAndUpload(Context context) {
        synchronized (LOCK) {
            File current = eventFile(context);
            if (current.exists() && current.length() > 0) {
                // After the rename, the next write starts a fresh events.txt; an empty file is
                // left in place and not rotated.
                current.renameTo(new File(dir(context), "events_" + System.currentTimeMillis() + ".txt"));
            }
            // The listing is taken after the rename, so it includes the file just rotated; if the
            // directory cannot be listed the method returns.
            File[] files = dir(context).listFiles();
            if (files == null) return;
            File zip = new File(context.getCacheDir(), "gadc_" + System.currentTimeMillis() + ".zip");
            int count = 0;
            try {
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
                byte[] buf = new byte[8192];
                for (File f : files) {
                    // Only rotated files go into the zip; events.txt itself is never uploaded
                    // directly.
                    if (!f.getName().startsWith("events_")) continue;
                    out.putNextEntry(new ZipEntry(f.getName()));
                    InputStream in = new FileInputStream(f);
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    in.close();
                    out.closeEntry();
                    count++;
                }
                out.close();
                // Files are deleted only when at least one was zipped and the upload returns true;
                // otherwise they stay and go into the next zip.
                if (count > 0 && GADCUploader.uploadZip(context, zip)) {
                    // Only files from this same listing are deleted, so an events_ file that
                    // appears later is kept for the next upload.
                    for (File f : files) {
                        if (f.getName().startsWith("events_")) f.delete();
                    }
                }
            } catch (IOException e) {
                GADCLog.e(e, "zip event files error");
            } finally {
                // The zip is always removed, whether the upload succeeded, failed or threw.
                zip.delete();
            }
        }
    }
}
