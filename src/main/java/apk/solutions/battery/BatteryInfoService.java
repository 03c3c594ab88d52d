/*
 * Keeps a battery-change receiver registered from onCreate to onDestroy and turns each broadcast
 * into one RemoteViews carrying three percentages, which goes as a partial update to every placed
 * ResourcesWidget. onStartCommand only posts the notification and promotes the service to
 * foreground, so the receiver and the start path share no state. A battery update can reach the
 * widgets before any start command, because the sticky broadcast arrives as soon as onCreate
 * registers.
 */
package apk.solutions.battery;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

/**
 * Foreground service that puts the battery, memory and storage percentages on every placed
 * ResourcesWidget at each battery change.
 */
public class BatteryInfoService extends Service {
    private static final String CHANNEL_ID = "battery_info";

    // ACTION_BATTERY_CHANGED is sticky, so registering hands the current state at once.
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            // The receiver's own context and the intent with the battery extras go straight to
            // updateWidgets, which reads no field of the service.
            updateWidgets(_context, _intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so restarts by the alarms register nothing more.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent _intent, int _flags, int _startId) {
        Notification.Builder builder;
        // From API 26 a notification needs a channel. Creating the same channel id again on later
        // starts changes nothing beyond its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW shows the notification without sound.
            nManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        }else{
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.notification_icon).setContentTitle(getString(R.string.app_name));
        // Id 1 is used on every start, so repeated starts replace the one notification rather than
        // adding more.
        startForeground(1, builder.build());
        // After the system kills the process, START_STICKY recreates the service and may pass a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Matches the single registration in onCreate. A second unregister of the same receiver
        // would throw IllegalArgumentException.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent _intent) {
        // Binding is refused, and the service runs only by being started.
        return null;
    }

    private static void updateWidgets(Context _context, Intent _intent) {
        RemoteViews views = new RemoteViews(_context.getPackageName(), R.layout.resources_widget);
        int level = _intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = _intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates: level 30 of scale 50 gives 3000 / 50 = "60%". With both
        // extras missing, the defaults give 0 * 100 / 100 = "0%".
        views.setTextViewText(R.id.btr_widget_battery_percentage, level * 100 / scale + "%");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // A total of 0 means the figure is unknown: it is left as it is.
        if (memoryInfo.totalMem > 0) {
            // Used memory is total minus available, in long arithmetic. For 8000 total and 2000
            // free, 6000 * 100 / 8000 gives "75%".
            views.setTextViewText(R.id.btr_widget_memory_percentage, (memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem + "%");
        }
        long totalStorage = Utilities.getTotalInternalMemorySize();
        if (totalStorage > 0) {
            // Storage uses the same rule in bytes of the data partition. 1000 blocks with 100
            // available gives 900 * 100 / 1000 = "90%".
            views.setTextViewText(R.id.btr_widget_storage_percentage, (totalStorage - Utilities.getAvailableInternalMemorySize()) * 100 / totalStorage + "%");
        }
        // Every placed ResourcesWidget id gets the same views, so all instances show identical
        // figures.
        AppWidgetManager wManager = AppWidgetManager.getInstance(_context);
        // A partial update keeps the click intents that ResourcesWidget.onUpdate set.
        wManager.partiallyUpdateAppWidget(wManager.getAppWidgetIds(new ComponentName(_context, ResourcesWidget.class)), views);
    }
}
