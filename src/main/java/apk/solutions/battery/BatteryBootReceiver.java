/*
 * Starts BatteryInfoService whenever a broadcast reaches this receiver, using
 * startForegroundService on API 26 and later and startService before that. If the start call
 * throws, it schedules an exact wake-up alarm instead, which launches the same service one minute
 * later through a PendingIntent.
 */
package apk.solutions.battery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BatteryBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context _context, Intent _intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                _context.startForegroundService(new Intent(_context, BatteryInfoService.class));
            }else{
                _context.startService(new Intent(_context, BatteryInfoService.class));
            }
        }catch (Exception e){
            // The fallback fires 60000 ms after now, so a failure at 12:00:00 retries at 12:01:00.
            // On API 23 and later, setExactAndAllowWhileIdle lets the alarm fire in Doze. A null
            // AlarmManager just skips scheduling.
            PendingIntent pIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                pIntent = PendingIntent.getForegroundService(_context, 0, new Intent(_context, BatteryInfoService.class), 0);
            }else{
                pIntent = PendingIntent.getService(_context, 0, new Intent(_context, BatteryInfoService.class), 0);
            }
            AlarmManager aManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (aManager != null) {
                    aManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pIntent);
                }
            }else{
                if (aManager != null) {
                    aManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pIntent);
                }
            }
        }
    }
}
