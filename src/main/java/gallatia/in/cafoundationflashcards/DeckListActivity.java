/*
 * Hosts a DeckFragment as the whole content view. Adding it only when savedInstanceState is null
 * avoids a second copy after recreation.
 */
package gallatia.in.cafoundationflashcards;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DeckListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeckFragment()).commit();
        }
    }
}
