/*
 * These tests drive the main screen and the score cards it starts. Text is typed into its four
 * name fields, games are saved to disk, and the menu and its dialogs are used. Buttons and the
 * saved-games dialog are clicked through Robolectric shadows, and the main looper is run before
 * the menu or a dialog is read. Each started ScoreCardActivity is built from the intent that the
 * click recorded. The tests check that the Game held by ScoreCardApplication survives a resume, a
 * recreate and a load, and that Start replaces it with an empty one.
 */
package uk.co.zallarex.scorecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so its views and Game exist
        // before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Fills the four name fields in the order our player, our team, their player, their team. A
     * blank string leaves a field empty.
     */
    private void type(String ourPlayer, String ourTeam, String theirPlayer, String theirTeam) {
        ((EditText) main.findViewById(R.id.editTextOurPlayer)).setText(ourPlayer);
        ((EditText) main.findViewById(R.id.editTextOurTeam)).setText(ourTeam);
        ((EditText) main.findViewById(R.id.editTextTheirPlayer)).setText(theirPlayer);
        ((EditText) main.findViewById(R.id.editTextTheirTeam)).setText(theirTeam);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Clicks a main screen button and opens the score card that it starts. */
    private ScoreCardActivity click(int id) {
        // The click only records the start intent. getNextStartedActivity takes that intent, and a
        // card is built from it by hand.
        main.findViewById(id).performClick();
        return Robolectric.buildActivity(ScoreCardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private Menu menu() {
        // Runs pending main-looper work so that the toolbar menu has been built and its items show
        // their current visibility.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks an item of the saved games dialog that the menu or the load button opened. */
    private void pick(int item) {
        // Lets the dialog appear before its item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void saveGame(String name, End... ends) {
        // Uses a separate Game with the main screen as context, so the file is written without
        // changing the Game that the application holds.
        Game game = new Game(main);
        game.setNames("Ann", "", "Bob", "Rovers");
        game.addAll(Arrays.asList(ends));
        game.save(name);
    }

    @Test
    public void startShowsHeadersByTheNameRules() {
        ScoreCardActivity card = click(R.id.buttonStart);
        assertEquals("Home", ((TextView) card.findViewById(R.id.textLeftPlayer)).getText());
        assertEquals("Away", ((TextView) card.findViewById(R.id.textRightPlayer)).getText());

        // Team and player together give a two-line header with the team first. A team alone or a
        // player alone is shown by itself.
        type("Ann", "Club", "", "Rovers");
        card = click(R.id.buttonStart);
        assertEquals("Club\nAnn", ((TextView) card.findViewById(R.id.textLeftPlayer)).getText());
        assertEquals("Rovers", ((TextView) card.findViewById(R.id.textRightPlayer)).getText());
        assertEquals(2, ((TextView) card.findViewById(R.id.textRightPlayer)).getMaxLines());

        type("", "", "Bob", "");
        card = click(R.id.buttonStart);
        assertEquals("Home", ((TextView) card.findViewById(R.id.textLeftPlayer)).getText());
        assertEquals("Bob", ((TextView) card.findViewById(R.id.textRightPlayer)).getText());
    }

    @Test
    public void resumeKeepsTheEndsAndStartNewGameClearsThem() {
        ScoreCardActivity card = click(R.id.buttonStart);
        ScoreCardActivityTest.score(card, "2");
        // Pausing and resuming the main screen makes it relabel Start and show Resume once the
        // shared game holds an end.
        controller.pause().resume();
        assertEquals("Start new game", text(R.id.buttonStart));
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonResume).getVisibility());

        // Resume opens the card on the same one-end game, and Start then opens it on an empty one.
        card = click(R.id.buttonResume);
        assertEquals(1, card.mGameAdaptor.getCount());
        card = click(R.id.buttonStart);
        assertEquals(0, card.mGameAdaptor.getCount());
    }

    @Test
    public void loadFromTheMenuListsSavedGamesAndFillsTheScreen() {
        // Load is hidden while no game is saved. It appears after a save only once the screen is
        // resumed.
        assertFalse(menu().findItem(R.id.load_game).isVisible());
        saveGame("club night", new End(-2));
        controller.pause().resume();
        assertTrue(menu().findItem(R.id.load_game).isVisible());
        assertTrue(menu().findItem(R.id.delete_game).isVisible());

        menu().performIdentifierAction(R.id.load_game, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the save name without its .game ending.
        assertEquals("club night", dialog.getListView().getAdapter().getItem(0));
        pick(0);
        assertEquals("Ann", text(R.id.editTextOurPlayer));
        assertEquals("Rovers", text(R.id.editTextTheirTeam));
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonResume).getVisibility());
        // Loading also replaces the Game held by the application, so Resume is shown.
        assertEquals(-2, ((ScoreCardApplication) main.getApplication()).getGame().get(0).getPoints());
    }

    @Test
    public void deleteFromTheMenuRemovesTheFile() {
        saveGame("old", new End(1));
        controller.pause().resume();
        menu().performIdentifierAction(R.id.delete_game, 0);
        pick(0);
        // Deleting removes the name plus .game file from the app files directory. Load and Delete
        // are hidden again because no saved game is left.
        assertFalse(new File(main.getFilesDir(), "old.game").exists());
        assertFalse(menu().findItem(R.id.load_game).isVisible());
        assertFalse(menu().findItem(R.id.delete_game).isVisible());
    }

    /** A saved game comes back whole through the main screen's load button. */
    @Test
    public void savedGameRoundTripsThroughTheLoadButton() {
        End checked = new End(3);
        checked.setStatus(End.CHECKED);
        // The last end carries the CHECKED status, so the reload can be shown to keep each end's
        // status as well as its points.
        saveGame("round", new End(-2), new End(0), checked);
        main.findViewById(R.id.buttonLoad).performClick();
        pick(0);

        assertEquals("Ann", text(R.id.editTextOurPlayer));
        // An empty team name is saved and loaded back as empty.
        assertEquals("", text(R.id.editTextOurTeam));
        assertEquals("Bob", text(R.id.editTextTheirPlayer));
        assertEquals("Rovers", text(R.id.editTextTheirTeam));
        Game game = ((ScoreCardApplication) main.getApplication()).getGame();
        assertEquals(3, game.size());
        assertEquals(-2, game.get(0).getPoints());
        assertEquals(0, game.get(1).getPoints());
        assertEquals(3, game.get(2).getPoints());
        assertEquals(End.CHECKED, game.get(2).getStatus());
        assertEquals(End.NO_CHECK, game.get(0).getStatus());
    }

    @Test
    public void rotationKeepsTheGame() {
        Game game = ((ScoreCardApplication) main.getApplication()).getGame();
        game.setNames("", "", "", "");
        game.add(new End(1));
        // Recreating the activity brings back the same Game object because it is held by the
        // application, not the activity.
        main = controller.recreate().get();
        assertSame(game, ((ScoreCardApplication) main.getApplication()).getGame());
        assertEquals(1, game.size());
        assertEquals("Start new game", text(R.id.buttonStart));
    }
}
