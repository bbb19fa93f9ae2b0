package de.jalralor.movingbunnies;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds the context, the layout and two flags; active stays true until deactivate() is called.
 */
public abstract class AnimationBase
{
	boolean animating = false; // set with setAnimating
	boolean active = false;	   // set to true by setAnimating, to false by deactivate
	Context context;
	RelativeLayout layout;

	public AnimationBase(Context context, RelativeLayout layout)
	{
		this.layout = layout;
		this.context = context;
	}
	
	public void deactivate()
	{
		active = false;
	}

	// set the animating flag and mark this instance as active
	public void setAnimating(boolean enable) {
		animating = enable;
		active = true;
	}

	// set new layout and context
	public final void setContextAndLayout(Context context, RelativeLayout layout) {
		this.layout = layout;
		this.context = context;
	}
}
