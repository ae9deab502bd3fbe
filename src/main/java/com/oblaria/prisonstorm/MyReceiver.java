/*
 * Turns a scheduled broadcast into a status-bar notification. onReceive reads the "id", "message"
 * and, on Android O and later, "title" extras, then posts a notification under that id whose tap
 * reopens MainActivity. On O and later it first makes sure the high-importance channel exists
 * through createNotificationChannel, and it renders the launcher icon into a bitmap through
 * getBitmapFromDrawable for the large icon. Older versions use NotificationCompat and decode the
 * icon resource directly.
 */
package com.oblaria.prisonstorm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class MyReceiver extends BroadcastReceiver {
    private static int notificationCount = 0; // 通知数量
    String ColorStr = "#53c95b";

    /**
     * Shared by createNotificationChannel and the O builder, so the channel the builder names is
     * the one that gets created.
     */
    static String channel_name = "Prison Break";
    static String channel_id = "prions_break_id";

    public void onReceive(Context context, Intent intent) {
        Log.i("Notification" ,"xxxx  onReceive callback ");
        NotificationManager manager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.createNotificationChannel(manager);
            // A missing "id" extra gives 0, so all such broadcasts replace the notification posted
            // under id 0.
            int id = intent.getIntExtra("id", 0);

            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("message");
            // On O and later the builder has to name a channel id, which is why the channel is
            // ensured just above.
            Notification.Builder builder = new Notification.Builder(context,channel_id);
            Intent nfIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new copy on top.
            nfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contiPendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android S
                // The notification id doubles as the request code, so each id gets its own
                // PendingIntent. With equal intents and one shared request code,
                // FLAG_UPDATE_CURRENT would make every notification share a single PendingIntent.
                contiPendingIntent = PendingIntent.getActivity(context, id, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            }else{
                contiPendingIntent = PendingIntent.getActivity(context, id, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setSmallIcon(R.mipmap.app_icon_mipmap)
                    .setLargeIcon(this.getBitmapFromDrawable(context.getResources().getDrawable(R.mipmap.app_icon)))
                    .setContentIntent(contiPendingIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setColor(Color.parseColor(ColorStr));
            // Posting with an id that is still shown replaces that notification rather than adding
            // another.
            manager.notify(id, builder.build());
            Log.i("Notification", "onReceive" + text);
        }else{
            int id = intent.getIntExtra("id", 0);
            String text = intent.getStringExtra("message");
            // This branch ignores the "title" extra and always shows the app name.
            String title = context.getResources().getString(R.string.app_name);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Intent nfIntent = new Intent(context, MainActivity.class);
            PendingIntent contiPendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android S
                contiPendingIntent = PendingIntent.getActivity(context, id, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            }else{
                contiPendingIntent = PendingIntent.getActivity(context, id, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Only Lollipop and later get the large icon and the accent colour. Below that, only a
            // small icon is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.mipmap.app_icon_mipmap)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                        .setContentIntent(contiPendingIntent)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setColor(Color.parseColor(ColorStr));
                manager.notify(id, builder.build());
            } else {
                // Uses app_icon as the small icon, while the branch above uses app_icon_mipmap.
                builder.setSmallIcon(R.mipmap.app_icon)
                        .setContentIntent(contiPendingIntent)
                        .setContentTitle(title)
                        .setContentText(text);
                manager.notify(id, builder.build());
            }
            Log.i("Notification", "id=" + id + " ,onReceive" + text);
        }
    }

    /**
     * Creates the channel only when the manager has none with channel_id, so repeated broadcasts
     * reuse the existing one.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    notificationManager.getNotificationChannel(channel_id);
            if (channel == null) {
                channel = new NotificationChannel(channel_id, channel_name,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Rasterises a drawable at its intrinsic size into an ARGB_8888 bitmap for setLargeIcon. The
     * drawable needs a positive intrinsic width and height, because createBitmap rejects zero or
     * negative sizes.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable){
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable paints into an empty rectangle.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

}
