/*
 * Models one command entry whose text can hold parameter expressions between asterisks, and shows
 * it as a row of TextViews in a FlexboxLayout. The constructor splits off a parenthesized comment.
 * loadParamValues then cuts the command into static and parameter CommandParts, resolving each
 * expression through parseExpression with ParamGroup lookups and random numbers. updateLayout maps
 * the parts onto child TextViews in order, and a click fades the row out, rolls new values and
 * fades it back in. The part pool, the candidate list and the layout params are static, so every
 * command shares them.
 */
package com.obvaren.gsa.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.obvaren.gsa.util.DrawableFactory;
import com.obvaren.gsa.view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Command extends ListItem {

    private static final String TAG = "Command";
    /**
     * Static and shared by all commands; each constructor sets it, and updateTextView loads it
     * when it is still 0.
     */
    private static int colorForeground;
    private String comment;

    /**
     * Transient, so it is null after deserialization; attachToLayout recreates it and updateLayout
     * refills it with the flow layout's children in order.
     */
    public transient List<TextView> textViews;

    private String rawCommand;
    /**
     * Matches a parameter expression, meaning non-empty text without asterisks between two
     * asterisks; group 2 is the inner text.
     */
    private static final String regex =
            "(\\*([^\\*]+)\\*)";
    /**
     * One LayoutParams object shared by every TextView of every command, created on first use with
     * a 10 px bottom margin.
     */
    private static transient FlexboxLayout.LayoutParams lParams;
    /**
     * Set as the content description of parameter TextViews; static text views get an empty one.
     */
    public static String paramViewContentDescription = "ParamView";

    // Command pieced together
    public List<CommandPart> parts;
    /**
     * Shared by all commands: loadParamValues hands a command's old parts back here and
     * getCommandPart reuses them, so a CommandPart may later belong to another command.
     */
    private static List<CommandPart> commandPartPool = new ArrayList<>();

    // Last chosen value per expression, so the next pick differs from it
    private HashMap<String, String> prevVals;


    // Parsing and handling expressions and formatting
    private static final Pattern p = Pattern.compile(regex, Pattern.DOTALL);
    /**
     * Matches a _name_ reference to a ParamGroup; group 2 is the name.
     */
    private static Pattern  paramGroupPattern = Pattern.compile("(_([^_]+)_)");
    /**
     * Matches randA-B with decimal bounds, such as rand1-10; groups 2 and 3 are the bounds.
     */
    private static Pattern randPattern = Pattern.compile("(rand([0-9]+)-([0-9]+))");
    /**
     * Scratch list of candidates for one expression, cleared at the start of every parseExpression
     * call.
     */
    private static List<String> possibleValues = new ArrayList<>();


    public Command(Context context, String rawDbString) {
        super(context, rawDbString);

        String regex = "(\\(([^)]+)\\))";
        Pattern p = Pattern.compile(regex);

        // Example: "call home (opens dialer)" gives comment "opens dialer" and rawCommand "call
        // home". Only the first parenthesized text becomes the comment, but all such text is
        // removed.
        Matcher m = p.matcher(rawDbString);
        String comment = "";
        if (m.find()) {
            comment = m.group(2);
        }

        this.rawCommand =
                rawDbString.replaceAll(
                        "(\\([^)]+\\))",
                        "")
                        .trim();
        this.comment = comment;
        this.parts = new ArrayList<>();
        this.prevVals = new HashMap<>();
        this.textViews = new ArrayList<>();
        Command.colorForeground = ContextCompat.getColor(context, R.color.colorForeground);
    }

    @Override
    public boolean selectable() {
        return true;
    }

    @Override
    public void attachToLayout(@NonNull CheckableLinearLayout v) {
        if (v == null) {
            throw new IllegalArgumentException("Layout to bind to cannot be null!");
        }
        if (textViews == null) {
            textViews = new ArrayList<>();
        }

        setLayout(v);

        TextView commentView = v.findViewById(R.id.commentView);
        // Parts are built only once, so binding the item to a row again shows the values already
        // chosen instead of rolling new ones.
        if (parts.size() == 0) {
            loadParamValues();
        }
        commentView.setText(comment);
        updateLayout();


    }

    @Override
    public void detachFromLayout() {
        super.detachFromLayout();
    }

    public String getRawCommand() {
        return rawCommand;
    }


    /**
     * Example: "set *5|10* minutes" gives "set ... minutes" with placeholders and "set minutes"
     * without, after runs of spaces collapse to one.
     */
    public String getStaticText(boolean placeholders) {
        return rawCommand
                .replaceAll("(\\*[^*]+\\*)", placeholders? "..." : "")
                .replaceAll("([ ]{2,})", " ")
                .trim();
    }

    @Nullable
    private FlexboxLayout getFlowLayout() {
        return getLayout().findViewById(R.id.cmdFlow);
    }


    public void nextParams() {
        loadParamValues();
        updateLayout();
    }


    private static void updateTextView(@NonNull TextView tv, CommandPart withPart) {
        if (colorForeground == 0) {
            colorForeground = ContextCompat.getColor(tv.getContext(), R.color.colorForeground);
        }
        tv.setTextColor(Command.colorForeground);
        tv.setText(withPart.getValue());
        // newDrawable from the constant state gives each view its own Drawable object built from
        // the same resource.
        final Drawable drawable = DrawableFactory.getInstance(tv.getContext()).getDrawable(R.drawable.parambg).getConstantState().newDrawable();
        // setBackground exists only from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tv.setBackground(!withPart.isParameter()? null :  drawable);
        } else {
            tv.setBackgroundDrawable(!withPart.isParameter()? null :  drawable);
        }
        if (withPart.isParameter()) {
            tv.setContentDescription(paramViewContentDescription);
        } else {
            tv.setContentDescription("");
        }
        if (lParams == null) {
            lParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(0,0,0, 10);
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
    public View inflateLayout(@NonNull LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_command, parent, false);
    }

    @Override
    public boolean onClick(View v) {
        // Without an asterisk there are no parameters to roll, so the click is not consumed.
        if (!rawString.contains("*")) {
            return false;
        }
        setLayout((CheckableLinearLayout) v);
        final AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
        animIn.setDuration(300);

        final AlphaAnimation animOut = new AlphaAnimation(1.0f, 0.0f);
        animOut.setDuration(300);

        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs after the 300 ms fade-out; the null check skips the fade-in when the item
                // was detached while fading.
                Command.this.nextParams();
                if (Command.this.getLayout() != null) {
                    Command.this.getLayout().startAnimation(animIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        if (getLayout() != null) {
            getLayout().startAnimation(animOut);
        }
        return true;
    }

    @Override
    public boolean isCategorySpecific() {
        return false;
    }

    private boolean containsText(String query) {
        // Both sides are lower-cased with the default locale. The composed text holds the
        // currently chosen parameter values, so a match can depend on them.
        query = query.toLowerCase();
        return (getComment().toLowerCase().contains(query) ||
                this.getComposedText().toLowerCase().contains(query));
    }

    /**
     * Joins the trimmed parts with single spaces and leaves a trailing space: the parts "set a
     * timer for ", "5" and " minutes" give "set a timer for 5 minutes ".
     */
    public String getComposedText() {
        if (parts.size() == 0) {
            loadParamValues();
        }
        StringBuilder sb = new StringBuilder();
        for (CommandPart p : parts) {
            sb.append(p.getValue().trim());
            sb.append(" ");
        }
        return sb.toString();
    }

    public String getComment() {
        return comment;
    }


    private void updateLayout() {
        if (getLayout() == null) {
            return;
        }
        // Example: 3 parts and 5 children give viewsToAdd -2, so nothing is added and children 3
        // and 4 are hidden below; 5 parts and 3 children add 2 views.
        int viewsAvailable = getFlowLayout().getChildCount();
        int viewsNeeded = parts.size();
        int viewsToAdd = viewsNeeded- viewsAvailable;
        for(int i = 1; i<= viewsToAdd; i++) {
            TextView tv = new TextView(getFlowLayout().getContext());
            getFlowLayout().addView(tv);
            textViews.add(tv);
        }

        // Rebuilt from the layout's children so that index i always matches child i; every child
        // is cast to TextView.
        textViews.clear();

        for(int i = 0; i<getFlowLayout().getChildCount(); i++) {
            TextView tv = (TextView) getFlowLayout().getChildAt(i);
            textViews.add(tv);
        }

        for(int i= 0; i< parts.size(); i++) {
            TextView tv = textViews.get(i);
            updateTextView(tv, parts.get(i));
            tv.setVisibility(View.VISIBLE);
        }

        //Setting obsolete TV's to gone
        for(int i= parts.size(); i< getFlowLayout().getChildCount(); i++){
            TextView tv = (TextView) getFlowLayout().getChildAt(i);
            tv.setVisibility(View.GONE);
        }

        getFlowLayout().invalidate();
    }


    /**
     * Example: "set a timer for *rand1-10* minutes" gives the static part "set a timer for ", one
     * parameter part holding a number, and the static part " minutes".
     */
    private void loadParamValues() {
        commandPartPool.addAll(parts);
        parts.clear();
        Matcher m = p.matcher(rawCommand);
        // This is the text before the first asterisk. It is empty when the command starts with a
        // parameter and is the whole command when there is none.
        String firstText = rawCommand.split("\\*")[0];
        if (firstText.length() > 0) {
            parts.add(getCommandPart(firstText, false));
        }
        int lastSpanEnd = -1;
        CommandPart pr;
        while (m.find()) {
            String expression = m.group(2);
            String expVal = parseExpression(expression);
            // Text between expressions is added only from the second match on, because the text
            // before the first match was added above.
            if(lastSpanEnd!= -1) {
                String s = rawCommand.substring(lastSpanEnd, m.start(1));
                pr = getCommandPart(s, false);
                parts.add(pr);
            }
            CommandPart s = getCommandPart(expVal, true);
            parts.add(s);
            lastSpanEnd = m.end(1);
        }
        // This is the tail after the last expression. A command with no expressions keeps
        // lastSpanEnd at -1, so its text is not added twice.
        if(lastSpanEnd < rawCommand.length() && lastSpanEnd != -1) {
            CommandPart c = getCommandPart(rawCommand.substring(lastSpanEnd, rawCommand.length()), false);
            parts.add(c);
        }
    }

    /**
     * Takes the most recently returned part from the end of the shared pool and overwrites both
     * fields, or creates a new part when the pool is empty.
     */
    private CommandPart getCommandPart(String value, boolean parameter) {
        CommandPart part;
        if (!commandPartPool.isEmpty()) {
            part = commandPartPool.get(commandPartPool.size()-1);
            commandPartPool.remove(commandPartPool.size()-1);
            part.value = value;
            part.parameter = parameter;
        } else {
            part = new CommandPart(value, parameter);
        }
        return part;
    }


    /**
     * Returns one alternative of the |-separated expression after substitution. For example,
     * "5|10" yields the candidates "5" and "10".
     */
    private String parseExpression(String expression) {
        possibleValues.clear();
        String[] orParts = expression.split("\\|");
        String value;
        // Without loaded data, every expression shows a fixed placeholder and the pick history
        // stays unchanged.
        if(MainActivity.instance.getData() == null) {
            return "Your text";
        }
        for (String part: orParts) {
            Matcher groupMatcher = paramGroupPattern.matcher(part);
            while (groupMatcher.find()) {
                String wrapped = groupMatcher.group(1);
                String groupName = groupMatcher.group(2);
                ParamGroup group = ((DataSet) MainActivity.instance.getData()).paramGroups.get(groupName);
                String groupValue;
                //If a paramGroup with this name does not exist, we don't substitute anything
                if (group != null) {
                    // The group's repeat check is keyed by the whole expression, not by the group
                    // name.
                    groupValue = group.getNext(expression);
                } else {
                    groupValue = "";
                }
                // Replaces only the first occurrence, quoted so the value is inserted literally.
                // The matcher keeps scanning the unchanged text, so each further reference
                // replaces the next remaining occurrence.
                part = part.replaceFirst(Pattern.quote(wrapped), Matcher.quoteReplacement(groupValue));
            }
            Matcher randMatcher = randPattern.matcher(part);
            while (randMatcher.find()) {
                String replacement = randMatcher.group(1);
                // Integer.parseInt throws NumberFormatException for bounds beyond the int range.
                int min = Integer.parseInt(randMatcher.group(2));
                int max = Integer.parseInt(randMatcher.group(3));
                int val = RandomSource.getInstance().nextInt(min, max);
                part = part.replaceFirst(Pattern.quote(replacement), String.valueOf(val));
            }
            possibleValues.add(part);
        }
        // If the pick equals this expression's previous value, the next candidate is taken,
        // wrapping to the first: with candidates a, b, c, previous value c and pick 2, the result
        // is a. With one candidate, the value repeats.
        int index = RandomSource.getInstance().nextInt(0, possibleValues.size() - 1);
        if (prevVals.containsKey(expression)) {
            String prevVal = prevVals.get(expression);
            if (prevVal.equals(possibleValues.get(index))) {
                index = (index + 1 < possibleValues.size()) ? index + 1 : 0;
            }
        }
        value = possibleValues.get(index);
        prevVals.put(expression, value);
        return value;
    }
}
