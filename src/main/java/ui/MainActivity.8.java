package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.gprinter.aidl.GpService;
import com.gprinter.command.LabelCommand;
import com.gprinter.io.PortParameters;
import com.handset.GPLabelPro.R;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.AsrFinishJsonData;
import model.ExcelModel;
import model.FontModel;
import model.PrinterParameter;
import model.ScaleViewBean;
import model.UnitEntity;
import net.steamcrafted.loadtoast.LoadToast;
import org.json.JSONObject;

import tool.LogUtils;

import ui.codescan.activity.CaptureActivity;
import ui.control.ControlTableExcel;
import ui.control.ControlTableText;
import ui.control.GuideState;
import ui.view.ScalableImageView;
import ui.view.ScaleTableView;
import utils.BarcodeUtils;
import utils.DensityUtils;
import utils.FileUtils;
import utils.GsonHolder;
import utils.NetworkUtils;
import utils.PermissionUtils2;
import utils.PrefsUtils;
import utils.PrinterUtil;
import utils.ToastUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.PageOneCallback {

    public static Context appContext;
    private LinearLayout contentLayout;
    private static AbsoluteLayout canvasLayout;
    private static int paperWidth;
    private int labelWidth;
    protected static GpService printerService;
    /**
     * Both entries start at -1. The same array is passed to both table helpers, so they see later
     * writes to it.
     */
    private int[] permissionResults = new int[]{-1, -1};
    private RelativeLayout barcodePanel;
    private RelativeLayout picturePanel;
    private RelativeLayout canvasContainer;
    private ImageButton imageButton;
    private Button connectButton;
    private ControlTableExcel excelHelper;
    private ControlTableText guideHelperE; //文本
    private PortParameters portParameters = new PortParameters();
    public static PrinterParameter printerParameter;
    private boolean connectedFlag = false;
    private boolean barcodeTextOnly = false;
    private boolean barcodeDialogShowing = false;
    private String cameraPermission = "android.permission.CAMERA";
    private boolean ocrTokenReady = false;
    private ExcelModel excelModel;
    public static List<FontModel> fontList;
    private EventManager speechManager;
    private LoadToast loadingToast;
    private int barcodeDigits;
    private String barcodePattern = "";
    private String barcodeLimitHint = "";
    private BarcodeFormat barcodeFormat;
    public String asrFinalResult = "";

    private EditText barcodeInput;
    private TextView excelNameText;
    private CheckBox excelCheckBox;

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
        barcodeInput = (EditText) dialogView.findViewById(R.id.dialogQrEdit);
        excelNameText = (TextView) dialogView.findViewById(R.id.dialog_code_excel_name);
        excelCheckBox = (CheckBox) dialogView.findViewById(R.id.dialog_code_excel_check);
        barcodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        Button sureButton = (Button) dialogView.findViewById(R.id.dialogQrSure);
        Button backButton = (Button) dialogView.findViewById(R.id.dialogQrBack);
        Button resetButton = (Button) dialogView.findViewById(R.id.dialogQrReset);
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
                        int maxSize = (int) (DensityUtils.dpToPx(getApplicationContext(), 200.0F) * 0.5);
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
            intent.putExtra("style", 0);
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
        // start builds a new one.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingToast.b();
                loadingToast = null;
            }
        }, 500);
        // This re-enables the button that startSpeechRecognition disabled. The manager is then
        // cancelled and nulled, so the next start creates and registers a new one.
        findViewById(R.id.main_option_select_button).setClickable(true);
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
     * Shows only the picture panel. The text helper is created once and rebound to the given table
     * on every call.
     */
    private void showFormatPanel(final ScaleTableView scrollRender) {
        if (barcodePanel.getVisibility() == View.VISIBLE) {
            barcodePanel.setVisibility(View.GONE);
        }
        if (picturePanel.getVisibility() == View.GONE) {
            picturePanel.setVisibility(View.VISIBLE);
        }
        if (canvasContainer.getVisibility() == View.VISIBLE) {
            canvasContainer.setVisibility(View.GONE); //有两个用法一个是GONE,一个是INVISIBLE,GONE代表的是不显示且不占布局位置
        }

        if (guideHelperE == null) {
            guideHelperE = new ControlTableText(this);
        }
        guideHelperE.bind(scrollRender, permissionResults);
    }

    /**
     * Row count and row labels both come from fileNames, position for position.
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
            TextView uploadFileName = (TextView) view.findViewById(R.id.UploadFileName);
            uploadFileName.setText(fileNames.get(position));
            return view;
        }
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

    private void applyDefaultBackground(View target) {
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
     * Shows only the canvas container. The Excel helper is created once and rebound on every call.
     */
    private void showStylePanel(final ScaleTableView scrollRender) {
        if (barcodePanel.getVisibility() == View.VISIBLE) {
            barcodePanel.setVisibility(View.GONE);
        }
        if (picturePanel.getVisibility() == View.VISIBLE) {
            picturePanel.setVisibility(View.GONE);
        }
        if (canvasContainer.getVisibility() == View.GONE) {
            canvasContainer.setVisibility(View.VISIBLE);
        }
        if (excelHelper == null) {
            excelHelper = new ControlTableExcel(this);
        }
        excelHelper.bind(scrollRender, permissionResults);
    }

    private void savePlistFile(String name) throws IOException {
        String fullName = name + ".plist";
        boolean saveResult = PrinterUtil.saveEscParameter(appContext, printerParameter, fullName, true);
        if (saveResult) {
            // A successful save shows a toast only when not connected. A failed save always shows
            // one. saveTscPlistFile follows the same rule.
            if (!connectedFlag) {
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
            if (!connectedFlag) {
                ToastUtils.show(appContext, getString(R.string.str_save_success));
            }
        } else {
            ToastUtils.show(appContext, getString(R.string.str_save_failure));
        }
    }

    /**
     * The result is whatever BarcodeUtils.fileExists returns for str.
     */
    private boolean isEmptyString(String str) {
        return BarcodeUtils.fileExists(str);
    }

    private void showFirstRunGuide() {
        // Either button sets the flag. The dismiss listener resets the guide only when the dialog
        // closed some other way, such as the back key.
        final boolean[] keepOpen = {false};

        AlertDialog.Builder guideBuilder = new AlertDialog.Builder(appContext);
        guideBuilder.setTitle(getString(R.string.prompt));

        View guideView = View.inflate(appContext, R.layout.first_layout, null);
        CheckBox skipCheck = (CheckBox) guideView.findViewById(R.id.firstcheck);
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
                        GuideState.tip = getString(R.string.please_click);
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
        loadingToast.a((int) DensityUtils.dpToPx(appContext, 60.0F));
        loadingToast.b(Color.argb(254, 145, 211, 249));
        loadingToast.a();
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
        Button textRecognize = (Button) scanView.findViewById(R.id.text_recognize);
        Button barcodeRecognize = (Button) scanView.findViewById(R.id.code_recognize);
        scanDialog.setView(scanView);
        final AlertDialog scanDialogInstance = scanDialog.create();
        scanDialogInstance.show();
        textRecognize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean networkReady = NetworkUtils.isAvailable(appContext);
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
                UnitEntity entity = (UnitEntity) printerParameter.getUnit().get(i);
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
        refreshElementsFromSequence();
    }
}
