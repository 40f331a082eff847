/*
 * Hands out one shared StorageManager whatever owner is passed. Each getStorage builds a Storage
 * around the application held by AppContext, which must already be set.
 */
package app.common.storage;

import android.content.Context;

import java.io.File;

import app.base.AppContext;

/**
 * Where a part of the app keeps its files: folders under the app's external files folder (its internal files
 * folder when there is no external storage). Every part shares that one place.
 */
public class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    /**
     * @param owner the class whose part asks for storage
     */
    public static StorageManager of(Class<?> owner) {
        return INSTANCE;
    }

    public Storage getStorage() {
        return new Storage(AppContext.get());
    }

    /**
     * The app's file storage.
     */
    public static class Storage {
        private final Context context;

        Storage(Context context) {
            this.context = context;
        }

        /**
         * The folder for files named {@code name} of one type, e.g. {@code getDir("agora", "log")} is
         * {@code <files>/log/agora}. It is not created.
         */
        public File getDir(String name, String type) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files folder is used instead. The two roots differ, so files written under one are
            // not found under the other.
            File root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
            return new File(new File(root, type), name);
        }
    }
}
