/*
 * Robolectric tests that drive each screen against the backend stub. Each test builds an activity,
 * acts on its views, then checks toasts, saved preferences and the intent that next() returns.
 * Screens that load over the network are polled with waitFor until their lists or dialogs settle.
 * Tests change the backend's static customer set directly, so that state is shared between tests.
 */
package gallatia.in.cafoundationflashcards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activities.FeedbackActivity;
import activities.PaperListActivity;
import activities.WebActivity;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import gallatia.in.cafoundationapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    @Test
    public void startShowsLogInThenTheHomeScreen() throws Exception {
        // With no stored email the splash screen must route to LogIn; clearing first keeps values
        // left by other tests from sending it home.
        prefs("user").edit().clear().commit();
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LogIn.class.getName(), next().getComponent().getClassName());

        // Once an email is stored, the same splash start goes to HomePageActivity instead, and
        // that intent is then reused to build the home screen.
        prefs("user").edit().putString("email", "student@example.com").commit();
        Robolectric.setupActivity(SplashActivity.class);
        Intent start = next();
        assertEquals(HomePageActivity.class.getName(), start.getComponent().getClassName());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, start).setup().get();
        // Home loads its entries in the background, so the check polls until al holds four and the
        // pd dialog has closed.
        waitFor(() -> home.al.size() == 4 && !home.pd.isShowing());
    }

    @Test
    public void logInRefusesAnEmptyEmailAndSavesAGoodOne() {
        prefs("user").edit().clear().commit();
        LogIn screen = Robolectric.setupActivity(LogIn.class);
        screen.findViewById(R.id.log_in).performClick();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        // An empty email must only warn, so the screen has to stay open.
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.email)).setText(" new@example.com ");
        screen.findViewById(R.id.log_in).performClick();
        assertEquals("new@example.com", prefs("user").getString("email", null));
        assertEquals(HomePageActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds the given list screen with one extra and waits until its adapter is set, which only
     * happens once the screen's load finishes; PaperListActivity fits here as a DeckListActivity
     * subtype.
     */
    ListView list(Class<? extends DeckListActivity> screen, String extra, String value) throws Exception {
        Intent intent = new Intent(app, screen).putExtra(extra, value);
        ListView list = Robolectric.buildActivity(screen, intent).setup().get().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void deckListShowsTheDecksOfItsTypeAndOpensOne() throws Exception {
        // Two entries are expected for show_type quiz; clicking position 1, the second, must open
        // WebActivity on that deck's page.
        ListView decks = list(DeckListActivity.class, "show_type", "quiz");
        assertEquals(2, decks.getAdapter().getCount());
        assertEquals("Economics quiz", decks.getAdapter().getItem(1));
        decks.performItemClick(null, 1, 1);
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(SITE + "decks/eco-quiz", web.getStringExtra("url"));
    }

    @Test
    public void paperListShowsTheClassesOfItsTypeAndOpensOne() throws Exception {
        // The backend answers my_classes with an empty list for any email not in customers, so the
        // email is added first to get one class back.
        Backend.customers.add("student@example.com");
        ListView classes = list(PaperListActivity.class, "page_type", "my_classes");
        assertEquals(1, classes.getAdapter().getCount());
        assertEquals("Full course: Accounts", classes.getAdapter().getItem(0));
        classes.performItemClick(null, 0, 0);
        assertEquals(SITE + "classes/accounts-full", next().getStringExtra("url"));
    }

    @Test
    public void webActivityShowsItsUrl() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", SITE + "about");
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The WebView is read as the first child of the content frame; Robolectric's shadow
        // records the loaded URL without any network.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SITE + "about", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsATypedOne() throws Exception {
        FeedbackActivity screen = Robolectric.setupActivity(FeedbackActivity.class);
        screen.findViewById(R.id.send).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.message)).setText("More quizzes & mock tests");
        screen.findViewById(R.id.send).performClick();
        // Sending completes in the background and ends by finishing the screen, so the request log
        // and toast are checked only after that.
        waitFor(screen::isFinishing);
        // The backend logs the query decoded, so the & and spaces in the message appear exactly as
        // typed.
        assertTrue(arrived("/feedback.json?em=student@example.com&message=More quizzes & mock tests"));
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mcqSaysRightOrWrongAndEndsWithTheScore() throws Exception {
        mcqActivity screen = Robolectric.setupActivity(mcqActivity.class);
        TextView question = screen.findViewById(R.id.question);
        ListView options = screen.findViewById(R.id.options);
        waitFor(() -> options.getAdapter() != null);
        assertEquals("Which of these is an asset?", question.getText().toString());
        assertEquals(3, options.getAdapter().getCount());
        // Option 0 is right for the first question and wrong for the second, so the score ends at
        // 1 of 2 and the options list is emptied.
        options.performItemClick(null, 0, 0);
        assertEquals("Right!", ShadowToast.getTextOfLatestToast());
        assertEquals("A contract without consideration is", question.getText().toString());
        options.performItemClick(null, 0, 0);
        assertEquals("Wrong! The answer is Void", ShadowToast.getTextOfLatestToast());
        assertEquals("Your score: 1 of 2", question.getText().toString());
        assertEquals(0, options.getAdapter().getCount());
    }
}
