package com.pelnenix.bearing.client.model;

/**
 * A setting that may belong to the user: user settings are kept when the database is replaced.
 */
public interface IUserSettingable {
    /** Null counts as a user setting. */
    Boolean getIsUserSetting();
}
