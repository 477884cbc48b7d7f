package uk.co.zallarex.scorecard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Lists saved games and loads or deletes the one tapped. The host activity must be a MainActivity,
 * or the casts in the click handlers fail.
 */
public class FileDialogueFragment extends DialogFragment {
	// Arguments to be passed in bundle
	private static final String ARGUMENT_LOAD = "ARGUMENT_LOAD";
	private static final String ARGUMENT_FILELIST = "ARGUMENT_FILELIST";
	private boolean mLoad;
	private ArrayList<String> mFileList;

	/**
	 * Create a new instance of FileDialogueFragment, providing
	 * "load" and "fileList" as arguments.
	 */
	public static FileDialogueFragment newInstance(boolean load, ArrayList<String> fileList) {
		// Values go in the arguments bundle, so they are still there when the framework rebuilds
		// the fragment through its no-argument constructor.
		FileDialogueFragment f = new FileDialogueFragment();

		// Supply arguments in a bundle.
		Bundle args = new Bundle();
		args.putBoolean(ARGUMENT_LOAD, load);
		args.putStringArrayList(ARGUMENT_FILELIST, fileList);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the file list from the Bundle
		Bundle args = getArguments();
		if(args!= null)	{
			mLoad = args.getBoolean(ARGUMENT_LOAD);
			mFileList = args.getStringArrayList(ARGUMENT_FILELIST);
		}
		// Cancel only dismisses the dialog.
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// fileStrings keeps the order of mFileList, so the 'which' index given to the click
		// handlers also indexes mFileList.
		String[] fileStrings = new String[mFileList.size()];
		mFileList.toArray(fileStrings);
		if(mLoad) {
			builder.setTitle(R.string.select_game_to_load);
			builder.setItems(fileStrings, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							((MainActivity)getActivity()).doLoadGame(mFileList.get(which));
						}
			});
		} else {
			builder.setTitle(R.string.select_game_to_delete);
			builder.setItems(fileStrings, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position
					// of the selected item
					((MainActivity)getActivity()).doDeleteGame(mFileList.get(which));
				}
			});
		}
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
