/*
 * These tests drive a score card opened from the main screen. Its score buttons are clicked by
 * tag, and its rows are read through fresh views from the list adaptor. Long presses on a row open
 * its menu, and the save dialog is used as well. The static helpers open, score and cell are
 * shared with the main screen and settings tests. Preferences are written before open, so the card
 * starts under those rules.
 */
package uk.co.zallarex.scorecard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreCardActivityTest {

    private SharedPreferences prefs;
    private ScoreCardActivity card;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                "uk.co.zallarex.scorecard_preferences", 0);
    }

    /** Types the names on the main screen and opens the score card from its Start button. */
    static ScoreCardActivity open(String ourPlayer, String theirPlayer) {
        // Each call builds a new main screen. Its Start button gives a new empty game with the
        // typed names, which the returned card shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editTextOurPlayer)).setText(ourPlayer);
        ((EditText) main.findViewById(R.id.editTextTheirPlayer)).setText(theirPlayer);
        main.findViewById(R.id.buttonStart).performClick();
        return Robolectric.buildActivity(ScoreCardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void score(ScoreCardActivity card, String... tags) {
        for (String tag : tags) {
            // Each score button is found by a tag string such as "-2" or "1" anywhere in the
            // card's view tree, and clicked once per tag in the given order.
            card.findViewById(R.id.listView).getRootView().findViewWithTag(tag).performClick();
        }
    }

    static String cell(ScoreCardActivity card, int position, int id) {
        // A null recycled view makes the adaptor build a new row, so the text matches the game as
        // it stands now.
        View row = card.mGameAdaptor.getView(position, null, card.mGameList);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int endColour(int position) {
        View row = card.mGameAdaptor.getView(position, null, card.mGameList);
        return ((ColorDrawable) row.findViewById(R.id.endNo).getBackground()).getColor();
    }

    /** Long-presses a row and picks an item of its context menu; returns the dialog it opens. */
    private AlertDialog rowMenu(int position, int item) {
        // The row menu needs the list laid out so that the child at this index exists. This
        // assumes the list starts at its first row.
        shadowOf(Looper.getMainLooper()).idle();
        card.mGameList.getChildAt(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the newest dialog: the one the chosen item opened, or the row menu itself if
        // that item opens none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void scoreButtonsAddRowsWithPointsTotalsAndEndNumbers() {
        card = open("", "");
        // With blank names, -2 puts 2 on the left (Home) side. The other side shows "-" and a
        // blank total, and a dead end shows "-" with no totals. The right total at end 5 is 1 + 2
        // = 3.
        score(card, "-2", "-1", "0", "1", "2");
        assertEquals(5, card.mGameAdaptor.getCount());
        assertEquals("2", cell(card, 0, R.id.leftPoints));
        assertEquals("2", cell(card, 0, R.id.leftTotal));
        assertEquals("-", cell(card, 0, R.id.rightPoints));
        assertEquals("", cell(card, 0, R.id.rightTotal));
        assertEquals("1", cell(card, 0, R.id.endNo));
        assertEquals("-", cell(card, 2, R.id.leftPoints));
        assertEquals("", cell(card, 2, R.id.leftTotal));
        assertEquals("", cell(card, 2, R.id.rightTotal));
        assertEquals("3", cell(card, 4, R.id.rightTotal));
        assertEquals("5", cell(card, 4, R.id.endNo));
    }

    @Test
    public void eachEndIsReviewedAndNoEndIsAddedOnceTheGameIsWon() {
        prefs.edit().putString("pref_gameScore", "3").commit();
        card = open("Ann", "Bob");
        score(card, "-2");
        assertEquals("Ann can win at next end", ShadowToast.getTextOfLatestToast());
        score(card, "2");
        // After -2 then 2, each side has 2 of the 3 needed.
        assertEquals("Either player can win at next end", ShadowToast.getTextOfLatestToast());
        score(card, "-2");
        assertEquals("Game won by Ann", ShadowToast.getTextOfLatestToast());
        // The left side scored 2 and 2, but its total is expected to read 3, the game score.
        assertEquals("3", cell(card, 2, R.id.leftTotal));
        score(card, "1");
        // Once the game is won, a further score click adds no row.
        assertEquals(3, card.mGameAdaptor.getCount());
    }

    @Test
    public void plusThreeScoresThreeForItsOwnSide() {
        prefs.edit().putString("pref_maxScoreAtEnd", "3").commit();
        card = open("", "");
        TextView left = (TextView) card.findViewById(R.id.buttonLeftPlayerScoreMore);
        // With a maximum of 3 the extra button reads +3 and scores straight away. The left one
        // scores -3 and the right one 3.
        assertEquals("+3", left.getText().toString());
        left.performClick();
        card.findViewById(R.id.buttonRightPlayerScoreMore).performClick();
        assertEquals(-3, card.mGame.get(0).getPoints());
        assertEquals(3, card.mGame.get(1).getPoints());
    }

    @Test
    public void moreButtonOffersThreeToTheMaxForItsSide() {
        prefs.edit().putString("pref_maxScoreAtEnd", "5").commit();
        card = open("", "");
        TextView left = (TextView) card.findViewById(R.id.buttonLeftPlayerScoreMore);
        // A maximum of 5 gives a list of 3, 4 and 5. Item 2 on the left scores -5, and item 0 on
        // the right scores 3.
        assertEquals("3..5", left.getText().toString());
        left.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("5", menu.getListView().getAdapter().getItem(2).toString());
        shadowOf(menu).clickOnItem(2);
        card.findViewById(R.id.buttonRightPlayerScoreMore).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(-5, card.mGame.get(0).getPoints());
        assertEquals(3, card.mGame.get(1).getPoints());
    }

    @Test
    public void dueEndTurnsRedAndTappingTheLastRowChecksIt() {
        card = open("", "");
        score(card, "1", "1", "1", "1", "1");
        // Under the default preferences the fifth end is due and drawn red, while the fourth keeps
        // the green background from the app colours.
        assertEquals(Color.RED, endColour(4));
        assertEquals(card.getResources().getColor(R.color.BOWRAP_GREEN), endColour(3));
        // Tapping a row that is not the last one leaves the due end unchecked. Tapping the last
        // row checks it and turns it green.
        card.mGameList.performItemClick(null, 3, 3);
        assertEquals(End.CHECK_DUE, card.mGame.get(4).getStatus());
        card.mGameList.performItemClick(null, 4, 4);
        assertEquals(Color.GREEN, endColour(4));
    }

    @Test
    public void rowMenuInsertsAndModifiesEndsAndTheTotalsAfterThem() {
        card = open("", "");
        score(card, "-1", "2");
        // Row menu items are 0 insert, 1 edit, 2 toggle check and 3 delete. The five score choices
        // run from Home: 2 down to Away: 2.
        AlertDialog dialog = rowMenu(1, 0);
        assertEquals("Insert end between 1 and 2", shadowOf(dialog).getTitle());
        assertArrayEquals(new CharSequence[] {"Home: 2", "Home: 1", "Dead end", "Away: 1", "Away: 2"},
                shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(0);
        // Inserting Home: 2 before the second end gives ends of -1, -2 and 2, so the left total at
        // row 1 is 1 + 2 = 3.
        assertEquals("3", cell(card, 1, R.id.leftTotal));
        assertEquals("Insert new end at start", shadowOf(rowMenu(0, 0)).getTitle());

        dialog = rowMenu(0, 1);
        assertEquals("Edit end 1", shadowOf(dialog).getTitle());
        // Editing end 1 to Away: 2 gives ends of 2, -2 and 2, so the right total at row 2 is 2 + 2
        // = 4.
        shadowOf(dialog).clickOnItem(4);
        assertEquals(2, card.mGame.get(0).getPoints());
        assertEquals("4", cell(card, 2, R.id.rightTotal));
    }

    @Test
    public void rowMenuTogglesTheCheckAndDeletesEnds() {
        card = open("", "");
        score(card, "1", "2");
        rowMenu(0, 2);
        assertEquals(End.CHECKED, card.mGame.get(0).getStatus());
        rowMenu(0, 2);
        assertEquals(End.NO_CHECK, card.mGame.get(0).getStatus());
        // Deleting the first row makes the second end move up. A second delete empties the card,
        // and scoring then starts a new first row.
        rowMenu(0, 3);
        assertEquals(2, card.mGame.get(0).getPoints());
        rowMenu(0, 3);
        assertEquals(0, card.mGameAdaptor.getCount());
        score(card, "1");
        assertEquals(1, card.mGameAdaptor.getCount());
    }

    @Test
    public void saveSuggestsANameAndWritesTheGameUnlessTheNameIsBlank() {
        card = open("Ann", "Bob");
        score(card, "1");
        Toolbar toolbar = (Toolbar) card.findViewById(R.id.toolbar);
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar menu is built only after the looper idles. The save action opens a
        // support-library dialog, read through ShadowDialog.
        toolbar.getMenu().performIdentifierAction(R.id.action_save_game, 0);
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.editFileName);
        // The suggested name is today's date as year, month and day, then the two player names
        // joined by " v ".
        String suggested = new SimpleDateFormat("yyyy MM dd").format(new Date()) + " Ann v Bob";
        assertEquals(suggested, name.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving writes the name plus .game into the app files directory.
        assertTrue(new File(card.getFilesDir(), suggested + ".game").exists());

        toolbar.getMenu().performIdentifierAction(R.id.action_save_game, 0);
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editFileName)).setText("");
        // Saving under a blank name writes nothing, so the directory still holds only the first
        // file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, card.getFilesDir().list().length);
        assertFalse(new File(card.getFilesDir(), ".game").exists());
    }
}
