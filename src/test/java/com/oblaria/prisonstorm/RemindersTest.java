/*
 * Robolectric tests of the reminder cycle: stopping MainActivity schedules seven alarms through
 * NotificationUtil.add, and resuming it cancels both alarms and shown notifications. MyReceiver is
 * also called directly to check the notification it posts from an alarm's extras. A further test
 * checks which message list NotificationUtil.message draws from.
 */
package com.oblaria.prisonstorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startSchedulesRemindersOnStopAndClearsThemOnResume() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() ends in onResume, which calls cancelAll, so no alarm exists yet.
        assertEquals(0, alarms.getScheduledAlarms().size());

        // onStop is what calls NotificationUtil.add.
        game.pause().stop();
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(7, scheduled.size());
        long base = NotificationUtil.todayZero();
        long hour = 60 * 60 * 1000L;
        long[] times = new long[7];
        for (int i = 0; i < 7; i++) {
            times[i] = scheduled.get(i).getTriggerAtMs();
        }
        // The times are sorted so the test does not depend on the order the shadow returns alarms
        // in.
        Arrays.sort(times);
        // Each alarm fires at hour 19 of the given day after todayZero. Two alarms share day 0.
        // For day 13 the expected time is base + (19 + 312) hours, that is base + 331 hours.
        long[] days = {0, 0, 1, 2, 3, 6, 13};
        for (int i = 0; i < 7; i++) {
            assertEquals(base + (19 + days[i] * 24) * hour, times[i]);
        }

        // Firing the alarm delivers its intent, and idling lets MyReceiver post exactly one
        // notification.
        alarms.fireAlarm(scheduled.get(0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(notifications).size());

        // Restarting from stopped and resuming calls onResume, whose cancelAll must clear the
        // alarms and the notification just shown.
        game.restart().resume();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void receiverPostsTheAlarmsNotificationAndReplacesItById() {
        // onReceive is called directly, so no alarm is involved; the "id" extra becomes the
        // notification id.
        new MyReceiver().onReceive(context, alarmIntent(3, "first"));
        Notification shown = shadowOf(notifications).getNotification(3);
        assertEquals("prions_break_id", shown.getChannelId());
        assertEquals("Prison Escape", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("first", shown.extras.getString(Notification.EXTRA_TEXT));
        // A tap on the notification must open MainActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // A second alarm with the same id replaces the notification instead of adding one, so the
        // count stays at 1.
        new MyReceiver().onReceive(context, alarmIntent(3, "second"));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("second", shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messagesUpToIdFourComeFromTextAndLaterOnesFromText2() {
        // Ids 4 and 5 sit on either side of the switch from text to text_2.
        assertTrue(Arrays.asList(NotificationUtil.text).contains(NotificationUtil.message(4)));
        assertTrue(Arrays.asList(NotificationUtil.text_2).contains(NotificationUtil.message(5)));
    }

    /**
     * Builds the extras the receiver reads: id, title and message.
     */
    private Intent alarmIntent(int id, String message) {
        return new Intent(context, MyReceiver.class).putExtra("id", id)
                .putExtra("title", "Prison Escape").putExtra("message", message);
    }
}
