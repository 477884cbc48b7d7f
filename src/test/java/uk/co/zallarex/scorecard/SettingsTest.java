/*
 * These tests open the settings screen from the toolbar of the main screen or of a score card.
 * They check that it holds every game preference and that the game style switches which limit can
 * be edited. They then check that each rule changes how a score card plays or shows its rows.
 * Preferences are written straight into the app's shared preferences file before a card is opened
 * through the shared helpers.
 */
package uk.co.zallarex.scorecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zallarex.scorecard.ScoreCardActivityTest.cell;
import static uk.co.zallarex.scorecard.ScoreCardActivityTest.open;
import static uk.co.zallarex.scorecard.ScoreCardActivityTest.score;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Every preference the settings screen must hold, by key.
     */
    private static final String[] KEYS = {"pref_gameStyleEnds", "pref_gameScore", "pref_numberOfEnds",
            "pref_maxScoreAtEnd", "pref_checkFrequency", "pref_totalStyle", "pref_pointsStyle",
            "pref_notifyOnCompletion"};

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                "uk.co.zallarex.scorecard_preferences", 0);
    }

    /** Picks Settings in an activity's toolbar menu and opens the screen that it starts. */
    private PreferenceFragment openSettings(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) from.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_settings, 0);
        // Checks that the menu item starts SettingsActivity. The screen is then built from that
        // same intent, and its preference fragment is found in the content view.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static boolean enabled(PreferenceFragment settings, String key) {
        return settings.findPreference(key).isEnabled();
    }

    @Test
    public void gameByNumberOfEndsEnablesNumberOfEndsInsteadOfGameScore() {
        PreferenceFragment settings =
                openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        for (String key : KEYS) {
            assertNotNull(key, settings.findPreference(key));
        }
        assertTrue(enabled(settings, "pref_gameScore"));
        assertFalse(enabled(settings, "pref_numberOfEnds"));

        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // The first list row sets pref_gameStyleEnds to true. That disables the game score and
        // enables the number of ends.
        list.performItemClick(null, 0, 0);
        assertTrue(prefs.getBoolean("pref_gameStyleEnds", false));
        assertFalse(enabled(settings, "pref_gameScore"));
        assertTrue(enabled(settings, "pref_numberOfEnds"));

        // Opening settings again, from a score card, shows the saved style.
        settings = openSettings(open("", ""));
        assertFalse(enabled(settings, "pref_gameScore"));
        assertTrue(enabled(settings, "pref_numberOfEnds"));
    }

    @Test
    public void gameByNumberOfEndsEndsAtTheLastEnd() {
        // Both limits are set to 3, but the style chooses the number of ends.
        prefs.edit().putBoolean("pref_gameStyleEnds", true).putString("pref_numberOfEnds", "3")
                .putString("pref_gameScore", "3").commit();
        ScoreCardActivity card = open("", "");
        // After three ends, with Away ahead by 4 to 1, the game is won and a fourth click adds no
        // row.
        score(card, "2", "2", "-1");
        assertEquals("Game won by Away", ShadowToast.getTextOfLatestToast());
        score(card, "1");
        assertEquals(3, card.mGameAdaptor.getCount());

        // A new card from the main screen starts an empty game. Ends of 1, -1 and 0 leave 1 each
        // after three ends, so the game is drawn.
        score(open("", ""), "1", "-1", "0");
        assertEquals("Game drawn", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingMaxScoreRecreatesTheOpenScoreCard() {
        // The first card goes through the main screen's Start, as a real launch does. A second
        // card is then built straight from a bare intent.
        open("", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreCardActivity.class);
        ActivityController<ScoreCardActivity> controller =
                Robolectric.buildActivity(ScoreCardActivity.class, intent).setup();
        // Each change of the maximum is expected to show on the card without reopening it: +3 for
        // 3, the range 3..5 for 5, and a hidden button for 2.
        prefs.edit().putString("pref_maxScoreAtEnd", "3").commit();
        assertEquals("+3", more(controller).getText().toString());
        prefs.edit().putString("pref_maxScoreAtEnd", "5").commit();
        assertEquals("3..5", more(controller).getText().toString());
        prefs.edit().putString("pref_maxScoreAtEnd", "2").commit();
        assertEquals(View.INVISIBLE, more(controller).getVisibility());
    }

    private static TextView more(ActivityController<ScoreCardActivity> controller) {
        // Lets the change of preference reach the card before its button is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) controller.get().findViewById(R.id.buttonRightPlayerScoreMore);
    }

    @Test
    public void checkFrequencyZeroMarksNoEndDue() {
        prefs.edit().putString("pref_checkFrequency", "0").commit();
        ScoreCardActivity card = open("", "");
        score(card, "1", "1", "1", "1", "1");
        // With a check frequency of 0, the fifth end, due under the default, is not marked.
        assertEquals(End.NO_CHECK, card.mGame.get(4).getStatus());
    }

    @Test
    public void totalStyleOtherThanBlankShowsBothTotals() {
        prefs.edit().putString("pref_totalStyle", "Both").commit();
        ScoreCardActivity card = open("", "");
        score(card, "-2", "1");
        // In Both style, the left total of 2 also appears on a row the right side scored. A total
        // of zero shows as "-".
        assertEquals("2", cell(card, 1, R.id.leftTotal));
        assertEquals("-", cell(card, 0, R.id.rightTotal));
    }

    @Test
    public void pointsStyleZeroShowsZeroForNoPoints() {
        prefs.edit().putString("pref_pointsStyle", "0").commit();
        ScoreCardActivity card = open("", "");
        score(card, "0");
        // Points style "0" shows a zero instead of "-" on each side of a dead end.
        assertEquals("0", cell(card, 0, R.id.leftPoints));
        assertEquals("0", cell(card, 0, R.id.rightPoints));
    }
}
