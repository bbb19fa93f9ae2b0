package de.jalralor.movingbunnies;

import java.util.ArrayList;
import java.util.List;

/**
 * element describing the bounds by the limitations of the area the bunnies are
 * allowed to run in
 */
public final class BoundedArea extends RectangularBounds
{
	final double minX, maxX, minY, maxY;
	final List items;

	/**
	 * Minimum x and y are fixed at 1. Items must all be Bunny objects and are kept by reference,
	 * not copied.
	 */
	public BoundedArea(double maxX, double maxY, ArrayList items)
	{
		minX = 1;
		this.maxX = maxX;
		minY = 1;
		this.maxY = maxY;
		this.items = items;

		// assure that all bunnies are in the bounds
		// and update their containing bounds reference
		int count = this.items.size();
		for (int i = 0; i < count; ++i)
		{
			Bunny bunny = (Bunny) this.items.get(i);

			// A bunny outside is clamped to the edge and bounced; e.g. x = 0 becomes 1 and it
			// bounces off the left.
			if (bunny.x < minX)
			{
				bunny.setX(minX);
				bunny.bounceOffLeft();
			}
			if (bunny.x > this.maxX) {
				bunny.setX(this.maxX);
				bunny.bounceOffRight();
			}

			if (bunny.y < minY)
			{
				bunny.setY(minY);
				bunny.bounceOffTop();
			}
			if (bunny.y > this.maxY)
			{
				bunny.setY(this.maxY);
				bunny.bounceOffBottom();
			}

			// Each bunny is pointed at this area, even one already inside.
			bunny.container = this;
		}
	}

	@Override
	public final double getTop()
	{
		return minY;
	}

	@Override
	public final double getBottom()
	{
		return maxY;
	}

	@Override
	public final double getLeft()
	{
		return minX;
	}

	@Override
	public final double getRight()
	{
		return maxX;
	}
}
