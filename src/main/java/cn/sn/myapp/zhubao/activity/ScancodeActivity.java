/*
 * Shows a full-screen camera preview and decodes every preview frame with ZXing until one yields a
 * barcode, then returns its text to the caller as the "result" extra with RESULT_OK and finishes.
 * The SurfaceHolder callbacks own the camera: surfaceCreated opens it and starts the preview once
 * a surface exists, and surfaceDestroyed detaches and releases it. Between the two, each frame
 * arrives in onPreviewFrame, which shares the single reader.
 */
package cn.sn.myapp.zhubao.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码界面:相机预览,逐帧识别二维码,识别成功后把结果返回给调用者
 */
@SuppressWarnings("deprecation")
public class ScancodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null on a device with no back-facing camera; the
            // NullPointerException that follows is caught below as a RuntimeException and, like a
            // camera already in use, ends the activity.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Detaching the callback first stops further frames from reaching onPreviewFrame,
            // which queries the camera's parameters, before the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only the luminance plane is read: the crop covers the whole frame from (0, 0),
        // unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (ReaderException e) {
            //本帧没有二维码,继续扫描
        } finally {
            // Runs on success and failure alike, so a frame that throws leaves no reader state
            // behind for the next one.
            reader.reset();
        }
    }
}
