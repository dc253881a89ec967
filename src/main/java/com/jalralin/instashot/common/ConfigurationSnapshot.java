/*
 * Compares configurations by orientation and screen size in dp only; every other Configuration
 * field is ignored.
 */
package com.jalralin.instashot.common;

import android.content.res.Configuration;

import java.util.Objects;

/**
 * Holds only the orientation and screen size of a configuration.
 */
public class ConfigurationSnapshot {
    /** @see Configuration#orientation*/
    private int orientation;
     /** @see Configuration#screenWidthDp*/
    private int screenWidthDp;
     /** @see Configuration#screenHeightDp*/
    private int screenHeightDp;

    public ConfigurationSnapshot(Configuration configuration) {
        this.orientation = configuration.orientation;
        this.screenWidthDp = configuration.screenWidthDp;
        this.screenHeightDp = configuration.screenHeightDp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurationSnapshot that = (ConfigurationSnapshot) o;
        // A zero width or height makes two distinct snapshots unequal even when their values
        // match, while an instance still equals itself. hashCode leaves this rule out, which equal
        // snapshots still satisfy.
        return orientation == that.orientation &&
                screenWidthDp == that.screenWidthDp &&
                screenHeightDp == that.screenHeightDp &&
                screenWidthDp != 0 &&
                screenHeightDp != 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(orientation, screenWidthDp, screenHeightDp);
    }
}
