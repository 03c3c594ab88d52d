/*
 * Drives the repeating refresh chain begun by ResourcesWidget's alarm. Each delivery first tries
 * to start BatteryInfoService, with a one-minute alarm as fallback. It then schedules the intent
 * it received to arrive again 60 seconds later, so every run arms the next. The chain ends when
 * ResourcesWidget.onDisabled cancels the matching PendingIntent.
 */
package apk.solutions.battery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class WidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context _context, Intent _intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                _context.startForegroundService(new Intent(_context, BatteryInfoService.class));
            }else{
                _context.startService(new Intent(_context, BatteryInfoService.class));
            }
        }catch (Exception e){
            // If starting the service throws, an exact wake-up alarm 60000 ms ahead starts it
            // through a PendingIntent instead.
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
        try{
            // When this delivery came from the FROM_WIDGET alarm, the wrapped intent keeps the
            // WidgetReceiver component and that action, so the PendingIntent equals the one
            // ResourcesWidget scheduled. Setting an alarm for an equal PendingIntent replaces the
            // old one, which keeps a single chain.
            PendingIntent pIntent = PendingIntent.getBroadcast(_context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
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
        }catch (Exception e){}
    }
}
