package com.obvaren.gsa.view;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialcab.MaterialCab;

import com.obvaren.gsa.R;

/**
 * Each instance uses the same fixed resources; only id and menu vary by caller.
 */
public class ThemedMaterialCab extends MaterialCab
{
    public ThemedMaterialCab(AppCompatActivity activity,
                    int id,
                    int menuRes)
    {
        super(activity,
                        id);

        setMenu(menuRes);

        setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);

        setContentInsetStartRes(R.dimen.mcab_default_content_inset);

        setBackgroundColorRes(R.color.colorActionModeBack);
        setCloseDrawableRes(R.drawable.mcab_nav_back);
    }

    // Only finishes when the bar is currently shown.
    @Override
    public void finish()
    {
        if (isActive())
            super.finish();
    }
}
