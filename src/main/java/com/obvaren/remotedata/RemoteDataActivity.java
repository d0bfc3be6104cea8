/*
 * On first creation, initializes Firebase, signs in anonymously and listens for auth changes.
 * After sign-in, a successful Remote Config fetch supplies json_version, and this activity is
 * attached as a value listener to the subclass's database request. A 4000 ms timeout loads the
 * embedded JSON if no data has arrived; a signed-out state posts the embedded loader after 1000
 * ms. Loaded data is stored, passed to onDataLoaded and put in the saved state, so recreation
 * restores it without loading again. Subclasses supply the JSON name, the embedded loader, the
 * request and the snapshot parser.
 */
package com.obvaren.remotedata;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.Serializable;

/**
 * Loads data from Firebase, falling back to the JSON embedded in the app.
 */
public abstract class RemoteDataActivity<T extends Serializable> extends AppCompatActivity
        implements ValueEventListener, FirebaseAuth.AuthStateListener {

    /**
     * Starts as getJsonName() and is replaced by the remote json_version; both loaders receive it.
     */
    private String jsonVersion;
    private T data;

    /**
     * Set once the database request is attached, which makes the embedded loader skip. Timeout,
     * cancel and parse failure reset it before running the loader directly.
     */
    private boolean loadingFromFirebase = false;
    private Handler handler;
    private DatabaseReference request;

    private Runnable embeddedJsonLoader = new Runnable() { public void run() {
        if (!loadingFromFirebase) {
            T d = loadEmbeddedJson(jsonVersion);
            Log.d(FIREBASE, "Loaded data from embedded JSON");
            RemoteDataActivity.this.data = d;
            onDataLoaded(d);
        } else {
            Log.d(FIREBASE, "Cancelled data retrieval from embedded JSON: " +
                    "already loading from Firebase.");
        }
    } };

    private static final String FIREBASE = "FirebaseActivity";
    private static final String SAVED_DATA_KEY = "saved_data";

    /**
     * Size of the default display
     */
    protected Point screenSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        //Getting data back if screen was rotated
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_DATA_KEY))
            data = (T) savedInstanceState.getSerializable(SAVED_DATA_KEY);

        //Otherwise, starting data loading operations
        else {
            FirebaseApp.initializeApp(getApplicationContext()); //Initialize the default Firebase connection
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.addAuthStateListener(this); //Listening for authentication events
            auth.signInAnonymously();
            this.jsonVersion = getJsonName();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The services keep no reference to a destroyed activity.
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        if (request != null)
            request.removeEventListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (data != null)
            outState.putSerializable(SAVED_DATA_KEY, data);
    }

    /**
     * Created lazily on the looper of the first thread that calls it.
     */
    protected Handler getHandler() {
        if (handler == null)
            handler = new Handler();
        return handler;
    }

    public final T getData() {
        return data;
    }

    /**
     *
     * @param auth the FirebaseAuth object, from which the authentication state can
     *             be deferred.
     */
    @Override
    public void onAuthStateChanged(final FirebaseAuth auth) {
        // Each callback schedules its own fallback. A null user posts the embedded loader after
        // 1000 ms, and that loader does nothing if a Firebase request has been attached by then.
        if (auth.getCurrentUser() != null) {

            Log.d(FIREBASE, "User logged in: " + auth.getCurrentUser().getUid());
            final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

            config.fetch().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // The request is issued only when the last fetch succeeded. Otherwise the 4000 ms
                    // timeout supplies the data.
                    if (config.getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
                        config.activateFetched();
                        jsonVersion = config.getString("json_version");
                        try {
                            // Enabling persistence after the database is in use throws, so the
                            // exception is swallowed to let later fetches proceed.
                            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
                        } catch (Exception e) {}
                        (request = buildRequest(FirebaseDatabase.getInstance(), jsonVersion))
                            .addValueEventListener(RemoteDataActivity.this);
                        Log.d(FIREBASE, "Loading data from Firebase");
                        loadingFromFirebase = true;
                    }
                }
            });

            //We're applying a 4-seconds timeout
            getHandler().postDelayed(new Runnable() { public void run() {
                // Only missing data triggers the fallback; a Firebase answer arriving later finds
                // data filled and is ignored by onDataChange.
                if (data == null) {
                    Log.e(FIREBASE, "Firebase timeout. Loading from embedded JSON!");
                    loadingFromFirebase = false;
                    embeddedJsonLoader.run();
                }
            } }, 4000);
        } else {
            getHandler().postDelayed(embeddedJsonLoader, 1000);
            Log.e(FIREBASE, "Failed to login. Loading from embedded JSON!");
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The listener stays attached, so later database changes arrive here but are ignored once
        // data is set. On a parse failure d stays null and the embedded data is used instead.
        if (getData() == null) {
            T d = null;
            try {
                d = parseSnapshot(dataSnapshot);
            } catch (Exception e) {
                Log.e(FIREBASE, String.valueOf(e.getMessage()));
                Log.d(FIREBASE, "Unable to parse received from Firebase DataSnapshot. " +
                        "Loading from embedded JSON");
                loadingFromFirebase = false;
                embeddedJsonLoader.run();
            }
            if (d != null) {
                Log.d(FIREBASE, "Loaded data from Firebase");
                this.data = d;
                onDataLoaded(d);
            }
        } else
            Log.d(FIREBASE, "Not applying loaded from Firebase data: data is already filled.");
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A cancelled request clears the flag so the embedded loader runs instead of skipping.
        loadingFromFirebase = false;
        embeddedJsonLoader.run();
    }

    /**
     * The version used before Remote Config answers, and the one the embedded loader gets if no
     * fetch succeeds.
     */
    protected abstract String getJsonName();
    protected abstract T loadEmbeddedJson(String jsonVersion);
    protected abstract DatabaseReference buildRequest(FirebaseDatabase database, String jsonVersion);

    /**
     * @param data Firebase snapshot object
     * @return object of the previously set generic type T
     */
    protected abstract T parseSnapshot(DataSnapshot data);

    /**
     * Is called after data has been assigned to {@link RemoteDataActivity#data}
     * @param data loaded data
     */
    protected abstract void onDataLoaded(T data);
}
