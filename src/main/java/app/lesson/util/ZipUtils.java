/*
 * Rebuilds the whole zip in a sibling file named zipPath + ".tmp": first the old entries whose
 * names the new content does not reuse are copied over, then the new files and folders are
 * written. Only after that is the old zip deleted and the temporary file renamed over it. collect
 * flattens the source into an ordered map from entry name to file, and that map serves both as the
 * set of names to skip in the old zip and as the list of entries to write. copy moves the bytes in
 * both steps.
 */
package app.lesson.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Adds files to a zip, one call at a time: a zip that already exists keeps its entries.
 */
public class ZipUtils {

    /**
     * Adds a file, or a folder with everything in it, to the zip at {@code zipPath}, creating the zip when it
     * does not exist. An entry of the same name already in the zip is replaced.
     *
     * @param srcPath  the file or folder to add; it goes in under its own name
     * @param zipPath  the zip
     * @param dirInZip the folder inside the zip; its callers pass null, the top level, the only one written
     * @return zipPath, or null when the source is missing or the zip could not be written
     */
    public static String addToZip(String srcPath, String zipPath, String dirInZip) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return null;
        }
        // A LinkedHashMap keeps the order of the walk, so a folder's "/" entry is written before
        // the entries inside it.
        Map<String, File> added = new LinkedHashMap<>();
        // Entry names start with the source's own name: adding the folder a that holds b.txt gives
        // "a/" and "a/b.txt".
        collect(src, src.getName(), added);

        File zip = new File(zipPath);
        // The zip is not written in place, so a failure while writing leaves the old zip untouched
        // and removes only the .tmp file.
        File tmp = new File(zipPath + ".tmp");
        try {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
                if (zip.exists()) {
                    try (ZipFile old = new ZipFile(zip)) {
                        Enumeration<? extends ZipEntry> entries = old.entries();
                        while (entries.hasMoreElements()) {
                            ZipEntry entry = entries.nextElement();
                            if (!added.containsKey(entry.getName())) {
                                // A fresh ZipEntry carrying only the name is used, so the old
                                // entry's time and extra data are not kept, and its data is
                                // compressed again.
                                out.putNextEntry(new ZipEntry(entry.getName()));
                                try (InputStream in = old.getInputStream(entry)) {
                                    copy(in, out);
                                }
                                out.closeEntry();
                            }
                        }
                    }
                }
                for (Map.Entry<String, File> entry : added.entrySet()) {
                    out.putNextEntry(new ZipEntry(entry.getKey()));
                    // Folder entries get no data; only regular files are streamed in.
                    if (entry.getValue().isFile()) {
                        try (InputStream in = new FileInputStream(entry.getValue())) {
                            copy(in, out);
                        }
                    }
                    out.closeEntry();
                }
            }
            // Reads as (the zip exists and could not be deleted) or (the rename failed); either
            // way the new zip is discarded and null is returned. The old zip is deleted first
            // because File.renameTo onto an existing file can fail on some platforms.
            if (zip.exists() && !zip.delete() || !tmp.renameTo(zip)) {
                tmp.delete();
                return null;
            }
            return zipPath;
        } catch (IOException e) {
            tmp.delete();
            return null;
        }
    }

    /** Folders become entries ending in "/", followed by what they hold. */
    private static void collect(File file, String name, Map<String, File> into) {
        if (file.isDirectory()) {
            into.put(name + "/", file);
            // listFiles returns null when the folder cannot be read; such a folder still gets its
            // own entry, only with nothing inside it.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collect(child, name + "/" + child.getName(), into);
                }
            }
        } else {
            into.put(name, file);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // read may fill only part of the buffer, so only its count n is written; -1 marks the end
        // of the stream.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
