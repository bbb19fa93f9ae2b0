/*
 * Base class for sprite image views placed in a RelativeLayout: it keeps the layout and the
 * animation and sound flags, and leaves starting, stopping and releasing to subclasses. Each
 * setter stores its flag before calling the subclass hook, so the hook and anything it schedules
 * already read the new value.
 */
package de.jalralor.movingbunnies;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public abstract class SpriteView extends ImageView
{
	//------------------------------------------
	// members
	//------------------------------------------
	private RelativeLayout		layout;
	boolean						animationEnabled;
	boolean						soundEnabled;
	
	
	//------------------------------------------
	// abstract methods
	//------------------------------------------
	abstract void onAnimationEnabledChanged( boolean enable );
	abstract void onSoundEnabledChanged( boolean enable );
	abstract void dismiss();
	abstract void releaseMedia();
	
	//------------------------------------------
	// public methods
	//------------------------------------------
	public SpriteView( Context context, RelativeLayout viewLayout )
	{
		super(context);
		
		this.layout = viewLayout;
	}
	
	
	public void setBounds( float x, float y, int w, int h )
	{		
		setX(x);
		setY(y);
		
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		// A view not yet given layout params gets new ones; otherwise the existing ones are
		// changed in place and set again so the new size takes effect.
		if( layoutParams == null )
			this.setLayoutParams( new ViewGroup.LayoutParams(w, h) );
		else
		{
			layoutParams.width	= w;
			layoutParams.height	= h;
			this.setLayoutParams(layoutParams);
		}
	}
	
	
	public RelativeLayout getLayout()
	{
		return layout;
	}
		
	
	public void setAnimationEnabled( boolean enable )
	{
		animationEnabled = enable;
		
		onAnimationEnabledChanged(enable);		
	}


	public void setSoundEnabled( boolean enable )
	{
		soundEnabled = enable;
		
		onSoundEnabledChanged(enable);
	}
}
