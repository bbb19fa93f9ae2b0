/*
 * Lets the user choose, create or delete the folder that holds face-ball icons, and opens
 * EditFaceBall for one of six face balls. The folder path lives in PrefsHelper. Every change goes
 * through setFolderPath or the delete path and then through updateFaceBallButtons, which rebuilds
 * the six buttons' labels, icons and icon-path tags from that path. Create and delete ask first
 * through ConfirmDialogFragment, whose answer arrives in onDialogResult by tag. Picking a folder
 * goes through an image chooser with request code 1, and editing returns with request code 2.
 */
package de.jalralor.movingbunnies;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ConfirmDialogFragment;
import de.jalralor.movingbunnies.util.DisplayUtils;
import de.jalralor.movingbunnies.util.ImageUtils;
import de.jalralor.movingbunnies.util.ResultCallback;

import java.io.File;

public class SelectFaceBallForEditing extends Activity implements ResultCallback {

	

	/**
	 * Loop index i maps to button faceBall(i+1) and face-ball number i+1, so index 0 is faceBall1
	 * and number 1. Buttons are disabled when the folder is not valid, but they still get a name
	 * and the default icon.
	 */
	private void updateFaceBallButtons()
	{
		for( int i=0; i<6; ++i )
		{
			String faceBallDirectory = PrefsHelper.getDirectory();
			boolean faceBallDirValid = PrefsHelper.isValidDirectory(faceBallDirectory);
			
			int buttonId;
			switch( i )
			{
			case 1:	buttonId = R.id.faceBall2; break;
			case 2:	buttonId = R.id.faceBall3; break;
			case 3:	buttonId = R.id.faceBall4; break;
			case 4:	buttonId = R.id.faceBall5; break;
			case 5:	buttonId = R.id.faceBall6; break;
			default:buttonId = R.id.faceBall1; break;
			}
	
			Button b = (Button) findViewById(buttonId);
			b.setEnabled(faceBallDirValid);
			b.setText( PrefsHelper.getFaceBallName(i+1) );
			
			BitmapDrawable loadedIcon	= null;
			b.setTag(null);
			if( faceBallDirValid )
			{
				String iconPath = PrefsHelper.getSingleModeIconPath(i+1);
				File iconPathFile = new File(iconPath);
				// Only an existing regular file counts; a directory with the icon's name falls
				// back to the default icon.
				boolean iconExists = iconPathFile.exists() && iconPathFile.isFile();
				if( iconExists )
				{
					loadedIcon = (BitmapDrawable) Drawable.createFromPath(iconPath);
					// The tag reaches EditFaceBall as "CurrentIconPath". It is set only here, when
					// the icon file exists, and cleared above otherwise.
					b.setTag(iconPath);
				}
				else
					loadedIcon = ImageUtils.loadDefaultIcon(getResources());
				
			}
			else
				loadedIcon = ImageUtils.loadDefaultIcon(getResources());
						
			
			if( loadedIcon != null ) // shouldn't happen but ....
			{
				// necessary to have the same density for button and icon
				// (default behaviour for view is to take the target density,
				// but @drawable uses the actual density)
				loadedIcon.setTargetDensity(DisplayUtils.getDensityDpi( getWindowManager().getDefaultDisplay() ));			
				b.setCompoundDrawablesWithIntrinsicBounds(null, loadedIcon, null, null);	
			}
		}
	}	
	
	
	/**
	 * True only for an existing directory; a plain file at that path gives false.
	 */
	private static boolean isExistingDirectory(String path)
	{
		File newFolderFile = new File(path);
		return newFolderFile.exists() && newFolderFile.isDirectory();
	}
	
	
	private void deleteSelectedFolder()
	{
		// The path is read from the label, which onCreate and setFolderPath keep in step with
		// PrefsHelper.
		String folderPath = ((TextView) findViewById(R.id.folder_name)).getText().toString(); 
		File folder = new File(folderPath);
		
		// delete all files and folder itself
		File[] files = folder.listFiles();
		// Only direct children are removed; if a subfolder or an undeletable file remains,
		// folder.delete returns false and the error toast shows.
		for( File file : files )
			file.delete();
		
		if( !folder.delete() )
		{
			// operation failed
			Toast.makeText(SelectFaceBallForEditing.this, 
					getString(R.string.sfb_err_failedToDeleteFolder), Toast.LENGTH_LONG).show();		
		}
		else
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SelectFaceBallForEditing.this);
			
			SharedPreferences.Editor editor = settings.edit();
			// After a successful delete, the stored folder falls back to the default, and the
			// label shows that default as PrefsHelper loads it.
			editor.putString(getString(R.string.pref_key_iconFolder), getString(R.string.pref_default_iconFolder));
			editor.apply();
			
			TextView textView = ((TextView) findViewById(R.id.folder_name));
			textView.setText( PrefsHelper.loadDirectoryPref(settings, 
					getString(R.string.pref_key_iconFolder), 
					getString(R.string.pref_default_iconFolder)) );
			
			updateFaceBallButtons();
		}

	}	
	
	
	private void setFolderPath(String folderPath)
	{
		// The label and buttons change only when PrefsHelper accepts the path; otherwise the old
		// folder stays active and a toast explains why.
		if( PrefsHelper.setDirectory(folderPath) )
		{
			((TextView) findViewById(R.id.folder_name)).setText(folderPath);	
			
			updateFaceBallButtons();
		}
		else
		{
			Toast.makeText(SelectFaceBallForEditing.this, 
					getString(R.string.pref_iconFolder_errFolderNotValid), Toast.LENGTH_SHORT).show();	
		}
	}
	
	
	@Override
	public final void onDialogResult(String tag, String textResult)
	{
		switch( tag )
		{
		case "CreateNewFolder":
			if( textResult != null )
			{
				// The trimmed name becomes a folder directly under external storage, so "Faces"
				// becomes <storage>/Faces; a blank name does nothing.
				textResult = textResult.trim();
				if( !textResult.isEmpty() )
				{
					String faceBallSdCardPath = Environment.getExternalStorageDirectory().getPath();

					String newFolderPath = faceBallSdCardPath + "/" + textResult;

					
					// An existing folder is refused rather than reused, so its files are never
					// mixed with fresh default icons.
					if( isExistingDirectory(newFolderPath) )
					{
						Toast.makeText(SelectFaceBallForEditing.this, 
								getString(R.string.sfb_err_folderExistsAlready), Toast.LENGTH_LONG).show();					
						break;
					}
					
					File newFolderFile = new File(newFolderPath);
					
					// mkdir makes a single level, so a name containing a slash whose parent folder
					// is missing fails here.
					if( !newFolderFile.mkdir() )
					{
						// operation failed
						Toast.makeText(SelectFaceBallForEditing.this, 
								getString(R.string.sfb_err_failedToCreateFolder), Toast.LENGTH_LONG).show();					
					}
					else
					{
						// copy default icons at this point
						PrefsHelper.copyDefaultIcons(newFolderPath, getResources());
						
						// create face ball names file
						PrefsHelper.createFaceBallNameFile(newFolderPath);
						
						// set folder path
						setFolderPath(newFolderPath);
					}
				}
			}
			
			break;
			
			
		case "DeleteFolder":
			// The delete dialog is opened only after the folder passed the existence and validity
			// checks in onButtonClick.
			deleteSelectedFolder();
			break;
		
		default:
			break;
		}
	}
	
	
	@Override
	public final void onDialogDismissed(String tag)
	{
		// not used
	}
	
	
	@Override
	public final void onDialogClosed()
	{
		// not used
	}
	
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent imageReturnedIntent )
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
		
		// Cancelled or failed results are ignored for both request codes.
		if( resultCode == Activity.RESULT_OK )
		{
			switch( requestCode )
			{
			case 1:
			
				// use the folder of the picked image
				Uri imageUri = Uri.parse( imageReturnedIntent.getDataString() );
				
				// The chosen image's parent folder becomes the face-ball folder, so
				// <storage>/Faces/ball1.png selects <storage>/Faces; choosing the current folder
				// again skips the update.
				File faceBallFile = new File( UriUtils.getPathFromUri(getBaseContext(), imageUri) );
				String folderPath = faceBallFile.getParentFile().getPath();
				if( !folderPath.equals(PrefsHelper.getDirectory()) )
					setFolderPath(folderPath);
				
				break;
			
			case 2:
				// Back from EditFaceBall, icons or names may have changed, so the buttons are
				// rebuilt.
				updateFaceBallButtons();
				break;
			}
		}
		
	}
	
	
	public void onButtonClick(View view)
	{		
		switch( view.getId() )
		{
		case R.id.create_new_folder:
			FragmentManager fragmentManager = getFragmentManager();
			Fragment prev = fragmentManager.findFragmentByTag("CreateNewFolder");
			// Looking up the tag first stops a second tap from stacking another dialog while one
			// is showing.
			if( prev == null ) 
			{
				ConfirmDialogFragment newFragment = new ConfirmDialogFragment();

				newFragment.configure(getString(R.string.sfb_title_CreateFolder), "", 
						getString(R.string.sfb_dialog_PositiveButtonText), "", 
						getString(R.string.sfb_dialog_NegativeButtonText), 0, getString(R.string.sfb_title_CreateFolder));
				// The activity receives the answer through onDialogResult.
				newFragment.callback = this;

				newFragment.show(fragmentManager, "CreateNewFolder");
			}
			break;
		
		case R.id.select_folder:
			Intent getImageIntent = new Intent(Intent.ACTION_PICK);
			getImageIntent.setType("image/*");
			
			Intent selectFaceBallIntent = Intent.createChooser(getImageIntent, getString(R.string.selectBackgroundDialog_chooserTitle));
			// The chooser is launched only if some app handles the pick intent; otherwise a toast
			// reports that none was found.
			if( getImageIntent.resolveActivity(getPackageManager()) != null )
				startActivityForResult(selectFaceBallIntent, 1);
			else
			{
				Toast.makeText(this, getString(R.string.selectBackgroundDialog_errNoAppFound), Toast.LENGTH_SHORT).show();
			}
			break;
			
			
		case R.id.delete_folder:
			String folderName = ((TextView) findViewById(R.id.folder_name)).getText().toString().trim();
			if( !folderName.isEmpty() )
			{
				// Checks run in order: existence first, then PrefsHelper validity, and only then
				// the confirm dialog.
				if( !isExistingDirectory(folderName) )
				{
					Toast.makeText(SelectFaceBallForEditing.this, 
							getString(R.string.sfb_err_folderDoesNotExist), Toast.LENGTH_SHORT).show();					
				}
				else if( !PrefsHelper.isValidDirectory(folderName) )
				{
					Toast.makeText(SelectFaceBallForEditing.this, 
							getString(R.string.pref_iconFolder_errFolderNotValid), Toast.LENGTH_LONG).show();					
				}	
				else
				{
					fragmentManager = getFragmentManager();
					prev = fragmentManager.findFragmentByTag("DeleteFolder");
					if( prev == null ) // not already shown
					{
						ConfirmDialogFragment newFragment = 
								new ConfirmDialogFragment();

						newFragment.configure(getString(R.string.sfb_title_DeleteFolder), 
								getString(R.string.sfb_dialog_messageDeleteFolder), 
								getString(R.string.sfb_dialog_PositiveButtonTextDeleteFolder), "", 
								getString(R.string.sfb_dialog_NegativeButtonText), 0, "");
						newFragment.callback = this;

						newFragment.show(fragmentManager, "DeleteFolder");
					}
				}
			}
			break;
			
		default:
			// Any other button is taken to be one of the six face-ball buttons, so a new button
			// wired to onButtonClick needs its own case above.
			Button clickedButton = (Button) view;
			Intent editFaceBallIntent = new Intent(this, EditFaceBall.class);
			editFaceBallIntent.putExtra("Name", clickedButton.getText());
			editFaceBallIntent.putExtra("CurrentIconPath", (String) view.getTag());
			
			int faceBallNr;
			switch( clickedButton.getId() )
			{
			case R.id.faceBall2: faceBallNr = 2; break;
			case R.id.faceBall3: faceBallNr = 3; break;
			case R.id.faceBall4: faceBallNr = 4; break;
			case R.id.faceBall5: faceBallNr = 5; break;
			case R.id.faceBall6: faceBallNr = 6; break;
			default:faceBallNr = 1; break;
			}
			
			// FaceBallNr runs from 1 to 6 and follows the button id; an unmatched id falls back to
			// 1.
			editFaceBallIntent.putExtra("FaceBallNr", faceBallNr);
			// Request code 2 makes onActivityResult refresh the buttons when editing returns with
			// RESULT_OK.
			startActivityForResult(editFaceBallIntent, 2);
			break;
		}
	}	
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_face_ball_for_editing);
		
		String folderName = PrefsHelper.getDirectory();
		TextView textView = ((TextView) findViewById(R.id.folder_name));
		textView.setText(folderName);	
		
		// style the section titles as list separators unless the theme uses black title text
		
		TextView titleText = ((TextView) findViewById(R.id.title_folder));
		if( titleText.getCurrentTextColor() != Color.BLACK )
		{
			// setTextAppearance(int) exists only from API 23, so older versions need the overload
			// that takes a Context.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
				titleText.setTextAppearance( R.style.MyListSeparator );
			else 
				titleText.setTextAppearance(titleText.getContext(), R.style.MyListSeparator);			

			// initialize layout of list separator
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			titleText.setPadding(getResources().getDimensionPixelSize(R.dimen.preference_item_padding_side), 0, 0, 0);
			titleText.setBackgroundResource(R.drawable.list_separator);
		}		
		
		titleText = ((TextView) findViewById(R.id.title_selectFaceBall));
		if( titleText.getCurrentTextColor() != Color.BLACK )
		{
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
				titleText.setTextAppearance( R.style.MyListSeparator );
			else 
				titleText.setTextAppearance(titleText.getContext(), R.style.MyListSeparator);			
			
			// initialize layout of list separator
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			// Unlike the folder title, this padding is a fixed 8 pixels rather than the preference
			// dimension.
			titleText.setPadding(8, 0, 0, 0);
			titleText.setBackgroundResource(R.drawable.list_separator);
		}

		PrefsHelper.getDirectory();
		
		// Fills the six buttons from the stored folder before the screen is first shown.
		updateFaceBallButtons();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		int id = item.getItemId();
		 
		switch (id)
		{
       	// The action-bar home button closes this screen.
       	case android.R.id.home:
       		finish();
       		return true;
   
        default:
        	return super.onOptionsItemSelected(item);        
		}
   }   	
}
