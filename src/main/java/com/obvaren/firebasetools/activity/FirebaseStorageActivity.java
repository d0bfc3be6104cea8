package com.obvaren.firebasetools.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;

/**
 * An activity that should/could start with handling Firebase Auth, retrieving data from Firebase (and, if necessary
 * from embedded file) and processing said data (or embedded data). It implements firebase auth listener by default.
 *
 * This works through Firebase Storage.
 *
 * @param <I> - data item type, retrieved from Firebase
 */
public abstract class FirebaseStorageActivity<I extends Serializable> extends AppCompatActivity implements FirebaseAuth.AuthStateListener {
    private static final String TAG = "FirebaseStorageActivity";
    private static final String SAVED_DATA = "saved_data";
    private Handler mHandler;

    private I data;
    /**
     * Shared by the download callback and the offline runnable so that they never parse and
     * publish data at the same time.
     */
    private Object lock = new Object();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored item skips sign-in, so nothing in this class schedules onDataLoaded for this
        // instance and subclasses must read getData themselves.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(SAVED_DATA))) {
            this.data = (I) savedInstanceState.getSerializable(SAVED_DATA);
        } else {
            FirebaseApp.initializeApp(getApplicationContext());
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.addAuthStateListener(this);
            auth.signInAnonymously();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The auth service keeps no reference to a destroyed activity.
        FirebaseAuth.getInstance().removeAuthStateListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null item is saved; without it the next onCreate starts sign-in and loading
        // again.
        if (this.data != null) {
            outState.putSerializable(SAVED_DATA, data);
        }
    }

    /**
     * The most important method. Invoked upon firebase login after one of three things will happen:
     * either data will be loaded from Firebase, then passed to onDataLoaded(data) method,
     * or it fails and data is loaded from bundled JSON (also onDataLoaded(data) method)
     * or loading process cancelled due to timeout (either from Firebase, or JSON).
     */
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        if (firebaseAuth.getCurrentUser() != null) {
            // The download writes to the same file that the offline path reads, so a successful
            // download also becomes the offline copy for later runs.
            final File destinationFile = getFirebaseCacheFile();
            String remoteFilePath = getDataSetFilePath();
            StorageReference ref = FirebaseStorage.getInstance().getReference().child(remoteFilePath);
            ref.getFile(destinationFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    synchronized (FirebaseStorageActivity.this.lock) {
                        Log.d(TAG, "Firebase cache file successfully created/updated!");
                        // This check inside the lock is what makes a download that finishes after
                        // the timeout load be ignored.
                        if (FirebaseStorageActivity.this.getData() == null) {
                            String dataString;
                            try {
                                dataString = FirebaseStorageActivity.this.readFile(FirebaseStorageActivity.this.getFirebaseCacheFile());
                                FirebaseStorageActivity.this.data = parse(dataString);
                                Log.d(TAG, "Loaded data from Firebase");
                            } catch (Exception e) {
                                Log.e(TAG, "Failed to read downloaded from Firebase file.");
                                e.printStackTrace();
                            } finally {
                                // Also reached after a read that did not throw but whose parse
                                // returned null, so a null parse result falls back to the resource
                                // JSON too.
                                if (FirebaseStorageActivity.this.getData() == null) {
                                    try {
                                        Log.e(TAG, "Getting JSON from resources instead");
                                        dataString = getJSONFromResource();
                                        FirebaseStorageActivity.this.data = parse(dataString);
                                        Log.d(TAG, "Loaded data from resources");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // onDataLoaded receives whatever getData holds, which stays null when
                            // the resource JSON also failed with a JSONException.
                            onDataLoaded(getData());
                        } else {
                            Log.d(TAG, "Not applying loaded from Firebase data: data is already filled.");
                        }
                    }
                }
            });
            // If no item is set 4000 ms after sign-in (slow download, or a failed one, since no
            // failure listener is attached), the offline path runs; a download finishing at 5000
            // ms then finds data set and only logs.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FirebaseStorageActivity.this.data == null) {
                        FirebaseStorageActivity.this.startOfflineDataRetrieval.run();
                    }
                }
            }, 4000);
        } else {
            // With no signed-in user there is no download attempt; the offline path runs after
            // 1000 ms.
            getHandler().postDelayed(startOfflineDataRetrieval, 1000);
        }
    }

    public I getData() {
        return this.data;
    }

    protected Handler getHandler() {
        if (this.mHandler == null) {
            this.mHandler = new Handler();
        }
        return this.mHandler;
    }

    /**
     * Tries the cache file from an earlier download first, then the resource JSON; a missing file
     * is the usual first-run case and logs without a stack trace.
     */
    protected Runnable startOfflineDataRetrieval = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (getData() == null) {
                    String data;
                    try {
                        data = readFile(getFirebaseCacheFile());
                        FirebaseStorageActivity.this.data = parse(data);
                        Log.d(TAG, "Loaded from Firebase cache file!");

                    } catch (Exception e) {
                        if (e instanceof FileNotFoundException) {
                            Log.e(TAG, "Failed to load from Firebase cache file. (File not found)");
                        } else {
                            Log.e(TAG, "Failed to load from Firebase cache file.");
                            e.printStackTrace();
                        }
                    } finally {
                        if (getData() == null) {
                            try {
                                Log.d(TAG, "Trying to load from resources!");
                                data = getJSONFromResource();
                                FirebaseStorageActivity.this.data = parse(data);
                                Log.d(TAG, "Loaded data from embedded JSON");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Called even when both sources failed, in which case it passes null.
                    onDataLoaded(FirebaseStorageActivity.this.data);
                } else {
                    Log.d(TAG, "Cancelling offline data retrieval: data is not null!");
                }
            }
        }
    };

    /**
     * Fixed name in the app's internal files directory, used both as download destination and as
     * the offline source.
     */
    protected File getFirebaseCacheFile() {
        File filesDirectory = getFilesDir();
        return new File(filesDirectory, "firebasedata.dat");
    }

    protected abstract I parse(String str) throws JSONException;

    protected abstract String getDataSetFilePath();

    protected abstract void onDataLoaded(I data);

    protected abstract String getJSONFromResource();

    /**
     * Reads the whole file as text and appends a newline after every line, the last included; for
     * example content "a\nb" yields "a\nb\n" and an empty file yields "". An absent file throws
     * FileNotFoundException, which the offline path logs separately.
     */
    protected String readFile(File file) throws IOException {
        //Read text from file
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } finally {
            // br is null only when opening the file failed, and then there is nothing to close.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignore) {
                }
            }
        }
        return text.toString();
    }
}
