package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.gprinter.aidl.GpService;
import com.handset.GPLabelPro.R;
import java.io.File;
import java.util.List;
import model.ExcelModel;
import model.FontModel;
import model.PrinterParameter;
import model.UnitEntity;

import tool.LogUtils;
import ui.control.GuideState;
import ui.view.ScalableImageView;
import utils.BarcodeUtils;
import utils.EditTextUtils;
import utils.PrinterUtil;
import utils.ToastUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.PageOneListener {

    protected static GpService printerService = null;
    public static List<FontModel> fontList;
    public static Context appContext;
    private static AbsoluteLayout canvasLayout;
    private static int paperWidth;
    public static PrinterParameter printerParameter;
    private ImageButton imageButton;
    private BarcodeFormat barcodeFormat;
    private int labelWidth;
    private int barcodeDigits;
    private TextView excelNameText;
    private EditText barcodeInput;
    private CheckBox excelCheckBox;
    private ExcelModel excelModel;
    private LinearLayout linearLayout;
    private boolean isSelectingRow = false;
    private boolean barcodeOnly = false;
    private boolean barcodeDialogShowing = false;
    private String barcodeLimitHint = "";

    /**
     * One row per entry in fileNames. A fresh row is inflated on every call without reusing
     * convertView, and item and id are placeholders.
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
            View v = View.inflate(appContext, R.layout.activity_uploaddirectory_item, null);
            TextView fileName = (TextView) v.findViewById(R.id.UploadFileName);
            fileName.setText(fileNames.get(position));
            return v;
        }
    }

    /**
     * Opens the edit dialog for an existing barcode or QR element; view is cast to
     * ScalableImageView and its entity seeds the checkboxes, text and type. Only one instance is
     * tracked at a time through barcodeDialogShowing, which the dismiss listener clears.
     */
    private void showBarcodeDialog(final View view, final BarcodeFormat format) {
        barcodeDialogShowing = true;
        View v2 = View.inflate(MainActivity.this, R.layout.dialog_add_barcode, null);
        barcodeInput = (EditText) v2.findViewById(R.id.etBarcode);
        excelCheckBox = (CheckBox) v2.findViewById(R.id.dialog_code_excel_check);
        excelNameText = (TextView) v2.findViewById(R.id.dialog_code_excel_name);
        final CheckBox showCheckBox = (CheckBox) v2.findViewById(R.id.cb_showDescText);
        final CheckBox recursionCheckBox = (CheckBox) v2.findViewById(R.id.change_bar_recursion);
        final EditText recursionEdittext = (EditText) v2.findViewById(R.id.change_bar_recursion_edit);
        final Spinner spinner = (Spinner) v2.findViewById(R.id.dialogBarSpinner);
        final ScalableImageView scalableImageView = (ScalableImageView) view;
        final Button resetButton = (Button) v2.findViewById(R.id.dialogBarReset);
        Button backButton = (Button) v2.findViewById(R.id.dialogBarBack);
        Button sureButton = (Button) v2.findViewById(R.id.dialogBarSure);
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
                // user typed. It is dropped here, and on save display() runs the digits through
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
        builder.setView(v2);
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
                                if (recursionEdittext.getText().toString().trim().isEmpty()) {
                                    Toast.makeText(appContext, getString(R.string.str_please_enter_serial_number), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                entity.setRecursion(true);
                                // The field was checked for blank text just above, but non-numeric
                                // text still reaches parseInt.
                                entity.setRecursion_num(Integer.parseInt(recursionEdittext.getText().toString().trim()));
                            } else {
                                entity.setRecursion(false);
                                entity.setRecursion_num(-1);
                            }
                            Intent intent = null;
                            // barcodeOnly tells display() to clear the Excel flag on an existing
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
                            display(view, barcodeFormat, contents, widthBarLen, heightBarLen, 1, 1, showCheckBox.isChecked(), recursionCheckBox.isChecked(), entity.getRecursion_num(), !excelCheckBox.isChecked() ? null : intent);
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
                } catch (com.google.a.u exception) {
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
    private void display(final View v, BarcodeFormat barcodeFormat, String barcodeContents, int widthBarLen, int heightBarLen, float scaleX, float scaleY, boolean showText, boolean recursion, int recursion_num, Intent intent) {
        final ResultHolder resultHolder = new ResultHolder();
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
                    entity = PrinterUtil.createQrCodeUnit(codeContents, 4, "L", "A", 0, 16, 16, " ", " ", ToastUtils.CommandType.TSC);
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
                hidePanels();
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
                        GuideState.tipText = getString(R.string.text_explanation);
                        GuideState.arrowImage = R.mipmap.left_arrow;
                        GuideState.cancelLayout = R.layout.first_cancel;
                        GuideState.enabled = true;
                        GuideState.tipPosition = 4;
                        GuideState.tipOffset = 16;
                        GuideState.offsetX = 0;
                        GuideState.offsetY = 0;
                        showGuideView2(scalableImageView);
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
            applyBarcodeToView(barcodeFormat, resultHolder, scalableImageView);
            // The bitmap is drawn with the view's current rotation and text setting, so those
            // survive the edit.
            scalableImageView.setImageBitmap(createBarcodeBitmap(barcodeContents, barcodeFormat, widthBarLen, heightBarLen, scalableImageView.getDegree(), scalableImageView.isShowContent()));
            scalableImageView.setBarcodeNumber(barcodeContents);
            scalableImageView.setEntity(entity);
            if (intent != null) {
                if (excelModel != null) {
                    canvasLayout.performClick();
                }
            }
        }
    }

    /**
     * Out-parameter: createBarcodeView writes the rendered text here for the caller to read.
     */
    public static class ResultHolder {
        public String text;
    }
}
