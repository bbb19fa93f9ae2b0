package de.jalralor.movingbunnies;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/**
 * Overlay of EditFaceBall's camera preview: a dashed circle around the part of the picture that
 * becomes the face of the face ball. Centre and radius are in the coordinates of the content view.
 */
final class DashedCircleView extends View
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	private final Paint											paint;
	private final float											centerX;
	private final float											centerY;
	private final float											radius;


	//------------------------------------------
	// class methods
	//------------------------------------------
	DashedCircleView( Context context, EditFaceBall activity, int circleCenterX, int circleCenterY, int circleRadius )
	{
		super(context);

		centerX	= circleCenterX;
		centerY	= circleCenterY;
		radius	= circleRadius;

		// stroke width and dashes are given in dp
		float density = activity.getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * density);
		// 10 dp dashes with 6 dp gaps
		paint.setPathEffect(new DashPathEffect(new float[] { 10 * density, 6 * density }, 0));
	}


	@Override
	protected final void onDraw( Canvas canvas )
	{
		super.onDraw(canvas);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}
}
