package uk.co.zallarex.scorecard;

import android.app.Application;

/**
 * Holds the one Game that MainActivity makes and ScoreCardActivity shows.
 */
public class ScoreCardApplication extends Application {

    private Game mGame;

    public void setGame(Game game) {
        mGame = game;
    }

    public Game getGame() {
        return mGame;
    }
}
