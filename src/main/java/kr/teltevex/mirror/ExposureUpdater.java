/*
 * Applies an exposure level to the shared camera. It maps the level onto the camera's exposure
 * compensation range and then pushes the updated parameters.
 */
package kr.teltevex.mirror;

final class ExposureUpdater implements Runnable {

    private Preview preview;
    private int exposureLevel;

    ExposureUpdater(Preview preview, int exposureLevel) {
        this.preview = preview;
        this.exposureLevel = exposureLevel;
    }

    @Override
    public final void run() {
        if (Preview.cameraParameters == null) {
            return;
        }
        int expLevelNow = 0;
        // A negative level pins to the minimum. Otherwise the scaled level is offset from the
        // minimum and capped at the maximum. Example with range -12..12 and ratio 1: level 5 gives
        // 5 - 12 = -7, and level 30 is over 24, so it gives 12.
        if (exposureLevel < 0) {
            expLevelNow = Preview.cameraParameters.getMinExposureCompensation();
        } else {
            expLevelNow = (int)(exposureLevel * Preview.exposureRatio);
            if (expLevelNow > Preview.cameraParameters.getMaxExposureCompensation() - Preview.cameraParameters.getMinExposureCompensation()) {
                expLevelNow = Preview.cameraParameters.getMaxExposureCompensation();
            } else {
                expLevelNow = (int)(exposureLevel * Preview.exposureRatio) + Preview.cameraParameters.getMinExposureCompensation();
            }
        }
        Preview.cameraParameters.setExposureCompensation(expLevelNow);
        try {
            // A failure from setParameters is only logged, and the camera keeps its previous
            // exposure.
            Preview.camera.setParameters(Preview.cameraParameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
