/*
 * Drives MainActivity under Robolectric through two start-up flows: the three-step showcase guide
 * shown on first run, and the rating dialog that appears on the fourth start and writes feedback
 * to disk. Both tests start the activity through AppRunner. The rating test points the
 * gsa.stubs.data system property at a temporary folder so the written feedback file can be read
 * back, and tearDown clears that property afterwards.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.helpers.ThemeManager;
import com.obvaren.locale.FirstRunPrefs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class FirstRunAndRatingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // System properties are global to the JVM, so leaving this set would change where later
        // tests in the same run read and write data.
        System.clearProperty("gsa.stubs.data");
    }

    /**
     * Looks only at direct children of the window's decor view and returns the first showcase
     * found, or null when no guide step is on screen.
     */
    private static MaterialShowcaseView step(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) return (MaterialShowcaseView) decor.getChildAt(i);
        return null;
    }

    @Test
    public void firstRunGuideStepsThroughDrawerParameterAndMicThenHelpRestartsIt() {
        ThemeManager.INSTANCE.setMode(AppRunner.context(), ThemeManager.DisplayMode.DayMode.INSTANCE);
        ActivityController<MainActivity> controller = AppRunner.start();
        MainActivity activity = controller.get();
        AppRunner.run(2000);
        // Steps are expected in this exact order. Each one is read and hidden, and
        // AppRunner.run(100) is called before the next lookup.
        for (String title : new String[] {"Categories", "Parameters", "Voice search"}) {
            MaterialShowcaseView step = step(activity);
            assertNotNull(title, step);
            // The title is read from the first child of the showcase's first child, cast to
            // LinearLayout. A different layout inside the library view fails with a
            // ClassCastException rather than an assertion.
            assertTrue(title, ((android.widget.TextView) ((LinearLayout) step.getChildAt(0)).getChildAt(0)).getText().toString().equals(title));
            step.hide();
            AppRunner.run(100);
        }
        assertNull(step(activity));
        assertFalse(FirstRunPrefs.isFirstRun(activity));

        // The guide is reopened through the settings screen: the test answers the pending settings
        // request with RESULT_OK and a show_help extra, and expects a step to be shown again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("show_help", true));
        AppRunner.run(2000);
        assertNotNull(step(activity));
    }

    @Test
    public void ratingDialogOnFourthStartUploadsFeedbackOfMoreThanTwoWords() throws Exception {
        File data = folder.newFolder("data");
        System.setProperty("gsa.stubs.data", data.getPath());
        // With the first-run flag cleared, three complete start-to-destroy cycles pass without any
        // dialog, and the fourth start shows one.
        FirstRunPrefs.setFirstRun(AppRunner.context(), false);
        for (int start = 1; start <= 3; start++) {
            AppRunner.start().pause().stop().destroy();
            assertNull(ShadowDialog.getLatestDialog());
        }
        AppRunner.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Children of the dialog's root layout are addressed by index: 1 is the rating bar, 2 the
        // feedback text and 3 the submit button, which is expected to be visible once three words
        // are entered.
        LinearLayout layout = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((RatingBar) layout.getChildAt(1)).setRating(2);
        ((EditText) layout.getChildAt(2)).setText("  far too slow  ");
        assertEquals(View.VISIBLE, layout.getChildAt(3).getVisibility());
        ((Button) layout.getChildAt(3)).performClick();
        assertFalse(dialog.isShowing());

        File[] uploads = new File(data, "storage/feedback").listFiles();
        assertEquals(1, uploads.length);
        // The file name ends with a dash, the hash of the trimmed text and .txt, so the spaces
        // typed around the feedback are not part of the hashed value.
        assertTrue(uploads[0].getName(), uploads[0].getName().matches(".+-" + "far too slow".hashCode() + "\\.txt"));
        List<String> lines = Files.readAllLines(uploads[0].toPath());
        // The file starts with a Model line, has a Date line fourth and ends with the trimmed
        // feedback text.
        assertEquals("Model: " + Build.MODEL, lines.get(0));
        assertTrue(lines.get(3).startsWith("Date: "));
        assertEquals("far too slow", lines.get(lines.size() - 1));
    }
}
