/*
 * Robolectric tests of HomePageActivity and the screens and service around it, run against Backend
 * with a stored email. Each test builds the home screen and checks three things: what it started,
 * read through next(); what it wrote to the "user" and "app_prefs" preferences; and which requests
 * reached Backend. waitFor gives Volley answers time to land on the main looper. The tile and
 * drawer tests push a table of expected screens and extras through assertOpens.
 */
package gallatia.in.cafoundationflashcards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activities.FeedbackActivity;
import activities.MyApplication;
import activities.PaperListActivity;
import activities.WebActivity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;
import com.karumi.dexter.DexterActivity;

import gallatia.in.cafoundationapp.R;
import gallatia.in.notifications.FireIDService;

import java.lang.reflect.Method;
import java.util.Date;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomePageActivityTest extends AppTest {

    /**
     * setupActivity runs create, start and resume, so the screen's start-up requests are already
     * queued when this returns.
     */
    HomePageActivity home() {
        return Robolectric.setupActivity(HomePageActivity.class);
    }

    /**
     * Runs the action, then checks the class of the next started intent and, when extra is not
     * null, that string extra's value; a null next intent fails with a NullPointerException.
     */
    void assertOpens(Runnable action, Class<?> screen, String extra, String value) {
        action.run();
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) assertEquals(value, intent.getStringExtra(extra));
    }

    /**
     * Reads one item of one section row in the free_videos RecyclerView and joins it to the row
     * title, e.g. "Thought of the day: Unlocks on day 2"; index counts laid-out child rows.
     */
    String section(HomePageActivity home, int index, int item) {
        ViewGroup row = (ViewGroup) ((RecyclerView) home.findViewById(R.id.free_videos)).getChildAt(index);
        TextView view = (TextView) ((ViewGroup) row.findViewById(R.id.section_items)).getChildAt(item);
        return ((TextView) row.findViewById(R.id.section_title)).getText() + ": " + view.getText();
    }

    @Test
    public void homeScreenOpensAndLogsTheVisitSendsTheReferralOnceAndTheToken() throws Exception {
        // A token is stored first so the test can expect it to reach the backend on opening.
        prefs("app_prefs").edit().putString("fcm_token", "token-0").commit();
        HomePageActivity home = home();
        assertNotNull(home.findViewById(R.id.drawer));
        TextView header = home.getSupportActionBar().getCustomView().findViewById(R.id.header_txt);
        // The header's first link is expected to dial, so its URL uses the tel: scheme.
        assertTrue(((Spanned) header.getText()).getSpans(0, header.length(), URLSpan.class)[0].getURL().startsWith("tel:"));
        WebView slider = home.findViewById(R.id.slider_web);
        assertEquals(SITE + "slider", shadowOf(slider).getLastLoadedUrl());
        // With a network present the slider uses the normal cache mode.
        assertEquals(WebSettings.LOAD_DEFAULT, slider.getSettings().getCacheMode());
        // The default true here makes the check fail unless opening home stored false.
        assertFalse(prefs("user").getBoolean("discount_coupon", true));
        // Waits for all three because they finish in any order; referral_sent appears only after
        // the referral response has come back.
        waitFor(() -> arrived("/log_visit.json?em=student@example.com&visit=Visited Home")
                && arrived("/fcm_token.json?em=student@example.com&token=token-0") && prefs("app_prefs").contains("referral_sent"));
        assertTrue(arrived("/referral.json?em=student@example.com"));

        // Second open: recorded requests are cleared and no network is reported active.
        Backend.received.clear();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home = home();
        slider = home.findViewById(R.id.slider_web);
        assertEquals(SITE + "slider", shadowOf(slider).getLastLoadedUrl());
        // Offline, the slider is expected to prefer its cache.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, slider.getSettings().getCacheMode());
        waitFor(() -> arrived("/log_visit.json"));
        // referral_sent is already set from the first open, so only the visit goes out.
        assertFalse(arrived("/referral.json"));
    }

    @Test
    public void precheckStoresTheCustomerFlagsAndTheNewCoupons() throws Exception {
        // Reset first so the assertion below sees only this open's effect on the static.
        MyApplication.is_customer = 0;
        home();
        waitFor(() -> prefs("user").contains("is_customer") && prefs("user").contains("is_gallatia_customer"));
        // With -1 as each default, a sum of 0 is expected from both flags being stored as 0 for an
        // email not in Backend.customers.
        assertEquals(0, prefs("user").getInt("is_customer", -1) + prefs("user").getInt("is_gallatia_customer", -1));
        assertEquals(0, MyApplication.is_customer);

        // The email is now listed as a customer.
        Backend.customers.add("student@example.com");
        // clear() drops the first open's flags so waitFor sees freshly written ones; one coupon is
        // pre-stored at slot 0.
        prefs("user").edit().clear().putString("email", "student@example.com").putString("coupon_code0", "WELCOME10").putInt("coupon_amount0", 5).commit();
        home();
        waitFor(() -> prefs("user").contains("is_customer") && prefs("user").contains("is_gallatia_customer") && prefs("user").contains("coupon_code1"));
        // Both flags are expected to be 1, summing to 2, and the static to follow.
        assertEquals(2, prefs("user").getInt("is_customer", 0) + prefs("user").getInt("is_gallatia_customer", 0));
        assertEquals(1, MyApplication.is_customer);
        // The existing coupon in slot 0 is kept and the new one is expected in slot 1.
        assertEquals(5, prefs("user").getInt("coupon_amount0", 0));
        assertEquals("EXAM20", prefs("user").getString("coupon_code1", null));
        assertEquals(20, prefs("user").getInt("coupon_amount1", 0));
        assertEquals(24, prefs("user").getInt("coupon_expiry1", 0));
    }

    @Test
    public void firstStartDownloadsCachesAndListsTheFourSections() throws Exception {
        HomePageActivity home = home();
        waitFor(() -> home.al.size() == 4 && !home.pd.isShowing());
        // A complete download stamps the time and caches each section's raw JSON under
        // free_videos_0 to free_videos_3.
        assertTrue(prefs("user").contains("last_fvideos_downloaded_at"));
        assertEquals(2, new JSONArray(prefs("user").getString("free_videos_0", null)).length());
        assertTrue(prefs("user").getString("free_videos_3", "").contains("Welcome to the app"));
        assertEquals("Important ICAI announcments for you: Exam form dates announced", section(home, 0, 0));
        // Row 1 checks an untitled entry, which shows its link, and a locked entry, which shows
        // its unlock day.
        assertEquals("Thought of the day: " + SITE + "thoughts/1.png", section(home, 1, 0));
        assertEquals("Thought of the day: Unlocks on day 2", section(home, 1, 2));
        assertEquals("Important videos for you: Welcome to the app", section(home, 3, 0));

        ViewGroup items = (ViewGroup) ((RecyclerView) home.findViewById(R.id.free_videos)).getChildAt(0).findViewById(R.id.section_items);
        // The second announcement's link is a bare id, so the tap should open the YouTube watch
        // page built from it.
        items.getChildAt(1).performClick();
        assertEquals("https://www.youtube.com/watch?v=ann002", next().getDataString());
    }

    @Test
    public void aFailedSectionLeavesTheCacheStaleSoTheNextOpenDownloadsAgain() throws Exception {
        // Requests to this path are expected to fail, leaving the download incomplete.
        Backend.failing.add("/thoughts_of_day.json");
        HomePageActivity home = home();
        waitFor(() -> !home.pd.isShowing());
        // No timestamp after a partial download, so the cache still counts as stale.
        assertFalse(prefs("user").contains("last_fvideos_downloaded_at"));
        Backend.failing.clear();
        // With the path answering again, a new open is expected to download and list all four
        // sections.
        HomePageActivity again = home();
        waitFor(() -> again.al.size() == 4 && !again.pd.isShowing());
    }

    @Test
    public void aRecentCacheIsListedWithNoRequestAndTheItemOfTheDayMovesOnEachDay() throws Exception {
        String thoughts = "[\"" + SITE + "t1.png\",\"" + SITE + "t2.png\",\"" + SITE + "t3.png\"]";
        // A timestamp an hour old counts as recent, so the screen is expected to list these cached
        // sections without downloading.
        prefs("user").edit().putString("last_fvideos_downloaded_at", MyApplication.sdf.format(new Date(System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS)))
                .putString("free_videos_0", "[{\"title\":\"Cached news\",\"video_url\":\"https://www.youtube.com/watch?v=c1\"}]")
                .putString("free_videos_1", thoughts)
                .putString("free_videos_2", "[{\"title\":\"Cached story\",\"video\":\"" + SITE + "v/1\"}]")
                .putString("free_videos_3", "[{\"title\":\"Cached welcome\",\"video\":\"" + SITE + "v/2\"}]")
                .putString("1_on_date", MyApplication.sdf.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))
                .commit();
        HomePageActivity home = home();
        assertEquals(4, home.al.size());
        assertEquals("Important ICAI announcments for you: Cached news", section(home, 0, 0));
        assertEquals("Thought of the day: " + SITE + "t2.png", section(home, 1, 1));
        assertEquals("Thought of the day: Unlocks on day 1", section(home, 1, 2));
        assertEquals("Success Ki Baat with Prof. Kiran today: Cached story", section(home, 2, 0));
        assertEquals("Important videos for you: Cached welcome", section(home, 3, 0));
        assertEquals(1, prefs("user").getInt("1_tindex", 0));

        assertNull(home.pd); // no download: an earlier test's may still be sending

        // A second open on the same day leaves 1_tindex at 1: the index moves once per day, not
        // once per open.
        assertNull(home().pd);
        assertEquals(1, prefs("user").getInt("1_tindex", 0));
    }

    @Test
    public void eachTileOpensItsScreenWithItsExtra() {
        HomePageActivity home = home();
        // Each row holds a view id, the expected screen, and a string extra name and value; a null
        // extra checks only the screen.
        Object[][] tiles = {
                {R.id.ca_flashcard, DeckListActivity.class, "show_type", "flashcard"},
                {R.id.ca_foundation_quiz, DeckListActivity.class, "show_type", "quiz"},
                {R.id.video_classes, DeckListActivity.class, "show_type", "imp_files"},
                {R.id.study_material, DeckListActivity.class, "show_type", "studymat"},
                {R.id.pyp, DeckListActivity.class, "show_type", "question_papers"},
                {R.id.my_courses, PaperListActivity.class, "page_type", "my_classes"},
                {R.id.free_classes, PaperListActivity.class, "page_type", "free_classes"},
                {R.id.buy_classes, WebActivity.class, "url", SITE + "best-ca-cpt-ca-foundation-online-classes-video-lectures-coaching"},
                {R.id.articles, WebActivity.class, "url", SITE + "important_articles?exam_id=3"},
                {R.id.discussion, WebActivity.class, "url", SITE + "forum/answers/category/ca-cpt"},
                {R.id.feedback, FeedbackActivity.class, null, null},
                {R.id.mcq, mcqActivity.class, "page type", "mcq"},
        };
        for (Object[] tile : tiles) {
            assertOpens(() -> home.findViewById((int) tile[0]).performClick(), (Class<?>) tile[1], (String) tile[2], (String) tile[3]);
        }
        home.findViewById(R.id.telegram).performClick();
        // The channel tile is checked through the data of the intent it starts.
        assertEquals("https://t.me/studyportal_channel", next().getDataString());

        home.findViewById(R.id.youtube).performClick();
        // With no resolver check, the tile's intent names the YouTube app's package.
        assertEquals("com.google.android.youtube", next().getPackage());
        // Without the YouTube app, any viewer
        Intent viewer = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/studyportal"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(viewer, browser);
        // checkActivities(true) makes starting an unresolvable intent throw, so the package-bound
        // intent fails and the home screen is expected to fall back to a plain view intent that
        // the registered browser resolves.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.youtube).performClick();
        Intent opened = next();
        assertNull(opened.getPackage());
        assertEquals(viewer.getData(), opened.getData());
    }

    @Test
    public void eachDrawerItemOpensItsScreenWithItsExtra() {
        HomePageActivity home = home();
        NavigationView drawer = home.findViewById(R.id.nv);
        // The drawer table differs from the tiles: free_videos opens the free classes list, and
        // MCQ carries no extra.
        Object[][] items = {
                {R.id.home_l, HomePageActivity.class, null, null},
                {R.id.free_videos, PaperListActivity.class, "page_type", "free_classes"},
                {R.id.my_courses, PaperListActivity.class, "page_type", "my_classes"},
                {R.id.articles, WebActivity.class, "url", SITE + "important_articles?exam_id=3"},
                {R.id.buy_courses, WebActivity.class, "url", SITE + "best-ca-cpt-ca-foundation-online-classes-video-lectures-coaching"},
                {R.id.qp, DeckListActivity.class, "show_type", "question_papers"},
                {R.id.imp_files, DeckListActivity.class, "show_type", "imp_files"},
                {R.id.quiz, DeckListActivity.class, "show_type", "quiz"},
                {R.id.flashcards, DeckListActivity.class, "show_type", "flashcard"},
                {R.id.study_material, DeckListActivity.class, "show_type", "studymat"},
                {R.id.about, DeckListActivity.class, "show_type", "about"},
                {R.id.MCQ, mcqActivity.class, null, null},
        };
        for (Object[] item : items) {
            // performIdentifierAction fires the drawer's item handler just as a tap on the item
            // would.
            assertOpens(() -> drawer.getMenu().performIdentifierAction((int) item[0], 0), (Class<?>) item[1], (String) item[2], (String) item[3]);
        }
    }

    @Test
    public void logOutClearsTheUserAndDeletesTheDatabase() throws Exception {
        HomePageActivity home = home();
        waitFor(() -> !home.pd.isShowing()); // the loading dialog keeps the drawer out of reach until then
        // Set so the test shows that logging out clears app_prefs as well as user.
        prefs("app_prefs").edit().putBoolean("referral_sent", true).commit();
        // Creates the database file so that its deletion can be checked.
        app.openOrCreateDatabase("flash_cards", 0, null).close();
        ((NavigationView) home.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertTrue(prefs("user").getAll().isEmpty() && prefs("app_prefs").getAll().isEmpty());
        assertFalse(app.getDatabasePath("flash_cards").exists());
        assertEquals("Logged out!", ShadowToast.getTextOfLatestToast());
        assertEquals(LogIn.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void thePhoneLinkDialsAndLogsTheCall() throws Exception {
        HomePageActivity home = home();
        TextView header = home.getSupportActionBar().getCustomView().findViewById(R.id.header_txt);
        URLSpan link = ((Spanned) header.getText()).getSpans(0, header.length(), URLSpan.class)[0];
        // dispatchUrlClick is private; reflection drives the same path a tap on the link takes,
        // without touch events.
        Method click = BetterLinkMovementMethod.class.getDeclaredMethod("dispatchUrlClick", TextView.class, ClickableSpan.class);
        click.setAccessible(true);
        click.invoke(header.getMovementMethod(), header, link);
        assertEquals(Intent.ACTION_VIEW, next().getAction()); // the link's own view, started after the listener's dial
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the link's tel: URL unchanged.
        assertEquals(link.getURL(), dial.getDataString());
        // The tap is also logged as a visit.
        waitFor(() -> arrived("/log_visit.json?em=student@example.com&visit=Call Clicked"));
    }

    @Test
    public void aNotificationWithAUrlOpensItFromTheHomeScreen() {
        Bundle data = new Bundle();
        data.putString("url", SITE + "offer");
        // setupService creates the service; onMessageReceived is called directly with a data-only
        // message.
        Robolectric.setupService(FireIDService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped to the intent a tap would send.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(HomePageActivity.class.getName(), tap.getComponent().getClassName());
        // Launching home with that intent is expected to open the url at once.
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, tap).setup();
        assertEquals(SITE + "offer", next().getDataString());
        // The same intent delivered to the running screen through onNewIntent opens the url again.
        home.newIntent(tap);
        assertEquals(SITE + "offer", next().getDataString());
    }

    @Test
    public void aNewPushTokenIsSavedAndSent() throws Exception {
        // The token is expected to be stored synchronously, before the request is checked.
        Robolectric.setupService(FireIDService.class).onNewToken("token-1");
        assertEquals("token-1", prefs("app_prefs").getString("fcm_token", null));
        waitFor(() -> arrived("/fcm_token.json?em=student@example.com&token=token-1"));
    }

    /**
     * Taps a button on the newest dialog and idles the looper so its handler's effects land before
     * the next check.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    HomePageActivity denyStorage(boolean forGood) throws Exception {
        // Rerunning the per-test setup lets one test call this twice with a fresh Dexter and fresh
        // records.
        logIn();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // forGood false lets the system show a rationale; true is the state after the user chose
        // never to be asked again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, !forGood);
        HomePageActivity home = home();
        // The home screen's permission request starts DexterActivity, which is built by hand from
        // that started intent so a result can be fed to it.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, next()).setup().get();
        next(); // the system's permission request
        // Reports the storage permission as denied through DexterActivity's result callback.
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Confirms the explanation dialog that the denial brings up.
        answer(DialogInterface.BUTTON_POSITIVE);
        return home;
    }

    @Test
    public void aDeniedStoragePermissionIsExplainedThenRestartsOrCloses() throws Exception {
        HomePageActivity home = denyStorage(false);
        // A denial that can still be asked again is expected to toast, restart from SplashActivity
        // and finish home.
        assertEquals("Please allow the permission", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A permanent denial only finishes home: nothing new is started.
        home = denyStorage(true);
        assertNull(next());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAsksAndOnlyYesCloses() {
        HomePageActivity home = home();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you want to close this app?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No leaves the app open, and Back can raise the dialog again.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // Yes finishes the home screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
