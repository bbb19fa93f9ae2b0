/*
 * Shows a live camera preview on a SurfaceView and takes pictures. The surface callbacks drive the
 * camera's lifetime: surfaceCreated opens the preferred camera through openCamera, surfaceChanged
 * restarts the preview with the chosen sizes, and surfaceDestroyed releases the camera. openCamera
 * sets up focus, HDR scene and flash, and records what is supported in fields that the icon
 * getters and focus callbacks read. A capture goes from onAutoFocus, which acts only while
 * captureRequested is set, to takePicture and then onPictureTaken, which restores focus, hands the
 * JPEG bytes to CameraPreviewListener and restarts the preview. onMeasure fits the view to the
 * preview's aspect ratio.
 */
package de.jalralor.movingbunnies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.CameraUtils;
import de.jalralor.movingbunnies.util.DisplayUtils;

import java.util.List;

public final class CameraPreview extends SurfaceView
		implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.ShutterCallback, SurfaceHolder.Callback {

	/**
	 * Null while no camera is open; the icon getters and surface callbacks check it, but the
	 * setLast* setters and the camera callbacks assume it is set.
	 */
	Camera camera;

	/**
	 * Gate for onAutoFocus: a focus result leads to a picture only while this is true, and
	 * takePicture clears it, so one request gives at most one shot.
	 */
	boolean captureRequested;
	/**
	 * openCamera compares it with preferredCameraType to choose between reopening and only
	 * restarting the preview; it also travels with each captured photo.
	 */
	private int cameraFacing;
	private CameraPreviewListener previewListener;
	/**
	 * Starts as the front camera; surfaceCreated opens whatever it holds.
	 */
	private int preferredCameraType;
	/**
	 * -1 while a camera is being reopened; otherwise it holds the opened camera's orientation,
	 * used to rotate the display.
	 */
	private int cameraOrientation;

	private SurfaceHolder holder;
	/**
	 * Filled from the camera parameters on each fresh open; while these are null, chooseSizes
	 * changes nothing.
	 */
	private List supportedPreviewSizes;
	private List supportedPictureSizes;
	/**
	 * Picked by chooseSizes from the lists above, so they stay null until a measure runs with the
	 * lists known.
	 */
	private Camera.Size previewSize;
	private Camera.Size pictureSize;

	/**
	 * The focus mode the camera reported before openCamera changed it; onPictureTaken sets it
	 * briefly when it leaves continuous focus.
	 */
	String originalFocusMode;
	/**
	 * hasAutoFocus allows the auto-focus retry in onAutoFocus; hdrSupported and the flash flags
	 * gate the icon getters.
	 */
	boolean hasAutoFocus;
	boolean hdrSupported;
	boolean flashOnSupported;
	boolean flashAutoSupported;
	boolean macroFocusSupported;
	/**
	 * Set by setLastFocusMode for macro and cleared on each fresh open; it sends onPictureTaken
	 * back to macro after an auto-focus capture.
	 */
	boolean macroFocusPending;
	boolean continuousFocusSet;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context) {
		super(context);

		holder = getHolder();
		holder.addCallback(this);
		preferredCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * The same width and height serve both sizes; a null list leaves the matching size as it was.
	 */
	private void chooseSizes(int width, int height) {
		if (supportedPreviewSizes != null) {
			previewSize = CameraUtils.chooseOptimalSize(supportedPreviewSizes, width, height);
		}

		if (supportedPictureSizes != null) {
			pictureSize = CameraUtils.chooseOptimalSize(supportedPictureSizes, width, height);
		}
	}

	public final void openCamera(int cameraType) {
		preferredCameraType = cameraType;

		// Reopens when nothing is open or the facing changed; otherwise the camera is kept and
		// only its preview is restarted.
		boolean recreateCamera = camera == null || cameraFacing != preferredCameraType;

		if (recreateCamera) {
			// Reports the old camera's modes to the listener and frees the device before another
			// one is opened.
			releaseCamera();

			cameraOrientation = -1;

			// Bit 0 marks a back camera and bit 1 a front one: both present gives 3, neither
			// leaves 0.
			int availableCameras = 0;

			Context context = getContext();
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				availableCameras = 1;
			}

			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
				availableCameras += 2;
			}

			if (availableCameras != 0) {
				int cameraTypeToOpen;

				switch (preferredCameraType) {
					case Camera.CameraInfo.CAMERA_FACING_BACK:
						cameraTypeToOpen = Camera.CameraInfo.CAMERA_FACING_BACK;
						break;
					case Camera.CameraInfo.CAMERA_FACING_FRONT:
						// Tests bit 1: availableCameras 2 or 3 opens the front camera, while 1
						// falls back to the back one.
						if (((availableCameras >> Camera.CameraInfo.CAMERA_FACING_FRONT) & 1) == 1) {
							cameraTypeToOpen = Camera.CameraInfo.CAMERA_FACING_FRONT;
						} else {
							cameraTypeToOpen = Camera.CameraInfo.CAMERA_FACING_BACK;
						}
						break;
					default:
						// Any other facing value returns with the old camera already released, so
						// camera stays null.
						return;
				}


				// Index 0 is read back as cameraOrientation after the open call.
				int[] cameraOrientationArray = new int[1];

				camera = CameraUtils.openCamera(cameraTypeToOpen, cameraOrientationArray);

				cameraOrientation = cameraOrientationArray[0];
				// cameraFacing holds the facing actually opened, which can be the back one when
				// front was preferred.
				cameraFacing = cameraTypeToOpen;
			} else {
				// can't access camera
				return;
			}
		} else {
			// same camera already open: only restart the preview
			camera.stopPreview();

			// When a preview size exists, chooseSizes refreshes both sizes for the current
			// measured size before they are applied; otherwise only an existing picture size is
			// set.
			Camera.Parameters parameters = camera.getParameters();

			if (previewSize != null) {
				chooseSizes(getMeasuredWidth(), getMeasuredHeight());

				parameters.setPreviewSize(previewSize.width, previewSize.height);
			}

			if (pictureSize != null) {
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
			}

			camera.setParameters(parameters);
			camera.startPreview();
			return;
		}

		// Setup runs only when the open returned a camera and the holder has a surface.
		if (camera != null && holder.getSurface() != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();

				supportedPreviewSizes = parameters.getSupportedPreviewSizes();
				supportedPictureSizes = parameters.getSupportedPictureSizes();

				if (previewSize != null) {
					chooseSizes(getMeasuredWidth(), getMeasuredHeight());

					parameters.setPreviewSize(previewSize.width, previewSize.height);
				}

				if (pictureSize != null) {
					parameters.setPictureSize(pictureSize.width, pictureSize.height);
				}

				// setPreviewDisplay has to come before startPreview.
				camera.setPreviewDisplay(holder);

				CameraUtils.setCameraDisplayOrientation((Activity)getContext(),
						cameraOrientation, camera);

				// Read before any setFocusMode below, so it records the camera's own default.
				originalFocusMode = parameters.getFocusMode();

				// choose focus mode
				List<String> supportedFocusModes = parameters.getSupportedFocusModes();

				macroFocusSupported = supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO);
				macroFocusPending = false;
				continuousFocusSet = false;

				// Continuous-picture focus needs API 14 and wins over auto when offered;
				// hasAutoFocus is still recorded below so that onAutoFocus can retry.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && supportedFocusModes.contains(
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					continuousFocusSet = true;
				}

				hasAutoFocus = false;

				if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					hasAutoFocus = true;

					if (!continuousFocusSet) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
				}

				hdrSupported = false;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					List<String> supportedSceneModes = parameters.getSupportedSceneModes();

					// choose scene mode
					if (supportedSceneModes != null && supportedSceneModes.contains(Camera.Parameters.SCENE_MODE_HDR)) {
						parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
						hdrSupported = true;
					}
				}

				flashOnSupported = false;
				flashAutoSupported = false;

				// check flash mode
				List<String> supportedFlashModes = parameters.getSupportedFlashModes();

				// Auto flash becomes the active mode when it is offered; on is only recorded as
				// supported.
				if (supportedFlashModes != null) {
					if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						flashAutoSupported = true;
					}

					if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						flashOnSupported = true;
					}
				}

				// All the changes reach the camera in one call, before the listener is told the
				// camera is open and before the preview starts.
				camera.setParameters(parameters);

				if (previewListener != null) {
					previewListener.onCameraOpened();
				}

				camera.startPreview();
			} catch (Exception e) {
				new StringBuilder("Error setting camera preview: ").append(e.getMessage());
			}
		}
	}

	public final boolean supportsFlash() {
		return flashOnSupported || flashAutoSupported;
	}

	/**
	 * Passes this as the shutter and JPEG callback and null for raw data, so onPictureTaken
	 * receives the JPEG bytes.
	 */
	void takePicture() {
		captureRequested = false;

		if (camera != null) {
			try {
				camera.takePicture(this,  null, this);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public final void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();

			if (previewListener != null) {
				// hand the current modes to the listener before releasing
				Camera.Parameters parameters = camera.getParameters();
				previewListener.onModesChanged(parameters.getFocusMode(), parameters.getSceneMode(),
						parameters.getFlashMode());
			}

			camera.release();

			camera = null;
		}
	}

	/**
	 * Shows the off icon unless flash is supported and a camera is open; auto and on map to their
	 * own icons, and any other mode keeps off.
	 */
	public final int getCurrentFlashModeIcon() {
		int icon = R.drawable.ic_flash_off_white_18dp;

		if (supportsFlash() && camera != null) {
			switch (camera.getParameters().getFlashMode()) {
				case Camera.Parameters.FLASH_MODE_AUTO:
					icon = R.drawable.ic_flash_auto_white_18dp;
					break;
				case Camera.Parameters.FLASH_MODE_ON:
					icon = R.drawable.ic_flash_white_18dp;
					break;
				case Camera.Parameters.FLASH_MODE_OFF:
					break;
			}
		}

		return icon;
	}

	public final int getCurrentPreferredCameraType() {
		return preferredCameraType;
	}

	/**
	 * Shows the HDR-on icon only when HDR was found, a camera is open, the API is 17 or higher and
	 * the current scene mode is HDR.
	 */
	public final int getCurrentSceneModeIcon() {
		int icon = R.drawable.ic_hdr_off_white_18dp;

		if (hdrSupported && camera != null
				&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			switch (camera.getParameters().getSceneMode()) {
				case Camera.Parameters.SCENE_MODE_HDR:
					icon = R.drawable.ic_hdr_on_white_18dp;
					break;
			}
		}

		return icon;
	}

	/**
	 * Reads parameters through the field camera, not autoFocusCamera. If continuous focus fails
	 * and auto exists, the mode switches to auto and focusing runs again; the second callback sees
	 * auto and shoots whatever the result. A continuous success, or a failure without auto, shoots
	 * at once; other focus modes shoot nothing.
	 */
	@Override
	public final void onAutoFocus(boolean success, Camera autoFocusCamera) {
		Camera.Parameters parameters = camera.getParameters();

		if (captureRequested) {
			String focusMode = parameters.getFocusMode();

			if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				if (!success && hasAutoFocus) {
					// continuous focus failed: retry once with auto focus
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					camera.setParameters(parameters);
					camera.autoFocus(this);
				} else {
					takePicture();
				}
			} else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
					|| focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
				// taking the picture even if it didn't succeed
				takePicture();
			}
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		// use the smaller side for both dimensions
		if (width > height) {
			width = height;
		} else {
			height = width;
		}

		// Both arguments are equal after squaring, so order doesn't matter; previewSize stays
		// null until a camera is open.
		chooseSizes(height, width);

		// Long side over short side, always at least 1: 1280x720 gives about 1.78. Without a
		// preview size the view stays square.
		float previewRatio;
		if (previewSize == null) {
			previewRatio = 1f;
		} else if (previewSize.height < previewSize.width) {
			previewRatio = (float)previewSize.width / (float)previewSize.height;
		} else {
			previewRatio = (float)previewSize.height / (float)previewSize.width;
		}

		// The cast needs an Activity context, as at the orientation call in openCamera.
		int screenOrientation = DisplayUtils.getScreenOrientation(((Activity)getContext()).getWindowManager().getDefaultDisplay());

		// Orientations other than landscape and reverse landscape give a tall view, the rest a
		// wide one: side 720 at 1.78 gives 720x1280 or 1280x720.
		if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			setMeasuredDimension(height, (int)(height * previewRatio));
		} else {
			setMeasuredDimension((int)(height * previewRatio), width);
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public final void onPictureTaken(byte[] data, Camera pictureCamera) {
		Camera.Parameters parameters = camera.getParameters();

		String focusMode = parameters.getFocusMode();

		// From auto, the camera goes back to macro if setLastFocusMode chose it, else to
		// continuous if openCamera chose that; otherwise auto stays.
		if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
			if (macroFocusPending) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				camera.setParameters(parameters);
			} else if (continuousFocusSet) {
				camera.cancelAutoFocus();
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
		} else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			// From continuous, any focus run is cancelled, then originalFocusMode and continuous
			// are applied in two separate calls, ending in continuous.
			camera.cancelAutoFocus();

			parameters.setFocusMode(originalFocusMode);
			camera.setParameters(parameters);

			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}

		if (previewListener != null) {
			previewListener.onPhotoCaptured(data, cameraFacing, getMeasuredWidth(), getMeasuredHeight());
		}

		// takePicture leaves the preview stopped, so it is restarted after every capture.
		camera.startPreview();
	}

	@Override
	public final void onShutter() {
	}

	/**
	 * surfaceDestroyed clears it, so it has to be set again for each new surface.
	 */
	public final void setCameraPreviewListener(CameraPreviewListener listener) {
		previewListener = listener;
	}

	/**
	 * Only stores the facing; it takes effect on the next openCamera, for example from
	 * surfaceCreated.
	 */
	public final void setCurrentPreferredCameraType(int preferredCameraType) {
		this.preferredCameraType = preferredCameraType;
	}

	/**
	 * Needs an open camera; a mode the camera doesn't list is ignored.
	 */
	public final void setLastFlashMode(String flashMode) {
		Camera.Parameters parameters = camera.getParameters();

		List<String> supportedFlashModes = parameters.getSupportedFlashModes();

		// check flash mode
		if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) {
			parameters.setFlashMode(flashMode);

			camera.setParameters(parameters);
		}
	}

	/**
	 * Like setLastFlashMode, and it also marks macro as pending for onPictureTaken.
	 */
	public final void setLastFocusMode(String focusMode) {
		Camera.Parameters parameters = camera.getParameters();

		List<String> supportedFocusModes = parameters.getSupportedFocusModes();

		if (supportedFocusModes != null && supportedFocusModes.contains(focusMode)) {
			parameters.setFocusMode(focusMode);

			camera.setParameters(parameters);

			if (focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
				macroFocusPending = true;
			}
		}
	}

	/**
	 * Needs an open camera; an unlisted scene mode, or a camera with no scene modes, leaves the
	 * current one in place.
	 */
	public final void setLastSceneMode(String sceneMode) {
		Camera.Parameters parameters = camera.getParameters();

		List<String> supportedSceneModes = parameters.getSupportedSceneModes();

		// check scene mode
		if (supportedSceneModes != null && supportedSceneModes.contains(sceneMode)) {
			parameters.setSceneMode(sceneMode);

			camera.setParameters(parameters);
		}
	}

	/**
	 * Reapplies the sizes already chosen without choosing new ones, then restores rotation and the
	 * display before restarting.
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		if (camera != null && holder.getSurface() != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				// ignore: tried to stop a non-existent preview
			}

			Camera.Parameters parameters = camera.getParameters();

			if (previewSize != null) {
				parameters.setPreviewSize(previewSize.width, previewSize.height);
			}

			if (pictureSize != null) {
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
			}

			camera.setParameters(parameters);

			CameraUtils.setCameraDisplayOrientation((Activity)getContext(), cameraOrientation, camera);

			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				new StringBuilder("Error starting camera preview: ").append(e.getMessage());
			}
		}
	}

	/**
	 * Opening comes first, so the listener hears the last measured size after the camera is set
	 * up.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		openCamera(preferredCameraType);

		if (previewListener != null) {
			previewListener.onSurfaceSized(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	/**
	 * Releasing before the listener is cleared lets onModesChanged still fire for this surface.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();

		previewListener = null;
	}
}
