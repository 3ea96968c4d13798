package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.gprinter.aidl.GpService;
import com.handset.GPLabelPro.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import model.FontModel;

import tool.GuideView;
import tool.LogUtils;
import ui.control.GuideState;
import ui.helper.PlistWriter;
import ui.view.MLinearLayout;
import ui.view.ScaleTableView;

import utils.App;
import utils.BarcodeUtils;
import utils.FilePaths;
import utils.PermissionUtils;
import utils.PrinterUtil;
import utils.PermissionUtils2;
import utils.NetworkUtils;

/**
 * This is the label editor screen. It hosts a two-page option pager and a drawing canvas, an
 * AbsoluteLayout held inside vertical and horizontal scroll views. Option clicks from the pages
 * arrive through onOptionSelected.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.PageOneListener {
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    public static List<FontModel> fontList;
    /**
     * instance and appContext are set to this activity in initViews and stay set until the next
     * call replaces them.
     */
    public static MainActivity instance;
    /**
     * True while select mode is on. onOptionSelected clears it whenever a different option is
     * chosen.
     */
    public static boolean pendingRefresh = false;
    private ImageButton barCodeButton;
    private ImageButton qrCodeButton;
    private ImageButton squareButton;
    private ImageButton circularButton;
    private ImageButton buildPicturesButton;
    private ImageButton previewButton;
    private ImageButton copyButton;
    private ImageButton scaleDownButton;
    private ImageView logoImage;
    private Button connectButton;
    private Button editButton;
    private Button addTextButton;
    private static TextView titleText;
    private static TextView infoLabel;
    private GuideView guideHelper;
    private PageOneFragment pageOneFragment;
    private PageTwoFragment pageTwoFragment;
    private ViewPager pager;
    private ArrayList<Fragment> fragments;
    private MainPagerAdapter pagerAdapter;
    private MLinearLayout focusLayout;
    private LinearLayout contentLayout;
    private LinearLayout bottomLeftLayout;
    private LinearLayout menuLayout;
    private LinearLayout bottomPanel;
    private LinearLayout codeLayout;
    private LinearLayout footerLayout;
    private LinearLayout excelPanel;
    private LinearLayout activityPreviewLayout;
    private LinearLayout barcodePanel2;
    private LinearLayout bottomBar;
    private RelativeLayout containerLayout;
    private RelativeLayout barcodePanel;
    private RelativeLayout picturePanel;
    private RelativeLayout canvasContainer;
    private RelativeLayout canvasContainer2;
    protected static GpService printerService;
    private ImageView previewImage;
    private ProgressBar progressBar;
    private App appState;
    private int clickCount = 0;
    private int lastScrollY = 0;
    private int pendingState = 0;
    private static AbsoluteLayout canvasLayout;
    private ScrollView verticalScroll;
    private HorizontalScrollView horizontalScroll;
    private int canvasWidth = 1050;
    public static Context appContext;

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
        verticalScroll = findViewById(android.support.design.R.id.scrollView);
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
                // clickCount holds the last handled horizontal scroll X here. The refresh runs
                // only when X actually changed.
                if (currentX != clickCount) {
                    int count = canvasLayout.getChildCount();
                    Log.d("mainActivity", "onScrollChange: \u5de6\u53f3\u6ed1\u52a8\uff0c\u5237\u65b0\u8868\u683c");
                    for (int i = 0; i < count; i++) {
                        View scaleTableView = canvasLayout.getChildAt(i);
                        if (scaleTableView instanceof ScaleTableView) {
                            ((ScaleTableView) scaleTableView).updateCellPositions(false);
                        }
                    }
                    clickCount = currentX;
                }
            }
        });
        barcodePanel =  findViewById(R.id.tabFormatLeLayout);
        picturePanel =  findViewById(R.id.tableTextLayout);
        canvasContainer =  findViewById(R.id.tableExcelLayout);
        contentLayout =  findViewById(R.id.template);
        contentLayout.setOnClickListener(this);
        focusLayout =  findViewById(R.id.ll_main);
        bottomLeftLayout =  findViewById(R.id.state);
        bottomLeftLayout.setOnClickListener(this);
        bottomBar =  findViewById(R.id.preview);
        bottomBar.setOnClickListener(this);
        bottomPanel =  findViewById(android.support.design.R.id.custom);
        bottomPanel.setOnClickListener(this);
        canvasContainer2 =  findViewById(R.id.main_tab);
        canvasContainer2.setOnClickListener(this);
        barcodePanel2 =  findViewById(R.id.dot);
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
        editButton = findViewById(R.id.btn_shop);
        editButton.setOnClickListener(this);
        containerLayout =  findViewById(R.id.container);
        canvasLayout =  findViewById(R.id.layout);
        canvasLayout.setOnClickListener(this);
        codeLayout =  findViewById(R.id.code);
        barCodeButton =  findViewById(R.id.bar_code);
        barCodeButton.setOnClickListener(this);
        qrCodeButton =  findViewById(R.id.qr_code);
        qrCodeButton.setOnClickListener(this);
        zoomInButton =  findViewById(R.id.pdf_417);
        zoomInButton.setOnClickListener(this);
        footerLayout =  findViewById(R.id.graphics);
        zoomOutButton =  findViewById(R.id.line);
        zoomOutButton.setOnClickListener(this);
        squareButton =  findViewById(R.id.square);
        squareButton.setOnClickListener(this);
        circularButton =  findViewById(R.id.circular);
        circularButton.setOnClickListener(this);
        buildPicturesButton =  findViewById(R.id.buildPictures);
        buildPicturesButton.setOnClickListener(this);
        previewButton =  findViewById(R.id.tableView);
        previewButton.setOnClickListener(this);
        excelPanel =  findViewById(R.id.scale);
        copyButton =  findViewById(R.id.scale_plus);
        copyButton.setOnClickListener(this);
        scaleDownButton =  findViewById(R.id.scale_de);
        scaleDownButton.setOnClickListener(this);
        activityPreviewLayout =  findViewById(R.id.activity_preview);
        addTextButton =  findViewById(R.id.preview_back);
        addTextButton.setOnClickListener(this);
        logoImage =  findViewById(R.id.pre_image);
        previewImage =  findViewById(R.id.preview_image);
        titleText =  findViewById(R.id.tv_model);
        infoLabel =  findViewById(R.id.tv_pageSize);
        progressBar =  findViewById(R.id.pb_loading_date);
        menuLayout  =  findViewById(R.id.tableControlLayout);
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
        if (optionId != R.id.main_option_graphics_button && footerLayout.getVisibility() == View.VISIBLE) {
            footerLayout.setVisibility(View.GONE);
        }
        if (optionId != R.id.main_option_scale_button && excelPanel.getVisibility() == View.VISIBLE) {
            excelPanel.setVisibility(View.GONE);
        }
        // Leaving select mode clears the flag, tells pageTwoFragment, and strips every canvas
        // child's background, which removes the selection highlight. setBackgroundResource(0)
        // removes the background.
        if (optionId != R.id.main_option_select_button && pendingRefresh) {
            pendingRefresh = false;
            pageTwoFragment.setSelectMode(pendingRefresh);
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
                if (!GuideState.isFirstTime("first_click_bluetooth") && !GuideState.isFirstTime("first_in")
                        && !GuideState.isFirstTime("first_con_bluetooth") && !GuideState.isFirstTime("first_bluetooth_connected")
                        && !GuideState.isFirstTime("first_connected_back") && !GuideState.isFirstTime("first_setting")
                        && !GuideState.isFirstTime("first_setting_printType") && !GuideState.isFirstTime("first_setting_receipt_width")
                        && !GuideState.isFirstTime("first_setting_back") && GuideState.isFirstTime("first_click_text")
                        || !GuideState.isFirstTime("first_setting_label_width") && !GuideState.isFirstTime("first_setting_label_height")
                        && !GuideState.isFirstTime("first_setting_label_gap") && !GuideState.isFirstTime("first_setting_label_size")
                        && !GuideState.isFirstTime("first_setting_back") && GuideState.isFirstTime("first_click_text")) {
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
                    if (!GuideState.isFirstTime("first_click_bluetooth") && !GuideState.isFirstTime("first_in")
                            && !GuideState.isFirstTime("first_con_bluetooth") && !GuideState.isFirstTime("first_bluetooth_connected")
                            && !GuideState.isFirstTime("first_connected_back") && !GuideState.isFirstTime("first_setting")
                            && !GuideState.isFirstTime("first_setting_printType") && !GuideState.isFirstTime("first_setting_receipt_width")
                            && !GuideState.isFirstTime("first_setting_back") && !GuideState.isFirstTime("first_click_text")
                            && !GuideState.isFirstTime("first_text") && GuideState.isFirstTime("first_click_code")
                            || !GuideState.isFirstTime("first_setting_label_size") && !GuideState.isFirstTime("first_setting_label_width")
                            && !GuideState.isFirstTime("first_setting_label_height") && !GuideState.isFirstTime("first_setting_label_gap")
                            && !GuideState.isFirstTime("first_setting_back") && !GuideState.isFirstTime("first_click_text")
                            && !GuideState.isFirstTime("first_text") && GuideState.isFirstTime("first_click_code")) {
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
                                GuideState.guideArrowRes = R.mipmap.right_arrow;
                                GuideState.guideLayoutRes = R.layout.first_cancel;
                                GuideState.guideFlag = false;
                                GuideState.guidePosition = 2;
                                GuideState.guideGravity = 16;
                                GuideState.guideOffsetX = -10;
                                GuideState.guideOffsetY = -10;
                                showGuideView2(barCodeButton);
                            }
                        });
                    }
                }
                return;
            case R.id.main_option_graphics_button:
                if (footerLayout.getVisibility() == View.VISIBLE) {
                    footerLayout.setVisibility(View.GONE);
                    return;
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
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
                if (excelPanel.getVisibility() == View.VISIBLE) {
                    excelPanel.setVisibility(View.GONE);
                    return;
                } else {
                    excelPanel.setVisibility(View.VISIBLE);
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
                resetSession();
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

    /**
     * Lists the names in fileNames by position. getItem returns null and getItemId returns 0, so
     * callers must work with the position. A new row is inflated on every call, and convertView is
     * never reused.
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
            View view = View.inflate(appContext, R.layout.activity_uploaddirectory_item, null);
            ((TextView) view.findViewById(R.id.UploadFileName)).setText(fileNames.get(position));
            return view;
        }
    }

    // Copies the bundled default template when none exists yet for the current command set.
    private void copyDefaultTemplates() {
        try {
            File localFileFloder = new File(FilePaths.dedicatedDir);
            if (!localFileFloder.exists()) {
                localFileFloder.mkdirs();
            }
            // The lists are used only for their size: each counts existing .plist files whose
            // printer type matches the current command set (0 with ESC, 1 with TSC). A file whose
            // type cannot be read is skipped by the inner catch.
            List<String> plistOfESC = new ArrayList<>();
            List<String> plistOfTSC = new ArrayList<>();
            // If the folder cannot be listed, the outer catch ends the method silently and nothing
            // is copied.
            for (File f : localFileFloder.listFiles()) {
                if (f.getName().contains(".plist")) {
                    try {
                        String type = PrinterUtil.readPrinterType(f.getPath());
                        if (getPrinterCommandType() == 0 && type.equals("ESC")) {
                            plistOfESC.add("");
                        } else if (getPrinterCommandType() == 1 && type.equals("TSC")) {
                            plistOfTSC.add("");
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            LogUtils.debug("mainActivity", canvasWidth + "");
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
                        BufferedOutputStream jpgfile2;
                        Bitmap bitmap2 = BitmapFactory.decodeStream(getAssets().open("DefaultTem/20mmx10mm\u9ed8\u8ba4\u6807\u7b7e@1.png"));
                        File jpgFile;
                        if (country.equals("CN")) {
                            jpgFile = new File(FilePaths.dedicatedDir + File.separator + "20mmx10mm\u9ed8\u8ba4\u6807\u7b7e@1.png");
                        } else {
                            jpgFile = new File(FilePaths.dedicatedDir + File.separator + "20mmx10mm Default Label @1.png");
                        }
                        jpgfile2 = new BufferedOutputStream(new FileOutputStream(jpgFile));
                        // PNG is lossless, so the quality argument 80 has no effect on the output.
                        bitmap2.compress(Bitmap.CompressFormat.PNG, 80, jpgfile2);
                        jpgfile2.flush();
                        jpgfile2.close();
                    } catch (IOException e8) {
                        e8.printStackTrace();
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
                    Bitmap bitmap2 = BitmapFactory.decodeStream(getAssets().open("DefaultTem/58mm\u9ed8\u8ba4\u7968\u636e@1.png"));
                    BufferedOutputStream jpgfile2;
                    if (country.equals("CN")) {
                        file = new File(FilePaths.dedicatedDir + File.separator + "20mmx10mm\u9ed8\u8ba4\u7968\u636e@1.png");
                    } else {
                        file = new File(FilePaths.dedicatedDir + File.separator + "20mmx10mm Default bills @1.png");
                    }
                    jpgfile2 = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap2.compress(Bitmap.CompressFormat.PNG, 80, jpgfile2);
                    jpgfile2.flush();
                    jpgfile2.close();
                } catch (IOException e9) {
                    e9.printStackTrace();
                }
            }
        } catch (Exception e10) {
        }
    }

    /**
     * A lone "-" gives 0. Any other value containing "-" is negated from its last character only,
     * so "-3" gives -3. Values without "-" are parsed whole, so "12" gives 12. Non-numeric input
     * throws NumberFormatException, and null throws NullPointerException.
     */
    public int parseOffset(String param) {
        if (param.contains("-")) {
            if (param.equals("-")) {
                return 0;
            } else {
                return -Integer.parseInt(param.substring(param.length() - 1));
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
}
