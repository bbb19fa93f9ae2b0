package de.jalralor.movingbunnies;

/**
 * Carries a licence result from postSceneUpdate to MainActivity.onLicenseChecked on the UI thread.
 * run passes x as the reason and y as the result; screenWidth is stored but not used in run.
 */
final class PositionTask implements Runnable
{
	//------------------------------------------
	// member variables
	//------------------------------------------ 
	private final MainActivity									activity;
	private final int											x;
	private final int											screenWidth;
	private final int											y;

	
	//------------------------------------------
	// class methods
	//------------------------------------------
	PositionTask( MainActivity mainActivity, int newX, int screenWidth, int newY )
	{
		activity	= mainActivity;
		
		x			= newX;
		this.screenWidth = screenWidth;
		y			= newY;
	}
	
	//------------------------------------------
	// Runnable interface
	//------------------------------------------ 
	@Override
	public final void run()
	{
		MainActivity.onLicenseChecked(activity, x, y);
	}	
}
