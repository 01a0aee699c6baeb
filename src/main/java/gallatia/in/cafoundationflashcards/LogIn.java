/*
 * Takes an email as the sign-in. A non-empty trimmed entry is saved under "email" in the "user"
 * preferences, which SplashActivity and every request read. The home screen then opens in place of
 * this one. No check is made against the server.
 */
package gallatia.in.cafoundationflashcards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import gallatia.in.cafoundationapp.R;

public class LogIn extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        final EditText email = findViewById(R.id.email);
        findViewById(R.id.log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = email.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(LogIn.this, "Please enter your email", Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit() saves before the home screen starts, so its first requests already
                // carry this email.
                getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("email", text).commit();
                startActivity(new Intent(LogIn.this, HomePageActivity.class));
                // finish() removes this screen from the back stack, so Back from home does not
                // return here.
                finish();
            }
        });
    }
}
