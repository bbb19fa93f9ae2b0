/*
 * Normalises two opposite corners of a rectangle into its four named corners, whatever order the
 * corners are given in, and reports its edges from them. Each edge is one coordinate of a sorted
 * corner, so getTop and getLeft give the smaller values and getBottom and getRight the larger
 * ones.
 */
package de.jalralor.movingbunnies;

/**
 * element describing the bounds by customly selected corners
 */
public final class CornerBounds extends RectangularBounds {
	final Point2 upperLeft, lowerLeft, upperRight, lowerRight;

	public CornerBounds(Point2 corner1, Point2 corner2)
	{
		double x1 = corner1.x;
		double y1 = corner1.y;
		double x2 = corner2.x;
		double y2 = corner2.y;

		// Example: corners (5,8) and (2,3) take the last branch, giving lowerLeft (2,3) and
		// upperRight (5,8), so top 3, bottom 8, left 2 and right 5. Equal x values also fall to
		// the outer else branch.
		if (x1 < x2)
		{
			if (y1 < y2)
			{
				lowerLeft = new Point2(x1, y1);
				upperLeft = new Point2(x1, y2);
				lowerRight = new Point2(x2, y1);
				upperRight = new Point2(x2, y2);
			}
			else
			{
				lowerLeft = new Point2(x1, y2);
				upperLeft = new Point2(x1, y1);
				lowerRight = new Point2(x2, y2);
				upperRight = new Point2(x2, y1);
			}
		}
		else
		{
			if (y1 < y2) {
				lowerRight = new Point2(x1, y1);
				upperRight = new Point2(x1, y2);
				lowerLeft = new Point2(x2, y1);
				upperLeft = new Point2(x2, y2);
			}
			else
			{
				lowerRight = new Point2(x1, y2);
				upperRight = new Point2(x1, y1);
				lowerLeft = new Point2(x2, y2);
				upperLeft = new Point2(x2, y1);
			}
		}
	}

	@Override
	public final double getTop()
	{
		return lowerLeft.y;
	}

	@Override
	public final double getBottom()
	{
		return upperRight.y;
	}

	@Override
	public final double getLeft()
	{
		return lowerLeft.x;
	}

	@Override
	public final double getRight()
	{
		return lowerRight.x;
	}
}
