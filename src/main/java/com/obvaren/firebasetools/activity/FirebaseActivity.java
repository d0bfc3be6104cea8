package com.obvaren.firebasetools.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.Serializable;

/**
 * An activity that should/could start with handling Firebase Auth, retrieving data from Firebase (and, if necessary
 * from embedded file) and processing said data (or embedded data). It implements firebase auth listener and single data
 * listener by default.
 *
 * @param <I> - data item type, retrieved from Firebase (and, probably, embedded file, since they are both implemented the same way)
 */
public abstract class FirebaseActivity<I extends Serializable> extends AppCompatActivity implements FirebaseAuth.AuthStateListener, ValueEventListener {
    private static final String TAG = "FirebaseActivity";
    private static final String SAVED_DATA = "saved_data";

    private String usedJsonVersion;
    private Handler mHandler;

    private boolean retrievingFromFirebase = false;
    private DatabaseReference dataListReference;

    private I data;

    protected Point screenSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager winMan = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = winMan.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        // On recreation with saved data, Firebase init, sign-in and loading are all skipped, so
        // onDataLoaded is not called again and usedJsonVersion stays null.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(SAVED_DATA))) {
            this.data = (I) savedInstanceState.getSerializable(SAVED_DATA);
        } else {
            // Only a fresh start signs in anonymously. The listener is attached first so that the
            // sign-in result reaches onAuthStateChanged.
            FirebaseApp.initializeApp(getApplicationContext());
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.addAuthStateListener(this);
            auth.signInAnonymously();
            // The default version is used for offline loading unless a successful remote config
            // fetch replaces it.
            this.usedJsonVersion = getDefaultJSONVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The services keep no reference to a destroyed activity.
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        if (dataListReference != null) {
            dataListReference.removeEventListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Data is saved only once loaded; before that, recreation restarts sign-in and loading.
        if (this.data != null) {
            outState.putSerializable(SAVED_DATA, data);
        }
    }

    /**
     * Custom handler, accessible by descendants.
     */
    protected Handler getHandler() {
        // Created lazily on the calling thread's looper; the callers here run on the main thread.
        if (this.mHandler == null) {
            this.mHandler = new Handler();
        }
        return this.mHandler;
    }

    /**
     * @return the loaded data item
     */
    @Nullable
    public final I getData() {
        return this.data;
    }

    /**
     * The most important method. Invoked upon firebase login after one of three things will happen:
     * either data will be loaded from Firebase, then passed to onDataLoaded(data) method,
     * or it fails and data is loaded from bundled JSON (also onDataLoaded(data) method)
     * or loading from Firebase times out and data is loaded from bundled JSON.
     */
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        if (firebaseAuth.getCurrentUser() != null) {
            Log.d(TAG, "User logged in: " + firebaseAuth.getCurrentUser().getUid());
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.fetch().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Firebase loading starts only when the fetch succeeded. For any other
                    // status the 4000 ms timeout falls back to embedded JSON.
                    if (remoteConfig.getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
                        remoteConfig.activateFetched();
                        FirebaseActivity.this.usedJsonVersion = remoteConfig.getString("json_version");
                        try {
                            // Persistence can only be enabled before the database is first used,
                            // so a repeated auth callback throws here and the exception is
                            // ignored.
                            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
                        } catch (Exception ignore) {
                        }
                        DatabaseReference ref = getDataListReference(FirebaseDatabase.getInstance(), FirebaseActivity.this.usedJsonVersion);
                        // The listener stays attached until onDestroy, but onDataChange applies
                        // only the first snapshot.
                        ref.addValueEventListener(FirebaseActivity.this);
                        dataListReference = ref;
                        Log.d(TAG, "Loading data from Firebase");
                        // This blocks offline loading until the timeout or a parse failure clears
                        // it.
                        retrievingFromFirebase = true;
                    }
                }
            });
            // Posted whether or not the fetch succeeds. After 4000 ms without data, the flag is
            // cleared so embedded JSON wins even if Firebase is still pending.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FirebaseActivity.this.data == null) {
                        Log.e(TAG, "Firebase timeout. Loading from embedded JSON!");
                        retrievingFromFirebase = false;
                        startOfflineDataRetrieval.run();
                    }
                }
            }, 4000);
        } else {
            // Without a user, embedded JSON is loaded after 1000 ms.
            getHandler().postDelayed(startOfflineDataRetrieval, 1000);
            Log.e(TAG, "Failed to login. Loading from embedded JSON!");
        }
    }

    /**
     * Gated only on retrievingFromFirebase, not on whether data is already set.
     */
    private Runnable startOfflineDataRetrieval = new Runnable() {
        @Override
        public void run() {
            if (retrievingFromFirebase == false) {
                I data = loadOffline(usedJsonVersion);
                Log.d(TAG, "Loaded data from embedded JSON");
                FirebaseActivity.this.data = data;
                onDataLoaded(data);
            } else {
                Log.d(TAG, "Cancelled data retrieval from embedded JSON: already loading from Firebase.");
            }
        }
    };

    /**
     * Prompted listener action, invoked upon data insertion/deletion/modification on FirebaseDatabase
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Only the first usable snapshot is applied; later database changes are logged and
        // ignored.
        if (this.getData() == null) {
            I data = null;
            try {
                data = parse(dataSnapshot);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                Log.d(TAG, "Unable to parse received from Firebase DataSnapshot. Loading from embedded JSON");
                this.retrievingFromFirebase = false;
                // If parse returns null instead of throwing, nothing happens here and the 4000 ms
                // timeout loads embedded JSON.
                this.startOfflineDataRetrieval.run();
            }
            if (data != null) {
                Log.d(TAG, "Loaded data from Firebase");
                this.data = data;
                onDataLoaded(data);
            }
        } else {
            Log.d(TAG, "Not applying loaded from Firebase data: data is already filled.");
        }
    }

    /**
     * Fallback action, reserved for JSON retrieval
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Cleared first, or the offline retrieval would cancel itself until the 4000 ms timeout.
        this.retrievingFromFirebase = false;
        this.startOfflineDataRetrieval.run();
    }

    /**
     * Invoked when data is acquired (from Firebase or from embedded JSON)
     */
    protected abstract void onDataLoaded(I data);

    /**
     * Just the default JSON version for current app.
     */
    protected abstract String getDefaultJSONVersion();

    protected abstract DatabaseReference getDataListReference(FirebaseDatabase firebaseDatabase, String jsonVersion);

    protected abstract I loadOffline(String jsonVersion);

    protected abstract I parse(DataSnapshot dataSnapshot);
}
