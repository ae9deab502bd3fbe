/*
 * Schedules and cancels a fixed series of reminder notifications. add computes a base midnight
 * with todayZero. For each id from 0 to 6 it then sets an exact wake-up alarm at 19:00 on the day
 * offset given by days, carrying a message picked by message(id). Each alarm fires a broadcast to
 * MyReceiver, which posts the notification. cancelAll clears shown notifications and cancels those
 * alarms by rebuilding matching PendingIntents through makePendingIntent, with the same receiver,
 * action and request code.
 */
package com.oblaria.prisonstorm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class NotificationUtil {
    /**
     * Day offsets from the base midnight, indexed by notification id, so ids 0 and 1 both fall on
     * day 0. The loops read indexes 0 through notificationCount, so the array length must stay
     * notificationCount + 1.
     */
    static int[] days = new int[] {0,0,1,2,3,6,13};

    public static String text[] =
            {
                "Play new mission and Escape the prison!",
                "A new free draw is waiting for you.",
                "Come on dude, time to revenge.",
                "New weapon coming. Just try it."
            };

    public static String text_2[] =
            {
                    "You still imprisoned. Take your weapon and Escape now.",
                    "Revenge and escape! Tap to challenge the most exciting missions!",
                    "It’s been a long time! Missions is waiting for you.",
                    "Revenge cannot wait. Let’s start our mission."
            };


    /**
     * Highest id, inclusive, so 7 alarms are scheduled and later cancelled.
     */
    private static int notificationCount = 6; // 通知数量

    /**
     * Returns the epoch millis of the midnight that add counts from: today's if the local hour is
     * before 19, otherwise the next day's. This keeps the first 19:00 alarm from lying in the
     * past. Example: at 20:30 the base is tomorrow 00:00, and id 0 fires tomorrow at 19:00.
     */
    static long  todayZero(){
        Calendar calendar = Calendar.getInstance();
        // 晚上 19 点以后取次日零点
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 19) {
            // Hour 24 relies on the default lenient Calendar rolling over to 00:00 of the
            // following day.
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        Date H0Today = calendar.getTime();//零点0时0分0秒
        return H0Today.getTime();
    }

    /**
     * Ids 0-4 draw from text, higher ids from text_2. The text is chosen when scheduling, not when
     * shown.
     */
    static String message(int id){
        if(id <=4){
            Random random = new Random();
            // A new Random is made on each call, and nextInt(length) returns 0 to length minus 1,
            // always a valid index.
            int rand = random.nextInt(text.length);
            return text[rand];
        }else{
            Random random = new Random();
            int rand = random.nextInt(text_2.length);
            return text_2[rand];
        }
    }

    public static void add(Context ctx) {
        try {
            long noti_m = todayZero();
            AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            for (int i = 0; i <= notificationCount; ++i) {
                // Hours after the base are 19 plus 24 per day offset. For id 4 that is 19 + 3*24 =
                // 91 hours, i.e. 19:00 three days after the base day. The product is int
                // arithmetic; the largest value, 331 hours, is about 1.19e9 ms and stays within
                // int range.
                long notification = noti_m + (19 + days[i]*24)*60*60*1000;
                // The component, the action and the request code i must match makePendingIntent,
                // or cancelAll would not find these alarms. Extras are not part of that match.
                Intent intent = new Intent(ctx, MyReceiver.class).setAction(MainActivity.class.getName());
                intent.putExtra("id",i);

                intent.putExtra("message", message(i));
                intent.putExtra("title","Prison Escape");
                intent.putExtra("unityClass","com.oblaria.prisonstorm.MainActivity");
                intent.putExtra("Type","type");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }

                PendingIntent broadcast = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // FLAG_UPDATE_CURRENT makes a repeat call replace the extras of the existing
                    // PendingIntent for that id. Setting an alarm with an equal PendingIntent
                    // replaces the earlier alarm, so calling add again reschedules the series
                    // instead of doubling it.
                    broadcast = PendingIntent.getBroadcast(ctx, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }else{
                    broadcast = PendingIntent.getBroadcast(ctx, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    Log.i("Notification", "Notification 版本 1");
                    // setExactAndAllowWhileIdle lets the alarm fire during Doze; plain set on the
                    // oldest versions may be delivered late.
                    alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notification, broadcast);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    Log.i("Notification", "Notification 版本 2");
                    alarm.setExact(AlarmManager.RTC_WAKEUP, notification, broadcast);
                }else {
                    Log.i("Notification", "Notification 版本 3");
                    alarm.set(AlarmManager.RTC_WAKEUP, notification, broadcast);
                }
                Log.i("Notification", "send notify id=" + i + "  Notification Time : " + new Date(notification));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void cancelAll(Context ctx) {
        try {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app is showing, not only those from the schedule.
            notificationManager.cancelAll();
            AlarmManager alarm = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
            for (int i = 0; i <= notificationCount; ++i) {
                alarm.cancel(makePendingIntent(ctx, i));
                Log.i("Notification", "cancel notify id=" + i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a broadcast PendingIntent that matches the one add registered for this id; cancelAll
     * uses it to find that alarm.
     */
    public static PendingIntent makePendingIntent(Context ctx, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android S
            return PendingIntent.getBroadcast(ctx, id, new Intent(ctx, MyReceiver.class).setAction(MainActivity.class.getName()).putExtra("id",id), PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getBroadcast(ctx, id, new Intent(ctx, MyReceiver.class).setAction(MainActivity.class.getName()).putExtra("id",id), PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
