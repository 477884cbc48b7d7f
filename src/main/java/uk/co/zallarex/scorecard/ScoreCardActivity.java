/*
 * Scoring screen for the Game held by the application object. Each End stores signed points:
 * negative for the left side, positive for the right, and zero for a dead end. Ends are appended
 * by the score buttons, whose tag holds the points, and by the "more" buttons for scores from 3 up
 * to the maximum setting. They can also be inserted or edited through NewEndDialogueFragment, or
 * checked and deleted from a row's context menu. Every change is followed by notifyDataSetChanged
 * on the GameAdaptor. Any preference change recreates the activity, so the maximum score and the
 * names are read again.
 */
package uk.co.zallarex.scorecard;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

public class ScoreCardActivity extends AppCompatActivity {

    Game mGame;
    GameAdaptor mGameAdaptor;
    ListView mGameList;
    // menu options
    private final static int INSERT_END_ABOVE = Menu.FIRST;
    private final static int MODIFY_END = Menu.FIRST + 1;
    private final static int MARK_AS_CHECKED = Menu.FIRST + 2;
    private final static int DELETE_END = Menu.FIRST + 3;
    /**
     * Extra-score item ids are this base minus the points for the left side and plus the points
     * for the right, so subtracting the base gives signed points. Left ids are 20 - i; they stay
     * above the four row ids only while the maximum setting is 15 or less.
     */
    private final static int EXTRA_SCORE_BASE = Menu.FIRST + 19;

    // settings
    int mMaxScoreAtEnd;
    /**
     * Kept in a field so the same listener object can be unregistered in onDestroy.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mListener;
    String mLeftShortPlayerName, mRightShortPlayerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_card);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.score_card));
        setSupportActionBar(myToolbar);

        // The file name follows the default "<package>_preferences" pattern, so the values edited
        // in SettingsActivity are read here.
        SharedPreferences sharedPref = getSharedPreferences("uk.co.zallarex.scorecard_preferences", Context.MODE_PRIVATE);

        mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // recreate runs onCreate again, so the "more" buttons and the cached settings
                // reflect the new value.
                recreate();
            }
        };
        sharedPref.registerOnSharedPreferenceChangeListener(mListener);

        try {
            // The preference is stored as a string; a value that does not parse falls back to 2.
            mMaxScoreAtEnd = Integer.parseInt(sharedPref.getString("pref_maxScoreAtEnd", "2"));
        } catch (NumberFormatException e) {
            mMaxScoreAtEnd = 2;
        }
        Button buttonLeftMore = (Button) findViewById(R.id.buttonLeftPlayerScoreMore);
        Button buttonRightMore = (Button) findViewById(R.id.buttonRightPlayerScoreMore);
        // At 2 or less, the fixed buttons cover every score. At 3 the button reads "+3"; above 3
        // it shows a range, such as "3..5" for 5.
        if (mMaxScoreAtEnd <= 2) {
            buttonLeftMore.setVisibility(View.INVISIBLE);
            buttonRightMore.setVisibility(View.INVISIBLE);
        } else {
            String text;
            if (mMaxScoreAtEnd == 3) {
                text = "+3";
            } else {
                text = String.format("3..%d", mMaxScoreAtEnd);
            }
            buttonLeftMore.setText(text);
            buttonLeftMore.setVisibility(View.VISIBLE);
            buttonRightMore.setText(text);
            buttonRightMore.setVisibility(View.VISIBLE);
        }
        mGame = ((ScoreCardApplication) getApplication()).getGame();
        mGameAdaptor = new GameAdaptor(this, R.layout.endlayout, mGame,
                R.id.leftPoints, R.id.leftTotal, R.id.endNo, R.id.rightPoints, R.id.rightTotal);
        mGameList = (ListView) findViewById(R.id.listView);
        mGameList.setAdapter(mGameAdaptor);
        mGameList.setClickable(true);
        mGameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // only last row can be checked
                if (position + 1 == adapter.getCount()) {
                    mGame.setChecked(position);
                    mGameAdaptor.notifyDataSetChanged();
                }
            }
        });
        registerForContextMenu(mGameList);
        registerForContextMenu(buttonLeftMore);
        registerForContextMenu(buttonRightMore);

        TextView leftPlayerText = (TextView) findViewById(R.id.textLeftPlayer);
        TextView rightPlayerText = (TextView) findViewById(R.id.textRightPlayer);
        String leftPlayerString, rightPlayerString;
        // Both names empty gives "home"; a team alone or a player alone is used as it is; both
        // give "team\nplayer", with the team as the short name used in menus. When either side has
        // two lines, both labels are set to two lines so they stay aligned.
        if (mGame.mLeftTeamName.length() == 0 && mGame.mLeftPlayerName.length() == 0) {
            mLeftShortPlayerName = leftPlayerString = getString(R.string.home);
        } else if (mGame.mLeftTeamName.length() != 0 && mGame.mLeftPlayerName.length() == 0) {
            mLeftShortPlayerName = leftPlayerString = mGame.mLeftTeamName;
        } else {
            if (mGame.mLeftTeamName.length() == 0) {
                mLeftShortPlayerName = leftPlayerString = mGame.mLeftPlayerName;
            } else {
                leftPlayerString = mGame.mLeftTeamName + "\n" + mGame.mLeftPlayerName;
                mLeftShortPlayerName = mGame.mLeftTeamName;
                leftPlayerText.setLines(2);
                rightPlayerText.setLines(2);
            }
        }
        leftPlayerText.setText(leftPlayerString);
        if (mGame.mRightTeamName.length() == 0 && mGame.mRightPlayerName.length() == 0) {
            mRightShortPlayerName = rightPlayerString = getString(R.string.away);
        } else if (mGame.mRightTeamName.length() != 0 && mGame.mRightPlayerName.length() == 0) {
            mRightShortPlayerName = rightPlayerString = mGame.mRightTeamName;
        } else {
            if (mGame.mRightTeamName.length() == 0) {
                mRightShortPlayerName = rightPlayerString = mGame.mRightPlayerName;
            } else {
                rightPlayerString = mGame.mRightTeamName + "\n" + mGame.mRightPlayerName;
                mRightShortPlayerName = mGame.mRightTeamName;
                leftPlayerText.setLines(2);
                rightPlayerText.setLines(2);
            }
        }
        rightPlayerText.setText(rightPlayerString);
    }

    @Override
    protected void onDestroy() {
        getSharedPreferences("uk.co.zallarex.scorecard_preferences", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(mListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scorecard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_game:
                saveGame();
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // add specific score to end
    private void scorePoints(int newPoints) {
        // No ends are added once the game is complete. reviewStatus re-evaluates it after each
        // new end.
        if (mGame.getStatus() != Game.STATUS_COMPLETE) {
            // Points are signed, so End records which side scored. reviewStatus runs after the end
            // is added, so the end that completes the game is still accepted.
            mGame.add(new End(newPoints));
            mGameAdaptor.notifyDataSetChanged();
            mGameList.smoothScrollToPosition(mGameAdaptor.getCount() - 1);
            mGame.reviewStatus();
        }
    }

    // user click
    public void scorePoints(View view) {
        // The button's tag holds the signed points as text.
        scorePoints(Integer.parseInt(view.getTag().toString()));
    }

    // more button clicked
    public void scoreMorePoints(View view) {
        // With a single extra score there is no choice, so no menu is shown. The left side's
        // points are negative.
        if (mMaxScoreAtEnd == 3) {
            scorePoints(view.getId() == R.id.buttonLeftPlayerScoreMore ? -3 : 3);
        } else {
            // This matches the STATUS_COMPLETE guard in scorePoints, so no menu opens once the
            // game is over.
            if (mGame.getStatus() != Game.STATUS_COMPLETE) {
                view.showContextMenu();
            }
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        switch (view.getId()) {
            case R.id.buttonLeftPlayerScoreMore:
                // left player scores
                menu.setHeaderTitle("Score for " + mLeftShortPlayerName + ":");
                for (int i = 3; i <= mMaxScoreAtEnd; i++) {
                    // With a maximum of 5, the left ids are 17, 16 and 15 and the right ids are
                    // 23, 24 and 25; onContextItemSelected maps them to -3..-5 and 3..5.
                    menu.add(0, EXTRA_SCORE_BASE - i, 0, Integer.toString(i));
                }
                break;
            case R.id.buttonRightPlayerScoreMore:
                menu.setHeaderTitle("Score for " + mRightShortPlayerName + ":");
                for (int i = 3; i <= mMaxScoreAtEnd; i++) {
                    menu.add(0, EXTRA_SCORE_BASE + i, 0, Integer.toString(i));
                }
                break;
            case R.id.listView:
                // The position of the long-pressed row selects the End whose check state decides
                // the third entry's label.
                AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) info;
                End end = mGame.get(menuinfo.position);
                menu.add(0, INSERT_END_ABOVE, 0, R.string.insert_end_above);
                menu.add(0, MODIFY_END, 1, R.string.modify_end);
                // A checked end offers to clear the check.
                if (end.getStatus() == End.CHECKED) {
                    menu.add(0, MARK_AS_CHECKED, 2, R.string.mark_as_not_checked);
                } else {
                    menu.add(0, MARK_AS_CHECKED, 2, R.string.mark_as_checked);
                }
                menu.add(0, DELETE_END, 3, R.string.delete_end);
                break;
            default:
                break;
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // For the button menus this info is null; it is used only in the row cases.
        AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case INSERT_END_ABOVE:
                DialogFragment newFragment = NewEndDialogueFragment.newInstance(true, menuinfo.position,
                        mMaxScoreAtEnd, mLeftShortPlayerName, mRightShortPlayerName);
                newFragment.show(getFragmentManager(), "New end");
                return true;
            case MODIFY_END:
                newFragment = NewEndDialogueFragment.newInstance(false, menuinfo.position,
                        mMaxScoreAtEnd, mLeftShortPlayerName, mRightShortPlayerName);
                newFragment.show(getFragmentManager(), "New end");
                return true;
            case MARK_AS_CHECKED:
                mGame.invertChecked(menuinfo.position);
                mGameAdaptor.notifyDataSetChanged();
                return true;
            case DELETE_END:
                mGame.remove(menuinfo.position);
                mGameAdaptor.notifyDataSetChanged();
                return true;
            default:
                // left or right player scores more points
                scorePoints(item.getItemId() - EXTRA_SCORE_BASE);
                return true;
        }
    }

    public void doInsertEnd(int pos, int item) {
        // item is the dialogue row index. With a maximum of 2, row 0 gives -2 (two to the left),
        // row 2 gives 0 (dead) and row 3 gives +1.
        mGame.add(pos, new End(item - mMaxScoreAtEnd));
        mGameAdaptor.notifyDataSetChanged();
    }

    public void doModifyEnd(int pos, int item) {
        End end = mGame.get(pos);
        end.setPoints(item - mMaxScoreAtEnd);
        // The changed End is passed back through set so that Game sees the edit.
        mGame.set(pos, end);
        mGameAdaptor.notifyDataSetChanged();
    }

    private void saveGame() {
        boolean leftNameExists = false;
        // Builds a suggested name from the date followed by each side's player name, or its team
        // name when the player is blank. "v" is added only when both sides have a name, giving for
        // example "yyyy MM dd Reds v Blues".
        String suggestedFilename = (String) DateFormat.format("yyyy MM dd", Calendar.getInstance());
        String nameString = mGame.mLeftPlayerName;
        if (nameString.isEmpty()) {
            nameString = mGame.mLeftTeamName;
        }
        if (!nameString.isEmpty()) {
            suggestedFilename = suggestedFilename + " " + nameString;
            leftNameExists = true;
        }
        nameString = mGame.mRightPlayerName;
        if (nameString.isEmpty()) {
            nameString = mGame.mRightTeamName;
        }
        if (!nameString.isEmpty()) {
            if (leftNameExists) {
                suggestedFilename = suggestedFilename + " v";
            }
            suggestedFilename = suggestedFilename + " " + nameString;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("File name:");
        // The view is inflated without a parent because the dialogue attaches it through setView.
        final View customLayout = getLayoutInflater().inflate(R.layout.file_name_layout, null);
        EditText editText = (EditText) customLayout.findViewById(R.id.editFileName);
        editText.setText(suggestedFilename);
        builder.setView(customLayout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = (EditText) customLayout.findViewById(R.id.editFileName);
                sendDialogDataToActivity(editText.getText().toString());
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // send no message to the Activity
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendDialogDataToActivity(String data) {
        // An empty name is ignored and nothing is saved.
        if (!data.isEmpty()) {
            mGame.save(data);
        }
    }

}
