/*
 * Refreshes the home-screen widget and keeps BatteryInfoService running. On each update it tries
 * to start the service, falling back to a one-minute alarm. It then wires two buttons in every
 * listed widget instance to system screens and schedules a broadcast to WidgetReceiver 30 seconds
 * out; that receiver keeps restarting the service and re-arming itself. onDisabled cancels that
 * broadcast alarm when the last widget goes away. Each stage sits in its own try block, so a
 * failure in one still lets the later stages run.
 */
package apk.solutions.battery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

public class ResourcesWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context _context, AppWidgetManager _appWidgetManager, int[] _appWidgetIds) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                _context.startForegroundService(new Intent(_context, BatteryInfoService.class));
            }else{
                _context.startService(new Intent(_context, BatteryInfoService.class));
            }
        }catch (Exception e) {
            // This uses the same fallback as the receivers: an exact wake-up alarm 60000 ms from
            // now that starts the service. Here, though, any exception it throws is swallowed.
            try {
                PendingIntent pIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    pIntent = PendingIntent.getForegroundService(_context, 0, new Intent(_context, BatteryInfoService.class), 0);
                } else {
                    pIntent = PendingIntent.getService(_context, 0, new Intent(_context, BatteryInfoService.class), 0);
                }
                AlarmManager aManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (aManager != null) {
                        aManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pIntent);
                    }
                } else {
                    if (aManager != null) {
                        aManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pIntent);
                    }
                }
            }catch (Exception ex){}
        }
        try {
            // An empty id array updates no widget, but the service-start and alarm stages still
            // run.
            for (int id : _appWidgetIds) {
                Intent hIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                hIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Both click intents use request code 0, yet their actions differ, so they resolve
                // to two distinct PendingIntents. FLAG_UPDATE_CURRENT refreshes an existing match
                // instead of creating another.
                PendingIntent phIntent = PendingIntent.getActivity(_context, 0, hIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Intent sIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent psIntent = PendingIntent.getActivity(_context, 0, sIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews btrWIdget = new RemoteViews(_context.getPackageName(), R.layout.resources_widget);
                btrWIdget.setOnClickPendingIntent(R.id.btr_widget_battery_button, phIntent);
                btrWIdget.setOnClickPendingIntent(R.id.btr_widget_memory, psIntent);
                _appWidgetManager.updateAppWidget(id, btrWIdget);
            }
        }catch (Exception e){}
        try{
            Intent wIntent = new Intent(_context, WidgetReceiver.class);
            wIntent.setAction("FROM_WIDGET");
            // The WidgetReceiver component, FROM_WIDGET action and request code 0 match both the
            // PendingIntent that WidgetReceiver re-arms and the one onDisabled cancels. A new
            // update therefore replaces any pending alarm rather than starting a second chain.
            PendingIntent pIntent = PendingIntent.getBroadcast(_context, 0, wIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager aManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (aManager != null) {
                    // Fires 30000 ms from now, so an update at 10:00:00 triggers WidgetReceiver at
                    // 10:00:30, after which it reschedules itself every 60 seconds.
                    aManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, pIntent);
                }
            }else{
                if (aManager != null) {
                    aManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, pIntent);
                }
            }
        }catch (Exception e){}
    }
    @Override
    public void onReceive(Context _context, Intent _intent){
        super.onReceive(_context, _intent);
    }
    @Override
    public void onEnabled(Context _context) {
        super.onEnabled(_context);
    }
    @Override
    public void onDisabled(Context _context) {
        try {
            // Rebuilding the same component, action and request code yields a PendingIntent equal
            // to the scheduled one, which is what lets cancel find and remove it. Flags are not
            // part of that match.
            PendingIntent pIntent = PendingIntent.getBroadcast(_context, 0, new Intent(_context, WidgetReceiver.class).setAction("FROM_WIDGET"), 0);
            AlarmManager aManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            aManager.cancel(pIntent);
        }catch (Exception e){}
        super.onDisabled(_context);
    }
}
