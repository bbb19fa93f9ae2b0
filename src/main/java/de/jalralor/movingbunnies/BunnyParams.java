package de.jalralor.movingbunnies;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * -1 marks timestamp, position and speed as unset; bitmap stays null until assigned.
 */
public final class BunnyParams {
    Context context;
    long timestamp;
    double x, y, startSpeed, angle;
    Bitmap bitmap;

    public BunnyParams() {
        timestamp = -1;
        x = -1;
        y = -1;
        startSpeed = -1;
        bitmap = null;
        angle = 0;
    }
}
