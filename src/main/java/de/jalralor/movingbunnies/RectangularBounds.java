/*
 * Edge-inclusive hit test: a point on any border counts as inside, and nothing matches unless top
 * is at most bottom.
 */
package de.jalralor.movingbunnies;

abstract class RectangularBounds {
	protected abstract double getLeft();
	protected abstract double getRight();
	protected abstract double getTop();
	protected abstract double getBottom();
	final boolean contains(double x, double y) {
		return x >= getLeft() && x <= getRight() && y >= getTop() && y <= getBottom();
	}
}
