/*
 * Holds app-wide static state and helpers that report to the backend through the shared Volley
 * queue. It keeps a timestamp format, a customer flag and a banners string, and stores a coupon
 * flag in the "user" preferences. It also logs visits fire-and-forget and sends a referral that
 * goes out only once. Every request puts the stored email in the query as em, or "na" when none is
 * stored.
 */
package activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application {

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must not be used from several
     * threads at once; tests use it too when they write timestamps into preferences.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static int is_customer = 0;
    public static String banners;

    public static void set_discount_coupon(Context context, boolean discount_coupon) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("discount_coupon", discount_coupon).commit();
    }

    public static void log_visit(Context context, String visit, Date at) {
        // The visit name and the formatted time are both encoded, e.g. "Visited Home" goes out as
        // Visited%20Home.
        String url = "https://www.studyportal.example/log_visit.json?em=" + context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na")
                + "&visit=" + Uri.encode(visit) + "&at=" + Uri.encode(sdf.format(at));
        // Both listeners are null: the response and any error are dropped.
        RequestQueueSingleton.getInstance(context).getRequestQueue().add(new StringRequest(url, null, null));
    }

    // Sent once per install: the flag is set when the backend has taken it
    public static void send_referral(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Checked before any request is built; once true, later calls return at once, whatever
        // email is stored.
        if (prefs.getBoolean("referral_sent", false)) return;
        // The device is identified by its ANDROID_ID alongside the email.
        String url = "https://www.studyportal.example/referral.json?em=" + context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na")
                + "&i_id=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        RequestQueueSingleton.getInstance(context).getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Written from Volley's main-thread callback; a failed request skips it, so the
                // next call sends again.
                prefs.edit().putBoolean("referral_sent", true).commit();
            }
        }, null));
    }
}
