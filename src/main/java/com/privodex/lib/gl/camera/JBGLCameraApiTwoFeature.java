/*
 * Fills the shared camera feature values from a Camera2 camera's characteristics: its focus,
 * flash, white balance, metering regions, exposure compensation and the number of cameras on the
 * device. Once all of these are set, the base class derives its cached values for the given
 * facing.
 */
package com.privodex.lib.gl.camera;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Range;

/** The features of a Camera2 camera, read from its characteristics. */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JBGLCameraApiTwoFeature extends JBGLCameraApiFeature {

    public JBGLCameraApiTwoFeature(CameraManager manager, CameraCharacteristics characteristics, boolean frontFacing) {
        Float minimumFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        setSupportedFocusModeList(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF),
                minimumFocusDistance == null ? 0 : minimumFocusDistance);
        // A missing flag counts as no flash, since only a true value passes.
        setSupportedFlashModeList(Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)));
        setSupportedWhiteBalanceModeList(characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES));
        maxNumberMeteringArea = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);

        Range<Integer> exposureRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // Without a compensation range, the exposure fields keep the values they already had and
        // the step is not read.
        if (exposureRange != null) {
            deviceMinExposure = exposureRange.getLower();
            deviceMaxExposure = exposureRange.getUpper();
            deviceExposureStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
        }
        try {
            // A camera list that cannot be read counts as zero cameras.
            cameraIdCount = manager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            cameraIdCount = 0;
        }
        // Called last, after every value above is set.
        initCachedValue(frontFacing);
    }

}
