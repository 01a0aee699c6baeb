/*
 * Drives the home screen: it wires the dashboard cards and the navigation drawer to other screens,
 * loads a banner page into a WebView and builds the list of free content. That list comes from
 * four JSON feeds, which LoadVideos fetches at most every ten hours and which are otherwise
 * replayed from the "user" preferences. Each feed passes through parse_resp, which appends one
 * FreeVideoSection to al, and setup_videos then binds al to the RecyclerView. parse_resp also
 * keeps a per-feed day index in preferences that moves forward by one on each new day. When the
 * screen is created, precheck sends three Volley requests that record customer status and coupons,
 * SyncToken sends the push registration, and a storage permission check can end the screen through
 * explainPermission.
 */
package gallatia.in.cafoundationflashcards;

import activities.FeedbackActivity;
import activities.MyApplication;
import activities.PaperListActivity;
import activities.RequestQueueSingleton;
import activities.WebActivity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import gallatia.in.cafoundationapp.R;
import gallatia.in.notifications.FireIDService;
import gallatia.in.studymaterials.ICAIstudyMaterialFragment;
import gallatia.in.videoclasses.RecyclerViewDataAdapter;
import gallatia.in.videoclasses.VideoClassesTypeFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import fragments.FreeVideoSection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import models.FreeVideo;

import org.json.JSONArray;
import org.json.JSONObject;

import tellh.com.recyclertreeview_lib.TreeViewAdapter;

public class HomePageActivity extends AppCompatActivity {

    HashMap<String, Integer> Hash_file_maps;
    /**
     * Progress dialog owned by LoadVideos: created and shown in onPreExecute, then dismissed in
     * onPostExecute once the sections are bound.
     */
    ProgressDialog pd;
    /**
     * onCreate finds this list before it starts either load path, so it is never null when
     * setup_videos binds it.
     */
    RecyclerView free_videos;


    TreeViewAdapter adapter;

    /**
     * Sections in the order parse_resp appended them, index 0 first. Nothing here clears the list,
     * so each parse pass adds to what is already in it.
     */
    ArrayList<FreeVideoSection> al = new ArrayList<>();
    /**
     * Shows the slider page; onCreate picks its cache mode from the current connectivity before
     * loading.
     */
    WebView webView;

    View cvQuiz, cvVideoClasses, cvStudyMaterial, my_courses, question_papers, free_classes, buy_classes, cvFlashcard, articles, youtube, telegram, discussion, mcq, feedback, chat, mtps, rtps;

    private FirebaseAnalytics firebaseAnalytics;
    private DrawerLayout mDrawerlayout;
    private ActionBarDrawerToggle mToggle;

    /**
     * Downloads the four free-content feeds off the main thread, caches each raw array under
     * "free_videos_<index>" and parses it into al, then binds the list on the main thread.
     * onCreate starts it only when the cached copy is missing or stale.
     */
    class LoadVideos extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays behind it until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(HomePageActivity.this);
            pd.setTitle("Please wait");
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The position in this array is the section index. It forms the preference keys
                // and tells parse_resp which title and parsing to use: 0 announcements, 1 thoughts
                // of the day, 2 success videos, 3 the installation check.
                String[] sections = new String[]{
                        "https://www.studyportal.example/annoucements.json?exam_id=13",
                        "https://www.studyportal.example/thoughts_of_day.json?all=true",
                        "https://www.studyportal.example/success_videos.json?exam_id=17",
                        "https://www.studyportal.example/check_installation.json?"
                };
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                // Any exception in any pass is caught outside the loop, so the remaining feeds are
                // skipped and the timestamp is not written. Sections parsed before the failure
                // stay in al.
                for (int i = 0; i < sections.length; i++) {
                    String str = "";
                    if (sections[i].contains("check_installation")) {
                        // Only the installation check also carries the device's ANDROID_ID. Every
                        // feed carries the saved email, or "na" when none is stored.
                        str = sections[i] + "&em=" + sharedPreferences.getString("email", "na") + "&i_id=" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        Log.d("LMAOWHAT", "entered the new bs");
                    }
                    else {
                        str = sections[i] + "&em=" + sharedPreferences.getString("email", "na");
                        Log.d("LMAOWHAT", "not entered the new bs");
                    }
                    URL url = new URL(str);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Reads give up after 10 s and connects after 15 s; either timeout throws and
                    // ends the loop through the catch below.
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(15000);
                    conn.setDoOutput(true);
                    conn.connect();
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                    StringBuilder sb = new StringBuilder();

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    reader.close();
                    conn.disconnect();
                    JSONArray videos;

                    // The thoughts feed answers with an object whose "imgs" field holds the array,
                    // while the others answer with a bare array. Both are reduced to an array
                    // string, so the cache and parse_resp always receive an array.
                    if (sections[i].contains("thoughts_of_day")) {

                        videos = new JSONObject(sb.toString()).getJSONArray("imgs");
                    } else videos = new JSONArray(sb.toString());

                    // commit writes synchronously, so the cached copy exists before parse_resp
                    // runs and before the timestamp is stamped.
                    getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("free_videos_" + i, videos.toString()).commit();
                    parse_resp(videos.toString(), i);
                }
                // Stamped only after all four feeds succeed. A partial failure therefore leaves
                // the old or missing timestamp, and the next launch downloads again.
                getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("last_fvideos_downloaded_at", "" + MyApplication.sdf.format(new Date())).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread even when the background loop failed, so the list shows
            // whatever sections were appended before the failure.
            setup_videos();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    ArrayList<String> images;

    Fragment sf;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // precheck only queues network requests and returns at once; its results land in
        // preferences later.
        precheck();
        MyApplication.set_discount_coupon(getApplicationContext(), false);
        NavigationView navigationView = findViewById(R.id.nv);

        mDrawerlayout = findViewById(R.id.drawer);
        // The toggle listens to the drawer for open and close events; syncState further down
        // aligns its icon with the drawer's state once the action bar is set up.
        mToggle = new ActionBarDrawerToggle(this, mDrawerlayout, R.string.open, R.string.close);
        mDrawerlayout.addDrawerListener(mToggle);
        firebaseAnalytics = FirebaseAnalytics.getInstance(HomePageActivity.this);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Custom header view for the action bar; its TextView is made linkable further down.
        View v = inflator.inflate(R.layout.header_text, null);
        bar.setCustomView(v, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        webView = findViewById(R.id.slider_web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);

        // API 21 and up also allows mixed http/https content in the slider. API 19 and up renders
        // with a hardware layer, and older versions use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both connectivity branches below set the cache mode again, so this value never
            // applies to the load.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Offline: show the slider from cache
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
            Log.d("Devraj", "Loading cache");
            // Taking the cache first lets a slider page saved on an earlier online visit appear
            // while the device is offline.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            webView.loadUrl("https://www.studyportal.example/slider");
        } else {
            Log.d("Devraj", "Loading Default");
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            webView.loadUrl("https://www.studyportal.example/slider");
        }

        TextView textView = v.findViewById(R.id.header_txt);
        textView.setMovementMethod(BetterLinkMovementMethod.newInstance());
        // Phone numbers in the header become tel: links, which the click listener below hands to
        // the dialer.
        Linkify.addLinks(textView, Linkify.PHONE_NUMBERS);
        BetterLinkMovementMethod.linkifyHtml(textView)
                .setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public boolean onClick(TextView tv, String url) {
                        if (url.startsWith("tel:")) {
                            MyApplication.log_visit(HomePageActivity.this, "Call Clicked", new Date());
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        // Returning false reports the click as not handled by this listener,
                        // including for tel: links after the dialer has been started.
                        return false;
                    }
                });


        MyApplication.log_visit(this, "Visited Home", new Date());
        MyApplication.send_referral(this);
        // On API 11 and up plain execute() uses the shared serial executor. The thread pool lets
        // the token sync run alongside LoadVideos instead of waiting behind it.
        SyncToken st = new SyncToken();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            st.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else st.execute();

        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupDrawerContent(navigationView);

        cvFlashcard = findViewById(R.id.ca_flashcard);
        cvQuiz = findViewById(R.id.ca_foundation_quiz);
        cvVideoClasses = findViewById(R.id.video_classes);
        cvStudyMaterial = findViewById(R.id.study_material);
        my_courses = findViewById(R.id.my_courses);
        question_papers = findViewById(R.id.pyp);
        buy_classes = findViewById(R.id.buy_classes);
        free_classes = findViewById(R.id.free_classes);

        feedback = findViewById(R.id.feedback);
        articles = findViewById(R.id.articles);
        youtube = findViewById(R.id.youtube);
        telegram = findViewById(R.id.telegram);
        discussion = findViewById(R.id.discussion);
        mcq = findViewById(R.id.mcq);
        free_videos = findViewById(R.id.free_videos);


        // The cards open DeckListActivity with a show_type value. The drawer entries in
        // selectedItemDrawer use the same values, so both routes reach the same screen.
        cvFlashcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, DeckListActivity.class);
                intent.putExtra("show_type", "flashcard");
                startActivity(intent);
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        cvQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, DeckListActivity.class);
                intent.putExtra("show_type", "quiz");
                startActivity(intent);
            }
        });

        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefer the YouTube app, fall back to any viewer
                try {
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setPackage("com.google.android.youtube");
                    String url = "https://www.youtube.com/studyportal";
                    appIntent.setData(Uri.parse(url));
                    startActivity(appIntent);

                } catch (ActivityNotFoundException e) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    String url = "https://www.youtube.com/studyportal";

                    webIntent.setData(Uri.parse(url));
                    startActivity(webIntent);
                }

            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/studyportal_channel"));
                startActivity(mIntent);
            }
        });

        articles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomePageActivity.this, WebActivity.class);
                intent.putExtra("url", "https://www.studyportal.example/important_articles?exam_id=3");
                startActivity(intent);
            }
        });


        // The video classes card opens the deck list with show_type "imp_files", the same as the
        // drawer's imp_files entry.
        cvVideoClasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, DeckListActivity.class);
                intent.putExtra("show_type", "imp_files");
                startActivity(intent);
            }
        });

        discussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomePageActivity.this, WebActivity.class);
                intent.putExtra("url", "https://www.studyportal.example/forum/answers/category/ca-cpt");
                startActivity(intent);
            }
        });

        cvStudyMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, DeckListActivity.class);
                intent.putExtra("show_type", "studymat");
                startActivity(intent);
            }
        });

        // PaperListActivity chooses its content from page_type; "my_classes" and "free_classes"
        // are the two values sent from this screen.
        my_courses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, PaperListActivity.class);
                intent.putExtra("page_type", "my_classes");
                startActivity(intent);
            }
        });

        buy_classes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, WebActivity.class);
                intent.putExtra("url", "https://www.studyportal.example/best-ca-cpt-ca-foundation-online-classes-video-lectures-coaching");
                startActivity(intent);
            }
        });


        free_classes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, PaperListActivity.class);
                intent.putExtra("page_type", "free_classes");
                startActivity(intent);
            }
        });

        question_papers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, DeckListActivity.class);
                intent.putExtra("show_type", "question_papers");
                startActivity(intent);
            }
        });

        mcq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mcqActivity gets its extra under the key "page type". The drawer's MCQ entry
                // opens it with no extra.
                Intent intent = new Intent(HomePageActivity.this, mcqActivity.class);
                intent.putExtra("page type", "mcq");
                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

        String last_downloaded = sharedPreferences.getString("last_fvideos_downloaded_at", null);
        Date d = null;
        // A value that cannot be parsed leaves d null, which the check below treats as "never
        // downloaded".
        if (last_downloaded != null) try {
            d = MyApplication.sdf.parse(last_downloaded);
        } catch (Exception e) {
        }

        // Re-download the free video sections when the cached copy is older than 10 hours
        if (d==null || (new Date().getTime() - d.getTime() > 10 * DateUtils.HOUR_IN_MILLIS) ) {

            // For example, a timestamp from 11 hours ago, or none, starts LoadVideos, which fills
            // al in the background and binds it when done. One from 9 hours ago replays the four
            // cached arrays at once.
            LoadVideos t = new LoadVideos();
            t.execute();
        } else {
            // A missing key yields "", which parse_resp cannot parse, so that section is still
            // added with its title but no videos.
            for (int i = 0; i < 4; i++) {
                String videos = sharedPreferences.getString("free_videos_" + i, "");
                parse_resp(videos, i);
            }

            // The cached path fills al synchronously, so binding can happen right away here
            // instead of in onPostExecute.
            setup_videos();
        }


        // Only refills images from MyApplication.banners; the slider itself is the WebView page
        // loaded above.
        setup_slider();

        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A permanent denial cannot be asked again, so the dialog directs the user
                        // to system settings and then closes the screen. Any other denial sends
                        // the user back through SplashActivity to be asked again.
                        if (response.isPermanentlyDenied()) {
                            explainPermission(false);


                        } else {
                            explainPermission(true);

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                        // Continuing lets the system permission dialog appear without a custom
                        // rationale step first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
        // Expects a "url" extra whenever "notif" is present. Only values containing "http",
        // checked case-insensitively, are opened through ACTION_VIEW in a new task.
        if (getIntent().hasExtra("notif") && getIntent().getExtras().getString("url").toLowerCase().contains("http")) {
            Log.d("Devraj url ", getIntent().getExtras().getString("url"));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().getString("url")));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applies the same rule to an intent delivered to the running instance; getIntent() still
        // returns the intent that first created the activity.
        if (intent.hasExtra("notif")) {
            if (intent.getExtras().getString("url").toLowerCase().contains("http")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getExtras().getString("url")));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        }
    }

    /**
     * Shows a non-cancellable dialog whose only button ends this screen, so the user must
     * acknowledge it. restart picks between asking again and pointing to settings.
     */
    public void explainPermission(boolean restart) {
        String text = "App will download files to your sdcard. You must give permission. Please visit 'settings' of your phone choose CA Inter App and give permission to storage!";
        if (restart) {
            text = "App will download files to your sdcard. You must give permission. Please click allow when asked";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Going back through SplashActivity rebuilds the flow that leads here,
                        // where the permission check runs again.
                        if (restart) {
                            Toast.makeText(getApplicationContext(), "Please allow the permission", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HomePageActivity.this, SplashActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {


        // Back never closes the screen directly, because super.onBackPressed is not called; only
        // "Yes" calls finish.
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(HomePageActivity.this);
        builder.setMessage("Are you want to close this app?");
        builder.setCancelable(true);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        android.support.v7.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The drawer is closed before dispatch, so it is already sliding away when the next screen
     * starts.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(
                            @NonNull MenuItem menuItem) {
                        mDrawerlayout.closeDrawers();
                        selectedItemDrawer(menuItem);
                        return true;
                    }
                });

    }

    /**
     * Maps each drawer item to the same destinations as the dashboard cards, plus home, about,
     * logout and a fallback fragment.
     */
    public void selectedItemDrawer(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.home_l:
                Intent home = new Intent(this, HomePageActivity.class);
                // CLEAR_TOP removes activities above an existing home instance instead of stacking
                // another one on top.
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                break;

            case R.id.free_videos:
                Intent intent1f = new Intent(this, PaperListActivity.class);
                intent1f.putExtra("page_type", "free_classes");
                startActivity(intent1f);
                break;

            case R.id.articles:
                Intent intent1s = new Intent(this, WebActivity.class);
                intent1s.putExtra("url", "https://www.studyportal.example/important_articles?exam_id=3");
                startActivity(intent1s);
                break;

            case R.id.qp:
                Intent intent1q = new Intent(this, DeckListActivity.class);
                intent1q.putExtra("show_type", "question_papers");
                startActivity(intent1q);
                break;
            case R.id.imp_files:
                Intent intent1i = new Intent(this, DeckListActivity.class);
                intent1i.putExtra("show_type", "imp_files");
                startActivity(intent1i);
                break;

            case R.id.quiz:
                Intent intent = new Intent(this, DeckListActivity.class);
                intent.putExtra("show_type", "quiz");
                startActivity(intent);
                break;

            case R.id.flashcards:
                Intent intent12 = new Intent(this, DeckListActivity.class);
                intent12.putExtra("show_type", "flashcard");
                startActivity(intent12);
                break;
            case R.id.study_material:
                Intent intent13 = new Intent(this, DeckListActivity.class);
                intent13.putExtra("show_type", "studymat");
                startActivity(intent13);
                break;

            case R.id.buy_courses:
                Intent intent2b = new Intent(this, WebActivity.class);
                intent2b.putExtra("url", "https://www.studyportal.example/best-ca-cpt-ca-foundation-online-classes-video-lectures-coaching");
                startActivity(intent2b);
                break;

            case R.id.my_courses:
                Intent intent2 = new Intent(this, PaperListActivity.class);
                intent2.putExtra("page_type", "my_classes");
                startActivity(intent2);
                break;

            case R.id.about:
                Intent intent15 = new Intent(this, DeckListActivity.class);
                intent15.putExtra("show_type", "about");
                startActivity(intent15);
                break;
            case R.id.MCQ:
                Intent intent16 = new Intent(this, mcqActivity.class);
                startActivity(intent16);
                break;

            // Logout wipes both preference files, including the cached feeds, day indexes, coupons
            // and customer flags, and deletes the flash_cards database before returning to LogIn.
            case R.id.logout:
                SharedPreferences prefs;

                prefs = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();

                SharedPreferences prefs1;

                prefs1 = getApplicationContext().getSharedPreferences("app_prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.clear();
                editor1.commit();


                Toast.makeText(getApplicationContext(), "Logged out!", Toast.LENGTH_SHORT).show();
                getApplicationContext().deleteDatabase("flash_cards");
                startActivity(new Intent(this, LogIn.class));
                // finish removes this screen, so back from LogIn cannot return to it.
                finish();
                break;


            default:
                // Any other item replaces the flcontent container with a new DeckFragment, checks
                // the item and uses its title as the screen title.
                Fragment fragment = null;
                try {
                    fragment = (DeckFragment.class).newInstance();

                    if (fragment instanceof ICAIstudyMaterialFragment) {
                        sf = fragment;
                    } else if (fragment instanceof VideoClassesTypeFragment) {
                        sf = fragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.flcontent, fragment).commit();
                menuItem.setChecked(true);
                setTitle(menuItem.getTitle());
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home/up button to open or close the drawer; every other item
        // falls through to the default handling.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds al, in its current order, to the list through a fresh RecyclerViewDataAdapter. Both
     * load paths call it only after parse_resp has run for the sections.
     */
    public void setup_videos() {
        free_videos.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        free_videos.setHasFixedSize(true);

        RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(al, this);
        free_videos.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        free_videos.setAdapter(adapter);

    }

    /**
     * Turns one feed's JSON array into a FreeVideoSection and appends it to al. response must be
     * the array form, and index_t (0 to 3) picks the title, the item parsing and the
     * "<index_t>_tindex" and "<index_t>_on_date" preference keys that track today's item.
     */
    public void parse_resp(String response, int index_t) {

        Log.d("DEVRAJ ", "RESP " + response);


        JSONArray jo;
        // When response cannot be parsed, max_items stays 0.
        int max_items = 0;
        try {
            jo = new JSONArray(response);
            max_items = jo.length();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Index of today's item; advances by one on each new day
        int i = getSharedPreferences("user", Context.MODE_PRIVATE).getInt(index_t + "_tindex", 0);


        // Holds the date on which the stored index was last set, in MyApplication.sdf format.
        String on_date = getSharedPreferences("user", Context.MODE_PRIVATE).getString(index_t + "_on_date", null);
        Date d = null;
        if (on_date != null) try {
            d = MyApplication.sdf.parse(on_date);
        } catch (Exception e) {
        }

        Log.d("DEVRAJs - ", "" + on_date);
        // Example: tindex 2 stamped yesterday with 5 items moves to 3, which is stored with
        // today's date; stamped today, it stays at 2. The index moves by one per visit on a new
        // day, whatever the number of days that have passed.
        if (d != null) {
            try {
                if (!DateUtils.isToday(d.getTime())) {
                    i++;
                }

                // Keeps the index on the last item once the feed runs out: with 4 items, an index
                // that reaches 4 is held at 3. With max_items 0 the result is -1.
                if (i >= max_items) i = max_items - 1;

                Log.d("DEVRAJ DATE IS ", d.toString());

                // Written only when the day changed, so repeated calls on the same day, such as
                // one per feed pass, do not move the index again.
                if (!DateUtils.isToday(d.getTime())) {
                    SharedPreferences.Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                    editor.putInt(index_t + "_tindex", i);
                    editor.commit();


                    getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString(index_t + "_on_date", "" + MyApplication.sdf.format(new Date())).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // First run for this feed: the index (0 unless already stored) is saved and stamped
            // with today, without moving forward.
            SharedPreferences.Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
            editor.putInt(index_t + "_tindex", i);
            editor.commit();


            getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString(index_t + "_on_date", "" + MyApplication.sdf.format(new Date())).commit();
        }
        FreeVideoSection freeSection = new FreeVideoSection();
        // Titles and section types follow the feed index; an index outside 0 to 3 leaves the
        // section without either.
        if (index_t == 1) {
            freeSection.setSection_title("Thought of the day");
            freeSection.setSection_type("Image");
        } else if (index_t == 3) {
            freeSection.setSection_title("Important videos for you");
            freeSection.setSection_type("Video");
        } else if (index_t == 0) {
            freeSection.setSection_title("Important ICAI announcments for you");
            freeSection.setSection_type("Video");

        } else if (index_t == 2) {
            freeSection.setSection_title("Success Ki Baat with Prof. Kiran today");
            freeSection.setSection_type("Video");

        }


        try {
            // The thoughts feed is an array of plain strings, each an image link.
            if (index_t == 1) {
                JSONArray vt = new JSONArray(response);


                ArrayList<FreeVideo> v = new ArrayList<FreeVideo>();
                int k = 1;
                for (int j = 0; j < vt.length(); j++) {
                    FreeVideo fv = new FreeVideo();
                    fv.setVideo_link((String) vt.get(j));
                    fv.setType("Image");

                    // Items up to today's index are unlocked (state 1). Later ones get an unlock
                    // day counted from 1. For example, with i = 2 and 5 images, items 0 to 2 are
                    // unlocked, item 3 gets day 1 and item 4 gets day 2.
                    if (j == i) {
                        fv.setState(1);
                        v.add(fv);
                    } else if (j < i) {
                        fv.setState(1);
                        v.add(fv);
                    } else {
                        fv.setUnlock_day(k++);
                        v.add(fv);
                    }
                }

                freeSection.setSelected_index(i);
                freeSection.setVideos(v);
            } else if (index_t == 0) {
                JSONArray vt = new JSONArray(response);
                Log.d("Devraj JSO-", vt.toString());

                ArrayList<FreeVideo> v = new ArrayList<FreeVideo>();

                for (int j = 0; j < vt.length(); j++) {
                    JSONObject e = vt.getJSONObject(j);
                    FreeVideo fv = new FreeVideo();
                    fv.setTitle(e.getString("title"));
                    // The video id is the last "=" separated part of the url
                    String temp[]=e.getString("video_url").split("=");
                    // For example, a url ending in "v=abc" splits into two parts and gives "abc",
                    // while a url with no "=" gives the whole url.
                    String videoId= temp[temp.length-1];
                    fv.setVideo_link("/"+videoId);
                    Log.d("Devraj vid - ",videoId+" / "+temp.length);
                    fv.setState(1);
                    fv.setType("Video");
                    v.add(fv);


                }
                // Announcements have no daily rotation, so the selection always starts at the
                // first item.
                freeSection.setSelected_index(0);
                freeSection.setVideos(v);
            } else {
                JSONArray vt = new JSONArray(response);
                ArrayList<FreeVideo> v = new ArrayList<FreeVideo>();

                for (int j = 0; j < vt.length(); j++) {
                    JSONObject e = vt.getJSONObject(j);
                    FreeVideo fv = new FreeVideo();
                    fv.setTitle(e.getString("title"));
                    fv.setVideo_link(e.getString("video"));
                    fv.setType("Video");
                    fv.setState(1);

                    v.add(fv);


                }
                freeSection.setSelected_index(i);
                freeSection.setVideos(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Appended on every call, so each feed pass adds exactly one section to al in call order.
        al.add(freeSection);
    }

    public void setup_slider() {
        // With no banners loaded, images keeps its previous value, which is null before the first
        // successful call.
        if (MyApplication.banners == null) return;

        images = new ArrayList<String>();
        try {
            JSONArray arr = new JSONArray(MyApplication.banners);
            for (int i = 0; i < arr.length(); i++) {
                images.add(arr.getString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues three independent GET requests keyed by the saved email ("na" if none). Their
     * listeners write to the "user" preferences when replies arrive, and errors or malformed
     * replies are ignored.
     */
    public void precheck() {
        SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);


        String uR = "https://www.studyportal.example/users/is_customer.json?email=" + pref.getString("email", "na");


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, uR, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    SharedPreferences.Editor editor = pref.edit();
                    // Only a true reply touches MyApplication.is_customer; a false reply writes 0
                    // to preferences but leaves the static flag as it was.
                    if (response.getBoolean("customer") == true) {
                        MyApplication.is_customer = 1;
                        editor.putInt("is_customer", 1);
                    } else editor.putInt("is_customer", 0);
                    editor.commit();
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
// add the request object to the queue to be executed
        RequestQueueSingleton.getInstance(this).getRequestQueue().add(jsonObjReq);


        String uRA = "https://www.studyportal.example/my_coupons.json?em=" + pref.getString("email", "na");


        JsonObjectRequest jsonObjReqA = new JsonObjectRequest(Request.Method.GET, uRA, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    SharedPreferences.Editor editor = pref.edit();

                    // A reply without a "coupons" array throws here, and nothing is committed.
                    JSONArray coupons = response.getJSONArray("coupons");

                    for (int i = 0; i < coupons.length(); i++) {
                        JSONObject coup = (JSONObject) coupons.get(i);

                        // Only store coupons that differ from the saved one at this slot
                        if (pref.getString("coupon_code" + i, "na").equals(coup.getString("code"))) continue;

                        // Each slot stores code, amount and expiry hours together. For example, if
                        // slot 0 already holds the same code as the first reply entry, slot 0 is
                        // skipped, and a different code at slot 1 overwrites all three slot-1
                        // values.
                        editor.putString("coupon_code" + i, coup.getString("code"));
                        editor.putInt("coupon_amount" + i, coup.getInt("amount"));
                        editor.putInt("coupon_expiry" + i, coup.getInt("expiry_hours"));

                    }
                    // A single commit after the loop means an exception on any entry drops every
                    // edit made in this reply.
                    editor.commit();
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
// add the request object to the queue to be executed
        RequestQueueSingleton.getInstance(this).getRequestQueue().add(jsonObjReqA);


        // Uses a separate preference key from the first check, but a true reply sets the same
        // MyApplication.is_customer flag.
        String uRAB = "https://www.studyportal.example/users/is_gallatia_customer.json?email=" + pref.getString("email", "na");


        JsonObjectRequest jsonObjReqAB = new JsonObjectRequest(Request.Method.GET, uRAB, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    SharedPreferences.Editor editor = pref.edit();
                    if (response.getBoolean("customer") == true) {
                        Log.d("LMAOCAK", "yes");
                        MyApplication.is_customer = 1;
                        editor.putInt("is_gallatia_customer", 1);
                    } else {Log.d("LMAOCAK", "NO");
                        editor.putInt("is_gallatia_customer", 0);
}
                    editor.commit();
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
// add the request object to the queue to be executed
        RequestQueueSingleton.getInstance(this).getRequestQueue().add(jsonObjReqAB);


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Sends the push registration to the server through FireIDService on a background thread;
     * onCreate starts it on the thread pool so it does not wait behind LoadVideos.
     */
    class SyncToken extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            FireIDService.sendRegistrationToServer(getApplicationContext());
            return null;
        }
    }
}
