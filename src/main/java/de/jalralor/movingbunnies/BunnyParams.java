package de.jalralor.movingbunnies;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * -1 marks timestamp, pointer and speed as unset; bitmap stays null until assigned.
 */
public final class BunnyParams {
    Context context;
    long timestamp;
    double pointerX, pointerY, pointerSpeed, angle;
    Bitmap bitmap;

    public BunnyParams() {
        timestamp = -1;
        pointerX = -1;
        pointerY = -1;
        pointerSpeed = -1;
        bitmap = null;
        angle = 0;
    }
}
