/*
 * Scans a code from the camera preview and returns it to the caller. The camera is opened in
 * onResume and released in onPause, while the surface callbacks track whether the preview surface
 * exists. The preview needs both, so it starts in whichever of onResume or surfaceCreated comes
 * second. Each frame goes through onPreviewFrame, which decodes the luminance plane with the
 * hinted MultiFormatReader and finishes with RESULT_OK on the first hit. The back button and a
 * failed camera open both finish with RESULT_CANCELED.
 */
package ui.codescan.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.handset.GPLabelPro.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;

/**
 * 扫码界面：从相机预览帧中识别条码/二维码，识别结果以 "result"（内容）和 "type"（BarcodeFormat 序号）返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks; it tells onResume whether to start the preview now or leave it
     * to surfaceCreated.
     */
    private boolean hasSurface = false;
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 只识别编辑器能生成的码制，其他码制（如 UPC-E、Data Matrix）视为未识别
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_8,
                BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.ITF, BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE, BarcodeFormat.PDF_417)));
        setContentView(R.layout.activity_capture);
        surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        surfaceHolder.addCallback(this);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() throws when the camera is in use or cannot be reached, and returns
            // null when the device has no back-facing camera. Both cases reach the null check
            // below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, getString(R.string.str_scan_error), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so that no further frame reaches
            // onPreviewFrame with a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CaptureActivity", "startPreview", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null || isFinishing()) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        // 预览帧为 NV21，前 width*height 字节即亮度平面
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decodeWithState keeps the format hints set in onCreate instead of clearing them as a
            // plain decode would.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            // The ordinal depends on the order of ZXing's BarcodeFormat enum, so the receiver must
            // map it back with the same library.
            intent.putExtra("type", result.getBarcodeFormat().ordinal());
            setResult(RESULT_OK, intent);
            finish();
        } catch (NotFoundException e) {
            // 本帧未识别到，等待下一帧
        } finally {
            // Clears the reader's per-decode state so that each frame starts fresh, whether it
            // decoded or not.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
