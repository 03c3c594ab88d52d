/*
 * Runs as a Robolectric test that asserts nothing. It sends boot, places two widgets, fixes the
 * device's memory, storage and battery figures, then builds the service from a queued start and
 * prints what the widgets and the notification show. The figures must be in place before the
 * service is created, because the receiver that onCreate registers reads them when the sticky
 * broadcast arrives.
 */
package apk.solutions.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: plays the launcher and the system for the app (boot, two placed widgets, a battery
 * change) and prints what the widgets and the notification show.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHostExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        AppWidgetManager wManager = AppWidgetManager.getInstance(app);
        // The two widgets get distinct ids, and the single partial update from the service reaches
        // both.
        int[] ids = shadowOf(wManager).createWidgets(ResourcesWidget.class, R.layout.resources_widget, 2);

        // The device's figures: 6 GB of RAM with 1.5 GB free, a data partition of 100000 blocks with
        // 40000 free, and the battery at 150 of 200.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // These give (6000000000 - 1500000000) * 100 / 6000000000 = 75, so memory prints 75%.
        // Storage gives 60000 * 100 / 100000 = 60%, and the battery gives 150 * 100 / 200 = 75%.
        memoryInfo.totalMem = 6000000000L;
        memoryInfo.availMem = 1500000000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 40000, 40000);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200));

        // Takes the oldest queued start, the one the boot broadcast made. The start made by the
        // placement stays queued, unused.
        Intent started = shadowOf(app).getNextStartedService();
        BatteryInfoService service = Robolectric.buildService(BatteryInfoService.class, started).create().startCommand(0, 1).get();
        // Idling delivers the sticky battery broadcast to the new receiver, which fills both
        // widgets before the printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("service started: " + started.getComponent().getClassName());
        for (int id : ids) {
            System.out.println("widget " + id + ": battery " + text(wManager, id, R.id.btr_widget_battery_percentage)
                    + ", memory " + text(wManager, id, R.id.btr_widget_memory_percentage)
                    + ", storage " + text(wManager, id, R.id.btr_widget_storage_percentage));
        }
        System.out.println("notification: " + shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static CharSequence text(AppWidgetManager _wManager, int _id, int _viewId) {
        return ((TextView) shadowOf(_wManager).getViewFor(_id).findViewById(_viewId)).getText();
    }
}
