package de.jalralor.colorpicker;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import de.jalralor.faceBalls.R;

/**
 * Dialog that picks a color from a hue bar and a saturation/brightness square. The old color is
 * shown beside the new one; the yes button reports the new color and the multi-color check box to
 * the listener, the no button only closes. The tag given to show() is the title.
 */
public final class ColorPicker extends DialogFragment implements View.OnTouchListener,
		View.OnClickListener
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	private static final String		ARG_COLOR					= "color";
	private static final String		ARG_MULTI_COLOR				= "multiColor";
	private static final String		ARG_MULTI_COLOR_AVAILABLE	= "multiColorAvailable";

	public OnColorChangedListener	listener;
	View							view;

	private View					viewHue;
	private View					viewSatBri;
	private View					cursor;
	private View					target;
	private View					newColor;
	private CheckBox				multiColorCheckBox;

	// bottom layer of the square, filled with the pure hue
	private GradientDrawable		hueLayer;

	// hue 0..360 (top to bottom of the bar), saturation 0..1 (left to right of the square) and
	// value 0..1 (bottom to top of the square)
	private final float[]			hsv = new float[3];


	//------------------------------------------
	// public methods
	//------------------------------------------
	/**
	 * The multi-color check box starts checked only when multiple colors are available.
	 */
	public static ColorPicker newInstance( int color, boolean multiColor, boolean multiColorAvailable )
	{
		ColorPicker picker = new ColorPicker();

		Bundle arguments = new Bundle();
		arguments.putInt(ARG_COLOR, color);
		arguments.putBoolean(ARG_MULTI_COLOR, multiColor);
		arguments.putBoolean(ARG_MULTI_COLOR_AVAILABLE, multiColorAvailable);
		picker.setArguments(arguments);

		return picker;
	}


	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		Bundle arguments = getArguments();
		int color = arguments.getInt(ARG_COLOR);
		boolean multiColorAvailable = arguments.getBoolean(ARG_MULTI_COLOR_AVAILABLE);

		Color.colorToHSV(color, hsv);

		getDialog().setTitle(getTag());

		view = inflater.inflate(R.layout.colorpicker_dialog, container, false);

		viewHue				= view.findViewById(ResourceIds.viewHue);
		viewSatBri			= view.findViewById(ResourceIds.viewSatBri);
		cursor				= view.findViewById(ResourceIds.cursor);
		target				= view.findViewById(ResourceIds.target);
		newColor			= view.findViewById(ResourceIds.newColor);
		multiColorCheckBox	= (CheckBox) view.findViewById(ResourceIds.multiColorCheckBox);

		final float density = getResources().getDisplayMetrics().density;

		// hue bar: red at the top through yellow, green, cyan, blue and magenta back to red
		viewHue.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
						Color.MAGENTA, Color.RED }));

		// square: the pure hue, white fading out to the right (saturation) and black fading in
		// to the bottom (value)
		hueLayer = new GradientDrawable();
		Drawable saturationLayer = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { Color.WHITE, 0x00FFFFFF });
		Drawable valueLayer = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x00000000, Color.BLACK });
		viewSatBri.setBackgroundDrawable(new LayerDrawable(
				new Drawable[] { hueLayer, saturationLayer, valueLayer }));

		// cursor: a black frame across the hue bar
		GradientDrawable cursorFrame = new GradientDrawable();
		cursorFrame.setStroke((int) (2 * density), Color.BLACK);
		cursor.setBackgroundDrawable(cursorFrame);

		// target: a white ring in a black ring, visible on light and dark colors
		GradientDrawable outerRing = new GradientDrawable();
		outerRing.setShape(GradientDrawable.OVAL);
		outerRing.setStroke((int) (3 * density), Color.BLACK);
		GradientDrawable innerRing = new GradientDrawable();
		innerRing.setShape(GradientDrawable.OVAL);
		innerRing.setStroke((int) (1 * density), Color.WHITE);
		LayerDrawable rings = new LayerDrawable(new Drawable[] { outerRing, innerRing });
		int inset = (int) (1 * density);
		rings.setLayerInset(1, inset, inset, inset, inset);
		target.setBackgroundDrawable(rings);

		view.findViewById(ResourceIds.prevColor).setBackgroundColor(color);
		updateColor();

		// a disabled check box can't report multiple colors
		multiColorCheckBox.setChecked(arguments.getBoolean(ARG_MULTI_COLOR) && multiColorAvailable);
		multiColorCheckBox.setEnabled(multiColorAvailable);

		viewHue.setOnTouchListener(this);
		viewSatBri.setOnTouchListener(this);
		view.findViewById(ResourceIds.btn_yes).setOnClickListener(this);
		view.findViewById(ResourceIds.btn_no).setOnClickListener(this);

		// cursor and target need the sizes of the laid out views
		view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutOnceListener(this));

		return view;
	}


	//------------------------------------------
	// View.OnTouchListener interface
	//------------------------------------------
	/**
	 * A touch on the hue bar sets the hue from its height, a touch on the square sets saturation
	 * from its x and value from its y; positions outside the view count as its nearest edge.
	 */
	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		if( v == viewHue )
		{
			float y = Math.min(Math.max(event.getY(), 0), viewHue.getHeight());

			hsv[0] = 360.0f * y / viewHue.getHeight();
			placeCursor();
		}
		else
		{
			float x = Math.min(Math.max(event.getX(), 0), viewSatBri.getWidth());
			float y = Math.min(Math.max(event.getY(), 0), viewSatBri.getHeight());

			hsv[1] = x / viewSatBri.getWidth();
			hsv[2] = 1.0f - y / viewSatBri.getHeight();
			placeTarget();
		}
		updateColor();

		return true;
	}


	//------------------------------------------
	// View.OnClickListener interface
	//------------------------------------------
	@Override
	public void onClick( View v )
	{
		// the ids are no constants, so no switch
		if( v.getId() == ResourceIds.btn_yes && listener != null )
			listener.onColorChanged(Color.HSVToColor(hsv), multiColorCheckBox.isChecked());

		dismiss();
	}


	//------------------------------------------
	// package methods
	//------------------------------------------
	/**
	 * Centers the cursor on the hue bar at the height of the hue.
	 */
	final void placeCursor()
	{
		cursor.setX(viewHue.getLeft() - (cursor.getWidth() - viewHue.getWidth()) / 2.0f);
		cursor.setY(viewHue.getTop() + hsv[0] / 360.0f * viewHue.getHeight() - cursor.getHeight() / 2.0f);
	}


	/**
	 * Centers the target on the point of saturation and value in the square.
	 */
	final void placeTarget()
	{
		target.setX(viewSatBri.getLeft() + hsv[1] * viewSatBri.getWidth() - target.getWidth() / 2.0f);
		target.setY(viewSatBri.getTop() + (1.0f - hsv[2]) * viewSatBri.getHeight() - target.getHeight() / 2.0f);
	}


	//------------------------------------------
	// helper functions
	//------------------------------------------
	/**
	 * Fills the square with the pure hue and the new color view with the picked color.
	 */
	private void updateColor()
	{
		hueLayer.setColor(Color.HSVToColor(new float[] { hsv[0], 1.0f, 1.0f }));
		newColor.setBackgroundColor(Color.HSVToColor(hsv));
	}
}
