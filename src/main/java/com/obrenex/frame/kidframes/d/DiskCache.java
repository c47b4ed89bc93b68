/*
 * Picks one cache folder, the app's external pictures folder when storage is mounted and the
 * internal cache otherwise, creates it if needed, and maps each url to a file inside it.
 */
package com.obrenex.frame.kidframes.d;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache {
    private File cacheDir;
 
    public DiskCache(Context context) {
        // Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(String.valueOf(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)));
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }
 
    public File getFileForUrl(String url) { 	
        // Two urls with the same hashCode share one file.
        String filename = String.valueOf(url.hashCode());
 
        return new File(cacheDir, filename);
    }
}
