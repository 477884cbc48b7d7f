/*
 * Start screen where the four name fields are filled in and a game is begun, resumed, loaded from
 * a ".game" file or deleted. onCreate reuses the Game kept across a configuration change, or makes
 * a new one, and hands it to the application object, where ScoreCardActivity reads the same
 * instance. Starting or resuming copies the name fields into the Game and opens ScoreCardActivity.
 * The Start button's Boolean tag, set by setButtonsVisibility from whether the Game holds any
 * ends, tells startGame whether to clear it first. Loading refills both the name fields and the
 * end list from the file's XML.
 */
package uk.co.zallarex.scorecard;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared with ScoreCardActivity through the application object, and carried over configuration
     * changes by onRetainCustomNonConfigurationInstance.
     */
    private Game mGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.score_card));
        setSupportActionBar(myToolbar);
        // With false, the defaults in R.xml.preferences are written only if they have not been
        // applied before, so values the user has chosen are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // After a rotation this returns the Game handed out by
        // onRetainCustomNonConfigurationInstance, so the score is kept; on a fresh launch it is
        // null and a new Game is made.
        mGame = (Game) getLastCustomNonConfigurationInstance();
		if (mGame == null) {
			mGame = new Game(this);
	    }
        ((ScoreCardApplication) getApplication()).setGame(mGame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Game may have gained ends in ScoreCardActivity, so the buttons are refreshed, and
        // the menu is rebuilt so that files saved there make load and delete appear.
        setButtonsVisibility();
        invalidateOptionsMenu();
    }

    public void startGame(View view) {
        // The tag is true only when the Game already has ends, so "start new game" throws them
        // away, while a first start keeps the empty Game.
        if ((Boolean) findViewById(R.id.buttonStart).getTag()) {
            mGame.clear();
        }
        populateAndStartActivity();
    }

    public void resumeGame(View view) {
        populateAndStartActivity();
    }

    private void populateAndStartActivity() {
        // Names are read from the fields on resume as well, so any edits made on this screen
        // replace the names the Game held.
        mGame.setNames(((EditText)findViewById(R.id.editTextOurPlayer)).getText().toString(),
                ((EditText)findViewById(R.id.editTextOurTeam)).getText().toString(),
                ((EditText)findViewById(R.id.editTextTheirPlayer)).getText().toString(),
                ((EditText)findViewById(R.id.editTextTheirTeam)).getText().toString());
        Intent intent = new Intent(this, ScoreCardActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is rebuilt (on resume and after a delete), so load and delete
        // appear only while a ".game" file exists.
        if (savedGamesExist()) {
            menu.findItem(R.id.load_game).setVisible(true);
            menu.findItem(R.id.delete_game).setVisible(true);
        } else {
            menu.findItem(R.id.load_game).setVisible(false);
            menu.findItem(R.id.delete_game).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.load_game:
                loadOrDeleteGame(true);
                return true;
            case R.id.delete_game:
                loadOrDeleteGame(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mGame;
    }

    public void loadGame(View view) {
        loadOrDeleteGame(true);
    }

	/**
	 * Lists the files in internal storage whose names end in ".game" and passes them to
	 * FileDialogueFragment, with the load flag choosing its mode. If listFiles returns null, no
	 * dialogue is shown; if it finds no matches, the dialogue still opens with an empty list.
	 */
	public void loadOrDeleteGame(boolean load) {
        File dir = getFilesDir();
        File[] subFiles = dir.listFiles();
        ArrayList<String> gameNames = new ArrayList<>();
        if (subFiles != null) {
            for (File file : subFiles) {
                String fileName = file.getName();
                if (fileName.endsWith(".game")) {
                    // Cuts off the five characters of ".game", so "club final.game" is offered as
                    // "club final"; doLoadGame and doDeleteGame add the suffix back.
                    gameNames.add(fileName.substring(0, fileName.length() - 5));
                }
            }
            DialogFragment newFragment = FileDialogueFragment.newInstance(load, gameNames);
            newFragment.show(getFragmentManager(), "Load game");
        }
	}

    /**
     * Returns true as soon as one ".game" file is found, and false when the directory cannot be
     * listed.
     */
    boolean savedGamesExist() {
        File dir = getFilesDir();
        File[] subFiles = dir.listFiles();
        if (subFiles != null) {
            for (File file : subFiles) {
                if (file.getName().endsWith(".game")) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * The Game and all four fields are cleared before the file is opened, so a missing or
	 * malformed file leaves an empty game with blank names; the exception is only printed. The
	 * buttons are refreshed afterwards in either case.
	 */
	public void doLoadGame(String gameName) {
        String filename = gameName + ".game";
        mGame.clear();
        ((EditText)findViewById(R.id.editTextOurPlayer)).setText("");
        ((EditText)findViewById(R.id.editTextOurTeam)).setText("");
        ((EditText)findViewById(R.id.editTextTheirPlayer)).setText("");
        ((EditText)findViewById(R.id.editTextTheirTeam)).setText("");
		try {
            // load the xml into memory
			FileInputStream fis = openFileInput(filename);
 
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document doc;
            try {
                doc = db.parse(fis);
            } finally {
                fis.close();
            }
            // Merges adjacent text nodes, so getTextContent returns each name as one string.
            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("name");
            // construct names
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    int id;
                    // A missing or unrecognised id falls to the default case and writes its text
                    // into the left player field.
                    switch (element.getAttribute("id")) {
                        case "leftplayer":
                            id = R.id.editTextOurPlayer;
                            break;
                        case "leftteam":
                            id = R.id.editTextOurTeam;
                            break;
                        case "rightplayer":
                            id = R.id.editTextTheirPlayer;
                            break;
                        case "rightteam":
                            id = R.id.editTextTheirTeam;
                            break;
                        default:
                            id = R.id.editTextOurPlayer;
                            break;
                    }
                    ((EditText) findViewById(id)).setText(element.getTextContent());
                }
            }
            // Each end element, in document order, is turned into an End by its Element
            // constructor and appended, rebuilding the game's sequence of ends.
            nodeList = doc.getElementsByTagName("end");
            for (int i = 0; i < nodeList.getLength(); i++) {
                mGame.add(new End((Element) nodeList.item(i)));
            }

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
        setButtonsVisibility();
	}

	/**
	 * The result of delete is not checked. Invalidating the menu makes load and delete disappear
	 * once the last ".game" file is gone.
	 */
	public void doDeleteGame(String gameName) {
		String filename = gameName + ".game";
		String dir = getFilesDir().getAbsolutePath();
		File f = new File(dir, filename);
        //noinspection ResultOfMethodCallIgnored
        f.delete();
        invalidateOptionsMenu();
	}

    /**
     * INVISIBLE rather than GONE keeps the Resume button's space, so the layout does not shift
     * when a game starts.
     */
    void setButtonsVisibility() {
        Button buttonStart = (Button)findViewById(R.id.buttonStart);
        Button buttonResume = (Button)findViewById(R.id.buttonResume);
        if (mGame.isEmpty()) {
            buttonStart.setText(R.string.start);
            buttonStart.setTag(false);
            buttonResume.setVisibility(View.INVISIBLE);
        } else {
            buttonStart.setText(R.string.start_new_game);
            buttonStart.setTag(true);
            buttonResume.setVisibility(View.VISIBLE);
        }
    }
}
