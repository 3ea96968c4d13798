package ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.PortParameters;
import com.handset.GPLabelPro.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import model.ExcelModel;
import model.FontModel;
import model.PrinterParameter;
import model.ScaleViewBean;
import model.UnitEntity;

import org.apache.commons.lang.ArrayUtils;

import config.PrinterSettings;
import tool.LogUtils;
import ui.adapter.FontListAdapter;
import ui.control.ControlTableExcel;
import ui.control.ControlTableSize;
import ui.control.ControlTableText;
import ui.control.FontTypefaceUtil;
import ui.control.BarcodeTextUtils;
import ui.control.GuideState;
import ui.view.DragTextView;
import ui.view.MLinearLayout;
import ui.view.ScalableImageView;
import ui.view.ScaleTableView;
import utils.DensityUtils;
import utils.ToastUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.PageOneListener {

    public static Context appContext;
    protected static GpService printerService;
    /**
     * Column and row of the selected table cell, shared with the table panels; they stay -1, -1
     * until a cell is selected.
     */
    private int[] permissionResults = new int[]{-1, -1};
    public static PrinterParameter printerParameter;
    private PortParameters portParameters = new PortParameters();
    private static AbsoluteLayout canvasLayout;
    private LinearLayout menuLayout;
    private RelativeLayout canvasContainer2;
    private MLinearLayout focusLayout;
    private TextView excelNameText;
    private EditText barcodeInput;
    private CheckBox excelCheckBox;
    /**
     * Copies still to print. Each successful send lowers it, and the error, exception and
     * delayed-finish paths reset it to 0.
     */
    private int connectionCount;
    private boolean isContinuous = true;
    private ScrollView verticalScroll;
    private HorizontalScrollView horizontalScroll;
    private ExcelModel excelModel;

    // 表格独立控制面板
    /**
     * 选中的表格对象
     **/
    private ScaleTableView selectedTable;
    /**
     * 文字操作面板
     **/
    private ControlTableText tableTextControl;
    /**
     * 表格大小操作面板
     **/
    private ControlTableSize tableSizeControl;
    /**
     * 手动选择excel操作面板
     **/
    private ControlTableExcel tableExcelControl;
    private LinearLayout contentLayout;
    private LinearLayout footerLayout;
    /**
     * True while the text edit dialog is open; cleared by its dismiss listener.
     */
    private boolean barcodeDialogShowing = false;
    public static List<FontModel> fontList;
    private ImageButton imageButton;


    private void showEditTextDialog(View view, final UnitEntity unitEntity) {
        barcodeDialogShowing = true;
        final View barcodeView = View.inflate(MainActivity.this, R.layout.activity_edit_text, null);
        excelNameText = barcodeView.findViewById(R.id.text_excel_name);
        barcodeInput = barcodeView.findViewById(R.id.edit);
        excelCheckBox = barcodeView.findViewById(R.id.text_excel_check);
        Button backBtn = barcodeView.findViewById(R.id.back);
        final Button fontStyleBtn = barcodeView.findViewById(R.id.font_family);
        final Button fontSizeBtn = barcodeView.findViewById(R.id.font_size);
        final Button boldBtn = barcodeView.findViewById(R.id.font_bold);
        Button actionB = barcodeView.findViewById(R.id.sure);
        final Button excelResetBtn = barcodeView.findViewById(R.id.text_reset);
        final TextView editText = barcodeView.findViewById(android.support.design.R.id.text);
        /* 用于编辑递增序号 */
        final CheckBox sequence_checkBox = barcodeView.findViewById(R.id.text_recursion);
        final EditText sequence_edText = barcodeView.findViewById(R.id.recur_num);
        final DragTextView dragTextView = (DragTextView) view;

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(barcodeView);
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
        // Bold is read from fontStyle equal to 1, which matches the Typeface.BOLD value written by
        // the bold button.
        final boolean[] isBold = {fontStyle[0] == 1};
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
        editText.setText(content);
        editText.setTextSize(fontSize);
        // The return value of applyFont replaces the stored font type.
        fontType[0] = FontTypefaceUtil.applyFont(appContext, fontType[0], isBold[0], editText);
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
                editText.setText(s);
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
                String contentText = editText.getText().toString().trim();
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
                    editText.setTypeface(Typeface.create(editText.getTypeface(), Typeface.NORMAL));
                } else {
                    isBold[0] = true;
                    fontStyle[0] = Typeface.BOLD;
                    editText.setTypeface(Typeface.create(editText.getTypeface(), Typeface.BOLD));
                }
            }
        });
        // 设置字号
        fontSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View ed = getLayoutInflater().inflate(R.layout.dialog_font_size, null);
                final EditText sizeInput = ed.findViewById(R.id.size);
                sizeInput.setText(String.valueOf(pxToSp(appContext, editText.getTextSize())));
                sizeInput.setSelection(sizeInput.getText().length());

                AlertDialog.Builder d = new AlertDialog.Builder(appContext);
                d.setTitle(getString(R.string.str_edit_fontSize));
                d.setView(ed);
                // The chosen size is also stored under "font_size" in the shared preferences,
                // apart from the unit being edited.
                d.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editText.setTextSize(Integer.valueOf(sizeInput.getText().toString()));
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
                ListView meanView = new ListView(appContext);
                meanView.setAdapter(new FontListAdapter(fontList));
                builder.setView(meanView);
                final AlertDialog alertDialog = builder.create();
                meanView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        fontType[0] = FontTypefaceUtil.applyFont(appContext,
                                fontList.get(position).getFontName(), isBold[0], editText);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        // 处理点击确定后的逻辑
        actionB.setOnClickListener(new View.OnClickListener() {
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
                String content2 = barcodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(content2)) {
                    Toast.makeText(appContext, getString(R.string.str_edit_content), Toast.LENGTH_SHORT).show();
                } else {
                    if (isRecursion[0]) {
                        if (TextUtils.isEmpty(sequence) || sequence.equals("0")) {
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
                    float fontSizeF = Float.valueOf(DensityUtils.convertPxToSp(appContext, editText.getTextSize()));

                    // With Excel on but no new file picked, the unit keeps its earlier Excel data.
                    if (isExcel[0]) {
                        if (excelModel != null) {
                            saveExcelToUnit(unitEntity);
                        }
                    } else {
                        unitEntity.setExcel(false);
                    }
                    // 更新视图内容
                    dragTextView.setText(editText.getText().toString());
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
                    unitEntity.setContent(content2);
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
    private void applyBarcodeType(BarcodeFormat type,ResultHolder rh, ScalableImageView  scalableImageView) {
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
     * Out parameter for applyBarcodeType, which returns nothing.
     */
    public static class ResultHolder {
        public String text;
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
     * message 0x0004B0. The quality value has no effect on PNG. Errors are only printed, so no
     * message is posted on failure.
     */
    private void saveBitmap(String path, String fileName) {
        try {
            Bitmap bitmap = captureCanvas(false, null);
            File filedir = new File(path);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            File file = new File(path + File.separator + fileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            messageHandler.obtainMessage(0x0004B0, bitmap).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建表格，并初始化参数
     */
    private void addTable(List<ScaleViewBean> tableList, List<Integer> rowEntity, List<Integer> colWidths,
                          int rowCount, int colCount, String fileName, int x, int y, boolean isEdit, boolean canExport) {
        hidePanels();
        // 创建表格,
        final ScaleTableView table = new ScaleTableView(appContext, null, canvasLayout, verticalScroll,
                horizontalScroll, (int) DensityUtils.screenWidth(MainActivity.this),
                (int) DensityUtils.screenHeight(MainActivity.this), tableList,
                rowEntity, colWidths, rowCount, colCount, x, y, isEdit, canExport);
        table.setTag("TABLE");
        // canExport marks a new table: it gets a UnitEntity in printerParameter and a file name of
        // "hs-" plus the current milliseconds plus ".bin". Otherwise it keeps the given name and
        // is placed at x, y.
        if (canExport) {
            // 如果是新建的，设置唯一的文件名
            UnitEntity entity1 = new UnitEntity();
            entity1.setName("TABLE");
            entity1.setX((int) table.getX());
            entity1.setY((int) table.getY());

            /* 保存表格的属性参数 */
            entity1.setTableList(table.getTableList());
            entity1.setRowHeightList(table.getRowHeightList());
            entity1.setColWidthList(table.getColWidthList());
            entity1.setTableLine(table.getLineWidth());
            entity1.setSelectMode(table.getCurrentSelectMode());

            table.setFileName("hs-" + System.currentTimeMillis() + ".bin");
            printerParameter.getUnit().add(entity1);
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
                if (menuLayout.getVisibility() == View.GONE || table != selectedTable || selectedTable == null)
                    showTableControls(table);
            }

            @Override
            public void onCellSelected(int cellX, int cellY) {
                // 选中了 cell 启用控制面板
                /* 修改 选中的 table */
                selectedTable = table;
                // The cell coordinates are written into the shared array before each panel is
                // bound to it. The panels are created once and rebound on every selection.
                permissionResults[0] = cellX;
                permissionResults[1] = cellY;
                if (tableTextControl == null)
                    tableTextControl = new ControlTableText(MainActivity.this);
                tableTextControl.bind(table, permissionResults);

                if (tableSizeControl == null)
                    tableSizeControl = new ControlTableSize(MainActivity.this);
                tableSizeControl.bind(table, permissionResults);

                if (tableExcelControl == null)
                    tableExcelControl = new ControlTableExcel(MainActivity.this);
                tableExcelControl.bind(table, permissionResults);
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
                    GuideState.text = getString(R.string.str_first_create_table);
                    GuideState.arrowRes = R.mipmap.left_arrow;
                    GuideState.layoutRes = R.layout.first_cancel;
                    GuideState.cancelable = true;
                    GuideState.shape = 3;
                    GuideState.gravity = 48;
                    GuideState.padding = 10;
                    GuideState.offset = (int) DensityUtils.dpToPx(appContext, 30);
                    showTableGuideView(table);
                }
            }
        }, 200);
    }


    /***
     * 发送打印数据到打印机
     */
    private void sendLabelData(Vector<Byte> datas, ToastUtils.LabelType type) {
        int rel;
        try {
            // The service takes a Base64 string, so the boxed bytes are unboxed into a byte[]
            // first. A null element in the vector would throw here and end in the catch.
            String m = Base64.encodeToString(ArrayUtils.toPrimitive(datas.toArray(new Byte[datas.size()])), Base64.DEFAULT);
            if (type == ToastUtils.LabelType.TSC) {
                rel = printerService.sendLabelCommand(1, m);
            } else if (type == ToastUtils.LabelType.ESC) {
                rel = printerService.sendEscCommand(1, m);
            } else {
                messageHandler.obtainMessage(0x03F2).sendToTarget();
                connectionCount = 0;
                // An unknown label type forces rel to 1, so the code below takes the non-success
                // branch and reports an error as well as posting 0x03F2.
                rel = 1;
            }
            // The return code is used as an ordinal into GpCom.ERROR_CODE, so reordering that enum
            // changes every mapping. A code outside its range throws here and ends in the catch
            // below, which resets connectionCount and restores focus.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                String msg = GpCom.getErrorText(r);
                Message msg2 = Message.obtain();
                msg2.what = 0x03FC;
                Bundle b = new Bundle();
                b.putString("error_code", msg);
                msg2.setData(b);
                messageHandler.sendMessage(msg2);
                connectionCount = 0;
                focusLayout.setFocus(true);
            } else {
                // 判断是否需要一直打印
                if (isContinuous) {
                    connectionCount--;
                    LogUtils.info("mainActivity", "当前线程：" + Thread.currentThread().getName());
                } else {
                    // Labels with changing content are sent one copy at a time. Each success
                    // lowers the count, waits 500 ms and starts the next copy through
                    // prepareAndPrint, but only for TSC; ESC stops after one copy.
                    if (hasDynamicContent()) {
                        connectionCount--;
                        LogUtils.info("mainActivity", "当前线程：" + Thread.currentThread().getName());
                        Thread.sleep(500);
                        if (connectionCount > 0 && type == ToastUtils.LabelType.TSC) {
                            prepareAndPrint();
                        }
                    } else {
                        // 间距时间长，设置延迟打印
                        Map<String, String> settings = PrinterSettings.readSettings(this);
                        // The wait grows in steps of 380 ms with the remaining count and the "gap"
                        // setting. Once their sum passes 3, only the remaining count is used. For
                        // example, count 2 with gap 3 sums to 5 and waits 2 × 380 = 760 ms, while
                        // count 1 with gap 1 sums to 2 and also waits 760 ms. A missing or
                        // non-numeric "gap" throws NumberFormatException into the catch.
                        if (connectionCount + Integer.parseInt(settings.get("gap")) > 3) {
                            Thread.sleep(connectionCount * 380);
                        } else {
                            Thread.sleep((connectionCount + Integer.parseInt(settings.get("gap"))) * 380);
                        }
                        // 恢复打印按钮
                        canvasContainer2.setClickable(true);
                        connectionCount = 0;
                        LogUtils.info("mainActivity", "恢复打印按钮," + "间距为" + Integer.parseInt(settings.get("gap")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            connectionCount = 0;
            focusLayout.setFocus(true);
        } finally {
            // This runs on success, error and exception alike. Focus comes back once no copies
            // remain, and message 1008 is always posted.
            if (connectionCount <= 0) {
                focusLayout.setFocus(true);
            }
            LogUtils.info("mainActivity", "每次执行的方法");
            messageHandler.obtainMessage(1008, 1, 0).sendToTarget();
        }
    }

    class UploadFileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Each row is inflated anew and convertView is not reused; getItem always returns
            // null.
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
            TextView textView = view.findViewById(R.id.UploadFileName);
            textView.setText(fileNames.get(position));
            return view;
        }
    }

    class GpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // printerService is static and becomes null again on disconnect. A failure to enable
            // user experience is only logged.
            printerService = GpService.Stub.asInterface(service);
            try {
                printerService.isUserExperience(true);
            } catch (RemoteException e) {
                LogUtils.info("mainActivity", "参加用户体验异常！" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
        }
    }

}
