package activities;

import gallatia.in.cafoundationflashcards.DeckListActivity;

// The same list screen as DeckListActivity: its DeckFragment lists the classes of the page_type extra
public class PaperListActivity extends DeckListActivity {
}
