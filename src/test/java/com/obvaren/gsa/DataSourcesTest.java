/*
 * Tests where the catalog comes from. serve writes the remote config and database files into a
 * temporary folder and points the gsa.stubs.data property at it, and tearDown clears the property.
 * The tests cover the remote catalog's language fallback and super-category trimming, and the
 * fallback to the embedded catalog on timeout, cancel or unparsable data. They also cover
 * CategoryLoader's embedded loading and the language set it saves.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.command.CommandCatalog;
import com.obvaren.locale.LocaleStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("gsa.stubs.data");
    }

    /** Service data with the given files; null leaves a file out. */
    private void serve(String remoteConfig, String database) throws Exception {
        // A fresh folder for each call, so a later serve fully replaces the earlier data and any
        // omitted file is absent.
        File data = folder.newFolder();
        if (remoteConfig != null) Files.write(new File(data, "remote_config.json").toPath(), remoteConfig.getBytes());
        if (database != null) Files.write(new File(data, "database.json").toPath(), database.getBytes());
        System.setProperty("gsa.stubs.data", data.getPath());
    }

    private static MainActivity launchAndWait() {
        MainActivity activity = AppRunner.launch().get();
        // 4500 ms of clock lets a load that is still pending finish, including one that ends by
        // timing out.
        AppRunner.run(4500);
        return activity;
    }

    @Test
    public void remoteCatalogFallsBackToEnglishAndTrimsSuperCategories() throws Exception {
        // Version 7 has no "fr", so English is used. The leading spaces in "  Top" make it a super
        // category, with the name trimmed, and the saved languages are the version's keys, en and
        // it, even though it is empty.
        serve("{\"json_version\": \"7\"}", "{\"7\": {\"en\": {\"categories\": {\"  Top\": [\"\", \"Hi\"], \"B\": [\"\", \"Yo *a|b*\"]}},"
                + " \"it\": {\"categories\": {}}}}");
        LocaleStore.setDataLocale(AppRunner.context(), "fr");
        CommandCatalog catalog = (CommandCatalog) launchAndWait().getData();

        assertEquals("Top", catalog.superCategories.get(0).getName());
        assertEquals("B", catalog.categories.get(0).getName());
        assertTrue(catalog.paramGroups.isEmpty());
        assertEquals(new HashSet<>(Arrays.asList("en", "it")), LanguageSet.loadFromDisk(AppRunner.context()).getLanguages().keySet());
    }

    @Test
    public void timeoutCancelAndUnparsableSnapshotLoadTheEmbeddedCatalog() throws Exception {
        // With no files nothing answers, so the load ends in the timeout and the embedded catalog.
        serve(null, null);
        launchAndWait();
        assertTrue(MainScreenTest.logged("FirebaseActivity", "Firebase timeout. Loading from embedded JSON!"));

        // A version with no database loads at once without the timeout; after
        // populateDefaultCategory("All") the embedded catalog's default category holds six items.
        serve("{\"json_version\": \"1\"}", null);
        ShadowLog.clear();
        CommandCatalog cancelled = (CommandCatalog) AppRunner.launch().get().getData();
        assertFalse(MainScreenTest.logged("FirebaseActivity", "Firebase timeout")); // loaded at once
        cancelled.populateDefaultCategory("All");
        assertEquals(6, cancelled.getDefaultCategory().getItems().size());

        // An "en" entry with no categories fails to parse, so the embedded catalog is used, with
        // its default category already holding six items.
        serve("{\"json_version\": \"1\"}", "{\"1\": {\"en\": {}}}");
        MainActivity unparsable = AppRunner.launch().get();
        assertTrue(MainScreenTest.logged("FirebaseActivity", "Unable to parse received from Firebase DataSnapshot"));
        assertEquals(6, ((CommandCatalog) unparsable.getData()).getDefaultCategory().getItems().size());
    }

    @Test
    public void embeddedCatalogFallsBackToEnglishKeepsSuperCategoriesAndSavesLanguages() {
        // Version "1" in French falls back to the embedded English catalog and saves en and de as
        // the languages on disk.
        CommandCatalog french = new CategoryLoader(AppRunner.context(), "1", "fr").loadCategories();
        assertEquals("Popular", french.superCategories.get(0).getName());
        assertEquals(2, french.categories.size());
        assertEquals(2, french.paramGroups.size());
        assertEquals(new HashSet<>(Arrays.asList("en", "de")), LanguageSet.loadFromDisk(AppRunner.context()).getLanguages().keySet());

        // The German catalog has its own names and lacks the "city" group.
        CommandCatalog german = new CategoryLoader(AppRunner.context(), "1", "de").loadCategories();
        assertEquals("Beliebt", german.superCategories.get(0).getName());
        assertFalse(german.paramGroups.containsKey("city"));
    }
}
