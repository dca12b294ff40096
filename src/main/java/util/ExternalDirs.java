/*
 * Caches app-specific external directory paths in a static map, with key 1 for pictures, 2 for
 * movies and 3 for music. initDirectories fills only missing keys, so repeated calls keep the
 * first paths.
 */
package util;

import android.content.Context;
import android.os.Environment;

import java.util.HashMap;

public abstract class ExternalDirs {

    public static final HashMap<Integer, String> DIRECTORIES = new HashMap<>();

    /**
     * getExternalFilesDir can return null when shared storage is unavailable, and then getPath
     * throws NullPointerException.
     */
    public static void initDirectories(Context context) {
        HashMap<Integer, String> hashMap = DIRECTORIES;
        if (hashMap.get(1) == null) {
            hashMap.put(1, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath());
        }
        if (hashMap.get(2) == null) {
            hashMap.put(2, context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath());
        }
        if (hashMap.get(3) == null) {
            hashMap.put(3, context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath());
        }
    }
}
