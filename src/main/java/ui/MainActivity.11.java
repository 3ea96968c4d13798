package ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.speech.EventManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.gprinter.aidl.GpService;
import com.handset.GPLabelPro.R;
import excel.SpreadsheetSource;
import f.t;
import f.u;
import f.v;
import f.y;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import model.ExcelModel;
import model.FontModel;
import model.PrinterParameter;
import model.ScaleViewBean;
import model.ScanBean;
import model.TmpData;
import model.UnitEntity;

import net.FtpSingleton;
import net.steamcrafted.loadtoast.LoadToast;

import service.NetworkService;
import service.OcrClient;

import tool.LogUtils;
import ui.control.BarcodeTextUtils;
import ui.control.ControlTableExcel;
import ui.helper.GuideLayerHelper;
import ui.control.GuideState;
import ui.helper.GuideViewHelper;
import ui.view.DragTextView;
import ui.view.ScalableImageView;
import ui.view.ScaleTableView;

import utils.App;
import utils.BackgroundExecutor;
import utils.BarcodeUtils;
import utils.DensityUtils;
import utils.Excel2003Reader;
import utils.ExcelReader;
import utils.ExcelUtils;
import utils.FileUtils;
import utils.FilePaths;
import utils.FontInfo;
import utils.GsonHolder;
import utils.HttpClientHolder;
import utils.PermissionUtils;
import utils.PermissionUtils2;
import utils.PrinterUtil;
import utils.ToastUtils;
import utils.UriPathUtils;

/**
 * 主界面 - 打印编辑画布
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.PageOneListener {

    public static Context appContext;

    private static int paperWidth;

    public static List<FontModel> fontList;

    protected static GpService printerService;
    public static PrinterParameter printerParameter;

    private static AbsoluteLayout canvasLayout;
    private LinearLayout menuLayout, contentLayout, bottomPanel;
    private ImageButton squareButton, rotateButton;

    private EventManager speechManager;
    private SpreadsheetSource dataManager;
    private ToastUtils.LabelType printerType;
    private ExcelModel excelModel;
    private List<String> fileNames;
    private BarcodeFormat barcodeFormat;

    private TextView excelNameText;
    private EditText barcodeInput;
    private CheckBox excelCheckBox;

    private LoadToast loadingToast;
    private GuideViewHelper guideViewHelper;
    private GuideLayerHelper guideLayerHelper;

    private FtpSingleton ftpClient;
    private BackgroundExecutor threadPool;
    private ControlTableExcel excelHelper;
    private App appState;

    private GpServiceConnection gpServiceConnection;
    private String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private boolean connectedFlag = false, isActive = true, isContinuous = true,
            bluetoothEnablePending = false;
    private boolean isSelectingRow = false;
    private int algorithm, printDirection, labelWidth;
    private String cameraPermission = "android.permission.CAMERA";


    class UploadFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // fileNames must be set before this adapter is attached. getItem and getItemId carry
            // no data.
            return fileNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are inflated with the application context and a null parent.
            final View conView = View.inflate(appContext, R.layout.activity_uploaddirectory_item, null);
            TextView textView = (TextView) conView.findViewById(R.id.UploadFileName);
            textView.setText(fileNames.get(position));
            return conView;
        }
    }


    /**
     * A mutable holder that lets a callee return a string alongside its main result.
     */
    public static class ResultHolder {
        public String text;
    }


    /**
     * 打印机器服务的连接与断开
     */
    class GpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // printerService is static, so it is shared by all instances. It is cleared only when
            // the service disconnects.
            printerService = GpService.Stub.asInterface(service);
            try {
                // Failure here is only logged. The connection is still kept.
                printerService.isUserExperience(true);
            } catch (RemoteException e) {
                LogUtils.d("mainActivity", "参加用户体验异常！" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
        }
    }


    public void uploadLabelFiles(int index, String label) {
        // The upload runs only while connectedFlag is set. The flag is cleared after the PNG has
        // been found, so each set of the flag allows at most one image post.
        if (connectedFlag) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ftpClient = FtpSingleton.getInstance(App.FTP_TEM_USERNAME, App.FTP_TEM_PASSWORD,
                                App.FTP_SERVICE_IP, App.FTP_SERVICE_PORT);
                        ftpClient.setHandler(messageHandler);
                        ftpClient.uploadToDirectory(fileNames.get(index),
                                FilePaths.dedicatedDir + File.separator + label + ".plist", printerType.toString(), false);
                        ftpClient.uploadToDirectory(fileNames.get(index),
                                FilePaths.dedicatedDir + File.separator + label + ".png", printerType.toString(), true);
                        v client = HttpClientHolder.getClient();
                        File file = new File(FilePaths.dedicatedDir + File.separator + label + ".png");
                        if (file.exists()) {
                            LogUtils.i("mainActivity", "文件存在，准备上传");
                            u.a_2 builder = new u.a_2().a(u.e);
                            builder.a("user_photo", file.getName(), f.z.create(t.a("image/png"), file));
                            try {
                                u requestBody = builder.a();
                                y httpRequest = new y.a_2()
                                        .a("http://upload.example:8082/php/uploadImage.php")
                                        .a(requestBody).b("charset", "utf-8").b();
                                // Message 1024 is sent only when this check on the response
                                // passes. An exception in the request is swallowed, and
                                // connectedFlag is still cleared below.
                                if (client.a(httpRequest).a().c())
                                    messageHandler.obtainMessage(1024).sendToTarget();
                            } catch (Exception ignored) {
                            }
                            // This is reached whether or not the post succeeded, but only when the
                            // PNG file exists.
                            connectedFlag = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    /**
     * 初始化字体列表
     */
    public void loadFontList(List<TmpData> fontInfos) {
        // The list is cleared first, so calling this again rebuilds the list rather than appending
        // duplicates.
        fontList.clear();
        String[] fontTypes = getResources().getStringArray(R.array.text_type);
        String[] fontNames = getResources().getStringArray(R.array.array_font_name);
        String[] fontDisplayNames = getResources().getStringArray(R.array.array_show_font_name);
        File fontDir = new File(FilePaths.fontDir);
        for (int i = 0; i < fontNames.length; i++) {
            // Built-in fonts are listed only for indices that also exist in the text_type array.
            if (i < fontTypes.length) {
                FontModel model = new FontModel.Builder()
                        .showName(fontDisplayNames[i]).fontName(fontNames[i]).build();
                fontList.add(model);
            }
        }
        // The font directory is scanned only when storage permission is granted. Without it, only
        // the built-in entries remain.
        boolean storage = PermissionUtils.hasPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (storage && fontDir.exists()) {
            File[] files = fontDir.listFiles();
            for (int i = 0; i < files.length; ++i) {
                for (int j = 0; j < fontNames.length; j++) {
                    if (fontNames[j].equals(files[i].getName())) {
                        // fontInfos is indexed in parallel with fontNames. A downloaded file is
                        // listed only when its byte length equals the expected fontSize, so a
                        // partial download is skipped.
                        if (fontInfos.get(j).fontSize == files[i].length()) {
                            FontModel model = new FontModel.Builder()
                                    .showName(fontDisplayNames[j]).fontName(fontNames[j]).build();
                            fontList.add(model);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * 打印设置初始化
     */
    public void initSettings() {
        SharedPreferences preferences = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE);
        // The connection type position is written as 1 on every start, overwriting any earlier
        // choice.
        preferences.edit().putInt("connect_type_position", 1).apply();
        printerType = BarcodeUtils.isReceiptMode(MainActivity.this) ? ToastUtils.LabelType.ESC : ToastUtils.LabelType.TSC;
        algorithm = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).getInt("algorithm", 0);
        // Continuous mode is on only when the stored value is 0. The default of 1 means off.
        isContinuous = 0 == getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).getInt("is_open_continuity", 1);
        printDirection = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).getInt("print_direction", 0);

        IntentFilter receiptFilter = new IntentFilter();
        receiptFilter.addAction("action.device.receipt.response");
        receiptFilter.addAction("action.device.label.response");
        registerReceiver(receiptReceiver, receiptFilter);

        startBackgroundServices();
        IntentFilter filter = new IntentFilter("action.connect.status");
        registerReceiver(connectStatusReceiver, filter);
        if (Build.VERSION.SDK_INT >= 21) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // Only the camera permission is checked, but both entries are requested together under
            // code 100.
            boolean dangerousPermissions = PermissionUtils.hasPermission(appContext, permissions[0]);
            if (!dangerousPermissions) {
                requestPermissions(permissions, 100);
            }
        }
        loadFontList(FontInfo.getFontInfos());
        // The first Bluetooth check runs 1000 ms after setup. The return from the Bluetooth screen
        // uses 100 ms.
        scheduleBluetoothCheck(1000);
    }


    /**
     * 释放资源
     */
    public void releaseResources() {
        // isActive is cleared first, before any resource is released.
        isActive = false;
        if (gpServiceConnection != null) {
            unbindService(gpServiceConnection);
        }
        if (printerService != null) {
            try {
                // After the port is closed, the shared link state is reset to 0. On
                // RemoteException the state is left unchanged.
                printerService.closePort(1);
                appState.linkState = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Both reader singletons are closed, since either one may have been used.
        dataManager = ExcelReader.getInstance();
        dataManager.close();
        dataManager = Excel2003Reader.getInstance();
        dataManager.close();
        if (guideViewHelper != null) {
            guideViewHelper.release();
            guideViewHelper = null;
        }
        if (guideLayerHelper != null) {
            guideLayerHelper.release();
            guideLayerHelper = null;
        }
        if (excelHelper != null) {
            excelHelper.release();
            excelHelper = null;
        }
        // Passing null removes every pending callback and message on the handler.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        GsonHolder.releaseGson();
        HttpClientHolder.releaseClient();
        OCR.getInstance(this).release();
        if (speechManager != null) {
            speechManager.unregisterListener(asrListener);
            speechManager.send("asr.cancel", "{}", null, 0, 0);
            speechManager = null;
        }
        if (loadingToast != null) {
            loadingToast = null;
        }
        // Both receivers are registered in initSettings. releaseResources must run after it and
        // only once, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(receiptReceiver);
        unregisterReceiver(connectStatusReceiver);
        stopService(new Intent(this, NetworkService.class));
        System.gc();
        Log.d("mainActivity", "free: 回收MainActivity的资源");
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }


    /**
     * 检测画布上是否有动态内容（表格、二维码等）
     */
    public boolean hasDynamicContent() {
        // This is never reassigned. Every match returns true early, so reaching the end means
        // false.
        boolean result = false;
        int childCount = canvasLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = canvasLayout.getChildAt(i);
            // Every canvas child must carry a non-null String tag, or the cast or the equals call
            // throws.
            String tag = (String) child.getTag();
            if (tag.equals("TEXT")) {
                // The unit is looked up by the canvas child index, so this relies on
                // printerParameter's unit list and canvasLayout's children being kept in the same
                // order. Every add path appends the unit and the view together.
                UnitEntity unit = printerParameter.getUnit().get(i);
                if (unit.isRecursion() || unit.isExcel()) {
                    return true;
                }
            } else if (tag.equals("BARCODE")) {
                UnitEntity unit = printerParameter.getUnit().get(i);
                if (unit.isRecursion() || unit.isExcel()) {
                    return true;
                }
            } else if (tag.equals("QRCODE")) {
                UnitEntity unit = printerParameter.getUnit().get(i);
                if (unit.isRecursion() || unit.isExcel()) {
                    return true;
                }
            } else if (tag.equals("TABLE")) {
                // A TABLE counts as dynamic as soon as any one of its cells is Excel-bound.
                ScaleTableView table = (ScaleTableView) child;
                List<ScaleViewBean> beans = table.getTableList();
                for (int j = 0; j < beans.size(); j++) {
                    if (beans.get(j).isExcel) {
                        return true;
                    }
                }
            }
        }
        return result;
    }


    public Bitmap captureBitmap() {
        return captureCanvas(false, null);
    }

    /**
     * 处理Activity返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 80:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String path = UriPathUtils.getPath(this, uri);
                            if (path != null) {
                                int version = ExcelUtils.getExcelVersion(path);
                                // A version of 0 means the file is not a spreadsheet. 2003 opens
                                // the 2003 reader, and any other version opens the 2007 one.
                                if (version != 0) {
                                    Intent intent = new Intent();
                                    if (version == 2003) {
                                        intent.setClass(this, Excel2003Activity.class);
                                        intent.putExtra("key", path);
                                    } else {
                                        intent.setClass(this, Excel2007Activity.class);
                                        intent.putExtra("key", path);
                                    }
                                    // The result comes back under request code 81. The same pick
                                    // made through 1600 returns under 1700.
                                    startActivityForResult(intent, 81);
                                    overridePendingTransition(0, 0);
                                } else {
                                    Toast.makeText(appContext, getString(R.string.str_please_select_excel), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    break;

                case 81:
                    // data is dereferenced without a null check here, so the Excel screens must
                    // always return an Intent with RESULT_OK.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ExcelModel result = bundle.getParcelable("result");
                        if (excelHelper != null) {
                            excelHelper.setExcelModel(result);
                        }
                    }
                    break;
                case 101:
                    List<String> deniedCam = PermissionUtils2.getDeniedPermissions(this, new String[]{cameraPermission});
                    if (deniedCam.size() > 0) {
                        Toast.makeText(appContext, getString(R.string.str_no_camera_permission), Toast.LENGTH_SHORT).show();
                    } else {
                        showScanTypeDialog();
                    }
                    break;
                case 102:
                    List<String> deniedStorage = PermissionUtils2.getDeniedPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                    if (deniedStorage.size() > 0) {
                        Toast.makeText(appContext, getString(R.string.str_no_storage_write_permission), Toast.LENGTH_SHORT).show();
                    } else {
                        showSaveOrReadDialog();
                    }
                    break;
                case 1000:
                    DragTextView tv = addTextFromIntent(data);
                    // Show the text guide when either guide sequence has reached the text step
                    if ((!GuideState.isGuideShown("first_click_bluetooth")
                            && !GuideState.isGuideShown("first_in")
                            && !GuideState.isGuideShown("first_con_bluetooth")
                            && !GuideState.isGuideShown("first_bluetooth_connected")
                            && !GuideState.isGuideShown("first_connected_back")
                            && !GuideState.isGuideShown("first_setting")
                            && !GuideState.isGuideShown("first_setting_printType")
                            && !GuideState.isGuideShown("first_setting_receipt_width")
                            && !GuideState.isGuideShown("first_setting_back")
                            && !GuideState.isGuideShown("first_click_text")
                            && GuideState.isGuideShown("first_text"))
                            || (!GuideState.isGuideShown("first_setting_label_size")
                            && !GuideState.isGuideShown("first_setting_label_width")
                            && !GuideState.isGuideShown("first_setting_label_height")
                            && !GuideState.isGuideShown("first_setting_label_gap")
                            && !GuideState.isGuideShown("first_setting_back")
                            && !GuideState.isGuideShown("first_click_text")
                            && GuideState.isGuideShown("first_text"))) {
                        // Posted so the guide reads tv's height after layout. Read straight away,
                        // the height could still be 0. The arrow is offset to 35% of the view's
                        // height, e.g. 60 px gives 21.
                        tv.post(new Runnable() {
                            @Override
                            public void run() {
                                GuideState.guideText = getString(R.string.text_explanation);
                                GuideState.guideIcon = R.mipmap.left_arrow;
                                GuideState.guideLayout = R.layout.first_cancel;
                                GuideState.guideShowArrow = true;
                                GuideState.guideGravity = 3;
                                GuideState.guideMarginStart = 16;
                                GuideState.guideOffsetX = -30;
                                GuideState.guideOffsetY = (int) (tv.getHeight() * 0.35);
                                showGuideView2(tv);
                            }
                        });
                    }
                    break;

                case 1004:
                case 1005:
                    onPhotoResult(requestCode, resultCode, data);
                    break;

                case 1001:
                    try {
                        String qrText = data.getStringExtra("qr_text");
                        int qrType = data.getIntExtra("type", 0);
                        boolean isRecursion = data.getBooleanExtra("Recursion", false);
                        int recursionId = data.getIntExtra("recursion_num", 0);
                        LogUtils.d("mainActivity", recursionId + "");
                        applyBarcodeType(qrType);
                        // paperWidth / (labelWidth * 8) is integer division, done before the
                        // double multiply, so the scale is a whole number and labelWidth must be
                        // nonzero. For example, paperWidth 384, labelWidth 40 and a 10-character
                        // text give 384/320 = 1, then 10 * 2.31 * 1 = 23.1, truncated to 23, times
                        // 8 = 184. If paperWidth is below labelWidth * 8, the scale and therefore
                        // the width are 0. The result is always a multiple of 8.
                        int qrWidth = (int) ((qrText.length() * 2.31) * (paperWidth / (labelWidth * 8))) * 8;
                        // A linear barcode is a third as tall as it is wide, e.g. 184 gives 61.
                        int qrHeight = qrWidth / 3;
                        renderBarcode(null, barcodeFormat, qrText, qrWidth, qrHeight, 1.0F, 1.0F, true, isRecursion, recursionId, data);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    break;

                case 1003:
                    try {
                        String pdfText = data.getStringExtra("qr_text");
                        applyBarcodeType(7);
                        if (TextUtils.isEmpty(pdfText)) {
                            ToastUtils.show(appContext, getString(R.string.str_please_input_content));
                            break;
                        }
                        int pdfWidth;
                        // Content shorter than 9 characters gets a fixed width of 328, so a short
                        // PDF417 code still has a usable size.
                        if (pdfText.length() < 9) {
                            pdfWidth = 328;
                        } else {
                            pdfWidth = (int) ((pdfText.length() * 2.31) * (paperWidth / (labelWidth * 8))) * 8;
                        }
                        // PDF417 is rendered square, with height equal to width.
                        int pdfHeight = pdfWidth / 1;
                        renderBarcode(null, BarcodeFormat.PDF_417, pdfText, pdfWidth, pdfHeight, 1.0F, 1.0F, true, false, -1, data);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    break;

                case 1002:
                    try {
                        String content = data.getStringExtra("qr_text");
                        applyBarcodeType(6);
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.show(appContext, getString(R.string.str_please_input_content));
                        } else {
                            int qrWidth = (int) ((content.length() * 2.31) * (paperWidth / (labelWidth * 8))) * 8;
                            // The QR size is capped at half of 200 dp in pixels, however long the
                            // content is.
                            qrWidth = Math.min(qrWidth, (int) (DensityUtils.dpToPx(getApplicationContext(), 200.0F) * 0.5));
                            int qrHeight = qrWidth;
                            renderBarcode(null, BarcodeFormat.QR_CODE, content, qrWidth, qrHeight, 1.0F, 1.0F, false, false, -1, data);
                        }
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    break;

                case 1006:
                    if (data == null) {
                        ToastUtils.show(getApplicationContext(), getString(R.string.str_scan_error));
                    } else {
                        Bundle barcodeBundle = data.getExtras();
                        String barcodeText = barcodeBundle.getString("result");
                        int barcodeType = barcodeBundle.getInt("type");
                        Log.d("mainActivity", "onActivityResult: " + barcodeType);
                        // The "type" extra is used as an ordinal of BarcodeFormat. A value outside
                        // values() throws ArrayIndexOutOfBoundsException.
                        BarcodeFormat format = BarcodeFormat.values()[barcodeType];
                        int maxLength = barcodeText.length();
                        if (format == BarcodeFormat.EAN_8) {
                            Log.d("mainActivity", "onActivityResult: ean_8");
                            // Only the number passed to applyBarcodeType is changed. The view
                            // below is still created with the scanned format.
                            barcodeType = 0;
                        }
                        applyBarcodeType(barcodeType);

                        int barcodeWidth = (int) ((maxLength * 2.31) * (paperWidth / (labelWidth * 8))) * 8;
                        int barcodeHeight;
                        final boolean isBarcode;

                        if (format == BarcodeFormat.QR_CODE) {
                            Log.d("mainActivity", "onActivityResult: qr");
                            isBarcode = false;
                            barcodeWidth = Math.min(barcodeWidth, (int) (DensityUtils.dpToPx(getApplicationContext(), 200.0F) * 0.5));
                            barcodeHeight = barcodeWidth;
                        } else {
                            Log.d("mainActivity", "onActivityResult: barcode");
                            isBarcode = true;
                            barcodeHeight = barcodeWidth / 3;
                        }

                        // The holder lets createBarcodeView hand back text next to the view.
                        // rh.text is read afterwards as the barcode's display text.
                        ResultHolder rh = new ResultHolder();
                        ScalableImageView scanImageView = createBarcodeView(format, barcodeText, barcodeWidth, barcodeHeight, 1.0F, 1.0F, 0.0F, rh, isBarcode);
                        if (null != scanImageView) {
                            String displayText = rh.text;
                            UnitEntity scanEntity;
                            // This branches on the barcodeFormat field set by applyBarcodeType
                            // above, not on the scanned format, so the EAN_8 remap to 0 affects
                            // which unit builder runs.
                            if (barcodeFormat == BarcodeFormat.QR_CODE) {
                                Log.d("mainActivity", "onActivityResult: qr2");
                                scanEntity = PrinterUtil.createQrCodeUnit(barcodeText, 4, "L", "A", 0, 16, 16, " ", " ", ToastUtils.LabelType.TSC);
                            } else {
                                Log.d("mainActivity", "onActivityResult: barcode2");
                                scanEntity = PrinterUtil.createBarCodeUnit(barcodeText, displayText, 40, 1, 2, 0, 4, 16, 16, " ", " ", false, -1);
                            }
                            scanImageView.setEntity(scanEntity);
                            // The unit is appended before the view is added, which keeps unit
                            // index i paired with child index i. hasDynamicContent depends on that
                            // pairing.
                            printerParameter.getUnit().add(scanEntity);

                            canvasLayout.addView(scanImageView);
                        }
                    }
                    break;

                /**
                 * 选择资源库图片
                 */
                case 1007:
                    String fileName = data.getStringExtra("imageId");
                    if (null != fileName) {
                        ScalableImageView resourceImageView = new ScalableImageView(this, canvasLayout);
                        AssetManager am = getAssets();
                        try {
                            InputStream is = am.open(fileName);
                            Bitmap resourceBitmap = BitmapFactory.decodeStream(is);
                            resourceImageView.setImageBitmap(resourceBitmap);
                            UnitEntity resourceEntity = PrinterUtil.createResImageUnit(fileName, 16, 16);
                            // This tag matches none of the cases in hasDynamicContent, so resource
                            // images never count as dynamic.
                            resourceImageView.setTag("RESIMAGE");
                            // The unit is added before the view to keep the unit list and canvas
                            // children in the same order.
                            printerParameter.addUnit(resourceEntity);
                            canvasLayout.addView(resourceImageView);
                            hidePanels();
                            applyDefaultBackground(resourceImageView);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                /**
                 * 从跳转蓝牙界面返回
                 */
                case 1500:
                    // The pending flag is set before the delayed check, so the check knows this
                    // came from the enable-Bluetooth screen.
                    bluetoothEnablePending = true;
                    scheduleBluetoothCheck(100);
                    break;


                /**
                 * 选择EXCEL文件
                 */
                case 1600:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String path = UriPathUtils.getPath(this, uri);
                            if (path != null) {
                                int version = ExcelUtils.getExcelVersion(path);
                                if (version != 0) {
                                    Intent intent = new Intent();
                                    if (version == 2003) {
                                        intent.setClass(this, Excel2003Activity.class);
                                        intent.putExtra("key", path);
                                    } else {
                                        intent.setClass(this, Excel2007Activity.class);
                                        intent.putExtra("key", path);
                                    }
                                    startActivityForResult(intent, 1700);
                                    overridePendingTransition(0, 0);
                                } else {
                                    // Every failure in this chain unchecks the box, for the same
                                    // reason as the cancel path.
                                    excelCheckBox.setChecked(false);
                                    Toast.makeText(appContext, getString(R.string.str_please_select_excel), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                excelCheckBox.setChecked(false);
                            }
                        } else {
                            excelCheckBox.setChecked(false);
                        }
                    } else {
                        excelCheckBox.setChecked(false);
                    }
                    break;

                case 1700:
                    // As in case 81, data must be non-null on RESULT_OK.
                    Bundle excelBundle = data.getExtras();
                    if (excelBundle != null) {
                        excelModel = excelBundle.getParcelable("result");
                        if (excelModel != null) {
                            String excelPath = new File(excelModel.getFileName()).getName();
                            excelNameText.setText(excelPath);
                            barcodeInput.setText(excelModel.getFirstData());
                            if (isSelectingRow) {
                                // A first value that fails the row or column check undoes the
                                // Excel binding. The selection flag is cleared after one result
                                // either way.
                                if (BarcodeTextUtils.isInvalidSelection(excelModel.getFirstData())) {
                                    excelCheckBox.setChecked(false);
                                    Toast.makeText(appContext, getString(R.string.str_please_select_right_row_or_col), Toast.LENGTH_SHORT).show();
                                }
                                isSelectingRow = false;
                            }
                        }
                    }
                    break;
                case 2000:
                    // The image to recognize is read from the shared picture file returned by
                    // FileUtils.getPicFile.
                    OcrClient.recognize(this, FileUtils.getPicFile(getApplicationContext()).getAbsolutePath(), new OcrClient.OcrCallback() {
                        @Override
                        public void onResult(String result) {
                            ScanBean scanBean = GsonHolder.getGson().fromJson(result, ScanBean.class);
                            // A null words_result adds nothing and shows no message. An empty one
                            // shows the "cannot recognize" toast.
                            if (null != scanBean.words_result) {
                                List<ScanBean.WordsResultEntity> words_result = scanBean.words_result;
                                if (words_result.size() == 0) {
                                    Toast.makeText(appContext, getString(R.string.str_is_can_not_recognize_text), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Each recognized line becomes its own text unit at size 24,
                                    // with no recursion and no Excel binding.
                                    for (int i = 0; i < words_result.size(); i++) {
                                        Intent intent = new Intent();
                                        intent.putExtra("text", words_result.get(i).words);
                                        intent.putExtra("size", 24);
                                        intent.putExtra("style", 0);
                                        intent.putExtra("Recursion", false);
                                        intent.putExtra("recursion_edit", -1);
                                        intent.putExtra("is_excel", false);
                                        intent.putExtra("type", "Default");
                                        addTextFromIntent(intent);
                                    }
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            // Cancelling either Excel step unchecks the box, so it never stays checked without a
            // loaded sheet.
            boolean cancelled = requestCode == 1600 || requestCode == 1700;
            if (cancelled && null != excelCheckBox) {
                excelCheckBox.setChecked(false);
            }
            if (requestCode == 1500) {
                Snackbar.make(canvasLayout, getString(R.string.please_open_bluetooth), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

}
