// Stand-in for netroid written for this project: a disk cache, one file per URL.
package com.duowan.mobile.netroid.cache;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Entry file layout: int magic (4 bytes), key (8-byte length + UTF-8 bytes), long expire time
 * (8 bytes), charset "UTF-8" (8-byte length + 5 bytes), then the body. For an ASCII URL the body
 * thus starts at byte url.length() + 33, where readers of getFile open it.
 */
public class DiskCache {
    private static final int MAGIC = 0x20150306;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File mRootDirectory;
    private final long mMaxSize;

    public DiskCache(File rootDirectory, long maxSize) {
        mRootDirectory = rootDirectory;
        mMaxSize = maxSize;
    }

    public File getFile(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
            return new File(mRootDirectory, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body stored for key, or null when there is none or it has expired. */
    public synchronized byte[] get(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                if (in.readInt() != MAGIC || !key.equals(readString(in))) {
                    return null;
                }
                long expireTime = in.readLong();
                int headerSize = 4 + 8 + key.getBytes(UTF8).length + 8 + 8
                        + readString(in).getBytes(UTF8).length;
                if (expireTime < System.currentTimeMillis()) {
                    return null;
                }
                byte[] data = new byte[(int) (file.length() - headerSize)];
                in.readFully(data);
                file.setLastModified(System.currentTimeMillis());
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, byte[] data, long expireTime) {
        File file = getFile(key);
        File temp = new File(file.getPath() + ".tmp");
        mRootDirectory.mkdirs();
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(temp)));
            try {
                out.writeInt(MAGIC);
                writeString(out, key);
                out.writeLong(expireTime);
                writeString(out, "UTF-8");
                out.write(data);
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } catch (IOException e) {
            temp.delete();
        }
        trim();
    }

    /** Deletes the least recently used files until the cache is within maxSize. */
    private void trim() {
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; size > mMaxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(UTF8);
        out.writeLong(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[(int) in.readLong()];
        in.readFully(bytes);
        return new String(bytes, UTF8);
    }
}
