/*
 * Widget provider variant that uses the oval widget layout.
 */
package com.obvaren.gsa.widget;

import com.obvaren.gsa.R;

public class OvalWidgetProvider extends BaseWidgetProvider
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.widget_oval;
    }
}
