/*
 * Handles widget-tap broadcasts and launches the assistant through AssistantLauncher when the
 * action matches the one set by BaseWidgetProvider.
 */
package com.obvaren.gsa.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gsa.helpers.AssistantLauncher;

public class WidgetReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context,
                    Intent intent)
    {
        if (intent.getAction().equals("com.obvaren.gsa.WIDGET_CLICK"))
        {
            AssistantLauncher.launchAssistant(context);
        }
    }
}
