/*
 * Handles Firebase Cloud Messaging callbacks. A new token is stored in "app_prefs" and sent to the
 * backend with the user's email. A data message carrying url becomes a notification; tapping it
 * opens the home screen with that url in its extras. sendRegistrationToServer is static and reads
 * only the stored token, so any code with a context can resend it; it does nothing until a token
 * has been saved.
 */
package gallatia.in.notifications;

import activities.RequestQueueSingleton;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gallatia.in.cafoundationflashcards.HomePageActivity;

public class FireIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Stored before sending, so a later sendRegistrationToServer call can resend the same
        // token.
        getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("fcm_token", token).commit();
        sendRegistrationToServer(this);
    }

    // A message with a url shows a notification that opens it from the home screen
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String url = remoteMessage.getData().get("url");
        // A message without url in its data shows no notification.
        if (url == null) return;
        Intent intent = new Intent(this, HomePageActivity.class);
        intent.putExtra("notif", true);
        intent.putExtra("url", url);
        // CLEAR_TOP with SINGLE_TOP brings a running home screen forward and hands it this intent
        // through onNewIntent instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap delivers the latest url.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so this can run on every
            // message.
            manager.createNotificationChannel(new NotificationChannel("news", "News", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "news")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(url)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The fixed id 0 makes each new message replace the previous notification.
        manager.notify(0, builder.build());
    }

    public static void sendRegistrationToServer(Context context) {
        String token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("fcm_token", null);
        // Without a stored token nothing is sent.
        if (token == null) return;
        String url = "https://www.studyportal.example/fcm_token.json?em=" + context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na")
                + "&token=" + Uri.encode(token);
        RequestQueueSingleton.getInstance(context).getRequestQueue().add(new StringRequest(url, null, null));
    }
}
