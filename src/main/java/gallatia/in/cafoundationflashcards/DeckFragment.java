/*
 * Lists items fetched from the backend as a JSON array and opens the chosen item's url in
 * WebActivity. onCreate builds the request from the host activity's intent extras and the stored
 * email. The response replaces decks and fills the list with each object's title. A tap reads the
 * url at the same index in decks, so list rows and decks stay aligned.
 */
package gallatia.in.cafoundationflashcards;

import activities.RequestQueueSingleton;
import activities.WebActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;

public class DeckFragment extends ListFragment {

    /**
     * Replaced wholesale by the response; list positions index straight into it.
     */
    JSONArray decks = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // PaperListActivity lists the classes of its page_type, the other screens the decks of their show_type
        String url = intent.hasExtra("page_type")
                ? "https://www.studyportal.example/papers.json?page_type=" + intent.getStringExtra("page_type")
                : "https://www.studyportal.example/decks.json?show_type=" + intent.getStringExtra("show_type");
        // Both endpoints already carry a query parameter, so the email is appended with &.
        url += "&em=" + getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na");
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                decks = response;
                ArrayList<String> titles = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    // optString gives an empty string for a missing title, so such an item shows
                    // as a blank row.
                    titles.add(response.optJSONObject(i).optString("title"));
                }
                // The response can arrive after the fragment has detached; getActivity() is then
                // null and no adapter is set.
                if (getActivity() != null) {
                    setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
                }
            }
        }, null);
        RequestQueueSingleton.getInstance(getActivity()).getRequestQueue().add(request);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        // An object without url yields an empty string, and WebActivity is started with that.
        intent.putExtra("url", decks.optJSONObject(position).optString("url"));
        startActivity(intent);
    }
}
