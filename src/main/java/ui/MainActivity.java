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
import com.dd.plist.PropertyListFormatException;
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

import net.steamcrafted.loadtoast.LoadToast;

import service.NetworkService;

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

import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;
import model.UnitEntity;
import ui.view.DragTextView;
import ui.view.DrawView;
import utils.BackgroundExecutor;
import utils.BarcodeUtils;
import utils.HttpClientHolder;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.gprinter.command.GpCom;
import com.gprinter.command.LabelCommand;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import ui.control.FontTypefaceUtil;
import utils.PrinterUtil;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.Spinner;
import utils.EditTextUtils;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import java.util.Vector;
import model.ScaleViewBean;
import org.apache.commons.lang.ArrayUtils;
import ui.adapter.FontListAdapter;
import ui.control.BarcodeTextUtils;
import android.content.res.AssetManager;
import excel.SpreadsheetSource;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;
import utils.Excel2003Reader;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.inputmethod.EditorInfo;
import com.gprinter.command.EscCommand;
import db.PrinterSettings;
import db.SettingsDatabaseHelper;
import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;
import javax.xml.parsers.ParserConfigurationException;
import model.AsrPartialJsonData;
import model.OptionalCommandEntity;
import org.xml.sax.SAXException;
import utils.GsonHolder;
import android.os.Build;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.speech.EventManagerFactory;
import java.util.LinkedHashMap;
import model.AsrFinishJsonData;
import org.json.JSONObject;
import ui.codescan.activity.CaptureActivity;
import utils.FileUtils;
import utils.NetworkUtils;
import utils.PrefsUtils;
import android.support.annotation.RequiresApi;
import tool.GuideView;
import ui.helper.PlistWriter;
import utils.PermissionUtils;
import android.content.IntentFilter;
import android.os.StrictMode;
import android.view.MotionEvent;
import model.ScanBean;
import model.TmpData;
import net.FtpSingleton;
import service.OcrClient;
import utils.ExcelUtils;
import utils.FontInfo;
import utils.UriPathUtils;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.WindowManager;
import tool.GuideBuilder;
import ui.control.GuideStyle;
import ui.dialog.DialogUtils;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.PageOneListener {

    /**
     * Lists fileNames for the upload directory dialog. Rows are identified only by position, since
     * getItem returns null and getItemId returns 0.
     */
    class UploadFileAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // fileNames must be non-null when the list is shown; fetchRemoteFileList creates it
            // before the listing starts.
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
            View view = View.inflate(appContext, R.layout.activity_uploaddirectory_item,null);
            TextView textView = view.findViewById(R.id.UploadFileName);
            textView.setText(fileNames.get(position));
            return view;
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

    class WaitGpServiceAsyncTask extends AsyncTask<String, Void, Boolean> {
        boolean ok = true;
        @Override
        protected Boolean doInBackground(String... params) {

            LogUtils.d("mainActivity", "async task start");

            // Binding only starts the connection. printerService stays null until
            // onServiceConnected runs, which is why the loop below polls for it.
            bindPrintService();
            long t0 = System.currentTimeMillis();
            // The deadline is checked against the time read before the previous 500 ms sleep, so a
            // timeout is reported after about 5.5 to 6 seconds. A deadline of t0 + 5000 with polls
            // at 0, 500, … is only passed by a reading taken after 5000 ms, and that reading is
            // checked one sleep later.
            long timeout = t0 + 5000;
            long t = t0;
            // wait up to 5 seconds for the print service to connect
            while (printerService == null) {
                if (timeout < t) {
                    // The flag is only ever set to false. The result is false only when the
                    // deadline passes before printerService becomes non-null.
                    ok = false;
                    break;
                }
                t = System.currentTimeMillis();
                try {
                    Thread.sleep(500L);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return ok;
        }
    }

    public static Context appContext;
    private static int savedState;
    private static TextView modelText;
    private static TextView pageSizeText;
    public static List<FontModel> fontList;
    protected static GpService printerService;
    public static PrinterParameter printerParameter;
    public static MainActivity instance;
    private static AbsoluteLayout canvasLayout;
    public static boolean selectMode = false;
    public static boolean layoutEnabled = true;
    private static String templateName = "";
    private LinearLayout tableControlLayout;
    private RelativeLayout tableSizePanel;
    private RelativeLayout tableTextPanel;
    private RelativeLayout tableExcelPanel;
    private RelativeLayout containerLayout;
    private LinearLayout customTab;
    private RelativeLayout printTab;
    private ViewPager pager;
    private PageOneFragment pageOneFragment;
    private PageTwoFragment pageTwoFragment;
    private ImageButton barCodeButton;
    private ImageButton qrCodeButton;
    private ImageButton buildPicturesButton;
    private ImageButton tableButton;
    private ImageButton shapeButton;
    private ImageButton lockButton;
    private ImageButton pdf417Button;
    private ImageButton lineButton;
    private ImageButton squareButton;
    private ImageButton circularButton;
    private ImageView previewImage;
    private ImageView previewLabelImage;
    private Button previewBackButton;
    private Button connectButton;
    private Button shopButton;
    private ProgressBar progressBar;
    private LoadToast loadingToast;
    private App appState;
    private Uri imageUri;
    private BarcodeFormat barcodeFormat;
    private Bitmap labelBitmap;
    private Bitmap previewBitmap;
    private int copiesLeft;
    private int labelWidth;
    private int labelHeight;
    private int gapSize;
    private int algorithm;
    private int gap1;
    private boolean needsUnitRedraw;
    private boolean autoRefresh;
    private TextView excelNameText;
    private RadioGroup tableControlGroup;
    private RadioButton tableFormatRadio;
    private RadioButton tableTextRadio;
    private RadioButton tableExcelRadio;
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
    private ScaleTableView selectedTable;
    private ControlTableText tableTextControl;
    private ControlTableSize tableSizeControl;
    private ControlTableExcel tableExcelControl;
    private EventManager speechManager;
    public List<FirstCheck> firstChecks;
    private boolean beepAfterPrint;
    private String tempFileName;
    public Bitmap backgroundBitmap;
    public String bluetoothName;
    public String bluetoothAddress;
    private MLinearLayout focusLayout;
    private LinearLayout templateTab;
    private LinearLayout codeLayout;
    private LinearLayout stateTab;
    private LinearLayout dotsLayout;
    private LinearLayout graphicsLayout;
    private LinearLayout previewTab;
    private LinearLayout lockLayout;
    private LinearLayout toolLayout;
    private String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private int[] selectedCell = {-1, -1};
    private PortParameters portParameters = new PortParameters();
    private int defaultFontSize = 7;
    private int scaleLevel = 2;
    private long lastBackPressTime = 0;
    private int printDirection = 0;
    private int lastScrollX = 0;
    private boolean barcodeTextOnly = false;
    private boolean isActive = true;
    private boolean restoreTemporaryLabel = true;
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
    private int backgroundRetries = 0;
    private int pageMode = 1050;

    // 语音识别事件
    public EventListener asrListener = new EventListener() {
        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            if (name.equals("asr.ready")) {
                loadingToast.setText(getString(R.string.str_please_speak));
            } else if (name.equals("asr.begin")) {
                loadingToast.setText(getString(R.string.str_is_work_to_recognize));
            } else if (name.equals("asr.partial")) {
                parseAsrPartialResult(params);
            } else if (name.equals("asr.finish")) {
                speechManager.send("asr.stop", null, null, 0, 0);
                parseAsrResult(params);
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
                // Before the service is bound, or after it went away, there is no port to close.
                if (printerService == null) {
                    return;
                }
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
                    GuideState.markShown("first_print");
                    guideHelper.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.Congratulations));
                    builder.setMessage(getString(R.string.success_print_first));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            copyDefaultTemplates();
                            templateTab.post(new Runnable() {
                                @Override
                                public void run() {
                                    GuideState.layoutRes = R.layout.first_cancel;
                                    GuideState.arrowRes = R.mipmap.right_arrow;
                                    GuideState.guideText = getString(R.string.click_template);
                                    GuideState.arrowUp = false;
                                    GuideState.anchor = GuideStyle.ANCHOR_TOP;
                                    GuideState.fitPosition = GuideStyle.FIT_START;
                                    GuideState.xOffset = 10;
                                    GuideState.yOffset = 0;
                                    showGuideStep(templateTab);
                                }
                            });
                        }
                    });
                    builder.show();
                }
                if (copiesLeft > 0) {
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
                            appState.linkState = App.DISLINK;
                            connectButton.setBackgroundResource(R.mipmap.disconn);//断开的图片
                            messageHandler.obtainMessage(1008, 1, 0).sendToTarget();
                            LogUtils.d("mainActivity", "0");
                            focusLayout.setFocus(true);
                            copiesLeft = 0;
                            App.CONNECTED = false;
                            App.CONN_BLUETOOTH_NAME = "";
                            if (FilePaths.enabled) {
                                bluetoothEnablePending = false;
                                Snackbar.make(printTab, getString(R.string.str_device_not_online), Snackbar.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            LogUtils.d("mainActivity", "1");
                            break;
                        case 2:
                            appState.linkState = App.LINKING;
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
                            appState.linkState = App.LINKED;
                            App.CONNECTED = true;
                            connectButton.setBackgroundResource(R.mipmap.conn);//连接上的图片
                            LogUtils.d("mainActivity", "5");
                            if (FilePaths.enabled) {
                                bluetoothName = context.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getString("blu_name", bluetoothName);
                                Snackbar.make(printTab, getString(R.string.str_connect_succrss_with_device) + " '" +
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
                                    showPrintCopiesDialog();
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
                    showSaveDialog(message.arg1, message.arg2);
                    break;
                }
                case 998:
                    showUploadDirectoryDialog();
                    break;
                case 999:
                case 1800:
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
                    printTab.setClickable(true);
                    break;
                case 1020: {
                    String errorCode = message.getData().getString("error_code");
                    if (errorCode == null || errorCode.equals("Failed")) {
                        if (appState.linkState == App.LINKED) {
                            ToastUtils.show(MainActivity.this, getString(R.string.str_select_correct_print_model));
                        } else {
                            ToastUtils.show(MainActivity.this, getString(R.string.str_please_conn_printer));
                        }
                    } else {
                        ToastUtils.show(MainActivity.this, errorCode);
                    }
                    printTab.setClickable(true);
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
                                    ? (int) DensityUtils.pxToUnit(MainActivity.this, canvasLayout.getMeasuredHeight())
                                    : labelHeight).toString());
                    layoutEnabled = true;
                    break;
                case 1060: {
                    backgroundRetries = 0;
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
                    backgroundRetries++;
                    if (backgroundRetries >= 3) {
                        Toast.makeText(appContext, getString(R.string.str_image_not_exist), Toast.LENGTH_SHORT).show();
                        backgroundRetries = 0;
                        break;
                    }
                    loadBackground(printerParameter);
                    break;
                }
                case 1100:
                    updateLayoutFromSequence();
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
                    labelBitmap = createCanvasBitmap(true, backgroundBitmap);
                    break;
                case 1400:
                    if (appState.linkState == App.DISLINK && printerService != null) {
                        try {
                            Snackbar.make(printTab, getString(R.string.str_try_connect_bluetooth)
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
                    showPreviewLayout();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Out-parameter: createBarcodeView writes the rendered text here for the caller to read.
     */
    public static class BarcodeInfo {
        public String text;
    }

    class MainPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // highlight the dot of the selected page
            int childCount = dotsLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.main_page_dot);
            }
            // There may be fewer dots than fragments. A page without a dot leaves all dots
            // unhighlighted instead of failing.
            if (position < childCount) {
                dotsLayout.getChildAt(position).setBackgroundResource(R.drawable.main_page_dot_now);
            }
        }
    }

    private LinearLayout activityPreviewLayout;
    private ImageButton toolButton;
    private BackgroundExecutor threadPool;
    private ToastUtils.LabelType printerType;
    private net.FtpSingleton ftpClient;
    private boolean uploadPending = false;
    private volatile boolean bitmapReady = false;
    private boolean regenerateTableFileName = false;
    private RelativeLayout info_Layout;
    private LinearLayout controlLayout;
    private ImageButton preview;
    private Bitmap photoBitmap;
    private int gapScale = 1;
    private boolean saveAsPlist;
    private boolean isSaving = false;
    private String barcodePattern = "";
    private static int paperWidth;
    private ImageButton imageButton;
    private int barcodeDigits;
    private LinearLayout linearLayout;
    private boolean barcodeOnly = false;
    private String barcodeLimitHint = "";

    private SpreadsheetSource dataManager;
    private int labelHeightPx;
    /**
     * Default density, overwritten when a TSC template or the stored TSC settings are loaded.
     */
    private int printDensity = 7;
    private int gap = 2;
    /**
     * When true, loadLabelFromIntent rebuilds the default parameter even if the printer type is
     * unchanged.
     */
    private boolean forceReload = false;
    private boolean ocrTokenReady = false;
    private LinearLayout mainLayout;
    private LinearLayout editLayout;
    private LinearLayout optionsLayout;
    /**
     * 设置打印份数
     */
    private int mCopies = 1;
    private boolean sequenceUpdated = false;
    private ImageButton unlockButton;
    private GuideView guideHelper;
    private int lastScrollY = 0;
    private ImageButton rotateButton;
    private GuideView guideViewHelper;
    private GuideView guideLayerHelper;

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
                if (scaleTableView.isShowScaleButton()) {
                    scaleTableView.releaseResources();
                    canvasLayout.removeView(originView);
                    printerParameter.getUnit().remove(i);
                    i--;
                    isRemove = true;
                }
            }
        }
        if (!isRemove)
            PermissionUtils2.showMessage(this, getString(R.string.str_select_operation));
    }

    /**
     * Adds a copy of each selected item: its unit is copied (after the views are written into the
     * units, which also clears the selection), moved 20 px right and down, appended to
     * printerParameter and drawn by addUnitView, so child i of the canvas stays unit i.
     */
    private void copySelectedViews() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View originView = canvasLayout.getChildAt(i);
            if (originView instanceof ScalableImageView) {
                if (((ScalableImageView) originView).getIsSetBackgroundresource()) {
                    selected.add(i);
                }
            } else if (originView instanceof ScaleTableView) {
                if (((ScaleTableView) originView).isShowScaleButton()) {
                    selected.add(i);
                }
            } else if (originView != null && originView.getBackground() != null) {
                selected.add(i);
            }
        }
        if (selected.isEmpty()) {
            PermissionUtils2.showMessage(this, getString(R.string.str_select_operation));
            return;
        }
        saveLayoutToEntities();
        int offset = (int) DensityUtils.pxToUnit(this, 20);
        for (int index : selected) {
            UnitEntity origin = printerParameter.getUnit().get(index);
            UnitEntity copy = GsonHolder.getGson().fromJson(GsonHolder.getGson().toJson(origin), UnitEntity.class);
            copy.setX(origin.getX() + offset);
            copy.setY(origin.getY() + offset);
            if ("TABLE".equals(copy.getName())) {
                copy.setTableFileName("hs-" + (System.currentTimeMillis() + index) + ".bin");
            }
            printerParameter.getUnit().add(copy);
            addUnitView(copy);
        }
    }

    /**
     * Rotates each selected canvas item by 90 degrees and records the new angle in its unit.
     */
    private void rotateSelectedItems() {
        boolean isSelectedFlag = false;
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View viewItem = canvasLayout.getChildAt(i);
            if (viewItem == null) {
                continue;
            }
            if (viewItem instanceof ScalableImageView) {
                ScalableImageView imageView = (ScalableImageView) viewItem;
                // Only selected items rotate. An image counts as selected when
                // getIsSetBackgroundresource is true, and a text view when it has a background
                // drawable.
                if (!imageView.getIsSetBackgroundresource()) {
                    continue;
                }
                isSelectedFlag = true;
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                imageView.prepareRotation();
                Bitmap bitmap = imageView.getImageBitmap();
                // The bitmap is rotated 90 degrees into a new bitmap with width and height
                // swapped, so 200x50 becomes 50x200. With filter set to true the resampled pixels
                // are smoothed.
                int height = bitmap.getHeight(), width = bitmap.getWidth();
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                imageView.setRotatedBitmap(rotatedBitmap, (int) imageView.getDegree());
                if (imageView.getType() == 2) {
                    imageView.invalidate();
                }
                // The new degree goes into the unit at the same index as the child, which keeps
                // the saved layout in step with what is shown.
                printerParameter.getUnit().get(i).setDegree(imageView.getDegree());
            } else if (viewItem instanceof DragTextView) {
                if (viewItem.getBackground() == null) {
                    continue;
                }
                DragTextView textView = (DragTextView) viewItem;
                // The new angle is built from the degree stored in the unit, not from the view,
                // and wraps at 360. For example, 270 + 90 = 360 becomes 0.
                float degree = printerParameter.getUnit().get(i).getDegree() + 90;
                isSelectedFlag = true;
                // Rotation is about the view's centre, taken from its current size.
                textView.setPivotX(viewItem.getWidth() / 2);
                textView.setPivotY(viewItem.getHeight() / 2);
                textView.setRotation(degree % 360);
                textView.invalidate();
                printerParameter.getUnit().get(i).setDegree(textView.getRotation());
            }
        }
        // Nothing was selected, so the user is asked to select an item.
        if (!isSelectedFlag) {
            PermissionUtils2.showMessage(this, getString(R.string.str_select_operation));
        }
    }

    private void showLineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        final LayoutInflater inflater = getLayoutInflater();
        builder.setTitle(R.string.line);
        final View view = inflater.inflate(R.layout.dialog_line, null);
        final EditText thicknessEdt = view.findViewById(R.id.thickness);
        final EditText lengthEdt = view.findViewById(R.id.length);
        builder.setView(view);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String length,thickness;
                // Blank fields get default text before parsing, so the values read back below are
                // never empty. Line length and thickness both default to 100.
                if(lengthEdt.getText().toString().isEmpty()){
                    lengthEdt.setText("100");
                }

                if(thicknessEdt.getText().toString().trim().isEmpty()){
                    thicknessEdt.setText("100");
                }
                length=lengthEdt.getText().toString();
                thickness=thicknessEdt.getText().toString();
                // Text that is no int (e.g. more digits than an int holds) adds nothing and says so.
                try {
                    int len=Integer.valueOf(length);
                    int thi=Integer.valueOf(thickness);
                    DrawView drawView = new DrawView(appContext, len, thi);
                    // The length is passed as width and 0 as height, together with the thickness and
                    // 100.
                    addGraphView(drawView, len, 0,thi, 100);
                } catch (NumberFormatException e) {
                    ToastUtils.show(appContext, getString(R.string.str_please_input_content));
                }
            }
        });
        builder.show();
    }

    private void showRectangleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        final LayoutInflater inflater = getLayoutInflater();
        builder.setTitle(R.string.str_rectangle);
        final View view = inflater.inflate(R.layout.dialog_square, null);
        final EditText heightEdit = view.findViewById(R.id.height);
        final EditText widthEdit = view.findViewById(R.id.width);
        final EditText thicknessEdt = view.findViewById(R.id.thickness);
        builder.setView(view);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String width,height,thickness;
                // Blank height and width default to 100, and thickness to 2.
                if(heightEdit.getText().toString().isEmpty()){
                    heightEdit.setText("100");
                }

                if(widthEdit.getText().toString().trim().isEmpty()){
                    widthEdit.setText("100");
                }

                if(thicknessEdt.getText().toString().trim().isEmpty()){
                    thicknessEdt.setText("2");
                }
                height=heightEdit.getText().toString();
                width=widthEdit.getText().toString();
                thickness=thicknessEdt.getText().toString();
                try {
                    int h=Integer.valueOf(height);
                    int w=Integer.valueOf(width);
                    int t=Integer.valueOf(thickness);
                    // The value 101 is passed to both DrawView and addGraphView, and the two must
                    // match.
                    DrawView drawView = new DrawView(appContext, 101, h, w, t);
                    addGraphView(drawView, w, h, t, 101);
                } catch (NumberFormatException e) {
                    ToastUtils.show(appContext, getString(R.string.str_please_input_content));
                }
            }
        });
        builder.show();
    }

    private void showCircleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        final LayoutInflater inflater = getLayoutInflater();
        builder.setTitle(R.string.circular);
        // The circle reuses the rectangle layout, so both dialogs read the same height, width and
        // thickness fields.
        final View view = inflater.inflate(R.layout.dialog_square, null);
        final EditText heightEdit = view.findViewById(R.id.height);
        final EditText widthEdit = view.findViewById(R.id.width);
        final EditText thicknessEdt = view.findViewById(R.id.thickness);
        builder.setView(view);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String width,height,thickness;
                if(heightEdit.getText().toString().isEmpty()){
                    heightEdit.setText("100");
                }

                if(widthEdit.getText().toString().trim().isEmpty()){
                    widthEdit.setText("100");
                }

                if(thicknessEdt.getText().toString().trim().isEmpty()){
                    thicknessEdt.setText("2");
                }
                height=heightEdit.getText().toString();
                width=widthEdit.getText().toString();
                thickness=thicknessEdt.getText().toString();
                try {
                    int h=Integer.valueOf(height);
                    int w=Integer.valueOf(width);
                    int t=Integer.valueOf(thickness);
                    // The value 102 is passed to both DrawView and addGraphView, and the two must
                    // match.
                    DrawView drawView = new DrawView(appContext, 102, h, w, t);
                    addGraphView(drawView, w, h, t, 102);
                } catch (NumberFormatException e) {
                    ToastUtils.show(appContext, getString(R.string.str_please_input_content));
                }
            }
        });
        builder.show();
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    private void lockSelectedItems() {
        boolean isSelectedFlag = false;
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View viewItem = canvasLayout.getChildAt(i);
            // Images count as selected through getIsSetBackgroundresource and text through
            // isHighlighted. This differs from rotateSelectedItems, which tests a text view's
            // background.
            if ((viewItem != null) && (viewItem instanceof ScalableImageView)) {
                ScalableImageView imageView = (ScalableImageView) viewItem;
                if (!imageView.getIsSetBackgroundresource()) {
                    continue;
                }
                isSelectedFlag = true;
                imageView.lock();
            } else if ((viewItem != null) && (viewItem instanceof DragTextView)) {
                DragTextView dragTextView = (DragTextView) viewItem;
                if (!dragTextView.isHighlighted()) {
                    continue;
                }
                isSelectedFlag = true;
                dragTextView.lock();
            }
        }
        if (!isSelectedFlag) {
            PermissionUtils2.showMessage(this, getString(R.string.str_select_operation));
        }
    }

    private void unlockSelectedItems() {
        boolean isSelectedFlag = false;
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View viewItem = canvasLayout.getChildAt(i);
            if ((viewItem != null) && (viewItem instanceof ScalableImageView)) {
                ScalableImageView imageView = (ScalableImageView) viewItem;
                if (!imageView.getIsSetBackgroundresource()) {
                    continue;
                }
                isSelectedFlag = true;
                imageView.unlock();
            } else if ((viewItem!= null) && (viewItem instanceof DragTextView)) {
                DragTextView dragTextView = (DragTextView) viewItem;
                if (!dragTextView.isHighlighted()) {
                    continue;
                }
                isSelectedFlag = true;
                dragTextView.unlock();
            }
        }
        if (!isSelectedFlag) {
            PermissionUtils2.showMessage(this, getString(R.string.str_select_operation));
        }
    }


    private void showSaveOrReadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(R.string.save_read);
        String[] items_arr = appContext.getResources().getStringArray(R.array.save_read_array);
        builder.setItems(items_arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow R.array.save_read_array: 0 saves, 1 opens templates, and any
                // other item uploads.
                if (which == 0) {
                    showSaveDialog(-1, -1);
                } else if (which == 1) {
                    openTemplateActivity();
                } else {
                    // Uploading first writes the canvas into printerParameter. An empty canvas
                    // stops with a toast before any network work.
                    if (!saveLayoutToEntities()) {
                        ToastUtils.show(appContext, "内容为空，无法上传!");
                        return;
                    } else {
                        resetSelection();
                        reloadRemoteFiles();
                    }
                }
            }
        });
        builder.show();
    }

    /* 上传文件*/
    private void reloadRemoteFiles()
    {
        fetchRemoteFileList();
    }

    /**
     * The FTP listing runs on a new thread, since network I/O is not allowed on the main thread.
     * The result arrives as message 998 on messageHandler.
     */
    private void fetchRemoteFileList() {
        // An empty list is created first, so the adapter can read fileNames before the listing
        // returns.
        if (fileNames == null) {
            fileNames = new ArrayList<>();
        }
        new Thread() {

            @Override
            public void run() {
                try {
                    // ftpClient is kept in a field because showUploadDirectoryDialog uses it later
                    // to count files, so a listing must have run before that dialog is used.
                    ftpClient = net.FtpSingleton.getInstance(App.FTP_TEM_USERNAME, App.FTP_TEM_PASSWORD, App.FTP_SERVICE_IP, App.FTP_SERVICE_PORT);
                    ftpClient.setHandler(messageHandler);
                    // The worker thread replaces fileNames rather than filling it. Message 998 is
                    // sent only after the assignment, so the handler sees the new list. If the
                    // listing throws, no 998 is sent and the old list stays.
                    fileNames = ftpClient.listRemoteFiles(printerType.toString());
                    Message msg = Message.obtain();
                    msg.what = 998;
                    messageHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /* 选择上传目录*/
    private void showUploadDirectoryDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(appContext);
        builder.setTitle("请选择上传目录");
        ListView listView=new ListView(appContext);
        listView.setAdapter(new UploadFileAdapter());
        builder.setView(listView);
        final AlertDialog dialog=builder.create();
        dialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // uploadPending stays true until uploadBackgroundImage finds the background file
                // and finishes its attempt.
                uploadPending=true;
                // A one-element array lets the anonymous thread store the count, since captured
                // locals must be effectively final.
                final int[] fileCount = {0};
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            fileCount[0] =ftpClient.countFiles(fileNames.get(position));
                            Message msg = Message.obtain();
                            // Message 997 carries the chosen directory index in arg1 and its file
                            // count in arg2. On an exception no message is sent.
                            msg.what = 997;
                            msg.arg1 = position;
                            msg.arg2 = fileCount[0];
                            messageHandler.sendMessage(msg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.start();
                // The dialog closes at once; the count is reported later through message 997.
                dialog.dismiss();
            }
        });


    }

    private void uploadBackgroundImage() {
        // The upload is scheduled even when the name is empty; the file check below then decides
        // whether anything is sent.
        if (!TextUtils.isEmpty(printerParameter.getBackground())) {
            LogUtils.debug("mainActivity", printerParameter.getBackground());
        }
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    OkHttpClient client = HttpClientHolder.getClient();
                    // The file is looked up under FilePaths.cropDir by the background name. When
                    // it does not exist, nothing is sent and uploadPending is left as it is.
                    File file = new File(FilePaths.cropDir + File.separator + printerParameter.getBackground());
                    if(file.exists()) {//文件存在
                        LogUtils.info("mainActivity", "文件存在，准备上传" + file.getPath());
                        MultipartBody.Builder
                                builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        builder.addFormDataPart("user_photo", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
                        try {
                            MultipartBody
                                    body = builder.build();
                            Request request = new Request.Builder()
                                    .url("http://upload.example:8082/labelapp/uploadBackground.php")
                                    .post(body)
                                    .addHeader("charset", "utf-8")
                                    .build();
                            Response response = client.newCall(request).execute();
                            if(response.isSuccessful()) {
                                LogUtils.info("mainActivity", response.body().string());
                            }
                        } catch (Exception ex) {
                            //　不做处理
                        }
                        // Reached whether the request succeeded or threw, but only after the file
                        // was found.
                        uploadPending = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private AlertDialog.Builder buildCoverWarningDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.str_be_careful)).setIcon(R.drawable.ic_info_black_24dp).setMessage(getString(R.string.str_file_cover));
        return dialog;
    }

    private void openTemplateActivity() {
        Intent intent = new Intent(appContext, TemplateActivity.class);
        intent.putExtra("tag", 100);
        // The template screen gets tag 100, plus "ESC" in receipt mode or "TSC" otherwise.
        intent.putExtra("type", BarcodeUtils.isReceiptMode(this) ? "ESC" : "TSC");
        startActivity(intent);
    }

    /**
     * Copies each canvas view's current state into its matching UnitEntity, together with the
     * paper direction.
     */
    private boolean saveLayoutToEntities() {
        Log.d("mainActivity", "updateLayoutValues: 刷新控件内容");
        resetSelection();
        // The paper direction is stored even when the method returns false below.
        printerParameter.setPaperDirection(printDirection);

        int childCount = canvasLayout.getChildCount();
        // Returns false only when the canvas has no children and no background; a background alone
        // counts as content.
        if (childCount == 0 && canvasLayout.getBackground() == null) {
            return false;
        }

        // Child i of canvasLayout is written into printerParameter.getUnit().get(i). The unit list
        // must therefore hold one entry per child, in the same order. Adding, removing or
        // reordering a child without doing the same to the unit list writes fields into the wrong
        // entity.
        for (int i = 0; i < childCount; i++) {
            View child = canvasLayout.getChildAt(i);
            // The view tag decides the cast below. A child tagged "TEXT" must be a DragTextView,
            // "TABLE" a ScaleTableView, and the other known tags ScalableImageView. A child with
            // any other tag, or none, is skipped and its entity left unchanged.
            String tag = (String) child.getTag();
            if ("TEXT".equals(tag)) {
                DragTextView textView = (DragTextView) child;
                UnitEntity textEntity = printerParameter.getUnit().get(i);
                textEntity.setContent(textView.getText().toString());
                textEntity.setFontSize(DensityUtils.pxToFontSize(this, textView.getTextSize()));
                textEntity.setFontStyle(textView.getFontStyle());
                textEntity.setFontType(textView.getFontType());
                textEntity.setX((int) DensityUtils.pxToUnit(this, textView.getX()));
                textEntity.setY((int) DensityUtils.pxToUnit(this, textView.getY()));
                textEntity.setScaleY(textView.getScaleY());
                textEntity.setScaleX(textView.getScaleX());
                textEntity.setDegree(textView.getRotation());
            } else if ("BARCODE".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) child;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setCodeType(imageView.getBarcodeType());
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                entity.setShowContent(imageView.isShowContent());
                entity.setCode(imageView.getBarcodeNumber());
                if (imageView.getImageBitmap() != null) {
                    // Size is stored only when a bitmap exists; without one, the entity keeps its
                    // earlier width and height. Pixel values are converted to units and truncated
                    // to int.
                    entity.setViewWidth((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getWidth()));
                    entity.setViewHeight((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getHeight()));
                }
                entity.setScaleX(imageView.getScaleX());
                entity.setScaleY(imageView.getScaleY());
                entity.setDegree(imageView.getDegree());
            } else if ("QRCODE".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) child;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setCodeType(imageView.getBarcodeType());
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                entity.setCode(imageView.getBarcodeNumber());
                if (imageView.getImageBitmap() != null) {
                    entity.setViewWidth((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getWidth()));
                    entity.setViewHeight((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getHeight()));
                }
                entity.setScaleX(imageView.getScaleX());
                entity.setScaleY(imageView.getScaleY());
                entity.setDegree(imageView.getDegree());
            } else if ("PICTURE".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) child;
                UnitEntity memberEntity = printerParameter.getUnit().get(i);
                int px = (int) DensityUtils.pxToUnit(this, imageView.getX());
                int py = (int) DensityUtils.pxToUnit(this, imageView.getY());
                memberEntity.setX(px);
                memberEntity.setY(py);
                if (imageView.getImageBitmap() != null) {
                    memberEntity.setViewWidth((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getWidth()));
                    memberEntity.setViewHeight((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getHeight()));
                }
                memberEntity.setScaleX(imageView.getScaleX());
                memberEntity.setScaleY(imageView.getScaleY());
                memberEntity.setDegree(imageView.getDegree());
            } else if ("RESIMAGE".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) child;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                if (imageView.getImageBitmap() != null) {
                    entity.setViewWidth((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getWidth()));
                    entity.setViewHeight((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getHeight()));
                }
                entity.setScaleX(imageView.getScaleX());
                entity.setScaleY(imageView.getScaleY());
                entity.setDegree(imageView.getDegree());
            } else if ("GRAPH".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) child;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                Bitmap bmp = imageView.getImageBitmap();
                if (bmp != null) {
                    entity.setViewWidth((int) DensityUtils.pxToUnit(this, bmp.getWidth()));
                    entity.setViewHeight((int) DensityUtils.pxToUnit(this, bmp.getHeight()));
                }
                entity.setScaleX(imageView.getScaleX());
                entity.setScaleY(imageView.getScaleY());
                entity.setDegree(imageView.getDegree());
            } else if ("TABLE".equals(tag)) {
                ScaleTableView imageView = (ScaleTableView) child;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                entity.setTableList(imageView.getTableList());
                entity.setRowHeightList(imageView.getRowHeightList());
                entity.setColWidthList(imageView.getColWidthList());
                entity.setTableLine(imageView.getLineWidth());
                entity.setSelectMode(imageView.getCurrentSelectMode());
                // While the flag is set, every table in this pass gets a fresh name made of "hs-",
                // the current millisecond count and ".bin". Otherwise the name the view already
                // holds is kept.
                // The child's index is added to the count, so two tables saved in the same
                // millisecond get different names.
                if (regenerateTableFileName) {
                    entity.setTableFileName("hs-" + (System.currentTimeMillis() + i) + ".bin");
                } else {
                    entity.setTableFileName(imageView.getFileName());
                }
            }
        }
        // The flag covers one save only. It is cleared after the loop, so later saves keep the
        // names held by the table views.
        if (regenerateTableFileName) {
            regenerateTableFileName = false;
        }

        return true;
    }

    /**
     * Captures the canvas on a pool thread and posts message 1900 once the bitmap is marked ready.
     */
    private void generatePreview() {
        resetSelection();
        // Cleared before the task starts, so a flag left from an earlier preview cannot end the
        // wait early.
        bitmapReady = false;
        threadPool = BackgroundExecutor.getInstance();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    previewBitmap = captureBitmap();
                    // After captureBitmap the worker polls every 100 ms, with no time limit, until
                    // other code sets bitmapReady.
                    while (!bitmapReady) {
                        Thread.sleep(100);
                        Log.d("mainActivity", "run: 正在获取预览图片，稍等...");
                    }
                    // Reset before posting 1900 so the next preview starts from false. An
                    // interrupt skips the message entirely.
                    bitmapReady = false;
                    messageHandler.obtainMessage(1900).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPreviewLayout() {
        // pageMode moves from its initial 1050 to 1040 while the preview is shown.
        pageMode = 1040;
        // The edit and connect buttons stop responding while the preview covers the editor.
        shopButton.setClickable(false);
        connectButton.setClickable(false);
        previewLabelImage.setImageBitmap(previewBitmap);
        activityPreviewLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps each view's layout space, so the editor keeps its size while hidden.
        canvasLayout.setVisibility(View.INVISIBLE);
        templateTab.setVisibility(View.INVISIBLE);
        previewTab.setVisibility(View.INVISIBLE);
        stateTab.setVisibility(View.INVISIBLE);
        customTab.setVisibility(View.INVISIBLE);

        // The panels are disabled as well as hidden. setEnabled on a LinearLayout does not disable
        // its children.
        templateTab.setEnabled(false);
        previewTab.setEnabled(false);
        stateTab.setEnabled(false);
        customTab.setEnabled(false);
    }

    /**
     * 返回编辑页面，恢复各布局并回收预览图片
     */
    private void editPage() {
        // Restores the page mode used while editing.
        pageMode = 1050;
        shopButton.setClickable(true);
        connectButton.setClickable(true);
        canvasLayout.setVisibility(View.VISIBLE);
        activityPreviewLayout.setVisibility(View.GONE);
        templateTab.setVisibility(View.VISIBLE);
        previewTab.setVisibility(View.VISIBLE);
        stateTab.setVisibility(View.VISIBLE);
        customTab.setVisibility(View.VISIBLE);
        templateTab.setEnabled(true);
        previewTab.setEnabled(true);
        stateTab.setEnabled(true);
        customTab.setEnabled(true);
        bitmapReady = false;
        // The preview is recycled only once and then set to null, so a second call skips it.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            Log.d("mainActivity", "editPage: 回收预览图片");
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    private void disableDrawingCache() {
        int childCount = canvasLayout.getChildCount();
        canvasLayout.setDrawingCacheEnabled(false);
        canvasLayout.buildDrawingCache();
        for (int i = 0; i < childCount; i++) {
            canvasLayout.getChildAt(i).setDrawingCacheEnabled(false);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest sp. At scaledDensity 3, 46 px gives 15
     * and 47 px gives 16.
     */
    private int pxToSp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

    /**
     * 查询第一列的值，无结果时返回1
     */
    private int queryValue(String name, String[] args) {
        Cursor cursor = db.PrinterSettings.query(this, name, args);
        // With no row the value defaults to 1. A non-numeric first column makes parseInt throw.
        int value = cursor.moveToFirst() ? Integer.parseInt(cursor.getString(0)) : 1;
        cursor.close();
        // The cursor and the settings store are both closed on every normal return.
        db.PrinterSettings.close();
        return value;
    }

    private Bitmap rotateBitmap(Bitmap bmCanvas, Matrix matrix) {
        // rotation counts quarter turns: 1 gives 90°, 3 gives 270°. setRotate replaces whatever
        // the matrix held before.
        matrix.setRotate(printDirection * 90);
        return Bitmap.createBitmap(bmCanvas, 0, 0, bmCanvas.getWidth(),
                bmCanvas.getHeight(), matrix, true);
    }

    /**
     * 获取图片
     *
     * @param view
     * @return
     */
    public static Bitmap viewToBitmap(View view) {
        // The old cache is dropped so the new measurement is used. UNSPECIFIED specs let the view
        // take its natural size, and layout at (0, 0) gives it that size even when it is not
        // attached. The returned bitmap is the view's own drawing cache.
        view.destroyDrawingCache();
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 函数功能 创建条形码
     *
     * @param text   输入的条形码内容
     * @param format 条形码格式(CODE_128/CODE_93等)
     * @param showText 是否在条码下方绘制内容文字
     * @return 生成失败时返回null
     */
    private Bitmap createBitmap(String text, BarcodeFormat format,
                                int codeWidth, int codeHeight, float degree, boolean showText) {
        Bitmap bitmap = null;
        // Without a format no matrix can be built, so the user is told and null is returned.
        if (null == format) {
            ToastUtils.show(this, getString(R.string.str_barcode_error));
            return null;
        }
        // 判断条码格式
        if (format == BarcodeFormat.EAN_8 || format == BarcodeFormat.EAN_13 ||
                format == BarcodeFormat.UPC_A || format == BarcodeFormat.ITF) {
            LogUtils.v("mainActivity", "???? mRegex = " + barcodePattern + "\tcode = " + text);
            if (!utils.BarcodeUtils.matchesPattern(text, barcodePattern)) {
                ToastUtils.show(this, getString(R.string.str_barcode_number_error));
                return null;
            }
        }
        // 配置参数
        Map<EncodeHintType, Object> hints = new HashMap<>(3);
        // UTF-8 lets non-ASCII content such as Chinese text be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // PDF417不设置容错级别
        if (format != BarcodeFormat.PDF_417) {
            hints.put(EncodeHintType.ERROR_CORRECTION,
                    ErrorCorrectionLevel.L
            );
        }// 容错级别 L
        // margin表示二维码的白色边框大小
        hints.put(EncodeHintType.MARGIN, 1);
        // 生成条码矩阵图片
        BitMatrix result = null;
        try {
            result = new MultiFormatWriter().encode(text, format,
                    codeWidth, codeHeight, hints);
            //修改条码的高度，与pdf417的高有关
            if (format == BarcodeFormat.PDF_417) {
                // A PDF417 matrix can differ from the requested size, so the pixel buffer and
                // bitmap take the matrix's real size. Other formats keep the requested size and
                // read only that area of the matrix.
                codeWidth = result.getWidth();
                codeHeight = result.getHeight();
            }
        } catch (WriterException e) {

            e.printStackTrace();

        }
        // Pixels are stored row by row, so (x, y) sits at y * codeWidth + x. With a width of 200,
        // pixel (5, 2) is index 405. If encoding threw, result stays null and
        // the whole code area is white.
        int[] pixels = new int[codeWidth * codeHeight];
        // 填充像素
        int black = Color.BLACK;
        for (int y = 0; y < codeHeight; y++) {
            for (int x = 0; x < codeWidth; x++) {
                if (result != null && result.get(x, y)) {
                    pixels[y * codeWidth + x] = black;
                } else {
                    pixels[y * codeWidth + x] = Color.WHITE;
                }
            }
        }

        int textHeight = 0;
        // 二维码不用绘制字母
        if (showText) {
            // The text row height comes from the width shared among the characters, with 20 px of
            // side margin. For example, width 300 and 13 digits give 280 / 13 = 21 px. Only linear
            // formats get this row; QR and PDF417 keep textHeight at 0.
            int charWidth = (codeWidth - 20) / text.length();

            if (format != BarcodeFormat.QR_CODE && format != BarcodeFormat.PDF_417) {
                textHeight = charWidth;
            }
        }
        bitmap = Bitmap.createBitmap(codeWidth, codeHeight + textHeight,
                Bitmap.Config.ARGB_8888);
        // 位图得有
        if (bitmap == null) {
            ToastUtils.show(this, getString(R.string.str_open_failure));
            return null;
        }
        Paint paint = new Paint();

        // For non-QR codes the canvas is filled white first, so the text row is white. The module
        // pixels are then written on top, and the text is drawn last, centred, with its baseline
        // on the bottom edge.
        if (format != BarcodeFormat.QR_CODE) {
            paint.setAntiAlias(true);
            paint.setTextSize(textHeight);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            bitmap.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);
            canvas.drawText(text, bitmap.getWidth() / 2, bitmap.getHeight(), paint);
        } else {
            bitmap.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);
        }

        // Rotation uses a new bitmap with filtering; width and height swap at 90° and 270°.
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * 把画布绘制成位图并按打印方向旋转
     */
    private Bitmap createCanvasBitmap(boolean isSend, Bitmap background) {
        LogUtils.d("mainActivity", "getBitmap: gap ==" + gap / gapScale);
        LogUtils.i("mainActivity", "create a bitmap");
        canvasLayout.buildDrawingCache();
        int width = canvasLayout.getWidth();
        int height = canvasLayout.getHeight();
        // When sending with a background image, the image is swapped for plain white so it does
        // not reach the printed bitmap. It is set back once drawing is done.
        if (isSend && null != background) {
            //去除图片的显示
            canvasLayout.setBackgroundResource(0);
            canvasLayout.setBackgroundColor(Color.WHITE);
        }

        // RGB_565 has no alpha channel, so the captured canvas is always opaque.
        Bitmap bmCanvas = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565); // 得到画布对象
        Canvas canvas = new Canvas(bmCanvas); // 把画布加载到系统画布里，用于创建位图
        if (isSend && null != background) {
            canvasLayout.draw(canvas);
            //将白色背景去掉
            canvasLayout.setBackgroundResource(0);

            canvasLayout.setBackground(new BitmapDrawable(getResources(), background));

        } else {
            canvasLayout.draw(canvas);

        }
        Bitmap rotated = rotateBitmap(bmCanvas, new Matrix());

        // Marks that a bitmap for printing or preview has been made; editPage clears it.
        bitmapReady = true;
        return rotated;
    }

    @NonNull
    private DragTextView addTextFromIntent(Intent data) {
        // Size defaults to 24 and style to NORMAL. The view starts at (0, 0), so the unit is
        // created with those coordinates.
        final DragTextView tempText = createTextView(data.getStringExtra("text"),
                data.getIntExtra("size", 24), data.getIntExtra("style", Typeface.NORMAL),
                data.getStringExtra("type"), 1, 1, 0);

        // The printer unit always starts with rotation 0 and the simplified Chinese font type,
        // whatever font the view shows.
        final UnitEntity unit = PrinterUtil.createTextUnit(data.getStringExtra("text"),
                data.getIntExtra("size", 24),
                LabelCommand.ROTATION.ROTATION_0.getValue(), LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE.getValue(),
                ((int) tempText.getX()), ((int) tempText.getY()), 1, 1, 3, data.getBooleanExtra("Recursion", false),
                data.getIntExtra("recursion_edit", 0));

        unit.setFontStyle(data.getIntExtra("style", Typeface.NORMAL));
        unit.setFontType(data.getStringExtra("type"));


        // setExcel(false) is called only when the intent is not an Excel one. An Excel intent
        // without a parcel leaves the unit's flag as created.
        if (data.getBooleanExtra("is_excel", false)) {

            excelModel = data.getExtras().getParcelable("excel");
            if (null != excelModel) {
                saveExcelToUnit(unit);
                LogUtils.d("mainActivity", "onActivityResult: " + excelModel.toString());
            }

        } else {
            unit.setExcel(false);
        }

        printerParameter.getUnit().add(unit);

        tempText.setDoubleClickListener(new DragTextView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                // While barcodeDialogShowing is set, another edit dialog is open, so double clicks
                // are ignored.
                if (!barcodeDialogShowing) {

                    showEditTextDialog(v, unit);
                }
            }
        });


        canvasLayout.addView(tempText);
        return tempText;
    }

    private DragTextView createTextView(String text, int size, int style, String type, int scaleX, int scaleY,
                                        float degree) {
        return createTextViewAt(text, size, style, type, scaleX, scaleY, 0, 0, degree);
    }

    private DragTextView createTextViewAt(String text, int size, int style, String type, int scaleX, int scaleY,
                                          int x, int y, float degree) {
        // 获取字体格式
        Typeface typeface = FontTypefaceUtil.getTypeface(MainActivity.appContext, type);
        final DragTextView tempText = new DragTextView(MainActivity.appContext);

        tempText.setTypeface(typeface, style);
        tempText.setFontStyle(style);
        tempText.setFontType(type);
        tempText.setText(text);
        tempText.setScaleX(scaleX);
        tempText.setScaleY(scaleY);

        tempText.setTextColor(getResources().getColor(R.color.black));
        tempText.setX(x);
        tempText.setY(y);

        // 设置字体大小
        tempText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        // Setting a click listener, even an empty one, makes the view clickable.
        tempText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tempText.setTag("TEXT");
        return tempText;
    }

    @Nullable
    private ScalableImageView createBarcodeView(final BarcodeFormat format, String code, int barcodeWidth,
                                                int barcodeHeight, float scaleX, float scaleY, float degree,
                                                BarcodeInfo resultCodeHolder, boolean showContent) {
        // 按条码格式补齐内容
        if (format == BarcodeFormat.UPC_A) {
            // UPC-A is handled as EAN-13 with a leading zero, and that zero is removed afterwards.
            // The stored and encoded number is the adjusted code, not the raw input.
            String upca = utils.BarcodeUtils.fixEan13("0" + code);
            code = upca.substring(1, upca.length());
        }
        if (format == BarcodeFormat.EAN_8) {
            // Five zeros are put in front of the EAN-8 digits before the EAN-13 helper runs; seven
            // data digits become twelve.
            code = utils.BarcodeUtils.fixEan13Stripped("00000" + code);
        }
        if (format == BarcodeFormat.EAN_13) {
            code = utils.BarcodeUtils.fixEan13(code);
        }
        if (format == BarcodeFormat.ITF) {
            // ITF encodes digits in pairs, so the content must have an even number of digits.
            code = utils.BarcodeUtils.padEven(code);
        }
        Bitmap barcodeBitmap = createBitmap(code, format, barcodeWidth, barcodeHeight, degree, showContent); // 生成矩形条码

        final ScalableImageView imageView;
        // The numeric type passed to ScalableImageView is 2 for QR, 3 for PDF417 and 1 for all
        // linear formats.
        if (format == BarcodeFormat.QR_CODE) {
            imageView = new ScalableImageView(this, 2, null, canvasLayout);
        } else if (format == BarcodeFormat.PDF_417) {
            imageView = new ScalableImageView(this, 3, null, canvasLayout);

        } else {
            imageView = new ScalableImageView(this, 1, null, canvasLayout);
        }
        imageView.setBarcodeNumber(code);
        imageView.setShowContent(showContent);
        imageView.setScaleX(scaleX);
        imageView.setScaleY(scaleY);
        // When generation fails the view is still returned, just without an image.
        if (null != barcodeBitmap) {
            imageView.setImageBitmap(barcodeBitmap);
        }

        imageView.setDegree(degree);
        applyBarcodeType(format, resultCodeHolder, imageView);

        imageView.setDoubleClickListener(new ScalableImageView.OnDoubleClickListener() {

            @Override
            public void onDoubleClick(View v) {
                // 前一次关闭完毕才能进行下一次
                if (!barcodeDialogShowing) {
                    if (format == BarcodeFormat.QR_CODE) {
                        showQrCodeDialog(imageView);
                    } else if (format == BarcodeFormat.PDF_417) {
                        showPdf417Dialog(imageView);
                    } else {
                        showBarcodeDialog(imageView, format);
                    }
                }
            }
        });
        return imageView;
    }

    /**
     * 输入文件名并保存标签
     */
    private void showSaveDialog(final int index, int position) {
        // isSaving is set even when there is nothing to save.
        isSaving = true;
        if (!saveLayoutToEntities()) {
            ToastUtils.show(MainActivity.appContext, getString(R.string.str_save_failure_not_content));
        } else {
            resetSelection();
            if (threadPool == null) {
                threadPool = BackgroundExecutor.getInstance();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.dialog_input_save_name, null);
            final EditText nameEdit = ((TextInputLayout) view.findViewById(R.id.til_input_save_name))
                    .getEditText();
            nameEdit.setText(templateName);
            if (uploadPending) {
                // 根据标签尺寸生成默认文件名
                String size = pageSizeText.getText().toString().trim().split(":")[1];
                if (printerType.toString().equals("TSC")) {
                    nameEdit.setText(size.split(" x ")[0] + "mmx" + size.split(" x ")[1] + "mm"
                            + fileNames.get(index).substring(0, fileNames.get(index).length() - 2) + "@" + (position / 2 + 1));
                } else {
                    nameEdit.setText(size.split(" x ")[0] + "mm"
                            + fileNames.get(index).substring(0, fileNames.get(index).length() - 2) + "@"
                            + (position / 2 + 1));
                }
            }
            builder.setView(view);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String fileName = nameEdit.getText().toString();
                    if (TextUtils.isEmpty(fileName)) {
                        ToastUtils.show(MainActivity.appContext,
                                MainActivity.this.getString(R.string.str_save_file_name_cannot_empty));
                    } else if (!utils.BarcodeUtils.checkFileName(MainActivity.appContext, fileName)) {
                        try {
                            if (MainActivity.this.saveAsPlist) {
                                // Success is reported only when the plist was written and the name
                                // differs from the current path.
                                if (PrinterUtil.saveTscParameter(MainActivity.appContext, MainActivity.printerParameter,
                                        fileName + ".plist", true)
                                        && !fileName.equals(MainActivity.templateName)) {
                                    ToastUtils.show(MainActivity.appContext,
                                            MainActivity.this.getString(R.string.str_save_success));
                                } else {
                                    ToastUtils.show(MainActivity.appContext,
                                            MainActivity.this.getString(R.string.str_save_failure));
                                }
                            } else if (MainActivity.this.printerType == ToastUtils.LabelType.TSC) {
                                // 同名文件已存在时先确认覆盖
                                if (MainActivity.this.fileExists(FilePaths.dedicatedDir + File.separator + fileName + ".plist")
                                        && !fileName.equals(MainActivity.templateName)) {
                                    // In this TSC branch the buttons are swapped: the positive
                                    // button only closes the dialog, and the negative button
                                    // overwrites the file.
                                    MainActivity.this.buildCoverWarningDialog()
                                            .setPositiveButton(R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).setNegativeButton(R.string.sure,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface confirmDialog, int button) {
                                                            try {
                                                                // The order is data file, canvas PNG, then
                                                                // uploadLabelFiles, so both files are written
                                                                // before the upload starts.
                                                                MainActivity.this.saveTscPlistFile(fileName);
                                                                MainActivity.this.saveBitmap(FilePaths.dedicatedDir, fileName + ".png");
                                                                MainActivity.this.uploadLabelFiles(index, fileName);
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).show();
                                } else {
                                    MainActivity.this.saveTscPlistFile(fileName);
                                    MainActivity.this.saveBitmap(FilePaths.dedicatedDir, fileName + ".png");
                                    MainActivity.this.uploadLabelFiles(index, fileName);
                                }
                            } else if (MainActivity.this.printerType == ToastUtils.LabelType.ESC) {
                                if (MainActivity.this.fileExists(FilePaths.dedicatedDir + File.separator + fileName + ".plist")
                                        && !fileName.equals(MainActivity.templateName)) {
                                    MainActivity.this.buildCoverWarningDialog()
                                            .setNegativeButton(R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).setPositiveButton(R.string.sure,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface confirmDialog, int button) {
                                                            try {
                                                                MainActivity.this.saveEscPlistFile(fileName);
                                                                MainActivity.this.saveBitmap(FilePaths.dedicatedDir, fileName + ".png");
                                                                MainActivity.this.uploadLabelFiles(index, fileName);
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).show();
                                } else {
                                    MainActivity.this.saveEscPlistFile(fileName);
                                    MainActivity.this.saveBitmap(FilePaths.dedicatedDir, fileName + ".png");
                                    MainActivity.this.uploadLabelFiles(index, fileName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * 处理选图与裁剪的返回结果
     */
    private void onPhotoResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        if (data != null) {
            uri = data.getData();
        }
        // Falls back to the stored imageUri when the result carries no data URI.
        if (uri == null) {
            uri = imageUri;
        }
        if (uri == null) {
            ToastUtils.show(this, getString(R.string.str_get_photo_failure));
        } else {
            switch (requestCode) {
                case 1004: {
                    // 选图后进入裁剪
                    imageUri = uri;
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(uri, "image/*");
                    cropIntent.putExtra("crop", "true");
                    // The crop result is written to createImageUri instead of being returned in
                    // the intent. Case 1005 therefore reads it back from createImageFile.
                    cropIntent.putExtra("return-data", false);
                    cropIntent.putExtra("output", createImageUri());
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
                    startActivityForResult(cropIntent, 1005);
                    break;
                }
                case 1005:
                    // 裁剪完成，把图片加到画布
                    try {
                        ScalableImageView imageView = new ScalableImageView(this, canvasLayout);
                        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(canvasLayout.getWidth(),
                                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
                        InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(createImageFile()));
                        photoBitmap = BitmapFactory.decodeStream(inputStream);
                        if (null != inputStream) {
                            inputStream.close();
                        }
                        // algorithm 1 converts to grayscale and 2 binarizes; any other
                        // value keeps the decoded photo.
                        if (algorithm == 1) {
                            photoBitmap = PermissionUtils2.grayscale(photoBitmap);
                        } else if (algorithm == 2) {
                            photoBitmap = PermissionUtils2.binarize(photoBitmap);
                        }
                        imageView.setImageBitmap(photoBitmap);
                        imageView.setTag("PICTURE");
                        canvasLayout.addView(imageView);
                        // The previous selection is cleared before the new picture is attached.
                        resetSelection();
                        markSelected(imageView);
                        // The coordinates are read only after markSelected, so the unit gets the
                        // view's placed position.
                        int x = (int) imageView.getX();
                        int y = (int) imageView.getY();
                        UnitEntity unit = PrinterUtil.createPictureUnit(createImageFile().getPath(), x, y);
                        printerParameter.addUnit(unit);
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private void openPrinterPort(int portType, String address, int id) throws RemoteException {
        // Port 1 is closed first while linkState is LINKED, so the port is reopened from a closed
        // state.
        if (appState.linkState == App.LINKED && printerService != null) {
            try {
                printerService.closePort(1);
                connectButton.setBackgroundResource(R.mipmap.disconn);
                appState.linkState = App.DISLINK;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without a configured port nothing is opened. printerService is not checked for null here.
        if (isPortConfigured()) {
            int result = printerService.openPort(1, portType, address, id);
            // openPort's return value is used as an index into ERROR_CODE.values(), so 0 maps to
            // the first constant.
            handleErrorCode(GpCom.ERROR_CODE.values()[result]);
        }
    }


    private void setBackgroundBitmap(Bitmap bitmap) {
        canvasLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
        // Keeps a reference to the bitmap currently set as the canvas background.
        backgroundBitmap = bitmap;
    }

    /**
     * 把图形视图转为图片加到画布
     */
    private void addGraphView(View view, int width, int height, int lineWidth, int shapeType) {
        if (view != null) {
            Bitmap bitmap = viewToBitmap(view);
            ScalableImageView imageView = new ScalableImageView(appContext, canvasLayout);
            // The graph image starts at 150 x 150 at (0, 0); a null view adds nothing.
            imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(150, 150, 0, 0));
            imageView.setImageBitmap(bitmap);
            imageView.setTag("GRAPH");
            canvasLayout.addView(imageView);
            resetSelection();
            markSelected(imageView);
            UnitEntity unit = PrinterUtil.createGraphUnit(shapeType, width, height, lineWidth,
                    (int) imageView.getX(), (int) imageView.getY());
            printerParameter.addUnit(unit);
        }
    }

    /**
     * Opens the edit dialog for an existing barcode or QR element; view is cast to
     * ScalableImageView and its entity seeds the checkboxes, text and type. Only one instance is
     * tracked at a time through barcodeDialogShowing, which the dismiss listener clears.
     */
    private void showBarcodeDialog(final View view, final BarcodeFormat format) {
        barcodeDialogShowing = true;
        View dialogView = View.inflate(MainActivity.this, R.layout.dialog_add_barcode, null);
        barcodeInput = dialogView.findViewById(R.id.etBarcode);
        excelCheckBox = dialogView.findViewById(R.id.dialog_code_excel_check);
        excelNameText = dialogView.findViewById(R.id.dialog_code_excel_name);
        final CheckBox showCheckBox = dialogView.findViewById(R.id.cb_showDescText);
        final CheckBox recursionCheckBox = dialogView.findViewById(R.id.change_bar_recursion);
        final EditText recursionEdittext = dialogView.findViewById(R.id.change_bar_recursion_edit);
        final Spinner spinner = dialogView.findViewById(R.id.dialogBarSpinner);
        final ScalableImageView scalableImageView = (ScalableImageView) view;
        final Button resetButton = dialogView.findViewById(R.id.dialogBarReset);
        Button backButton = dialogView.findViewById(R.id.dialogBarBack);
        Button sureButton = dialogView.findViewById(R.id.dialogBarSure);
        recursionEdittext.setVisibility(View.GONE);
        final UnitEntity entity = scalableImageView.getEntity();
        if (entity != null) {
            if (entity.isExcel()) {
                copyExcelFromEntity(entity);
                excelCheckBox.setChecked(true);
                excelNameText.setText(new File(entity.getExcelPath()).getName());
                excelNameText.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);
                LogUtils.debug("mainActivity", "buildCreateQrCodeDialog: " + excelModel.toString());
            } else {
                excelCheckBox.setChecked(false);
                excelNameText.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
            }
        } else {
            excelCheckBox.setChecked(false);
            excelNameText.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
        }
        // 导入EXCEL
        excelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    excelNameText.setVisibility(View.VISIBLE);
                    resetButton.setVisibility(View.VISIBLE);
                    recursionCheckBox.setChecked(false);
                    // Changing the selection fires onItemSelected, so the type, hint and filters
                    // are reapplied along with the switch.
                    spinner.setSelection(5);
                    isSelectingRow = true;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // 1600 is the request code the chosen file comes back under in the activity
                    // result.
                    startActivityForResult(intent, 1600);
                } else {
                    excelModel = null;
                    excelNameText.setVisibility(View.GONE);
                    resetButton.setVisibility(View.GONE);
                }
            }
        });
        // 序列号CheckBox
        recursionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    recursionEdittext.setVisibility(View.VISIBLE);
                    excelCheckBox.setChecked(false);
                } else {
                    recursionEdittext.setVisibility(View.GONE);
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyExcelReset(entity);
            }
        });
        if (format == BarcodeFormat.EAN_8 || format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A ||
                format == BarcodeFormat.ITF || format == BarcodeFormat.CODE_39) {
            barcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            barcodeInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        int selection = 0;
        if (entity.isRecursion()) {
            recursionCheckBox.setChecked(true);
            recursionEdittext.setText("" + entity.getRecursion_num());
        } else {
            recursionCheckBox.setChecked(false);
        }
        if (view != null) {
            showCheckBox.setChecked(scalableImageView.isShowContent());
            String contents = scalableImageView.getBarcodeNumber();
            LogUtils.debug("mainActivity", "scalableImageView.getBarcodeNumber()=" + scalableImageView.getBarcodeNumber());
            if (format == BarcodeFormat.EAN_8 || format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A) {
                // For these formats the stored number has one more trailing character than the
                // user typed. It is dropped here, and on save renderBarcode() runs the digits through
                // BarcodeUtils again.
                String content = contents.substring(0, contents.length() - 1);
                barcodeInput.setText(content);
                // The cursor position is the stored length minus one, which matches the shortened
                // text just set.
                barcodeInput.setSelection(scalableImageView.getBarcodeNumber().length() - 1);
            } else {
                barcodeInput.setText(contents);
                barcodeInput.setSelection(contents.length());
            }
            selection = barcodeTypeFromName(scalableImageView.getBarcodeType());
        }
        // A one-element array lets the anonymous listener flip the flag. The first selection
        // callback, from the initial setSelection, keeps the prefilled code; every later type
        // change empties the input.
        final boolean[] setNull = new boolean[]{true};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.debug("mainActivity", "onItemSelected: 选择困难症");
                if (!setNull[0]) {
                    barcodeInput.setText("");
                } else {
                    setNull[0] = false;
                }
                applyBarcodeType(position);
                barcodeInput.setHint(barcodeLimitHint);
                if (barcodeDigits != -1) {
                    barcodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(barcodeDigits)});
                    barcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    if (barcodeFormat == BarcodeFormat.CODE_39) {
                        barcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        barcodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    } else if (barcodeFormat == BarcodeFormat.CODE_128) {
                        barcodeInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        barcodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    }
                    EditTextUtils.limitLength(MainActivity.this, barcodeInput, 1, 30);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This repeats the listener's work directly, because the spinner delivers its selection
        // callback later, after layout. Hint, length filter and input type must already fit the
        // current type when the dialog first appears.
        applyBarcodeType(selection);
        spinner.setSelection(selection);
        barcodeInput.setHint(barcodeLimitHint);
        if (barcodeDigits != -1) {
            barcodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(barcodeDigits)});
            barcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            if (barcodeFormat == BarcodeFormat.CODE_39) {
                barcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                barcodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            } else if (barcodeFormat == BarcodeFormat.CODE_128) {
                barcodeInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                barcodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            }
            EditTextUtils.limitLength(MainActivity.this, barcodeInput, 1, 30);
        }
        barcodeInput.setSelection(barcodeInput.length());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String contents = barcodeInput.getText().toString();
                    if (TextUtils.isEmpty(contents)) {
                        ToastUtils.show(appContext, getString(R.string.str_please_input_content));
                    } else {
                        // A barcodeDigits value of -1 means variable length; otherwise the input
                        // must be exactly that many characters.
                        if (barcodeDigits != -1 && contents.length() != barcodeDigits) {
                            ToastUtils.show(appContext, getString(R.string.str_please_input_length_content));
                        } else {
                            scalableImageView.setShowContent(showCheckBox.isChecked());
                            final int len = contents.length();
                            // Integer division happens first, so paperWidth / (labelWidth * 8) is
                            // truncated before scaling. For example, 12 characters, paperWidth 384
                            // and labelWidth 48 give 384 / 384 = 1, then (int) (12 * 2.31) = 27,
                            // then 27 * 8 = 216 wide and 216 / 3 = 72 high.
                            final int widthBarLen = (int) (len * 2.31 * (MainActivity.paperWidth / (labelWidth * 8))) * 8;
                            final int heightBarLen = widthBarLen / 3;
                            if (recursionCheckBox.isChecked()) {
                                if (!recursionEdittext.getText().toString().trim().matches("\\d{1,9}")) {
                                    Toast.makeText(appContext, getString(R.string.str_please_enter_serial_number), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                entity.setRecursion(true);
                                // The field was checked just above to hold 1 to 9 digits, so parseInt takes it.
                                entity.setRecursion_num(Integer.parseInt(recursionEdittext.getText().toString().trim()));
                            } else {
                                entity.setRecursion(false);
                                entity.setRecursion_num(-1);
                            }
                            Intent intent = null;
                            // barcodeOnly tells renderBarcode() to clear the Excel flag on an existing
                            // element when no intent is passed.
                            if (!excelCheckBox.isChecked()) {// 取消
                                barcodeOnly = true;
                            } else {
                                if (excelModel != null) {
                                    LogUtils.debug("mainActivity", "onClick: " + excelModel.toString());
                                    intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("result", excelModel);
                                    intent.putExtras(bundle);
                                }
                            }
                            // intent is null when Excel is unchecked or no file model was loaded.
                            renderBarcode(view, barcodeFormat, contents, widthBarLen, heightBarLen, 1, 1, showCheckBox.isChecked(), recursionCheckBox.isChecked(), entity.getRecursion_num(), !excelCheckBox.isChecked() ? null : intent);
                            String code = formatBarcode(MainActivity.this.barcodeFormat, contents);
                            entity.setCode(code);
                            // These fields are bound to this dialog instance and are cleared once
                            // the element is updated. The next showBarcodeDialog call binds them
                            // again.
                            excelModel = null;
                            excelNameText = null;
                            excelCheckBox = null;
                            barcodeInput = null;
                            dialog.dismiss();
                        }
                    }
                } catch (WriterException exception) {
                    exception.printStackTrace();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The flag is cleared here, not in the buttons, so Back, Sure and any other dismissal all
        // reset it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                barcodeDialogShowing = false;
            }
        });
    }

    /**
     * With v null this builds a new element, adds its entity to printerParameter and its view to
     * canvasLayout. Otherwise it redraws the given view in place. Contents are normalised per
     * format first.
     */
    private void renderBarcode(final View v, BarcodeFormat barcodeFormat, String barcodeContents, int widthBarLen, int heightBarLen, float scaleX, float scaleY, boolean showText, boolean recursion, int recursion_num, Intent intent) throws WriterException {
        final BarcodeInfo resultHolder = new BarcodeInfo();
        // A leading "0" lets the EAN-13 helper handle 11 UPC-A digits as 12. The zero is removed
        // again afterwards.
        if (barcodeFormat == BarcodeFormat.UPC_A) {
            barcodeContents = BarcodeUtils.fixEan13("0" + barcodeContents);
            barcodeContents = barcodeContents.substring(1, barcodeContents.length());
        }
        if (barcodeFormat == BarcodeFormat.EAN_8) {
            // Seven EAN-8 digits plus five zeros make 12 characters for the stripped EAN-13
            // helper.
            barcodeContents = BarcodeUtils.fixEan13Stripped("00000" + barcodeContents);
        }
        if (barcodeFormat == BarcodeFormat.EAN_13) {
            barcodeContents = BarcodeUtils.fixEan13(barcodeContents);
        }
        if (barcodeFormat == BarcodeFormat.ITF) {
            // ITF encodes digits in pairs, so an odd count is padded.
            barcodeContents = BarcodeUtils.padEven(barcodeContents);
        }
        // codeContents keeps the normalised input. barcodeContents may be replaced below by the
        // text the renderer reports.
        final String codeContents = barcodeContents;
        final ScalableImageView scalableImageView;
        final UnitEntity entity;
        if (v == null) {
            scalableImageView = createBarcodeView(barcodeFormat, barcodeContents, widthBarLen, heightBarLen, scaleX, scaleY, 0, resultHolder, showText);
            if (scalableImageView != null) {
                // createBarcodeView fills resultHolder.text; the entity stores both strings.
                barcodeContents = resultHolder.text;
                if (MainActivity.this.barcodeFormat == BarcodeFormat.QR_CODE) {
                    entity = PrinterUtil.createQrCodeUnit(codeContents, 4, "L", "A", 0, 16, 16, " ", " ", ToastUtils.LabelType.TSC);
                    scalableImageView.setTag("QRCODE");
                } else {
                    entity = PrinterUtil.createBarCodeUnit(codeContents, barcodeContents, 40, 1, 2, 0, 4, 16, 16, " ", " ", recursion, recursion_num);
                    scalableImageView.setTag("BARCODE");
                }
                if (intent != null) {
                    // A new element becomes Excel-bound only when the intent carries "is_excel"
                    // set to true; otherwise it is marked non-Excel.
                    if (intent.getBooleanExtra("is_excel", false)) {
                        excelModel = intent.getParcelableExtra("result");
                        saveExcelToUnit(entity);
                    } else {
                        entity.setExcel(false);
                    }
                }
                scalableImageView.setEntity(entity);
                // The unit list and the canvas are kept in step: one entity per added view.
                printerParameter.getUnit().add(entity);
                canvasLayout.addView(scalableImageView);
                resetSelection();
                // Returns unless "first_barcode" is still pending and either every step in the
                // first group or every step in the second group is already done. Only then is the
                // barcode guide tip shown.
                if ((GuideState.isPending("first_click_bluetooth") || GuideState.isPending("first_in") || GuideState.isPending("first_con_bluetooth") || GuideState.isPending("first_bluetooth_connected") || GuideState.isPending("first_connected_back") || GuideState.isPending("first_setting") || GuideState.isPending("first_setting_printType") || GuideState.isPending("first_setting_receipt_width") || GuideState.isPending("first_setting_back") || GuideState.isPending("first_click_text") || GuideState.isPending("first_text") || GuideState.isPending("first_click_code") || GuideState.isPending("first_click_barcode") || !GuideState.isPending("first_barcode")) && (GuideState.isPending("first_setting_label_size") || GuideState.isPending("first_setting_label_width") || GuideState.isPending("first_setting_label_height") || GuideState.isPending("first_setting_label_gap") || GuideState.isPending("first_click_text") || GuideState.isPending("first_text") || GuideState.isPending("first_click_code") || GuideState.isPending("first_click_barcode") || !GuideState.isPending("first_barcode"))) {
                    return;
                }
                // Posted so it runs after the new view is laid out and the guide can anchor to its
                // position.
                scalableImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        GuideState.guideText = getString(R.string.text_explanation);
                        GuideState.arrowRes = R.mipmap.left_arrow;
                        GuideState.layoutRes = R.layout.first_cancel;
                        GuideState.arrowUp = true;
                        GuideState.anchor = GuideStyle.ANCHOR_BOTTOM;
                        GuideState.fitPosition = GuideStyle.FIT_START;
                        GuideState.xOffset = 0;
                        GuideState.yOffset = 0;
                        showGuideStep(scalableImageView);
                    }
                });
            }
        } else {
            scalableImageView = (ScalableImageView) v;
            entity = scalableImageView.getEntity();
            if (entity != null) {
                // When editing, Excel data is replaced only if the intent carries a model. Without
                // an intent it is cleared only when barcodeOnly was set.
                if (intent != null) {
                    excelModel = intent.getParcelableExtra("result");
                    if (excelModel != null) {
                        saveExcelToUnit(entity);
                        LogUtils.debug("mainActivity", "display: 更改Imageview数据");
                    }
                } else {
                    if (barcodeOnly) {
                        entity.setExcel(false);
                    }
                }
            } else {
                LogUtils.debug("mainActivity", "display: entity is null");
            }
            LogUtils.debug("mainActivity", "display: 更新Scalabel");
            applyBarcodeType(barcodeFormat, resultHolder, scalableImageView);
            // The bitmap is drawn with the view's current rotation and text setting, so those
            // survive the edit.
            scalableImageView.setImageBitmap(createBitmap(barcodeContents, barcodeFormat, widthBarLen, heightBarLen, scalableImageView.getDegree(), scalableImageView.isShowContent()));
            scalableImageView.setBarcodeNumber(barcodeContents);
            scalableImageView.setEntity(entity);
            if (intent != null) {
                if (excelModel != null) {
                    canvasLayout.performClick();
                }
            }
        }
    }


    private void showEditTextDialog(View view, final UnitEntity unitEntity) {
        barcodeDialogShowing = true;
        final View dialogView = View.inflate(MainActivity.this, R.layout.activity_edit_text, null);
        excelNameText = dialogView.findViewById(R.id.text_excel_name);
        barcodeInput = dialogView.findViewById(R.id.edit);
        excelCheckBox = dialogView.findViewById(R.id.text_excel_check);
        Button backBtn = dialogView.findViewById(R.id.back);
        final Button fontStyleBtn = dialogView.findViewById(R.id.font_family);
        final Button fontSizeBtn = dialogView.findViewById(R.id.font_size);
        final Button boldBtn = dialogView.findViewById(R.id.font_bold);
        Button sureBtn = dialogView.findViewById(R.id.sure);
        final Button excelResetBtn = dialogView.findViewById(R.id.text_reset);
        final TextView previewText = dialogView.findViewById(R.id.text);
        /* 用于编辑递增序号 */
        final CheckBox sequence_checkBox = dialogView.findViewById(R.id.text_recursion);
        final EditText sequence_edText = dialogView.findViewById(R.id.recur_num);
        final DragTextView dragTextView = (DragTextView) view;

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        final String content = unitEntity.getContent();
        String sequence = unitEntity.getRecursion_num() + "";
        // One-element arrays let the anonymous listeners below change these values, since captured
        // locals must be effectively final.
        final String[] fontType = {unitEntity.getFontType()};
        final boolean[] isRecursion = {unitEntity.isRecursion()};//用于控制递增的开关
        int fontSize = unitEntity.getFontSize();
        final int[] fontStyle = {unitEntity.getFontStyle()};
        // Bold is read from fontStyle equal to Typeface.BOLD, the value written by the bold
        // button.
        final boolean[] isBold = {fontStyle[0] == Typeface.BOLD};
        final boolean[] isExcel = {unitEntity.isExcel()};//用于控制手动excel的开关
        if (isExcel[0]) {
            copyExcelFromEntity(unitEntity);
            excelCheckBox.setChecked(true);
            excelNameText.setText(new File(unitEntity.getExcelPath()).getName());
            excelNameText.setVisibility(View.VISIBLE);
            excelResetBtn.setVisibility(View.VISIBLE);
        } else {
            excelCheckBox.setChecked(false);
            excelNameText.setVisibility(View.GONE);
            excelResetBtn.setVisibility(View.GONE);
        }
        //设置序号输入框的键盘类型与状态
        sequence_edText.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (isRecursion[0]) {
            sequence_checkBox.setChecked(true);
            sequence_edText.setText(sequence);
        } else {
            sequence_edText.setVisibility(View.GONE);
            sequence_checkBox.setChecked(false);
        }
        /* 预览内容 */
        previewText.setText(content);
        previewText.setTextSize(fontSize);
        // The return value of applyFont replaces the stored font type.
        fontType[0] = FontTypefaceUtil.applyFont(appContext, fontType[0], isBold[0], previewText);
        barcodeInput.setText(content);
        // 实时监听输入框内文字的变化
        barcodeInput.addTextChangedListener(new TextWatcher() {
            // 文本改变前
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // 文本改变中
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputText = String.valueOf(s);
                // Typing content that cannot be incremented unchecks the sequence box, which in
                // turn hides the sequence field through its change listener.
                if (!BarcodeTextUtils.canIncrement(inputText)){
                    sequence_checkBox.setChecked(false);
                }
            }

            // 文本改变后
            @Override
            public void afterTextChanged(Editable s) {
                previewText.setText(s);
            }
        });
        // 选择读取excel文件
        excelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Excel import and sequence increment are mutually exclusive: checking either one
                // unchecks the other.
                if (isChecked) {
                    // 关闭递增模式
                    sequence_checkBox.setChecked(false);
                    // 显示excel的文件名与重置按钮
                    excelNameText.setVisibility(View.VISIBLE);
                    excelResetBtn.setVisibility(View.VISIBLE);
                    isExcel[0] = true;
                    // 打开文件选择，导入Excel文件
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The chosen file arrives in onActivityResult under request code 1600, so the
                    // two values must match.
                    startActivityForResult(intent, 1600);
                } else {
                    isExcel[0] = false;
                    excelNameText.setVisibility(View.GONE);
                    excelResetBtn.setVisibility(View.GONE);
                    // Unchecking discards any workbook loaded in this dialog, so confirming
                    // afterwards marks the unit as non-Excel.
                    excelModel = null;
                }
            }
        });
        // excel重置功能的实现
        excelResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyExcelReset(unitEntity);
            }
        });
        // 编辑文本模式的点击
        sequence_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isRecursion[0] = true;
                    excelCheckBox.setChecked(false);
                    // 显示编辑框
                    sequence_edText.setVisibility(View.VISIBLE);
                } else {
                    isRecursion[0] = false;
                    sequence_edText.setVisibility(View.GONE);
                }
            }
        });
        // 内容不支持递增时取消勾选并提示
        sequence_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentText = previewText.getText().toString().trim();
                if (!BarcodeTextUtils.canIncrement(contentText)) {
                    sequence_checkBox.setChecked(false);
                    Toast.makeText(appContext, getString(R.string.str_is_not_chinese), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 设置字形，相当于 加粗字体
        boldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBold[0]) {
                    isBold[0] = false;
                    fontStyle[0] = Typeface.NORMAL;
                    previewText.setTypeface(Typeface.create(previewText.getTypeface(), Typeface.NORMAL));
                } else {
                    isBold[0] = true;
                    fontStyle[0] = Typeface.BOLD;
                    previewText.setTypeface(Typeface.create(previewText.getTypeface(), Typeface.BOLD));
                }
            }
        });
        // 设置字号
        fontSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View sizeView = getLayoutInflater().inflate(R.layout.dialog_font_size, null);
                final EditText sizeInput = sizeView.findViewById(R.id.size);
                sizeInput.setText(String.valueOf(pxToSp(appContext, previewText.getTextSize())));
                sizeInput.setSelection(sizeInput.getText().length());

                AlertDialog.Builder sizeDialog = new AlertDialog.Builder(appContext);
                sizeDialog.setTitle(getString(R.string.str_edit_fontSize));
                sizeDialog.setView(sizeView);
                // The chosen size is also stored under "font_size" in the shared preferences,
                // apart from the unit being edited.
                sizeDialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty or too long size keeps the size the text has.
                        try {
                            previewText.setTextSize(Integer.valueOf(sizeInput.getText().toString()));
                        } catch (NumberFormatException e) {
                            ToastUtils.show(appContext, getString(R.string.str_please_input_content));
                            return;
                        }
                        SharedPreferences sharedPreferences = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("font_size", Integer.valueOf(sizeInput.getText().toString())).apply();
                    }
                }).show();
            }
        });
        // 切换字体为其他风格
        fontStyleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle(getString(R.string.str_select_fontStyle));
                ListView fontListView = new ListView(appContext);
                fontListView.setAdapter(new FontListAdapter(fontList));
                builder.setView(fontListView);
                final AlertDialog alertDialog = builder.create();
                fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        fontType[0] = FontTypefaceUtil.applyFont(appContext,
                                fontList.get(position).getFontName(), isBold[0], previewText);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        // 处理点击确定后的逻辑
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sequence;
                // An empty sequence field counts as "0". With increment on, 0 is rejected and the
                // dialog stays open; with increment off, the stored number is always 0.
                if (sequence_edText.getText().toString().trim().isEmpty()) {
                    sequence = "0";
                } else {
                    sequence = sequence_edText.getText().toString().trim();
                }
                String newContent = barcodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(newContent)) {
                    Toast.makeText(appContext, getString(R.string.str_edit_content), Toast.LENGTH_SHORT).show();
                } else {
                    if (isRecursion[0]) {
                        if (TextUtils.isEmpty(sequence) || sequence.equals("0") || !sequence.matches("\\d{1,9}")) {
                            Toast.makeText(appContext, getString(R.string.str_edit_sequence), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        sequence = String.valueOf(0);
                    }
                    int fontStyleI = fontStyle[0];
                    String fontTypeStr = fontType[0];
                    // The size is read back from the preview in pixels and turned into sp, so it
                    // reflects the last size chosen in this dialog.
                    float fontSizeF = DensityUtils.pxToFontSize(appContext, previewText.getTextSize());

                    // With Excel on but no new file picked, the unit keeps its earlier Excel data.
                    if (isExcel[0]) {
                        if (excelModel != null) {
                            saveExcelToUnit(unitEntity);
                        }
                    } else {
                        unitEntity.setExcel(false);
                    }
                    // 更新视图内容
                    dragTextView.setText(previewText.getText().toString());
                    // Sizes below 7 sp are raised to 7, so 5.5 becomes 7. The unit then stores the
                    // truncated int, so 12.8 is saved as 12.
                    fontSizeF = fontSizeF > 7 ? fontSizeF : 7;
                    dragTextView.setTextSize(fontSizeF);
                    dragTextView.setFontStyle(fontStyleI);
                    dragTextView.setFontType(fontTypeStr);
                    dragTextView.setTypeface(FontTypefaceUtil.getTypeface(appContext, fontTypeStr), fontStyleI);
                    // 更新对象内容
                    unitEntity.setRecursion(isRecursion[0]);
                    unitEntity.setRecursion_num(Integer.parseInt(sequence));
                    unitEntity.setFontSize((int) fontSizeF);
                    unitEntity.setFontStyle(fontStyleI);
                    unitEntity.setFontType(fontTypeStr);
                    unitEntity.setContent(newContent);
                    dialog.dismiss();
                    // 重置属性
                    excelModel = null;
                    excelNameText = null;
                    excelCheckBox = null;
                    barcodeInput = null;
                }
            }
        });
        // 返回按钮事件执行
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is not cancelable, so only back and confirm close it, both through dismiss.
        // The flag is therefore cleared in this one place.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                barcodeDialogShowing = false;
            }
        });
    }

    public static void hideKeyboard(EditText edit, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }


    /**
     * Keeps the offset within -5 to 5. An empty field counts as 0, and a step past the range shows
     * a toast and leaves the text unchanged, so 5 plus one stays 5.
     */
    private void adjustOffset(EditText offset, boolean isAdd) {
        if (offset.getText().toString().isEmpty())
            offset.setText("0");
        String offsetStr = offset.getText().toString().trim();
        int offsetInt = parseOffset(offsetStr);

        if (isAdd) {
            offsetInt++;
        } else {
            offsetInt--;
        }
        LogUtils.debug("mainActivity", "setOffset: " + offsetInt);
        if (offsetInt > 5 || offsetInt < -5)
            Toast.makeText(appContext, getString(R.string.str_offset), Toast.LENGTH_SHORT).show();
        else
            offset.setText(offsetInt + "");
    }

    /**
     * Writes the type name into rh for the caller and tags the view. Only QR_CODE gets the
     * "QRCODE" tag; PDF_417 is tagged "BARCODE" like the linear formats. Any other format throws.
     */
    private void applyBarcodeType(BarcodeFormat type,BarcodeInfo rh, ScalableImageView  scalableImageView) {
        switch (type) {
            case EAN_8:
                rh.text = "EAN8";
                scalableImageView.setBarcodeType("EAN8");
                scalableImageView.setTag("BARCODE");
                break;
            case EAN_13:
                rh.text = "EAN13";
                scalableImageView.setBarcodeType("EAN13");
                scalableImageView.setTag("BARCODE");
                break;
            case UPC_A:
                rh.text = "UPCA";
                scalableImageView.setBarcodeType("UPCA");
                scalableImageView.setTag("BARCODE");
                break;
            case ITF:
                rh.text = "ITF";
                scalableImageView.setBarcodeType("ITF");
                scalableImageView.setTag("BARCODE");
                break;
            case CODE_39:
                rh.text = "CODE39";
                scalableImageView.setBarcodeType("CODE39");
                scalableImageView.setTag("BARCODE");
                break;
            case CODE_128:
                rh.text = "CODE128";
                scalableImageView.setBarcodeType("CODE128");
                scalableImageView.setTag("BARCODE");
                break;
            case QR_CODE:
                rh.text = "QRCODE";
                scalableImageView.setBarcodeType("QRCODE");
                scalableImageView.setTag("QRCODE");
                break;
            case PDF_417:
                rh.text = "PDF_417";
                scalableImageView.setBarcodeType("PDF_417");
                scalableImageView.setTag("BARCODE");
                break;
            default:
                throw new IllegalArgumentException("barcode parameter error");
        }
    }



    /**
     * 查看并处理错误码
     */
    private void handleErrorCode(GpCom.ERROR_CODE code) throws RemoteException {
        if (code != GpCom.ERROR_CODE.SUCCESS) {
            if (code == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                portParameters.setPortOpenState(true);
            }
            ToastUtils.showError(appContext, code);
            printerService.closePort(1);
        }
    }


    /**
     * Saves the canvas as PNG under path, creating missing directories, then posts the bitmap with
     * message 1200. The quality value has no effect on PNG. Errors are only printed, so no
     * message is posted on failure.
     */
    private void saveBitmap(String path, String fileName) {
        try {
            Bitmap bitmap = createCanvasBitmap(false, null);
            File filedir = new File(path);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            File file = new File(path + File.separator + fileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            messageHandler.obtainMessage(1200, bitmap).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建表格，并初始化参数
     */
    private void addTable(List<ScaleViewBean> tableList, List<Integer> rowEntity, List<Integer> colWidths,
                          int rowCount, int colCount, String fileName, int x, int y, boolean isEdit, boolean canExport) {
        resetSelection();
        // 创建表格,
        final ScaleTableView table = new ScaleTableView(appContext, null, canvasLayout, verticalScroll,
                horizontalScroll, DensityUtils.screenWidth(MainActivity.this),
                DensityUtils.screenHeight(MainActivity.this), tableList,
                rowEntity, colWidths, rowCount, colCount, x, y, isEdit, canExport);
        table.setTag("TABLE");
        // canExport marks a new table: it gets a UnitEntity in printerParameter and a file name of
        // "hs-" plus the current milliseconds plus ".bin". Otherwise it keeps the given name and
        // is placed at x, y.
        if (canExport) {
            // 如果是新建的，设置唯一的文件名
            UnitEntity tableEntity = new UnitEntity();
            tableEntity.setName("TABLE");
            tableEntity.setX((int) table.getX());
            tableEntity.setY((int) table.getY());

            /* 保存表格的属性参数 */
            tableEntity.setTableList(table.getTableList());
            tableEntity.setRowHeightList(table.getRowHeightList());
            tableEntity.setColWidthList(table.getColWidthList());
            tableEntity.setTableLine(table.getLineWidth());
            tableEntity.setSelectMode(table.getCurrentSelectMode());

            table.setFileName("hs-" + System.currentTimeMillis() + ".bin");
            printerParameter.getUnit().add(tableEntity);
        } else {
            table.setFileName(fileName);
            table.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, y));
        }
        table.setOnListener(new ScaleTableView.OnTableListener() {
            @Override
            public void onTableDoubleClick() {
                // Opens the controls when the menu is hidden, when no table is selected, or when
                // another table is.
                if (tableControlLayout.getVisibility() == View.GONE || table != selectedTable || selectedTable == null)
                    showTableControls(table);
            }

            @Override
            public void onCellSelected(int cellX, int cellY) {
                // 选中了 cell 启用控制面板
                /* 修改 选中的 table */
                selectedTable = table;
                // The cell coordinates are written into the shared array before each panel is
                // bound to it. The panels are created once and rebound on every selection.
                selectedCell[0] = cellX;
                selectedCell[1] = cellY;
                if (tableTextControl == null)
                    tableTextControl = new ControlTableText(MainActivity.this);
                tableTextControl.bind(table, selectedCell);

                if (tableSizeControl == null)
                    tableSizeControl = new ControlTableSize(MainActivity.this);
                tableSizeControl.bind(table, selectedCell);

                if (tableExcelControl == null)
                    tableExcelControl = new ControlTableExcel(MainActivity.this);
                tableExcelControl.bind(table, selectedCell);
            }
        });
        canvasLayout.addView(table);
        // 首次创建显示指引
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE);
                boolean firstCreateTable = sharedPreferences.getBoolean("first_create_table", false);
                if (!firstCreateTable) {
                    Log.d("mainActivity", "createNewTable: 第一次创建表格，指引");
                    GuideState.guideText = getString(R.string.str_first_create_table);
                    GuideState.arrowRes = R.mipmap.left_arrow;
                    GuideState.layoutRes = R.layout.first_cancel;
                    GuideState.arrowUp = true;
                    GuideState.anchor = GuideStyle.ANCHOR_RIGHT;
                    GuideState.fitPosition = GuideStyle.FIT_END;
                    GuideState.xOffset = 10;
                    GuideState.yOffset = DensityUtils.toPixel(appContext, 30);
                    showTableGuideView(table);
                }
            }
        }, 200);
    }


    /***
     * 发送打印数据到打印机
     */
    private void sendLabelData(Vector<Byte> datas, ToastUtils.LabelType type) {
        int result;
        try {
            // The service takes a Base64 string, so the boxed bytes are unboxed into a byte[]
            // first. A null element in the vector would throw here and end in the catch.
            String base64 = Base64.encodeToString(ArrayUtils.toPrimitive(datas.toArray(new Byte[datas.size()])), Base64.DEFAULT);
            if (type == ToastUtils.LabelType.TSC) {
                result = printerService.sendLabelCommand(1, base64);
            } else if (type == ToastUtils.LabelType.ESC) {
                result = printerService.sendEscCommand(1, base64);
            } else {
                messageHandler.obtainMessage(1010).sendToTarget();
                copiesLeft = 0;
                // An unknown label type forces result to 1, so the code below takes the non-success
                // branch and reports an error as well as posting 1010.
                result = 1;
            }
            // The return code is used as an ordinal into GpCom.ERROR_CODE, so reordering that enum
            // changes every mapping. A code outside its range throws here and ends in the catch
            // below, which resets copiesLeft and restores focus.
            GpCom.ERROR_CODE errorCode = GpCom.ERROR_CODE.values()[result];
            if (errorCode != GpCom.ERROR_CODE.SUCCESS) {
                String errorText = GpCom.getErrorText(errorCode);
                Message message = Message.obtain();
                message.what = 1020;
                Bundle bundle = new Bundle();
                bundle.putString("error_code", errorText);
                message.setData(bundle);
                messageHandler.sendMessage(message);
                copiesLeft = 0;
                focusLayout.setFocus(true);
            } else {
                // 判断是否需要一直打印
                if (isContinuous) {
                    copiesLeft--;
                    LogUtils.info("mainActivity", "当前线程：" + Thread.currentThread().getName());
                } else {
                    // Labels with changing content are sent one copy at a time. Each success
                    // lowers the count, waits 500 ms and starts the next copy through
                    // printLabel, but only for TSC; ESC stops after one copy.
                    if (hasDynamicContent()) {
                        copiesLeft--;
                        LogUtils.info("mainActivity", "当前线程：" + Thread.currentThread().getName());
                        Thread.sleep(500);
                        if (copiesLeft > 0 && type == ToastUtils.LabelType.TSC) {
                            printLabel();
                        }
                    } else {
                        // 间距时间长，设置延迟打印
                        Map<String, String> settings = PrinterSettings.loadTscSettings(this);
                        // The wait grows in steps of 380 ms with the remaining count and the "gap"
                        // setting. Once their sum passes 3, only the remaining count is used. For
                        // example, count 2 with gap 3 sums to 5 and waits 2 × 380 = 760 ms, while
                        // count 1 with gap 1 sums to 2 and also waits 760 ms. A missing or
                        // non-numeric "gap" throws NumberFormatException into the catch.
                        if (copiesLeft + Integer.parseInt(settings.get("gap")) > 3) {
                            Thread.sleep(copiesLeft * 380);
                        } else {
                            Thread.sleep((copiesLeft + Integer.parseInt(settings.get("gap"))) * 380);
                        }
                        // 恢复打印按钮
                        printTab.setClickable(true);
                        copiesLeft = 0;
                        LogUtils.info("mainActivity", "恢复打印按钮," + "间距为" + Integer.parseInt(settings.get("gap")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            copiesLeft = 0;
            focusLayout.setFocus(true);
        } finally {
            // This runs on success, error and exception alike. Focus comes back once no copies
            // remain, and message 1008 is always posted.
            if (copiesLeft <= 0) {
                focusLayout.setFocus(true);
            }
            LogUtils.info("mainActivity", "每次执行的方法");
            messageHandler.obtainMessage(1008, 1, 0).sendToTarget();
        }
    }

    /**
     * Shows the label background from the crop directory (where message 1060 saves a downloaded
     * one), or requests it over HTTP when the file is missing.
     */
    private void loadBackground(PrinterParameter printerParameter) {
        File backgroundDir = new File(FilePaths.cropDir);
        if (!backgroundDir.exists()) {
            backgroundDir.mkdirs();
        }
        // An existing local file is used directly. Only a missing one is requested from the
        // server.
        File backFile = new File(FilePaths.cropDir + File.separator + printerParameter.getBackground());
        if (backFile.exists()) {
            Bitmap backBitmap = BitmapFactory.decodeFile(backFile.getPath());
            setBackgroundBitmap(backBitmap);
        } else {
            OkHttpClient client = HttpClientHolder.getClient();
            Request request = new Request.Builder()
                    .get()
                    .url("http://templates.example:8082/template/background/" + printerParameter.getBackground())
                    .tag(this)
                    .build();
            Call call = client.newCall(request);
            // enqueue runs these callbacks off the main thread, so results go to messageHandler
            // instead. It gets 1060 with the body bytes, or 1070 on a non-success status or a
            // failed call.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = Message.obtain();
                    if (!response.isSuccessful()) {
                        message.what = 1070;
                    } else {
                        message.what = 1060;
                        message.obj = response.body().bytes();
                    }
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    messageHandler.obtainMessage(1070).sendToTarget();
                }
            });
        }
    }

    private void updateTableFromExcel(ScaleViewBean scaleViewBean, ScaleTableView scaleTableView) {
        boolean isXlsx = false;
        Log.d("mainActivity", "updateTableExcel: 有数据更新" + scaleViewBean.toString());
        // 获取excel 文件路径
        String excelPath = scaleViewBean.excelPath;
        // 获取数据操作对象
        if (excelPath.endsWith("xls")) {
            isXlsx = false;
            dataManager = Excel2003Reader.getInstance();
        } else if (excelPath.endsWith("xlsx")) {
            isXlsx = true;
            dataManager = ExcelReader.getInstance();
        }
        if (scaleViewBean != null) {
            dataManager.open(excelPath);
            dataManager.selectSheet(scaleViewBean.excelSheet);
            int maxRow = dataManager.getRowCount();
            int maxColumn = dataManager.getColCount();
            // For xlsx the bounds are one above the reported counts. With 10 rows reported, an xls
            // row can reach 9 while an xlsx row can reach 10.
            if (isXlsx) {
                maxRow = maxRow + 1;
                maxColumn = maxColumn + 1;
            }
            // 表格点
            int row = scaleViewBean.excelRow;
            int col = scaleViewBean.excelCol;
            // excelDirection true steps one row down, false one column right. At the last row or
            // column the index stays put, so repeated calls keep returning the last cell instead
            // of wrapping.
            if (scaleViewBean.excelDirection) {
                row = row + 1;
                if (row >= maxRow) {
                    row = row - 1;
                }
            } else {
                col = col + 1;
                if (col >= maxColumn) {
                    col = col - 1;
                }
            }
            String code = dataManager.getCellText(row, col);
            // The new position and text are stored on the table cell; scaleViewBean itself is not
            // changed here.
            scaleTableView.updateExcelCol(scaleViewBean.row, scaleViewBean.col, col);
            scaleTableView.updateExcelRow(scaleViewBean.row, scaleViewBean.col, row);
            scaleTableView.setCellText(scaleViewBean.row, scaleViewBean.col, code);
        }
    }

    /**
     * Builds one canvas view from a template unit, picked by the unit name, with x and y converted
     * through DensityUtils.toPixel.
     */
    private void addUnitView(final UnitEntity unitEntity) {
        String type = unitEntity.getName();
        try {
            // Unit names are compared case-sensitively except QRCODE, and a name that matches no
            // branch adds nothing.
            if (type.equals("TEXT")) {
                int x = DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                int fontSize;
                // Zero or negative sizes fall back to 23. The same value builds the view and sets
                // its SP text size.
                if (unitEntity.getFontSize() > 0) {
                    fontSize = unitEntity.getFontSize();
                } else {
                    fontSize = 23;
                }
                int fontStyle = unitEntity.getFontStyle();
                String fontType = unitEntity.getFontType() != null ? unitEntity.getFontType() : "Default";
                int widthTimes = (int) unitEntity.getScaleX();
                int heightTimes = (int) unitEntity.getScaleY();
                // The cast truncates, so a scale of 2.7 becomes 2 and any scale below 1 becomes 0,
                // which is then raised to 1.
                widthTimes = widthTimes == 0 ? 1 : widthTimes;
                heightTimes = heightTimes == 0 ? 1 : heightTimes;
                float degree = unitEntity.getDegree();
                DragTextView dragTextView = createTextView(unitEntity.getContent(), fontSize, fontStyle, fontType, widthTimes, heightTimes, degree);
                dragTextView.setBackground(null); // 去除背景
                dragTextView.setRotation(degree);
                dragTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                dragTextView.setTag("TEXT");
                dragTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y));
                dragTextView.setDoubleClickListener(new DragTextView.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick(View v) {
                        // Double-clicks are ignored while the barcode dialog is open.
                        if (!barcodeDialogShowing)
                            showEditTextDialog(v, unitEntity);
                    }
                });
                canvasLayout.addView(dragTextView);
            } else if (type.equals("BARCODE")) {
                int x = DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                String codeType = unitEntity.getCodeType();
                String code = unitEntity.getCode();
                boolean isShow = Boolean.valueOf(unitEntity.isShowContent());
                int multiple = code.length();
                // For UPCA, EAN8 and EAN13 the width uses a fixed digit count, the symbol length
                // of each standard without its check digit. The size is then the same whether code
                // carries the check digit or not.
                if (codeType.equalsIgnoreCase("UPCA")) {
                    multiple = 11;
                }
                if (codeType.equalsIgnoreCase("EAN8")) {
                    multiple = 7;
                }
                if (codeType.equalsIgnoreCase("EAN13")) {
                    multiple = 12;
                }
                // The division paperWidth / (labelWidth * 8) is done in int arithmetic before the
                // multiply, so it truncates. With paperWidth 800 and labelWidth 50 the factor is
                // 2, and a 12-digit code gives 12 * 2.31 * 2 = 55.44, cut to 55. A paperWidth
                // below labelWidth * 8 makes the factor 0, and a labelWidth of 0 throws
                // ArithmeticException, which the catch at the end of this method logs.
                int width = (int) (multiple * 2.31 * (paperWidth / (labelWidth * 8)));
                // The width is multiplied by 8 after truncation, so it is always a multiple of 8;
                // the example above becomes 440.
                width = width * 8;
                int height;
                if (codeType.equalsIgnoreCase("QRCODE")) {
                    // The square is capped at half of 200 converted by DensityUtils.toPixel, so
                    // long content cannot grow it past that.
                    int maxLength = (int) (DensityUtils.toPixel(getApplicationContext(), 200.0F) * 0.5);
                    width = Math.min(width, maxLength);
                    height = width;
                } else if (codeType.equalsIgnoreCase("PDF_417")) {
                    // PDF_417 content shorter than 9 characters gets a fixed width of 328. In both
                    // cases the view is square.
                    if (code.length() < 9) {
                        width = 328;
                    }
                    height = width;
                } else {
                    // Other barcodes are three times as wide as they are tall, e.g. a width of 440
                    // gives a height of 146.
                    height = width / 3;
                }
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                // Only an exact 0 is treated as unset and replaced by 1; negative scales pass
                // through unchanged.
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                float degree = unitEntity.getDegree();

                // 设置条码格式
                applyBarcodeType(barcodeTypeFromName(codeType));

                int size = width;

                // 生成条码
                BarcodeInfo resultHolder = new BarcodeInfo();
                ScalableImageView scalableImageView = createBarcodeView(barcodeFormat, code, size, height, scaleX, scaleY, degree, resultHolder, isShow);
                scalableImageView.setTag("BARCODE");
                scalableImageView.setShowContent(isShow);
                // Without a bitmap the view is still added, hidden, and positioned with setX/setY
                // instead of layout params. With a bitmap the params are cast to
                // AbsoluteLayout.LayoutParams, and a null or other type throws, dropping this unit
                // through the catch below.
                if (scalableImageView.getImageBitmap() != null) {
                    AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                    rootParams.x = x;
                    rootParams.y = y;
                } else {
                    scalableImageView.setVisibility(View.INVISIBLE);
                    scalableImageView.setX(x);
                    scalableImageView.setY(y);
                }
                scalableImageView.setEntity(unitEntity);
                canvasLayout.addView(scalableImageView);
            } else if (type.equalsIgnoreCase("QRCODE")) {
                int x = DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                float degree = unitEntity.getDegree();
                String code = unitEntity.getContent();
                // Null content adds no view at all, unlike the PICTURE and GRAPH branches, which
                // add an invisible placeholder.
                if (code != null) {
                    int multiple = code.length();
                    // Same width formula and truncation as for BARCODE, with the content length as
                    // the multiple. The capped result is used for both sides.
                    int width = (int) (multiple * 2.31 * (paperWidth / (labelWidth * 8)));
                    width = width * 8;
                    int maxLength = (int) (DensityUtils.toPixel(getApplicationContext(), 200.0F) * 0.5);
                    width = Math.min(width, maxLength);

                    // 二维码尺寸
                    int size = width;

                    // 生成二维码
                    BarcodeInfo resultHolder = new BarcodeInfo();
                    ScalableImageView scalableImageView = createBarcodeView(BarcodeFormat.QR_CODE, code, size, size, scaleX, scaleY, degree, resultHolder, false);
                    scalableImageView.setTag("QRCODE");
                    if (scalableImageView.getImageBitmap() != null) {
                        AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                        rootParams.x = x;
                        rootParams.y = y;
                    } else {
                        scalableImageView.setVisibility(View.INVISIBLE);
                        scalableImageView.setX(x);
                        scalableImageView.setY(y);
                    }
                    scalableImageView.setEntity(unitEntity);
                    canvasLayout.addView(scalableImageView);
                }
            } else if (type.equals("PICTURE")) {
                int x = DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                float degree = unitEntity.getDegree();
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                // decodeFile yields null for a missing or undecodable file. The unit then still
                // gets an invisible view at its position.
                Bitmap bitmap = BitmapFactory.decodeFile(unitEntity.getPath());
                if (bitmap != null) {
                    // Any algorithm value other than 1 or 2 leaves the bitmap unfiltered. The
                    // filter runs before the rotation.
                    if (algorithm == 1) {
                        bitmap = PermissionUtils2.grayscale(bitmap);
                    } else if (algorithm == 2) {
                        bitmap = PermissionUtils2.binarize(bitmap);
                    }
                    if (degree != 0.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        // createBitmap with a rotation matrix sizes the result to the rotated
                        // bounds, e.g. 100x50 at 90 degrees becomes 50x100. The degree is also
                        // recorded on the view through setDegree.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                }
                ScalableImageView scalableImageView = new ScalableImageView(this, canvasLayout);
                scalableImageView.setScaleX(scaleX);
                scalableImageView.setScaleY(scaleY);
                scalableImageView.setTag("PICTURE");
                scalableImageView.setDegree(degree);
                if (bitmap != null) {
                    scalableImageView.setImageBitmap(bitmap);
                    AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                    rootParams.x = x;
                    rootParams.y = y;
                } else {
                    scalableImageView.setVisibility(View.INVISIBLE);
                    scalableImageView.setX(x);
                    scalableImageView.setY(y);
                }
                canvasLayout.addView(scalableImageView);
            } else if (type.equals("RESIMAGE")) {
                int x = DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                float degree = unitEntity.getDegree();
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                String resImagePath = unitEntity.getPath();
                // A null path adds no view.
                if (resImagePath != null) {
                    ScalableImageView scalableImageView = new ScalableImageView(this, canvasLayout);
                    scalableImageView.setScaleX(scaleX);
                    scalableImageView.setScaleY(scaleY);
                    scalableImageView.setTag("RESIMAGE");
                    scalableImageView.setDegree(degree);
                    AssetManager assetManager = this.getAssets();
                    Bitmap imageBitmap = null;
                    try {
                        InputStream inputStream = assetManager.open(resImagePath);
                        imageBitmap = BitmapFactory.decodeStream(inputStream);
                        if (degree != 0.0f) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(degree);
                            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (imageBitmap != null) {
                        scalableImageView.setImageBitmap(imageBitmap);
                        AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                        rootParams.x = x;
                        rootParams.y = y;
                    } else {
                        scalableImageView.setVisibility(View.INVISIBLE);
                        scalableImageView.setX(x);
                        scalableImageView.setY(y);
                    }
                    canvasLayout.addView(scalableImageView);
                }
            } else if (type.equals("GRAPH")) {
                int x = DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                float degree = unitEntity.getDegree();
                int width = unitEntity.getWide();
                int lineWidth = unitEntity.getLineWidth();
                int height = unitEntity.getHeight();
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                // A non-numeric code throws NumberFormatException, and the catch below skips the
                // whole unit. 100 uses only width and line width, while 101 and 102 also use
                // height. Any other number yields no DrawView and an invisible placeholder.
                int graphType = Integer.parseInt(unitEntity.getCode());
                DrawView drawView = null;
                if (graphType == 100) {
                    drawView = new DrawView(appContext, width, lineWidth);
                } else if (graphType == 102) {
                    drawView = new DrawView(appContext, 102, height, width, lineWidth);
                } else if (graphType == 101) {
                    drawView = new DrawView(appContext, 101, height, width, lineWidth);
                }
                Bitmap bitmap = null;
                if (drawView != null) {
                    bitmap = viewToBitmap(drawView);
                    if (bitmap != null && degree != 0.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                }
                ScalableImageView scalableImageView = new ScalableImageView(this, canvasLayout);
                scalableImageView.setScaleX(scaleX);
                scalableImageView.setScaleY(scaleY);
                scalableImageView.setTag("GRAPH");
                scalableImageView.setDegree(degree);
                if (bitmap != null) {
                    scalableImageView.setImageBitmap(bitmap);
                    AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                    rootParams.x = x;
                    rootParams.y = y;
                } else {
                    scalableImageView.setVisibility(View.INVISIBLE);
                    scalableImageView.setX(x);
                    scalableImageView.setY(y);
                }
                canvasLayout.addView(scalableImageView);
            } else if (type.equals("TABLE")) {
                Log.d("mainActivity", "createTscUnitView: 有表格");
                int x = DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                addTable(unitEntity.getTableList(), unitEntity.getColWidthList(), unitEntity.getRowHeightList(),
                        unitEntity.getTableLine(), unitEntity.getSelectMode(), unitEntity.getTableFileName(), x, y,
                        false, false);
            }
        } catch (Exception e) {
            LogUtils.error("mainActivity", "解析模板异常！" + e);
        }
    }

    /**
     * Moves a text unit one cell on in its sheet, then stores the new cell and its text on the
     * entity and on the view.
     */
    private void updateTextFromExcel(final UnitEntity unitEntity, DragTextView dragTextView) {
        boolean isXlsx = false;
        String excelPath = unitEntity.getExcelPath();
        if (excelPath.endsWith("xls")) {
            isXlsx = false;
            dataManager = Excel2003Reader.getInstance();
        } else if (excelPath.endsWith("xlsx")) {
            isXlsx = true;
            dataManager = ExcelReader.getInstance();
        }
        if (unitEntity != null) {
            dataManager.open(excelPath);
            dataManager.selectSheet(unitEntity.getExcelSheet());
            int maxRow = dataManager.getRowCount();
            int maxColumn = dataManager.getColCount();
            if (isXlsx) {
                maxRow = maxRow + 1;
                maxColumn = maxColumn + 1;
            }
            // 更新的单元格
            int row = unitEntity.getExcelRow();
            int col = unitEntity.getExcelCol();
            LogUtils.debug("mainActivity", "updateExcelText: row = " + row + ",col = " + col);
            // 自增1
            if (unitEntity.isExcelDirection()) {
                row = row + 1;
                if (row >= maxRow) {
                    row = row - 1;
                }
            } else {
                col = col + 1;
                if (col >= maxColumn) {
                    col = col - 1;
                }
            }
            String code = dataManager.getCellText(row, col);
            LogUtils.debug("mainActivity", "updateTextExcel: row=" + row + ",col=" + col);
            // 保存位置
            unitEntity.setExcelRow(row);
            unitEntity.setExcelCol(col);
            // 保存内容
            unitEntity.setContent(code);
            dragTextView.setText(code);
        }
    }

    /**
     * Moves a barcode unit one cell on in its sheet and shows that cell's text as the barcode
     * number.
     */
    private void updateCodeFromExcel(UnitEntity unitEntity, ScalableImageView scalableImageView) {
        boolean isXlsx = false;
        String excelPath = unitEntity.getExcelPath();
        if (excelPath.endsWith("xls")) {
            isXlsx = false;
            dataManager = Excel2003Reader.getInstance();
        } else if (excelPath.endsWith("xlsx")) {
            isXlsx = true;
            dataManager = ExcelReader.getInstance();
        }
        if (unitEntity != null) {
            dataManager.open(excelPath);
            dataManager.selectSheet(unitEntity.getExcelSheet());
            int maxRow = dataManager.getRowCount();
            int maxColumn = dataManager.getColCount();
            if (isXlsx) {
                maxRow = maxRow + 1;
                maxColumn = maxColumn + 1;
            }
            // 表格点
            int row = unitEntity.getExcelRow();
            int col = unitEntity.getExcelCol();
            LogUtils.debug("mainActivity", "updateCodeExcel2003: row = " + row + ",col = " + col);
            if (unitEntity.isExcelDirection()) {
                row = row + 1;
                if (row >= maxRow) {
                    row = row - 1;
                }
            } else {
                col = col + 1;
                if (col >= maxColumn) {
                    col = col - 1;
                }
            }
            String code = dataManager.getCellText(row, col);
            // The position is written back to the entity as in updateTextFromExcel, before the
            // view gets the new number.
            unitEntity.setExcelCol(col);
            unitEntity.setExcelRow(row);
            scalableImageView.setEntity(unitEntity);
            scalableImageView.setBarcodeNumber(code);
        }
    }

    private void showTableControls(final ScaleTableView scaleTableView) {
        // Every other panel is hidden so that only the table menu shows.
        if (codeLayout.getVisibility() == View.VISIBLE) {
            codeLayout.setVisibility(View.GONE);
        }
        if (graphicsLayout.getVisibility() == View.VISIBLE) {
            graphicsLayout.setVisibility(View.GONE);
        }
        if (lockLayout.getVisibility() == View.VISIBLE) {
            lockLayout.setVisibility(View.GONE);
        }
        if (tableControlLayout.getVisibility() == View.GONE) {
            tableControlLayout.setVisibility(View.VISIBLE);
        }
        if (pager.getVisibility() == View.VISIBLE) {
            pager.setVisibility(View.GONE);
        }
        if (dotsLayout.getVisibility() == View.VISIBLE) {
            dotsLayout.setVisibility(View.GONE);
        }
        selectedTable = null;
        selectedTable = scaleTableView;
        // These views are looked up once and kept. The click listeners are set again on every call
        // so they act on the table passed in last.
        if (tableControlGroup == null) {
            tableControlGroup = findViewById(R.id.tableControlGroup); // 表格编辑菜单
        }
        if (tableFormatRadio == null) {
            tableFormatRadio = findViewById(R.id.tableFormat);
        }
        if (tableTextRadio == null) {
            tableTextRadio = findViewById(R.id.tableText);
        }
        if (tableExcelRadio == null) {
            tableExcelRadio = findViewById(R.id.tableExcel);
        }
        tableControlGroup.check(R.id.tableFormat);
        tableFormatRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTableSizePanel(scaleTableView);
            }
        });
        tableTextRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTableTextPanel(scaleTableView);
            }
        });
        tableExcelRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTableExcelPanel(scaleTableView);
            }
        });
        tableControlGroup.check(R.id.tableFormat);
        // check() does not fire OnClickListener, so the scale panel is shown directly.
        showTableSizePanel(scaleTableView);
    }

    /**
     * 根据保存的打印机设置或已加载的模板生成标签指令头，模板缺少固定指令时返回null
     */
    private LabelCommand buildLabelCommand() {
        Map<String, String> settings = PrinterSettings.loadTscSettings(this);
        LabelCommand command = new LabelCommand();
        Log.e("mainActivity", labelWidth + "--" + labelHeight);
        if (printerParameter == null) {
            command.clrCommand();
            // Directions other than 0 and 2 are rotated, so width and height are swapped in SIZE.
            // printDirection is stored when a TSC template is loaded.
            if (printDirection != 0 && printDirection != 2) {
                command.addSize(labelHeight, labelWidth);
            } else {
                command.addSize(labelWidth, labelHeight);
            }
            // The stored density is used directly as an enum index, while speed is stored 1-based,
            // hence the minus 1. A value outside the enum range throws
            // ArrayIndexOutOfBoundsException, and a missing key throws NumberFormatException.
            command.addDensity(LabelCommand.DENSITY.values()[Integer.parseInt(settings.get("density"))]);
            command.addSpeed(LabelCommand.SPEED.values()[Integer.parseInt(settings.get("speed")) - 1]);
            int referenceX = Integer.valueOf(settings.get("reference_x"));
            // 16 is always added to the horizontal reference here. Example: reference_x 0 and
            // left_offset 8 give x = 24.
            int x = Integer.valueOf(settings.get("left_offset")) + referenceX + 16;
            int referenceY = Integer.valueOf(settings.get("reference_y"));
            command.addReference(x, Integer.valueOf(settings.get("top_offset")) + referenceY);
            command.addShif(Integer.parseInt(settings.get("shift")));
            int tearMode = Integer.valueOf(settings.get("tear"));
            int cutterMode = Integer.valueOf(settings.get("cutter"));
            int beepMode = Integer.valueOf(settings.get("beep"));
            int cashMode = Integer.valueOf(settings.get("cash"));
            if (tearMode == 1) {
                command.addPeel(EscCommand.ENABLE.ON);
            } else if (tearMode == 2) {
                command.addTear(LabelCommand.TENABLE.ON);
            }
            if (cutterMode == 0) {
                command.addCutter(EscCommand.ENABLE.OFF);
            } else if (cutterMode == 1) {
                // Cutter mode 1 appends tear OFF after any tear ON added by tear mode 2 above, so
                // the order of these two blocks matters.
                command.addTear(LabelCommand.TENABLE.OFF);
                command.addCutter(EscCommand.ENABLE.ON);
            }
            if (cashMode == 1) {
                command.addCashdrwer(LabelCommand.FOOT.F2, 255, 255);
            }
            // Beep values outside 0 to 2 leave beepAfterPrint at its previous value.
            if (beepMode == 0) {
                beepAfterPrint = false;
            } else if (beepMode == 1) {
                command.addSound(1, 500);
                beepAfterPrint = false;
            } else if (beepMode == 2) {
                beepAfterPrint = true;
            }
        } else {
            command.getCommand().clear();
            // Returns null without building a command, so callers must check for null before
            // sending.
            if (printerParameter.getFixedCommand() == null) {
                Toast.makeText(appContext, getString(R.string.str_tsc_reminder), Toast.LENGTH_SHORT).show();
                return null;
            }
            int tearMode = Integer.valueOf(settings.get("tear"));
            int cutterMode = Integer.valueOf(settings.get("cutter"));
            int beepMode = Integer.valueOf(settings.get("beep"));
            int cashMode = Integer.valueOf(settings.get("cash"));
            if (tearMode == 1) {
                command.addPeel(EscCommand.ENABLE.ON);
            } else if (tearMode == 2) {
                command.addTear(LabelCommand.TENABLE.ON);
            }
            if (cutterMode == 0) {
                command.addCutter(EscCommand.ENABLE.OFF);
            } else if (cutterMode == 1) {
                command.addTear(LabelCommand.TENABLE.OFF);
                command.addCutter(EscCommand.ENABLE.ON);
            }
            if (cashMode == 1) {
                command.addCashdrwer(LabelCommand.FOOT.F2, 255, 255);
            }
            if (beepMode == 0) {
                beepAfterPrint = false;
            } else if (beepMode == 1) {
                command.addSound(1, 500);
                beepAfterPrint = false;
            } else if (beepMode == 2) {
                beepAfterPrint = true;
            }
            // With a template loaded, SIZE comes from the template, not from labelWidth and
            // labelHeight.
            OptionalCommandEntity.Size size = printerParameter.getOptionalCommand().getSize();
            if (printDirection != 0 && printDirection != 2) {
                command.addSize(Integer.valueOf(size.getHeight()), Integer.valueOf(size.getWidth()));
            } else {
                command.addSize(Integer.valueOf(size.getWidth()), Integer.valueOf(size.getHeight()));
            }
        }
        int leftRight = getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getInt("left_right_values", 0);
        int upDown = getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getInt("up_down_values", 0);
        command.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
        // A second REFERENCE is appended after the one from the settings branch. The stored steps
        // are multiplied by 8, so a left_right_values of 3 becomes 24.
        command.addReference(leftRight * 8, upDown * 8);
        command.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        Log.e("mainActivity", "Gap = " + gap);
        // A nonzero b_line selects a black-line command instead of GAP. The GAP value sent is read
        // from the stored TSC settings, not from the gap field logged above.
        int bLine = Integer.parseInt(getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getString("b_line", "0"));
        int bLineOther = Integer.parseInt(getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getString("b_line_other", "0"));
        if (bLine != 0) {
            command.addBline(bLine, bLineOther);
        } else {
            command.addGap(Integer.parseInt(PrinterSettings.loadTscSettings(this).get("gap")));
        }
        // Density is appended again from printDensity, after any settings-based density added in
        // the no-template branch.
        command.addDensity(densityFromIndex(printDensity));
        // CLS is appended last, after all setup commands.
        command.addCls();
        return command;
    }

    private void scheduleBluetoothCheck(int delay) {
        bluetoothAddress = getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getString("twoInch_blu_address", "");
        bluetoothName = getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getString("blu_name", "");
        // With no saved printer, a toast is shown only if a Bluetooth enable was pending, and that
        // flag is cleared.
        if (bluetoothAddress.isEmpty() && bluetoothName.isEmpty()) {
            if (bluetoothEnablePending) {
                bluetoothEnablePending = false;
                Toast.makeText(appContext, getString(R.string.str_please_conn_printer), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Timer timer = new Timer();
                // One-shot task that runs on the Timer thread. The flag is set before message 1400
                // is sent, and cancel ends the timer thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        FilePaths.enabled = true;

                        messageHandler.obtainMessage(1400)
                                .sendToTarget();
                        timer.cancel();
                    }
                }, delay);
            }
        }
    }

    private void loadLabelFromIntent(Intent data) {
        // 加载标签设置
        String path = data.getStringExtra("plist");
        final String type = data.getStringExtra("type");
        String fileName = data.getStringExtra("fileName");
        String name = data.getStringExtra("NAME");

        // fileName takes precedence over the plist extra when both are present.
        final String toLoad = (fileName != null) ? fileName : path;
        if (name == null) {
            name = "";
        }


        if (toLoad != null) {
            // Only the NAME extra is cached, not the loaded path. It falls back to an empty string
            // when absent.
            templateName = name;

            canvasLayout.removeAllViews();
            // The canvas is emptied here, and this flag makes the delayed block at the end re-add
            // every unit of the newly loaded parameter.
            needsUnitRedraw = true;

            try {
                if ("ESC".equalsIgnoreCase(type)) {
                    canvasLayout.setBackgroundColor(Color.WHITE);
                    this.printerParameter = PrinterUtil.createDefaultEscParameter(this);
                    this.printerParameter = PrinterUtil.loadEscParameter(this, toLoad);
                    // A template the loader cannot read (null) opens as the default blank label.
                    if (printerParameter == null) {
                        printerParameter = PrinterUtil.createDefaultEscParameter(this);
                    }

                    this.labelWidth = Integer.valueOf(printerParameter.getOptionalCommand().getSize().getWidth());

                    getResources().getDisplayMetrics();
                    // The label width is multiplied by 8 before conversion. Example: width 48 is
                    // converted from 384.
                    paperWidth = DensityUtils.toPixel(
                            this,
                            labelWidth * 8);

                    containerLayout.getLayoutParams().width = paperWidth;
                    containerLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

                    SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(this);
                    SQLiteDatabase database = dbHelper.getReadableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("width", labelWidth);
                    // A null where clause updates every row of escsetting.
                    database.update("escsetting", contentValues, null, null);
                    database.close();
                    dbHelper.close();

                    canvasLayout.getLayoutParams().width = paperWidth;
                    canvasLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    mCopies = Integer.parseInt(printerParameter.getOptionalCommand().getCopies().getN());

                    modelText.setText(getString(R.string.str_model));
                    modelText.append(getString(R.string.str_esc));
                } else if ("TSC".equalsIgnoreCase(type)) {

                    printerParameter = PrinterUtil.createDefaultTscParameter(this);
                    printerParameter = PrinterUtil.loadTscParameter(this, toLoad);
                    // A template the loader cannot read (null) opens as the default blank label.
                    if (printerParameter == null) {
                        printerParameter = PrinterUtil.createDefaultTscParameter(this);
                    }

                    // The template's paper direction is written and then read back, so
                    // printDirection matches what buildLabelCommand uses to swap SIZE.
                    getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).edit().putInt("print_direction", printerParameter.getPaperDirection()).apply();
                    printDirection = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).getInt("print_direction", 0);

                    if (printerParameter != null) {
                        if (!TextUtils.isEmpty(printerParameter.getBackground())) {
                            loadBackground(printerParameter);
                        } else {
                            canvasLayout.setBackgroundColor(Color.WHITE);
                            background = "";
                            printerParameter.setBackground(background);
                            // The previous background bitmap is recycled once the template has no
                            // background.
                            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                                backgroundBitmap.recycle();
                                backgroundBitmap = null;
                            }
                        }

                        containerLayout.setBackgroundResource(R.drawable.simple_label_background);

                        labelWidth = Integer.valueOf(printerParameter.getOptionalCommand().getSize().getWidth());
                        labelHeight = Integer.valueOf(printerParameter.getOptionalCommand().getSize().getHeight());

                        mCopies = Integer.parseInt(printerParameter.getOptionalCommand().getCopies().getN());

                        printDensity = Integer.parseInt(printerParameter.getOptionalCommand().getDensity().getN());
                        gap = Integer.parseInt(printerParameter.getOptionalCommand().getGap().getM());

                        paperWidth = DensityUtils.toPixel(this,
                                labelWidth * 8);
                        labelHeightPx = DensityUtils.toPixel(this,
                                labelHeight * 8);

                        SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(this);
                        SQLiteDatabase database = dbHelper.getReadableDatabase();
                        ContentValues contentValues = new ContentValues();

                        List<String> lists = PrinterSettings.getLabelSizes(this);
                        LogUtils.i("mainActivity", (lists.size() - 1) + "");

                        String newSize = String.format("%sx%s", TextUtils.isEmpty(labelWidth + "") ? "30" : labelWidth,
                                TextUtils.isEmpty(labelHeight + "") ? "30" : labelHeight);
                        // A size not yet in the list is appended, so its index is the last
                        // position.
                        if (!lists.contains(newSize)) {
                            lists.add(newSize);
                            contentValues.put("size", (lists.size() - 1));
                        } else {
                            int pos = lists.indexOf(newSize);
                            contentValues.put("size", pos);
                            LogUtils.i("mainActivity", pos + "");
                        }
                        //将density值和gap值一并保存到db中
                        contentValues.put("density", printDensity);
                        contentValues.put("gap", gap);
                        LogUtils.i("mainActivity", printDensity + "-" + gap);

                        // Sizes are joined with a trailing separator. Example: ["40x30", "50x30"]
                        // becomes "40x30|50x30|".
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String string : lists) {
                            stringBuilder.append(string);
                            stringBuilder.append("|");
                        }
                        contentValues.put("all_size", stringBuilder.toString());
                        database.update("tscsetting", contentValues, null, null);
                        database.close();
                        dbHelper.close();

                        containerLayout.getLayoutParams().width = paperWidth;
                        containerLayout.getLayoutParams().height = labelHeightPx;

                        canvasLayout.getLayoutParams().width = paperWidth;
                        canvasLayout.getLayoutParams().height = labelHeightPx;

                        modelText.setText(getString(R.string.str_model));
                        modelText.append(getString(R.string.str_tsc));
                    }
                }
            } catch (IOException | ParserConfigurationException | SAXException e) {
                e.printStackTrace();
            } catch (PropertyListFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            if (printerType == ToastUtils.LabelType.ESC) {
                labelWidth = PrinterSettings.loadEscWidth(this);
                // -1 marks ESC paper as having no fixed height. pageSizeText then shows the measured
                // canvas height instead.
                labelHeight = -1;
                // Units are kept when the current parameter has the same type and forceReload is
                // false; only the optional command is reset.
                if (printerParameter != null && printerParameter.getType().contentEquals("ESC") && !forceReload) {
                    printerParameter.setOptionalCommand(PrinterUtil.createDefaultEscOptional(this));
                } else {
                    canvasLayout.setBackgroundColor(Color.WHITE);
                    autoRefresh = false;
                    cleanCanvasViews();
                    printerParameter = PrinterUtil.createDefaultEscParameter(this);
                }
                getResources().getDisplayMetrics();
                paperWidth = DensityUtils.toPixel(this,
                        labelWidth * 8);
                containerLayout.getLayoutParams().width = paperWidth;
                containerLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;


                canvasLayout.getLayoutParams().width = paperWidth;
                canvasLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

                modelText.setText(getString(R.string.str_model));
                modelText.append(getString(R.string.str_esc));

            } else if (printerType == ToastUtils.LabelType.TSC) {
                int[] sizes = PrinterSettings.loadTscSize(this);
                labelWidth = sizes[0];
                labelHeight = sizes[1];

                if (printerParameter != null && printerParameter.getType().contentEquals("TSC") && !forceReload) {
                    printerParameter.setOptionalCommand(PrinterUtil.createDefaultTscOptional(this));
                } else {
                    autoRefresh = false;
                    containerLayout.setBackgroundResource(R.drawable.simple_label_background);
                    cleanCanvasViews();
                    canvasLayout.setBackgroundColor(Color.WHITE);
                    printerParameter = PrinterUtil.createDefaultTscParameter(this);
                }

                SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(this);
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                Cursor cursor = database.query("tscsetting", new String[]{"density", "gap"},
                        null, null, null, null, null);
                // If several rows exist, the last row's density and gap win.
                if (cursor.moveToFirst()) {
                    do {
                        printDensity = cursor.getInt(0);
                        gap = cursor.getInt(1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                database.close();
                dbHelper.close();

                paperWidth = DensityUtils.toPixel(
                        this,
                        labelWidth * 8);
                labelHeightPx = DensityUtils.toPixel(
                        this,
                        labelHeight * 8);

                containerLayout.getLayoutParams().width = paperWidth;
                containerLayout.getLayoutParams().height = labelHeightPx;

                canvasLayout.getLayoutParams().width = paperWidth;
                canvasLayout.getLayoutParams().height = labelHeightPx;

                modelText.setText(getString(R.string.str_model));
                modelText.append(getString(R.string.str_tsc));
            }

            containerLayout.requestLayout();
            canvasLayout.requestLayout();

        }
        if (needsUnitRedraw) {
            // Units are added after a 500 ms delay, and the flag is cleared only inside the
            // delayed task.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (UnitEntity unitEntity : printerParameter.getUnit()) {
                        addUnitView(unitEntity);
                    }
                    needsUnitRedraw = false;
                }
            }, 500);
        }

        // The height shown falls back to the canvas's measured height in dp whenever labelHeight
        // is zero or negative.
        pageSizeText.setText(getString(R.string.str_page_size) + labelWidth + " x " + (labelHeight <= 0 ? (int) DensityUtils.pxToUnit(this, canvasLayout.getMeasuredHeight()) : labelHeight));
    }

    // 显示PDF417条码内容的输入对话框，view不为空时编辑已有的条码
    private void showPdf417Dialog(View view) {
        // Cleared again only by the dismiss listener below.
        barcodeDialogShowing = true;
        View dialogView = View.inflate(MainActivity.this, R.layout.dialog_qrcode, null);
        barcodeInput = dialogView.findViewById(R.id.dialogQrEdit);
        excelNameText = dialogView.findViewById(R.id.dialog_code_excel_name);
        excelCheckBox = dialogView.findViewById(R.id.dialog_code_excel_check);
        Button sure = dialogView.findViewById(R.id.dialogQrSure);
        Button back = dialogView.findViewById(R.id.dialogQrBack);
        Button reset = dialogView.findViewById(R.id.dialogQrReset);

        barcodeInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        // Barcode content is limited to 100 characters.
        barcodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        UnitEntity entity = null;
        if (view != null) {
            ScalableImageView scalableImageView = (ScalableImageView) view;
            barcodeInput.setText(scalableImageView.getBarcodeNumber());
            barcodeInput.setSelection(scalableImageView.getBarcodeNumber().length());
            entity = scalableImageView.getEntity();
        }

        if (entity != null) {
            if (entity.isExcel()) {
                copyExcelFromEntity(entity);
                excelCheckBox.setChecked(true);
                excelNameText.setText(new File(entity.getExcelPath()).getName());
                excelNameText.setVisibility(View.VISIBLE);
                LogUtils.d("mainActivity", "buildCreatePDFCodeDialog: " + excelModel.toString());
            } else {
                excelCheckBox.setChecked(false);
            }
        } else {
            excelCheckBox.setChecked(false);
        }

        excelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box opens a file picker whose result comes back with request code
                // 1600. Unchecking it drops the chosen Excel model.
                if (isChecked) {
                    excelNameText.setVisibility(View.VISIBLE);

                    Intent excelSelectIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    excelSelectIntent.setType("*/*");
                    excelSelectIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(excelSelectIntent, 1600);
                } else {
                    excelModel = null;
                    excelNameText.setVisibility(View.GONE);
                }
            }
        });

        final UnitEntity finalEntity = entity;
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyExcelReset(finalEntity);
            }
        });

        applyBarcodeType(7);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Not cancelable, so only the back and confirm buttons close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String barcodeContent = barcodeInput.getText().toString();
                try {
                    LogUtils.d("mainActivity", "barcodeContent=" + barcodeContent);
                    if (TextUtils.isEmpty(barcodeContent)) {
                        ToastUtils.show(appContext, getString(R.string.str_please_input_content));
                        return;
                    }
                    Intent intent = null;
                    // When the box is checked but no Excel file was picked yet, intent stays null.
                    if (excelCheckBox.isChecked()) {
                        if (excelModel != null) {
                            LogUtils.d("mainActivity", "onClick: " + excelModel.toString());
                            intent = new Intent();
                            Bundle extras = new Bundle();
                            extras.putParcelable("result", excelModel);
                            intent.putExtras(extras);
                        }
                    } else {
                        // barcodeTextOnly is only ever set to true here, never reset.
                        barcodeTextOnly = true;
                    }

                    // Below 9 characters the width is fixed at 328. From 9 characters on, it
                    // scales with length, and the scale factor is an integer division. Example: 20
                    // characters with paperWidth 768 and labelWidth 48 gives 768/384 = 2, so
                    // 20*2.31*2 = 92.4, truncated to 92, then multiplied by 8 to get a width of
                    // 736.
                    int width = 328;
                    if (barcodeContent.length() < 9) {
                        width = 328;
                    } else {
                        //按照宽度为8的倍数无损耗的性质
                        int fixedWidth1 = (int) (barcodeContent.length() * 2.31 * (paperWidth / (labelWidth * 8)));
                        width = 8 * fixedWidth1;
                    }
                    // The PDF417 image is requested square, with height equal to width.
                    int height = width;
                    renderBarcode(view, BarcodeFormat.PDF_417, barcodeContent, width, height, 1, 1, false, false, -1, (excelCheckBox.isChecked() ? intent : null));
                    // The dialog-bound fields are cleared after rendering, so the next dialog
                    // binds fresh views.
                    excelModel = null;
                    excelNameText = null;
                    excelCheckBox = null;
                    barcodeInput = null;
                    dialog.dismiss();
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                barcodeDialogShowing = false;
            }
        });
    }

    private void parseAsrPartialResult(String data) {
        Log.d("mainActivity", "parseAsrPartialJsonData data:" + data);
        AsrPartialJsonData jsonData = GsonHolder.getGson().fromJson(data, AsrPartialJsonData.class);
        String resultType = jsonData.getResult_type();
        Log.d("mainActivity", "resultType:" + resultType);
        // Only final results update asrFinalResult. Partial results show in the loading toast.
        if (resultType != null && resultType.equals("final_result")) {
            asrFinalResult = jsonData.getBest_result();
        } else if (resultType != null && resultType.equals("partial_result")) {
            asrPartialResult = jsonData.getBest_result();
            loadingToast.setText(asrPartialResult);
        }
    }

    /**
     * This does nothing unless an Excel model is set. It restores column, row and text from the
     * entity's reset values.
     */
    private void applyExcelReset(UnitEntity finalEntity) {
        if (excelModel != null) {
            excelModel.setCol(finalEntity.getExcelResetCol());
            excelModel.setRow(finalEntity.getExcelResetRow());
            barcodeInput.setText(finalEntity.getExcelResetData());
        }
    }

    /**
     * Shows the table size panel and hides the table text and Excel panels. ControlTableSize is
     * created once and rebound to each table view together with the shared selectedCell array.
     */
    private void showTableSizePanel(ScaleTableView scaleTableView) {
        if (tableSizePanel.getVisibility() == View.GONE) {
            tableSizePanel.setVisibility(View.VISIBLE);
        }
        if (tableTextPanel.getVisibility() == View.VISIBLE) {
            tableTextPanel.setVisibility(View.GONE);
        }
        if (tableExcelPanel.getVisibility() == View.VISIBLE) {
            tableExcelPanel.setVisibility(View.GONE);
        }
        if (tableSizeControl == null) {
            tableSizeControl = new ControlTableSize(MainActivity.this);
        }
        tableSizeControl.bind(scaleTableView, selectedCell);
    }

    /**
     * 设置条码类型：0 EAN8；1 EAN13；2 UPCA；3 ITF；4 CODE39；5 CODE128；6 QR CODE；7 PDF417
     */
    private void applyBarcodeType(int position) {
        // Indices must match barcodeTypeFromName. The fixed-length formats accept their length
        // with or without the last digit: EAN8 takes 7 or 8 digits, EAN13 12 or 13, UPCA 11 or 12.
        // barcodeDigits holds the shorter length. Other formats use -1 and an empty pattern.
        switch (position) {
            case 0: // EAN8
                barcodePattern = "\\d{7,8}";
                barcodeDigits = 7;
                barcodeLimitHint = getString(R.string.str_ean8_limit);
                barcodeFormat = BarcodeFormat.EAN_8;
                break;
            case 1: // EAN13
                barcodePattern = "\\d{12,13}";
                barcodeDigits = 12;
                barcodeLimitHint = getString(R.string.str_ean13_limit);
                barcodeFormat = BarcodeFormat.EAN_13;
                break;
            case 2: // UPCA
                barcodePattern = "\\d{11,12}";
                barcodeDigits = 11;
                barcodeLimitHint = getString(R.string.str_upca_limit);
                barcodeFormat = BarcodeFormat.UPC_A;
                break;
            case 3: // ITF
                barcodePattern = "";
                barcodeDigits = -1;
                barcodeLimitHint = "";
                barcodeFormat = BarcodeFormat.ITF;
                break;
            case 4: // CODE39
                barcodePattern = "";
                barcodeDigits = -1;
                barcodeLimitHint = "";
                barcodeFormat = BarcodeFormat.CODE_39;
                break;
            case 5: // CODE128
                barcodePattern = "";
                barcodeDigits = -1;
                barcodeLimitHint = "";
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
            case 6: // QRCODE
                barcodePattern = "";
                barcodeDigits = -1;
                barcodeLimitHint = "";
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
            case 7: // PDF417
                barcodePattern = "";
                barcodeDigits = -1;
                barcodeLimitHint = "";
                barcodeFormat = BarcodeFormat.PDF_417;
                break;
            // Only the format is cleared here. Pattern, digit count and hint keep whatever an
            // earlier call left in them.
            default:
                barcodeFormat = null;
                break;
        }
    }

    private void showQrCodeDialog(final View scaleView) {
        // This is set back to false only by the dismiss listener, which covers both the confirm
        // and back paths.
        barcodeDialogShowing = true;
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_qrcode, null);
        barcodeInput = dialogView.findViewById(R.id.dialogQrEdit);
        excelNameText = dialogView.findViewById(R.id.dialog_code_excel_name);
        excelCheckBox = dialogView.findViewById(R.id.dialog_code_excel_check);
        barcodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        Button sureButton = dialogView.findViewById(R.id.dialogQrSure);
        Button backButton = dialogView.findViewById(R.id.dialogQrBack);
        Button resetButton = dialogView.findViewById(R.id.dialogQrReset);
        UnitEntity hostEntity = null;
        if (scaleView != null) {
            // A non-null scaleView must be a ScalableImageView, or the cast throws.
            ScalableImageView selectedView = (ScalableImageView) scaleView;
            barcodeInput.setText(selectedView.getBarcodeNumber());
            barcodeInput.setSelection(selectedView.getBarcodeNumber().length());
            hostEntity = selectedView.getEntity();
        }
        if (hostEntity != null) {
            if (hostEntity.isExcel()) {
                copyExcelFromEntity(hostEntity);
                excelCheckBox.setChecked(true);
                File file = new File(hostEntity.getExcelPath());
                excelNameText.setText(file.getName());
                excelNameText.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);
                LogUtils.debug("mainActivity", "buildCreateQrCodeDialog: " + excelModel.toString());
            } else {
                excelCheckBox.setChecked(false);
                excelNameText.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
            }
        } else {
            excelCheckBox.setChecked(false);
            excelNameText.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
        }
        excelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    excelNameText.setVisibility(View.VISIBLE);
                    resetButton.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Ticking the box opens a file picker. The chosen file comes back under
                    // request code 1600.
                    startActivityForResult(intent, 1600);
                } else {
                    // Unticking drops the picked sheet, so a later confirm uses the plain text
                    // only.
                    excelModel = null;
                    excelNameText.setVisibility(View.GONE);
                    resetButton.setVisibility(View.GONE);
                }
            }
        });
        final UnitEntity finalHostEntity = hostEntity;
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyExcelReset(finalHostEntity);
            }
        });

        // This dialog always sets the QR code fields, whatever type was used before.
        applyBarcodeType(6);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        // These are buttons in the inflated layout, not dialog buttons. A click never closes the
        // dialog by itself, so on empty input or a WriterException the dialog stays open. Only
        // dismiss() closes it.
        sureButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view1) {
                try {
                    String input = barcodeInput.getText().toString();

                    // This stays null if the box is unticked, or if it is ticked but no sheet has
                    // been picked yet (excelModel null). In both cases renderBarcode gets null.
                    Intent resultIntent = null;
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils.show(MainActivity.appContext, getString(R.string.str_please_input_content));
                        return;
                    } else {
                        if (excelCheckBox.isChecked()) {
                            if (excelModel != null) {
                                resultIntent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("result", excelModel);
                                resultIntent.putExtras(bundle);
                                LogUtils.debug("mainActivity", "onClick: " + excelModel.toString());
                            }
                        } else {
                            // Nothing in this method sets the flag back to false.
                            barcodeTextOnly = true;
                        }

                        // 计算二维码大小
                        int moduleSize = (int) (input.length() * 2.31 * (paperWidth / (labelWidth * 8)));
                        moduleSize = moduleSize * 8;

                        // 不超过一定的像素点
                        int maxSize = (int) (DensityUtils.toPixel(getApplicationContext(), 200.0F) * 0.5);
                        if (moduleSize >= maxSize) {
                            moduleSize = maxSize;
                        }

                        renderBarcode(
                                scaleView,
                                BarcodeFormat.QR_CODE,
                                input,
                                moduleSize,
                                moduleSize,
                                1.0f,
                                1.0f,
                                false,
                                false,
                                -1,
                                !excelCheckBox.isChecked() ? null : resultIntent);
                        finalHostEntity.setContent(input);

                        // The shared dialog fields are cleared before dismissing, so the next
                        // dialog starts without this one's sheet or views.
                        excelModel = null;
                        excelNameText = null;
                        excelCheckBox = null;
                        barcodeInput = null;
                        dialog.dismiss();
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view2) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        barcodeDialogShowing = false;
                    }
                }
        );
    }

    private void parseAsrResult(String jsonData) {
        Log.d("mainActivity", "parseAsrFinishJsonData data:" + jsonData);
        AsrFinishJsonData asrFinishJsonData = GsonHolder.getGson().fromJson(jsonData, AsrFinishJsonData.class);
        String desc = asrFinishJsonData.getDesc();
        // Only this exact desc text counts as success. Null or any other text goes to the failure
        // branch.
        if (desc != null && desc.equals("Speech Recognize success.")) {
            loadingToast.setText(getString(R.string.str_is_recognize_success));
            Intent intent = new Intent();
            // The recognised text must already be in asrFinalResult when this runs.
            intent.putExtra("text", asrFinalResult);
            intent.putExtra("size", 24);
            intent.putExtra("style", Typeface.NORMAL);
            intent.putExtra("Recursion", false);
            intent.putExtra("recursion_edit", -1);
            intent.putExtra("is_excel", false);
            intent.putExtra("type", "Default");
            addTextFromIntent(intent);
        } else {
            loadingToast.setText(getString(R.string.str_is_recognize_failed));
            String errorMsg = "\n错误码:" + asrFinishJsonData.getError();
            String subErrorMsg = "\n错误子码:" + asrFinishJsonData.getSub_error();
            errorMsg += subErrorMsg;
            Log.d("mainActivity", "parseAsrFinishJsonData: 解析错误,原因是:" + desc + "\n" + errorMsg);
        }
        // The loading toast stays up 500 ms before it is hidden. It is then nulled, so the next
        // start builds a new one; only then is the button that startSpeechRecognition disabled
        // enabled again.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingToast.hide();
                loadingToast = null;
                findViewById(R.id.main_option_select_button).setClickable(true);
            }
        }, 500);
        // The manager is cancelled and nulled, so the next start creates and registers a new one.
        speechManager.unregisterListener(asrListener);
        speechManager.send("asr.cancel", "{}", null, 0, 0);
        speechManager = null;
    }

    /**
     * Mirror of saveExcelToUnit. excelPath maps to fileName and resetData to firstData. A new
     * field must be added to both methods.
     */
    private void copyExcelFromEntity(UnitEntity entity) {
        excelModel = new ExcelModel();
        excelModel.setDirection(entity.isExcelDirection());
        excelModel.setSheetName(entity.getExcelSheetName());
        excelModel.setSheet(entity.getExcelSheet());
        excelModel.setRow(entity.getExcelRow());
        excelModel.setCol(entity.getExcelCol());
        excelModel.setFileName(entity.getExcelPath());
        excelModel.setFirstData(entity.getExcelResetData());
        excelModel.setReset_col(entity.getExcelResetCol());
        excelModel.setReset_row(entity.getExcelResetRow());
    }

    /**
     * Shows only the table text panel. The text helper is created once and rebound to the given
     * table on every call.
     */
    private void showTableTextPanel(final ScaleTableView scrollRender) {
        if (tableSizePanel.getVisibility() == View.VISIBLE) {
            tableSizePanel.setVisibility(View.GONE);
        }
        if (tableTextPanel.getVisibility() == View.GONE) {
            tableTextPanel.setVisibility(View.VISIBLE);
        }
        if (tableExcelPanel.getVisibility() == View.VISIBLE) {
            tableExcelPanel.setVisibility(View.GONE); //有两个用法一个是GONE,一个是INVISIBLE,GONE代表的是不显示且不占布局位置
        }

        if (tableTextControl == null) {
            tableTextControl = new ControlTableText(this);
        }
        tableTextControl.bind(scrollRender, selectedCell);
    }

    private int barcodeTypeFromName(String name) {
        int code = 0;
        // Switching on a null String throws a NullPointerException. Unlisted names, like EAN8,
        // give 0.
        switch (name) {
            case "EAN13":
                code = 1;
                break;
            case "UPCA":
                code = 2;
                break;
            case "ITF":
                code = 3;
                break;
            case "CODE39":
                code = 4;
                break;
            case "CODE128":
                code = 5;
                break;
            case "QRCODE":
                code = 6;
                break;
            case "PDF_417":
                code = 7;
                break;
            case "EAN8":
            default:
                code = 0;
                break;
        }
        return code;
    }

    private LabelCommand.DENSITY densityFromIndex(int index) {
        LabelCommand.DENSITY density;
        switch (index) {
            case 0:
                density = LabelCommand.DENSITY.DNESITY0;
                break;
            case 1:
                density = LabelCommand.DENSITY.DNESITY1;
                break;
            case 2:
                density = LabelCommand.DENSITY.DNESITY2;
                break;
            case 3:
                density = LabelCommand.DENSITY.DNESITY3;
                break;
            case 4:
                density = LabelCommand.DENSITY.DNESITY4;
                break;
            case 5:
                density = LabelCommand.DENSITY.DNESITY5;
                break;
            case 6:
                density = LabelCommand.DENSITY.DNESITY6;
                break;
            case 7:
                density = LabelCommand.DENSITY.DNESITY7;
                break;
            case 8:
                density = LabelCommand.DENSITY.DNESITY8;
                break;
            case 9:
                density = LabelCommand.DENSITY.DNESITY9;
                break;
            case 10:
                density = LabelCommand.DENSITY.DNESITY10;
                break;
            case 11:
                density = LabelCommand.DENSITY.DNESITY11;
                break;
            case 12:
                density = LabelCommand.DENSITY.DNESITY12;
                break;
            case 13:
                density = LabelCommand.DENSITY.DNESITY13;
                break;
            case 14:
                density = LabelCommand.DENSITY.DNESITY14;
                break;
            case 15:
                density = LabelCommand.DENSITY.DNESITY15;
                break;
            // Indices outside 0 to 15 fall back to density 7.
            default:
                density = LabelCommand.DENSITY.DNESITY7;
        }
        return density;
    }

    /**
     * Needs canvasLayout to be assigned before it is called.
     */
    public static void clearCanvas() {
        canvasLayout.removeAllViews();
    }

    private void markSelected(View target) {
        target.setBackgroundResource(R.drawable.view_background);
    }

    /**
     * Requires excelModel to be non-null. This also marks the entity as an Excel unit.
     */
    private void saveExcelToUnit(UnitEntity entity) {
        entity.setExcel(true);
        entity.setExcelSheetName(excelModel.getSheetName());
        entity.setExcelSheet(excelModel.getSheet());
        entity.setExcelPath(excelModel.getFileName());
        entity.setExcelRow(excelModel.getRow());
        entity.setExcelCol(excelModel.getCol());
        entity.setExcelDirection(excelModel.isDirection());
        entity.setExcelResetCol(excelModel.getReset_col());
        entity.setExcelResetRow(excelModel.getReset_row());
        entity.setExcelResetData(excelModel.getFirstData());
    }

    /**
     * Shows only the table Excel panel. The Excel helper is created once and rebound on every call.
     */
    private void showTableExcelPanel(final ScaleTableView scrollRender) {
        if (tableSizePanel.getVisibility() == View.VISIBLE) {
            tableSizePanel.setVisibility(View.GONE);
        }
        if (tableTextPanel.getVisibility() == View.VISIBLE) {
            tableTextPanel.setVisibility(View.GONE);
        }
        if (tableExcelPanel.getVisibility() == View.GONE) {
            tableExcelPanel.setVisibility(View.VISIBLE);
        }
        if (tableExcelControl == null) {
            tableExcelControl = new ControlTableExcel(this);
        }
        tableExcelControl.bind(scrollRender, selectedCell);
    }

    private void saveEscPlistFile(String name) throws IOException {
        String fullName = name + ".plist";
        boolean saveResult = PrinterUtil.saveEscParameter(appContext, printerParameter, fullName, true);
        if (saveResult) {
            // A successful save shows a toast only when not connected. A failed save always shows
            // one. saveTscPlistFile follows the same rule.
            if (!uploadPending) {
                ToastUtils.show(appContext, getString(R.string.str_save_success));
            }
        } else {
            ToastUtils.show(appContext, getString(R.string.str_save_failure));
        }
    }

    /**
     * 查询打印机的指令类型
     */
    public static int getPrinterCommandType() throws RemoteException {
        // Needs printerService to be assigned. A failed remote call surfaces as a RemoteException.
        return printerService.getPrinterCommandType(1);
    }

    private void saveTscPlistFile(String name) throws IOException {
        String fullName = name + ".plist";
        boolean saveResult = PrinterUtil.saveTscParameter(appContext, printerParameter, fullName, true);
        if (saveResult) {
            if (!uploadPending) {
                ToastUtils.show(appContext, getString(R.string.str_save_success));
            }
        } else {
            ToastUtils.show(appContext, getString(R.string.str_save_failure));
        }
    }

    /**
     * True when a file exists at path.
     */
    private boolean fileExists(String path) {
        return BarcodeUtils.fileExists(path);
    }

    private void showFirstRunGuide() {
        // Either button sets the flag. The dismiss listener resets the guide only when the dialog
        // closed some other way, such as the back key.
        final boolean[] keepOpen = {false};

        AlertDialog.Builder guideBuilder = new AlertDialog.Builder(appContext);
        guideBuilder.setTitle(getString(R.string.prompt));

        View guideView = View.inflate(appContext, R.layout.first_layout, null);
        CheckBox skipCheck = guideView.findViewById(R.id.firstcheck);
        skipCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box turns first mode off; unticking turns it back on.
                PrefsUtils.setFirstMode(appContext, !isChecked);
            }
        });

        guideBuilder.setView(guideView);
        guideBuilder.setPositiveButton(getString(R.string.need), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                keepOpen[0] = true;
                // Posting to connectButton runs the guide after the current click handling
                // completes on the UI thread.
                connectButton.post(new Runnable() {
                    @Override
                    public void run() {
                        GuideState.arrowRes = R.mipmap.top_arrow;
                        GuideState.guideText = getString(R.string.please_click);
                        showGuideView(connectButton);
                    }
                });
            }
        }).setNegativeButton(this.getString(R.string.Need_not), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GuideState.reset();
                keepOpen[0] = true;
            }
        });

        final AlertDialog guideDialog = guideBuilder.create();
        guideDialog.show();
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!keepOpen[0]) {
                    GuideState.reset();
                    guideDialog.cancel();
                }
            }
        });
    }

    private void initOcrLicense() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                handleToken(result);
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                Log.d("mainActivity", "自定义文件路径licence方式获取token失败" + error.getMessage());
            }

            public void handleToken(AccessToken result) {
                result.getAccessToken();
                // The flag is set only on success. onError only logs, so text recognition stays
                // unavailable for this run.
                ocrTokenReady = true;
            }
        }, "aip.license", getApplicationContext());
    }

    private boolean isPortConfigured() {
        int connectionType = portParameters.getPortType();
        // Type 4 needs a Bluetooth address, type 3 an IP address and a non-zero port, and type 2 a
        // USB device name. Any other type counts as not configured.
        if (connectionType == 4) {
            return !portParameters.getBluetoothAddr().equals("");
        }
        if (connectionType == 3) {
            return !portParameters.getIpAddr().equals("") && portParameters.getPortNumber() != 0;
        }
        if (connectionType == 2) {
            return !portParameters.getUsbDeviceName().equals("");
        }
        return false;
    }

    private void startSpeechRecognition() {
        // One manager serves a whole recognition session and is reused until parseAsrResult
        // releases it.
        if (speechManager == null) {
            // create EventManager
            speechManager = EventManagerFactory.create(this, "asr");
            // 注册自己的输出事件类
            speechManager.registerListener(asrListener);
        }
        if (loadingToast == null) {
            loadingToast = new LoadToast(appContext);
        }
        // The button stays disabled until parseAsrResult runs, which blocks a second concurrent
        // start.
        findViewById(R.id.main_option_select_button).setClickable(false);
        loadingToast.setTranslationY(DensityUtils.toPixel(appContext, 60.0F));
        loadingToast.setBackgroundColor(Color.argb(254, 145, 211, 249));
        loadingToast.show();
        // Any session still running is cancelled before asr.start.
        speechManager.send("asr.cancel", "{}", null, 0, 0);
        // A LinkedHashMap keeps the parameters in insertion order in the JSON.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("pid", 1536);
        params.put("decoder", 0);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 2000);
        params.put("accept-audio-data", false);
        params.put("accept-audio-volume", false);
        String json = new JSONObject(params).toString();
        speechManager.send("asr.start", json, null, 0, 0);
    }

    private void checkCameraPermission() {
        // Below Android M, permissions are granted at install time, so no check is needed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = PermissionUtils2.checkAndRequest(
                    MainActivity.this,
                    getString(R.string.str_camera),
                    101,
                    103,
                    "android:camera",
                    new String[]{cameraPermission}
            );
            // If permission is not yet granted, nothing is shown from here.
            if (hasPermission) {
                showScanTypeDialog();
            }
        } else {
            showScanTypeDialog();
        }
    }

    private void showScanTypeDialog() {
        AlertDialog.Builder scanDialog = new AlertDialog.Builder(appContext);
        View scanView = View.inflate(appContext, R.layout.dialog_select_scan_type, null);
        Button textRecognize = scanView.findViewById(R.id.text_recognize);
        Button barcodeRecognize = scanView.findViewById(R.id.code_recognize);
        scanDialog.setView(scanView);
        final AlertDialog scanDialogInstance = scanDialog.create();
        scanDialogInstance.show();
        textRecognize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean networkReady = NetworkUtils.isNetworkAvailable(appContext);
                // Check connectivity first
                if (networkReady) {
                    // With a network but no OCR token, a click does nothing and the dialog stays
                    // open.
                    if (ocrTokenReady) {
                        //Create a new intent for the AndroidCamera
                        Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                        intent.putExtra("outputFilePath", FileUtils.getPicFile(getApplication()).getAbsolutePath());
                        intent.putExtra("contentType", "general");
                        startActivityForResult(intent, 2000);
                        scanDialogInstance.dismiss();
                    }
                } else {
                    Toast.makeText(appContext, getString(R.string.str_check_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        barcodeRecognize.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Create a new intent for the AndroidCaptureActivity
                Intent barcodeIntent = new Intent(MainActivity.this, CaptureActivity.class);
                startActivityForResult(barcodeIntent, 1006);
                scanDialogInstance.dismiss();
            }
        });
    }

    private void resetExcelPositions() {
        int viewCount = canvasLayout.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View child = canvasLayout.getChildAt(i);
            String type = (String) child.getTag();
            // Every child needs a String tag here. A null tag throws on equals, and a tag of
            // another type fails the cast.
            if (type.equals("TEXT") || type.equals("QRCODE") || type.equals("BARCODE")) {
                // Child i of canvasLayout has to be unit i of printerParameter. This loop pairs
                // them by position only, so adding, removing or reordering views without doing the
                // same to the unit list breaks the pairing.
                UnitEntity entity = printerParameter.getUnit().get(i);
                if (entity.isExcel()) {
                    if (entity.isExcelDirection()) {
                        entity.setExcelRow(entity.getExcelResetRow() - 1);
                    } else {
                        entity.setExcelCol(entity.getExcelResetCol() - 1);
                    }
                }
            } else if (type.equals("TABLE")) {
                ScaleTableView tableView = (ScaleTableView) child;
                List<ScaleViewBean> cells = tableView.getTableList();
                for (int j = 0; j < cells.size(); j++) {
                    ScaleViewBean cell = cells.get(j);
                    if (cell.isExcel) {
                        if (cell.excelDirection) {
                            tableView.restoreExcelRow(cell.row, cell.col);
                        } else {
                            tableView.restoreExcelCol(cell.row, cell.col);
                        }
                    }
                }
            }
        }
        // This runs only after every text, code and table cell has been rewound.
        updateLayoutFromSequence();
    }

    //重新载入标签并清除背景--
    private void resetLabel() {

        // forceReload stays true only while the label is reloaded from the launching intent.
        forceReload = true;
        loadLabelFromIntent(getIntent());
        background = "";
        printerParameter.setBackground(background);
        // The bitmap is recycled and nulled together so later null checks skip the released
        // bitmap.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        forceReload = false;

    }

    //清除控件选中状态并恢复默认界面--
    private void resetSelection() {
        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = canvasLayout.getChildAt(i);
            // Tables drop their selection and scale button and move back to originX/originY. Every
            // other child just loses its background resource.
            if (v instanceof ScaleTableView) {
                ((ScaleTableView) v).setShowScaleButton(false);
                ((ScaleTableView) v).clearSelection();
                ((ScaleTableView) v).setPosition(((ScaleTableView) v).originX, ((ScaleTableView) v).originY);
            } else {
                v.setBackgroundResource(0);
            }
        }

        // Closing the table size panel also forgets the edited table and resets selectedCell.
        if (tableSizePanel.getVisibility() == View.VISIBLE) {
            tableSizePanel.setVisibility(View.GONE);
            selectedTable = null;
            selectedCell[0] = -1;
            selectedCell[1] = -1;
        }

        if (tableTextPanel.getVisibility() == View.VISIBLE) {
            tableTextPanel.setVisibility(View.GONE);
        }
        if (tableExcelPanel.getVisibility() == View.VISIBLE) {
            tableExcelPanel.setVisibility(View.GONE);
        }
        if (tableControlLayout.getVisibility() == View.VISIBLE) {
            tableControlLayout.setVisibility(View.GONE);
        }
        if (pager.getVisibility() == View.GONE) {
            pager.setVisibility(View.VISIBLE);
        }
        if (dotsLayout.getVisibility() == View.GONE) {
            dotsLayout.setVisibility(View.VISIBLE);
        }
    }

    //释放表格资源并清空画布--
    private void cleanCanvasViews() {
        int count = canvasLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = canvasLayout.getChildAt(i);
            // Tables release their resources while they are still reachable as children; after
            // removeAllViews they no longer are.
            if (v instanceof ScaleTableView) {
                ((ScaleTableView) v).releaseResources();
            }
        }
        canvasLayout.removeAllViews();
    }

    /**
     * 设置打印份数
     * 正在打印时提示取消打印
     */
    private void showPrintCopiesDialog() {
        LogUtils.info("mainActivity", "打印线程:" + Thread.currentThread().getName());
        if (copiesLeft <= 0) {
            // The default count comes from the same table and column the confirm handler writes
            // to, so the last confirmed count is offered again.
            if (printerType == ToastUtils.LabelType.TSC) {
                mCopies = queryValue("tscsetting", new String[]{"print"});
            } else {
                mCopies = queryValue("escsetting", new String[]{"copy"});
            }
            int leftRight = getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE)
                    .getInt("left_right_values", 0);
            int upDown = getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE)
                    .getInt("up_down_values", 0);
            final View v = View.inflate(this, R.layout.dialog_print_copies, null);
            final EditText et_copies = v.findViewById(R.id.et_copies);
            final EditText left_right_values = v.findViewById(R.id.left_right_values);
            final EditText up_down_values = v.findViewById(R.id.up_down_values);

            /** 最终表示打印的份数**/
            final int[] count = new int[1];

            View add = v.findViewById(R.id.print_copies_add);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击之后让份数加1
                    if (et_copies.getText().toString().trim().isEmpty()) {
                        et_copies.setText("1");
                    }
                    count[0] = Integer.parseInt(et_copies.getText().toString().trim()) + 1;
                    if (count[0] > 100) {
                        Toast.makeText(appContext, getString(R.string.str_the_print_count), Toast.LENGTH_SHORT).show();
                    } else {
                        et_copies.setText(String.valueOf(count[0]));
                    }
                }
            });
            View delete = v.findViewById(R.id.print_copies_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_copies.getText().toString().trim().isEmpty()) {
                        et_copies.setText("1");
                    }
                    count[0] = Integer.parseInt(et_copies.getText().toString().trim()) - 1;
                    if (count[0] < 1) {
                        Toast.makeText(appContext, getString(R.string.str_label_min_copies), Toast.LENGTH_SHORT).show();
                    } else {
                        et_copies.setText(String.valueOf(count[0]));
                    }
                }
            });


            // 左
            v.findViewById(R.id.left_value).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adjustOffset(left_right_values, false);
                }
            });
            // 右
            v.findViewById(R.id.right_value).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adjustOffset(left_right_values, true);
                }
            });

            // 上
            v.findViewById(R.id.up_value).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adjustOffset(up_down_values, false);
                }
            });
            // 下
            v.findViewById(R.id.down_value).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adjustOffset(up_down_values, true);
                }
            });

            /** 设置文本内容 **/
            et_copies.setText(String.valueOf(mCopies));
            /** 设置光标位置 **/
            et_copies.setSelection(et_copies.getText().length());
            et_copies.addTextChangedListener(new TextWatcher() {
                String s;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    s = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();
                    if (!TextUtils.isEmpty(text)) {
                        int curr = Integer.parseInt(text);
                        if (curr > 100) {
                            Toast.makeText(appContext, getString(R.string.str_the_print_count), Toast.LENGTH_SHORT).show();
                            // This restores the text captured in beforeTextChanged, so entries
                            // above 100 are rejected rather than clamped, and the cursor is put
                            // back at the end.
                            et_copies.setText(s);
                            et_copies.setSelection(et_copies.length());
                        }
                    }

                }
            });
            left_right_values.setText(String.valueOf(leftRight));
            left_right_values.addTextChangedListener(new TextWatcher() {
                String s;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    s = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();
                    if (!TextUtils.isEmpty(text)) {
                        int offset = parseOffset(text);
                        // Offsets are limited to -5 to 5. Out-of-range input reverts to the text
                        // before the edit.
                        if (offset > 5 || offset < -5) {
                            Toast.makeText(appContext, getString(R.string.str_offset), Toast.LENGTH_SHORT).show();
                            left_right_values.setText(s);
                        }
                    }
                }
            });
            up_down_values.setText(String.valueOf(upDown));
            up_down_values.addTextChangedListener(new TextWatcher() {
                String s;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    s = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();
                    if (!TextUtils.isEmpty(text)) {
                        int offset = parseOffset(text);
                        if (offset > 5 || offset < -5) {
                            Toast.makeText(appContext, getString(R.string.str_offset), Toast.LENGTH_SHORT).show();
                            up_down_values.setText(s);
                        }

                    }
                }
            });

            PermissionUtils2.createDialog(this,
                    getString(R.string.copies_print), "", getString(R.string.sure),
                    getString(R.string.cancel), v, null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            String left = left_right_values.getText().toString();
                            // Empty offset fields are written back as "0" and read again below, so
                            // parseOffset never gets an empty string and the saved offsets default
                            // to 0.
                            if (left.isEmpty()) {
                                left_right_values.setText("0"); // 避免出现空字符串
                            }
                            String up = up_down_values.getText().toString();
                            if (up.isEmpty()) {
                                up_down_values.setText("0"); // 避免出现空字符串
                            }
                            int left_right = parseOffset(left_right_values.getText().toString().trim());
                            int up_down = parseOffset(up_down_values.getText().toString().trim());
                            getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).edit()
                                    .putInt("left_right_values", left_right).commit();
                            getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).edit()
                                    .putInt("up_down_values", up_down).commit();

                            /** 最终表示打印的份数**/
                            if (et_copies.getText().toString().trim().isEmpty()) {
                                et_copies.setText("1");
                            }
                            mCopies = Integer.parseInt(et_copies.getText().toString().trim());
                            // Counts below 1, for example "0", are raised to 1 and shown in the
                            // field.
                            if (mCopies < 1) {
                                mCopies = 1;
                                et_copies.setText(mCopies + "");
                            }
                            /** 把最终打印的份数保存数据库**/
                            SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(appContext);
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();

                            if (printerType == ToastUtils.LabelType.TSC) {
                                values.put("print", String.valueOf(mCopies));
                                // An update with a null where clause changes every row of the
                                // table. The TSC count goes to tscsetting.print and the others to
                                // escsetting.copy, matching the columns read when the dialog
                                // opens.
                                db.update("tscsetting", values, null, null);
                            } else {
                                values.put("copy", String.valueOf(mCopies));
                                db.update("escsetting", values, null, null);
                            }
                            db.close();
                            dbHelper.close();
                            /** 最终表示打印的份数**/
                            copiesLeft = mCopies;
                            /** 同时开始打印 **/
                            startPrint();
                        }
                    }, null).show();
        } else {
            PermissionUtils2.createDialog(this,
                    getString(R.string.str_warn), getString(R.string.str_cancel_print_message),
                    getString(R.string.sure), getString(R.string.cancel), null,
                    getDrawable(R.drawable.ic_info_black_24dp),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Zeroing both counts ends the in-progress state, so the next tap
                            // opens the copies dialog again.
                            mCopies = 0;
                            copiesLeft = 0;
                            messageHandler.obtainMessage(1008, 1, 0).sendToTarget();
                        }
                    }, null).show();
        }
        // This runs as soon as the dialog is shown, before any button is pressed. The confirm
        // handler reads the count back from et_copies, so it does not depend on this field.
        mCopies = 0;
    }

    private void startPrint() {
        // The canvas is put back into its default, unselected state and the editing panels are
        // hidden before it is read.
        resetSelection();
        saveLayoutToEntities();
        if (canvasLayout.getChildCount() > 0) {
            if (threadPool == null) {
                threadPool = BackgroundExecutor.getInstance();
            }
            // Label building sleeps and polls, so it runs on the executor. Non-TSC types only post
            // message 1020 back to the handler.
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (printerType == ToastUtils.LabelType.TSC) {
                        printLabel();
                    } else {
                        Bundle data = new Bundle();
                        Message msg = Message.obtain();
                        msg.setData(data);
                        msg.what = 1020;
                        messageHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            // With nothing to print, the in-progress count is cleared; otherwise the next tap
            // would show the cancel dialog.
            copiesLeft = 0;
            PermissionUtils2.showMessage(this, getString(R.string.str_not_content));
        }
    }

    /**
     * 打印标签
     */
    private void printLabel() {
        try {
            messageHandler.obtainMessage(1008, 0, 0).sendToTarget();
            // The flag is cleared before waiting so a value left true from an earlier print cannot
            // let this run send an old bitmap.
            bitmapReady = false;
            // Posted only after the flag is cleared, so the bitmap made for it always ends the wait.
            messageHandler.obtainMessage(1300).sendToTarget();
            Log.d("mainActivity", "prepareLabelData: bitmapIsReady = " + bitmapReady);

            // 等待画布图片生成
            int delay = 100;
            // This polls until another thread sets bitmapReady, and the loop has no other exit.
            // The delay starts at 100 ms and grows by 1 ms per round, so the first three waits are
            // 100, 101 and 102 ms.
            while (!bitmapReady) {
                Thread.sleep(delay);
                delay++;
                Log.e("mainActivity", "延时" + delay + "毫秒");
            }
            // The flag is reset after the wait so the next print also waits for a fresh bitmap.
            bitmapReady = false;
            Log.e("mainActivity", "图片准备成功");
            LabelCommand tsc = buildLabelCommand();
            //按打印方向绘制bitmap
            if (printDirection == 0 || printDirection == 2) {
                tsc.addBitmap(0, 0, labelWidth * 8, labelBitmap);
            } else {
                tsc.addBitmap(0, 0, labelHeight * 8, labelBitmap);
            }
            Log.e("mainActivity", "延时500毫秒,处理图片数据");
            Thread.sleep(500);
            Log.e("mainActivity", "图片数据处理成功");

            //点击判定方式
            //1.配置信息是否是连收
            //2.内容是否可重复
            if (isContinuous) {
                messageHandler.obtainMessage(1100).sendToTarget();
                tsc.addPrint(1, 1);
            } else {
                if (hasDynamicContent()) {
                    messageHandler.obtainMessage(1100).sendToTarget();
                    tsc.addPrint(1, 1);
                } else {
                    printTab.setClickable(false);
                    Log.e("mainActivity", "屏蔽打印按钮");
                    tsc.addPrint(1, copiesLeft);
                }
            }

            if (beepAfterPrint) {
                tsc.addSound(1, 500);
            }
            sendLabelData(tsc.getCommand(), ToastUtils.LabelType.TSC);
            messageHandler.obtainMessage(1200, labelBitmap).sendToTarget();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    //更新UI控件--

    private void updateLayoutFromSequence() {
        LogUtils.debug("mainActivity", "updateLayoutFromSequence: 更新数据");
        sequenceUpdated = false;

        int number = canvasLayout.getChildCount();
        for (int i = 0; i < number; i++) {
            View view = canvasLayout.getChildAt(i);
            String value = (String) view.getTag();
            if ("TEXT".equals(value)) {
                LogUtils.debug("mainActivity", "updateLayoutFromSequence: TEXT更新数据");
                DragTextView text = (DragTextView) view;
                // Unit i is looked up by the child's index, so printerParameter.getUnit() must
                // list units in the same order as the canvas children. A child added or removed
                // without its matching unit shifts every later lookup.
                UnitEntity unitEntity = printerParameter.getUnit().get(i);
                if (unitEntity.isRecursion()) {
                    text.setText(BarcodeTextUtils.incrementText(text.getText().
                            toString().trim(), unitEntity.getRecursion_num()));
                    unitEntity.setContent(text.getText().toString());
                }
                if (unitEntity.isExcel()) {
                    LogUtils.debug("mainActivity", "updateLayoutFromSequence: 更新Excel数据");
                    updateTextFromExcel(unitEntity, text);
                }

            } else if ("BARCODE".equals(value)) {

                ScalableImageView image = (ScalableImageView) view;
                UnitEntity unitEntity = printerParameter.getUnit().get(i);
                // The barcode format is selected again for each child because barcodeFormat is a
                // shared field that the previous child may have changed.
                applyBarcodeType(barcodeTypeFromName(image.getBarcodeType()));

                if (barcodeFormat == BarcodeFormat.PDF_417) {
                    LogUtils.debug("mainActivity", "updateLayoutFromSequence: PDF更新数据");
                    try {
                        if (unitEntity != null) {
                            //是否是Excel导入
                            if (unitEntity.isExcel()) {

                                updateCodeFromExcel(unitEntity, image);
                                // Codes shorter than 9 characters get a fixed 328-pixel square.
                                // Longer ones use the same length-based width as linear barcodes,
                                // with height equal to width.
                                int width = image.getBarcodeNumber().length() < 9 ? 328 : (int) (image.getBarcodeNumber().length() * 2.31 * (paperWidth / (labelWidth * 8))) * 8;
                                int height = width;
                                renderBarcode(view, BarcodeFormat.PDF_417, image.getBarcodeNumber(), width, height, 1, 1, false, false, -1, null);
                            }

                        }

                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                } else {
                    LogUtils.debug("mainActivity", "updateLayoutFromSequence: BARCODE更新数据");
                    String recursionBarcode = "";
                    // EAN-8, EAN-13 and UPC-A go through incrementEanCode; other formats use
                    // incrementCode.
                    if (unitEntity.isRecursion()) {
                        //是否是UPC A码
                        if (barcodeFormat == BarcodeFormat.UPC_A || barcodeFormat == BarcodeFormat.EAN_8 || barcodeFormat == BarcodeFormat.EAN_13) {
                            recursionBarcode = BarcodeTextUtils.incrementEanCode(unitEntity.getCode(), unitEntity.getRecursion_num());

                        } else {
                            recursionBarcode = BarcodeTextUtils.incrementCode(unitEntity.getCode(), unitEntity.getRecursion_num());
                        }

                    }
                    // Excel content replaces any incremented value computed above, so a unit that
                    // is both recursive and Excel prints the Excel value.
                    if (unitEntity.isExcel()) {
                        updateCodeFromExcel(unitEntity, image);
                        recursionBarcode = image.getBarcodeNumber();

                        // Chinese content only triggers a toast, and rendering still goes ahead.
                        if (BarcodeTextUtils.containsChinese(recursionBarcode)) {
                            Toast.makeText(appContext, recursionBarcode + getString(R.string.str_contain_chinese), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Only recursive or Excel barcodes are redrawn. Others keep their current
                    // image.
                    if (unitEntity.isRecursion() || unitEntity.isExcel()) {
                        // paperWidth / (labelWidth * 8) is integer division and truncates. With
                        // paperWidth 384, labelWidth 40 and a 12-character code: 384 / 320 = 1, 12
                        // * 2.31 * 1 = 27.72, cast to 27, times 8 gives width 216 and height 72.
                        int width = (int) (recursionBarcode.length() * 2.31 * (paperWidth / (labelWidth * 8))) * 8;
                        // Linear barcodes are drawn three times as wide as they are tall.
                        int height = width / 3;
                        try {
                            renderBarcode(view, barcodeFormat, recursionBarcode, width, height, 1, 1, true, unitEntity.isRecursion(), unitEntity.getRecursion_num(), null);
                            // The code is stored only after renderBarcode returns. If rendering
                            // throws, the unit keeps its previous code.
                            unitEntity.setCode(formatBarcode(barcodeFormat, recursionBarcode));
                        } catch (WriterException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            } else if ("QRCODE".equals(value)) {
                try {
                    LogUtils.debug("mainActivity", "updateLayoutFromSequence: QRCODE更新数据");
                    ScalableImageView image = (ScalableImageView) view;
                    UnitEntity unitEntity = printerParameter.getUnit().get(i);
                    if (unitEntity != null) {
                        if (unitEntity.isExcel()) {
                            updateCodeFromExcel(unitEntity, image);
                            int width = (int) (image.getBarcodeNumber().length() * 2.31 * (paperWidth / (labelWidth * 8))) * 8;
                            // The width is capped at half of 200 dp converted to pixels, so long
                            // Excel content cannot grow the QR image past that size.
                            width = Math.min(width, (int) (DensityUtils.toPixel(getApplicationContext(), 200) * 0.5));
                            int height = width;
                            renderBarcode(view, BarcodeFormat.QR_CODE, image.getBarcodeNumber(), width, height, 1, 1, false, false, -1, null);
                        }
                    }

                } catch (WriterException e) {
                    e.printStackTrace();
                }
            } else if ("TABLE".equals(value)) {
                Log.d("mainActivity", "updateLayoutFromSequence: TABLE更新数据");
                ScaleTableView table = (ScaleTableView) view;
                if (table != null) {

                    List<ScaleViewBean> tableEntity = table.getTableList();
                    for (int j = 0; j < tableEntity.size(); j++) {
                        ScaleViewBean bean = tableEntity.get(j);
                        // Only table cells marked as Excel are refreshed.
                        if (bean.isExcel) {
                            updateTableFromExcel(bean, table);
                        }
                    }
                }

            }

        }

        canvasLayout.performClick();

    }

    /**
     * View.setOnScrollChangeListener exists only from API 23, so every caller must be on M or
     * above.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initViews() {
        appContext = this;
        instance = this;
        appState = (App) getApplication();
        setContentView(R.layout.activity_main);
        // Both lists are created only when absent. A repeated call keeps the existing lists and
        // their contents instead of replacing them.
        if (fragments == null) {
            fragments = new ArrayList();
        }
        if (fontList == null) {
            fontList = new ArrayList();
        }
        verticalScroll = findViewById(R.id.scrollView);
        horizontalScroll = findViewById(R.id.horizontalScroll);
        verticalScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int currentY, int oldScrollX, int oldScrollY) {
                // Comparing against the last handled Y skips refreshes for horizontal-only or
                // repeated events. Each ScaleTableView on the canvas recomputes its cell positions
                // after the canvas moves.
                if (currentY != lastScrollY) {
                    // canvasLayout is assigned further down in initViews. Scroll callbacks arrive
                    // on the main thread only after initViews returns, so it is set by the time
                    // this runs.
                    int count = canvasLayout.getChildCount();
                    Log.d("mainActivity", "onScrollChange: \u4e0a\u4e0b\u6ed1\u52a8\uff0c\u5237\u65b0\u8868\u683c");
                    for (int i = 0; i < count; i++) {
                        View scaleTableView = canvasLayout.getChildAt(i);
                        if (scaleTableView instanceof ScaleTableView) {
                            ((ScaleTableView) scaleTableView).updateCellPositions(false);
                        }
                    }
                    lastScrollY = currentY;
                }
            }
        });
        horizontalScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int currentX, int currentY, int oldScrollX, int oldScrollY) {
                // The refresh runs only when X actually changed since the last handled scroll.
                if (currentX != lastScrollX) {
                    int count = canvasLayout.getChildCount();
                    Log.d("mainActivity", "onScrollChange: \u5de6\u53f3\u6ed1\u52a8\uff0c\u5237\u65b0\u8868\u683c");
                    for (int i = 0; i < count; i++) {
                        View scaleTableView = canvasLayout.getChildAt(i);
                        if (scaleTableView instanceof ScaleTableView) {
                            ((ScaleTableView) scaleTableView).updateCellPositions(false);
                        }
                    }
                    lastScrollX = currentX;
                }
            }
        });
        tableSizePanel =  findViewById(R.id.tabFormatLeLayout);
        tableTextPanel =  findViewById(R.id.tableTextLayout);
        tableExcelPanel =  findViewById(R.id.tableExcelLayout);
        templateTab =  findViewById(R.id.template);
        templateTab.setOnClickListener(this);
        focusLayout =  findViewById(R.id.ll_main);
        stateTab =  findViewById(R.id.state);
        stateTab.setOnClickListener(this);
        previewTab =  findViewById(R.id.preview);
        previewTab.setOnClickListener(this);
        customTab =  findViewById(R.id.custom);
        customTab.setOnClickListener(this);
        printTab =  findViewById(R.id.main_tab);
        printTab.setOnClickListener(this);
        dotsLayout =  findViewById(R.id.dot);
        pager =  findViewById(R.id.main_pager);
        pageOneFragment = new PageOneFragment();
        pageOneFragment.setListener(this);
        pageTwoFragment = new PageTwoFragment();
        pageTwoFragment.setListener(this);
        fragments.add(pageOneFragment);
        fragments.add(pageTwoFragment);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pagerAdapter);
        connectButton = findViewById(R.id.link_state);
        connectButton.setOnClickListener(this);
        shopButton = findViewById(R.id.btn_shop);
        shopButton.setOnClickListener(this);
        containerLayout =  findViewById(R.id.container);
        canvasLayout =  findViewById(R.id.layout);
        canvasLayout.setOnClickListener(this);
        codeLayout =  findViewById(R.id.code);
        barCodeButton =  findViewById(R.id.bar_code);
        barCodeButton.setOnClickListener(this);
        qrCodeButton =  findViewById(R.id.qr_code);
        qrCodeButton.setOnClickListener(this);
        pdf417Button =  findViewById(R.id.pdf_417);
        pdf417Button.setOnClickListener(this);
        graphicsLayout =  findViewById(R.id.graphics);
        lineButton =  findViewById(R.id.line);
        lineButton.setOnClickListener(this);
        squareButton =  findViewById(R.id.square);
        squareButton.setOnClickListener(this);
        circularButton =  findViewById(R.id.circular);
        circularButton.setOnClickListener(this);
        buildPicturesButton =  findViewById(R.id.buildPictures);
        buildPicturesButton.setOnClickListener(this);
        tableButton =  findViewById(R.id.tableView);
        tableButton.setOnClickListener(this);
        lockLayout =  findViewById(R.id.scale);
        lockButton =  findViewById(R.id.scale_plus);
        lockButton.setOnClickListener(this);
        unlockButton =  findViewById(R.id.scale_de);
        unlockButton.setOnClickListener(this);
        activityPreviewLayout =  findViewById(R.id.activity_preview);
        previewBackButton =  findViewById(R.id.preview_back);
        previewBackButton.setOnClickListener(this);
        previewLabelImage =  findViewById(R.id.pre_image);
        previewImage =  findViewById(R.id.preview_image);
        modelText =  findViewById(R.id.tv_model);
        pageSizeText =  findViewById(R.id.tv_pageSize);
        progressBar =  findViewById(R.id.pb_loading_date);
        tableControlLayout  =  findViewById(R.id.tableControlLayout);
        findViewById(R.id.help_linear).setOnClickListener(this);
        focusLayout.setFocus(true);
        initOcrLicense();
    }

    @Override
    public void onOptionSelected(int optionId) {
        // Choosing any option closes the panels that belong to the other options, so at most the
        // chosen option's panel stays open.
        if (optionId != R.id.main_option_code_button && codeLayout.getVisibility() == View.VISIBLE) {
            codeLayout.setVisibility(View.GONE);
        }
        if (optionId != R.id.main_option_graphics_button && graphicsLayout.getVisibility() == View.VISIBLE) {
            graphicsLayout.setVisibility(View.GONE);
        }
        if (optionId != R.id.main_option_scale_button && lockLayout.getVisibility() == View.VISIBLE) {
            lockLayout.setVisibility(View.GONE);
        }
        // Leaving select mode clears the flag, tells pageTwoFragment, and strips every canvas
        // child's background, which removes the selection highlight. setBackgroundResource(0)
        // removes the background.
        if (optionId != R.id.main_option_select_button && selectMode) {
            selectMode = false;
            pageTwoFragment.setSelectMode(selectMode);
            int childCount = canvasLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                canvasLayout.getChildAt(i).setBackgroundResource(0);
            }
        }
        switch (optionId) {
            case R.id.main_option_text_button:
                // Because && binds tighter than ||, this is two alternative chains: one where the
                // receipt settings steps (printType, receipt_width) are done and one where the
                // label settings steps (width, height, gap, size) are done. Both also require
                // first_click_text to still be pending, so the guide is dismissed and marked only
                // once.
                if (!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in")
                        && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected")
                        && !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting")
                        && !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_receipt_width")
                        && !GuideState.isPending("first_setting_back") && GuideState.isPending("first_click_text")
                        || !GuideState.isPending("first_setting_label_width") && !GuideState.isPending("first_setting_label_height")
                        && !GuideState.isPending("first_setting_label_gap") && !GuideState.isPending("first_setting_label_size")
                        && !GuideState.isPending("first_setting_back") && GuideState.isPending("first_click_text")) {
                    guideHelper.dismiss();
                    GuideState.markShown("first_click_text");
                }
                // Request code 1000 identifies the text editor's result when it returns to this
                // activity.
                startActivityForResult(new Intent(appContext, EditTextActivity.class), 1000);
                break;
            case R.id.main_option_code_button:
                if (codeLayout.getVisibility() == View.VISIBLE) {
                    codeLayout.setVisibility(View.GONE);
                } else {
                    codeLayout.setVisibility(View.VISIBLE);
                    // Same two-chain shape as the text option, but both chains also require
                    // first_click_text and first_text to be done, so the code guide appears only
                    // after the text guide has finished and only while first_click_code is
                    // pending.
                    if (!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in")
                            && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected")
                            && !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting")
                            && !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_receipt_width")
                            && !GuideState.isPending("first_setting_back") && !GuideState.isPending("first_click_text")
                            && !GuideState.isPending("first_text") && GuideState.isPending("first_click_code")
                            || !GuideState.isPending("first_setting_label_size") && !GuideState.isPending("first_setting_label_width")
                            && !GuideState.isPending("first_setting_label_height") && !GuideState.isPending("first_setting_label_gap")
                            && !GuideState.isPending("first_setting_back") && !GuideState.isPending("first_click_text")
                            && !GuideState.isPending("first_text") && GuideState.isPending("first_click_code")) {
                        GuideState.markShown("first_click_code");
                        guideHelper.dismiss();
                        // The guide is posted rather than shown at once because codeLayout only
                        // became visible on the line above, and barCodeButton has no size or
                        // position until the next layout pass; anchoring the guide earlier would
                        // place it against an unmeasured view.
                        barCodeButton.post(new Runnable() {
                            @Override
                            public void run() {
                                GuideState.guideText = getString(R.string.click_add_code);
                                GuideState.arrowRes = R.mipmap.right_arrow;
                                GuideState.layoutRes = R.layout.first_cancel;
                                GuideState.arrowUp = false;
                                GuideState.anchor = GuideStyle.ANCHOR_TOP;
                                GuideState.fitPosition = GuideStyle.FIT_START;
                                GuideState.xOffset = -10;
                                GuideState.yOffset = -10;
                                showGuideStep(barCodeButton);
                            }
                        });
                    }
                }
                return;
            case R.id.main_option_graphics_button:
                if (graphicsLayout.getVisibility() == View.VISIBLE) {
                    graphicsLayout.setVisibility(View.GONE);
                    return;
                } else {
                    graphicsLayout.setVisibility(View.VISIBLE);
                    return;
                }
            case R.id.main_option_image_button:
                pickImage();
                return;
            case R.id.main_option_rotation_button:
                rotateSelectedItems();
                return;
            case R.id.main_option_select_button:
                // Speech recognition is started only with a network connection. Any denied
                // permission is requested with code 2100, and recognition then does not start from
                // this call.
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    String[] permissions = PermissionUtils.getDeniedPermissions(this, PermissionUtils.permissions);
                    if (permissions.length == 0) {
                        startSpeechRecognition();
                        return;
                    } else {
                        PermissionUtils.requestPermissions(this, permissions, 2100);
                        return;
                    }
                }
                Toast.makeText(appContext, getString(R.string.str_check_network), Toast.LENGTH_SHORT).show();
                return;
            case R.id.main_option_scale_button:
                if (lockLayout.getVisibility() == View.VISIBLE) {
                    lockLayout.setVisibility(View.GONE);
                    return;
                } else {
                    lockLayout.setVisibility(View.VISIBLE);
                    return;
                }
            case R.id.main_option_excel_button:
                AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
                dialog.setTitle(getString(R.string.prompt));
                dialog.setMessage(getString(R.string.str_is_reset_all_excel));
                dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetExcelPositions();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                return;
            // These three options are not available offline; each one only shows the no_online
            // message.
            case R.id.main_option_cloud_button:
            case R.id.main_option_undo_button:
            case R.id.main_option_aligin_button:
                Toast.makeText(appContext, R.string.no_online, Toast.LENGTH_SHORT).show();
                return;
            case R.id.main_option_copy_button:
                copySelectedViews();
                return;
            case R.id.main_option_recovery_button:
                resetLabel();
                return;
            case R.id.main_option_save_read_button:
                // Runtime permissions exist only from M. Below that the dialog opens directly. On
                // M and above it opens only when checkAndRequest returns true; otherwise the
                // request is raised with code 104 and nothing else happens here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils2.checkAndRequest(this, getString(R.string.str_write_storage), 1, 104, "android:write_external_storage", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        showSaveOrReadDialog();
                        return;
                    }
                    return;
                } else {
                    showSaveOrReadDialog();
                    return;
                }
            case R.id.main_option_scan_button:
                checkCameraPermission();
                return;
            case R.id.main_option_delete_button:
                removeSelectedViews();
                return;
            default:
        }
    }

    // Copies the bundled default template when none exists yet for the current command set.
    private void copyDefaultTemplates() {
        try {
            File templateDir = new File(FilePaths.dedicatedDir);
            if (!templateDir.exists()) {
                templateDir.mkdirs();
            }
            // The lists are used only for their size: each counts existing .plist files whose
            // printer type matches the current command set (0 with ESC, 1 with TSC). A file whose
            // type cannot be read is skipped by the inner catch.
            List<String> plistOfESC = new ArrayList<>();
            List<String> plistOfTSC = new ArrayList<>();
            // If the folder cannot be listed, the outer catch ends the method silently and nothing
            // is copied.
            for (File f : templateDir.listFiles()) {
                if (f.getName().contains(".plist")) {
                    try {
                        String type = PrinterUtil.readPrinterType(f.getPath());
                        if (getPrinterCommandType() == 0 && type.equals("ESC")) {
                            plistOfESC.add("");
                        } else if (getPrinterCommandType() == 1 && type.equals("TSC")) {
                            plistOfTSC.add("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtils.debug("mainActivity", pageMode + "");
            // The country decides the file name written. CN keeps the asset's own name; every
            // other locale gets an English name. The two names differ, so switching locale can
            // lead to a second copy being written.
            String country = appContext.getResources().getConfiguration().locale.getCountry();
            if (getPrinterCommandType() == 1) {
                if (plistOfTSC.size() == 0) {
                    try {
                        InputStream open = getAssets().open("DefaultTem/20mmx10mm\u9ed8\u8ba4\u6807\u7b7e@1.plist");
                        // The whole asset is read with one read call into a buffer sized by
                        // available(), then decoded as UTF-8.
                        byte[] bytes = new byte[open.available()];
                        open.read(bytes);
                        String content = new String(bytes, "utf8");
                        if (country.equals("CN")) {
                            PlistWriter.write(FilePaths.dedicatedDir, "20mmx10mm\u9ed8\u8ba4\u6807\u7b7e@1.plist", content);
                        } else {
                            PlistWriter.write(FilePaths.dedicatedDir, "20mmx10mm Default Label @1.plist", content);
                        }
                        open.close();
                        BufferedOutputStream pngOut;
                        Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open("DefaultTem/20mmx10mm\u9ed8\u8ba4\u6807\u7b7e@1.png"));
                        File pngFile;
                        if (country.equals("CN")) {
                            pngFile = new File(FilePaths.dedicatedDir + File.separator + "20mmx10mm\u9ed8\u8ba4\u6807\u7b7e@1.png");
                        } else {
                            pngFile = new File(FilePaths.dedicatedDir + File.separator + "20mmx10mm Default Label @1.png");
                        }
                        pngOut = new BufferedOutputStream(new FileOutputStream(pngFile));
                        // PNG is lossless, so the quality argument 80 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, pngOut);
                        pngOut.flush();
                        pngOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (getPrinterCommandType() == 0 && plistOfESC.size() == 0) {
                try {
                    InputStream ios;
                    ios = getAssets().open("DefaultTem/58mm\u9ed8\u8ba4\u7968\u636e@1.plist");
                    byte[] buffer = new byte[ios.available()];
                    ios.read(buffer);
                    String str = new String(buffer, "utf8");
                    File file;
                    if (country.equals("CN")) {
                        PlistWriter.write(FilePaths.dedicatedDir, "20mmx10mm\u9ed8\u8ba4\u7968\u636e@1.plist", str);
                    } else {
                        PlistWriter.write(FilePaths.dedicatedDir, "20mmx10mm Default bills @1.plist", str);
                    }
                    ios.close();
                    Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open("DefaultTem/58mm\u9ed8\u8ba4\u7968\u636e@1.png"));
                    BufferedOutputStream pngOut;
                    if (country.equals("CN")) {
                        file = new File(FilePaths.dedicatedDir + File.separator + "20mmx10mm\u9ed8\u8ba4\u7968\u636e@1.png");
                    } else {
                        file = new File(FilePaths.dedicatedDir + File.separator + "20mmx10mm Default bills @1.png");
                    }
                    pngOut = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, pngOut);
                    pngOut.flush();
                    pngOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A lone "-" gives 0. Any other value containing "-" is parsed whole, so "-12" gives -12.
     * Values without "-" are parsed whole, so "12" gives 12. Non-numeric input
     * throws NumberFormatException, and null throws NullPointerException.
     */
    public int parseOffset(String param) {
        if (param.contains("-")) {
            if (param.equals("-")) {
                return 0;
            } else {
                return Integer.parseInt(param);
            }
        } else {
            return Integer.parseInt(param);
        }
    }

    /**
     * UPC-A is handled as EAN-13 with a leading zero: the zero is added before fixEan13 and
     * removed afterwards, so the result keeps the UPC-A length. EAN-8 is padded with five zeros
     * before fixEan13Stripped; a 7-digit code therefore becomes 12 characters first. Other formats
     * are returned unchanged.
     */
    public String formatBarcode(BarcodeFormat format, String code) {
        if (format == BarcodeFormat.UPC_A) {
            code = BarcodeUtils.fixEan13("0" + code);
            code = code.substring(1, code.length());
            LogUtils.info("mainActivity", "???? code = " + code);
        }
        if (format == BarcodeFormat.EAN_8) {
            code = BarcodeUtils.fixEan13Stripped("00000" + code);
        }
        if (format == BarcodeFormat.EAN_13) {
            code = BarcodeUtils.fixEan13(code);
        }
        return code;
    }


    public void uploadLabelFiles(int index, String label) {
        // The upload runs only while uploadPending is set. The flag is cleared after the PNG has
        // been found, so each set of the flag allows at most one image post.
        if (uploadPending) {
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
                        OkHttpClient client = HttpClientHolder.getClient();
                        File file = new File(FilePaths.dedicatedDir + File.separator + label + ".png");
                        if (file.exists()) {
                            LogUtils.i("mainActivity", "文件存在，准备上传");
                            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                            builder.addFormDataPart("user_photo", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
                            try {
                                MultipartBody requestBody = builder.build();
                                Request httpRequest = new Request.Builder()
                                        .url("http://upload.example:8082/php/uploadImage.php")
                                        .post(requestBody).addHeader("charset", "utf-8").build();
                                // Message 1024 is sent only when this check on the response
                                // passes. An exception in the request is swallowed, and
                                // uploadPending is still cleared below.
                                if (client.newCall(httpRequest).execute().isSuccessful())
                                    messageHandler.obtainMessage(1024).sendToTarget();
                            } catch (Exception ignored) {
                            }
                            // This is reached whether or not the post succeeded, but only when the
                            // PNG file exists.
                            uploadPending = false;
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
        IntentFilter stateFilter = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
        stateFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        registerReceiver(printerStateReceiver, stateFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
                appState.linkState = App.DISLINK;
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
        if (tableExcelControl != null) {
            tableExcelControl.release();
            tableExcelControl = null;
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
        // The receivers are registered in initSettings. releaseResources must run after it and
        // only once, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(receiptReceiver);
        unregisterReceiver(connectStatusReceiver);
        unregisterReceiver(printerStateReceiver);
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
        return createCanvasBitmap(false, null);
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
                        if (tableExcelControl != null) {
                            tableExcelControl.setExcelModel(result);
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
                    if ((!GuideState.isPending("first_click_bluetooth")
                            && !GuideState.isPending("first_in")
                            && !GuideState.isPending("first_con_bluetooth")
                            && !GuideState.isPending("first_bluetooth_connected")
                            && !GuideState.isPending("first_connected_back")
                            && !GuideState.isPending("first_setting")
                            && !GuideState.isPending("first_setting_printType")
                            && !GuideState.isPending("first_setting_receipt_width")
                            && !GuideState.isPending("first_setting_back")
                            && !GuideState.isPending("first_click_text")
                            && GuideState.isPending("first_text"))
                            || (!GuideState.isPending("first_setting_label_size")
                            && !GuideState.isPending("first_setting_label_width")
                            && !GuideState.isPending("first_setting_label_height")
                            && !GuideState.isPending("first_setting_label_gap")
                            && !GuideState.isPending("first_setting_back")
                            && !GuideState.isPending("first_click_text")
                            && GuideState.isPending("first_text"))) {
                        // Posted so the guide reads tv's height after layout. Read straight away,
                        // the height could still be 0. The arrow is offset to 35% of the view's
                        // height, e.g. 60 px gives 21.
                        tv.post(new Runnable() {
                            @Override
                            public void run() {
                                GuideState.guideText = getString(R.string.text_explanation);
                                GuideState.arrowRes = R.mipmap.left_arrow;
                                GuideState.layoutRes = R.layout.first_cancel;
                                GuideState.arrowUp = true;
                                GuideState.anchor = GuideStyle.ANCHOR_RIGHT;
                                GuideState.fitPosition = GuideStyle.FIT_START;
                                GuideState.xOffset = -30;
                                GuideState.yOffset = (int) (tv.getHeight() * 0.35);
                                showGuideStep(tv);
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
                        int pdfHeight = pdfWidth;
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
                            qrWidth = Math.min(qrWidth, (int) (DensityUtils.toPixel(getApplicationContext(), 200.0F) * 0.5));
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
                            barcodeWidth = Math.min(barcodeWidth, (int) (DensityUtils.toPixel(getApplicationContext(), 200.0F) * 0.5));
                            barcodeHeight = barcodeWidth;
                        } else {
                            Log.d("mainActivity", "onActivityResult: barcode");
                            isBarcode = true;
                            barcodeHeight = barcodeWidth / 3;
                        }

                        // The holder lets createBarcodeView hand back text next to the view.
                        // rh.text is read afterwards as the barcode's display text.
                        BarcodeInfo rh = new BarcodeInfo();
                        ScalableImageView scanImageView = createBarcodeView(format, barcodeText, barcodeWidth, barcodeHeight, 1.0F, 1.0F, 0.0F, rh, isBarcode);
                        if (null != scanImageView) {
                            String displayText = rh.text;
                            // The code type follows the type name the view was given.
                            applyBarcodeType(barcodeTypeFromName(rh.text));
                            UnitEntity scanEntity;
                            // This branches on the barcodeFormat field set by applyBarcodeType
                            // just above.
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
                            resetSelection();
                            markSelected(resourceImageView);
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
                                        intent.putExtra("style", Typeface.NORMAL);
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

    @Override
    public void onBackPressed() {
        // 当预览层可见时，返回键操作仅限预览层
        if (activityPreviewLayout.getVisibility() == View.VISIBLE) {
            // While the preview is showing, back only restores the canvas and editing panels and
            // re-enables them; the activity stays open.
            canvasLayout.setVisibility(View.VISIBLE);
            activityPreviewLayout.setVisibility(View.GONE);
            templateTab.setVisibility(View.VISIBLE);
            previewTab.setVisibility(View.VISIBLE);
            stateTab.setVisibility(View.VISIBLE);
            customTab.setVisibility(View.VISIBLE);
            templateTab.setEnabled(true);
            previewTab.setEnabled(true);
            stateTab.setEnabled(true);
            customTab.setEnabled(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
                resetSelection();
                break;
            case R.id.line:
                showLineDialog();
                break;
            case R.id.square:
                showRectangleDialog();
                break;
            case R.id.circular:
                showCircleDialog();
                break;
            case R.id.buildPictures:
                Intent intent = new Intent(this, ImageActivity.class);
                startActivityForResult(intent, 1007);
                break;
            case R.id.bar_code:
                // && binds tighter than ||, so this is two alternatives, a receipt one and a label
                // one; both need first_click_barcode to report true and the listed earlier keys to
                // report false.
                if (!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in") &&
                        !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected") &&
                        !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting") &&
                        !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_receipt_width") &&
                        !GuideState.isPending("first_setting_back") && !GuideState.isPending("first_click_text") &&
                        !GuideState.isPending("first_text") && !GuideState.isPending("first_click_code") &&
                        GuideState.isPending("first_click_barcode")
                        || !GuideState.isPending("first_setting_label_size") && !GuideState.isPending("first_setting_label_width") &&
                        !GuideState.isPending("first_setting_label_height") && !GuideState.isPending("first_setting_label_gap") &&
                        !GuideState.isPending("first_setting_back") && !GuideState.isPending("first_click_text") &&
                        !GuideState.isPending("first_text") && !GuideState.isPending("first_click_code") &&
                        GuideState.isPending("first_click_barcode")) {
                    GuideState.markShown("first_click_barcode");
                    guideHelper.dismiss();
                }
                // The barcode editor opens whether or not the guide was shown.
                Intent barcodeIntent = new Intent(this, EditBarCodeActivity.class);
                // The extra and the request code carry the same value: 1001 barcode, 1002 QR, 1003
                // PDF417.
                barcodeIntent.putExtra("bar_string", 1001);
                startActivityForResult(barcodeIntent, 1001);
                break;
            case R.id.qr_code:
                Intent qrCodeIntent = new Intent(this, EditBarCodeActivity.class);
                qrCodeIntent.putExtra("bar_string", 1002);
                startActivityForResult(qrCodeIntent, 1002);
                break;
            case R.id.pdf_417:
                Intent pdf417Intent = new Intent(this, EditBarCodeActivity.class);
                pdf417Intent.putExtra("bar_string", 1003);
                startActivityForResult(pdf417Intent, 1003);
                break;
            case R.id.tableView:
                addTable(null, null, null, 10, 5, null, 0, 0, true, true);
                break;
            case R.id.scale_plus:
                lockSelectedItems();
                break;
            case R.id.scale_de:
                unlockSelectedItems();
                break;
            case R.id.template:
                if (!GuideState.isPending("first_in") && !GuideState.isPending("first_print") &&
                        GuideState.isPending("first_in_temp")) {
                    guideHelper.dismiss();
                }

                Intent templateIntent = new Intent(appContext, TemplateActivity.class);
                // Receipt mode opens ESC templates, any other mode TSC.
                templateIntent.putExtra("type", BarcodeUtils.isReceiptMode(this) ? "ESC" : "TSC");
                appContext.startActivity(templateIntent);
                break;
            case R.id.state:
                appContext.startActivity(new Intent(appContext, StateActivity.class));
                break;
            case R.id.custom:
                if (!(GuideState.isPending("first_click_bluetooth") || GuideState.isPending("first_in") ||
                        GuideState.isPending("first_con_bluetooth") || GuideState.isPending("first_bluetooth_connected") ||
                        GuideState.isPending("first_connected_back"))) {
                    if (GuideState.isPending("first_setting")) {
                        // The step is marked before its hint is dismissed.
                        GuideState.markShown("first_setting");
                        guideHelper.dismiss();
                    }
                }
                appContext.startActivity(new Intent(appContext, CustomActivity.class));
                break;

            case R.id.link_state:
                if (GuideState.isPending("first_in")) {
                    GuideState.markShown("first_in");
                    guideHelper.dismiss();
                }
                startActivity(new Intent(appContext, PrinterConActivity.class));
                break;

            case R.id.preview_back:
                editPage();
                break;
            case R.id.preview:
                generatePreview();
                break;
            case R.id.main_tab:
                // Only with no link (linkState DISLINK) and a bound service does this path try to
                // connect; otherwise, including when printerService is null, the copies dialog
                // opens.
                if (appState.linkState == App.DISLINK && printerService != null) {
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        bluetoothEnablePending = true;
                        // Bluetooth is already on, so the connection check runs 100 ms later.
                        scheduleBluetoothCheck(100);
                        break;
                    }
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Bluetooth is off; the system enable dialog returns with request code 1500.
                    startActivityForResult(enableBtIntent, 1500);
                    break;
                }
                showPrintCopiesDialog();
                break;

            case R.id.btn_shop:
                startActivity(new Intent(appContext, DeliveryActivity.class));
                break;
            case R.id.help_linear:
                openHelp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("mainActivity", "onCreate()");

        // Pan mode moves the window when the keyboard opens instead of resizing the canvas.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initViews();

        initSettings();

        Uri start = getIntent().getData();
        String startPath = null;
        if (start != null) {
            startPath = start.getPath();
            LogUtils.log("mainActivity", startPath);
        }

        if (startPath != null) {
            File file = new File(startPath);

            if (file.exists()) {
                String printType = "";
                try {
                    printType = PrinterUtil.readPrinterType(startPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Anything without "TSC", including a failed read, falls back to ESC.
                if (printType.contains("TSC")) {
                    printType = "TSC";
                } else {
                    printType = "ESC";
                }

                Intent mainIntent = new Intent();
                mainIntent.putExtra("fileName", file.getPath());
                mainIntent.putExtra("type", printType);
                mainIntent.putExtra("from_model", true);

                // If the file cannot be loaded, the launching intent is loaded instead.
                try {
                    loadLabelFromIntent(mainIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadLabelFromIntent(getIntent());
                }
            }
        } else {
            // With no data URI, the temporary label saved on exit is restored.
            String temporaryPath = this.getFilesDir().getPath() + File.separator + "TemporaryFile" + File.separator + "Temporary.plist";
            File temporaryFile = new File(temporaryPath);
            if (temporaryFile.exists() && restoreTemporaryLabel) {
                Intent temporaryIntent = new Intent();
                temporaryIntent.putExtra("fileName", temporaryFile.getPath());
                // The type follows the current printerType; anything other than TSC is passed as
                // ESC.
                temporaryIntent.putExtra("type", printerType == ToastUtils.LabelType.TSC ? "TSC" : "ESC");
                temporaryIntent.putExtra("from_model", true);

                try {
                    loadLabelFromIntent(temporaryIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadLabelFromIntent(getIntent());
                }

                // restoreTemporaryLabel is cleared so the temporary file is restored only once per
                // activity instance.
                restoreTemporaryLabel = false;
            } else {
                loadLabelFromIntent(getIntent());
            }
        }

        LogUtils.log("mainActivity", WelcomeActivity.firstLaunch + "");
        // In first-run mode the guide checks are loaded and the guide starts; otherwise all guide
        // state is reset.
        if (PrefsUtils.isFirstMode(appContext)) {
            firstChecks = GuideState.loadChecks();
            showFirstRunGuide();
        } else {
            GuideState.reset();
        }
    }

    @Override
    protected void onDestroy() {
        // Resources are released before the framework tears the activity down.
        releaseResources();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open menu panel takes the back key first: it is closed and the key is consumed.
        if (tableControlLayout.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            resetSelection();
            return true;
        }
        // When pageMode equals 1040, back resets the edit page instead of starting the exit
        // sequence.
        if (pageMode != 1040) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long thisTime = System.currentTimeMillis();
                // Exit needs two back presses within 2000 ms: a press at t=0 only shows the toast,
                // a second at t=1500 saves and exits, and one at t=2500 shows the toast again.
                if (thisTime - lastBackPressTime > 2000) {
                    Toast.makeText(appContext, getString(R.string.str_double_click_finish), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = thisTime;
                } else {
                    // The canvas is written into the entities first so the saved parameters hold
                    // the current layout.
                    saveLayoutToEntities();
                    boolean finish = false;
                    try {

                        String relativePath = "TemporaryFile" + File.separator + "Temporary.plist";
                        // When printerType is neither TSC nor ESC, nothing is saved, finish stays
                        // false and the activity stays open.
                        if (printerType == ToastUtils.LabelType.TSC) {
                            finish = PrinterUtil.saveTscParameter(appContext, printerParameter, relativePath, false);
                        } else if (printerType == ToastUtils.LabelType.ESC) {
                            finish = PrinterUtil.saveEscParameter(appContext, printerParameter, relativePath, false);
                        }
                        //同时保存配置文件
                        File tempFile = new File(this.getFilesDir().getPath() + File.separator + "TemporaryFile" + File.separator + "Temporary.plist");
                        if (tempFile.exists()) {
                            List<String> fileNamesTemp = PrinterUtil.readTableFileNames(appContext, tempFile.getPath());
                            // Table file names are stored as JSON, then Base64; with no names the
                            // config file is deleted so no stale list is left.
                            if (fileNamesTemp != null && fileNamesTemp.size() > 0) {
                                String params = GsonHolder.getGson().toJson(fileNamesTemp);
                                byte[] bytes = params.getBytes();
                                byte[] encodedParams = Base64.encode(bytes, Base64.DEFAULT);
                                FileUtils.createDirectory(FilePaths.configDir);
                                FileUtils.createFile(FilePaths.configDir, "labelPro.config");
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(FilePaths.configDir + File.separator + "labelPro.config"));
                                bos.write(encodedParams);
                                bos.flush();
                                bos.close();
                            } else {
                                FileUtils.deleteFile(FilePaths.configDir + File.separator + "labelPro.config");
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // On any save error the activity still closes, without clearing the
                        // canvas.
                        finish();
                    }

                    // Closing after a normal save needs the save call to return true.
                    if (finish) {
                        cleanCanvasViews();
                        finish();
                    }
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            editPage();
            return true;
        }
        // Other keys, such as volume, go on to super.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (!(GuideState.isPending("first_click_bluetooth") || GuideState.isPending("first_in") ||
                GuideState.isPending("first_con_bluetooth") || GuideState.isPending("first_bluetooth_connected")) &&
                GuideState.isPending("first_connected_back")) {
            // Guide steps are posted to the target view so they run after it is laid out.
            connectButton.post(new Runnable() {
                @Override
                public void run() {
                    GuideState.guideText = getString(R.string.it_turn_green);
                    GuideState.arrowRes = R.mipmap.top_arrow;
                    GuideState.layoutRes = R.layout.first_cancel;
                    GuideState.arrowUp = true;
                    // The connect button is not clickable while this guide step is shown.
                    connectButton.setClickable(false);
                    GuideState.markShown("first_connected_back");
                    GuideState.anchor = GuideStyle.ANCHOR_BOTTOM;
                    GuideState.fitPosition = GuideStyle.FIT_END;
                    GuideState.xOffset = 0;
                    GuideState.yOffset = 20;
                    showGuideStep(connectButton);
                }
            });
        }
        if (!GuideState.isPending("first_in") && !GuideState.isPending("first_print") &&
                !GuideState.isPending("first_in_temp") && !GuideState.isPending("first_temp_back") &&
                GuideState.isPending("first_end")) {
            final LinearLayout helpLayout = findViewById(R.id.help_linear);
            helpLayout.post(new Runnable() {
                @Override
                public void run() {
                    GuideState.guideText = getString(R.string.help_explanation);
                    GuideState.arrowRes = R.mipmap.bottom_arrow;
                    GuideState.layoutRes = R.layout.first_cancel;
                    GuideState.arrowUp = true;
                    GuideState.anchor = GuideStyle.ANCHOR_TOP;
                    GuideState.fitPosition = GuideStyle.FIT_END;
                    GuideState.xOffset = -20;
                    GuideState.yOffset = -10;
                    showGuideStep(helpLayout);
                }
            });
        }
        try {
            boolean showSizeGuide;
            // Command type 0 and other types go through different setup steps, so different keys
            // decide whether the size guide is shown.
            if (getPrinterCommandType() == 0) {
                showSizeGuide = !GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in") &&
                        !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected") &&
                        !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting") &&
                        !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_receipt_width") &&
                        GuideState.isPending("first_setting_back");
            } else {
                showSizeGuide = !GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in") &&
                        !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected") &&
                        !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting") &&
                        !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_label_width") &&
                        !GuideState.isPending("first_setting_label_height") && !GuideState.isPending("first_setting_label_height") &&
                        !GuideState.isPending("first_setting_label_size") && GuideState.isPending("first_setting_back");
            }
            if (showSizeGuide) {
                final LinearLayout sizeLayout = findViewById(R.id.setSiezAndModel);
                sizeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        GuideState.guideText = getString(R.string.Setting_size);
                        GuideState.arrowRes = R.mipmap.top_arrow;
                        GuideState.layoutRes = R.layout.first_cancel;
                        GuideState.arrowUp = true;
                        GuideState.anchor = GuideStyle.ANCHOR_BOTTOM;
                        GuideState.fitPosition = GuideStyle.FIT_CENTER;
                        GuideState.xOffset = -30;
                        GuideState.yOffset = 20;
                        showGuideStep(sizeLayout);
                    }
                });
            }
        } catch (Exception e) {
        }

        super.onNewIntent(intent);
        if (intent.getBooleanExtra("from_setting", false)) {
            FilePaths.enabled = intent.getBooleanExtra("isConnectForMain", false);
            loadFontList(FontInfo.getFontInfos());
            //更新标签设置
            Handler handler = new Handler();
            // Settings are read back 500 ms later, and the label is reloaded after them.
            handler.postDelayed(() -> {
                MainActivity.this.printerType = BarcodeUtils.isReceiptMode(MainActivity.appContext) ? ToastUtils.LabelType.ESC : ToastUtils.LabelType.TSC;
                MainActivity.this.algorithm = MainActivity.this.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getInt("algorithm", 0);
                MainActivity.this.printDirection = MainActivity.this.getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getInt("print_direction", 0);
                try {
                    if (getPrinterCommandType() == 0) {
                        isContinuous = true;
                    } else {
                        // Type 0 is always continuous; for other types only a stored value of 0
                        // counts as continuous, and the default of 1 does not.
                        isContinuous = getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE).getInt("is_open_continuity", 1) == 0;
                    }
                } catch (Exception e) {

                }
                LogUtils.log("mainActivity", isContinuous + "");
                loadLabelFromIntent(intent);
            }, 500);
        } else if (intent.getBooleanExtra("from_model", false)) {
            loadLabelFromIntent(intent);
        } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri start = intent.getData();
            String startPath = null;
            if (start != null) {
                startPath = start.getPath();
            }

            if (startPath != null) {
                File file = new File(startPath);

                if (file.exists()) {
                    Intent mainIntent = new Intent();
                    mainIntent.putExtra("fileName", file.getPath());
                    // Unlike onCreate, the type comes from the current printerType, not from the
                    // file.
                    mainIntent.putExtra("type", printerType == ToastUtils.LabelType.TSC ? "TSC" : "ESC");
                    mainIntent.putExtra("from_model", true);

                    try {
                        loadLabelFromIntent(mainIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadLabelFromIntent(getIntent());
                    }
                }
            }
        } else {
            loadLabelFromIntent(intent);
        }
        // In the from_setting branch the label reload runs 500 ms later, so this preview is built
        // before it.
        if (intent.getBooleanExtra("show_preview", false)) {
            generatePreview();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 0:
            case 1:
                // Request code 0 becomes 100 and 1 becomes 101 (0 ^ 0x64 = 100, 1 ^ 0x64 = 101),
                // so code 1 opens the save/read dialog and code 0 picks an image.
                int mappedCode = requestCode ^ 0x64;
                // Any denied permission shows the storage explanation dialog with code 104 instead
                // of going on.
                if (PermissionUtils2.isAllGranted(grantResults)) {
                    if (mappedCode == 101) {
                        showSaveOrReadDialog();
                    } else {
                        pickImage();
                    }
                } else {
                    DialogUtils.show(this, getString(R.string.str_write_storage), 104);
                }
                break;
            case 100:
                // Only the second result decides whether the no-write-permission toast is shown;
                // a cancelled request (no results) shows it too.
                if (grantResults.length < 2 || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(appContext, getString(R.string.str_no_storage_write_permission), Toast.LENGTH_LONG).show();
                }
                // Fonts are applied whether or not the permission was granted.
                loadFontList(FontInfo.getFontInfos());
                break;
            case 101:
                if (PermissionUtils2.isAllGranted(grantResults)) {
                    showScanTypeDialog();
                } else {
                    DialogUtils.show(this, getString(R.string.str_camera), 103);
                }
                break;
            case 2100:
                boolean havePermission = true;
                // A single denied entry blocks speech recognition; with no entries at all,
                // havePermission stays true.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        havePermission = false;
                        break;
                    }
                }

                if (havePermission) {
                    startSpeechRecognition();
                } else {
                    Toast.makeText(appContext, getString(R.string.str_please_open_some_permission), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon is refreshed on every resume because the link state can change in other
        // screens; only LINKED shows as connected.
        if (appState.linkState == App.LINKED) {
            connectButton.setBackgroundResource(R.mipmap.conn);
        } else {
            connectButton.setBackgroundResource(R.mipmap.disconn);
        }
    }

    /**
     * Builds a new guide for targetView, replaces guideHelper and shows it.
     */
    public void showGuideView(View targetView) {

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(targetView)
                .setRadius(200)
                .setPadding(20)
                .setOutsideTouchable(false)
                .setCancelable(true);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });
        builder.setStyle(new GuideStyle());
        guideHelper = builder.build();
        // The guide itself takes no touches, and this activity receives its events.
        guideHelper.setTouchEnabled(false);
        guideHelper.setListener(this);
        guideHelper.show(this);
    }
    public void showGuideStep(View view) {
        GuideBuilder builder = new GuideBuilder();
        // 设置目标的引导目标view
        builder.setTargetView(view)
                // 设置目标的引导背景不透明度
                .setAlpha(200)
                // 设置目标的引导范围与背景之间的内边距
                .setPadding(20)
                // 设置是否显示目标引导的边界效果
                .setShowBorder(false)
                // 设置是否显示目标引导的背景效果
                .setShowBackground(true);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // The connect button is made clickable again whenever any guide from this builder
                // is dismissed.
                connectButton.setClickable(true);

                // The following blocks assign every GuideState style field because the fields are
                // static and shared. A value left over from the previous step would otherwise
                // carry into this one.
                if(!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in")
                        && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected")
                        && !GuideState.isPending("first_connected_back") && GuideState.isPending("first_setting")) {
                    GuideState.guideText= getString(R.string.click_setting);// 要显示的提示文字
                    GuideState.arrowRes=R.mipmap.bottom_arrow;
                    GuideState.layoutRes=R.layout.first_cancel;//跳过按钮布局
                    GuideState.arrowUp=false;
                    GuideState.anchor=GuideStyle.ANCHOR_TOP;
                    GuideState.fitPosition = GuideStyle.FIT_END;
                    GuideState.xOffset = -15;
                    GuideState.yOffset = -10;
                    showGuideStep(customTab);
                }
                // There are two ways to reach this step. One runs through the print-type and
                // receipt-width steps, the other through the four label size steps. Both end at
                // first_setting_back.
                if((!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in")
                        && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected")
                        && !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting")
                        && !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_receipt_width")
                        && GuideState.isPending("first_setting_back")) || (!GuideState.isPending("first_setting_label_size")
                        && !GuideState.isPending("first_setting_label_width") && !GuideState.isPending("first_setting_label_height")
                        && !GuideState.isPending("first_setting_label_gap") && GuideState.isPending("first_setting_back"))) {
                    // The flag this step is gated on is cleared before the next guide is shown.
                    GuideState.markShown("first_setting_back");

                    LinearLayout text_linear = findViewById(R.id.text_linear);
                    GuideState.guideText= getString(R.string.click_add_text);//要显示的提示文字
                    GuideState.arrowRes=R.mipmap.right_arrow;
                    GuideState.layoutRes=R.layout.first_cancel;//跳过按钮布局
                    GuideState.arrowUp=false;
                    GuideState.anchor=GuideStyle.ANCHOR_TOP;
                    GuideState.fitPosition = GuideStyle.FIT_END;
                    GuideState.xOffset = 20;
                    GuideState.yOffset = -10;
                    // This calls the method recursively. guideHelper and GuideState.currentGuide
                    // are replaced by the new guide.
                    showGuideStep(text_linear);
                }

                if((!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in")
                        && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected")
                        && !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting")
                        && !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_receipt_width")
                        && !GuideState.isPending("first_setting_back") && !GuideState.isPending("first_click_text")
                        && GuideState.isPending("first_text")) || (!GuideState.isPending("first_setting_label_size")
                        && !GuideState.isPending("first_setting_label_width") && !GuideState.isPending("first_setting_label_height")
                        && !GuideState.isPending("first_setting_label_gap") && !GuideState.isPending("first_setting_back")
                        && !GuideState.isPending("first_click_text") && GuideState.isPending("first_text"))) {
                    GuideState.markShown("first_text");
                    LinearLayout code_linear = findViewById(R.id.code_linear);
                    GuideState.guideText= getString(R.string.click_add_barcode);//要显示的提示文字
                    GuideState.arrowRes=R.mipmap.right_arrow;
                    GuideState.layoutRes=R.layout.first_cancel;//跳过按钮布局
                    GuideState.arrowUp=false;
                    GuideState.anchor=GuideStyle.ANCHOR_TOP;
                    GuideState.fitPosition = GuideStyle.FIT_CENTER;
                    GuideState.xOffset = 20;
                    GuideState.yOffset = -10;
                    showGuideStep(code_linear);
                }
                if((!GuideState.isPending("first_click_bluetooth") && !GuideState.isPending("first_in")
                        && !GuideState.isPending("first_con_bluetooth") && !GuideState.isPending("first_bluetooth_connected")
                        && !GuideState.isPending("first_connected_back") && !GuideState.isPending("first_setting")
                        && !GuideState.isPending("first_setting_printType") && !GuideState.isPending("first_setting_receipt_width")
                        && !GuideState.isPending("first_setting_back") && !GuideState.isPending("first_click_text")
                        && !GuideState.isPending("first_text") && !GuideState.isPending("first_click_barcode")
                        && !GuideState.isPending("first_click_code") && GuideState.isPending("first_barcode")) || (!GuideState.isPending("first_setting_label_size")
                        && !GuideState.isPending("first_setting_label_width") && !GuideState.isPending("first_setting_label_height")
                        && !GuideState.isPending("first_setting_label_gap") && !GuideState.isPending("first_setting_back")
                        && !GuideState.isPending("first_click_text") && !GuideState.isPending("first_text")
                        && !GuideState.isPending("first_click_barcode") && !GuideState.isPending("first_click_code") && GuideState.isPending("first_barcode"))) {
                    GuideState.markShown("first_barcode");
                    GuideState.guideText= getString(R.string.first_label);//要显示的提示文字
                    GuideState.arrowRes=R.mipmap.right_arrow;
                    GuideState.layoutRes=R.layout.first_cancel;//跳过按钮布局
                    GuideState.arrowUp=false;
                    GuideState.anchor=GuideStyle.ANCHOR_TOP;
                    GuideState.fitPosition = GuideStyle.FIT_END;
                    GuideState.xOffset = 50;
                    GuideState.yOffset = -10;
                    showGuideStep(printTab);
                }
                // This final step only depends on the print and template-search flags, not on the
                // setup chain above.
                if((!GuideState.isPending("first_in") && !GuideState.isPending("first_print")
                        && !GuideState.isPending("first_in_temp") && !GuideState.isPending("first_temp_back")
                        && !GuideState.isPending("first_scan_search") && !GuideState.isPending("first_enter_search") && GuideState.isPending("first_end"))) {
                    GuideState.markShown("first_end");

                    // The dialog is built on the static appContext, not on this activity.
                    AlertDialog.Builder endDialog = new AlertDialog.Builder(appContext);
                    endDialog.setTitle(getString(R.string.prompt));
                    endDialog.setMessage(getString(R.string.new_end));
                    endDialog.setPositiveButton(getString(R.string.sure), null);
                    endDialog.show();
                }
            }
        });
        builder.setStyle(new GuideStyle());
        guideHelper = builder.build();
        // The guide is not cancelable, so it must be dismissed through the guide itself. That
        // keeps onDismiss, and with it the next step, from being skipped.
        guideHelper.setCancelable(false);
        guideHelper.show(MainActivity.this);
        // Only the most recently shown guide is kept here.
        GuideState.currentGuide = guideHelper;
    }

    public void showTableGuideView(View view) {
        GuideBuilder builder = new GuideBuilder();
        // 设置目标的引导目标view
        builder.setTargetView(view)
                // 设置目标的引导背景不透明度
                .setAlpha(200)
                // 设置目标的引导范围与背景之间的内边距
                .setPadding(20)
                // 设置是否显示目标引导的边界效果
                .setShowBorder(false)
                // 设置是否显示目标引导的背景效果
                .setShowBackground(true);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // The flag is written only after the table guide is dismissed.
                SharedPreferences sharedTable = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE);
                SharedPreferences.Editor editTable = sharedTable.edit();
                editTable.putBoolean("first_create_table", true);
                // commit() writes synchronously on the calling thread and returns whether the
                // write succeeded.
                editTable.commit();
            }
        });
        builder.setStyle(new GuideStyle());
        guideHelper = builder.build();
        guideHelper.setCancelable(false);
        guideHelper.show(MainActivity.this);
        GuideState.currentGuide = guideHelper;
    }
}
