package de.jalralor.movingbunnies;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ImageUtils;

import java.lang.ref.WeakReference;

/**
 * An {@link AsyncTask} that loads a bitmap from a resource id in {@link R.drawable} or from an image file
 * and shows it in an {@link ImageView}.
 */
public final class BitmapLoaderTask extends AsyncTask
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// properties
	////////////////////////////////////////////////////////////////////////////////////////////////

	private final WeakReference imageViewRef;
	/**
	 * Weak references keep a pending task from holding the view or context alive.
	 */
	private final WeakReference contextRef;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////////////////////////////////////////////////////////


	public BitmapLoaderTask(Context context, ImageView imageView)
	{
		this.imageViewRef =
			new WeakReference(imageView);
		this.contextRef =
			new WeakReference(context);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// AsyncTask override
	////////////////////////////////////////////////////////////////////////////////////////////////


	@Override
	protected final Object doInBackground(Object[] params)
	{
// dies ist der AsyncTask.doInBackground() Abschnitt
		final Bundle bundle = (Bundle) params[0];

		// Only the first bundle is read. Key "3" chooses a resource (true) or a file. Key "0" is
		// the drawable id or the file path. Keys "1" and "2" are the maximum width and height.
		Bitmap result;

		// Sollen wir ein Ressourcen-Drawable laden?
		final boolean isRealDrawable =
			bundle.getBoolean("3");
		if (isRealDrawable)
		{
			// das auszuwählende Drawable
			final int drawableId =
				bundle.getInt("0");

			Resources resources = null;
			// A collected context leaves resources null, so the decode gives null.
			final Context context = contextRef == null ? null : (Context)contextRef.get();
			if (context != null)
			{
				resources = context.getResources();
			}

			// die gewünschte maximale Ziel-Auflösung
			final int reqWidth =
				bundle.getInt("1");
			final int reqHeight =
				bundle.getInt("2");

			// den Dateigrößen-Scaler einrichten
			final BitmapFactory.Options options =
				new BitmapFactory.Options();
			// The first pass reads only the image size into options, without allocating pixels, so
			// that a sample size can be computed.
			options.inJustDecodeBounds = true;

			{
				// im ersten Leselauf ohne Speicherzuweisung mal versuchen,
				// über die Größenermittlung einen korrekten SampleSizeFaktor
				// für Größenreduzierung und Speicherschonung beim endgültigen Decodieren
				// zu errechnen
				BitmapFactory.decodeResource(resources, drawableId, options);
			}

			// jetzt haben wir die Bildgrößenwerte und
			// (falls/wenn nötig) den Skalenfaktor
			// im 2. Leselauf dann alles maßstabsgetreu decodieren
			options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
			// This must be reset, otherwise the second decode would again return only bounds and
			// no bitmap.
			options.inJustDecodeBounds = false;

			// und dekodieren...
			result = BitmapFactory.decodeResource(resources, drawableId, options);
		}
		else
		{
			// Files are decoded with their orientation applied, using the same width and height
			// keys.
			result =
				ImageUtils.decodeFileWithOrientation(
					// Dateiname des Bildes
					bundle.getString("0"),
					bundle.getInt("1"),
					bundle.getInt("2"));
		}

		return result;
// und ende AsyncTask.doInBackground() Abschnitt
	}


	@Override
	protected final void onPostExecute(Object result)
	{
	// dies ist der AsyncTask.onPostExecute() Abschnitt
		// If the view has already been collected, nothing is shown.
		if (imageViewRef != null)
		{
			final ImageView view =
				(ImageView)imageViewRef.get();

			if (view != null)
			{
				Bitmap bitmapToUse = (Bitmap)result;
				// A null result is replaced by the image_missing placeholder. Without a context
				// (no reference, or one already collected), the image is cleared instead.
				if (bitmapToUse == null)
				{
					// wenn nix reinkommt, zeigen wir das Platzhalter-Bild
					Context context = contextRef == null ? null : (Context)contextRef.get();
					if (context == null)
					{
						view.setImageBitmap(null);
						return;
					}

					bitmapToUse =
						BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.image_missing);
				}

				// Either side longer than 2048 px is scaled down through scaleToFit before
				// display.
				if (bitmapToUse.getWidth() > 2048 || bitmapToUse.getHeight() > 2048)
				{
					bitmapToUse = ImageUtils.scaleToFit(bitmapToUse, 2048);
				}

				view.setImageBitmap(bitmapToUse);
			}
		}
// und ende AsyncTask.onPostExecute() Abschnitt
	}
}
