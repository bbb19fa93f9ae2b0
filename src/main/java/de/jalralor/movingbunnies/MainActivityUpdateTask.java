/*
 * Wraps MainActivity.refreshScene in a Runnable so the scene refresh can be queued and then run
 * later by whichever thread executes it.
 */
package de.jalralor.movingbunnies;

final class MainActivityUpdateTask implements Runnable
{
	//------------------------------------------
	// member variables
	//------------------------------------------ 	
	private final MainActivity									activity;
	
	
	//------------------------------------------
	// class methods
	//------------------------------------------	
	MainActivityUpdateTask( MainActivity mainActivity )
	{
		activity	= mainActivity;
	}
	
	
	//------------------------------------------
	// Runnable interface
	//------------------------------------------ 	
	@Override
	public final void run()
	{
		// The task keeps a strong reference to the activity until it runs.
		activity.refreshScene();
	}
}
