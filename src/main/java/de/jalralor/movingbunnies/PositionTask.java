package de.jalralor.movingbunnies;

/**
 * Carries an eye target for a later moveEyes call. run passes only x and y; screenWidth is stored
 * but not used in run.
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
		activity.moveEyes(x, y);
	}	
}
