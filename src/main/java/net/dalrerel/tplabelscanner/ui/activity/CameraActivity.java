/*
 * Scans a Data Matrix code with the back camera and hands its text back to the caller. onCreate
 * waits for the camera provider on the main thread, then bindCameraPreview attaches a preview and
 * a frame analyzer to this activity's lifecycle. Each frame's luminance plane is decoded with
 * ZXing. The first decoded text is put in the result intent under DM_VALUE with RESULT_OK, the
 * camera is unbound and the activity finishes. Frames with no readable code are logged and
 * dropped, and scanning goes on with the next one.
 */
package net.dalrerel.tplabelscanner.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.dalrerel.tplabelscanner.R;
import net.dalrerel.tplabelscanner.Utils;

public class CameraActivity extends AppCompatActivity {

    /**
     * Extra key under which the caller reads the decoded text.
     */
    public static final String DM_VALUE = "DM_VALUE";

    private PreviewView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        previewView = findViewById(R.id.activity_main_previewView);
        previewView.setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE);
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The listener runs on the main executor once the provider future completes; on failure
        // the user sees an error and the screen stays open with no camera bound.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindCameraPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                Utils.logException(e);
                Utils.sendEvent(this, "scan_label_ko", "error", e.getMessage());
                Utils.showMessage(this, R.string.error_camera);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindCameraPreview(@NonNull ProcessCameraProvider cameraProvider) {
        // With KEEP_ONLY_LATEST only the newest frame waits while the analyzer is busy; older ones
        // are dropped rather than queued.
        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

        final List<CameraInfo> availableCameraInfos = cameraProvider.getAvailableCameraInfos();
        // Reports whether the first listed camera has a flash; it does not change how the camera
        // is set up.
        Utils.sendEvent(this, "scan_label_start", "flash_available", String.valueOf(availableCameraInfos.get(0).hasFlashUnit()));

        // The analyzer runs on the main thread, so decoding, setResult and finish all happen on
        // the UI thread.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), (@NonNull ImageProxy image) -> {
            switch (image.getFormat()) {
                case ImageFormat.YUV_420_888:
                case ImageFormat.YUV_422_888:
                case ImageFormat.YUV_444_888:
                    // Only the luminance plane is needed for decoding
                    final ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    final byte[] data = new byte[buffer.capacity()];
                    buffer.get(data);

                    final int width = image.getWidth();
                    final int height = image.getHeight();
                    // Rows are rowStride bytes apart, which may be more than the width. The crop is
                    // the full frame (origin 0,0, size width x height), not mirrored.
                    final int rowStride = image.getPlanes()[0].getRowStride();
                    // For example, a 640x480 frame with rowStride 704 is read as 704-byte rows, of
                    // which the source uses the first 640.
                    final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, rowStride, height, 0, 0, width, height, false);
                    final BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    try {
                        // Throws NotFoundException on every frame where no code is found, which is
                        // the usual case while aiming.
                        final Result result = new DataMatrixReader().decode(binaryBitmap);
                        final String dmValue = result.getText();

                        // Stops frame delivery before finishing, so no later frame decodes a
                        // second value.
                        cameraProvider.unbindAll();

                        final Intent resultIntent = new Intent();
                        resultIntent.putExtra(DM_VALUE, dmValue);
                        setResult(Activity.RESULT_OK, resultIntent);

                        Utils.sendEvent(this, "scan_label_ok", "value", dmValue);
                        finish();

                    } catch (FormatException | ChecksumException | NotFoundException e) {
                        // The frame is still closed below and analysis continues with the next
                        // one.
                        Utils.logException(e);
                    }
                    break;
            }

            // Must run for every frame, including unsupported formats, or the analyzer receives no
            // further images.
            image.close();
        });

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Binding to this activity's lifecycle starts the camera when it starts and releases it
        // when it stops.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview);
    }
}
