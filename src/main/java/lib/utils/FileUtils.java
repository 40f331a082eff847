/*
 * Deletes recursively, given a File or a path.
 */
package lib.utils;

import java.io.File;

/**
 * File helpers. Also takes the job of deleting the lesson's cache folder by path.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return true when nothing is left at that path
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles returns null for a plain file, so only folders recurse. Children go first
        // because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Counts as success if the delete worked or the file is gone anyway.
        return file.delete() || !file.exists();
    }

    public static boolean delete(String path) {
        // A null path counts as nothing to delete.
        return path == null || delete(new File(path));
    }
}
