package ui;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.gprinter.aidl.GpService;
import com.handset.GPLabelPro.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import model.FirstCheck;
import model.FontModel;
import model.PrinterParameter;

import tool.GuideBuilder;
import tool.GuideView;
import tool.LogUtils;

import ui.control.GuideState;
import ui.control.GuideStyle;
import ui.dialog.DialogUtils;

import utils.App;
import utils.BarcodeUtils;
import utils.FileUtils;
import utils.FilePaths;
import utils.FontInfo;
import utils.GsonHolder;
import utils.PermissionUtils2;
import utils.PrefsUtils;
import utils.PrinterUtil;
import utils.ToastUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
        PageOneFragment.PageOneListener {

    private PageOneFragment pageOneFragment;
    private PageTwoFragment pageTwoFragment;
    private ImageButton addTextButton, squareButton, circleButton, barCodeButton;
    private ImageButton zoomInButton;

    private LinearLayout menuLayout;
    private RelativeLayout barcodePanel;

    private long lastBackPressTime = 0;
    public static Context context;  //静态变量 当前上下文对象
    private static AbsoluteLayout canvasLayout;
    private ToastUtils.LabelType printerType;
    private int printDirection = 0, algorithm = 0;
    private int canvasWidth = 1050;

    private Button editButton;
    private Button connectButton;
    private Button previewButton;
    private LinearLayout bottomBar;
    private LinearLayout bottomLeftLayout;
    private LinearLayout bottomPanel;
    private LinearLayout contentLayout;
    private ImageView previewImage;
    private LinearLayout activityPreviewLayout;
    private App appState;
    private boolean enableAsr = true;
    private boolean isContinuous = true;

    private GuideView guideHelper;
    private boolean bluetoothEnablePending = false;
    private int pendingState = 0;

    public List<FirstCheck> firstChecks;
    protected static GpService gpService;

    @Override
    public void onBackPressed() {
        // 当预览层可见时，返回键操作仅限预览层
        if (activityPreviewLayout.getVisibility() == View.VISIBLE) {
            // While the preview is showing, back only restores the canvas and editing panels and
            // re-enables them; the activity stays open.
            canvasLayout.setVisibility(View.VISIBLE);
            activityPreviewLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomLeftLayout.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            contentLayout.setEnabled(true);
            bottomBar.setEnabled(true);
            bottomLeftLayout.setEnabled(true);
            bottomPanel.setEnabled(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
                hidePanels();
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
                if (!GuideState.isShown("first_click_bluetooth") && !GuideState.isShown("first_in") &&
                        !GuideState.isShown("first_con_bluetooth") && !GuideState.isShown("first_bluetooth_connected") &&
                        !GuideState.isShown("first_connected_back") && !GuideState.isShown("first_setting") &&
                        !GuideState.isShown("first_setting_printType") && !GuideState.isShown("first_setting_receipt_width") &&
                        !GuideState.isShown("first_setting_back") && !GuideState.isShown("first_click_text") &&
                        !GuideState.isShown("first_text") && !GuideState.isShown("first_click_code") &&
                        GuideState.isShown("first_click_barcode")
                        || !GuideState.isShown("first_setting_label_size") && !GuideState.isShown("first_setting_label_width") &&
                        !GuideState.isShown("first_setting_label_height") && !GuideState.isShown("first_setting_label_gap") &&
                        !GuideState.isShown("first_setting_back") && !GuideState.isShown("first_click_text") &&
                        !GuideState.isShown("first_text") && !GuideState.isShown("first_click_code") &&
                        GuideState.isShown("first_click_barcode")) {
                    guideHelper.show();
                }
                // The barcode editor opens whether or not the guide was shown.
                Intent intent1 = new Intent(this, EditBarCodeActivity.class);
                // The extra and the request code carry the same value: 1001 barcode, 1002 QR, 1003
                // PDF417.
                intent1.putExtra("bar_string", 1001);
                startActivityForResult(intent1, 1001);
                break;
            case R.id.qr_code:
                Intent intent2 = new Intent(this, EditBarCodeActivity.class);
                intent2.putExtra("bar_string", 1002);
                startActivityForResult(intent2, 1002);
                break;
            case R.id.pdf_417:
                Intent intent3 = new Intent(this, EditBarCodeActivity.class);
                intent3.putExtra("bar_string", 1003);
                startActivityForResult(intent3, 1003);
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
                if (!GuideState.isShown("first_in") && !GuideState.isShown("first_print") &&
                        GuideState.isShown("first_in_temp")) {
                    guideHelper.show();
                }

                Intent intent4 = new Intent(context, TemplateActivity.class);
                // Receipt mode opens ESC templates, any other mode TSC.
                intent4.putExtra("type", BarcodeUtils.isReceiptMode(this) ? "ESC" : "TSC");
                context.startActivity(intent4);
                break;
            case R.id.state:
                Intent intent5 = new Intent(context, StateActivity.class);
                context.startActivity(intent5);
                break;
            case android.support.design.R.id.custom:
                if (!(GuideState.isShown("first_click_bluetooth") || GuideState.isShown("first_in") ||
                        GuideState.isShown("first_con_bluetooth") || GuideState.isShown("first_bluetooth_connected") ||
                        GuideState.isShown("first_connected_back"))) {
                    if (GuideState.isShown("first_setting")) {
                        // The step is marked before the guide is shown.
                        GuideState.markShown("first_setting");
                        guideHelper.show();
                    }
                }
                Intent intent6 = new Intent(context, CustomActivity.class);
                context.startActivity(intent6);
                break;

            case R.id.link_state:
                if (GuideState.isShown("first_in")) {
                    GuideState.markShown("first_in");
                    guideHelper.show();
                }
                startActivity(new Intent(context, PrinterConActivity.class));
                break;

            case R.id.preview_back:
                resetEditPage();
                break;
            case R.id.preview:
                generatePreview();
                break;
            case R.id.main_tab:
                // Only with no link (linkState 0) and a bound service does this path try to
                // connect; otherwise, including when gpService is null, the copies dialog opens.
                if (appState.linkState == 0 && gpService != null) {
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
                showCopiesDialog();
                break;

            case R.id.btn_shop:
                startActivity(new Intent(context, DeliveryActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Holds the shared static gpService; it is null until bound and again after a disconnect, so
     * callers check for null.
     */
    class GpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gpService = GpService.Stub.asInterface(service);
            try {
                gpService.isUserExperience(true);
            } catch (RemoteException e) {
                // A failure here is only logged; the service stays in use.
                LogUtils.log("mainActivity", "参加用户体验异常！" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpService = null;
        }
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
            String startPath2 = this.getFilesDir().getPath() + File.separator + "TemporaryFile" + File.separator + "Temporary.plist";
            File file2 = new File(startPath2);
            if (file2.exists() && enableAsr) {
                Intent mainIntent2 = new Intent();
                mainIntent2.putExtra("fileName", file2.getPath());
                // The type follows the current printerType; anything other than TSC is passed as
                // ESC.
                mainIntent2.putExtra("type", printerType == ToastUtils.LabelType.TSC ? "TSC" : "ESC");
                mainIntent2.putExtra("from_model", true);

                try {
                    loadLabelFromIntent(mainIntent2);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadLabelFromIntent(getIntent());
                }

                // enableAsr is cleared so the temporary file is restored only once per activity
                // instance.
                enableAsr = false;
            } else {
                loadLabelFromIntent(getIntent());
            }
        }

        LogUtils.log("mainActivity", WelcomeActivity.firstLaunch + "");
        // In first-run mode the guide checks are loaded and the guide starts; otherwise all guide
        // state is reset.
        if (PrefsUtils.isFirstMode(context)) {
            firstChecks = GuideState.loadChecks();
            showFirstRunGuide();
        } else {
            GuideState.reset();
        }
    }

    public static List<FontModel> fontModels;
    public static PrinterParameter printerParameter;

    @Override
    protected void onDestroy() {
        // Resources are released before the framework tears the activity down.
        releaseResources();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open menu panel takes the key first: it is closed and the key is consumed.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hidePanels();
            return true;
        }
        // When canvasWidth equals 1040, back resets the edit page instead of starting the exit
        // sequence.
        if (canvasWidth != 1040) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long thisTime = System.currentTimeMillis();
                // Exit needs two back presses within 2000 ms: a press at t=0 only shows the toast,
                // a second at t=1500 saves and exits, and one at t=2500 shows the toast again.
                if (thisTime - lastBackPressTime > 2000) {
                    Toast.makeText(context, getString(R.string.str_double_click_finish), Toast.LENGTH_SHORT).show();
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
                            finish = PrinterUtil.saveTscParameter(context, printerParameter, relativePath, false);
                        } else if (printerType == ToastUtils.LabelType.ESC) {
                            finish = PrinterUtil.saveEscParameter(context, printerParameter, relativePath, false);
                        }
                        //同时保存配置文件
                        File tempFile = new File(this.getFilesDir().getPath() + File.separator + "TemporaryFile" + File.separator + "Temporary.plist");
                        if (tempFile.exists()) {
                            List<String> fileNamesTemp = PrinterUtil.readTableFileNames(context, tempFile.getPath());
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
                        clearCanvas2();
                        finish();
                    }
                }
                return true;
            }
        } else {
            resetEditPage();
            return true;
        }
        // Every key reaches this point consumed; none are passed to super.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (!(GuideState.isShown("first_click_bluetooth") || GuideState.isShown("first_in") ||
                GuideState.isShown("first_con_bluetooth") || GuideState.isShown("first_bluetooth_connected")) &&
                GuideState.isShown("first_connected_back")) {
            // Guide steps are posted to the target view so they run after it is laid out.
            connectButton.post(new Runnable() {
                @Override
                public void run() {
                    GuideState.guideText = getString(R.string.it_turn_green);
                    GuideState.arrowRes = R.mipmap.top_arrow;
                    GuideState.layoutRes = R.layout.first_cancel;
                    GuideState.arrowVisible = true;
                    // The connect button is not clickable while this guide step is shown.
                    connectButton.setClickable(false);
                    GuideState.markShown("first_connected_back");
                    GuideState.arrowGravity = 4;
                    GuideState.textGravity = 48;
                    GuideState.offsetX = 0;
                    GuideState.offsetY = 20;
                    showGuideView2(connectButton);
                }
            });
        }
        if (!GuideState.isShown("first_in") && !GuideState.isShown("first_print") &&
                !GuideState.isShown("first_in_temp") && !GuideState.isShown("first_temp_back") &&
                GuideState.isShown("first_end")) {
            final LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help_linear);
            helpLayout.post(new Runnable() {
                @Override
                public void run() {
                    GuideState.guideText = getString(R.string.help_explanation);
                    GuideState.arrowRes = R.mipmap.bottom_arrow;
                    GuideState.layoutRes = R.layout.first_cancel;
                    GuideState.arrowVisible = true;
                    GuideState.arrowGravity = 2;
                    GuideState.textGravity = 48;
                    GuideState.offsetX = -20;
                    GuideState.offsetY = -10;
                    showGuideView2(helpLayout);
                }
            });
        }
        try {
            boolean showSizeGuide;
            // Command type 0 and other types go through different setup steps, so different keys
            // decide whether the size guide is shown.
            if (getPrinterCommandType() == 0) {
                showSizeGuide = !GuideState.isShown("first_click_bluetooth") && !GuideState.isShown("first_in") &&
                        !GuideState.isShown("first_con_bluetooth") && !GuideState.isShown("first_bluetooth_connected") &&
                        !GuideState.isShown("first_connected_back") && !GuideState.isShown("first_setting") &&
                        !GuideState.isShown("first_setting_printType") && !GuideState.isShown("first_setting_receipt_width") &&
                        GuideState.isShown("first_setting_back");
            } else {
                showSizeGuide = !GuideState.isShown("first_click_bluetooth") && !GuideState.isShown("first_in") &&
                        !GuideState.isShown("first_con_bluetooth") && !GuideState.isShown("first_bluetooth_connected") &&
                        !GuideState.isShown("first_connected_back") && !GuideState.isShown("first_setting") &&
                        !GuideState.isShown("first_setting_printType") && !GuideState.isShown("first_setting_label_width") &&
                        !GuideState.isShown("first_setting_label_height") && !GuideState.isShown("first_setting_label_height") &&
                        !GuideState.isShown("first_setting_label_size") && GuideState.isShown("first_setting_back");
            }
            if (showSizeGuide) {
                final LinearLayout sizeLayout = (LinearLayout) findViewById(R.id.setSiezAndModel);
                sizeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        GuideState.guideText = getString(R.string.Setting_size);
                        GuideState.arrowRes = R.mipmap.top_arrow;
                        GuideState.layoutRes = R.layout.first_cancel;
                        GuideState.arrowVisible = true;
                        GuideState.arrowGravity = 4;
                        GuideState.textGravity = 32;
                        GuideState.offsetX = -30;
                        GuideState.offsetY = 20;
                        showGuideView2(sizeLayout);
                    }
                });
            }
        } catch (Exception e) {
        }

        super.onNewIntent(intent);
        if (intent.getBooleanExtra("from_setting", false)) {
            FilePaths.enabled = intent.getBooleanExtra("isConnectForMain", false);
            applyFontInfos(FontInfo.getFontInfos());
            //更新标签设置
            Handler handler = new Handler();
            // Settings are read back 500 ms later, and the label is reloaded after them.
            handler.postDelayed(() -> {
                MainActivity.this.printerType = BarcodeUtils.isReceiptMode(MainActivity.context) ? ToastUtils.LabelType.ESC : ToastUtils.LabelType.TSC;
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

    /**
     * One row per entry in fileNames, in order; getItem and getItemId carry no data.
     */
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
            View inputView = View.inflate(context, R.layout.activity_uploaddirectory_item, null);
            TextView fileName = (TextView) inputView.findViewById(R.id.UploadFileName);
            fileName.setText(fileNames.get(position));
            return inputView;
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
                int intent = requestCode ^ 0x64;
                // Any denied permission shows the storage explanation dialog with code 104 instead
                // of going on.
                if (PermissionUtils2.isAllGranted(grantResults)) {
                    if (intent == 101) {
                        showSaveOrReadDialog();
                    } else {
                        pickImage();
                    }
                } else {
                    DialogUtils.show(this, getString(R.string.str_write_storage), 104);
                }
                break;
            case 100:
                // This case expects at least two results; only the second one decides whether the
                // no-write-permission toast is shown.
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, getString(R.string.str_no_storage_write_permission), Toast.LENGTH_LONG).show();
                }
                // Fonts are applied whether or not the permission was granted.
                applyFontInfos(FontInfo.getFontInfos());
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
                for (int z : grantResults) {
                    if (z == PackageManager.PERMISSION_DENIED) {
                        havePermission = false;
                        break;
                    }
                }

                if (havePermission) {
                    startSpeechRecognition();
                } else {
                    Toast.makeText(context, getString(R.string.str_please_open_some_permission), Toast.LENGTH_SHORT).show();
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
        // screens; only linkState 2 shows as connected.
        if (appState.linkState == 2) {
            connectButton.setBackgroundResource(R.mipmap.conn);
        } else {
            connectButton.setBackgroundResource(R.mipmap.disconn);
        }
    }

    /**
     * Builds a new guide for targetView and replaces guideHelper; it is not shown here.
     */
    public void showGuideView(View targetView) {

        GuideBuilder builder = new GuideBuilder();
        builder.setTarget(targetView)
                .setRadius(200)
                .setOffset(20)
                .setOutsideTouchable(false)
                .setCancelable(true);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onGuideShown() {
            }

            @Override
            public void onGuideDismissed() {
            }
        });
        builder.setStyle(new GuideStyle());
        guideHelper = builder.build();
        // The guide itself takes no touches, and this activity receives its events.
        guideHelper.setTouchEnabled(false);
        guideHelper.setListener(this);
    }
}
