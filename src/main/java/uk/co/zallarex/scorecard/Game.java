package uk.co.zallarex.scorecard;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A list of ends. Every add, set or remove that goes through these overrides calls calculate()
 * again to refresh totals, check flags and game status. Changing an End object in place does not,
 * so callers must go through set(), setChecked() or invertChecked().
 */
@SuppressWarnings("serial")
class Game extends ArrayList<End>
{
	static public final int STATUS_IN_PROGRESS = 0;
	static public final int STATUS_COMPLETE = 1;
    private SharedPreferences mSharedPrefs;
    private int mStatus;
    private Context mContext;

    public String mLeftPlayerName;
	public String mLeftTeamName;
    public String mRightPlayerName;
	public String mRightTeamName;

	public String mLeftShortName; // The name to use in messages for the left side.
	public String mRightShortName; // The name to use in messages for the right side.

	public Game(Context context)
	{
		super(36);	// Initial capacity of 36 ends
   		mContext = context;
   		mSharedPrefs = mContext.getSharedPreferences("uk.co.zallarex.scorecard_preferences", Context.MODE_PRIVATE);
   		mStatus = STATUS_IN_PROGRESS;
   	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#set(int, java.lang.Object)
	 */
	@Override
	public End set(int index, End element) {
		End returnEnd = super.set(index, element);
		calculate();
		return returnEnd;
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#add(java.lang.Object)
	 */
	@Override
	public boolean add(End object) {
		boolean result = super.add(object);
		calculate();
		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#add(int, java.lang.Object)
	 */
	@Override
	public void add(int index, End element) {
		// Once the game is complete, inserting at an index is ignored, but add(End) still appends.
		if(mStatus != STATUS_COMPLETE)
		{
			super.add(index, element);
			calculate();
		}
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#remove(int)
	 */
	@Override
	public End remove(int index) {
		End object = super.remove(index);
		calculate();
		return object;
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#clear()
	 */
	@Override
	public void clear() {
		// Status is reset here directly, as an empty game is always in progress.
		super.clear();
		mStatus = STATUS_IN_PROGRESS;
	}

	public void setNames(String leftPlayerName, String leftTeamName, String rightPlayerName, String rightTeamName) {
		mLeftPlayerName = leftPlayerName;
		mLeftTeamName = leftTeamName;
		mRightPlayerName = rightPlayerName;
		mRightTeamName = rightTeamName;
		// The short name falls back from player name, to team name, to "Home" or "Away". None of
		// the names may be null.
		if(leftPlayerName.isEmpty())
			if(leftTeamName.isEmpty())
				mLeftShortName = "Home";
			else
				mLeftShortName = leftTeamName;
		else
			mLeftShortName = leftPlayerName;
		if(rightPlayerName.isEmpty())
			if(rightTeamName.isEmpty())
				mRightShortName = "Away";
			else
				mRightShortName = rightTeamName;
		else
			mRightShortName = rightPlayerName;
	}

	public boolean setChecked(int endNo) {
		if(endNo < size())
		{
    		End end = get(endNo);
    		end.setStatus(End.CHECKED);
    		super.set(endNo, end);
    		calculate();
    		return(true);
    	}
    	else
		    return(false);
	}

	public boolean invertChecked(int endNo) {
		if(endNo < size())
		{
    		End end = get(endNo);
    		if(end.getStatus() == End.CHECKED)
        		end.setStatus(End.NO_CHECK);
    		else
        		end.setStatus(End.CHECKED);
    		super.set(endNo, end);
    		calculate();
    		return(true);
    	}
    	else
		    return(false);
	}

	public void save(String filename)
	{
		Document xmlDoc;
		Element gameElement;
        // Written to app-private storage as "<name>.game", replacing any file with that name.
        String fullname = filename + ".game";

	    try
	    {
        	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        	DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        	xmlDoc = dBuilder.newDocument();
            gameElement = xmlDoc.createElement("game");
            xmlDoc.appendChild(gameElement);
            addPlayerData(gameElement, "leftplayer", mLeftPlayerName);
            addPlayerData(gameElement, "leftteam", mLeftTeamName);
            addPlayerData(gameElement, "rightplayer", mRightPlayerName);
            addPlayerData(gameElement, "rightteam", mRightTeamName);

        	for(int i = 0; i < size(); i++) {
        		gameElement.appendChild(get(i).toElement(xmlDoc));
        	}

        	TransformerFactory transformerFactory = TransformerFactory.newInstance();
        	Transformer transformer = transformerFactory.newTransformer();
        	DOMSource source = new DOMSource(xmlDoc);
            FileOutputStream fos = mContext.openFileOutput(fullname, Context.MODE_PRIVATE);
            try {
                StreamResult result = new StreamResult(fos);
                transformer.transform(source, result);
            } finally {
                fos.close();
            }
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
		} catch (TransformerException te) {
			te.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * name must not be null. Blank names are left out of the file.
	 */
	private void addPlayerData(Element gameElement, String tag, String name) {
		if(!name.isEmpty()) {	// Only save player/team name if not blank
	        Element playerName = gameElement.getOwnerDocument().createElement("name");
	        playerName.setAttribute("id", tag);
	        playerName.appendChild(gameElement.getOwnerDocument().createTextNode(name));
	        gameElement.appendChild(playerName);
		}
	}

	/**
	 * Walks the ends in order. It keeps running totals, capped at the game score in a score-style
	 * game, and marks CHECK_DUE checkFreq ends after the last checked end. With checkedAt starting
	 * at -1 and checkFreq 5, the first due end is index 4, which shows as end 5. A checked end
	 * clears the pending due mark. The game is complete once the end count is reached or either
	 * total reaches the game score. An empty game is in progress.
	 */
	private void calculate()
	{
    	int gameScore, numberOfEnds;
    	int endPoints;
    	int leftTotal, rightTotal;
    	int checkDueAt;
    	// Game settings are stored as strings and parsed by getPreferenceInt(). A frequency of 0
    	// turns checks off.
    	int checkFreq = getPreferenceInt("pref_checkFrequency", 5);
    	if(mSharedPrefs.getBoolean("pref_gameStyleEnds", false)) {	// Game defined as number of ends
    		numberOfEnds = getPreferenceInt("pref_numberOfEnds", 0);
    		gameScore = 0;
    	} else {
    		gameScore = getPreferenceInt("pref_gameScore", 0);
    		numberOfEnds = 0;
    	}

		leftTotal = 0;
		rightTotal = 0;
		checkDueAt = -1;
		int checkedAt = -1;
		for(int endNo = 0; endNo < size(); endNo++)
		{
			End end = get(endNo);
			endPoints = end.getPoints();
			if(endPoints < 0)
			{
				leftTotal -= endPoints; // So leftPoints are counted as a +ve number
				if(gameScore > 0 && leftTotal > gameScore)	// Don't go past the game score
					leftTotal = gameScore;
			}
			else if(endPoints > 0)
			{
				rightTotal += endPoints;
				if(gameScore > 0 && rightTotal > gameScore)	// Don't go past the game score
					rightTotal = gameScore;
			}
			end.setLeftTotal(leftTotal);
			end.setRightTotal(rightTotal);
			switch(end.getStatus())
			{
			case End.CHECK_DUE:	// Might have already been altered
        		end.setStatus(End.NO_CHECK);
        		// Fall through to re-evaluate whether a check is due
			case End.NO_CHECK:
	    		// For example, checkFreq 5 with the last check at index 3 puts the next due mark
	    		// at index 8.
	    		if((checkFreq != 0) && (endNo - checkedAt) == checkFreq)
	    		{	// Set next due warning to display
	        		end.setStatus(End.CHECK_DUE);
	        		checkDueAt = endNo;
	    		}
				break;
			case End.CHECKED:
				if(checkDueAt >= 0) {
					End dueEnd = get(checkDueAt);	// Switch off the due end
	        		dueEnd.setStatus(End.NO_CHECK);
	        		// super.set() is used here and in setChecked()/invertChecked() so that
	        		// calculate() is not started again from inside itself.
	        		super.set(checkDueAt, dueEnd);
	        		checkDueAt = -1;
				}
				checkedAt = endNo;
				break;
			}
			super.set(endNo, end);
		}
		if((numberOfEnds > 0 && size() >= numberOfEnds) ||
			(gameScore > 0 && leftTotal >= gameScore) ||
			(gameScore > 0 && rightTotal >= gameScore) )
		{
			mStatus = STATUS_COMPLETE;
		}
		else
		{
			mStatus = STATUS_IN_PROGRESS;
		}
	}

	public int getStatus() {
		return mStatus;
	}

    /**
     * Shows one toast about the latest end, using the totals set by calculate(). Draw and win
     * results are tested before the "can win" and "cannot lose" hints. The first condition that
     * matches is the only one shown. Returns mStatus unchanged.
     */
    public int reviewStatus()
    {
    	int gameScore, numberOfEnds;
    	int leftTotal, rightTotal;
    	if(mSharedPrefs.getBoolean("pref_gameStyleEnds", false)) {	// Game defined as number of ends
    		numberOfEnds = getPreferenceInt("pref_numberOfEnds", 0);
    		gameScore = 0;
    	} else {
    		gameScore = getPreferenceInt("pref_gameScore", 0);
    		numberOfEnds = 0;
    	}
    	int maxAtEachEnd = getPreferenceInt("pref_maxScoreAtEnd", 2);

		End end = get(size() - 1);
		leftTotal = end.getLeftTotal();
		rightTotal = end.getRightTotal();
		// Don't try and score too much
		if(gameScore > 0 && leftTotal > gameScore) {
			end.setLeftTotal(gameScore);
			leftTotal = gameScore;
		}
		if(numberOfEnds > 0 && size() >= numberOfEnds && leftTotal == rightTotal)
		{
        	Toast.makeText(mContext, "Game drawn", Toast.LENGTH_LONG).show();
			playNotification();
		}
		else if(
    		(gameScore > 0 && leftTotal == gameScore) ||	// Game won by left player
    		(numberOfEnds > 0 && size() >= numberOfEnds && leftTotal > rightTotal))
		{
        	Toast.makeText(mContext, "Game won by " + mLeftShortName, Toast.LENGTH_LONG).show();
			playNotification();
		}
		else if(
            (gameScore > 0 && rightTotal == gameScore) ||	// And won by right player
    		(numberOfEnds > 0 && size() >= numberOfEnds && rightTotal > leftTotal))
		{
        	Toast.makeText(mContext, "Game won by " + mRightShortName, Toast.LENGTH_LONG).show();
			playNotification();
		}
    	else if(gameScore > 0 && leftTotal + maxAtEachEnd >= gameScore &&
    			rightTotal + maxAtEachEnd >= gameScore)
		{
	        Toast.makeText(mContext, "Either player can win at next end", Toast.LENGTH_LONG).show();
		}
    	else if(gameScore > 0 && leftTotal + maxAtEachEnd >= gameScore)
		{
	        Toast.makeText(mContext, mLeftShortName + " can win at next end", Toast.LENGTH_LONG).show();
		}
    	else if(numberOfEnds > 0 && (((numberOfEnds - size()) * maxAtEachEnd) < leftTotal - rightTotal))
		{
	        Toast.makeText(mContext, mLeftShortName + " cannot now lose", Toast.LENGTH_LONG).show();
		}
    	else if(gameScore > 0 && rightTotal + maxAtEachEnd >= gameScore)
		{
	        Toast.makeText(mContext, mRightShortName + " can win at next end", Toast.LENGTH_LONG).show();
		}
    	else if(numberOfEnds > 0 && (maxAtEachEnd * (numberOfEnds - size())) < rightTotal - leftTotal)
		{
	        Toast.makeText(mContext, mRightShortName + " cannot now lose", Toast.LENGTH_LONG).show();
		}

		return(mStatus);
    }

    /**
     * An empty preference means no sound. Any exception while playing, including one from a null
     * ringtone, is only logged.
     */
    private void playNotification()
    {
    	String uriString = mSharedPrefs.getString("pref_notifyOnCompletion", "");
    	if(!uriString.isEmpty()) {
    		try {
	            Uri notification = Uri.parse(uriString);
	            Ringtone r = RingtoneManager.getRingtone(mContext, notification);
	            r.play();
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
        }
    }

    /**
     * A missing or non-numeric value falls back to defaultValue.
     */
    private int getPreferenceInt(String key, int defaultValue) {
    	int intValue;
    	try {
    		intValue = Integer.parseInt(mSharedPrefs.getString(key, Integer.toString(defaultValue)));
    	} catch(NumberFormatException e) {	// Fall back to the default
    		intValue = defaultValue;
    	}
    	return(intValue);
    }

}
