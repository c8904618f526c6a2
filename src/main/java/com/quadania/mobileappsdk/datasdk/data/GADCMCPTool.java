/*
 * Reads an ad id that a channel tool wrote into the installed APK, from either of two places. Both
 * readers first find the ZIP end-of-central-directory record. getApkSigningBlock then follows the
 * central directory offset back to the APK signing block and scans its id-value pairs for
 * AD_ID_BLOCK_ID. readApk instead returns the ZIP comment that follows that record.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the ad id a channel tool wrote into the APK: as an entry of the APK signing block (id
 * AD_ID_BLOCK_ID), or as the ZIP comment. Both give "" when absent or unreadable.
 */
public final class GADCMCPTool {

    /** Id of the signing-block entry holding the ad id. */
    public static final int AD_ID_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIG = 0x06054b50;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private GADCMCPTool() {
    }

    public static String getPackageCodePath(Context context) {
        return context.getPackageCodePath();
    }

    public static String getApkSigningBlock(File apk) {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long eocd = findEocd(f);
            if (eocd < 0) return "";
            // The EOCD record stores the central directory offset as an unsigned 32-bit value at
            // byte 16; the mask stops offsets above 2 GB from becoming negative.
            long cdOffset = readIntLE(f, eocd + 16) & 0xffffffffL;
            // The 24-byte footer (size plus magic) must fit before the central directory, so very
            // small offsets cannot hold a signing block.
            if (cdOffset < 32) return "";
            // footer: size (8 bytes) + magic "APK Sig Block 42" (16 bytes) just before the central directory
            byte[] magic = new byte[16];
            f.seek(cdOffset - 16);
            f.readFully(magic);
            if (!"APK Sig Block 42".equals(new String(magic, UTF8))) return "";
            // The block size sits in the 8 bytes just before the magic; it counts everything after
            // the leading size field.
            long blockSize = readLongLE(f, cdOffset - 24);
            // Example: a central directory at 1000 with a block size of 100 gives a block start of
            // 892; the pairs then run from 900 up to 976, where the footer begins.
            long start = cdOffset - blockSize - 8;
            if (blockSize < 24 || start < 0) return "";
            long pos = start + 8;
            long end = cdOffset - 24;
            // Each pair is an 8-byte length, a 4-byte id and then len - 4 bytes of value; 12 bytes
            // are needed to read a header at all.
            while (pos + 12 <= end) {
                long len = readLongLE(f, pos);
                int id = readIntLE(f, pos + 8);
                // A pair shorter than its id or running past the footer means the block is
                // malformed, and the scan stops with "".
                if (len < 4 || pos + 8 + len > end) return "";
                if (id == AD_ID_BLOCK_ID) {
                    byte[] value = new byte[(int) (len - 4)];
                    f.seek(pos + 12);
                    f.readFully(value);
                    return new String(value, UTF8).trim();
                }
                // The 8-byte length field plus len bytes of id and value lead to the next pair.
                pos += 8 + len;
            }
        } catch (Exception e) {
            // unreadable APK: no ad id
        }
        return "";
    }

    public static String readApk(File apk) {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long eocd = findEocd(f);
            if (eocd < 0) return "";
            // The EOCD record is 22 fixed bytes followed by the comment, so the rest of the file
            // is the comment.
            int len = (int) (f.length() - eocd - 22);
            if (len == 0) return "";
            byte[] comment = new byte[len];
            // No seek is needed: findEocd left the file pointer just after the comment-length
            // field, which is where the comment starts.
            f.readFully(comment);
            return new String(comment, UTF8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** Offset of the end-of-central-directory record, searched back over the longest comment. */
    private static long findEocd(RandomAccessFile f) throws Exception {
        long length = f.length();
        // A ZIP comment is at most 0xffff bytes, so the record cannot start earlier than this.
        long min = Math.max(0, length - 22 - 0xffff);
        for (long p = length - 22; p >= min; p--) {
            if (readIntLE(f, p) == EOCD_SIG) {
                f.seek(p + 20);
                // This is the 16-bit little-endian comment length at byte 20 of the record.
                int len = (f.read() & 0xff) | ((f.read() & 0xff) << 8);
                // The candidate counts only if its comment reaches exactly to the end of the file;
                // this rejects signature bytes that happen to appear inside a comment.
                if (p + 22 + len == length) return p;
            }
        }
        return -1;
    }

    private static int readIntLE(RandomAccessFile f, long pos) throws Exception {
        byte[] b = new byte[4];
        f.seek(pos);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static long readLongLE(RandomAccessFile f, long pos) throws Exception {
        byte[] b = new byte[8];
        f.seek(pos);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }
}
