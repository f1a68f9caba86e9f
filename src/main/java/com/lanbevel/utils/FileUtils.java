package com.lanbevel.utils;

import java.io.File;
import java.io.IOException;

/**
 * Creates folders and files by path; each call reports whether the path is there afterwards.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Makes the parent folders and the file when it is missing; an existing file is kept.
     */
    public static boolean createOrExistsFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParent())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Leaves a fresh empty file: an old one is deleted first.
     */
    public static boolean createFileByDeleteOldFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            return false;
        }
        return createOrExistsFile(filePath);
    }
}
