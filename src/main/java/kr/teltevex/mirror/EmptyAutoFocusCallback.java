/*
 * Autofocus callback that ignores both the focus result and the camera.
 */
package kr.teltevex.mirror;

import android.hardware.Camera;

final class EmptyAutoFocusCallback implements Camera.AutoFocusCallback {

	@Override
	public final void onAutoFocus(boolean flag, Camera camera) {
		// Do nothing
	}

}
