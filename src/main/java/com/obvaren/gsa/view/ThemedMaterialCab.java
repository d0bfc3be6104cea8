package com.obvaren.gsa.view;

import androidx.appcompat.app.e;

import com.obvaren.gsa.R;

/**
 * Each instance uses the same fixed resources; only id and title vary by caller.
 */
public class ThemedMaterialCab extends com.a.a.a_2
{
    public ThemedMaterialCab(e activity,
                    int id,
                    int title)
    {
        super(activity,
                        id);

        a(title);

        b(R.style.ThemeOverlay_AppCompat_Light);

        d(R.dimen.mcab_default_content_inset);

        f(R.color.colorActionModeBack);
        g(R.drawable.mcab_nav_back);
    }

    // Only finishes when the bar is currently shown.
    @Override
    public void c()
    {
        if (a())
            super.c();
    }
}
