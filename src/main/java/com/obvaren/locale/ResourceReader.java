package com.obvaren.locale;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {

    /**
     * Reads the whole raw resource into a String using the platform default charset. Returns null
     * if reading throws.
     */
    public static String readRawResource(Context context, int id) {

        InputStream inputStream = context.getResources().openRawResource(id);
        String s = null;
        try {
            // The buffer is sized by available() and filled with a single read.
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            s = new String(b);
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
