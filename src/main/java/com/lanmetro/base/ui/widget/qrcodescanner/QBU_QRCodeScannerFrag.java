/*
 * Scans QR codes with the camera and passes the decrypted content to the activity callback, using
 * one of two scanning paths picked at runtime. When Google Play services is available, a Play
 * services BarcodeDetector is fed by a CameraSource that draws into a SurfaceView, and
 * receiveDetections forwards what it finds. Otherwise a ZXingScannerView is started, and
 * handleResult forwards its results. onResume builds the detector and camera source on a
 * background thread and then asks for camera permission; only the permission grant starts the
 * camera. The preview is then rebuilt to match the screen's aspect ratio, and the Camera
 * underneath is reached by reflection for both sizing and flash control.
 */
package com.lanmetro.base.ui.widget.qrcodescanner;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.Result;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.util.QCL_AesEncryptionDecryption;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@Deprecated
public class QBU_QRCodeScannerFrag extends QBU_BaseFragment implements SurfaceHolder.Callback, Detector.Processor, ZXingScannerView.ResultHandler {
    public static int REQUEST_CODE_QR_CODE = 201;

    /**
     * Assigned only when Play services is unavailable and null otherwise, which is why
     * startScannerView and stopScannerView check it before use.
     */
    public ZXingScannerView scannerView;
    private SurfaceView surfaceCameraView;
    private ImageView ivCameraFocusFrame;
    private TextView tvQRCodeResult;
    private SwitchCompat scFlash;
    private Button bVerificationTest;
    /**
     * Private and only read in this class, so it stays false and setupUI hides the result text,
     * flash switch and verification button on the Play services path.
     */
    private static boolean isDebugMode = false;

    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;

    /**
     * Raw text of the last code read, before decryption; because it is static it is shared by all
     * instances and outlives the fragment.
     */
    public static String scannedInfo = "";

    /**
     * Must be set through setFragCallBack before any code is scanned: receiveDetections and
     * handleResult call it without a null check.
     */
    private QBU_QRCodeActivity.QBU_QRCodeScannerFragCallBack mCallBack;


    public void setFragCallBack(QBU_QRCodeActivity.QBU_QRCodeScannerFragCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_qrcode_scanner;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected boolean init(ViewGroup frag) {
        surfaceCameraView = (SurfaceView) frag.findViewById(R.id.sv_camera_view);
        ivCameraFocusFrame = (ImageView) frag.findViewById(R.id.iv_camera_focus_frame);
        tvQRCodeResult = (TextView) frag.findViewById(R.id.tv_qrcode_scanner);
        scFlash = (SwitchCompat) frag.findViewById(R.id.sc_flash_light);
        scFlash.setOnCheckedChangeListener((buttonView, isChecked) -> setFlash(isChecked));
        bVerificationTest = (Button) frag.findViewById(R.id.b_verification_code);
        // The cast throws if the host is not a QBU_QRCodeActivity, and that exception is only
        // logged, so the click then does nothing.
        bVerificationTest.setOnClickListener(view -> {
            try {
                ((QBU_QRCodeActivity) Objects.requireNonNull(getActivity())).replaceVerificationFrag();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        });

        // The focus frame overlay appears only with the Play services detector; the ZXing view is
        // looked up only in the other branch.
        if (QCL_AndroidDevice.isGooglePlayServicesAvailable(getActivity())) {
            ivCameraFocusFrame.setVisibility(View.VISIBLE);
        } else {
            ivCameraFocusFrame.setVisibility(View.INVISIBLE);
            scannerView = (ZXingScannerView) frag.findViewById(R.id.sv_camera_view_support_no_gms);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detector and camera source are rebuilt on every resume, so each return to the screen
        // gets new objects. onPause stops only the ZXing camera; the CameraSource stops when its
        // surface is destroyed.
        setupUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScannerView();
    }

    public void setupUI() {
        // Runs on a worker thread, so view changes go through runOnUiThread. Any exception,
        // including requireNonNull on a null context, is logged and skips the permission check.
        Thread mThread = new Thread(() -> {
            try {
                if (getActivity() != null && getActivity() instanceof QBU_QRCodeActivity) {
                    if (QCL_AndroidDevice.isGooglePlayServicesAvailable(getActivity())) {
                        QBU_QRCodeActivity activity = (QBU_QRCodeActivity) getActivity();
                        barcodeDetector = new BarcodeDetector.Builder(getActivity()).setBarcodeFormats(Barcode.QR_CODE).build();
                        cameraSource = new CameraSource.Builder(Objects.requireNonNull(getContext()), barcodeDetector)
                                .setAutoFocusEnabled(true)
                                .build();
                        // surfaceCreated can start the camera only once this callback is
                        // registered and the surface exists.
                        surfaceCameraView.getHolder().addCallback(this);
                        // Detections from the camera frames are delivered to receiveDetections.
                        barcodeDetector.setProcessor(this);

                        activity.runOnUiThread(() -> {
                            tvQRCodeResult.setVisibility(isDebugMode ? View.VISIBLE : View.GONE);
                            scFlash.setVisibility(isDebugMode ? View.VISIBLE : View.GONE);
                            bVerificationTest.setVisibility(!isDebugMode ? View.GONE : View.VISIBLE);
                        });
                    }
                    // Called on both paths; the grant callback starts whichever camera applies.
                    checkCameraPermission();
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
        });
        mThread.start();
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.qbu_qr_code_login);
    }

    @Override
    public boolean processBackPressed() {
        // Back always finishes the host activity and reports the event as handled.
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void deinit() {

    }

    @Override
    public void release() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    public void checkCameraPermission() {
        // The host must be a QBU_Toolbar, because the permission helper is stored on it and read
        // back from it.
        if (getActivity() == null || !(getActivity() instanceof QBU_Toolbar)) {
            return;
        }

        try {
            QBU_Toolbar finalActivity = (QBU_Toolbar) getActivity();
            QBU_DynamicPermission qbuDynamicPermission = new QBU_DynamicPermission(getActivity(), new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    try {
                        // On the Play services path this starts the CameraSource, then sizes the
                        // preview to the screen height minus the action bar and status bar. For
                        // example, a 1080x2340 screen with a 140 bar and a 70 bar gives 1080x2130.
                        if (QCL_AndroidDevice.isGooglePlayServicesAvailable(getActivity())) {
                            DebugLog.log("isGooglePlayServicesAvailable support true");
                            cameraSource.start(surfaceCameraView.getHolder());
                            int width = QCL_ScreenUtil.getScreenWidth(finalActivity);
                            int height = QCL_ScreenUtil.getScreenHeight(finalActivity) - QCL_ScreenUtil.getActionBarHeight(finalActivity)
                                    - QCL_ScreenUtil.getStatusBarHeight(finalActivity);
                            revisionCamera(cameraSource, surfaceCameraView, width, height);
                        } else {
                            DebugLog.log("isGooglePlayServicesAvailable support false");
                            // Without Play services, the ZXing view does the scanning instead.
                            startScannerView();
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList) {
                    // On denial, shows a message and closes the activity, both on the UI thread.
                    finalActivity.runOnUiThread(() -> {
                        Toast.makeText(finalActivity, getResources().getString(R.string.str_collection_no_permission),
                                Toast.LENGTH_SHORT).show();
                        finalActivity.finish();
                    });
                }
            });

            finalActivity.setQbuDynamicPermission(qbuDynamicPermission);

            finalActivity.getQbuDynamicPermission().checkPermission(131, "", null, null);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // cameraSource stays null until setupUI's worker thread builds it; a surface created
            // before then is ignored here and the camera is started by the permission grant
            // instead.
            if (cameraSource != null) {
                cameraSource.start(holder);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DebugLog.log("surfaceChanged holder = " + holder);
        DebugLog.log("surfaceChanged format = " + format);
        DebugLog.log("surfaceChanged width = " + width);
        DebugLog.log("surfaceChanged height = " + height);

        // Each size change rebuilds the CameraSource with a preview that suits the new surface
        // dimensions.
        revisionCamera(cameraSource, surfaceCameraView, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLog.log("holder = " + holder);
        // Stops the camera when the surface goes away, which is how the Play services path
        // releases it when the view leaves the screen.
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public void receiveDetections(Detector.Detections detections) {
        // Called on the detector's thread; all frames are dropped while the callback reports
        // scanning as suspended.
        if (mCallBack.isSuspendScanner()) {
            return;
        }

        SparseArray qrCodes = detections.getDetectedItems();
        if (qrCodes.size() != 0) {
            // Posts to the UI thread, takes only the first detected code, shows its raw value and
            // passes the decrypted content to the callback. Unlike handleResult there is no
            // content check, so every frame that holds a code reaches decode.
            tvQRCodeResult.post(() -> {
                Barcode barcode = ((Barcode) qrCodes.valueAt(0));
                scannedInfo = barcode.displayValue;
                tvQRCodeResult.setText(scannedInfo);
                DebugLog.log("scannedInfo = " + scannedInfo);
                String qrCodeContent =
                        QCL_AesEncryptionDecryption.selfDecode(
                                QCL_AesEncryptionDecryption.getGenerateValue(getActivity()),
                                "0000000000000000", scannedInfo);
                mCallBack.decode(qrCodeContent);
            });
        }
    }

    /**
     * Finds the android.hardware.Camera held privately inside CameraSource by scanning its
     * declared fields for one of type Camera. Returns null if there is no such field, if the field
     * is null because the camera is not open, or if access fails.
     */
    public static Camera getCamera(CameraSource cameraSource) {
        Field[] declaredFields = CameraSource.class.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        return camera;
                    }
                    // Stops at the first Camera-typed field even when that field holds null.
                    break;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }


    //後置鏡頭的FLASH開關
    public void setFlash(boolean on) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            checkCameraPermission();
            // Starts the camera source on the surface before the reflective lookup, so that
            // getCamera can find an opened Camera.
            cameraSource.start(surfaceCameraView.getHolder());

            Camera camera = getCamera(cameraSource);
            if (camera == null) return;

            Camera.Parameters parameters = camera.getParameters();

            // Torch keeps the flash lit all the time; turning the switch off sets auto mode rather
            // than off.
            if (on) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }

            camera.setParameters(parameters);
            // The preview is restarted after the new parameters are applied.
            camera.startPreview();
        } catch (IOException exception) {
            DebugLog.log(exception);
        }

    }


    //調整Camera寬高
    public void revisionCamera(CameraSource cameraSource, SurfaceView surfaceCameraView, int width, int height) {
        DebugLog.log("revisionCamera called, width = " + width + "height = " + height);
        if (cameraSource == null || surfaceCameraView == null) return;
        try {
            Camera camera = getCamera(cameraSource);
            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // Passing true swaps width and height so the portrait screen values are compared with
            // landscape-ordered preview sizes.
            Camera.Size closelyPreSize = getCloselyPreSize(true, width, height, supportedPreviewSizes);
            if (null != closelyPreSize) {
                DebugLog.log("revisionCamera closelyPreSize.width " + closelyPreSize.width + "closelyPreSize.height " + closelyPreSize.height);
                try {
                    // Preview size can only be set through the builder, so the old source is
                    // stopped and a new one is built with the chosen size and the same detector.
                    cameraSource.stop();
                    cameraSource = new CameraSource.Builder(Objects.requireNonNull(getContext()), barcodeDetector)
                            .setRequestedPreviewSize(closelyPreSize.width, closelyPreSize.height)
                            .setAutoFocusEnabled(true)
                            .build();
                    // The parameter shadows the field; writing the new source back makes later
                    // stops and flash changes act on the running one.
                    this.cameraSource = cameraSource;
                    cameraSource.start(surfaceCameraView.getHolder());
                } catch (Exception ex) {
                    DebugLog.log("CameraSource error : " + ex);
                }
            }
        } catch (Exception ex) {
            DebugLog.log("Camera error : " + ex);
        }
    }

    /**
     * 通過對比得到與宽高比最接近的尺寸（如果有相同尺寸，優先選擇）
     *
     * @param camera    為 true 時寬高互換後再比對
     * @param surfaceWidth     需要寬
     * @param surfaceHeight    需要高
     * @param preSizeList 需要對比的預覽尺寸
     * @return 得到與原寬高比例最接近的尺寸
     */
    public static Camera.Size getCloselyPreSize(boolean camera, int surfaceWidth, int surfaceHeight,
                                                List<Camera.Size> preSizeList) {
        int ReqTmpWidth;
        int ReqTmpHeight;
        //為 true 時,寬高顛倒過來
        if (camera) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }
        //如果有符合的分辨率，則直接返回
        for (Camera.Size size : preSizeList) {
            if (size.width == ReqTmpWidth && size.height == ReqTmpHeight) {
                return size;
            }
        }

        //得到宽 和高的比例
        final float minRatio = (float) ReqTmpWidth / ReqTmpHeight;
        //目前最小的差距
        float min = Float.MAX_VALUE;
        //保存匹配結果
        Camera.Size result = null;
        //如果沒有,則通過對比得到與宽 高比最接近的尺寸
        for (Camera.Size size : preSizeList) {
            float abs = Math.abs(minRatio - (float) size.width / size.height);
            if (abs < min) {
                result = size;
                min = abs;
            }
        }
        return result;
    }

    private void startScannerView() {
        if (scannerView == null) {
            return;
        }
        // Any running camera is stopped before the handler is registered and the camera is started
        // again.
        stopScannerView();

        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera(); // Start camera
    }

    private void stopScannerView() {
        if (scannerView == null) {
            return;
        }
        scannerView.stopCamera(); // Stop camera
    }

    @Override
    public void handleResult(Result rawResult) {
        // Decrypts the ZXing text the same way as the detector path, but forwards it only when it
        // is non-empty and contains "MAC".
        scannedInfo = rawResult.getText();
        DebugLog.log("scannedInfo = " + scannedInfo);
        String content = QCL_AesEncryptionDecryption.selfDecode(
                QCL_AesEncryptionDecryption.getGenerateValue(getActivity()),
                "0000000000000000", scannedInfo);

        if (!TextUtils.isEmpty(content) && content.contains("MAC")) {
            mCallBack.decode(content);
            return;
        }

        // Resume scanning
        if (null != scannerView) {
            // Other results resume the preview, because ZXingScannerView pauses after it delivers
            // a result.
            scannerView.resumeCameraPreview(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ZXing camera again on destroy; onPause has usually done this already.
        stopScannerView();
    }
}
