package de.jalralor.movingbunnies;

/**
 * element describing a point in 2D space
 */
final class Point2
{
	/**
	 * Coordinates are mutable, and the point is stored as passed.
	 */
	double x, y;

	public Point2(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
