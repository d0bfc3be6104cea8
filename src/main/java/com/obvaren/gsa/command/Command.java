/*
 * Parses a command string into a comment (the first parenthesized text) and a raw command whose
 * *...* spans are parameters. loadParamValues splits the raw command into static-text parts and
 * parameter parts, whose values parseExpression picks from |-separated alternatives after
 * expanding _name_ group references and randA-B numbers. updateLayout mirrors the parts into
 * TextViews inside the row's flexbox, reusing existing children and hiding extras. Clicking a
 * parameterized command fades out its parameter views and then rerolls the values through
 * nextParams.
 */
package com.obvaren.gsa.command;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.obvaren.gsa.R;
import com.obvaren.gsa.RandomSource;
import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.helpers.DrawableCache;
import com.obvaren.gsa.helpers.ThemeUtils;
import com.obvaren.gsa.view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Command extends ListItem {
    /**
     * Tag set as content description on parameter TextViews so onClick can find them with
     * findViewsWithText.
     */
    public final static String paramViewContentDescription = "ParamView";
    public final static String parameterizedLayoutContentDescription = "ParameterizedLayout";
    /**
     * Matches a *...* span; group 2 is the inner text, e.g. "*red|blue*" gives "red|blue".
     */
    private static final String regex = "(\\*([^\\*]+)\\*)";

    private static final String TAG = "Command";

    /**
     * Shared by every Command: loadParamValues returns the current parts here and getCommandPart
     * reuses them, so a part must not be kept once its command reloads.
     */
    private static List<CommandPart> commandPartPool = new ArrayList<>();
    private static final Pattern paramPattern = Pattern.compile(regex, Pattern.DOTALL);
    /**
     * One LayoutParams instance, created on first use and then set on every TextView.
     */
    private static transient FlexboxLayout.LayoutParams lParams;
    /**
     * Group 2 is a ParamGroup name looked up in the catalog, e.g. "_colors_" gives "colors".
     */
    private static Pattern paramGroupPattern = Pattern.compile("(_([^_]+)_)");
    /**
     * Groups 2 and 3 are the bounds passed to RandomSource, e.g. "rand1-6" gives 1 and 6.
     */
    private static Pattern randPattern = Pattern.compile("(rand([0-9]+)-([0-9]+))");
    /**
     * Scratch list shared by all instances and cleared at the start of every parseExpression call.
     */
    private static List<String> possibleValues = new ArrayList<>();

    /**
     * Current parts in display order; it stays empty until the first load.
     */
    public List<CommandPart> parts;
    private String rawCommand;
    private String comment;

    private transient List<TextView> textViews;

    /**
     * Last value picked for each parameter expression, used by parseExpression to avoid repeating
     * it.
     */
    private HashMap<String, String> prevVals;

    public Command(Context context, String cmd) {
        super(context, cmd);
        Pattern commentPattern = Pattern.compile("(\\(([^)]+)\\))");

        // Only the first parenthesized text becomes the comment, while the replaceAll below strips
        // every such span, e.g. "set timer (kitchen)" gives comment "kitchen" and raw command "set
        // timer".
        Matcher matcher = commentPattern.matcher(cmd);
        String cmt = "";
        if (matcher.find()) {
            cmt = matcher.group(2);
        }

        rawCommand = cmd.replaceAll("(\\([^)]+\\))", "").trim();

        comment = cmt;

        parts = new ArrayList<>();

        prevVals = new HashMap<>();

        textViews = new ArrayList<>();
    }

    @Override
    public void attachToLayout(CheckableLinearLayout layout) {
        if (layout == null) {
            throw new IllegalArgumentException("Layout to bind to cannot be null!");
        }

        // textViews is transient, so it is null after deserialization and must be recreated before
        // updateLayout uses it.
        if (textViews == null) {
            textViews = new ArrayList<>();
        }

        setLayout(layout);

        TextView commentView = layout.findViewById(R.id.commentView);

        // Values are picked on the first attach only; later attaches redisplay the same values.
        if (parts.size() == 0) {
            loadParamValues();
        }

        commentView.setText(comment);

        // hasParams depends on parts being loaded by the step above.
        layout.setContentDescription(hasParams() ? parameterizedLayoutContentDescription : "");

        updateLayout();
    }

    @Override
    public void detachFromLayout() {
        super.detachFromLayout();
    }

    public String getRawCommand() {
        return rawCommand;
    }

    public String getStaticText(boolean useElipses) {
        // With ellipses, "play *a|b* now" gives "play ... now"; without them, the doubled space
        // left behind collapses to give "play now".
        return rawCommand.replaceAll("(\\*[^*]+\\*)", useElipses ? "..." : "").replaceAll("([ ]{2,})", " ").trim();
    }

    private FlexboxLayout getFlowLayout() {
        return getLayout().findViewById(R.id.cmdFlow);
    }

    public void nextParams() {
        loadParamValues();
        updateLayout();
    }

    public boolean hasParams() {
        for (CommandPart part : parts) {
            if (part.isParameter()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parameter parts get a new Drawable built from the cached theme background's constant state
     * and inverse text; static parts get no background and normal text.
     */
    private static void updateTextView(TextView tv, CommandPart part) {
        tv.setText(part.getValue());
        int bgId = ThemeUtils.getThemeDrawableId(tv.getContext(), R.attr.param_bg_drawable);

        Drawable drawable = DrawableCache.getInstance(tv.getContext()).getDrawableById(bgId).getConstantState().newDrawable();

        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            tv.setBackground(!part.isParameter() ? null : drawable);
        } else {
            tv.setBackgroundDrawable(!part.isParameter() ? null : drawable);
        }

        if (part.isParameter()) {
            tv.setContentDescription(paramViewContentDescription);
        } else {
            tv.setContentDescription("");
        }

        tv.setTextAppearance(tv.getContext(), part.isParameter() ? android.R.style.TextAppearance_Inverse : android.R.style.TextAppearance);
        if (lParams == null) {
            lParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(0, 0, 0, 10);
        }

        tv.setLayoutParams(lParams);

        tv.setPadding(5, 0, 5, 0);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        tv.setSingleLine(false);
    }

    @Override
    public boolean showInSearch(String query) {
        return containsText(query);
    }

    @Override
    public boolean isCategorySpecific() {
        return false;
    }

    @Override
    public boolean selectable() {
        return true;
    }

    @Override
    public View inflateLayout(LayoutInflater inf, ViewGroup parent) {
        return inf.inflate(R.layout.item_command, parent, false);
    }

    @Override
    public boolean onClick(View v) {
        // A command with no '*' has nothing to reroll, so the click is not handled.
        if (!rawString.contains("*")) {
            return false;
        }
        setLayout((CheckableLinearLayout) v);

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(600);

        // Rerolling waits for the fade-out to end, so the new values replace views that have
        // already faded.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nextParams();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (getLayout() != null) {
            // Parameter views are tagged through their content description
            ArrayList<View> txtViews = new ArrayList<View>();
            // Only views tagged by updateTextView as parameters are animated; static text stays
            // visible.
            getLayout().findViewsWithText(txtViews, paramViewContentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

            for (View tv : txtViews) {
                tv.startAnimation(fadeOut);
            }
        }

        return true;
    }

    private boolean containsText(String text) {
        // Case-insensitive match against the comment or the composed text, which includes the
        // current parameter values.
        String txtLower = text.toLowerCase();

        return getComment().toLowerCase().contains(txtLower) || getComposedText().toLowerCase().contains(txtLower);
    }

    public String getComposedText() {
        // Loads the parts if needed, e.g. when search runs before the item has ever been attached.
        if (parts.size() == 0) {
            loadParamValues();
        }
        StringBuilder builder = new StringBuilder();
        for (CommandPart p : parts) {
            // Each part is trimmed and followed by one space, so the result always ends with a
            // space when there are parts.
            builder.append(p.getValue().trim());
            builder.append(" ");
        }
        return builder.toString();
    }

    public String getComment() {
        return comment;
    }

    private void updateLayout() {
        if (getLayout() == null) {
            return;
        }

        int layoutChildCount = getFlowLayout().getChildCount();

        // Views are only ever added, never removed; when the layout already has more children than
        // there are parts, delta is negative and the surplus is hidden further down.
        int delta = parts.size() - layoutChildCount;

        for (int i = 1; i <= delta; i++) {
            TextView newTv = new TextView(getFlowLayout().getContext());
            getFlowLayout().addView(newTv);
            textViews.add(newTv);
        }

        // The list is rebuilt from the flexbox children so that index i always matches child i,
        // including views created earlier for another command bound to the same layout.
        textViews.clear();

        for (int i = 0; i < getFlowLayout().getChildCount(); i++) {
            TextView tv = (TextView) getFlowLayout().getChildAt(i);
            textViews.add(tv);
        }

        for (int i = 0; i < parts.size(); i++) {
            TextView tv = textViews.get(i);
            updateTextView(tv, parts.get(i));
            tv.setVisibility(View.VISIBLE);
        }

        for (int i = parts.size(); i < getFlowLayout().getChildCount(); i++) {
            TextView tv2 = (TextView) getFlowLayout().getChildAt(i);
            tv2.setVisibility(View.GONE);
        }
        getFlowLayout().invalidate();
    }

    private void loadParamValues() {
        // The old parts go back to the shared pool before the new ones are drawn from it.
        commandPartPool.addAll(parts);
        parts.clear();

        Matcher m = paramPattern.matcher(rawCommand);

        // split[0] is the text before the first '*', e.g. "say *hi|yo* there" gives "say "; a
        // command starting with '*' yields an empty first piece, which is skipped.
        String[] split = rawCommand.split("\\*");

        String firstPart = split[0];

        if (firstPart.length() > 0) {
            parts.add(getCommandPart(firstPart, false));
        }

        // -1 means no parameter has been seen yet; the text before the first parameter comes from
        // split[0], so in-between text is only added from the second match on.
        int previousTokenEnd = -1;

        while (m.find()) {
            String paramChoice = m.group(2);

            String val = parseExpression(paramChoice);

            if (previousTokenEnd != -1) {
                String beforeParam = rawCommand.substring(previousTokenEnd, m.start(1));
                parts.add(getCommandPart(beforeParam, false));
            }

            CommandPart part = getCommandPart(val, true);
            parts.add(part);

            previousTokenEnd = m.end(1);
        }

        // Adds the text after the last parameter; a command with no parameters stays as the single
        // split[0] part.
        if (previousTokenEnd < rawCommand.length() && previousTokenEnd != -1) {
            String lastPart = rawCommand.substring(previousTokenEnd, rawCommand.length());
            CommandPart part = getCommandPart(lastPart, false);
            parts.add(part);
        }
    }

    /**
     * Takes the last pooled part and overwrites both of its fields; a new part is created only
     * when the pool is empty.
     */
    private CommandPart getCommandPart(String text, boolean isParam) {
        if (!commandPartPool.isEmpty()) {
            CommandPart part = commandPartPool.get(commandPartPool.size() - 1);
            commandPartPool.remove(commandPartPool.size() - 1);
            part.value = text;
            part.parameter = isParam;
            return part;
        } else {
            return new CommandPart(text, isParam);
        }
    }

    /**
     * Without catalog data, "Your text" is returned and no value is recorded.
     */
    private String parseExpression(String expr) {


        possibleValues.clear();

        // e.g. "red|_colors_|rand1-9" gives three alternatives, and every alternative is expanded
        // on each call even though only one is used.
        String[] split = expr.split("\\|");

        if (MainActivity.instance.getData() == null) {
            return "Your text";
        }

        for (String token : split) {
            Matcher groupMatcher = paramGroupPattern.matcher(token);

            while (groupMatcher.find()) {
                String groupName = groupMatcher.group(2);
                String groupID = groupMatcher.group(1);
                ParamGroup grp = ((CommandCatalog) MainActivity.instance.getData()).paramGroups.get(groupName);
                // An unknown group name becomes an empty string; getNext is keyed by the whole
                // expression, so the group avoids repeats per expression.
                String groupVal = grp != null ? grp.getNext(expr) : "";
                // quote and quoteReplacement make replaceFirst treat the group marker and the
                // value as literal text rather than regex syntax.
                token = token.replaceFirst(Pattern.quote(groupID), Matcher.quoteReplacement(groupVal));
            }

            Matcher randMatcher = randPattern.matcher(token);

            while (randMatcher.find()) {
                String randID = randMatcher.group(1);

                int bound1 = Integer.parseInt(randMatcher.group(2));
                // parseInt throws NumberFormatException for bounds too large for an int.
                int bound2 = Integer.parseInt(randMatcher.group(3));

                int rv = RandomSource.getInstance().nextInt(bound1, bound2);

                token = token.replaceFirst(Pattern.quote(randID), String.valueOf(rv));
            }

            possibleValues.add(token);
        }

        int index = RandomSource.getInstance().nextInt(0, possibleValues.size() - 1);

        // If the pick equals the previous value, the next index is used, wrapping to 0: with three
        // options and "blue" drawn again at index 2, index 0 is chosen; with one option the value
        // repeats.
        if (prevVals.containsKey(expr)) {
            if (prevVals.get(expr).equals(possibleValues.get(index))) {
                index++;

                if (index >= possibleValues.size()) {
                    index = 0;
                }
            }
        }

        String value = possibleValues.get(index);

        prevVals.put(expr, value);

        return value;
    }
}
