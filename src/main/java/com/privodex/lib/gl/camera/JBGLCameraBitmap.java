/*
 * Keeps one shared instance that owns a captured preview bitmap and an optional full-size
 * original, and turns them into final bitmaps. The processing form of initBitmap builds a worker
 * thread, and process() starts it. For each bitmap the thread uploads it to a GL frame buffer on
 * the GL thread, flips and rotates it with processFlipAndRotate, runs the filter chain with
 * processFilterAndEtc and reads the result back. It then mirrors and crops that result with
 * getFinalizedBitmap. The preview is finished and reported before the original is handled, and the
 * processing flag, polled by runAsyncWaitProcess, stays true until the worker ends.
 */
package com.privodex.lib.gl.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterFlipRotateResize;
import com.privodex.lib.gl.process.JBGLFilterImage;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the captured preview / original bitmaps and processes them
 * (flip, rotation, filters, crop) on the GL thread.
 */

public class JBGLCameraBitmap
{
    private static final String TAG = JBGLCameraBitmap.class.getSimpleName();

    private static final String TEMP_ORIGIAL_FILE_NAME = "tempOriginal.jpg";

    /**
     * Set true by process() before the thread starts and cleared only at the end of the worker's
     * run, so isProcessing reports true from the call to process() until both passes are done.
     */
    private boolean processing = false;
    private Thread processThread;

    private boolean cancelling;

    /**
     * True when a separate original was given; when false the preview result also serves as the
     * original and the second GL pass is skipped.
     */
    private boolean hasOriginal;

    /**
     * Hand-off slot: the GL-thread runnable stores the read-back bitmap here, and the worker picks
     * it up after runSyncOnGLThread returns and then clears it.
     */
    private Bitmap processingBitmap;

    private Bitmap finalPreviewBitmap;
    private Bitmap finalOriginalBitmap;

    private static JBGLCameraBitmap sharedCameraImage;

    /**
     * Creates the shared instance only when none exists; otherwise it keeps the existing one and
     * returns false, so releaseCameraImage must come first to get a fresh instance.
     */
    public static boolean newCameraImage() {
        if (sharedCameraImage == null) {
            sharedCameraImage = new JBGLCameraBitmap();
            return true;
        }
        return false;
    }

    /**
     * Drops only the shared reference; the bitmaps are not recycled here, which is what release()
     * is for.
     */
    public static boolean releaseCameraImage() {
        if (sharedCameraImage != null) {
            sharedCameraImage = null;

            return true;
        }
        return false;
    }

    public static JBGLCameraBitmap getCameraImage() {
        return sharedCameraImage;
    }

    /**
     * Scales down so that the longer side equals the screen standard length, keeping the aspect
     * ratio; e.g. 4000x3000 with a length of 1920 gives 1920x(3000*1920/4000)=1920x1440. Smaller
     * inputs go through Bitmap.createBitmap unscaled.
     */
    public static Bitmap processOptimizedBitmap(Bitmap inputBitmap) {

        Bitmap result;

        float standardScreenLength = JBDevice.getScreenStandardLength();

        // Check size (big / small)
        float inputLength = (inputBitmap.getWidth() > inputBitmap.getHeight() ? inputBitmap.getWidth() : inputBitmap.getHeight());
        if (inputLength > standardScreenLength) {
            int dstWidth, dstHeight;
            if (inputBitmap.getWidth() > inputBitmap.getHeight()) {
                dstWidth = (int) standardScreenLength;
                dstHeight = (int)(inputBitmap.getHeight() * standardScreenLength / inputBitmap.getWidth());
            } else {
                dstWidth = (int)(inputBitmap.getWidth() * standardScreenLength / inputBitmap.getHeight());
                dstHeight = (int) standardScreenLength;
            }

            result = Bitmap.createScaledBitmap(inputBitmap, dstWidth, dstHeight, true);
        }
        else {
            result = Bitmap.createBitmap(inputBitmap);
        }

        return result;
    }

    /**
     * Flips / rotates the input buffer to suit the screen.
     */
    public static boolean processFlipAndRotate(JBGLImageFrameBufferInputOutput inputOutput, boolean useSaveLogic, JBFlip sourceFlip, JBOrientation displayOrientation, JBOrientation cameraDeviceOrientation) {

        // Returns true only when the filter actually drew into the output buffer, so the caller
        // swaps buffers only in that case.
        boolean isProcessed = false;

        // The working orientation is the display orientation plus the camera device orientation,
        // with 90 and 270 exchanged by exchangeRotation.
        JBFlip flip;
        if (useSaveLogic) {
            flip = sourceFlip;
        } else {
            // Without the save logic no flip is applied.
            flip = JBFlip.NONE;
        }

        // Orientation: Combine the physical position of the device and the position of the camera.
        JBOrientation processOrientation = displayOrientation.add(cameraDeviceOrientation.asInt()).exchangeRotation(90, 270);

        // With no flip and a zero orientation the filter is skipped and the input buffer is left
        // as it is.
        if (flip.isFlip() || processOrientation.asInt() != 0) {
            JBGLFilterFlipRotateResize flipRotateFilter = new JBGLFilterFlipRotateResize();

            // For a portrait orientation the flip is passed through exchangeAxis before it is
            // handed to the filter.
            if (flip.isFlip() && processOrientation.isPortrait()) {
                flipRotateFilter.setOutputFlip(flip.exchangeAxis());
            }
            else {
                flipRotateFilter.setOutputFlip(flip);
            }
            flipRotateFilter.setOutputOrientation(processOrientation);
            flipRotateFilter.processWithInputOutputBuffer(inputOutput, false);
            // The filter is created for this one pass and released right after drawing.
            flipRotateFilter.release();

            isProcessed = true;
        }

        return isProcessed;
    }

    /**
     * 필터처리, 순서대로 그리기
     * 
     * Apply Filter in the chain
     */
    public static boolean processFilterAndEtc(JBGLImageFrameBufferInputOutput inputOutput, List<JBGLProcess> processList, boolean useSaveLogic, JBFlip sourceFlip, JBOrientation displayOrientation, JBOrientation cameraDeviceOrientation) {

        // Counts processes so that buffers are swapped before every process after the first, and
        // each step reads the previous step's output.
        int index = 0;

        JBFlip invertedFlip;
        if (useSaveLogic) {
            invertedFlip = sourceFlip;
        }
        else {
            invertedFlip = JBFlip.NONE;
        }

        JBOrientation inputOrientation;
        {
            // Display orientation plus 90, then 90 and 270 swapped unless a flip is applied; e.g.
            // display 0 gives 90, which becomes 270 without a flip and stays 90 with one.
            inputOrientation = displayOrientation.add(90);

            if (!invertedFlip.isFlip()) {
                inputOrientation = inputOrientation.exchangeRotation(90, 270);
            }
        }

        // Returns false for a null or empty list, and the caller then reads the result from the
        // input buffer.
        if (processList != null && !processList.isEmpty()) {

            for (JBGLProcess process : processList) {

                if (index != 0) {
                    inputOutput.swapBuffers();
                }

                // Groups run as they are, but while they run each child image filter that uses a
                // texture transform mode has that mode set to NONE.
                if (process instanceof JBGLProcessGroup) {

                    JBGLProcessGroup processGroup = (JBGLProcessGroup) process;

                    // 그룹 프로세스의 프로세스 TextureTransformMode 제거
                    List<JBGLTransformMode> processTransformModeList = new ArrayList<>();

                    for (JBGLProcess childProcess : processGroup.getProcesses()) {

                        if (childProcess instanceof JBGLFilterImage) {
                            JBGLFilterImage filterChildProcess = (JBGLFilterImage) childProcess;

                            if (filterChildProcess.useTextureTransformMode) {
                                processTransformModeList.add(filterChildProcess.textureTransformMode);
                                filterChildProcess.textureTransformMode = JBGLTransformMode.NONE;
                            }
                        }
                    }

                    process.processWithInputOutputBuffer(inputOutput, false);

                    // 그룹 프로세스의 프로세스 TextureTransformMode 복원
                    int transformModeIndex = 0;
                    // The saved modes are restored in the same iteration order they were saved in,
                    // so transformModeIndex pairs each child with its own saved mode.
                    for (JBGLProcess childProcess : processGroup.getProcesses()) {

                        if (childProcess instanceof JBGLFilterImage) {
                            JBGLFilterImage filterChildProcess = (JBGLFilterImage) childProcess;

                            if (filterChildProcess.useTextureTransformMode) {
                                filterChildProcess.textureTransformMode = processTransformModeList.get(transformModeIndex);
                                transformModeIndex++;
                            }
                        }
                    }
                }
                else {

                    // Keep and apply your original state
                    final JBFlip sourceFlip2 = process.getFlip();
                    final JBOrientation displayOrientation2 = process.getOrientation();

                    // The flip and orientation are overridden only for this draw; the process's
                    // own values are saved above and put back right after.
                    process.setFlip(invertedFlip);
                    process.setOrientation(inputOrientation);

                    process.processWithInputOutputBuffer(inputOutput, false);

                    // 필터의 Flip / Orientation 값 복원
                    process.setFlip(sourceFlip2);
                    process.setOrientation(displayOrientation2);
                }

                index++;
            }

            // True means the chain ran and the final image sits in the output buffer.
            return true;
        }

        return false;
    }

    /**
     * Mirrors horizontally when the front camera is used without mirrorMode, and optionally
     * center-crops to cropRatio, which is height divided by width. The input is recycled only when
     * a new bitmap is made; with no crop and no mirroring the same bitmap is returned.
     */
    public static Bitmap getFinalizedBitmap(Bitmap bitmap, boolean cropBitmap, float cropRatio, boolean recycle) {

        boolean frontCamFlip = JBGLCamera.getCamera().isFrontFacing() && !JBGLCamera.getCamera().mirrorMode;

        // 알아서 Flip Or Not 처리
        Matrix matrix = new Matrix();
        if (frontCamFlip) {
            matrix.setScale(-1, 1);
            matrix.postTranslate(bitmap.getWidth(), 0);
        }

        Bitmap finalBitmap;

        if (cropBitmap) {

            float sourceRatio = bitmap.getHeight() / (float) bitmap.getWidth();

            int x, y;
            int width, height;

            // Example for a 1000x1500 bitmap (sourceRatio 1.5): cropRatio 1.0 keeps width 1000,
            // gives height 1000 and y=250; cropRatio 2.0 keeps height 1500, gives width 750 and
            // x=125.
            if (cropRatio < sourceRatio) {
                x = 0;
                width = bitmap.getWidth();
                height = (int)(Math.floor(bitmap.getWidth() * cropRatio));
                y = (int)((bitmap.getHeight() - height) / 2.0f);
            }
            else {
                y = 0;
                height = bitmap.getHeight();
                width = (int)(Math.floor(bitmap.getHeight() / cropRatio));
                x = (int)((bitmap.getWidth() - width) / 2.0f);
            }

            // The mirroring matrix is applied to the cropped region in the same call.
            finalBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
            if (recycle) {
                bitmap.recycle();
            }
        }
        else {
            if (frontCamFlip) {
                finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                if (recycle) {
                    bitmap.recycle();
                }
            }
            else {
                finalBitmap = bitmap;
            }
        }

        return finalBitmap;
    }




    // Constructor
    public JBGLCameraBitmap() {
    }



    public boolean isProcessing() {
        return processing;
    }

    public Bitmap getPreviewBitmap() {
        return finalPreviewBitmap;
    }

    /**
     * Blocks by polling in 0.1 sleeps until the worker has set the original, so calling it before
     * processing completes holds the calling thread.
     */
    public Bitmap getOriginalBitmap() {
        if (finalOriginalBitmap != null) {
            return finalOriginalBitmap;
        }

        while (finalOriginalBitmap == null) {
            JBThread.sleepCurrentThreadUnException(0.1f);
        }

        return finalOriginalBitmap;
    }

    /**
     * Prefers a bitmap made from the preview, falls back to an optimized version of the original,
     * and returns null when neither exists.
     */
    public Bitmap getOptimizedBitmap() {

        Bitmap finalBitmap;

        if (finalPreviewBitmap == null) {
            if (finalOriginalBitmap != null) {
                finalBitmap = processOptimizedBitmap(finalOriginalBitmap);
            } else {
                finalBitmap = null;
            }
        } else {
            finalBitmap = Bitmap.createBitmap(finalPreviewBitmap);
        }

        return finalBitmap;
    }

    /**
     * Stores the bitmaps without any GL processing and does not touch the processing flag; a
     * missing original is replaced by the preview.
     */
    public void initBitmap(Bitmap previewBitmap, Bitmap originalBitmap) {
        hasOriginal = (originalBitmap != null);

        finalPreviewBitmap = previewBitmap;

        if (!hasOriginal) {
            finalOriginalBitmap = finalPreviewBitmap;
        }
        else {
            finalOriginalBitmap = originalBitmap;
        }
    }

    /**
     * Only builds the worker thread; process() must be called to run it. Both passes use the same
     * flip, orientations, crop settings and process list.
     */
    public void initBitmap(final Bitmap previewBitmap, final Bitmap originalBitmap, final JBFlip flip, final JBOrientation orientation, final JBOrientation cameraDeviceOrientation, final List<JBGLProcess> processList, final boolean cropBitmap, final float cropRatio) {
        hasOriginal = originalBitmap != null;

        processThread = new Thread(new Runnable() {
            @Override
            public void run() {
                processing = true;

                // Preview를 처리하고, 아래에서 Original을 처리한다.
                JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JBGLManager.getManager().bindContext();

                        JBGLImageFrameBuffer inputBuffer;
                        {
                            inputBuffer = new JBGLImageFrameBuffer(previewBitmap, false);
                            inputBuffer.setTag("initBitmap");
                        }

                        JBGLImageFrameBufferInputOutput inputOutput = new JBGLImageFrameBufferInputOutput();
                        inputOutput.inputBuffer = inputBuffer;

                        // The preview is recycled once uploaded, unless it is the same object as
                        // the original, which the second pass still has to upload.
                        if (previewBitmap != originalBitmap) {
                            previewBitmap.recycle();
                        }

                        // After a flip or rotation the swap makes that result the input of the
                        // filter chain.
                        if (processFlipAndRotate(inputOutput, true, flip, orientation, cameraDeviceOrientation)) {
                            inputOutput.swapBuffers();
                        }

                        if (processFilterAndEtc(inputOutput, processList, true, flip, orientation, cameraDeviceOrientation)) {
                            processingBitmap = inputOutput.outputBuffer.getBitmapFromFrameBuffer();
                        }
                        else {
                            processingBitmap = inputOutput.inputBuffer.getBitmapFromFrameBuffer();
                        }

                        // Each process is destroyed after the preview pass only when no original
                        // pass follows; otherwise the original pass destroys them below.
                        if (processList != null && !hasOriginal) {
                            for (JBGLProcess process : processList) {
                                process.destroy();
                            }
                        }

                        // Waits for all GL commands to complete before the buffers are destroyed
                        // and the context unbound.
                        GLES20.glFinish();

                        inputOutput.destroyBuffers();
                        inputOutput.releaseBuffers();

                        JBGLManager.getManager().unbindContext();

                        System.gc();
                    }
                });

                // Runs on the worker after the synchronous GL call returned; recycle is true, so
                // the read-back bitmap is recycled whenever a new one is made from it.
                finalPreviewBitmap = getFinalizedBitmap(processingBitmap, cropBitmap, cropRatio, true);
                processingBitmap = null;

                if (previewListener != null) {
                    JBThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read again on the main thread because cancel() may
                            // have cleared it after the callback was posted.
                            OnProcessedPreviewListener listener = previewListener;
                            if (listener != null) listener.onProcessedPreviewBitmap(JBGLCameraBitmap.this, finalPreviewBitmap);
                        }
                    });
                }

                if (!hasOriginal) {
                    finalOriginalBitmap = finalPreviewBitmap;
                }
                else {

                    // Original을 처리한다.
                    JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JBGLManager.getManager().bindContext();

                            JBGLImageFrameBuffer inputBuffer;
                            {
                                inputBuffer = new JBGLImageFrameBuffer(originalBitmap, false);
                                inputBuffer.setTag("initBitmap");
                            }

                            JBGLImageFrameBufferInputOutput inputOutput = new JBGLImageFrameBufferInputOutput();
                            inputOutput.inputBuffer = inputBuffer;

                            // The original is recycled right after its upload, since only the
                            // frame buffer copy is used from here on.
                            originalBitmap.recycle();

                            if (processFlipAndRotate(inputOutput, true, flip, orientation, cameraDeviceOrientation)) {
                                inputOutput.swapBuffers();
                            }

                            if (processFilterAndEtc(inputOutput, processList, true, flip, orientation, cameraDeviceOrientation)) {
                                processingBitmap = inputOutput.outputBuffer.getBitmapFromFrameBuffer();
                            }
                            else {
                                processingBitmap = inputOutput.inputBuffer.getBitmapFromFrameBuffer();
                            }

                            // This is the last pass, so every process in the list is destroyed
                            // here.
                            if (processList != null) {
                                for (JBGLProcess process : processList) {
                                    process.destroy();
                                }
                            }

                            GLES20.glFinish();

                            inputOutput.destroyBuffers();
                            inputOutput.releaseBuffers();

                            JBGLManager.getManager().unbindContext();

                            System.gc();
                        }
                    });

                    finalOriginalBitmap = getFinalizedBitmap(processingBitmap, cropBitmap, cropRatio, true);
                    processingBitmap = null;

                    if (originalListener != null) {
                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                OnProcessedOriginalListener listener = originalListener;
                                if (listener != null) listener.onProcessedOriginalBitmap(JBGLCameraBitmap.this, finalOriginalBitmap);
                            }
                        });
                    }
                }

                // Cleared last, after both final bitmaps are set, so pollers see completed
                // results.
                processing = false;
            }
        });
    }

    /**
     * Clears both listeners so that callbacks already posted find null and skip; the worker thread
     * keeps running.
     */
    public void cancel() {
        cancelling = true;

        previewListener = null;
        originalListener = null;
    }

    /**
     * Sets the flag before starting so that a waiter checking right away already sees true;
     * requires the processing form of initBitmap first, since it creates processThread.
     */
    public void process() {
        processing = true;
        processThread.start();
    }

    /**
     * Polls on a new thread until processing ends, then posts r to the main thread.
     */
    public void runAsyncWaitProcess(final Runnable r) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                while (isProcessing()) {
                    JBThread.sleepCurrentThreadUnException(0.1f);
                }

                JBThread.runAsyncOnMain(r);
            }
        }, JBThread.Type.NEW);
    }

    /**
     * Recycles both final bitmaps; when there was no original both fields hold the same bitmap and
     * the second call recycles it again.
     */
    public void release() {
        if (finalPreviewBitmap != null) {
            finalPreviewBitmap.recycle();
            finalPreviewBitmap = null;
        }

        if (finalOriginalBitmap != null) {
            finalOriginalBitmap.recycle();
            finalOriginalBitmap = null;
        }
    }




    /********************************************************************************
     * setOnPreviewListener
     *******************************************************************************/

    private OnProcessedPreviewListener previewListener;
    private OnProcessedOriginalListener originalListener;

    /**
     * When the preview is already finished, the callback is posted at once, so a listener set
     * after processing still receives the result.
     */
    public void setOnProcessedPreviewListener(OnProcessedPreviewListener listener) {
        previewListener = listener;

        if (finalPreviewBitmap != null) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    OnProcessedPreviewListener listener = previewListener;
                    if (listener != null) listener.onProcessedPreviewBitmap(JBGLCameraBitmap.this, finalPreviewBitmap);
                }
            });
        }
    }
    public interface OnProcessedPreviewListener {
        void onProcessedPreviewBitmap(JBGLCameraBitmap object, Bitmap bitmap);
    }

    /**
     * Same as the preview listener: a finished original is delivered right away on the main
     * thread.
     */
    public void setOnProcessedOriginalListener(OnProcessedOriginalListener listener) {
        originalListener = listener;

        if (finalOriginalBitmap != null) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    OnProcessedOriginalListener listener = originalListener;
                    if (listener != null) listener.onProcessedOriginalBitmap(JBGLCameraBitmap.this, finalOriginalBitmap);
                }
            });
        }
    }
    public interface OnProcessedOriginalListener {
        void onProcessedOriginalBitmap(JBGLCameraBitmap object, Bitmap bitmap);
    }
}
