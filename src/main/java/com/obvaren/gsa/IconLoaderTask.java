/*
 * Sets a category's icon on a menu item, looking first in DrawableCache, then in a PNG in the
 * app's files directory, and last in Firebase Storage under icons/<name>.png. Hits from the cache
 * or the file are returned by doInBackground and applied on the main thread in onPostExecute. A
 * download instead makes doInBackground return null; its success listener saves the bytes to the
 * file and posts the icon onto the main looper.
 */
package com.obvaren.gsa;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.obvaren.gsa.command.Category;
import com.obvaren.gsa.helpers.DrawableCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class IconLoaderTask extends AsyncTask<Void, Void, Drawable> {

    /**
     * Shared main-looper handler, so the download callback changes the menu item on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String iconName;
    private final MenuItem menuItem;

    public IconLoaderTask(Context context, Category category, MenuItem menuItem) {
        this.context = context;
        this.iconName = category.getIcon();
        this.menuItem = menuItem;
    }

    @Override
    protected Drawable doInBackground(Void... params) {

        Drawable d;

        d = DrawableCache.getInstance(context).getDrawable(iconName); //First checking the cache
        if (d != null)
            return d;

        d = loadIconFromFile(iconName); //Then checking the internal storage
        if (d != null)
            return d;

        // Then attempting to get the image from Firebase

        //Downloading
        FirebaseStorage.getInstance(FirebaseApp.getInstance()).getReference("icons/" + iconName + ".png")
                .getBytes(1000000L).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // Writing the file means the next task finds this icon in loadIconFromFile.
                final Drawable d = saveIconToFile(bytes, iconName);
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (d != null)
                            applyIcon(d);
                    }
                });
            }
        });
        // A null result makes onPostExecute do nothing. Downloads over 1000000 bytes fail, and
        // with no failure listener the menu item keeps its current icon.
        return null;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        super.onPostExecute(drawable);
        applyIcon(drawable);
    }

    private void applyIcon(Drawable d) {
        if (d != null)
            menuItem.setIcon(d);
    }

    /**
     * Returns null when the file is missing or cannot be opened.
     */
    private Drawable loadIconFromFile(String iconName) {
        iconName += ".png";
        File savedFile = new File(context.getFilesDir(), iconName);
        if (savedFile.exists()) {
            FileInputStream fis = null;
            BitmapDrawable d = null;
            try {
                fis = context.openFileInput(iconName);
                d = new BitmapDrawable(context.getResources(), fis);
                return d;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null)
                    try { fis.close(); }
                    catch (IOException e) {}
            }
            return null;
        }
        return null;
    }

    private Drawable saveIconToFile(byte[] array, String iconName) {

        FileOutputStream fos = null;
        BitmapDrawable d = null;

        try {
            // The file name matches the one loadIconFromFile looks for, and MODE_PRIVATE replaces
            // any earlier copy.
            fos = context.openFileOutput(iconName + ".png", Context.MODE_PRIVATE);
            fos.write(array);
            d = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeByteArray(array, 0, array.length));
            return d;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) { }
        }
        return null;
    }
}
