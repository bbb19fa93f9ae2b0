/*
 * Starts the ship's second exhaust plume when run, and does nothing if the ship has already
 * dropped it.
 */
package de.jalralor.movingbunnies;

final class StartExhaustRunnable implements Runnable {
	final ShipView ship; 
	
	StartExhaustRunnable(ShipView ship) {
		this.ship = ship;
	}
	
	@Override
	public final void run() {
		if (ship.secondaryExhaust != null) ship.secondaryExhaust.startAnimation();
	}
}
