/*
 * Runs the app's main screen: it loads a command catalog and shows one category of it at a time,
 * picked from a navigation drawer. The base class calls loadEmbeddedJson or parseSnapshot to build
 * a CommandCatalog, then onDataLoaded, which rebuilds the drawer in populateNavigation and reaches
 * the fragment through selectCategory, findCategory and refreshFragment. currentCategory,
 * contentFragment and pendingTitle are the state these steps share; on phones, pendingTitle
 * carries a drawer choice over to the drawer's close callback. Around this the screen runs a
 * banner ad, an interstitial counted by voice searches, an in-app purchase that removes ads and
 * unlocks display modes other than day mode, a first-run showcase guide and a rating dialog. The
 * static instance points at the live activity from onCreate until this activity's onDestroy.
 */
package com.obvaren.gsa.activity;

import android.animation.Animator;
import android.content.Intent;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.afollestad.materialcab.MaterialCab;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.obvaren.remotedata.ToolbarActivity;
import com.obvaren.locale.FirstRunPrefs;
import com.obvaren.locale.LocaleStore;
import com.obvaren.locale.MenuItemStyler;
import com.obvaren.locale.PlayStoreOpener;
import com.obvaren.gsa.CategoryFragment;
import com.obvaren.gsa.CategoryLoader;
import com.obvaren.gsa.IconLoaderTask;
import com.obvaren.gsa.MyApplication;
import com.obvaren.gsa.R;
import com.obvaren.gsa.command.Category;
import com.obvaren.gsa.command.Command;
import com.obvaren.gsa.command.CommandCatalog;
import com.obvaren.gsa.command.ParamGroup;
import com.obvaren.gsa.helpers.AnalyticsLogger;
import com.obvaren.gsa.helpers.AppInfo;
import com.obvaren.gsa.helpers.AssistantLauncher;
import com.obvaren.gsa.helpers.LocaleWrapper;
import com.obvaren.gsa.helpers.MaybeBuyDialog;
import com.obvaren.gsa.helpers.ThemeManager;
import com.obvaren.gsa.helpers.ThemeUtils;
import com.obvaren.gsa.helpers.VoiceSearchTutorial;
import com.obvaren.gsa.helpers.billing.BillingHelper;
import com.obvaren.gsa.helpers.billing.BillingInventory;
import com.obvaren.gsa.helpers.billing.BillingPurchase;
import com.obvaren.gsa.helpers.billing.BillingResult;
import com.obvaren.gsa.util.RequestCode;
import com.obvaren.gsa.view.MaterialSearchView2;
import com.obvaren.gsa.view.ThemedMaterialCab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Main activity of this application!
 */
public class MainActivity
		extends ToolbarActivity
		implements View.OnClickListener, MaterialCab.Callback,
		NavigationView.OnNavigationItemSelectedListener,
		BillingHelper.OnSetupFinishedListener {

	// Init fields
	public static MainActivity instance;
	/**
	 * Contextual action bar for a selected command; created new on a fresh start or restored from
	 * the saved bundle on recreation, and finished before every category switch so a stale
	 * selection is cleared.
	 */
	private ThemedMaterialCab cabHelper;
	/**
	 * Title chosen in the drawer on phones, applied only once the drawer has finished closing and
	 * then reset to null; null means no switch is waiting.
	 */
	private CharSequence pendingTitle;
	/**
	 * Category now shown in the fragment; its name is saved under "selected_category" and looked
	 * up again by name after recreation.
	 */
	private Category currentCategory;
	/**
	 * Assigned in onCreateOptionsMenu, so it is null until the options menu exists;
	 * adRemoveRunnable checks for that before hiding it.
	 */
	private MenuItem removeAdsItem;
	/**
	 * Drawer item that currently shows a check mark; it is unchecked whenever another item or the
	 * "All commands" header is picked, so at most one entry looks selected.
	 */
	private MenuItem checkedItem;

	/**
	 * Shows the voice search settings tip anchored on the toolbar's run button; its visibility is
	 * saved as "tip_shown".
	 */
	private VoiceSearchTutorial tipHelper;
	/**
	 * Banner unit id taken from remote config after a successful fetch, or restored from the saved
	 * bundle; null until one of those happens.
	 */
	private String bottomAdUnitId;
	/**
	 * Interstitial unit id, filled and saved the same way as bottomAdUnitId.
	 */
	private String interstitialAdId;
	/**
	 * Created and set up in onCreate, disposed and set to null in onDestroy; onActivityResult
	 * hands it every result first.
	 */
	private BillingHelper billingHelper;
	/**
	 * Showcase sequence built by startGuide each time it runs.
	 */
	private MaterialShowcaseSequence introGuide;
	/**
	 * Drawer that holds navigationView on phones; on tablets the open and close helpers leave it
	 * alone.
	 */
	private DrawerLayout drawerLayout;

	// Views
	public MaterialSearchView2 searchView;
	/**
	 * Container of the category fragment; hidden during a switch and made visible again by
	 * refreshFragment's reveal.
	 */
	private FrameLayout contentFrame;
	/**
	 * "All commands" entry in the navigation header; checked whenever the default category is
	 * shown.
	 */
	private CheckedTextView allCommandsView;
	private NavigationView navigationView;
	/**
	 * Fragment in content_frame that lists the commands of currentCategory; found again through
	 * the FragmentManager after recreation.
	 */
	private CategoryFragment contentFragment;
	/**
	 * Banner built in code in onCreate and added to ad_container; its unit id is set later by
	 * configureBottomAd.
	 */
	private AdView bottomAdView;
	/**
	 * Created lazily by loadInterstitialAd or onResume and reused afterwards.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Root menu of the navigation view, cleared and rebuilt by populateNavigation.
	 */
	private Menu navMenu;
	/**
	 * "Categories" submenu holding the plain categories; null until populateNavigation has run,
	 * which makes findMenuItemByTitle return null.
	 */
	private SubMenu categorySubMenu;



	// Declare the flags

	/**
	 * Variable to store if the ad has been removed or not.
	 */
	private boolean adRemoved = false;

	/**
	 * Whether the voice search tip was showing when the state was saved.
	 */
	private boolean tipShown = false;

	/**
	 * Developer payload - supposed to be a random string
	 */
	private String developerPayload;

	/**
	 * Interstitial ad listener that shows the {@link MaybeBuyDialog}.
	 */
	private AdListener interstitialListener = new AdListener() {
		// Runs when the user closes a shown interstitial, so the ad-removal offer appears right
		// after an ad.
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			MaybeBuyDialog.show(MainActivity.this);
		}
	};

	/**
	 * Used for keeping track of what step in the guide the user is on
	 */
	private int guideStep = 0;

	/**
	 * Flag used to show whether the guide is currently running or not
	 */
	private boolean guideRunning = false;

	/**
	 * Name the base class passes to buildRequest, so the catalog is read from the database root's
	 * child "1".
	 */
	@Override
	protected String getJsonName() {
		return "1";
	}

	/**
	 * Fallback that builds the catalog from a file bundled with the app.
	 */
	@Override
	protected Serializable loadEmbeddedJson(String fileName) {
		return loadEmbeddedCatalog(fileName);
	}

	/**
	 * The base class hands over a Serializable; the cast works because both loaders here return a
	 * CommandCatalog.
	 */
	@Override
	protected void onDataLoaded(Serializable data) {
		onDataLoaded((CommandCatalog) data);
	}

	/**
	 * Turns the database snapshot rooted at child "1" into a CommandCatalog.
	 */
	@Override
	protected Serializable parseSnapshot(DataSnapshot dataSnapshot) {
		return parseCatalog(dataSnapshot);
	}

	@Override
	protected DatabaseReference buildRequest(FirebaseDatabase firebaseDatabase, String jsonName) {
		return firebaseDatabase.getReference().child(jsonName);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The empty Configuration passed below is filled in by this class's
		// applyOverrideConfiguration.
		super.attachBaseContext(newBase);
		// Nothing else calls applyOverrideConfiguration, which gives this screen the app language.
		applyOverrideConfiguration(new Configuration());
	}

	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		if (overrideConfiguration != null) {
			int uiMode = overrideConfiguration.uiMode;
			overrideConfiguration.setTo(
					LocaleWrapper.wrap(
							this.getApplicationContext(),
							LocaleStore.getAppLanguage(getApplicationContext())).getResources().getConfiguration());
			overrideConfiguration.uiMode = uiMode;
		}

		super.applyOverrideConfiguration(overrideConfiguration);
	}

	/**
	 * Method to set up the bottom ad.
	 */
	private void configureBottomAd(){
		// The Mobile Ads SDK lets an ad view's unit id be set only once and throws
		// IllegalStateException after that; catching it lets a later remote config fetch call this
		// again on the same view, and the log below then shows the id actually in use.
		try {
			bottomAdView.setAdUnitId(bottomAdUnitId);
			bottomAdView.setAdSize(AdSize.SMART_BANNER);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		Log.d("MainActivity", "Ad unit id: " + bottomAdView.getAdUnitId());
		try {
			// Add the ad request
			bottomAdView.loadAd(buildAdRequest());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Method to load the interstitial ad.
	 */
	private void loadInterstitialAd(){
		// The listener is set again on every call, so onAdClosed always opens the ad-removal
		// offer.
		if (interstitialAd == null) interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdListener(interstitialListener);

		try {
			// Same set-once rule as the banner's unit id: a second call with a new id keeps the
			// first id.
			interstitialAd.setAdUnitId(interstitialAdId);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		Log.d("MainActivity", "Interstitial id: " + interstitialAd.getAdUnitId());
		try {
			interstitialAd.loadAd(buildAdRequest());
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the ad request, adding the test devices in test mode.
	 */
	private AdRequest buildAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		// In test mode both a fixed device id and this device's id are registered, so ads served
		// here are test ads.
		if (MyApplication.isTestMode()){
			builder.addTestDevice(
					"B3EEABB8EE11C2BE770B684D95219ECB");
			builder.addTestDevice(AppInfo.getTestDeviceId(this));
		}
		return builder.build();
	}

	/**
	 * Checks if a tablet size is being used.
	 * @return Returns a boolean Set in the values-x/bool.xml
	 */
	private boolean isTablet(){
		// The boolean comes from qualifier-specific resource files; when true the navigation view
		// stays on screen and the drawer helpers do nothing.
		return getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Product id of the ad-removal purchase, used both when buying and when checking the
	 * inventory.
	 */
	private final String adRemoveSku = "ad_remove";

	/**
	 * Method to start the guide that lets the user
	 * what to do
	 */
	private void startGuide(){
		// guideRunning blocks a second sequence while one is being built or shown;
		// populateNavigation and onDataLoaded both schedule a start on first run, and this check
		// makes the later one return.
		if (guideRunning) return;
		guideRunning = true;
		guideStep = 0;

		// On phones the drawer is opened first so that its entries exist on screen for the first
		// showcase step.
		if (!isTablet())
			openDrawer();
		// We delay guide 500 milliseconds.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("MainActivity", "Starting guide..");
					// Zero delay between steps; the wait before the guide comes from the
					// postDelayed call instead.
					ShowcaseConfig config = new ShowcaseConfig();
					config.setDelay(0L);
					introGuide = new MaterialShowcaseSequence(MainActivity.this);
					introGuide.setConfig(config);
					// Phone-only first step, pointing at the second touchable view inside the
					// navigation view.
					if (!isTablet()) {
						ArrayList<View> toolbarViews = new ArrayList<>();
						toolbar.findViewsWithText(toolbarViews,
								toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
						View navButton = toolbarViews.get(0);
						introGuide.addSequenceItem(findViewById(R.id.nav_view).getTouchables().get(1),
								getString(R.string.intro_2_title),
								getString(R.string.intro_2_msg),
								getString(R.string.gotit), true);
					}
					// Search button
					View searchButton = toolbar.findViewById(R.id.search_action);
					View runOkGoogleButton = toolbar.findViewById(
							R.id.run_ok_google);

					// Command rows mark their parameter views with the content description
					// "ParamView". The index picks the second match when there are at least two,
					// otherwise the first: with 5 matches min(4, 1) = 1, with 1 match min(0, 1) =
					// 0, and with none the index is -1, which throws and sends control to the
					// retry below.
					ArrayList<View> viewList = new ArrayList<>();
					contentFragment.commandList.findViewsWithText(viewList,
							"ParamView", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
					View toggleButton = viewList.get(Math.min(viewList.size()-1, 1));
					introGuide.addSequenceItem(
							toggleButton,
							getString(R.string.intro_3_title),
							getString(R.string.intro_3_msg),
							getString(R.string.gotit), true);
					// The voice search step is added only when the mic is enabled, which the step
					// count in the dismiss listener accounts for.
					if (getResources().getBoolean(R.bool.enableMic))
						introGuide.addSequenceItem(runOkGoogleButton,
								getString(R.string.intro_5_title),
								getString(R.string.intro_5_msg),
								getString(R.string.gotit), true);

					try {
						introGuide.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
							@Override
							public void onDismiss(MaterialShowcaseView showcaseView, int position) {
								// Dismissing any step ends the first-run state, so the guide does
								// not start by itself again even if the user leaves midway.
								FirstRunPrefs.setFirstRun(getApplicationContext(), false);

								// After the first step on a phone the drawer is closed so the
								// later steps, which point at the command list and toolbar, are
								// not covered.
								if (guideStep == 0 && !isTablet()) {
									closeDrawer();
								}
								guideStep++;
								// The expected step count is 3 on phones and 2 on tablets, less 1
								// without the mic. A phone with the mic clears guideRunning after
								// the third dismissal; a tablet without the mic clears it after
								// the first.
								if (guideStep ==
										(isTablet() ?  2 : 3) - (getResources().getBoolean(R.bool.enableMic) ? 0 : 1)) {
									guideRunning = false;
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

					// guideRunning is set again here in case the retry path reset it while this
					// run was pending.
					introGuide.start();
					guideRunning = true;
				} catch (Exception e){
					e.printStackTrace();
					Log.d("MainActivity", "Restarting guide in 1 second");
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							guideRunning = false;
							startGuide();
						}
					}, 1000);
				}
			}
		}, 500);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set theme
		setTheme(ThemeManager.INSTANCE.getThemeResId(this));

		super.onCreate(savedInstanceState);
		instance = this;

		AnalyticsLogger.logActivityCreate(getApplicationContext(), this, savedInstanceState != null);

		// On the very first run the data language follows the device's language; later runs keep
		// whatever LocaleStore holds.
		if (FirstRunPrefs.isFirstRun(getApplicationContext()))
			LocaleStore.setDataLocale(getApplicationContext(), Locale.getDefault().getLanguage());

		setContentView(R.layout.activity_main); // Layout.main is the master layout

		// The last argument tells the toolbar setup whether this is the tablet layout.
		setupToolbar(R.id.my_toolbar, R.drawable.ic_menu, isTablet());

		// Must run before onCreateOptionsMenu, which hands searchView its menu item.
		setupSearchView();
		tipHelper = new VoiceSearchTutorial(this);
		// Set up in-app billing
		billingHelper = new BillingHelper(this,
				getString(R.string.license_key));

		// Completion comes back through onIabSetupFinished, which checks whether ads were already
		// removed.
		billingHelper.startSetup(this);

		// Set up the ad view
		MobileAds.initialize(getApplicationContext());
		bottomAdView = new AdView(this);
		bottomAdView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomAdView.setLayoutParams(params);
		// When the application says ads are hidden, the banner is still added to the layout but
		// stays gone.
		if (MyApplication.shouldHideAds()){
			bottomAdView.setVisibility(View.GONE);
		}
		((LinearLayout)findViewById(R.id.ad_container)).addView(bottomAdView);

		contentFrame = findViewById(R.id.content_frame);

		navigationView = findViewById(R.id.nav_view);

		// Handle the selection of NavigationView items
		if (navigationView != null) {
			navigationView.setNavigationItemSelectedListener(this);
		}

		// Dereferenced without the null check above, so the layout is expected to contain
		// nav_view.
		navMenu = navigationView.getMenu();

		// The first header view holds the "All commands" button; this activity handles its click
		// in onClick.
		allCommandsView = navigationView.getHeaderView(0).findViewById(R.id.allCommandsButton);
		allCommandsView.setOnClickListener(this);

		// Nothing is selected yet, so the default category's entry starts checked.
		setAllCommandsChecked(true);

		// Set up feedback asker
		if (savedInstanceState == null) {
			new RatingDialog.Builder(this)
					.threshold(4f)
					.session(4)
					.titleTextColor(R.color.colorForeground)
					.positiveButtonTextColor(R.color.colorForeground)
					.onRatingBarFormSubmit(new RatingDialog.Builder.RatingDialogFormListener() {
						@Override
						public void onFormSubmitted(String feedback) {
							// Feedback is uploaded only when it has more than two space-separated
							// parts: "too many ads" splits into 3 and is stored, "bad app" into 2
							// and is dropped. Split keeps empty pieces between double spaces, so
							// "a  b" also yields 3 parts.
							feedback = feedback.trim();
							if (feedback.split(" ").length > 2) {
								String model = Build.MODEL;
								String androidVersion = Build.VERSION.RELEASE;
								int androidSdk = Build.VERSION.SDK_INT;
								String timeStamp = AppInfo.getTimestamp();
								String date = "Date: " + timeStamp;

								String msg = "Model: " + model
										+ "\nVersion name (code): 4.5.1 (50)"
										+ "\nAndroid version (SDK INT): " + androidVersion
										+ " (" + androidSdk + ")"
										+ "\n" + date
										+ "\n\n" + feedback;

								// One text file per submission under /feedback, named from the
								// timestamp and the feedback's hash so two submissions in the same
								// second usually get different names.
								FirebaseStorage.getInstance().getReference("/feedback/" + timeStamp + "-" + feedback.hashCode() + ".txt")
										.putBytes(msg.getBytes());
							}
						}
					})
					.build()
					.show();
		}

		drawerLayout = findViewById(R.id.drawer_layout);

		FloatingActionButton fab = findViewById(R.id.fab_mic);
		// The button is hidden but still gets the listener below, so showing it later needs no
		// extra setup.
		if (!getResources().getBoolean(R.bool.enableMic))
			fab.hide();

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startVoiceSearch();
			}
		});

		// On phones a drawer choice is only recorded in pendingTitle; the switch happens after the
		// close animation ends, so the fragment reveal is not covered by the sliding drawer.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_opened, R.string.drawer_closed) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// The action bar is finished before switching so a command selected in the old
				// category does not stay highlighted.
				if (pendingTitle != null) {
					cabHelper.finish();
					selectCategory(pendingTitle);
					pendingTitle = null;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		drawerLayout.addDrawerListener(toggle);

		// Firebase realtime db settings
		try {
			// The Firebase Database SDK throws if persistence is turned on after the database has
			// been used, as happens when this activity is created again in the same process; that
			// exception is swallowed.
			FirebaseDatabase.getInstance().setPersistenceEnabled(true);
		} catch (Exception e){
			// Failure here is ignored
		}
		// Must do initialization
		FirebaseApp.initializeApp(getApplicationContext());

		FirebaseAnalytics.getInstance(this);

		// Local defaults from res/xml apply until a fetch in onAuthStateChanged succeeds.
		FirebaseRemoteConfig firebaseRemoteConfig =
				FirebaseRemoteConfig.getInstance();
		firebaseRemoteConfig.setDefaults(R.xml.remote_config);

		if (savedInstanceState != null) {

			Log.d("MainActivity", "OnCreate SavedInstanceState != null");

			// Restoring the ad ids means configureBottomAd and loadInterstitialAd can use them
			// before a new fetch completes.
			if (savedInstanceState.containsKey("bottom_ad_unit_id")){
				bottomAdUnitId = savedInstanceState.getString("bottom_ad_unit_id");
			}

			if (savedInstanceState.containsKey("interstitial_ad_id")) {
				interstitialAdId = savedInstanceState.getString("interstitial_ad_id");
			}

			// The restored action bar belongs to this activity again through the two callback
			// arguments.
			cabHelper = (ThemedMaterialCab) MaterialCab.restoreState(savedInstanceState, this, this);
			// Reattaches the fragment the FragmentManager kept; currentCategory is still null
			// here, so its commands are set by the selectCategory call below.
			refreshFragment();

			// If the catalog has not been loaded again yet, findCategory returns null and
			// selectCategory does nothing; onDataLoaded selects "All" later.
			if (savedInstanceState.containsKey("selected_category")){
				String lastCat = savedInstanceState.getString("selected_category");
				Log.d("MainActivity", "Selecting restored category: " + lastCat);
				Log.d("MainActivity", "DataSet is " + (getData() == null ? "" : "not ") + "null");
				selectCategory(lastCat);
			} else {
				selectCategory(getString(R.string.all));
			}

			// Show the Voice Search tut if tipHelper was visible before
			tipShown = savedInstanceState.getBoolean("tip_shown", false);
			if (tipShown) {
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							tipHelper.show(toolbar.findViewById(R.id.run_ok_google));
							tipShown = false;
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("MainActivity", "Showing recognition settings tip in 500 ms");
							getHandler().postDelayed(this, 500);
						}
					}
				}, 500);
			}
		} else {
			Log.d("MainActivity", "OnCreate SavedInstanceState == null");
			// Fresh start: the action bar is inflated from the context menu into the cab_stub
			// view.
			cabHelper = new ThemedMaterialCab(this, R.id.cab_stub, R.menu.context);
		}
	}

	@Override
	public void onAuthStateChanged(FirebaseAuth auth) {
		super.onAuthStateChanged(auth);
		FirebaseRemoteConfig firebaseRemoteConfig =
				FirebaseRemoteConfig.getInstance();

		firebaseRemoteConfig.fetch().addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				if (firebaseRemoteConfig.getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
					firebaseRemoteConfig.activateFetched();

					bottomAdUnitId = firebaseRemoteConfig.getString("bottom_ad_id");
					interstitialAdId = firebaseRemoteConfig.getString("interstitial_ad_id");

					configureBottomAd();
					loadInterstitialAd();
				}
			}
		});
	}

	/**
	 * Lets the command list start or finish the contextual action bar.
	 */
	public MaterialCab getCabHelper() {
		return cabHelper;
	}

	/**
	 * Set up the search view
	 */
	private void setupSearchView() {
		// Colors and the back icon are read from theme attributes, so the search bar follows the
		// current display mode.
		searchView = findViewById(R.id.search_view);
		searchView.setBackgroundColor(ThemeUtils.getThemeColor(this, R.attr.colorBackgroundFloating));
		searchView.setTextColor(ThemeUtils.getThemeColor(this, R.attr.actionMenuTextColor));
		searchView.setBackIcon(AppCompatDrawableManager.get().getDrawable(this,
				ThemeUtils.getThemeDrawableId(
						this, R.attr.searchBackDrawable)));

		searchView.setOnQueryTextListener(new MaterialSearchView2.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				filterCommands(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				filterCommands(newText);
				return true;
			}
		});
		searchView.setOnSearchViewListener(new MaterialSearchView2.OnSearchViewListener() {
			@Override
			public void onSearchViewShown() {
				// Opening or closing the search resets the filter to "", which shows every command
				// of the category again.
				filterCommands("");
				AnalyticsLogger.logSearchStarted(getApplicationContext());
			}

			@Override
			public void onSearchViewClosed() {
				filterCommands("");
				AnalyticsLogger.logSearchClosed(getApplicationContext());
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Each value is stored only when present, so the restore code in onCreate checks the keys
		// before reading them.
		if (currentCategory != null) outState.putString("selected_category", currentCategory.getName());
		if (tipHelper != null && tipHelper.isVisible()) outState.putBoolean("tip_shown", true);
		if (contentFragment != null) outState.putInt("checkedCommand", contentFragment.getCheckedPosition());
		if (cabHelper != null) cabHelper.saveState(outState);
		if (bottomAdUnitId != null) outState.putString("bottom_ad_unit_id", bottomAdUnitId);
		if (interstitialAdId != null) outState.putString("interstitial_ad_id", interstitialAdId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Purchase the Remove Ads in-app product.
	 */
	public void purchaseAdRemoval() {
		// A new random payload per attempt; onPurchaseFinished accepts the purchase only if the
		// same string comes back with it.
		developerPayload = UUID.randomUUID().toString();
		try {
			// 10001 is the billing request code. onActivityResult gives billingHelper the first
			// look at every result, and RequestCode.SettingsActivityRequest is kept for settings.
			billingHelper.launchPurchaseFlow(this,
					adRemoveSku, 10001,
					new BillingHelper.OnPurchaseFinishedListener() {
						@Override
						public void onPurchaseFinished(BillingResult result, BillingPurchase info) {
							// A failed or cancelled flow only logs; ads stay on.
							if (result.isFailure()) {
								Log.d("MainActivity", "Error purchasing: " + result);
								return;
							} else if (info.getSku().equals(adRemoveSku)) {
								// A matching payload ties the result to this attempt; on a
								// mismatch nothing changes and only an error is logged.
								if (info.getDeveloperPayload().equals(developerPayload)) {
									// Bought the item
									// Start the congrats AlertDialog
									new AlertDialog.Builder(MainActivity.this)
											.setTitle(R.string.bought_title)
											.setMessage(R.string.bought_message)
											.setPositiveButton("OK", null)
											.show();
									// Hides the banner and the menu entry at once, without waiting
									// for the next inventory query.
									adRemoveRunnable.run();
									Log.i("MainActivity", "Adfree bought!");
								} else {
									Log.e("MainActivity", "Purchase error: Wrong developer payload!");
								}
							}

						}
					}, developerPayload);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MainActivity", "onActivityResult");
		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {

			// Check which request we're responding to
			if (requestCode == RequestCode.SettingsActivityRequest) {
				// A "restart" extra finishes this activity and starts a new one, so language or
				// theme changes made in settings take effect; "show_help" replays the guide.
				if (resultCode == RESULT_OK) {
					if (data.getBooleanExtra("restart", false)) {
						finish();
						startActivity(new Intent(this, MainActivity.class));
					} else if (data.getBooleanExtra("show_help", false)) {
						startGuide();
					}
				}
			} else {
				// Call super with out billing library's requestCode / resultCode
				super.onActivityResult(requestCode, resultCode, data);
			}

		}
	}

	/**
	 * Back first dismisses the tip, then closes the search,
	 * and only then does the default handling.
	 */
	@Override
	public void onBackPressed() {
		if (tipHelper.isVisible())
			tipHelper.dismiss();
		else if (searchView.isSearchOpen()) {
			searchView.closeSearch();
		} else super.onBackPressed();
	}

	/**
	 * Updates the navDrawer according to the contents of the datas
	 * in Data.
	 */
	public void populateNavigation() {
		// Called before any catalog exists, this only logs and leaves the drawer as it was.
		if (getData() == null) {
			Log.e("MainActivity", "Unable to populate navigation: Data is null!");
			return;
		}
		List<Category> dCategories = ((CommandCatalog) getData()).categories;
		List<Category> dSuperCategories = ((CommandCatalog) getData()).superCategories;
		// Clearing first means a reload replaces the entries instead of appending duplicates.
		navMenu.clear();
		// Super-categories become bold top-level items, followed by one "Categories" submenu
		// holding the plain categories, both in the catalog's list order.
		for (Category superCategory : dSuperCategories) {
			MenuItem superCategoryItem = navMenu.add(superCategory.getName());
			MenuItemStyler.boldTitle(superCategoryItem);
			// Icons are fetched in the background by IconLoaderTask and set on the item later; an
			// empty icon name leaves the item without one.
			if (!superCategory.getIcon().isEmpty()) {
				IconLoaderTask loaderTask = new IconLoaderTask(getApplicationContext(), superCategory, superCategoryItem);
				loaderTask.execute();
			}
		}

		categorySubMenu = navMenu.addSubMenu(getString(R.string.category_header));

		for (Category category : dCategories) {
			MenuItem categoryItem = categorySubMenu.add(category.getName());
			if (!category.getIcon().isEmpty()) {
				IconLoaderTask loaderTask = new IconLoaderTask(getApplicationContext(), category, categoryItem);
				loaderTask.execute();
			}
		}

		// Show guide
		if (FirstRunPrefs.isFirstRun(getApplicationContext())) {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startGuide();
				}
			}, 500);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("MainActivity", "onPause");

		// Reports the pause to analytics together with the activity.
		AnalyticsLogger.logActivityPause(getApplicationContext(), this);
	}

	/**
	 * Set by startVoiceSearch so that returning from the assistant runs the tip and interstitial
	 * checks once.
	 */
	private boolean showAdOnResume = false;
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("MainActivity", "onResume");

		AnalyticsLogger.logActivityResume(getApplicationContext(), this);

		if (showAdOnResume) {
			showAdOnResume = false;

			// The count is incremented on each voice search. At exactly 3 the recognition settings
			// tip is shown if the assistant has settings. The interstitial comes up when the count
			// is a multiple of the cap: with a cap of 3, on counts 3, 6, 9 and so on.
			int okGoogleCount = AssistantLauncher.getOkGoogleCount(getApplicationContext());

			int interstitialCap = getResources().getInteger(R.integer.interstitial_cap);
			if (okGoogleCount == 3
					&& AssistantLauncher.hasAssistantSettings(getApplicationContext())) {
				tipHelper.show(toolbar.findViewById(R.id.run_ok_google));
			}
			if (okGoogleCount % interstitialCap == 0 && !adRemoved) {
				if (interstitialAd == null) interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdListener(interstitialListener);
				// An ad that is not loaded yet is only requested here; it is shown on a later
				// qualifying return.
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					loadInterstitialAd();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MainActivity", "onDestroy");
		try {
			// Disposal errors are only printed, so destruction always goes on to clear the fields.
			if (billingHelper != null) billingHelper.dispose();
		} catch (Exception e){
			e.printStackTrace();
		}
		billingHelper = null;
		// Cleared only if this is still the registered instance, so a newer MainActivity created
		// first keeps its reference.
		if (instance == this) instance = null;
	}

	protected CommandCatalog parseCatalog(DataSnapshot rootSnapshot) {
		// Picks the data language and falls back to "en" only when that language is missing and
		// "en" exists. Every top-level key is listed as an available language, plus the system
		// default.
		CommandCatalog commandCatalog = new CommandCatalog();
		String language = LocaleStore.getDataLocale(this);

		if (!rootSnapshot.hasChild(language) && rootSnapshot.hasChild("en")) {
			language = "en";
		}

		for (DataSnapshot languageNode : rootSnapshot.getChildren()){
			commandCatalog.availableLanguages.addLanguage(languageNode.getKey());
		}

		commandCatalog.availableLanguages.addSystemDefault(
				getApplicationContext()
		);

		DataSnapshot languageSnapshot = rootSnapshot.child(language);

		DataSnapshot categoriesSnapshot = languageSnapshot.child("categories");
		DataSnapshot paramTypesSnapshot = languageSnapshot.child("paramtypes");

		// Both "paramtypes" and "categories" are maps from a name to a list of strings, read with
		// this one type indicator.
		GenericTypeIndicator<HashMap<String, ArrayList<String>>> typeIndicator =
				new GenericTypeIndicator<HashMap<String, ArrayList<String>>>() {};

		HashMap<String, ArrayList<String>> paramTypes = paramTypesSnapshot.getValue(typeIndicator);

		// Each parameter type name becomes a ParamGroup built from its list of values; a missing
		// "paramtypes" node leaves the map empty.
		if (paramTypes != null) {
			for (String key : paramTypes.keySet()) {
				ParamGroup paramGroup = new ParamGroup(paramTypes.get(key));
				commandCatalog.paramGroups.put(key, paramGroup);
			}
		}

		HashMap<String, ArrayList<String>> catData  = categoriesSnapshot.getValue(typeIndicator);

		for (String catKey : catData.keySet()){
			// Keys starting with two spaces mark super-categories, stored with the spaces trimmed:
			// "  Popular" becomes the super-category "Popular", while "Music" is a plain category.
			if (catKey.startsWith("  ")) {
				Category superCategory = Category.createFromObject(getApplicationContext(), catKey.trim(), catData.get(catKey));
				commandCatalog.superCategories.add(superCategory);
			} else {
				Category category = Category.createFromObject(getApplicationContext(), catKey, catData.get(catKey));
				commandCatalog.categories.add(category);
			}
		}

		// Sorting and building the default category under the localized "All" name are done the
		// same way for the embedded catalog.
		commandCatalog.sortCategories();
		commandCatalog.populateDefaultCategory(getString(R.string.all));
		return commandCatalog;
	}

	protected CommandCatalog loadEmbeddedCatalog(String fileName) {
		// Load the catalog from the given file
		CategoryLoader loader = new CategoryLoader(getApplicationContext(), fileName, LocaleStore.getDataLocale(this));
		CommandCatalog commandCatalog = loader.loadCategories();
		commandCatalog.sortCategories();
		commandCatalog.populateDefaultCategory(getString(R.string.all));
		return commandCatalog;
	}

	/**
	 * Runs once data is ready from either source: the drawer is rebuilt and the default category
	 * shown.
	 */
	protected void onDataLoaded(CommandCatalog data) {
		Log.d("MainActivity", "onDataLoaded!");
		// Update the Navigation drawer with the new data
		populateNavigation();

		selectCategory(getString(R.string.all));

		if (FirstRunPrefs.isFirstRun(getApplicationContext())) {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startGuide();
				}
			}, 1000);
		}
	}

	private void selectCategory(CharSequence title){
		Log.d("MainActivity", "Selecting category: " + title);
		// An unknown title, or one given before data exists, changes nothing, not even the title.
		Category category = findCategory(title);
		if (category != null) {
			// Closing the search first drops any filter, so the new category starts unfiltered.
			searchView.closeSearch();
			currentCategory = category;
			setTitle(category.getName());
			// The default category has no drawer item, so the lookup returns null and the header
			// entry is checked instead.
			MenuItem navMenuItem = findMenuItemByTitle(category.getName());

			// Ensure that "All commands" is unchecked
			// If switching a category
			if (navMenuItem != null ){
				selectNavItem(navMenuItem);
			} else {
				// Select
				setAllCommandsChecked(true);
			}
			// currentCategory is set before this so the fragment receives the new category.
			refreshFragment();
			AnalyticsLogger.logCategorySelect(
					getApplicationContext(),
					LocaleStore.getDataLocale(this),
					(String)title);
		}
	}

	/**
	 * Search for a category by the title in the loaded data
	 * @param title Title of the category. If the title
	 *              equals R.string.all, then it will return
	 *              data's default category
	 * @return Category searched for by the title, null if
	 * not found
	 */
	private Category findCategory(CharSequence title){
		if (getData() == null) return null;
		// The "All" name maps to the catalog's default category, which is built on demand if it is
		// still missing.
		if (title.equals(getString(R.string.all))){
			// Return data's default cat
			if (((CommandCatalog) getData()).getDefaultCategory() == null)
				((CommandCatalog) getData()).populateDefaultCategory(getString(R.string.all));
			return ((CommandCatalog) getData()).getDefaultCategory();
		}

		// Super-categories are searched before plain categories, so a name used in both resolves
		// to the super-category.
		for (Category superCategory : ((CommandCatalog) getData()).superCategories){
			if (superCategory.getName().equals(title)){
				return superCategory;
			}
		}

		for (Category category : ((CommandCatalog) getData()).categories){
			if (category.getName().equals(title)){
				return category;
			}
		}

		return null;
	}

	/**
	 * Close the navigation drawer
	 */
	private void closeDrawer() {
		// Tablets keep the navigation view on screen, so both drawer helpers do nothing there.
		if (!isTablet())
			drawerLayout.closeDrawer(navigationView);
	}

	/**
	 * Open the navigation drawer
	 */
	private void openDrawer() {
		if (!isTablet())
			drawerLayout.openDrawer(navigationView);
	}

	/**
	 * True only until the first refreshFragment, which gets a longer delay and a slower reveal.
	 */
	private boolean firstAnimation = true;

	/**
	 * Refresh the contentFragment with the current category and reveal it.
	 */
	private void refreshFragment() {
		Log.d("MainActivity", "RefreshFragment");
		// The frame stays hidden until the posted runnable reveals it with the new content.
		contentFrame.setVisibility(View.INVISIBLE);
		FragmentManager fragmentManager = getSupportFragmentManager();
		contentFragment = (CategoryFragment) fragmentManager.findFragmentById(R.id.content_frame);
		if (contentFragment == null) {
			contentFragment = new CategoryFragment();
			try {
				fragmentManager.beginTransaction()
						.add(R.id.content_frame, contentFragment)
						.commitAllowingStateLoss();
				// Runs the add right away so the new fragment exists before setCommands is called
				// on it; failures, such as the FragmentManager being unavailable, are ignored.
				fragmentManager.executePendingTransactions();
			} catch (Exception e) {
				// Ignored
			}
		}


		// After a recreation the category is chosen later, by selectCategory.
		if (currentCategory != null)
			contentFragment.setCommands(currentCategory);

		// The reveal grows a circle from the top edge, centred on phones and at the left edge on
		// tablets, out to the larger screen dimension. On a 1080×1920 phone it starts at (540, 0)
		// with radius 1920. The first reveal waits 100 ms and lasts 1500 ms, later ones start at
		// once and last 500 ms; below Lollipop a fade-in is used instead.
		contentFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					contentFrame.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// Play the circular entrance animation
						Animator reveal = ViewAnimationUtils
								.createCircularReveal(contentFrame,
										isTablet() ? 0 : screenSize.x / 2,
										0,
										0,
										Math.max(screenSize.x, screenSize.y));

						reveal.setDuration(firstAnimation ? 1500 : 500);
						reveal.start();
					} else {
						Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
						contentFrame.startAnimation(fadeIn);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, firstAnimation ? 100 : 0);

		firstAnimation = false;

		// On tablets the navigation view starts hidden behind a loading bar and is revealed once;
		// the visibility check makes later refreshes return early.
		if (isTablet()) {

			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (navigationView.getVisibility() == View.VISIBLE) return;

					ProgressBar progress = navigationView.findViewById(R.id.nav_loading);
					if (progress != null) progress.setVisibility(View.GONE);
					navigationView.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						try {
							// Play the circular entrance animation
							Animator reveal = ViewAnimationUtils
									.createCircularReveal(navigationView,
											navigationView.getWidth() / 2,
											0,
											0,
											Math.max(navigationView.getWidth(), screenSize.y));
							reveal.setDuration(1500);
							reveal.start();
						} catch (IllegalStateException e) {
							// Starting a reveal on a detached or hidden view throws
							// IllegalStateException; the reveal is skipped and the view just
							// appears.
							Log.e("MainActivity", "Tried to animate while activity was hidden");
							e.printStackTrace();
						}
					}
				}
			}, 100);
		}
	}


	/**
	 * Runnable that hides the ads once ad removal is owned.
	 */
	private Runnable adRemoveRunnable = new Runnable() {
		@Override
		public void run() {
			// Used both after a verified purchase and when the inventory shows the product already
			// owned.
			adRemoved = true;
			if (removeAdsItem != null) {
				removeAdsItem.setVisible(false);
			}
			bottomAdView.setVisibility(View.GONE);
			// The banner is destroyed as well as hidden, so it stops loading ads until the
			// activity is created again.
			bottomAdView.destroy();
		}
	};

	@Override
	public void setTitle(CharSequence title){
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// Gives the search view the toolbar item that opens it.
		searchView.setMenuItem(menu.findItem(R.id.search_action));
		removeAdsItem = menu.findItem(R.id.remove_ads_action);
		// Re-evaluated each time the menu is created, so after recreation the entry follows
		// adRemoved.
		removeAdsItem.setVisible(!adRemoved);
		return true;
	}

	/**
	 * Find a MenuItem inside the navigation drawer with the same
	 * title as {@code title}
	 * @param title The title that we are searching for
	 * @return MenuItem with the title, null if not found
	 */
	private MenuItem findMenuItemByTitle(String title){
		// Returns null before populateNavigation has built the menus.
		if (navMenu == null || categorySubMenu == null)
			return null;

		// The root menu is scanned first, which covers super-category items and the "Categories"
		// submenu item itself, and then the submenu's categories.
		for (int i = 0; i < navMenu.size(); i++) {
			MenuItem navMenuItem = navMenu.getItem(i);
			if (title.equals(navMenuItem.getTitle().toString())) {
				return navMenuItem;
			}
		}

		for (int i = 0; i < categorySubMenu.size(); i++) {
			MenuItem subMenuItem = categorySubMenu.getItem(i);
			if (title.equals(subMenuItem.getTitle().toString())) {
				return subMenuItem;
			}
		}

		return null;
	}

	/**
	 * Filter out and populate adapter with commands that
	 * match the query.
	 * @param query Search query.
	 */
	public void filterCommands(String query){
		// Before the fragment exists, filtering is skipped.
		if (contentFragment != null) {
			contentFragment.filterCommands(query);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.run_ok_google:
				startVoiceSearch();
				return true;
			case R.id.share:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_string, getPackageName()));
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, "Share this app with your friends!"));
				return true;
			// Display modes other than day mode come with ad removal: without the purchase the
			// mode is forced back to day, recreating if needed, and the purchase flow starts; with
			// it the mode dialog opens.
			case R.id.darkmode:
				if (!adRemoved) {
					if (ThemeManager.INSTANCE.getMode(this) != ThemeManager.DisplayMode.DayMode.INSTANCE) {
						ThemeManager.INSTANCE.setMode(this, ThemeManager.DisplayMode.DayMode.INSTANCE);
						recreate();
					}

					purchaseAdRemoval();
				} else {
					ThemeManager.INSTANCE.showDisplayModeDialog(this);
				}

				return adRemoved;
			case R.id.remove_ads_action:
				purchaseAdRemoval();
				return true;
			case R.id.settings:
				// Settings open only once a catalog is loaded; their result comes back to
				// onActivityResult.
				if (getData() != null){
					startActivityForResult(
							new Intent(this, SettingsActivity.class), RequestCode.SettingsActivityRequest);
					return true;
				}
				// Without data, this falls through to the rating case
			case R.id.rate_app:
				PlayStoreOpener.open(this);
				for (int i = 0; i < 3; i++)
					Toast.makeText(this, R.string.rate_note, Toast.LENGTH_LONG).show();
				return true;
			case android.R.id.home:
				// The home button opens the drawer on phones and does nothing on tablets.
				openDrawer();
				return true;
		}
		return false;
	}

	private void startVoiceSearch(){
		// Launches the assistant and counts the launch before the activity pauses, so onResume
		// sees the new count.
		AssistantLauncher.launchAssistant(this);
		AssistantLauncher.incrementOkGoogleCount(getApplicationContext());
		// Loading now gives the interstitial time to be ready when the user returns.
		loadInterstitialAd();

		showAdOnResume = true;
	}

	/**
	 * Update {@link #checkedItem} to new. Update {@link #allCommandsView}'s check
	 * to false as well.
	 * @param newItem Newly selected {@link MenuItem}
	 */
	private void selectNavItem(MenuItem newItem) {
		// Ensure that "All commands" is unchecked
		setAllCommandsChecked(false);
		// Uncheck the old MenuItem
		if (checkedItem != null) {
			checkedItem.setChecked(false);
		}
		// Check the new one
		newItem.setChecked(true);
		checkedItem = newItem;
	}

	/**
	 * Update {@link #allCommandsView}'s check state.
	 * @param isChecked True is checked, else false
	 */
	private void setAllCommandsChecked(boolean isChecked) {
		allCommandsView.setChecked(isChecked);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Marks and titles the item at once; the content switch waits for the drawer to close on
		// phones and happens immediately on tablets.
		selectNavItem(item);
		setTitle(item.getTitle());
		contentFrame.setVisibility(View.INVISIBLE);
		if (!isTablet()) {
			closeDrawer();
			pendingTitle = item.getTitle().toString();
		} else {
			cabHelper.finish();
			selectCategory(item.getTitle().toString());
		}
		return true;
	}

	@Override
	public void onIabSetupFinished(BillingResult result) {
		// If billing setup fails ads stay on and nothing else changes.
		if (!result.isSuccess()){
			Log.d("MainActivity", "Problem setting up In-app Billing: " + result);
			return;
		}

		try {
			billingHelper.queryInventoryAsync(new BillingHelper.OnInventoryListener() {
				@Override
				public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {

					if (result.isFailure()) {
						// handle error here
						Log.e("MainActivity", result.getMessage());
						return;
					} else { // does the user have the premium upgrade?
						// Without the purchase any display mode other than day is reset to day and
						// the activity recreated. Because the mode is then already day, the next
						// setup does not recreate again.
						if (!inventory.hasPurchase(adRemoveSku)) {
							if (ThemeManager.INSTANCE.getMode(MainActivity.this)
									!= ThemeManager.DisplayMode.DayMode.INSTANCE) {
								ThemeManager.INSTANCE.setMode(MainActivity.this, ThemeManager.DisplayMode.DayMode.INSTANCE);
								MainActivity.this.recreate();
							}
							return;
						}
						adRemoveRunnable.run();
					}
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Picking "All commands" follows the same path as a drawer item: mark it, hide the
		// content, then switch after the drawer closes on phones or at once on tablets.
		if (checkedItem != null) {
			checkedItem.setChecked(false);
		}
		setAllCommandsChecked(true);

		contentFrame.setVisibility(View.INVISIBLE);
		setTitle(R.string.all);

		if (!isTablet()) {
			pendingTitle = getString(R.string.all);
			closeDrawer();
		} else {
			cabHelper.finish();
			selectCategory(getString(R.string.all));
		}

	}

	public void shareCommand(Command command){
		// The command is passed whole as the "cmd" extra, so Command has to be Serializable or
		// Parcelable.
		Intent shareCommand = new Intent(this, ShareCommandActivity.class);
		shareCommand.putExtra("cmd", command);

		startActivity(shareCommand);
	}

	@Override
	public boolean onCabItemClicked(MenuItem item) {
		// Share is the only action handled here; other items go to the default context item
		// handling.
		switch (item.getItemId()) {
			case R.id.action_share:
				shareCommand(contentFragment.getCheckedCommand());
				return true;
		}

		return super.onContextItemSelected(item);
	}


	@Override public boolean onCabFinished(MaterialCab cab) {
		Log.d("MainActivity", "onCabFinished");
		// Ending the action bar also clears the selected command in the list.
		if (contentFragment != null) {
			contentFragment.clearSelection();
		}

		// Restores the normal status bar color that onCabStarted replaced.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(ContextCompat.getColor(
					getApplicationContext(), R.color.colorPrimaryDark));

		AnalyticsLogger.logContextMenuClosed(
				getApplicationContext());
		return true;
	}

	@Override public void onCabStarted(MaterialCab cab) {
		Log.d("MainActivity", "onCabStarted");

		// The status bar takes the action mode color while the action bar is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			 getWindow().setStatusBarColor(ContextCompat.getColor(
			 	getApplicationContext(), R.color.colorStatusbarActionMode));

		AnalyticsLogger.logContextMenuOpened(
				getApplicationContext());
	}

	@Override public boolean onCabCreated(MaterialCab mCab, Menu menu) {
		// Accepts the menu as inflated, so every context item stays visible.
		return true;
	}
}
