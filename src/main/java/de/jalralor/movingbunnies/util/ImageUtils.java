package de.jalralor.movingbunnies.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.view.View;

import de.jalralor.faceBalls.R;

import java.io.IOException;

/**
 * Static helpers for drawables and bitmaps: loading resources across API levels, sampled
 * decoding of resources and files, EXIF rotation, scaling and placing one bitmap on another.
 */
public final class ImageUtils
{

	//------------------------------------------
	// class methods
	//------------------------------------------
	private ImageUtils()
	{
	}


	/**
	 * Returns the drawable of the resource id, or null for id 0 (no image).
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable( Resources res, int id )
	{
		if( id == 0 )
			return null;

		// Resources.getDrawable(int, Theme) exists from API 21 on.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
			return res.getDrawable(id, null);
		else
			return res.getDrawable(id);
	}


	@SuppressWarnings("deprecation")
	public static void setBackground( View view, Drawable drawable )
	{
		// View.setBackground exists from API 16 on.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			view.setBackground(drawable);
		else
			view.setBackgroundDrawable(drawable);
	}


	/**
	 * Largest power of two that keeps the sampled image at least as big as the requested size
	 * (both sides). A request of 0 x 0 means full size, i.e. 1.
	 */
	public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight )
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if( (reqWidth > 0 || reqHeight > 0) && (height > reqHeight || width > reqWidth) )
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// e.g. 2000x1500 for 400x300 gives 4 (500x375)
			while( (halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth )
				inSampleSize *= 2;
		}

		return inSampleSize;
	}


	/**
	 * Decodes a drawable resource sampled down towards width x height and scales it to exactly
	 * that size; 0 x 0 keeps the decoded size.
	 */
	public static Bitmap decodeScaledResource( Resources res, int id, int width, int height )
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);

		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;

		return scaleExactly(BitmapFactory.decodeResource(res, id, options), width, height);
	}


	/**
	 * Decodes an image file sampled down towards width x height and scales it to exactly that
	 * size; 0 x 0 keeps the decoded size. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeScaledFile( String path, int width, int height )
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;

		return scaleExactly(BitmapFactory.decodeFile(path, options), width, height);
	}


	private static Bitmap scaleExactly( Bitmap bitmap, int width, int height )
	{
		if( bitmap == null || width <= 0 || height <= 0 )
			return bitmap;

		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}


	/**
	 * Decodes an image file sampled down towards maxWidth x maxHeight and turns it upright as its
	 * EXIF orientation says. Null when the file cannot be read or decoded.
	 */
	public static Bitmap decodeFileWithOrientation( String path, int maxWidth, int maxHeight )
	{
		try
		{
			final ExifInterface exif = new ExifInterface(path);
			final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
			options.inJustDecodeBounds = false;

			final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if( bitmap == null )
				return null;

			return rotateByExif(bitmap, orientation);
		}
		catch( IOException e )
		{
			return null;
		}
		catch( OutOfMemoryError e )
		{
			return null;
		}
	}


	/**
	 * The default face ball icon (R.drawable.icon_single_mode_default) as a BitmapDrawable.
	 */
	public static BitmapDrawable loadDefaultIcon( Resources res )
	{
		return new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.icon_single_mode_default));
	}


	/**
	 * A new bitmap of the bottom's size: the bottom with the top drawn centred on it. Neither
	 * argument is changed.
	 */
	public static Bitmap overlayCentered( Bitmap bottom, Bitmap top )
	{
		final Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);

		canvas.drawBitmap(bottom, 0, 0, null);
		canvas.drawBitmap(top, (bottom.getWidth() - top.getWidth()) / 2f, (bottom.getHeight() - top.getHeight()) / 2f, null);

		return result;
	}


	/**
	 * Scales the bitmap, keeping its aspect ratio, so that it just fits into maxWidth x maxHeight.
	 */
	public static Bitmap resize( Bitmap bitmap, int maxWidth, int maxHeight )
	{
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		final float scale = Math.min((float)maxWidth / width, (float)maxHeight / height);

		return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
	}


	/**
	 * Scales the bitmap, keeping its aspect ratio, so that its longer side is maxSide.
	 */
	public static Bitmap scaleToFit( Bitmap bitmap, int maxSide )
	{
		return resize(bitmap, maxSide, maxSide);
	}


	/**
	 * Applies an ExifInterface.ORIENTATION_* value (rotations and flips) to the bitmap. A new
	 * bitmap replaces the given one, which is recycled; normal or unknown orientations return the
	 * bitmap itself. Null when there is not enough memory.
	 */
	public static Bitmap rotateByExif( Bitmap bitmap, int exifOrientation )
	{
		final Matrix matrix = new Matrix();

		switch( exifOrientation )
		{
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;

		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;

		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setScale(1, -1);
			break;

		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;

		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;

		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;

		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.setRotate(-90);
			break;

		default:
			// ORIENTATION_NORMAL and ORIENTATION_UNDEFINED
			return bitmap;
		}

		try
		{
			final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if( rotated != bitmap )
				bitmap.recycle();
			return rotated;
		}
		catch( OutOfMemoryError e )
		{
			return null;
		}
	}
}
