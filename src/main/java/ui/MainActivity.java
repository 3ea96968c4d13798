package ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.google.zxing.BarcodeFormat;
import com.gprinter.aidl.GpService;
import com.gprinter.io.PortParameters;
import com.gprinter.service.GpPrintService;
import com.handset.GPLabelPro.R;

import utils.ExcelReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import model.ExcelModel;
import model.FirstCheck;
import model.FontModel;
import model.PrinterParameter;

import net.GuideView;
import net.steamcrafted.loadtoast.LoadToast;

import service.NetworkService;

import tool.GuideHelper;
import tool.LogUtils;
import ui.control.ControlTableExcel;
import ui.control.ControlTableSize;
import ui.control.ControlTableText;
import ui.control.GuideState;
import ui.view.MLinearLayout;
import ui.view.ScalableImageView;
import ui.view.ScaleTableView;

import utils.App;
import utils.DensityUtils;
import utils.FilePaths;
import utils.PermissionUtils2;
import utils.ToastUtils;
import utils.ViewHelper;

public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.OnPageOneFragmentListener {

    class UploadFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(appContext, R.layout.activity_uploaddirectory_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.UploadFileName);
            textView.setText(fileNames.get(position));
            return convertView;
        }
    }

    class GpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MainActivity.printerService = GpService.Stub.asInterface(service);
            try {
                printerService.isUserExperience(true);
            } catch (RemoteException e) {
                LogUtils.d("mainActivity", "参加用户体验异常！" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MainActivity.printerService = null;
        }

    }

    // 等待打印服务绑定,最多等待5秒
    class WaitGpServiceAsyncTask extends AsyncTask<String, Void, Boolean> {
        boolean succeeded = true;

        @Override
        protected Boolean doInBackground(String... strings) {
            LogUtils.d("mainActivity", "async task start");
            bindPrintService();
            long startTimeThis = System.currentTimeMillis();
            long overTimeThis = startTimeThis + 5000;
            while (printerService == null) {
                if (overTimeThis >= startTimeThis) {
                    startTimeThis = System.currentTimeMillis();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    succeeded = false;
                    break;
                }
            }
            return succeeded;
        }
    }

    public static Context appContext;
    private static int savedState;
    private static TextView labelInfoText;
    private static TextView pageSizeText;
    public static List<FontModel> fontList;
    protected static GpService printerService;
    public static PrinterParameter printerParameter;
    public static MainActivity instance;
    private static AbsoluteLayout canvasLayout;
    public static boolean pendingRefresh = false;
    public static boolean layoutEnabled = true;
    private static String cachedPath = "";
    private LinearLayout menuLayout;
    private RelativeLayout barcodePanel;
    private RelativeLayout picturePanel;
    private RelativeLayout canvasContainer;
    private RelativeLayout containerLayout;
    private LinearLayout bottomPanel;
    private RelativeLayout canvasContainer2;
    private ViewPager pager;
    private PageOneFragment pageOneFragment;
    private PageTwoFragment pageTwoFragment;
    private ImageButton barCodeButton;
    private ImageButton qrCodeButton;
    private ImageButton buildPicturesButton;
    private ImageButton previewButton;
    private ImageButton shapeButton;
    private ImageButton copyButton;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton squareButton;
    private ImageButton circularButton;
    private ImageView previewImage;
    private ImageView labelImage;
    private Button addTextButton;
    private Button connectButton;
    private Button editButton;
    private ProgressBar progressBar;
    private LoadToast loadToast;
    private ViewHelper viewHelper;
    private App appState;
    private Uri imageUri;
    private Bitmap backgroundBitmap;
    private BarcodeFormat barcodeFormat;
    private GuideView guideView;
    private GuideHelper guideHelper;
    private Bitmap labelBitmap;
    private Bitmap previewBitmap;
    private int connectionCount;
    private int labelWidth;
    private int labelHeight;
    private int paperWidth;
    private int gapSize;
    private int algorithm;
    private int gap1;
    private boolean needsUnitRedraw;
    private boolean autoRefresh;
    private TextView excelNameText;
    private RadioGroup radioGroup;
    private RadioButton radioMm;
    private RadioButton radioInch;
    private RadioButton radioDot;
    private EditText barcodeInput;
    private CheckBox excelCheckBox;
    private ScrollView verticalScroll;
    private HorizontalScrollView horizontalScroll;
    private ArrayList<Fragment> fragments;
    private List<String> fileNames;
    private MainPagerAdapter pagerAdapter;
    private GpServiceConnection gpServiceConnection;
    private ToastUtils.Listener toastListener;
    private ExcelModel excelModel;
    private ExcelReader excelReader;
    private ScaleTableView selectedTable;
    private ControlTableText guideHelperE;
    private ControlTableSize guideHelperD;
    private ControlTableExcel excelHelper;
    private EventManager speechManager;
    public List<FirstCheck> firstChecks;
    private boolean beepEnabled;
    private String tempFileName;
    public Bitmap backgroundBitmap2;
    public String bluetoothName;
    public String bluetoothAddress;
    private MLinearLayout focusLayout;
    private LinearLayout contentLayout;
    private LinearLayout codeLayout;
    private LinearLayout bottomLeftLayout;
    private LinearLayout barcodePanel2;
    private LinearLayout footerLayout;
    private LinearLayout bottomBar;
    private LinearLayout excelPanel;
    private LinearLayout toolLayout;
    private String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private int[] permissionResults = {-1, -1};
    private PortParameters portParameters = new PortParameters();
    private int copies = 1;
    private int defaultFontSize = 7;
    private int scaleLevel = 2;
    private long lastBackPressTime = 0;
    private int printDirection = 0;
    private int clickCount = 0;
    private boolean barcodeTextOnly = false;
    private boolean isActive = true;
    private boolean enableAsr = true;
    private boolean barcodeDialogShowing = false;
    private boolean isContinuous = true;
    private boolean bluetoothEnablePending = false;
    private boolean isSelectingRow = false;
    private boolean isPrinting = false;
    private boolean isEditing = false;
    private boolean isZooming = false;
    private boolean flagBl = false;
    private boolean flagBm = false;
    private String cameraPermission = "android.permission.CAMERA";
    private String background = "";
    private String selectedPath = "";
    public String asrFinalResult = "";
    public String asrPartialResult = "";
    // 背景图下载失败的重试次数
    private int pendingState = 0;
    private int canvasWidth = 1050;

    // 语音识别事件
    public EventListener asrListener = new EventListener() {
        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            if (name.equals("asr.ready")) {
                loadToast.setText(getString(R.string.str_please_speak));
            } else if (name.equals("asr.begin")) {
                loadToast.setText(getString(R.string.str_is_work_to_recognize));
            } else if (name.equals("asr.partial")) {
                showPartialResult(params);
            } else if (name.equals("asr.finish")) {
                speechManager.send("asr.stop", null, null, 0, 0);
                handleFinalResult(params);
            }
        }
    };

    protected BroadcastReceiver printerStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d("mainActivity", action);
            if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")
                    || action.equals("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED")) {
                focusLayout.setFocus(true);
                try {
                    printerService.closePort(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    private BroadcastReceiver receiptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("action.device.receipt.response")
                    || action.equals("action.device.label.response")) {
                if (!GuideState.isPending("first_click_bluetooth")
                        && !GuideState.isPending("first_in")
                        && !GuideState.isPending("first_con_bluetooth")
                        && !GuideState.isPending("first_bluetooth_connected")
                        && !GuideState.isPending("first_connected_back")
                        && !GuideState.isPending("first_setting")
                        && !GuideState.isPending("first_setting_printType")
                        && !GuideState.isPending("first_setting_receipt_width")
                        && !GuideState.isPending("first_setting_back")
                        && !GuideState.isPending("first_click_text")
                        && !GuideState.isPending("first_text")
                        && !GuideState.isPending("first_click_barcode")
                        && !GuideState.isPending("first_click_code")
                        && !GuideState.isPending("first_barcode")
                        && GuideState.isPending("first_print")
                        || !GuideState.isPending("first_setting_label_size")
                        && !GuideState.isPending("first_setting_label_width")
                        && !GuideState.isPending("first_setting_label_width")
                        && !GuideState.isPending("first_click_code")
                        && !GuideState.isPending("first_barcode")
                        && GuideState.isPending("first_print")) {
                    // 首次打印成功后进入模板引导
                    GuideState.remove("first_print");
                    guideHelper.hide();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.Congratulations));
                    builder.setMessage(getString(R.string.success_print_first));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            copyDefaultTemplates();
                            contentLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    GuideState.layoutRes = R.layout.first_cancel;
                                    GuideState.arrowRes = R.mipmap.right_arrow;
                                    GuideState.infoText = getString(R.string.click_template);
                                    GuideState.topOrBottom = false;
                                    GuideState.distance = 2;
                                    GuideState.arrowRightOffset = 16;
                                    GuideState.infoRightOffset = 10;
                                    GuideState.infoTopOffset = 0;
                                    showGuideView2(contentLayout);
                                }
                            });
                        }
                    });
                    builder.show();
                }
                if (connectionCount > 0) {
                    if (!isContinuous) {
                        LogUtils.d("mainActivity", "未开启响应模式,忽略此广播");
                    } else {
                        LogUtils.d("mainActivity", "广播线程:" + Thread.currentThread().getName());
                        startPrint();
                    }
                }
            }
        }
    };

    private BroadcastReceiver connectStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d("mainActivity", action);
            synchronized (this) {
                if ("action.connect.status".equals(action)) {
                    switch (intent.getIntExtra("connect.status", -1)) {
                        case 0:
                            appState.linkState = 0;
                            connectButton.setBackgroundResource(R.mipmap.disconn);//断开的图片
                            messageHandler.obtainMessage(1008, 1, 0).sendToTarget();
                            LogUtils.d("mainActivity", "0");
                            focusLayout.setFocus(true);
                            connectionCount = 0;
                            App.CONNECTED = false;
                            App.CONN_BLUETOOTH_NAME = "";
                            if (FilePaths.notifyEnabled) {
                                bluetoothEnablePending = false;
                                Snackbar.make(canvasContainer2, getString(R.string.str_device_not_online), Snackbar.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            LogUtils.d("mainActivity", "1");
                            break;
                        case 2:
                            appState.linkState = 1;
                            LogUtils.d("mainActivity", "2");
                            break;
                        case 3:
                            LogUtils.d("mainActivity", "3");
                            connectButton.setBackgroundResource(R.mipmap.conn);//连接上的图片
                            break;
                        case 4:
                            LogUtils.d("mainActivity", "4");
                            break;
                        case 5:
                            appState.linkState = 2;
                            App.CONNECTED = true;
                            connectButton.setBackgroundResource(R.mipmap.conn);//连接上的图片
                            LogUtils.d("mainActivity", "5");
                            if (FilePaths.notifyEnabled) {
                                Snackbar.make(canvasContainer2, getString(R.string.str_connect_succrss_with_device) + " '" +
                                        bluetoothName + "' " + getString(R.string.connect_success), Snackbar.LENGTH_SHORT).show();
                                try {
                                    //保存连接类型位置
                                    context.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).edit()
                                            .putInt("connect_type_position", MainActivity.getPrinterCommandType())
                                            .apply();
                                    onNewIntent(new Intent().putExtra("from_setting", true));
                                    App.CONN_BLUETOOTH_NAME = bluetoothName;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (bluetoothEnablePending) {
                                    bluetoothEnablePending = false;
                                    showCopiesDialog();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
        }
    };

    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 997: {
                    int arg1 = message.arg1;
                    int arg2 = message.arg2;
                    updateCanvasSize(arg1, arg2);
                    break;
                }
                case 998:
                    refreshLabel();
                    break;
                case 999:
                    Toast.makeText(appContext, (String) message.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1008:
                    if (message.arg1 == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1010:
                    ToastUtils.show(MainActivity.this, getString(R.string.str_send_little_error));
                    canvasContainer2.setClickable(true);
                    break;
                case 1020: {
                    String errorCode = message.getData().getString("error_code");
                    if (errorCode.equals("Failed")) {
                        if (appState.linkState == 2) {
                            ToastUtils.show(MainActivity.this, getString(R.string.str_select_correct_print_model));
                        } else {
                            ToastUtils.show(MainActivity.this, getString(R.string.str_please_conn_printer));
                        }
                    } else {
                        ToastUtils.show(MainActivity.this, errorCode);
                    }
                    canvasContainer2.setClickable(true);
                    break;
                }
                case 1024:
                    LogUtils.i("mainActivity", "handleMessage: 图片上传至服务器，准备上传背景图");
                    uploadBackgroundImage();
                    break;
                case 1030:
                    layoutEnabled = false;
                    canvasLayout.requestLayout();
                    pageSizeText.setText(new StringBuilder()
                            .append(getString(R.string.str_page_size))
                            .append(labelWidth).append(" x ")
                            .append(labelHeight <= 0
                                    ? (int) DensityUtils.pxToMm(MainActivity.this, canvasLayout.getMeasuredHeight())
                                    : labelHeight).toString());
                    layoutEnabled = true;
                    break;
                case 1060: {
                    pendingState = 0;
                    byte[] data = (byte[]) message.obj;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    setBackgroundBitmap(bitmap);
                    try {
                        // 按背景文件的扩展名保存到本地
                        String suffix = printerParameter.getBackground()
                                .substring(printerParameter.getBackground().length() - 3);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(
                                new File(FilePaths.cropDir + File.separator + printerParameter.getBackground())));
                        if (!suffix.equals("jpg") && !suffix.equals("JPG")) {
                            if (suffix.equals("png") || suffix.equals("PNG")) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 80, bufferedOutputStream);
                            }
                        } else {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                        }
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
                case 1070: {
                    pendingState++;
                    if (pendingState >= 3) {
                        Toast.makeText(appContext, getString(R.string.str_image_not_exist), Toast.LENGTH_SHORT).show();
                        pendingState = 0;
                        break;
                    }
                    loadBackground(printerParameter);
                    break;
                }
                case 1100:
                    refreshPreview();
                    break;
                case 1200: {
                    Bitmap bitmap = (Bitmap) message.obj;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        labelBitmap = null;
                        LogUtils.d("mainActivity", "回收图片成功");
                    }
                    break;
                }
                case 1300:
                    labelBitmap = captureCanvas(true, backgroundBitmap2);
                    break;
                case 1400:
                    if (appState.linkState == 0 && printerService != null) {
                        try {
                            Snackbar.make(canvasContainer2, getString(R.string.str_try_connect_bluetooth)
                                    + bluetoothName, Snackbar.LENGTH_SHORT).show();
                            portParameters.setBluetoothAddr(bluetoothAddress);
                            portParameters.setPortOpenState(false);
                            portParameters.setPortType(4);
                            App.CONN_BLUETOOTH_NAME = bluetoothName;
                            openPrinterPort(portParameters.getPortType(), portParameters.getBluetoothAddr(), 1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        appContext.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).edit()
                                .putString("blu_name", bluetoothName).apply();
                        appContext.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).edit()
                                .putString("twoInch_blu_address", bluetoothAddress).apply();
                    }
                    break;
                case 1900:
                    onTemplateReady();
                    break;
                default:
                    break;
            }
        }
    };

    private void startBackgroundServices() {
        startService(new Intent(this, NetworkService.class));
        new WaitGpServiceAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void bindPrintService() {
        gpServiceConnection = new GpServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        startService(intent);
        bindService(intent, gpServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void pickImage() {
        openImagePicker();
    }

    /**
     * 从本地相册选择图片
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1004);
    }

    private Uri createImageUri() {
        File dir = new File(FilePaths.cropDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // 创建文件名
        tempFileName = System.currentTimeMillis() + ".png";
        return Uri.fromFile(new File(dir, tempFileName));
    }

    private File createImageFile() {
        File dir = new File(FilePaths.cropDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return new File(dir, tempFileName);
    }

    // 删除画布上选中的控件
    private void removeSelectedViews() {
        List<Integer> selectPrintAreas = new ArrayList<>();
        List<Integer> needRemoveAreas = new ArrayList<>();
        boolean isRemove = false;
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View originView = canvasLayout.getChildAt(i);
            if (originView != null && originView instanceof ScalableImageView) {
                if (((ScalableImageView) originView).getIsSetBackgroundresource()) {
                    canvasLayout.removeView(originView);
                    printerParameter.getUnit().remove(i);
                    i--;
                    isRemove = true;
                }
            } else if (originView != null && originView.getBackground() != null) {
                canvasLayout.removeView(originView);
                printerParameter.getUnit().remove(i);
                i--;
                isRemove = true;
            } else if (originView != null && originView instanceof ScaleTableView) {
                ScaleTableView scaleTableView = (ScaleTableView) originView;
                if (scaleTableView.isMarked()) {
                    scaleTableView.release();
                    canvasLayout.removeView(originView);
                    printerParameter.getUnit().remove(i);
                    i--;
                    isRemove = true;
                }
            }
        }
        if (!isRemove)
            PermissionUtils2.showTip(this, getString(R.string.str_select_operation));
    }
}
