/*
 * Opens the face ball editor through the settings screen's folder list, on a device whose cameras
 * are set up per test. The tests then drive the capture, OK, cancel and camera mode buttons and
 * check the saved name and icon files. openEditor resets static state, registers camera infos and
 * features, builds a folder with default icons and a names file, and starts a fresh EditFaceBall
 * with the intent the folder screen sent. capture runs the autofocus callback and then hands a red
 * JPEG to the picture callback. ok presses OK and then picks one button of the safety question.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.jalralor.faceBalls.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Editing a face ball's name and photo, reached from the face ball folder screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditFaceBallTest.DeviceSurface.class)
public class EditFaceBallTest
{
	/** Robolectric's SurfaceView holder has no Surface; a device's always has one. */
	@Implements(SurfaceView.class)
	public static class DeviceSurface extends ShadowSurfaceView
	{
		/**
		 * There is one holder per shadow, so the callbacks the preview registers stay on the
		 * object the test later fires surfaceDestroyed and surfaceCreated through.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder()
		{
			@Override
			public Surface getSurface()
			{
				// A new Surface is returned on each call, so callers never get null where a device
				// would give a surface.
				return new Surface();
			}
		};

		@Implementation
		protected SurfaceHolder getHolder()
		{
			return holder;
		}
	}

	/** A camera that has HDR and macro focus too, besides Robolectric's modes. */
	@Implements(Camera.class)
	public static class HdrMacroCamera extends ShadowCamera
	{
		@Implementation
		@Override
		protected Camera.Parameters getParameters()
		{
			Camera.Parameters p = super.getParameters();
			// The values are added only when a read lacks them. Once they are stored, a scene or
			// focus mode chosen later is not reset to auto by the next read.
			if (p.get("scene-mode-values") == null)
			{
				p.set("scene-mode-values", "auto,hdr");
				p.set("scene-mode", "auto");
				p.set("focus-mode-values", "auto,macro");
			}
			return p;
		}
	}

	/**
	 * The folder path set by openEditor, used to read another face ball's icon file directly.
	 */
	private String dir;

	@Test
	public void capturedPhotoIsSavedWithTheNameAfterTheSafetyQuestion() throws Exception
	{
		EditFaceBall e = openEditor(2).get();
		byte[][] before = icons(2);
		// The bytes of another face ball's icon, kept to check that saving face ball 2 leaves that
		// file alone.
		byte[] other = Files.readAllBytes(new File(dir, "icon1_gruen.png").toPath());

		((EditText) e.findViewById(R.id.efb_faceball_name)).setText("Anna");
		// a photo wider than the 4:3 preview
		capture(e, 1280);
		assertNotNull(((ImageView) e.findViewById(R.id.efb_imageView_newIcon)).getDrawable());
		assertTrue(e.findViewById(R.id.efb_arrow).isShown());
		// round: the corners are clear, the middle is the red photo
		assertEquals(0, Color.alpha(e.newIcon.getPixel(0, 0)));
		assertTrue(Color.red(e.newIcon.getPixel(e.newIcon.getWidth() / 2, e.newIcon.getHeight() / 2)) > 200);

		ok(e, AlertDialog.BUTTON_POSITIVE);

		byte[][] after = icons(2);
		// Each of face ball 2's seven icon files is rewritten and shows the photo's red at its
		// centre.
		for (int i = 0; i < 7; i++)
		{
			assertFalse(Arrays.equals(before[i], after[i]));
			Bitmap icon = BitmapFactory.decodeStream(new FileInputStream(PrefsHelper.getIconFileName(2, i)));
			assertTrue(Color.red(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)) > 200);
		}
		assertTrue(Arrays.equals(other, Files.readAllBytes(new File(dir, "icon1_gruen.png").toPath())));
		assertEquals("Anna", PrefsHelper.getFaceBallName(2));
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertTrue(e.isFinishing());
	}

	@Test
	public void nameOnlyNoPhotoAndCancelSaveWhatTheySay() throws Exception
	{
		// "name only": the photo is dropped
		EditFaceBall e = openEditor(3).get();
		byte[][] before = icons(3);
		((EditText) e.findViewById(R.id.efb_faceball_name)).setText("Ben");
		capture(e);
		// back closes the question and keeps editing
		ok(e, 0);
		assertFalse(e.isFinishing());
		// The neutral button saves the name but leaves all seven icon files byte for byte as they
		// were.
		ok(e, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(Arrays.deepEquals(before, icons(3)));
		assertEquals("Ben", PrefsHelper.getFaceBallName(3));
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertTrue(e.isFinishing());

		// no photo: OK is there and saves the name at once; '=' can't split the names file
		e = openEditor(4).get();
		before = icons(4);
		// Without a captured photo, OK is shown and saves at once, without the safety question.
		assertTrue(e.findViewById(R.id.efb_button_ok).isShown());
		((EditText) e.findViewById(R.id.efb_faceball_name)).setText("Tom=Jr");
		e.findViewById(R.id.efb_button_ok).performClick();
		assertNull(e.getFragmentManager().findFragmentByTag("SafetyQuestion"));
		// The '=' is stored as a space, and face ball 3's name saved earlier is untouched.
		assertEquals("Tom Jr", PrefsHelper.getFaceBallName(4));
		assertEquals("Ben", PrefsHelper.getFaceBallName(3));
		assertTrue(Arrays.deepEquals(before, icons(4)));
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());

		// cancel saves nothing
		e = openEditor(5).get();
		before = icons(5);
		((EditText) e.findViewById(R.id.efb_faceball_name)).setText("Eve");
		capture(e);
		e.findViewById(R.id.efb_button_cancel).performClick();
		// Cancel after a capture keeps the default name and all icons and returns RESULT_CANCELED.
		assertEquals("FaceBall5", PrefsHelper.getFaceBallName(5));
		assertTrue(Arrays.deepEquals(before, icons(5)));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		assertTrue(e.isFinishing());
	}

	@Test
	public void cameraButtonsFollowTheCameraModes() throws Exception
	{
		ActivityController<EditFaceBall> c = openEditor(1);
		EditFaceBall e = c.get();
		CameraPreview preview = preview(e);
		ImageButton flash = e.findViewById(R.id.efb_button_flash);
		// Robolectric's camera: flash auto, on, off; focus auto only; no scene modes
		assertEquals(View.VISIBLE, flash.getVisibility());
		assertEquals(R.drawable.ic_flash_auto_white_18dp, shadowOf(flash.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, e.findViewById(R.id.efb_button_hdr).getVisibility());
		assertEquals(View.INVISIBLE, e.findViewById(R.id.efb_button_macroOnOff).getVisibility());

		// Each click moves to the next mode, auto then on then off then auto again; the fourth
		// click leaves it on for the pause below.
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_ON, preview.camera.getParameters().getFlashMode());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, preview.camera.getParameters().getFlashMode());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, preview.camera.getParameters().getFlashMode());
		flash.performClick();

		// the flash mode outlives a pause, also when the surface goes away meanwhile
		SurfaceHolder holder = preview.getHolder();
		c.pause().stop();
		// Fires the holder's callbacks by hand, so the surface is destroyed while the activity is
		// stopped and created again after it resumes.
		for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())
			cb.surfaceDestroyed(holder);
		c.restart().start().resume();
		for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())
			cb.surfaceCreated(holder);
		TestApp.idle();
		// The mode chosen before the pause is set again on the reopened camera and shown by the
		// button's icon.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, preview.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.ic_flash_white_18dp, shadowOf(flash.getDrawable()).getCreatedFromResId());
		// the surface shows the dashed circle over the preview
		assertTrue(((ViewGroup) e.findViewById(android.R.id.content)).getChildAt(1) instanceof DashedCircleView);

		// switching from the front camera (the first choice) to the back one, in its own modes
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		e.findViewById(R.id.efb_button_switchCam).performClick();
		// The back camera, id 0, opens in its own flash mode, auto, rather than the front camera's
		// on.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, preview.camera.getParameters().getFlashMode());
	}

	@Test
	public void aFrontOnlyDeviceOpensItsFrontCameraAndNoCameraLeavesTheViewSquare()
	{
		// A single front camera gets id 0 and is the one opened.
		CameraPreview preview = preview(openEditor(1, Camera.CameraInfo.CAMERA_FACING_FRONT).get());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertNotNull(preview.camera);

		preview = preview(openEditor(1, new int[0]).get());
		assertNull(preview.camera);
		// With no camera, the preview measures to a square of the smaller side: 400 by 300 becomes
		// 300 by 300.
		preview.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		assertEquals(300, preview.getMeasuredWidth());
		assertEquals(300, preview.getMeasuredHeight());
	}

	@Test
	@Config(shadows = { DeviceSurface.class, HdrMacroCamera.class })
	public void hdrAndMacroButtonsSwitchTheCameraModes() throws Exception
	{
		EditFaceBall e = openEditor(1).get();
		Camera camera = preview(e).camera;
		ImageButton hdr = e.findViewById(R.id.efb_button_hdr);
		ImageButton macro = e.findViewById(R.id.efb_button_macroOnOff);
		// HDR is switched on when the camera has it
		assertEquals(View.VISIBLE, hdr.getVisibility());
		// HDR is already on when the editor opens, because this camera lists it.
		assertEquals(Camera.Parameters.SCENE_MODE_HDR, camera.getParameters().getSceneMode());
		assertEquals(R.drawable.ic_hdr_on_white_18dp, shadowOf(hdr.getDrawable()).getCreatedFromResId());
		hdr.performClick();
		assertEquals(Camera.Parameters.SCENE_MODE_AUTO, camera.getParameters().getSceneMode());
		assertEquals(R.drawable.ic_hdr_off_white_18dp, shadowOf(hdr.getDrawable()).getCreatedFromResId());

		assertEquals(View.VISIBLE, macro.getVisibility());
		assertFalse(macro.isSelected());
		macro.performClick();
		// Switching to macro also requests autofocus, and the button's selected state follows the
		// focus mode.
		assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, camera.getParameters().getFocusMode());
		assertTrue(macro.isSelected());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		macro.performClick();
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
		assertFalse(macro.isSelected());
	}

	/** Face ball nr's editor on a device with a back and a front camera. */
	private ActivityController<EditFaceBall> openEditor(int nr)
	{
		return openEditor(nr, Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * A device with cameras of the given facings, a complete folder made the way "new folder"
	 * makes it, the settings screen's icon folder entry, and the click on face ball nr there.
	 */
	private ActivityController<EditFaceBall> openEditor(int nr, int... facings)
	{
		// Clears static state and camera infos, so each openEditor call starts from a device with
		// only the given cameras.
		TestApp.resetStatics();
		ShadowCamera.clearCameraInfo();
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Both camera features start off and are switched on per facing below, so an empty facings
		// array leaves a device without any camera.
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
		for (int id = 0; id < facings.length; id++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facings[id];
			// Facing 0, the back camera, gets orientation 90; any other facing, here the front,
			// gets 270.
			info.orientation = info.facing == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			pm.setSystemFeature(info.facing == 0 ? PackageManager.FEATURE_CAMERA : PackageManager.FEATURE_CAMERA_FRONT, true);
		}
		// A Family folder on external storage is filled with the default icons and a names file,
		// then made the current face ball folder.
		dir = Environment.getExternalStorageDirectory() + "/Family";
		new File(dir).mkdir();
		PrefsHelper.copyDefaultIcons(dir, RuntimeEnvironment.getApplication().getResources());
		PrefsHelper.createFaceBallNameFile(dir);
		PrefsHelper.setDirectory(dir);
		SelectFaceBallForEditing folders = FaceBallFolderTest.openFolders(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		// The face ball's button is looked up through the id resource named faceBall plus nr.
		folders.findViewById(folders.getResources().getIdentifier("faceBall" + nr, "id", folders.getPackageName())).performClick();
		Intent intent = shadowOf(folders).getNextStartedActivityForResult().intent;
		// the current picture is then shown with BitmapFactory.decodeFile, whose native version
		// needs java.io opened to Robolectric (the build does not do that): the default is shown
		assertTrue(new File(intent.getStringExtra("CurrentIconPath")).isFile());
		intent.removeExtra("CurrentIconPath");
		// The editor gets the folder screen's intent without the icon path and is taken through
		// setup.
		ActivityController<EditFaceBall> c = Robolectric.buildActivity(EditFaceBall.class, intent).setup();
		TestApp.idle();
		return c;
	}

	private static CameraPreview preview(EditFaceBall e)
	{
		return (CameraPreview) ((ViewGroup) e.findViewById(R.id.efb_camera_preview)).getChildAt(0);
	}

	private static void capture(EditFaceBall e)
	{
		capture(e, 640);
	}

	/** The capture button, the focus the camera reports, and a red JPEG, width x 480, for the picture callback. */
	private static void capture(EditFaceBall e, int width)
	{
		CameraPreview preview = preview(e);
		e.findViewById(R.id.efb_button_capture).performClick();
		// Capture first asks for autofocus; the test then reports success itself.
		assertTrue(shadowOf(preview.camera).hasRequestedAutoFocus());
		// Robolectric's camera then hands over an empty picture
		shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
		// A 640 by 480 photo is 4:3, so a width of 1280 makes it wider than the preview.
		Bitmap photo = Bitmap.createBitmap(width, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The picture callback is called directly with the encoded JPEG and the preview's own
		// camera.
		preview.onPictureTaken(jpeg.toByteArray(), preview.camera);
		assertNotNull(e.newIcon);
		// Whatever the photo's shape, the new icon comes out square.
		assertEquals(e.newIcon.getWidth(), e.newIcon.getHeight());
	}

	/** OK, then the safety question's button (0: back). */
	private static void ok(EditFaceBall e, int button)
	{
		e.findViewById(R.id.efb_button_ok).performClick();
		TestApp.idle();
		AlertDialog d = (AlertDialog) ((DialogFragment) e.getFragmentManager().findFragmentByTag("SafetyQuestion")).getDialog();
		// 0 is not one of the dialog's button constants, so it stands for back: cancel closes the
		// question without a choice.
		if (button == 0)
			d.cancel();
		else
			d.getButton(button).performClick();
		TestApp.idle();
	}

	private static byte[][] icons(int nr) throws Exception
	{
		// Each face ball has seven icon files, indexed 0 to 6 through PrefsHelper's file names.
		byte[][] bytes = new byte[7][];
		for (int i = 0; i < 7; i++)
			bytes[i] = Files.readAllBytes(new File(PrefsHelper.getIconFileName(nr, i)).toPath());
		return bytes;
	}
}
