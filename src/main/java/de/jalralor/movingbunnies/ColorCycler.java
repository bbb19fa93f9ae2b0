/*
 * Paints the controller's background view with an opaque color built from the controller's red,
 * green and blue fields. It then steps one channel by 1 and re-posts itself after 25 ms on the
 * controller's handler. In six phases the channels walk the edge of the color wheel, and any other
 * combination is nudged toward it.
 */
package de.jalralor.movingbunnies;

final class ColorCycler implements Runnable
{
	final BackgroundController controller;

	ColorCycler(BackgroundController controller)
	{
		this.controller = controller;
	}

	public final void run()
	{
		// With no background view nothing is painted or stepped, but the run is still re-posted.
		if (controller.backgroundView != null)
		{
			// Builds 0xAARRGGBB with alpha 255: red 51, green 102, blue 204 gives 0xFF3366CC.
			int color = 255;
			color <<= 8;	//  8 Bit alpha nach links
			color += controller.red;
			color <<= 8;	// 16 Bit red nach links
			color += controller.green;
			color <<= 8;	// 24 Bit green nach links
			color += controller.blue;
				// 32 Bit blue anhängen

			//noinspection ResourceType
			controller.backgroundView.setBackgroundColor(color);

			// Farbkreislauf über die 6 Hauptfarben

			// BLAU HOCH
			if (controller.red == 0 && controller.green == 255 && controller.blue < 255)
			{
				controller.blue++;
			}
			// GRÜN RUNTER
			else if (controller.red == 0 && controller.green > 0 && controller.blue == 255)
			{
				controller.green--;
			}
			// ROT HOCH
			else if (controller.red < 255 && controller.green == 0 && controller.blue == 255)
			{
				controller.red++;
			}
			// BLAU RUNTER
			else if (controller.red == 255 && controller.green == 0 && controller.blue > 0)
			{
				controller.blue--;
			}
			// GRÜN HOCH
			else if (controller.red == 255 && controller.green < 255 && controller.blue == 0)
			{
				controller.green++;
			}
			// ROT RUNTER
			else if (controller.red > 0 && controller.green == 255 && controller.blue == 0)
			{
				controller.red--;
			}
			// Regelung, falls eine andere Kombination auftritt
			else
			{
				// Off the wheel, a positive smallest channel is lowered, and if the smallest is 0
				// the largest is raised. Example (100, 0, 50): min 0, max red, so red becomes 101.
				int min = controller.red;

				if (controller.green <= min)
				{
					min = controller.green;
				}
				if (controller.blue <= min)
				{
					min = controller.blue;
				}

				if (min == 0)
				{
					int max = controller.red;
					if (controller.green >= max)
					{
						max = controller.green;
					}
					if (controller.blue >= max)
					{
						max = controller.blue;
					}

					if (max == controller.red)
					{
						controller.red++;
					}
					else if (max == controller.green)
					{
						controller.green++;
					}
					else
					{
						controller.blue++;
					}
				}
				else if (min == controller.red)
				{
					controller.red--;
				}
				else if (min == controller.green)
				{
					controller.green--;
				}
				else
				{
					controller.blue--;
				}
			}
		}

		// Removing first drops any other queued run of this cycler, leaving only the new delayed
		// one.
		controller.handler.removeCallbacks(this);
		controller.handler.postDelayed(this, 25);
	}
}
