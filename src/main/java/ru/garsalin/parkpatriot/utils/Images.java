/*
 * Stores and reads byte arrays in files under a directory set by setCachePath, which has to be
 * called before get or put. Each address maps to a file name built from its hash code and length,
 * and read drains any stream fully and closes it.
 */
package ru.garsalin.parkpatriot.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of downloaded images, one file per address.
 */
public class Images {
    private static String sCachePath;

    public static void setCachePath(String path) {
        sCachePath = path;
        new File(path).mkdirs();
    }

    private static File file(String url) {
        // The name is the hex hash code, an underscore and the length, so a 30-character address
        // ends in _30.
        return new File(sCachePath, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /**
     * The cached bytes, or null when the address is not cached.
     */
    public static byte[] get(String url) throws IOException {
        File file = file(url);
        return file.exists() ? read(new FileInputStream(file)) : null;
    }

    public static void put(String url, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file(url));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Reads in 8 KB chunks and closes the stream even on failure, so callers never close it
     * themselves.
     */
    static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
