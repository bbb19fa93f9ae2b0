/*
 * A camera screen for editing one face ball, which is identified by the "FaceBallNr" intent extra.
 * The user can rename it or take a photo. onCreate builds the UI, and onResume and onPause open
 * and release the camera through CameraPreview. That preview calls back into this activity through
 * onCameraOpened, onSurfaceSized, onModesChanged and onPhotoCaptured. The capture callback crops
 * and rotates the photo, masks it to a circle and keeps it in newIcon. When the user confirms with
 * OK, saveFaceBallIcons writes the new name and composes newIcon onto seven default icons as PNG
 * files. The flash, scene and focus modes are kept as strings, with "Unknown" meaning none, across
 * camera switches and saved instance state.
 */
package de.jalralor.movingbunnies;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ConfirmDialogFragment;
import de.jalralor.movingbunnies.util.DisplayUtils;
import de.jalralor.movingbunnies.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Deprecation warnings are silenced for the whole activity because it drives the old
 * android.hardware.Camera API directly through cameraPreview.camera.
 */
@SuppressWarnings("deprecation")
public class EditFaceBall extends Activity implements CameraPreviewListener
{
    /**
     * Created once in onCreate and added as child 0 of the preview frame; its camera is opened in
     * onResume and released in onPause, so cameraPreview.camera may be null between those calls.
     */
    private CameraPreview cameraPreview;
    /**
     * The name as first shown in the edit field; saveFaceBallIcons writes the name only when the
     * current text differs from it.
     */
    private String originalName;
    /**
     * Index of the face ball being edited, taken from the intent; -1 when the extra is missing,
     * which turns saveFaceBallIcons into a no-op.
     */
    private int faceBallNr;
    /**
     * Last known flash mode, or the sentinel "Unknown"; the same convention holds for focusMode
     * and sceneMode, and onCameraOpened reapplies only values that are not "Unknown".
     */
    private String flashMode;
    private String focusMode;
    private String sceneMode;
    /**
     * Set by the switch-camera button so that the next onModesChanged call discards the old
     * camera's modes instead of carrying them to the other camera.
     */
    private boolean switchingCamera;
    /**
     * Created lazily on the first onSurfaceSized call and never replaced, so later resizes do not
     * move the circle.
     */
    private DashedCircleView overlay;
    /**
     * Null until a photo has been captured and processed; it decides whether OK saves at once or
     * asks first.
     */
    Bitmap newIcon;

    /**
     * Writes the name when it changed, and the icon set only when a photo was taken. Failures
     * while writing are caught per file, so one bad file does not stop the remaining variants.
     */
    final void saveFaceBallIcons()
    {
        if (faceBallNr == -1)
            return;

        String newName = ((TextView)findViewById(R.id.efb_faceball_name)).getText().toString();
        if (!originalName.equals(newName))
            PrefsHelper.setFaceBallName(EditFaceBall.this, faceBallNr, newName);
        if (newIcon != null)
        {
            // Each of the seven icon variants, indices 0 to 6, gets its own default background
            // resource and its own target file name from PrefsHelper.
            for (int i = 0; i < 7; i++)
            {
                // Get the id of the i-th default icon image
                int id = PrefsHelper.getDefaultIconRes(i);
                // The default resource is decoded again on every pass, so each variant is composed
                // from an unmodified background.
                Bitmap oldIcon = BitmapFactory.decodeResource(getResources(), id);
                // place new icon on top
                Bitmap mergedIcon = ImageUtils.overlayCentered(oldIcon, newIcon);
                // save modified image
                String fileName = PrefsHelper.getIconFileName(faceBallNr, i);
                // Held outside the try so the finally block can close the stream even if compress
                // throws.
                FileOutputStream out = null;
                try
                {
                    File directory = new File(fileName).getParentFile();
                    // mkdir creates only the last directory level, so a missing grandparent
                    // directory makes the condition false and that variant is skipped.
                    if (directory.exists() || directory.mkdir())
                    {
                        out = new FileOutputStream(fileName);
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        mergedIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                catch (Exception e)
                {
                    e.getMessage();
                }
                finally
                {
                    try { if (out != null) out.close(); } catch (IOException ioe) { ioe.getMessage(); }
                }

                // The merged bitmap is released right after writing, so at most one merged copy is
                // held in memory at a time.
                mergedIcon.recycle();
            }
        }
    }

    /**
     * Runs after each camera open, including after a switch. It reapplies the remembered modes,
     * then shows or hides the macro, flash and HDR buttons according to what the new camera
     * supports.
     */
    @Override
    public final void onCameraOpened()
    {
        // "Unknown" is used instead of null so that equals is always safe here; onModesChanged and
        // onCreate keep these fields non-null.
        if (!sceneMode.equals("Unknown"))
            cameraPreview.setLastSceneMode(sceneMode);

        if (!flashMode.equals("Unknown"))
            cameraPreview.setLastFlashMode(flashMode);

        if (!focusMode.equals("Unknown"))
            cameraPreview.setLastFocusMode(focusMode);


        ImageButton button = (ImageButton)findViewById(R.id.efb_button_macroOnOff);
        button.setVisibility(cameraPreview.macroFocusSupported ? View.VISIBLE : View.INVISIBLE);
        // The macro button is shown selected only when macro focus is both requested and possible
        // on this camera.
        button.setSelected(cameraPreview.macroFocusPending && cameraPreview.macroFocusSupported);

        button = (ImageButton)findViewById(R.id.efb_button_flash);
        button.setVisibility(cameraPreview.supportsFlash() ? View.VISIBLE : View.INVISIBLE);
        button.setImageDrawable(ImageUtils.getDrawable(getResources(), cameraPreview.getCurrentFlashModeIcon()));

        button = (ImageButton)findViewById(R.id.efb_button_hdr);
        // HDR is offered only on API level 17 or higher, the same check that onButtonClick uses
        // before changing the scene mode.
        boolean showHdrBtn = (cameraPreview.hdrSupported && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1);
        button.setVisibility(showHdrBtn ? View.VISIBLE : View.INVISIBLE);
        button.setImageDrawable(ImageUtils.getDrawable(getResources(), cameraPreview.getCurrentSceneModeIcon()));
    }

    /**
     * Places the dashed circle and the five camera buttons once the preview surface size is known.
     * Each button either hugs the frame edge or moves inward to the edge of the visible preview,
     * depending on which of the two is smaller.
     */
    @Override
    public final void onSurfaceSized(int width, int height)
    {
        FrameLayout frame = (FrameLayout)findViewById(R.id.efb_camera_preview);
        int frameWidth = frame.getWidth();
        int frameHeight = frame.getHeight();
        int frameLeft = frame.getLeft();
        int frameTop = frame.getTop();

        // The circle's centre is the frame's centre expressed in parent coordinates, because the
        // overlay is added to the activity content rather than to the frame.
        int offsetX = frameLeft + frameWidth / 2;
        int offsetY = frameTop + frameHeight / 2;
        // Half of the shorter side, so the circle fits the surface: width 1080 and height 1440
        // give a radius of 540.
        int radius = (width > height) ? height / 2 : width / 2;

        if (overlay == null)
        {
            overlay = new DashedCircleView(EditFaceBall.this, EditFaceBall.this, offsetX, offsetY, radius);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addContentView(overlay, params);
        }

        // Distance in raw pixels, not dp, between each button and the edge it is placed against.
        int margin = 10;

        ImageButton button;
        int xPos, yPos;

        // top left
        button = (ImageButton)findViewById(R.id.efb_button_flash);
        // When the preview is narrower than the frame, it is centred, so its left edge lies at
        // (frameWidth - previewWidth) / 2. For example, frame 1080 and preview 900 give 90 + 10 =
        // 100.
        xPos = (cameraPreview.getWidth() > frameWidth) ? margin : (frameWidth - cameraPreview.getWidth()) / 2 + margin;
        yPos = (cameraPreview.getHeight() > frameHeight) ? margin : (frameHeight - cameraPreview.getHeight()) / 2 + margin;
        button.setX(xPos);
        button.setY(yPos);

        // top right
        button = (ImageButton)findViewById(R.id.efb_button_hdr);
        // The mirror of the left case: the right edge of a centred, narrower preview lies at
        // (frameWidth + previewWidth) / 2, and the button's own width is subtracted so that it
        // ends at the margin.
        xPos = (cameraPreview.getWidth() > frameWidth)
            ?  frameWidth - button.getWidth() - margin
            : (frameWidth + cameraPreview.getWidth()) / 2 - margin - button.getWidth();
        yPos = (cameraPreview.getHeight() > frameHeight) ? margin : (frameHeight - cameraPreview.getHeight()) / 2 + margin;
        button.setX(xPos);
        button.setY(yPos);

        // bottom left
        button = (ImageButton)findViewById(R.id.efb_button_switchCam);
        xPos = (cameraPreview.getWidth() > frameWidth) ? margin : (frameWidth - cameraPreview.getWidth()) / 2 + margin;
        yPos = (cameraPreview.getHeight() > frameHeight)
            ? frameHeight - button.getHeight() - margin
            : (frameHeight + cameraPreview.getHeight()) / 2 - margin - button.getHeight();
        button.setX(xPos);
        button.setY(yPos);

        // bottom center
        button = (ImageButton)findViewById(R.id.efb_button_capture);
        // Only Y is set for the capture button, so its horizontal position comes from the layout.
        yPos = (cameraPreview.getHeight() > frameHeight)
            ? frameHeight - button.getHeight() - margin
            : (frameHeight + cameraPreview.getHeight()) / 2 - margin - button.getHeight();
        button.setY(yPos);

        // bottom right
        button = (ImageButton)findViewById(R.id.efb_button_macroOnOff);
        xPos = (cameraPreview.getWidth() > frameWidth)
            ? frameWidth - button.getWidth() - margin
            : (frameWidth + cameraPreview.getWidth()) / 2 - margin - button.getWidth();
        yPos = (cameraPreview.getHeight() > frameHeight)
                ? frameHeight - button.getHeight() - margin
                : (frameHeight + cameraPreview.getHeight()) / 2 - margin - button.getHeight();
        button.setX(xPos);
        button.setY(yPos);
    }

    /**
     * Records the modes reported by the camera, storing "Unknown" for null. Directly after a
     * camera switch it records all three as "Unknown" instead.
     */
    @Override
    public final void onModesChanged(String focus, String scene, String flash)
    {
        if (switchingCamera)
            focusMode = sceneMode = flashMode = "Unknown";
        else
        {
            sceneMode = (scene != null) ? scene : "Unknown";
            focusMode = (focus != null) ? focus : "Unknown";
            flashMode = (flash != null) ? flash : "Unknown";
        }

        // Cleared after every call, so only the first report after a switch is discarded.
        switchingCamera = false;
    }

    /**
     * Turns the JPEG bytes into a circular icon that fits the visible area of the default icon. It
     * previews that icon on top of the default icon and reveals the OK button and the arrow.
     * Running out of memory is reported with a toast, and the finally block releases the temporary
     * bitmaps.
     */
    @Override
    public final void onPhotoCaptured(byte[] data, int cameraFacing, int previewWidth, int previewHeight)
    {
        Bitmap infoBackground = null;
        Bitmap capturedImage = null;

        try
        {
            // we need the default icon to get the necessary information about the visible area of the image
            infoBackground = BitmapFactory.decodeResource(getResources(), R.drawable.icon_single_mode_default);

            final int width = infoBackground.getWidth();
            final int height = infoBackground.getHeight();
            final int borderMargin = 4;
            // The icon area is three quarters of the default icon in each direction; borderMargin
            // is a divisor, not pixels. A 192-pixel icon gives 192 - 48 = 144.
            final int maxWidth = width - width / borderMargin;
            final int maxHeight = height - height / borderMargin;

            final int[] imageSize = new int[2];

            // first we decode the image just to get its dimensions
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;

            // A bounds-only decode allocates no pixels; it fills outWidth and outHeight, which
            // give the photo's orientation and its long-to-short ratio ar1 (always at least 1).
            BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
            imageSize[0] = bitmapOptions.outWidth;
            imageSize[1] = bitmapOptions.outHeight;
            final boolean isCapturedImageLandscape = imageSize[0] >= imageSize[1];
            // aspect ratio of captured image
            final float ar1 = (isCapturedImageLandscape) ? ((float) imageSize[0]) / imageSize[1]
                : ((float) imageSize[1]) / imageSize[0];
            // aspect ratio of preview
            final float ar2 = (previewWidth >= previewHeight)
                    ? ((float) previewWidth) / previewHeight
                    : ((float) previewHeight) / previewWidth;

            // the new size we can use for the captured image
            int newWidth = maxWidth;
            // The target keeps the photo's ratio along its long side. For example, with maxHeight
            // 144 and ar1 1.333, a landscape photo gets newWidth 192 while newHeight stays 144.
            int newHeight = maxHeight;
            if (isCapturedImageLandscape)
            {
                newWidth = (ar1 == 1.0f) ? maxWidth : (int)(maxHeight * ar1);
            }
            else
            {
                newHeight = (ar1 == 1.0f) ? maxHeight : (int)(maxWidth * ar1);
            }

            // decode the image with inSampleSize set
            bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);

            // The subsample factor is computed from the real bounds and the target size, so the
            // full decode that follows returns a reduced bitmap instead of the full-resolution
            // photo.
            bitmapOptions.inSampleSize = ImageUtils.calculateInSampleSize(bitmapOptions, newWidth, newHeight);
            bitmapOptions.inJustDecodeBounds = false;
            capturedImage = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
            // A null result means the bytes could not be decoded; the method returns without
            // touching the UI, and the finally block still releases infoBackground.
            if (null == capturedImage)
                return;

            Display display = getWindowManager().getDefaultDisplay();
            int screenOrientation = DisplayUtils.getScreenOrientation(display);

            boolean defaultOrientationIsLandscape = DisplayUtils.getDefaultOrientation(display) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            boolean isCameraFacingFront = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);

            // compute orientation based on camera facing & actual orientation
            int orientation = 0;
            // Picks the rotation that makes the photo upright for the current screen orientation.
            // Front and back cameras need opposite quarter turns in portrait, and the two portrait
            // cases swap on devices whose natural orientation is landscape.
            switch (screenOrientation)
            {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;

            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                if (defaultOrientationIsLandscape)
                    orientation = (isCameraFacingFront) ? ExifInterface.ORIENTATION_ROTATE_90 : ExifInterface.ORIENTATION_ROTATE_270;
                else
                    orientation = (isCameraFacingFront) ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_ROTATE_90;
                break;

            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;

            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                if (defaultOrientationIsLandscape)
                    orientation = (isCameraFacingFront) ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_ROTATE_90;
                else
                    orientation = (isCameraFacingFront) ? ExifInterface.ORIENTATION_ROTATE_90 : ExifInterface.ORIENTATION_ROTATE_270;
                break;

            // Any other orientation value is treated like portrait on a device whose natural
            // orientation is portrait.
            default:
                orientation = (isCameraFacingFront) ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_ROTATE_90;
                break;
            }

            capturedImage = ImageUtils.rotateByExif(capturedImage, orientation);
            if (null == capturedImage)
                return;

            // The size is read again after rotation, because a quarter turn swaps width and
            // height, and the crop below needs the upright dimensions.
            newWidth = capturedImage.getWidth();
            newHeight = capturedImage.getHeight();
            final boolean capturedImageLandscape = newWidth >= newHeight;
            // aspect ratio of captured image before cropping
            final float ar1Rotated = (capturedImageLandscape) ? ((float)newWidth) / newHeight : ((float)newHeight) / newWidth;

            // Crop a centred square from the rotated photo so the icon shows what the preview
            // showed. The side starts as the short edge and, when the preview is wider than the
            // photo, is divided by ar2 / ar1Rotated. For example, a 1280x960 photo (1.333) with a
            // 1920x1080 preview (1.778) gives 960 / 1.333 = 720, so x = 280 and y = 120. A wider
            // photo keeps the short edge. A square photo (ar1 == 1) is left uncropped.
            if (ar1 != 1.0f)
            {
                int cropSize = capturedImageLandscape ? newHeight : newWidth;
                if (ar2 > ar1Rotated)
                    cropSize = (int)(cropSize / (ar2 / ar1Rotated));

                int y = (newHeight - cropSize) / 2;
                int x = (newWidth - cropSize) / 2;

                capturedImage = Bitmap.createBitmap(capturedImage, x, y, cropSize, cropSize);
            }

            // scale to the available icon area
            capturedImage = ImageUtils.resize(capturedImage, maxWidth, maxHeight);
            // mask the captured image with a circle
            final int size = (capturedImage.getWidth() < capturedImage.getHeight()) ? capturedImage.getWidth() : capturedImage.getHeight();
            final int radius = size / 2;
            final Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(circleBitmap);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, size, size);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // Only the circle's alpha matters: with SRC_IN, the photo drawn next keeps its pixels
            // only where the circle is opaque, and everything outside stays transparent.
            canvas.drawCircle(radius, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(capturedImage, rect, rect, paint);
            newIcon = circleBitmap;
            // The cropped and resized bitmap is released once it has been copied into
            // circleBitmap; from here, newIcon owns the result.
            capturedImage.recycle();

            // if the front camera is used, we have to mirror our circular image
            if (isCameraFacingFront)
                newIcon = ImageUtils.rotateByExif(newIcon, ExifInterface.ORIENTATION_FLIP_HORIZONTAL);

            // finally: place new image onto the default background icon
            Bitmap finalImage = ImageUtils.overlayCentered(infoBackground, newIcon);
            ImageView imageView = (ImageView) findViewById(R.id.efb_imageView_newIcon);
            // finalImage is scaled to the ImageView's current height for display only; newIcon
            // stays at full icon size for saving.
            imageView.setImageBitmap(ImageUtils.scaleToFit(finalImage, imageView.getHeight()));
            Button okBtn = (Button)findViewById(R.id.efb_button_ok);
            View captureBtn = findViewById(R.id.efb_button_capture);
            // The OK button takes the capture button's width; it is there without a photo too
            // (the name alone can be saved).
            okBtn.getLayoutParams().width = captureBtn.getLayoutParams().width;
            okBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.efb_arrow).setVisibility(View.VISIBLE);
        }
        catch (OutOfMemoryError e)
        {
            Toast.makeText(this, "Out of memory...", Toast.LENGTH_SHORT).show();
        }
        finally
        {
            if (infoBackground != null)
                infoBackground.recycle();
            if (capturedImage != null)
                capturedImage.recycle();
        }
    }

    /**
     * Dispatches every button on this screen by view id. OK, cancel and switch-camera change the
     * activity state, while the flash, HDR, capture and macro buttons act directly on
     * cameraPreview.camera.
     */
    public void onButtonClick(View v)
    {
        ImageView imageView;
        Resources res;
        switch(v.getId())
        {
        case R.id.efb_button_ok:
            // With no new photo, only the name can change, so it is saved and the activity
            // finishes without asking.
            if (newIcon == null)
            {
                saveFaceBallIcons();
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                FragmentManager mgr = getFragmentManager();
                // The tag lookup stops repeated taps from stacking several confirmation dialogs.
                if (null == mgr.findFragmentByTag("SafetyQuestion"))
                {
                    ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                    dialog.configure(
                            getString(R.string.efb_safetyMessageTitle),
                            getString(R.string.efb_safetyMessage),
                            getString(R.string.efb_saveNameAndImage),
                            getString(R.string.efb_saveNameOnly),
                            "",
                            0,
                            ""
                    );
                    // Saving and finishing in this branch are left to ResultCallbackHandler, which
                    // receives the dialog's answer.
                    dialog.callback = new ResultCallbackHandler(this);
                    dialog.show(mgr, "SafetyQuestion");
                }
            }
            break;

        case R.id.efb_button_cancel:
            setResult(RESULT_CANCELED);
            finish();
            break;

        case R.id.efb_button_flash:
            imageView = (ImageView)v;
            int iconId = R.drawable.ic_flash_off_white_18dp;
            res = getResources();
            if (cameraPreview.supportsFlash() && cameraPreview.camera != null)
            {
                Camera.Parameters params = cameraPreview.camera.getParameters();
                String flashMode = params.getFlashMode();
                int mode = -1;
                // Maps the current flash mode to a step in the cycle OFF, then AUTO, then ON, then
                // OFF. Any other mode, or one not in the table, leaves mode at -1, so the
                // parameters are written back unchanged and the off icon is shown.
                switch (flashMode)
                {
                case Camera.Parameters.FLASH_MODE_OFF:
                    mode = 1;
                    break;
                case Camera.Parameters.FLASH_MODE_AUTO:
                    mode = 0;
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    mode = 2;
                    break;
                }

                switch (mode)
                {
                case 0:
                    if (cameraPreview.flashOnSupported)
                    {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        iconId = R.drawable.ic_flash_white_18dp;
                    }
                    else
                    {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // switch to OFF if ON not supported
                    }
                    break;

                // From OFF, the next step is AUTO if supported, otherwise ON. If neither is
                // supported, the mode stays OFF and the off icon is kept.
                case 1:
                    if (cameraPreview.flashAutoSupported)
                    {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        iconId = R.drawable.ic_flash_auto_white_18dp;
                    }
                    else if (cameraPreview.flashOnSupported)
                    {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        iconId = R.drawable.ic_flash_white_18dp;
                    }
                    break;

                case 2:
                    // go back to OFF
                    iconId = R.drawable.ic_flash_off_white_18dp;
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                }
                // Every branch writes the parameters back, because changes to a Parameters object
                // have no effect until setParameters is called.
                cameraPreview.camera.setParameters(params);
            }
            imageView.setImageDrawable(ImageUtils.getDrawable(res, iconId));
            break;

        case R.id.efb_button_hdr:
            imageView = (ImageView)v;
            iconId = R.drawable.ic_hdr_off_white_18dp;
            res = getResources();
            if (cameraPreview.hdrSupported && cameraPreview.camera != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                Camera.Parameters params = cameraPreview.camera.getParameters();
                String sceneMode = params.getSceneMode();
                int mode = -1;
                switch (sceneMode)
                {
                case Camera.Parameters.SCENE_MODE_AUTO:
                    mode = 0;
                    break;

                case Camera.Parameters.SCENE_MODE_HDR:
                    mode = 1;
                    break;

                }

                // Toggles between AUTO and HDR. The off icon is shown in every case except a
                // switch to HDR.
                switch (mode)
                {
                case 0:
                    params.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
                    iconId = R.drawable.ic_hdr_on_white_18dp;
                    break;

                case 1:
                    params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                    break;

                case -1:
                    // other scene mode: leave it unchanged
                    break;
                }
                cameraPreview.camera.setParameters(params);
            }
            imageView.setImageDrawable(ImageUtils.getDrawable(res, iconId));
            break;

        case R.id.efb_button_switchCam:
            // The flag must be set before openCamera, because opening reports modes through
            // onModesChanged, which discards them while the flag is set.
            switchingCamera = true;
            if (cameraPreview.getCurrentPreferredCameraType() == Camera.CameraInfo.CAMERA_FACING_BACK)
                cameraPreview.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            else
                cameraPreview.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            break;

        case R.id.efb_button_capture:
            if (cameraPreview.camera != null)
            {
                // Take the picture directly if neither continuous nor auto focus is available or
                // macro focus is pending; otherwise focus first and capture afterwards.
                if ((!cameraPreview.continuousFocusSet && !cameraPreview.hasAutoFocus) || cameraPreview.macroFocusPending)
                    cameraPreview.takePicture();
                else
                {
                    cameraPreview.captureRequested = true;
                    cameraPreview.camera.autoFocus(cameraPreview);
                }
            }
            break;

        case R.id.efb_button_macroOnOff:

            // Toggles MACRO focus; turning it off restores continuous, auto or the original focus mode.
            boolean startAutoFocus = false;
            boolean macroOnBtnClick = false;

            // The pending flag is cleared first, so it stays false when macro is unsupported, the
            // camera is closed, or macro is being switched off.
            cameraPreview.macroFocusPending = false;
            if (cameraPreview.macroFocusSupported && cameraPreview.camera != null)
            {
                Camera.Parameters params = cameraPreview.camera.getParameters();
                String focusMode = params.getFocusMode();
                // if the focus mode is MACRO, then reset it either to CONTINUOUS or
                // auto focus as a fall back, if continuous picture is not supported

                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO))
                {
                    if (cameraPreview.continuousFocusSet)
                    {
                        // Cancelling any autofocus in progress before switching to continuous
                        // picture focus keeps the camera from mixing an old focus cycle with the
                        // new mode.
                        cameraPreview.camera.cancelAutoFocus();
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    else if (cameraPreview.hasAutoFocus)
                    {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        startAutoFocus = true;
                    }
                    else
                    {
                        // Falls back to the focus mode the camera had before, held by
                        // cameraPreview as originalFocusMode.
                        params.setFocusMode(cameraPreview.originalFocusMode); // no continuous modus, no auto focus
                    }
                    cameraPreview.camera.setParameters(params);
                    if (startAutoFocus)
                        cameraPreview.camera.autoFocus(cameraPreview);
                }
                else
                {
                    macroOnBtnClick = true;
                    cameraPreview.macroFocusPending = true;
                    cameraPreview.camera.cancelAutoFocus();
                    // set the camera focus mode to MACRO
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                    cameraPreview.camera.setParameters(params);
                    // Switching to MACRO starts a focus pass at once; capture then skips the
                    // autofocus step while macroFocusPending is set.
                    cameraPreview.camera.autoFocus(cameraPreview);
                }
            }
            // The button is shown selected only when macro was just switched on.
            v.setSelected(macroOnBtnClick);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_face_ball);

        // Listeners are installed before the camera preview is added and before the overlay
        // exists, so those views do not get the keyboard-hiding touch listener.
        setupUI(findViewById(R.id.efb_master_layout));

        cameraPreview = new CameraPreview(EditFaceBall.this);
        cameraPreview.setCameraPreviewListener(this);
        // Sets the sentinel first, so a fresh start with no saved state still has non-null modes
        // for onCameraOpened.
        sceneMode = flashMode = focusMode = "Unknown";
        if (savedInstanceState != null && cameraPreview != null)
        {
            int preferredCameraType = savedInstanceState.getInt("PreferredCameraType");
            cameraPreview.setCurrentPreferredCameraType(preferredCameraType);
            // These keys are always written by onSaveInstanceState, and a null string from there
            // becomes null here; such a value is not replaced by "Unknown".
            flashMode = savedInstanceState.getString("FlashMode");
            focusMode = savedInstanceState.getString("FocusMode");
            sceneMode = savedInstanceState.getString("SceneMode");
        }

        FrameLayout previewFrame = (FrameLayout)findViewById(R.id.efb_camera_preview);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        cameraPreview.setLayoutParams(params);
        // Index 0 places the preview below the buttons that the layout already holds in the same
        // frame.
        previewFrame.addView(cameraPreview, 0);

        EditText faceBallName = (EditText)findViewById(R.id.efb_faceball_name);
        String name = getIntent().getStringExtra("Name");
        faceBallName.setText(name);
        faceBallName.requestFocus();
        faceBallName.setSelection(faceBallName.getText().length());
        // The name field is focused first only to put the cursor at the end of the text; focus
        // then moves to the preview frame.
        previewFrame.requestFocus();

        // Read back from the field rather than from the extra, so a missing "Name" extra is stored
        // as the field's empty text, which is what saveFaceBallIcons compares against.
        originalName = faceBallName.getText().toString();
        faceBallNr = getIntent().getIntExtra("FaceBallNr", -1);

        String myLastIcon = getIntent().getStringExtra("CurrentIconPath");
        ImageView oldIcon = (ImageView)findViewById(R.id.efb_imageView_oldIcon);
        if (myLastIcon == null) myLastIcon = "";
        // A missing or empty path shows the default icon as the background; otherwise the stored
        // file is decoded and shown.
        if (myLastIcon.isEmpty())
            oldIcon.setBackgroundResource(R.drawable.icon_single_mode_default);
        else
            oldIcon.setImageBitmap(ImageUtils.decodeScaledFile(myLastIcon, 0, 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releasing the camera here, and reopening it in onResume, means the camera is held only
        // while the activity is in the foreground.
        if (cameraPreview != null)
            cameraPreview.releaseCamera();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (cameraPreview != null)
        {
            // The camera is reopened with the preferred type, which may have been restored from
            // the saved state. The listener comes first (surfaceDestroyed drops it), so
            // onCameraOpened restores the modes and the buttons.
            cameraPreview.setCameraPreviewListener(this);
            cameraPreview.openCamera(cameraPreview.getCurrentPreferredCameraType());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The camera type is saved only when the preview exists, but the three modes are always
        // written, so onCreate can read them back unconditionally.
        if (cameraPreview != null)
            outState.putInt("PreferredCameraType", cameraPreview.getCurrentPreferredCameraType());
        outState.putString("FlashMode", flashMode);
        outState.putString("FocusMode", focusMode);
        outState.putString("SceneMode", sceneMode);
    }

    // Install a touch listener on every view except EditTexts
    public void setupUI(View view)
    {
        // Set up touch listener for non-text views.
        if (!(view instanceof EditText))
            view.setOnTouchListener(new HideKeyboardListener(this));

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup)
        {
            // Recursion visits every descendant, and EditText views are skipped only for the
            // listener, since they have no children.
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i ++)
            {
                View innerView = ((ViewGroup)view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

}
