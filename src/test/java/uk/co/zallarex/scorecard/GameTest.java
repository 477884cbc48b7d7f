/*
 * These tests check how a Game decides that it is complete, which end needs a check, and which
 * message its review shows. The rules come from the shared preferences that each test writes just
 * before the step they govern. The tests show that Game reads those rules again when its ends
 * change and does not keep the values it read when it was built. Each test starts from a fresh
 * Game with blank names, so the messages use the side labels Home and Away.
 */
package uk.co.zallarex.scorecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private SharedPreferences prefs;
    private Game game;

    @Before
    public void setUp() {
        // Rules are written with commit into this named preferences file, so each one is in place
        // before the next Game call reads it.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                "uk.co.zallarex.scorecard_preferences", 0);
        game = new Game(RuntimeEnvironment.getApplication());
        game.setNames("", "", "", "");
    }

    private void add(int... points) {
        for (int p : points) {
            game.add(new End(p));
        }
    }

    /**
     * Empties the game, adds the given ends, runs a review and returns the text of the newest
     * toast, or null if no toast has been shown.
     */
    private String review(int... points) {
        game.clear();
        add(points);
        game.reviewStatus();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void gameIsCompleteAtTheGameScoreOrTheNumberOfEnds() {
        prefs.edit().putString("pref_gameScore", "3").commit();
        // Negative points go to the left side and positive points to the right. With a game score
        // of 3, -2 and 2 leave neither side at 3.
        add(-2, 2);
        assertEquals(Game.STATUS_IN_PROGRESS, game.getStatus());
        add(2);
        assertEquals(Game.STATUS_COMPLETE, game.getStatus());
        // The right side scored 2 and 2 but its total is expected to read 3, the game score.
        assertEquals(3, game.get(2).getRightTotal());

        prefs.edit().putBoolean("pref_gameStyleEnds", true).putString("pref_numberOfEnds", "4").commit();
        // Removing the first end leaves ends of 2 and 2 under a four-end rule, so the game is back
        // in progress. The two dead ends that follow reach the fourth end.
        game.remove(0);
        assertEquals(Game.STATUS_IN_PROGRESS, game.getStatus());
        assertEquals(4, game.get(1).getRightTotal());
        add(0, 0);
        assertEquals(Game.STATUS_COMPLETE, game.getStatus());
    }

    @Test
    public void checkFallsDueFrequencyEndsAfterTheLastCheck() {
        prefs.edit().putString("pref_checkFrequency", "3").commit();
        add(1, 1, 1, 1);
        assertEquals(End.CHECK_DUE, game.get(2).getStatus());
        // Checking index 3 clears the due mark on index 2. The next due end moves three ends on,
        // to index 6.
        game.setChecked(3);
        assertEquals(End.NO_CHECK, game.get(2).getStatus());
        add(1, 1, 1);
        assertEquals(End.NO_CHECK, game.get(5).getStatus());
        assertEquals(End.CHECK_DUE, game.get(6).getStatus());
        // Inverting index 3 removes that check, so index 2 is due again and index 6 is not.
        game.invertChecked(3);
        assertEquals(End.CHECK_DUE, game.get(2).getStatus());
        assertEquals(End.NO_CHECK, game.get(6).getStatus());
    }

    @Test
    public void reviewStatusShowsTheFirstMessageThatApplies() {
        prefs.edit().putString("pref_gameScore", "3").commit();
        assertEquals("Game won by Away", review(-2, 3));
        assertEquals("Away can win at next end", review(1));

        prefs.edit().putBoolean("pref_gameStyleEnds", true).putString("pref_numberOfEnds", "4").commit();
        // Clears earlier toasts so that the null below proves the review raised no message at all.
        ShadowToast.reset();
        assertNull(review(-2, -2));
        // The left side has 5 after three of four ends and the right side can score at most one
        // more end. So Home cannot lose, though the game is not yet won.
        assertEquals("Home cannot now lose", review(-2, -2, -1));
        assertEquals("Away cannot now lose", review(2, 2, 1));
        assertEquals("Game drawn", review(2, 2, -2, -2));
    }
}
