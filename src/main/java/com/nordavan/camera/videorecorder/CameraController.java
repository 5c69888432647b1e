/*
 * Drives one Camera2 device through open, capture session and repeating request, with a
 * MediaRecorder whose surface joins the session while recording. startPreview opens the camera,
 * and startSession builds the session once both the device (deviceCallback.onOpened) and a preview
 * SurfaceTexture (the view or surfaceListener) exist. The session is rebuilt whenever recording
 * starts or ends. The recorder is prepared in startRecording but started only in onConfigured, and
 * getRecordingPath stops it and hands back the file. Torch and zoom are kept in fields and sent
 * again by updateRequest after every change and every new session.
 */
package com.nordavan.camera.videorecorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.nordavan.camera.ui.permissions.PermissionChecker;
import com.nordavan.camera.ui.view.AutoFitTextureView;
import com.nordavan.camera.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The app's camera: opens a Camera2 camera, shows its preview on the TextureView and records video
 * with sound through MediaRecorder into a file under filesDir/preview_<time>/. State changes and
 * camera availability are reported on the main thread.
 */
public class CameraController {

    /** What the camera screen needs: camera, microphone, and storage for the saved videos. */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Used for recording and preview until chooseSizes runs, and kept when the camera reports no
     * stream configuration map.
     */
    private static final Size DEFAULT_SIZE = new Size(1280, 720);

    private final Context context;
    private final PermissionChecker permissionChecker;
    private final TextureView texture;
    private final CameraManager cameraManager;
    /**
     * Given to openCamera, createCaptureSession and setRepeatingRequest, so every camera and
     * session callback here runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RecordingStateListener recordingListener;
    private CameraAvailabilityCallback availabilityCallback;

    private int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * Starts empty and is reset to empty when no camera exists, because the availability callback
     * requires a non-null id.
     */
    private String cameraId = "";
    private CameraCharacteristics characteristics;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder requestBuilder;
    /**
     * Cleared by stopPreview; onOpened checks it so a camera that finishes opening after the
     * preview was stopped is closed at once.
     */
    private boolean previewWanted;
    /**
     * Set from the view when it is already available, else by surfaceListener; it is null after
     * the surface is destroyed, which makes startSession leave out the preview output.
     */
    private SurfaceTexture previewTexture;
    private Size videoSize = DEFAULT_SIZE;
    private Size previewSize = DEFAULT_SIZE;

    private MediaRecorder mediaRecorder;
    private String recordingPath;
    /**
     * recording is true from a successful prepare until the recorder is released; recorderStarted
     * becomes true only once start() has run in onConfigured.
     */
    private boolean recording;
    private boolean recorderStarted;

    private boolean flashOn;
    /**
     * Magnification factor, where 1 means the whole sensor.
     */
    private float zoom = 1f;
    private Location location;

    public CameraController(@NonNull Fragment fragment, @NonNull PermissionChecker permissionChecker,
                            @NonNull TextureView texture,
                            @Nullable FusedLocationProviderClient locationClient) {
        // getFilesDir and the camera service are taken from the application context.
        this.context = fragment.requireContext().getApplicationContext();
        this.permissionChecker = permissionChecker;
        this.texture = texture;
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (locationClient != null) {
            // Geotags the recordings with the last known place, when there is one.
            locationClient.getLastLocation().addOnSuccessListener(last -> location = last);
        }
    }

    public void setRecordingListener(RecordingStateListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    public void setAvailabilityCallback(CameraAvailabilityCallback availabilityCallback) {
        this.availabilityCallback = availabilityCallback;
    }

    /**
     * Opens the camera facing the chosen way. The preview shows as soon as both the camera and
     * the TextureView's surface are there. Without the permissions nothing opens.
     */
    @SuppressLint("MissingPermission")
    public void startPreview() {
        // No permission is requested here: if any is denied the method returns without opening
        // anything or calling the availability callback.
        if (permissionChecker.anyDenied(PERMISSIONS)) {
            return;
        }
        previewWanted = true;
        if (texture.isAvailable()) {
            previewTexture = texture.getSurfaceTexture();
        }
        // Set even when the surface already exists, so that a later destroy and re-create reaches
        // startSession again.
        texture.setSurfaceTextureListener(surfaceListener);
        try {
            cameraId = chooseCamera();
            // chooseCamera returns null only when the device lists no camera at all.
            if (cameraId == null) {
                cameraId = "";
                notifyFinished(false);
                return;
            }
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            // Opening is asynchronous; deviceCallback.onOpened chooses the sizes, reports
            // availability and builds the session.
            cameraManager.openCamera(cameraId, deviceCallback, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Timber.e(e);
            notifyFinished(false);
        }
    }

    /** Closes the camera; a recording still running is dropped. */
    public void stopPreview() {
        previewWanted = false;
        // The running recording is stopped and its file deleted, and no STOPPED state is sent to
        // the listener from here.
        if (recording) {
            stopRecorder();
            deleteRecording();
        }
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts recording once the camera is open; the state turns RECORDING when frames flow. */
    public void startRecording() {
        // Ignored until onOpened has stored the device, and while a recording is already set up.
        if (cameraDevice == null || recording) {
            return;
        }
        // Each recording gets its own folder named by the current time in milliseconds, holding
        // recording.mp4.
        File dir = new File(context.getFilesDir(), "preview_" + System.currentTimeMillis());
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        recordingPath = new File(dir, "recording.mp4").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (location != null) {
                mediaRecorder.setLocation((float) location.getLatitude(), (float) location.getLongitude());
            }
            mediaRecorder.setOutputFile(recordingPath);
            mediaRecorder.setVideoEncodingBitRate(10_000_000);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The screen is held in portrait, so the sensor's rotation is the video's.
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // Falls back to 90 degrees when the sensor orientation is not reported.
            mediaRecorder.setOrientationHint(sensorOrientation == null ? 90 : sensorOrientation);
            mediaRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "startRecording()");
            // releaseRecorder also clears recording, so a failed prepare leaves the controller as
            // if startRecording had not run.
            releaseRecorder();
            return;
        }
        recording = true;
        // A new session is needed to add the recorder's surface as an output; the recorder is
        // started only once that session is configured.
        startSession();
    }

    /**
     * Ends the recording and returns its finished file, or null when nothing was recorded. The
     * preview goes on.
     */
    @Nullable
    public String getRecordingPath() {
        if (!recording) {
            return null;
        }
        // Read before stopRecorder, which clears recorderStarted through releaseRecorder.
        boolean wasStarted = recorderStarted;
        boolean finished = stopRecorder();
        if (wasStarted && recordingListener != null) {
            recordingListener.onStateChanged(RecordingState.STOPPED);
        }
        // recording is false by now, so the rebuilt session holds only the preview surface.
        startSession();
        if (!finished) {
            deleteRecording();
            return null;
        }
        return recordingPath;
    }

    /** Turns to the other camera (front or back). */
    public void switchCamera() {
        lensFacing = lensFacing == CameraCharacteristics.LENS_FACING_BACK
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        // Each camera has its own maximum zoom, so the new camera starts unzoomed.
        zoom = 1f;
        stopPreview();
        startPreview();
    }

    /** Turns the torch on or off. */
    public void toggleFlash() {
        flashOn = !flashOn;
        updateRequest();
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Zooms by a scale relative to the current zoom (1.1 zooms in by 10%), between no zoom and the
     * camera's maximum digital zoom.
     */
    public void setZoom(float factor) {
        Float maxZoom = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // With zoom 2, factor 1.1 and a maximum of 4 the result is 2.2; with factor 0.4 it is 0.8,
        // raised to 1. Before a camera is open, or when no maximum is reported, the cap is 1, so
        // zoom stays at 1.
        zoom = Math.max(1f, Math.min(zoom * factor, maxZoom == null ? 1f : maxZoom));
        updateRequest();
    }

    @Nullable
    private String chooseCamera() throws CameraAccessException {
        // Picks the first camera facing lensFacing, or else the first one listed; null comes back
        // only for an empty list.
        String[] ids = cameraManager.getCameraIdList();
        for (String id : ids) {
            Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == lensFacing) {
                return id;
            }
        }
        return ids.length > 0 ? ids[0] : null;
    }

    private void chooseSizes() {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            // The video size is picked from the recorder's supported sizes first, and the preview
            // size is then matched to the view's current size and to that video size.
            videoSize = MediaUtils.chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            previewSize = MediaUtils.chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                    texture.getWidth(), texture.getHeight(), videoSize);
        }
        if (texture instanceof AutoFitTextureView) {
            // Camera sizes are landscape; the screen is portrait.
            ((AutoFitTextureView) texture).setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
        }
    }

    /**
     * A new capture session for the preview surface and, while recording, the recorder's surface.
     */
    private void startSession() {
        if (cameraDevice == null) {
            return;
        }
        // Any old session is closed first, since this one is built with a new set of outputs.
        closeSession();
        List<Surface> surfaces = new ArrayList<>();
        if (previewTexture != null) {
            // The preview buffer is sized to previewSize so the camera streams into it at that
            // size.
            previewTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            surfaces.add(new Surface(previewTexture));
        }
        if (recording) {
            surfaces.add(mediaRecorder.getSurface());
        }
        // With neither a preview surface nor a recording there is no session; a later
        // onSurfaceTextureAvailable calls here again.
        if (surfaces.isEmpty()) {
            return;
        }
        try {
            // The record template is used while the recorder's surface is an output, the preview
            // template otherwise; every surface is a target of the repeating request.
            requestBuilder = cameraDevice.createCaptureRequest(
                    recording ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
            for (Surface surface : surfaces) {
                requestBuilder.addTarget(surface);
            }
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // The device was closed while this session was being configured.
                    if (cameraDevice == null) {
                        session.close();
                        return;
                    }
                    captureSession = session;
                    updateRequest();
                    // The recorder starts only once the session is running, so its surface already
                    // receives frames; a later session rebuilt during the same recording does not
                    // start it a second time.
                    if (recording && !recorderStarted) {
                        mediaRecorder.start();
                        recorderStarted = true;
                        if (recordingListener != null) {
                            recordingListener.onStateChanged(RecordingState.RECORDING);
                        }
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Timber.e("onConfigureFailed(): camera %s", cameraId);
                    // A recorder that never started is dropped together with its file, and the
                    // listener is not told.
                    if (recording && !recorderStarted) {
                        stopRecorder();
                        deleteRecording();
                    }
                }
            }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    /** Sends the torch and zoom settings to the camera. */
    private void updateRequest() {
        // Before the first session exists, torch and zoom are only kept in the fields;
        // onConfigured calls here to send them.
        if (captureSession == null || requestBuilder == null) {
            return;
        }
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        requestBuilder.set(CaptureRequest.FLASH_MODE,
                flashOn ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
        Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (sensor != null) {
            // The crop is centred on the active array: for a 4000x3000 array and zoom 2 it is
            // 2000x1500, at left 1000 and top 750.
            int cropWidth = Math.round(sensor.width() / zoom);
            int cropHeight = Math.round(sensor.height() / zoom);
            int left = (sensor.width() - cropWidth) / 2;
            int top = (sensor.height() - cropHeight) / 2;
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION,
                    new Rect(left, top, left + cropWidth, top + cropHeight));
        }
        try {
            // Replaces the previous repeating request, so each change takes effect on the running
            // stream.
            captureSession.setRepeatingRequest(requestBuilder.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    private void closeSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /** Stops and frees the recorder; true when it had recorded and the file is complete. */
    private boolean stopRecorder() {
        boolean finished = false;
        // stop() is called only on a recorder that was started; an unstarted one is just released
        // and reported as not finished.
        if (recorderStarted) {
            try {
                mediaRecorder.stop();
                finished = true;
            } catch (RuntimeException e) {
                // stop() right after start(): no data, the file is unusable
                Timber.e(e, "stopRecorder()");
            }
        }
        releaseRecorder();
        return finished;
    }

    /**
     * Used both when prepare fails and by stopRecorder; resetting both flags here is what lets
     * startRecording run again.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        recording = false;
        recorderStarted = false;
    }

    private void deleteRecording() {
        // Removes only the file; the preview_ folder made for it stays.
        if (recordingPath != null) {
            //noinspection ResultOfMethodCallIgnored
            new File(recordingPath).delete();
        }
    }

    private void notifyFinished(boolean available) {
        if (availabilityCallback != null) {
            availabilityCallback.onFinished(cameraId, available);
        }
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            if (!previewWanted) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            chooseSizes();
            notifyFinished(true);
            startSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The device is closed and forgotten, and availability false is reported with the
            // current cameraId.
            camera.close();
            cameraDevice = null;
            notifyFinished(false);
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Timber.e("Camera %s error %d", camera.getId(), error);
            // Errors take the same path as a disconnect.
            onDisconnected(camera);
        }
    };

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            // Whichever of this and onOpened comes last builds the session, as startSession
            // returns early without a device or without any output.
            previewTexture = surface;
            startSession();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            previewTexture = null;
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };
}
