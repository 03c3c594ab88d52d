/*
 * Robolectric tests drive the app's entry points through broadcasts and shadows. Boot and widget
 * placement must start BatteryInfoService. The widget's alarm chain must target WidgetReceiver
 * with FROM_WIDGET, 30 s after placement and 60 s after each refresh, and disabling the widget
 * must cancel it. The service must write its figures into placed widgets and leave them alone when
 * totals are unknown. A refused foreground start must be retried by alarm. The helpers pop
 * Robolectric's queues of started services and activities one entry per call, so each assertion
 * consumes the next recorded start. The text checks depend on partial updates reaching the
 * shadow's widget views, which PartialUpdateShadow reapplies.
 */
package apk.solutions.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import apk.solutions.battery.databinding.ResourcesWidgetBinding;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager wManager = AppWidgetManager.getInstance(app);
    /**
     * Gives access to the alarms the code under test schedules, so the helpers can read their
     * trigger times and wrapped intents.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void send(Intent _intent) {
        app.sendBroadcast(_intent);
        // Robolectric delivers broadcasts by posting to the main looper, so receivers run only
        // once it is idled. Assertions made before idling would see nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertServiceStarted() {
        // Takes the oldest recorded start. If no start was recorded, the null result fails the
        // test through a NullPointerException.
        assertEquals(BatteryInfoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // The code reads the wall clock itself, so the alarm lies between the delay after _before and after now.
    private static void assertDue(ShadowAlarmManager.ScheduledAlarm _alarm, long _before, long _delay) {
        assertTrue(_before + _delay <= _alarm.triggerAtTime && _alarm.triggerAtTime <= System.currentTimeMillis() + _delay);
    }

    private void assertWidgetAlarm(long _before, long _delay) {
        // Exactly one alarm may be pending, so an extra arming in the chain shows up as a size of
        // two.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertDue(alarm, _before, _delay);
        // The saved intent is the one the alarm's PendingIntent would fire.
        Intent target = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("FROM_WIDGET", target.getAction());
        assertEquals(WidgetReceiver.class.getName(), target.getComponent().getClassName());
    }

    private String text(int _id, int _viewId) {
        return ((TextView) shadowOf(wManager).getViewFor(_id).findViewById(_viewId)).getText().toString();
    }

    private String clickedAction(int _id, int _viewId) {
        // The click fires the PendingIntent set on the view. Robolectric records the resulting
        // activity start, and the next line pops it.
        shadowOf(wManager).getViewFor(_id).findViewById(_viewId).performClick();
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    private void setMemory(long _total, long _available) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = _total;
        memoryInfo.availMem = _available;
        // Later getMemoryInfo calls in the code under test are filled from these figures.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    @Test
    public void bootStartsService() {
        // The boot broadcast alone must lead to a service start.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertServiceStarted();
    }

    @Test
    public void placedWidgetStartsServiceLinksButtonsAndArmsChain() {
        long before = System.currentTimeMillis();
        // createWidget runs the provider's onUpdate, so placing the widget is what starts the
        // service, sets the click intents and arms the first alarm.
        int id = shadowOf(wManager).createWidget(ResourcesWidget.class, R.layout.resources_widget);
        assertServiceStarted();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, clickedAction(id, R.id.btr_widget_battery_button));
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, clickedAction(id, R.id.btr_widget_memory));
        assertWidgetAlarm(before, 30000);
    }

    @Test
    public void refreshStartsServiceAndRearms() {
        long before = System.currentTimeMillis();
        // The refresh is sent the way the alarm fires it: an explicit intent to WidgetReceiver
        // with action FROM_WIDGET.
        send(new Intent(app, WidgetReceiver.class).setAction("FROM_WIDGET"));
        assertServiceStarted();
        assertWidgetAlarm(before, 60000);
    }

    @Test
    public void lastWidgetRemovedCancelsChain() {
        shadowOf(wManager).createWidget(ResourcesWidget.class, R.layout.resources_widget);
        // Sent to the provider as when its last instance is removed. Afterwards no alarm may
        // remain.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, ResourcesWidget.class)));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void serviceShowsFiguresOnPlacedWidgets() {
        int id = shadowOf(wManager).createWidget(ResourcesWidget.class, R.layout.resources_widget);
        setMemory(8000, 2000);
        // The arguments are block count 1000, free blocks 100 and available blocks 100, so 900 of
        // 1000 are used and the widget should show 90%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);
        // Sent as sticky, so the receiver that onCreate registers gets it at once: 30 of 50 shows
        // as 60%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50));

        // The service is built from the intent that the placement queued. create registers the
        // receiver and startCommand posts the notification.
        BatteryInfoService service = Robolectric.buildService(BatteryInfoService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("60%", text(id, R.id.btr_widget_battery_percentage));
        assertEquals("75%", text(id, R.id.btr_widget_memory_percentage));
        assertEquals("90%", text(id, R.id.btr_widget_storage_percentage));
        // Click intents set by onUpdate survive the partial update.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, clickedAction(id, R.id.btr_widget_battery_button));
    }

    @Test
    public void unknownTotalsLeaveFiguresAlone() {
        int id = shadowOf(wManager).createWidget(ResourcesWidget.class, R.layout.resources_widget);
        // Preset text lets the test tell an untouched figure from an overwritten one.
        shadowOf(wManager).getViewFor(id).<TextView>findViewById(R.id.btr_widget_storage_percentage).setText("12%");
        setMemory(0, 0);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 0, 0, 0);
        // Only create runs, so the receiver is live without any start command. The plain broadcast
        // below still updates the battery figure.
        Robolectric.buildService(BatteryInfoService.class).create();
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals("40%", text(id, R.id.btr_widget_battery_percentage));
        // With a total of 0, the memory view keeps the layout's empty text.
        assertEquals("", text(id, R.id.btr_widget_memory_percentage));
        assertEquals("12%", text(id, R.id.btr_widget_storage_percentage));
    }

    @Test
    public void storageFiguresAreBytesOfDataPartition() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        // Both sizes are block counts times the block size. The available figure uses the third
        // argument (200), not the free count (300).
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, Utilities.getTotalInternalMemorySize());
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, Utilities.getAvailableInternalMemorySize());
    }

    @Test
    public void failedStartRetriesServiceByAlarm() {
        // Imitates the system refusing a foreground start, which from Android 12 throws an
        // IllegalStateException subclass when the app is in the background.
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent _service) {
                throw new IllegalStateException("not allowed");
            }
        };
        BroadcastReceiver[] entries = {new BatteryBootReceiver(), new WidgetReceiver(), new ResourcesWidget()};
        for (BroadcastReceiver entry : entries) {
            long before = System.currentTimeMillis();
            // The same update intent, carrying widget id 1, goes to all three entry points, each
            // with the refusing context.
            entry.onReceive(refusing, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
            // The retry is the only alarm whose PendingIntent starts a foreground service, which
            // sets it apart from the widget chain's alarm.
            ShadowAlarmManager.ScheduledAlarm retry = alarms.getScheduledAlarms().stream()
                    .filter(alarm -> shadowOf(alarm.operation).isForegroundService()).findFirst().get();
            assertDue(retry, before, 60000);
            assertEquals(BatteryInfoService.class.getName(), shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(retry.operation);
        }
    }

    @Test
    public void bindingBindsLayoutAndNamesMissingView() {
        ResourcesWidgetBinding binding = ResourcesWidgetBinding.inflate(LayoutInflater.from(app));
        assertEquals(app.getString(R.string.app_name), binding.btrWidgetTitle.getText().toString());
        // The root view is the btr_widget view itself.
        assertEquals(binding.getRoot(), binding.btrWidget);
        assertEquals(binding.btrWidgetData, binding.btrWidgetStoragePercentage.getParent());
        try {
            // A layout without the required ids must fail. The message must name
            // btr_widget_battery_button, the first id the binding finds missing.
            ResourcesWidgetBinding.bind(new LinearLayout(app));
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().endsWith("id/btr_widget_battery_button"));
        }
    }
}
