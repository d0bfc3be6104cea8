/*
 * A LinearLayout that shows a checked state by swapping its background: a fixed selector color
 * when checked, and the theme's selectable-item background otherwise. Both backgrounds are
 * resolved once in the constructor and reused by every setChecked call.
 */
package com.obvaren.gsa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.obvaren.gsa.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable
{
    private final Drawable defaultBackground;

    private final int checkedBackgroundColor;

    public CheckableLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Resolves the theme's selectableItemBackground attribute; index 0 in getDrawable below
        // refers to the single entry of this array.
        TypedArray styledAttributes = context.obtainStyledAttributes(new int[] {
                        android.R.attr.selectableItemBackground
                                                                              });

        defaultBackground = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        checkedBackgroundColor = ContextCompat.getColor(context,
                        R.color.colorSelector);
    }

    @Override
    public void setChecked(boolean checked)
    {
        if (checked)
        {
            setBackgroundColor(checkedBackgroundColor);
        }
        else
        {
            // setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
            // the deprecated setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                setBackground(defaultBackground);
            }
            else
            {
                setBackgroundDrawable(defaultBackground);
            }
        }
    }

    // The checked state is not stored; only the background reflects it.
    @Override
    public boolean isChecked()
    {
        return false;
    }

    @Override
    public void toggle()
    {
        setChecked(!isChecked());
    }
}
