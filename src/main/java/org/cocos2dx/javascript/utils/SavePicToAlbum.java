/*
 * Copies an image file into the shared picture collection through MediaStore, then tells JS 1 on
 * success or 0 on any exception.
 */
package org.cocos2dx.javascript.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.zennemex.component.bridge.JAVA2JSBridge;

import java.io.File;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

public class SavePicToAlbum {

    /**
     * Copies the image file into the phone's picture album, where the gallery shows it, and tells
     * JS 1, or 0 when the file can't be read or stored.
     */
    public static void savePicToAlbum(String fileName, Context context) {
        File file = new File(fileName);
        try {
            // The whole file is read into memory before anything is inserted, so a missing file
            // fails here, before any album entry exists.
            byte[] data = Files.readAllBytes(file.toPath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // The MIME type is guessed from the file extension, so photo.png gives image/png, and
            // an unknown extension gives null.
            values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            if (Build.VERSION.SDK_INT >= 29) {
                // RELATIVE_PATH exists only on Android 10 and newer, so older versions skip it.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(data);
            }
            // 1 is sent only after the try-with-resources block has written the data and closed
            // the stream.
            JAVA2JSBridge.savePicToAlbumC(1);
        } catch (Exception e) {
            e.printStackTrace();
            JAVA2JSBridge.savePicToAlbumC(0);
        }
    }
}
