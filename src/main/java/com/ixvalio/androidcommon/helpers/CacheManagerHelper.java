/*
 * Stores and loads one Java-serialized object per file in the app's private internal storage,
 * keyed by file name. objectExists lets callers check first, because readObject throws when the
 * file is missing.
 */
package com.ixvalio.androidcommon.helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheManagerHelper {
    public static boolean objectExists(Context context, String filePath) {
        boolean objectExists = false;
        try {
            // Any failure to open the file, including a missing file, makes this return false.
            context.openFileInput(filePath).close();
            objectExists = true;
        } catch (Exception e) {
            // file cannot be opened: treated as not existing
        }

        return objectExists;
    }

    public static void writeObject(Context context, String filePath, Object object) throws IOException {
        // MODE_PRIVATE replaces any earlier file of the same name instead of appending to it.
        FileOutputStream fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        // Closing the object stream first flushes its buffered bytes into fos before the file is
        // closed.
        oos.close();
        fos.close();
    }

    public static Object readObject(Context context, String filePath) throws IOException, ClassNotFoundException {
        try (FileInputStream fis = context.openFileInput(filePath);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // The caller must cast the result; ClassNotFoundException arises when the stored class
            // cannot be loaded.
            return ois.readObject();
        }
    }
}
