// Host support for the tests and the start: Robolectric's AppWidgetManager drops partial updates, so
// this shadow reapplies them onto each placed widget's views, as Android's widget host does.
package apk.solutions.battery;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class PartialUpdateShadow extends ShadowAppWidgetManager {
    /**
     * Replaces the framework call, so no host is involved. Only the actions recorded in _views run
     * on each listed widget's existing view, so anything they don't set, such as click intents,
     * stays as it was.
     */
    @Implementation
    protected void partiallyUpdateAppWidget(int[] _appWidgetIds, RemoteViews _views) {
        for (int id : _appWidgetIds) {
            _views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }
}
