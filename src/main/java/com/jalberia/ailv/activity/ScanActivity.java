/*
 * Reads a code either by continuous barcode scanning or from a text field. It then either hands
 * the code straight back to the caller, or looks it up through the presenter and returns the key
 * and MAC address it gets back. initData checks the camera permission through the dispatcher: a
 * grant resumes the barcode view and a denial finishes the activity. A looked-up result also needs
 * Bluetooth, and if the adapter is off a system enable request is started and onActivityResult
 * completes or abandons the flow. Two torch buttons share isTorchOn: one drives the scanner view's
 * own torch, the other opens a separate camera (android.hardware.Camera below API 21, camera2 from
 * 21 on).
 */
package com.jalberia.ailv.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.base.BaseMvpActivity;
import com.jalberia.ailv.models.MacAddressModel;
import com.jalberia.ailv.mvp.ScanContract;
import com.jalberia.ailv.mvp.impl.ScanPresenter;
import com.jalberia.ailv.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@SuppressWarnings("deprecation")
@RuntimePermissions
public class ScanActivity extends BaseMvpActivity<ScanPresenter> implements ScanContract.View {


    private String TAG = "ScanActivity";

    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.ll_code_scanactivity)
    LinearLayout ll_code;
    @BindView(R.id.et_code_scanactivity)
    EditText et_code;
    @BindView(R.id.zxing_barcode_scanner)
    DecoratedBarcodeView barcodeView;
    /**
     * Created in initData and used by the scan callback, so decoding must not deliver results
     * before initData has run.
     */
    private BeepManager beepManager;
    /**
     * Last distinct text the callback accepted; it is never cleared, so the same code read again
     * is ignored until a different code is seen.
     */
    private String lastText;
    //闪光灯是否开启
    private boolean isTorchOn = false;
    //5.0之前使用
    private Camera camera = null;
    //5.0及以上
    private CameraManager manager = null;
    /**
     * Set in onConfigured once the torch session is ready, together with request.
     */
    private CameraCaptureSession captureSession = null;
    /**
     * Set in onOpened and closed by turnLightOffCamera2.
     */
    private CameraDevice cameraDevice;
    private CaptureRequest request = null;
    /**
     * Stays null until initCamera2 finds a camera that is not front-facing and has a stream
     * configuration map.
     */
    private String cameraId = null;
    //是否支持闪光灯（5.0及以上使用）
    private boolean isSupportFlashCamera2 = false;
    /**
     * Offscreen output that the camera2 torch request targets; a capture session cannot be created
     * without at least one output surface.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * Last code read or typed; it goes into every RESULT_OK intent this activity sets.
     */
    private String sn;
    /**
     * Set by getKeyByCodeSuccess before checkBlueTooth runs, and read by openBlueToothSuccess, so
     * that order must hold.
     */
    private MacAddressModel macAddressModel;
    /**
     * Intent extra, 0 when absent; the value 12 selects the path that returns the code without a
     * lookup.
     */
    private int requestCode;


    @Override
    public ScanPresenter createPresenter() {
        return new ScanPresenter(this);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        top_title.setText(R.string.scan_title);

    }

    @Override
    protected void initData() {

        requestCode = getIntent().getIntExtra("requestCode", 0);
        // Set first so that leaving by back, by a permission denial or by a failed Bluetooth
        // request reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        // May show the system permission prompt; the answer comes back through
        // onRequestPermissionsResult.
        ScanActivityPermissionsDispatcher.requirePermissionWithCheck(this);

        // Continuous decoding can fire the callback many times, which is why the callback checks
        // lastText.
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(this);
        beepManager.setVibrateEnabled(true);


    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        onBackPressed();
    }

    @OnClick(R.id.tv_flashlight_scanactivity)
    protected void flashLightOnClick() {
        // Toggles the scanner view's torch and records it in isTorchOn, the flag the custom torch
        // methods also read.
        if (isTorchOn) {
            barcodeView.setTorchOff();
            isTorchOn = false;
        } else {
            barcodeView.setTorchOn();
            isTorchOn = true;
        }
    }

    @OnClick(R.id.tv_flashlight_black_scanactivity)
    protected void flashLigtCustom() {

        // Runs on every tap, so the camera id and flash support are read again each time; below
        // Lollipop the camera is opened once and released when the torch goes off.
        initCamera();
        if (isTorchOn) {
            turnOff();
        } else {
            turnOn();
        }
    }

    @OnClick(R.id.tv_scancode_scanactivity)
    protected void scanCodeOnClick() {
        // Switches to scan mode: the manual input is hidden and decoding is resumed before the
        // scanner is shown.
        ll_code.setVisibility(View.GONE);
        barcodeView.resume();
        barcodeView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_inptcode_scanactivity)
    protected void inputOnClick() {
        // Decoding is paused before the scanner is hidden, so no scan result fires while the user
        // is typing.
        barcodeView.pause();
        barcodeView.setVisibility(View.GONE);
        ll_code.setVisibility(View.VISIBLE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher handles only its own request code and ignores all others.
        ScanActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    void requirePermission() {
        // Reached only through the dispatcher, once CAMERA is held.
        barcodeView.resume();
    }


    @OnPermissionDenied({Manifest.permission.CAMERA})
    void onPermissionDenied() {
        finish();
    }

    private void onScanQRCodeSuccess(String result) {
        Log.d("scan", result + "");
        // The code is the text before the first space. Example: "ab12 xyz" gives pos 4 and sn
        // "AB12"; text with no space (pos -1) or a leading space (pos 0) shows an error toast
        // instead.
        int pos = result.indexOf(" ");
        if (pos <= 0) {
            ToastUtil.showShort(this,"二维码格式不正确");
        } else {
            sn = result.substring(0, pos).toUpperCase();
            if (TextUtils.isEmpty(sn))
                ToastUtil.showShort(this,"二维码不正确");
            else {
                // Request 12 returns sn at once; any other request code asks the presenter, whose
                // answer arrives in getKeyByCodeSuccess or onFailure.
                if(requestCode==12){
                    Intent intent = new Intent();
                    intent.putExtra("sn",sn);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    mvpPresenter.getKeyByCodeAndToken(sn, MyApplication.getInstance().getUserModel().getToken());
                }
            }
        }
    }

    @OnClick(R.id.btn_submit_scanactivity)
    protected void submitOnClick() {
        // The typed text goes back unchanged for request 12 and is upper-cased only in the copy
        // passed to the lookup; the sn field keeps the typed form.
        sn = et_code.getText().toString();

        if (TextUtils.isEmpty(sn)) {
            ToastUtil.showShort(this,"请输入车辆编码");
        } else {
            if(requestCode==12){
                Intent intent = new Intent();
                intent.putExtra("sn",sn);
                setResult(RESULT_OK,intent);
                finish();
            }else {
                mvpPresenter.getKeyByCodeAndToken(sn.toUpperCase(), MyApplication.getInstance().getUserModel().getToken());
            }

        }
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        hideProgressDialog();
    }

    @Override
    public void onFailure(int code, String msg) {
        ToastUtil.showShort(this,msg);
        Log.d("onFailure", msg);
    }

    @Override
    public void getKeyByCodeSuccess(MacAddressModel model) {
        // mac2 is upper-cased and written back into the model before it is kept, so the returned
        // macaddress is upper case, e.g. "aa:bb" becomes "AA:BB".
        Log.d(TAG, "getKeyByCodeSuccess: "+model.getMac2().toUpperCase());
        model.setMac2(model.getMac2().toUpperCase());
        macAddressModel = model;
        checkBlueTooth();
    }


    private void checkBlueTooth() {
        BluetoothAdapter mBluetoothAdapter;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means no Bluetooth on the device; only a toast is shown and the activity
        // stays open.
        if (mBluetoothAdapter == null) {
            ToastUtil.showShort(this,"设备不支持蓝牙");
        } else {

            //蓝牙开启
            if (!mBluetoothAdapter.isEnabled()) {
                Intent openBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 11; the result is handled in onActivityResult.
                startActivityForResult(openBT, 11);

            } else {
                openBlueToothSuccess();
            }

        }
    }

    /**
     * Needs macAddressModel to be set; it returns key, macaddress and sn, then finishes.
     */
    private void openBlueToothSuccess() {
        Intent intent = new Intent();
        intent.putExtra("key", macAddressModel.getKey());
        intent.putExtra("macaddress", macAddressModel.getMac2());
        intent.putExtra("sn",sn);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked because the Bluetooth request is the only one started for a
        // result here. Any non-OK answer finishes with the RESULT_CANCELED set in initData.
        if (resultCode != RESULT_OK) {
            ToastUtil.showShort(this,"蓝牙开启失败");
            finish();
        } else {
            //蓝牙开启成功

            openBlueToothSuccess();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Decoding resumes on every return to the foreground.
        barcodeView.resume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
        // Turns the torch off when leaving the foreground; below API 21 this also releases the
        // separately opened camera.
        if (isTorchOn) {
            turnOff();
        }

    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Null text, or text equal to the last accepted one, is dropped, so a code held in
            // view is handled once.
            if (result.getText() == null || result.getText().equals(lastText)) {
                // Prevent duplicate scans
                return;
            }

            lastText = result.getText();
            // Vibration is included because initData enabled it.
            beepManager.playBeepSoundAndVibrate();

            onScanQRCodeSuccess(lastText);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    /**
     * Each call fetches the camera service again. From API 21 it rescans the camera ids; below
     * that it opens the Camera once and reuses it until turnOff releases it.
     */
    public void initCamera() {
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (isLOLLIPOP()) {
            initCamera2();
        } else if (camera == null) {
            camera = Camera.open();
        }
    }


    public void turnOn() {
        //关闭状态
        if (isSupportFlash() != true)
            ToastUtil.showShort(context,"设备不支持闪光灯！");
        else {
            // Does nothing while isTorchOn is set. On camera2 the flag only turns true in
            // onConfigured, after the asynchronous open.
            if (!isTorchOn) {
                if (isLOLLIPOP()) {
                    //5.0及以上使用此方法
                    turnLightOnCamera2();
                } else {
                    // Uses the Camera opened by initCamera.
                    turnLightOnCamera(camera);
                }
            }
        }
    }

    /**
     * 关闭闪光灯
     */
    public void turnOff() {
        //开启状态
        if (isSupportFlash() != true)
            ToastUtil.showShort(context,"设备不支持闪光灯！");
        else {
            // On camera2, closing the device ends its session and the repeating torch request.
            // Below API 21 the flash mode is set off and the camera is released, so initCamera
            // reopens it next time. isTorchOn is cleared at once in both cases.
            if (isTorchOn) {
                if (isLOLLIPOP()) {
                    //5.0及以上使用此方法
                    turnLightOffCamera2();
                } else if (camera != null) {
                    turnLightOffCamera(camera);
                    camera.release();
                    camera = null;
                }
                isTorchOn = false;
            }
        }
    }


    /**
     * 5.0及以上开启闪光灯
     */
    private void turnLightOnCamera2() {
        // The camera is opened asynchronously with a null handler, so the state callbacks run on
        // the calling thread's looper; onOpened stores the device and then builds the session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //检查权限
            if (ActivityCompat.checkSelfPermission(ScanActivity.this.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(ScanActivity.this.context,"应用未开启访问相机权限！");
                return;
            }
            try {
                ScanActivity.this.manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(@NonNull CameraDevice camera) {
                        cameraDevice = camera;
                        createCaptureSession();
                    }

                    @Override
                    public void onDisconnected(@NonNull CameraDevice camera) {
                    }

                    @Override
                    public void onError(@NonNull CameraDevice camera, int error) {

                    }
                }, null);
            } catch (Exception e) {
                // Any exception from openCamera ends here with a toast, and isTorchOn stays false.
                Log.e(ScanActivity.this.TAG, e.getMessage(), e);
                ToastUtil.showShort(ScanActivity.this.context,"开启失败");
            }
        }
    }


    /**
     * 5.0及以上关闭闪光灯
     */
    private void turnLightOffCamera2() {
        // Closes the device only if one was opened.
        if (cameraDevice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraDevice.close();
        }
    }


    /**
     * 返回是否支持闪光灯
     */
    public boolean isSupportFlash() {
        // Below API 21 it scans the system features for FEATURE_CAMERA_FLASH. From 21 on it
        // returns the flag cached by initCamera2, so initCamera must have run first, as
        // flashLigtCustom ensures.
        if (!isLOLLIPOP()) {
            PackageManager pm = context.getPackageManager();
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            for (FeatureInfo f : features) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) { //判断设备是否支持闪光灯
                    return true;
                }
            }
            return false;

        } else {
            return isSupportFlashCamera2;
        }
    }


    /**
     * 当前手机版本是否大于等于21(Android5.0 LOLLIPOP)
     */
    private boolean isLOLLIPOP() {
        // This API 21 threshold decides between camera2 and Camera throughout the class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    /**
     * 5.0以下开启闪光灯
     */
    public void turnLightOnCamera(Camera mCamera) {
        // The preview is started before the flash mode is changed, and torch mode is set only if
        // the device lists it.
        mCamera.startPreview();
        Camera.Parameters mParameters;
        mParameters = mCamera.getParameters();
        List<String> flashModes = mParameters.getSupportedFlashModes();
        String flashMode = mParameters.getFlashMode();
        // Skips setParameters when the flash is already in torch mode.
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            // Turn on the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(mParameters);
            }
        }
        isTorchOn = true;
    }

    /**
     * 5.0以下关闭闪光灯
     */
    public void turnLightOffCamera(Camera mCamera) {
        // Mirrors turnLightOnCamera: it stops the preview and sets FLASH_MODE_OFF only when that
        // mode is listed and not already active.
        mCamera.stopPreview();
        Camera.Parameters mParameters;
        mParameters = mCamera.getParameters();

        List<String> flashModes = mParameters.getSupportedFlashModes();
        String flashMode = mParameters.getFlashMode();
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            // Turn off the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParameters);
            }
        }
        isTorchOn = false;

    }


    /**
     * 5.0及以上，初始化获取cameraId和是否支持闪光灯
     */
    private void initCamera2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                String[] CameraIdList = manager.getCameraIdList();
                // The loop never breaks, so the last qualifying id in list order wins, along with
                // its flash flag. Example: a list of back then front keeps back, because front is
                // skipped.
                for (String id : CameraIdList) {
                    CameraCharacteristics cc = ScanActivity.this.manager.getCameraCharacteristics(id);
                    //跳过前置摄像头
                    Integer facing = cc.get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        continue;
                    }
                    StreamConfigurationMap map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map == null) {
                        continue;
                    }
                    cameraId = id;
                    isSupportFlashCamera2 = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);//是否支持闪光灯

                }
            } catch (Exception e) {
                Log.e(ScanActivity.this.TAG, e.getMessage(), e);
            }

        }

    }


    @SuppressLint("NewApi")
    private void createCaptureSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        captureSession = session;
                        try {
                            CaptureRequest.Builder captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                            // The preview template with FLASH_MODE_TORCH, sent as a repeating
                            // request, keeps the torch lit for as long as the session lives.
                            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                            captureRequestBuilder.addTarget(surface);
                            request = captureRequestBuilder.build();
                            captureSession.setRepeatingRequest(request, null, null);
                            // isTorchOn becomes true only after the repeating request has started.
                            isTorchOn = true;
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                            ToastUtil.showShort(ScanActivity.this.context,"开启失败");
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                }
            };
            // An offscreen texture (name 0) with a 1280x720 buffer gives the session somewhere to
            // stream; its frames are not read, only the torch request matters.
            surfaceTexture = new SurfaceTexture(0, false);
            surfaceTexture.setDefaultBufferSize(1280, 720);
            surface = new Surface(surfaceTexture);
            ArrayList<Surface> surfaceList = new ArrayList<>(1);
            surfaceList.add(surface);
            try {
                // Session configuration is asynchronous, and the torch is switched on in
                // onConfigured.
                cameraDevice.createCaptureSession(surfaceList, sessionStateCallback, null);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                ToastUtil.showShort(ScanActivity.this.context,"开启失败");
            }
        }
    }

}
