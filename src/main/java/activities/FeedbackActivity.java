/*
 * Shows a feedback form and sends the typed message to the backend. On Send, the trimmed text is
 * checked first. It then goes out as a GET query, with the stored user email, through the shared
 * Volley queue. The screen thanks the user and closes only once the server answers. The email
 * comes from the "user" preferences written at log-in.
 */
package activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import gallatia.in.cafoundationapp.R;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText message = findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a message of only spaces counts as empty and is stopped by
                // the check below.
                String text = message.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, "Please write your feedback", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no stored email the query carries em=na, so the request still goes out;
                // Uri.encode turns spaces in the message into %20.
                String url = "https://www.studyportal.example/feedback.json?em=" + getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na")
                        + "&message=" + Uri.encode(text);
                // The error listener is null, so on a failed request nothing is shown and the
                // screen stays open with the text intact.
                RequestQueueSingleton.getInstance(FeedbackActivity.this).getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The application context is used because finish() follows at once and the
                        // toast has to outlive this activity.
                        Toast.makeText(getApplicationContext(), "Thanks for your feedback!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, null));
            }
        });
    }
}
