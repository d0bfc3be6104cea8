/*
 * Tests command rows in a launched MainActivity: a tap redraws a row's values, the last row is a
 * link that opens its URL, and visible rows redraw by themselves while resumed. It also checks how
 * ItemFactory splits a raw line into parts, comment, alternatives, parameter groups and random
 * numbers. Finally it checks that ParamGroup avoids immediate repeats and that RandomSource
 * includes both bounds.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.command.Command;
import com.obvaren.gsa.command.CommandCatalog;
import com.obvaren.gsa.command.ItemFactory;
import com.obvaren.gsa.command.LinkItem;
import com.obvaren.gsa.command.ListItem;
import com.obvaren.gsa.command.ParamGroup;
import com.obvaren.gsa.item.HeaderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CommandRowsTest {

    /** Binds a command to a fresh row, as the list does, and gives the text shown. */
    private static String shown(MainActivity activity, Command command) {
        // Inflating with no parent and attaching, as the adapter does, binds values to the row, so
        // getComposedText shows them.
        command.attachToLayout((com.obvaren.gsa.view.CheckableLinearLayout)
                command.inflateLayout(activity.getLayoutInflater(), null));
        return command.getComposedText();
    }

    private static String shownRows(ListView list) {
        StringBuilder text = new StringBuilder();
        // Only rows up to the last visible one are joined, each ending with '|', so a change in
        // any visible command changes the string.
        for (int i = 0; i <= list.getLastVisiblePosition(); i++)
            if (list.getAdapter().getItem(i) instanceof Command)
                text.append(((Command) list.getAdapter().getItem(i)).getComposedText()).append('|');
        return text.toString();
    }

    @Test
    public void tapsRedrawValuesAndOpenLinksAndVisibleRowsRedrawEveryTwoSeconds() {
        ActivityController<MainActivity> controller = AppRunner.launch();
        MainActivity activity = controller.get();
        ListView list = AppRunner.fragment(activity).commandList;
        controller.pause(); // the redraw chain stops while the list is not shown
        // 2100 ms is longer than one two-second period, yet the paused list does not redraw, so
        // the change checked below comes only from the tap.
        AppRunner.run(2100);
        int row = 0; // "Turn *on|off* the lights"
        Command command = (Command) list.getAdapter().getItem(row);
        String first = command.getComposedText();
        list.performItemClick(list.getChildAt(row), row, row);
        AppRunner.run(1000);
        assertNotEquals(first, command.getComposedText());

        // The last adapter row; ListView children exist only for visible rows, so after scrolling
        // it into view its child index is its position minus the first visible position.
        int link = list.getAdapter().getCount() - 1;
        list.setSelection(link);
        AppRunner.run(300);
        ListItem item = (ListItem) list.getAdapter().getItem(link);
        assertTrue(item instanceof LinkItem);
        item.onClick(list.getChildAt(link - list.getFirstVisiblePosition()));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The shadow records the intent that the link's onClick started.
        assertEquals("https://obvaren.example/help", opened.getDataString());

        // Back at the top and resumed, the chain restarts; up to 20 polls of 500 ms give 10 s of
        // clock, several periods, to see a change.
        list.setSelection(0);
        controller.resume();
        AppRunner.run(300);
        String previous = shownRows(list);
        boolean redrawn = false;
        for (int i = 0; i < 20 && !redrawn; i++) {
            AppRunner.run(500);
            redrawn = !previous.equals(shownRows(list));
        }
        assertTrue(redrawn);
    }

    @Test
    public void parserSplitsPartsCommentAlternativesGroupsAndNumbers() {
        MainActivity activity = AppRunner.launch().get();
        ((CommandCatalog) activity.getData()).paramGroups.put("fruit",
                new ParamGroup(new ArrayList<>(Arrays.asList("apple", "pear"))));
        ((CommandCatalog) activity.getData()).paramGroups.put("price",
                new ParamGroup(new ArrayList<>(Arrays.asList("$5"))));

        // Parts come out as "Buy ", the fruit group, " for ", rand2-4 and " coins now", five in
        // all. The trailing "(Shopping)" becomes the comment, and the static text shows each
        // parameter as "...".
        Command command = (Command) ItemFactory.create(activity, "Buy *_fruit_* for *rand2-4* coins now (Shopping)");
        String text = shown(activity, command);
        assertEquals("Shopping", command.getComment());
        assertEquals("Buy ... for ... coins now", command.getStaticText(true));
        assertEquals(5, command.parts.size());
        assertTrue(command.parts.get(1).isParameter() && !command.parts.get(2).isParameter());
        // The composed text ends with a space, and rand2-4 gives 2, 3 or 4 because both bounds are
        // included.
        assertTrue(text, text.matches("Buy (apple|pear) for [234] coins now "));

        Command alternatives = (Command) ItemFactory.create(activity, "Say *a|b|c*");
        String last = shown(activity, alternatives);
        // Thirty redraws in a row never repeat the previous alternative.
        for (int i = 0; i < 30; i++) {
            alternatives.nextParams();
            assertNotEquals(last, last = alternatives.getComposedText());
        }

        Command unknown = (Command) ItemFactory.create(activity, "Open *_nothing_*");
        // An unknown group yields an empty value, so only the surrounding spaces remain, while a
        // one-value group always gives that value.
        assertEquals("Open  ", shown(activity, unknown));
        assertEquals("Pay $5 ", shown(activity, (Command) ItemFactory.create(activity, "Pay *_price_*")));
        // Leading spaces make a header and @...@ makes a link; a link without a target returns
        // false from onClick.
        assertTrue(ItemFactory.create(activity, "  Header") instanceof HeaderItem);
        assertTrue(ItemFactory.create(activity, "@Help (http://x)@") instanceof LinkItem);
        assertFalse(ItemFactory.create(activity, "@Help@").onClick(new View(activity))); // no target
    }

    @Test
    public void paramGroupNeverRepeatsForAnExpressionAndRandomBoundsAreInclusive() {
        // getNext remembers the last value per expression key: with two values consecutive calls
        // alternate, and with one value repeats are allowed.
        ParamGroup group = new ParamGroup(new ArrayList<>(Arrays.asList("x", "y")));
        String last = group.getNext("e");
        for (int i = 0; i < 30; i++) assertNotEquals(last, last = group.getNext("e"));
        ParamGroup single = new ParamGroup(new ArrayList<>(Arrays.asList("only")));
        assertEquals("only", single.getNext("e"));
        assertEquals("only", single.getNext("e"));

        Set<Integer> seen = new HashSet<>();
        // 200 draws from 1..3 should hit both bounds; missing any one value has a chance of about
        // 3 × (2/3)^200.
        for (int i = 0; i < 200; i++) seen.add(RandomSource.getInstance().nextInt(1, 3));
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), seen);
    }
}
