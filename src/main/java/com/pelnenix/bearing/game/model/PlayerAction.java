package com.pelnenix.bearing.game.model;

/**
 * An action of the player that the event's game can reward.
 */
public class PlayerAction {

    /**
     * The kinds of player action a game rule can reward.
     */
    public enum TriggerName {
        SIGNUP_LOGIN,
        VIEW_YOUR_PROFILE,
        VIEW_SESSION_DETAIL,
        ADD_SESSION,
        SEND_MESSAGE,
        VIEW_SCHEDULE
    }
}
