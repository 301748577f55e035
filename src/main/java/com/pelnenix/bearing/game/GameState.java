package com.pelnenix.bearing.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationSettings;

/**
 * The game's state for one screen: whether the game is on (feature "game") and whether the screen
 * still has to register its player action.
 */
public class GameState implements Parcelable {

    public static final Parcelable.Creator<GameState> CREATOR = new Parcelable.Creator<GameState>() {
        public GameState createFromParcel(Parcel in) {
            GameState state = new GameState();
            // Only registerPlayerAction travels in the parcel. Whether the game is on is read from
            // the settings on each call.
            state.registerPlayerAction = in.readInt() != 0;
            return state;
        }

        public GameState[] newArray(int size) {
            return new GameState[size];
        }
    };

    /**
     * Starts true, so a new screen still has to register its action.
     */
    private boolean registerPlayerAction = true;

    public boolean isGameEnabled() {
        // Not stored: this reflects the current "game" feature flag each time.
        return ApplicationSettings.isFeatureEnabled("game");
    }

    public void setRegisterPlayerAction(boolean registerPlayerAction) {
        this.registerPlayerAction = registerPlayerAction;
    }

    /** Only while the game is on. */
    public boolean shouldRegisterPlayerAction() {
        return registerPlayerAction && isGameEnabled();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(registerPlayerAction ? 1 : 0);
    }
}
