/*
 * Stand-in for the maker's helper library (qvlib): folder helpers.
 */
package com.taltalia.qvlib.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class QvFileUtils {

    /** True when the folder does not exist, is not a folder, or holds nothing. */
    public static boolean isEmpty(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null || files.length == 0;
    }

    /** The folder's entries by last-modified time, oldest first (newest last). */
    public static File[] orderByDate(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        return files;
    }
}
