/*
 * Reads a whole raw resource into a String, closing the stream afterwards. It returns null if
 * reading fails.
 */
package com.obvaren.locale;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {

    public static String readRawResource(Context context, int id) {

        InputStream inputStream = context.getResources().openRawResource(id);
        String s = null;
        try {
            // Read until the end of the stream, since available() and a single read may cover only
            // part of it.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is copied in chunks of up to 4096 bytes.
            byte[] b = new byte[4096];
            for (int n; (n = inputStream.read(b)) != -1; )
                out.write(b, 0, n);
            // Decoded with the platform default charset.
            s = new String(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return s;
    }
}
