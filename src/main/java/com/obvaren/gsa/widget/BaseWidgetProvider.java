/*
 * Home-screen widget provider that, for each widget id being updated, builds the layout the
 * subclass names and wires a tap on its wrapper view to a broadcast handled by WidgetReceiver.
 * Subclasses differ only in the layout they return.
 */
package com.obvaren.gsa.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obvaren.gsa.R;

public abstract class BaseWidgetProvider extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context,
                    AppWidgetManager
                            appWidgetManager,
                    int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds)
        {
            RemoteViews view = new RemoteViews(context.getPackageName(),
                            getLayoutId());

            Intent intent = new Intent(context,
                            WidgetReceiver.class);
            // This action string must equal the one WidgetReceiver compares against, or taps on
            // the widget are ignored.
            intent.setAction("com.obvaren.gsa.WIDGET_CLICK");
            view.setOnClickPendingIntent(R.id.widget_wrapper,
                            PendingIntent.getBroadcast(context,
                                            0,
                                            intent,
                                            0));

            appWidgetManager.updateAppWidget(appWidgetId,
                            view);
        }
    }

    /**
     * The returned layout must contain a view with id widget_wrapper, since the click handler is
     * attached to it.
     */
    protected abstract int getLayoutId();
}
