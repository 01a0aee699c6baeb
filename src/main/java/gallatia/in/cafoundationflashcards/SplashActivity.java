/*
 * Routes at launch without a layout: with no stored email it opens LogIn, otherwise the home
 * screen, and then finishes so it is never returned to.
 */
package gallatia.in.cafoundationflashcards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", null);
        startActivity(new Intent(this, email == null ? LogIn.class : HomePageActivity.class));
        finish();
    }
}
