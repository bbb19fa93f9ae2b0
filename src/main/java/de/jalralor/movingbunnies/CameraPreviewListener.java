/*
 * Callbacks from CameraPreview: camera opened, modes before release, captured JPEG bytes and
 * surface size.
 */
package de.jalralor.movingbunnies;

interface CameraPreviewListener {
	void onCameraOpened();
	void onModesChanged(String focusMode, String sceneMode, String flashMode);
	void onPhotoCaptured(byte[] data, int cameraFacing, int width, int height);
	void onSurfaceSized(int width, int height);
}
