package de.jalralor.movingbunnies;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the URI of a picked image into a file path: a file URI gives its path, a media content
 * URI the DATA column of the media store.
 */
public final class UriUtils
{
	//------------------------------------------
	// class methods
	//------------------------------------------

	/**
	 * Returns null for other schemes, and for content URIs without a DATA column or row.
	 */
	public static String getPathFromUri( Context context, Uri uri )
	{
		String path = null;
		String scheme = uri.getScheme();

		if( "file".equals(scheme) )
		{
			path = uri.getPath();
		}
		else if( "content".equals(scheme) )
		{
			String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if( cursor != null )
			{
				int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if( column >= 0 && cursor.moveToFirst() )
					path = cursor.getString(column);
				cursor.close();
			}
		}

		return path;
	}
}
