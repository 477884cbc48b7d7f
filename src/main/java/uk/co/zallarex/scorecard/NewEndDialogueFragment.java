/*
 * Dialogue that lists every possible score for a single end, used by ScoreCardActivity both to
 * insert a new end and to replace an existing one. newInstance stores its inputs in the argument
 * Bundle so they survive the fragment being recreated, and onCreateDialog reads them back. The
 * index of the chosen list row goes unchanged to doInsertEnd or doModifyEnd, which subtract
 * maxEndScore to turn it into signed points.
 */
package uk.co.zallarex.scorecard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

public class NewEndDialogueFragment extends DialogFragment {

    private final static String ARGUMENT_NEWEND = "ARGUMENT_NEWEND";
    private final static String ARGUMENT_POSITION = "ARGUMENT_POSITION";
    private final static String ARGUMENT_MAXENDSCORE = "ARGUMENT_MAXENDSCORE";
    private final static String ARGUMENT_PLAYER1 = "ARGUMENT_PLAYER1";
    private final static String ARGUMENT_PLAYER2 = "ARGUMENT_PLAYER2";

    private int mPosition;
    private boolean mNewEnd;
    private int mMaxEndScore;
    private String mPlayer1, mPlayer2;

    public static NewEndDialogueFragment newInstance(boolean newEnd, int position, int maxEndScore,
                                                     String player1, String player2) {
        NewEndDialogueFragment f = new NewEndDialogueFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_NEWEND, newEnd);
        args.putInt(ARGUMENT_POSITION, position);
        args.putInt(ARGUMENT_MAXENDSCORE, maxEndScore);
        args.putString(ARGUMENT_PLAYER1, player1);
        args.putString(ARGUMENT_PLAYER2, player2);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            mNewEnd = args.getBoolean(ARGUMENT_NEWEND);
            mPosition = args.getInt(ARGUMENT_POSITION);
            mMaxEndScore = args.getInt(ARGUMENT_MAXENDSCORE);
            mPlayer1 = args.getString(ARGUMENT_PLAYER1);
            mPlayer2 = args.getString(ARGUMENT_PLAYER2);
        }
        Resources res = getResources();
        builder.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // nothing happens
            }
        });
        if (!mNewEnd) {
            // The position is zero-based, so the title shows it plus one.
            builder.setTitle(res.getString(R.string.edit_end_n, mPosition + 1));
        } else if (mPosition == 0) {
            builder.setTitle(res.getString(R.string.insert_new_end_at_start));
        } else {
            // Inserting at position p puts the new end between the ends shown as p and p+1; for
            // example, p = 2 reads "between 2 and 3".
            builder.setTitle(res.getString(R.string.insert_end_between_m_and_n, mPosition, mPosition + 1));
        }
        // The list holds maxEndScore scores for player1 in descending order, then the dead end,
        // then player2's scores in ascending order. With maxEndScore 2 it is [P1: 2, P1: 1, dead,
        // P2: 1, P2: 2], and index minus 2 gives -2, -1, 0, 1, 2.
        final String options[] = new String[mMaxEndScore * 2 + 1];
        for (int i = mMaxEndScore; i > 0; i--) {
            options[mMaxEndScore - i] = mPlayer1 + ": " + i;
        }
        // add dead option
        options[mMaxEndScore] = res.getString(R.string.dead_end);
        for (int i = 1; i <= mMaxEndScore; i++) {
            options[mMaxEndScore + i] = mPlayer2 + ": " + i;
        }
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (mNewEnd) {
                    ((ScoreCardActivity) getActivity()).doInsertEnd(mPosition, item);
                } else {
                    ((ScoreCardActivity) getActivity()).doModifyEnd(mPosition, item);
                }
            }
        });
        return builder.create();
    }
}
