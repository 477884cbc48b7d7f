/*
 * Settings screen that hosts a preference fragment built from R.xml.preferences. The fragment
 * listens to the same preference store and, after any key changes, enables exactly one game-length
 * preference: the number of ends when game-style ends is on, otherwise the game score. It
 * registers the listener in onCreate and removes it in onDestroy.
 */
package uk.co.zallarex.scorecard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

public class SettingsActivity extends PreferenceActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the activity's root content with the fragment, which supplies the whole screen.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        SharedPreferences mSharedPref;
        SharedPreferences.OnSharedPreferenceChangeListener mListener;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            mSharedPref = getActivity().getSharedPreferences(
                    "uk.co.zallarex.scorecard_preferences", Context.MODE_PRIVATE);
            mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    enableGameLengthPreference();
                }
            };
            mSharedPref.registerOnSharedPreferenceChangeListener(mListener);
            // Also called once here, so the enabled state matches the stored value before anything
            // changes.
            enableGameLengthPreference();
        }

        @Override
        public void onDestroy() {
            mSharedPref.unregisterOnSharedPreferenceChangeListener(mListener);
            super.onDestroy();
        }

        private void enableGameLengthPreference() {
            Preference preferenceGameScore = findPreference("pref_gameScore");
            Preference preferenceNumberOfEnds = findPreference("pref_numberOfEnds");
            // Defaults to false, so when the value is unset the game is treated as played to a
            // score and only the game-score preference is enabled.
            boolean gameStyleEnds = mSharedPref.getBoolean("pref_gameStyleEnds", false);
            if (gameStyleEnds) {
                preferenceGameScore.setEnabled(false);
                preferenceNumberOfEnds.setEnabled(true);
            } else {
                preferenceGameScore.setEnabled(true);
                preferenceNumberOfEnds.setEnabled(false);
            }
        }
    }
}
