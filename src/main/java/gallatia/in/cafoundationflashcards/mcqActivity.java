/*
 * Runs a multiple-choice quiz from a JSON array fetched once in onCreate. current indexes the
 * question on screen and score counts right answers. Each tap grades against the question's answer
 * index, advances current and calls show_question. show_question renders the next question or,
 * past the end, the final score. Until the response arrives no options are listed, so no taps can
 * happen.
 */
package gallatia.in.cafoundationflashcards;

import activities.RequestQueueSingleton;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import gallatia.in.cafoundationapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class mcqActivity extends AppCompatActivity {

    /**
     * Each element holds question text, an options array and answer, a zero-based index into
     * options.
     */
    JSONArray questions = new JSONArray();
    int current = 0, score = 0;
    TextView question;
    ListView options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq);
        question = findViewById(R.id.question);
        options = findViewById(R.id.options);
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject q = questions.optJSONObject(current);
                // Example: answer 2 and a tap on the third row scores; optInt gives 0 when answer
                // is missing, so the first row then counts as right.
                if (position == q.optInt("answer")) {
                    score++;
                    Toast.makeText(mcqActivity.this, "Right!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mcqActivity.this, "Wrong! The answer is " + q.optJSONArray("options").optString(q.optInt("answer")), Toast.LENGTH_SHORT).show();
                }
                // Advanced on every tap, right or wrong, so each question is answered once.
                current++;
                show_question();
            }
        });
        String url = "https://www.studyportal.example/mcqs.json?em=" + getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na");
        RequestQueueSingleton.getInstance(this).getRequestQueue().add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                questions = response;
                show_question();
            }
        }, null));
    }

    void show_question() {
        ArrayList<String> choices = new ArrayList<>();
        // Once current reaches the length, e.g. 10 after 10 questions, the score replaces the
        // question and an empty option list is set, so no further taps reach the listener.
        if (current < questions.length()) {
            JSONObject q = questions.optJSONObject(current);
            question.setText(q.optString("question"));
            JSONArray o = q.optJSONArray("options");
            for (int i = 0; i < o.length(); i++) choices.add(o.optString(i));
        } else {
            question.setText("Your score: " + score + " of " + questions.length());
        }
        // A fresh adapter each time replaces the previous question's options.
        options.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, choices));
    }
}
