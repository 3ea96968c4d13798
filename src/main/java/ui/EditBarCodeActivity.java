/*
 * Lets the user choose a barcode type, enter its content, optionally mark it as an incrementing
 * code or fill it from a spreadsheet, and returns these choices to the caller as result extras.
 * The int extra "bar_string" sets the mode (1001 by default, 1002 or 1003), which decides which
 * controls are shown and which extras the confirm buttons return. Each spinner selection runs
 * applyBarcodeType, which sets the shared fields barcodeFormat, pattern, maxLength and hint. The
 * input setup, the confirm check and encodeBitmap all read those fields. The spreadsheet path goes
 * from the file picker (request 1) to a sheet reader activity (request 2) and then to
 * handleExcelResult. The type button goes through BarTypeActivity (request 100) to
 * showBarcodeDialog, updateBarcode and createBarcodeView, and canvasLayout keeps at most one
 * preview view.
 */
package ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.handset.GPLabelPro.R;

import java.util.HashMap;
import java.util.Map;

import model.ExcelModel;

import tool.LogUtils;

import ui.control.BarcodeTextUtils;
import ui.view.ScalableImageView;

import utils.BarcodeUtils;
import utils.DensityUtils;
import utils.EditTextUtils;
import utils.ExcelUtils;
import utils.ToastUtils;
import utils.UriPathUtils;

//改变条形码
public class EditBarCodeActivity extends RootActivity implements TextWatcher, View.OnClickListener {

    private Button backButton;                      //返回按钮
    private Button sureButton;                      //确认按钮
    /**
     * Shares one branch of onClick with sureButton, so both buttons validate and return exactly
     * the same result.
     */
    private Button sure2Button;                         //确定控件2
    /**
     * Opens BarTypeActivity with the current selectedType, and its answer comes back under
     * typeRequestCode.
     */
    private Button typeButton;                  //条码种类控件
    private Button variableButton;                  //可变条码控件
    /**
     * Kept mutually exclusive with excelCheck: checking either box unchecks the other.
     */
    private CheckBox recursionCheck;                     //递增条码
    private CheckBox excelCheck;                //选取excel选项
    private TextView excelNameText;             //文件的名称
    /**
     * Holds the preview. updateBarcode removes all children before adding a new one, and the
     * type-picker result reads child 0 as the code to edit.
     */
    private AbsoluteLayout canvasLayout;        //文件画布
    private LinearLayout bottomLayout;
    private EditText recursionEdit;                 //设置递增数字的递增单位
    private EditText editText;                      //编辑框

    /**
     * Set by applyBarcodeType. It is the digit count the user types for fixed-length types (7 for
     * EAN-8, 12 for EAN-13, 11 for UPC-A), and -1 for free-length types, which skip the length
     * check. It stays 0 until the first selection is applied.
     */
    private int maxLength;                  //条码最大长度
    /**
     * Regular expression that encodeBitmap checks through BarcodeUtils.matchesPattern, only for
     * EAN_8, EAN_13, UPC_A and ITF.
     */
    private String pattern;                 //保存条码数字的校验规则
    private String hint = "";               //保存条码的提示性内容
    private int placeholder = 0;            //占位符
    /**
     * Null until a spinner selection is applied, and for positions outside 0 to 6. encodeBitmap
     * refuses a null format with a toast.
     */
    private BarcodeFormat barcodeFormat;                  //记录不同的barcode格式

    /**
     * Assigned in handleExcelResult from the reader's "result" parcelable and sent back under the
     * same key when the Excel box is checked.
     */
    private ExcelModel excelModel;          //获得excel的数据

    private Spinner typeSpinner;                //条码种类控件
    /**
     * The spinner position. It is sent to BarTypeActivity as "type" and compared with the
     * "position" that activity returns.
     */
    private int selectedType = 0;               //条形码种类选中的的id
    private final int typeRequestCode = 100;    //返回的识别码
    /**
     * 1001 shows every control; 1002 hides the type button, the spinner and the increment row;
     * 1003 also hides the variable button. The confirm handler builds a different result for 1001
     * than for 1002 and 1003.
     */
    private int mode = 1001;                       //此activity进入的模式

    @Override
    public void initViews() {
        // The context field is what the toasts and the dialog builder below use.
        context = this;
        setContentView(R.layout.activity_bar_code);

        //接收Intent
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "bar_string" extra leaves the full 1001 mode.
            mode = intent.getIntExtra("bar_string", 1001);
        }

        //控件的初始化
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        sureButton = (Button) findViewById(R.id.sure);
        sureButton.setOnClickListener(this);

        sure2Button = (Button) findViewById(R.id.sure2);
        sure2Button.setOnClickListener(this);

        bottomLayout = (LinearLayout) findViewById(android.support.design.R.id.bottom);

        //条码布局
        canvasLayout = (AbsoluteLayout) findViewById(R.id.layout);

        //选择条码种类
        typeButton = (Button) findViewById(R.id.type);
        typeButton.setOnClickListener(this);

        //可变条码
        variableButton = (Button) findViewById(R.id.variable);
        variableButton.setOnClickListener(this);

        //编辑框的初始化
        editText = (EditText) findViewById(R.id.edit);

        //递增条码初始化,递增数字的编辑框，默认情况下不可用
        recursionCheck = (CheckBox) findViewById(R.id.bar_recursion);
        recursionEdit = (EditText) findViewById(R.id.bar_recursion_edit);
        // The step field only appears while recursionCheck is checked.
        recursionEdit.setVisibility(View.GONE);

        //添加文件的按钮
        excelCheck = (CheckBox) findViewById(R.id.code_excel_check);
        excelNameText = (TextView) findViewById(R.id.code_excel_name);
        excelNameText.setVisibility(View.GONE);

        //递增条码的点击事件
        //当递增按钮被点击时，触发点击事件
        recursionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // CompoundButton notifies its listener only when the checked state actually
                // changes, so this call and the matching one in the Excel listener do not bounce
                // back and forth.
                if (isChecked) {
                    recursionEdit.setVisibility(View.VISIBLE);
                    excelCheck.setChecked(false);
                } else {
                    recursionEdit.setVisibility(View.GONE);
                }
            }
        });

        //Excel文档点击事件
        excelCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    excelNameText.setVisibility(View.VISIBLE);
                    //互斥行为
                    recursionCheck.setChecked(false);

                    // In mode 1001, position 5 maps to CODE_128 in applyBarcodeType. Selecting it
                    // makes the spinner listener switch the field to free-length text input. In
                    // the other modes the spinner is hidden and left as it is.
                    if(mode == 1001) {
                        //默认选中CODE_128
                        typeSpinner.setSelection(5);
                    }
                    //选择文件
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");//无类型限制
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 1);
                } else {
                    // Unchecking only hides the name. excelModel keeps its value, but the confirm
                    // handler then reports is_excel as false.
                    excelNameText.setVisibility(View.GONE);
                }

            }
        });


        //条码种类规则的选中
        typeSpinner = (Spinner) findViewById(R.id.sp_type);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //为selectedType设置值，规则类型对应选择器的位置(0,1,2...)
                selectedType = position;
                applyBarcodeType(selectedType);
                if (maxLength != -1) {
                    editText.setHint(hint);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    editText.setHint("");
                    // Free-length types clear the hint. QR_CODE matches none of these branches, so
                    // it keeps the input type and filters left by the previous selection before
                    // limitLength runs.
                    if (barcodeFormat == BarcodeFormat.CODE_39) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    } else if (barcodeFormat == BarcodeFormat.CODE_128) {
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    } else if (barcodeFormat == BarcodeFormat.ITF) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    }
                    EditTextUtils.limitLength(context, editText, 1, 30);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //加载条码种类的Adapter
        //TODO 建议：可以将此array数组设置为常量，从constants中获得
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.array_barcode_type));
        // Until the spinner reports a selection to the listener above, barcodeFormat stays null
        // and maxLength stays 0.
        typeSpinner.setAdapter(adapter);

        //根据此activity的mode定制不同的效果
        if (mode == 1002) {
            // Mode 1002 keeps the text field and the Excel option. Its confirm branch returns only
            // qr_text and the Excel extras.
            typeButton.setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);
            findViewById(R.id.bar_recursion_bottom).setVisibility(View.GONE);
        } else if (mode == 1003) {
            //只显示条码和Excel
            typeButton.setVisibility(View.GONE);
            variableButton.setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);
            findViewById(R.id.bar_recursion_bottom).setVisibility(View.GONE);
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogUtils.debug("EditBarCodeActivity", "beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.debug("EditBarCodeActivity", "onTextChanged");
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtils.debug("EditBarCodeActivity", "afterTextChanged s=" + s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the file picker, 2 is the sheet reader and 100 is the type picker.
        // Every failed step of the file path unchecks excelCheck, so the box stays checked only
        // while a sheet is being read or has been read.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String path = UriPathUtils.getPath(this, uri);
                            if (path != null) {
                                // A version of 0 means the file is not accepted, and a toast asks
                                // for a spreadsheet. 2003 opens Excel2003Activity, and any other
                                // nonzero value opens Excel2007Activity; both receive the path
                                // under "key".
                                int version = ExcelUtils.getExcelVersion(path);  //返回文件的版本号

                                if (version != 0) {
                                    Intent intent = new Intent();
                                    if (version == 2003) {
                                        intent.setClass(EditBarCodeActivity.this, Excel2003Activity.class);
                                        intent.putExtra("key", path);  //跳转到对应的Excel读取界面
                                    } else {
                                        intent.setClass(EditBarCodeActivity.this, Excel2007Activity.class);
                                        intent.putExtra("key", path);
                                    }
                                    // The reader's answer comes back as request code 2. The zero
                                    // transition resources switch off the screen animation.
                                    startActivityForResult(intent, 2);
                                    overridePendingTransition(0, 0);
                                } else {
                                    excelCheck.setChecked(false);
                                    Toast.makeText(context, getString(R.string.str_please_select_excel), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                excelCheck.setChecked(false);
                            }
                        } else {
                            excelCheck.setChecked(false);
                        }
                    } else {
                        excelCheck.setChecked(false);
                    }
                    break;
                /**
                 * 获取excel的数据
                 */
                case 2:
                    //接受由新activity传递的数据
                    if (data != null) {
                        // When the result is OK but has no data, the box stays checked and
                        // excelModel keeps its previous value.
                        handleExcelResult(data);
                    }
                    break;
                /**
                 * 跳转到条码种类
                 */
                case typeRequestCode:
                    try {
                        //已有条码且种类未变时编辑该条码，否则按新种类新建条码
                        if (canvasLayout.getChildCount() != 0 && selectedType == data.getIntExtra("position", 0)) {
                            showBarcodeDialog(canvasLayout.getChildAt(0));
                        } else {
                            selectedType = data.getIntExtra("position", 0);
                            typeSpinner.setSelection(selectedType);
                            showBarcodeDialog(null);
                        }
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the picker or the reader unchecks the box. Cancelling the type picker
            // changes nothing.
            switch (requestCode) {
                case 1:
                    excelCheck.setChecked(false);
                    break;
                case 2:
                    excelCheck.setChecked(false);
                    break;
            }
        }
    }

    /**
     * 获取excel的数据
     *
     * @param data
     */
    private void handleExcelResult(Intent data) {
        // Mode 1001 checks the first cell with BarcodeTextUtils.isInvalidSelection before using
        // it. An invalid cell unchecks the box and shows a toast, but excelModel stays assigned.
        // Modes 1002 and 1003 take the first cell and the file name without that check.
        excelModel = data.getParcelableExtra("result");
        switch (mode) {
            case 1001:
                //读取的第一个数据
                String codeFirstData = excelModel.getFirstData();
                if (!BarcodeTextUtils.isInvalidSelection(codeFirstData)) {
                    editText.setText(excelModel.getFirstData());
                    excelNameText.setText(excelModel.getFileName()); //保存文件名
                } else {
                    excelCheck.setChecked(false);//进入选择文件，如果选择的Excel中不合格，那么取消
                    Toast.makeText(this, getString(R.string.str_please_select_right_row_or_col), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1002:
            case 1003:
                //TODO finish 对于数据模式，这里应该返回整个Excel，而不是一个文本框放一个数据
                if (excelModel != null) {
                    // Only the first data cell goes into the text field. The whole model travels
                    // back only through the "result" extra on confirm.
                    editText.setText(excelModel.getFirstData());
                    excelNameText.setText(excelModel.getFileName());
                }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.back:
                this.finish();
                break;
            //选择条码类型代码，跳转到条码设计界面
            case R.id.type:
                // Sends the current position so the picker knows the present type. Its answer
                // returns under typeRequestCode.
                Intent typeIntent = new Intent(this, BarTypeActivity.class);
                typeIntent.putExtra("type", selectedType);
                startActivityForResult(typeIntent, typeRequestCode);
                break;
            case R.id.sure:
            case R.id.sure2:
                //完成编辑新建条码的功能
                Intent it = new Intent();

                if (mode == 1001) {
                    // Mode 1001 trims the text, so input made only of spaces counts as empty and
                    // shows the none_code toast.
                    String text = editText.getText().toString().trim();
                    if (!text.isEmpty()) {
                        //判断是否符合条码校验规则（QR_CODE 等的最大长度为-1，不校验长度）
                        if (maxLength != -1 && maxLength != text.length() && !barcodeFormat.equals(BarcodeFormat.CODE_39)
                                && !barcodeFormat.equals(BarcodeFormat.CODE_128) && !barcodeFormat.equals(BarcodeFormat.ITF)) {
                            Toast.makeText(context, R.string.str_barcode_number_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //得到首次创建的条码的规则类型
                        it.putExtra("type", selectedType);
                        it.putExtra("qr_text", editText.getText().toString().trim());
                        // BarcodeFormat is an enum and therefore Serializable, so it travels as a
                        // serializable extra.
                        it.putExtra("format", barcodeFormat);

                        //检验是否选中递增条码
                        if (recursionCheck.isChecked()) {
                            String recursionNum = recursionEdit.getText().toString().trim();
                            if (!recursionNum.isEmpty()) {
                                Log.i("Alex", recursionEdit.getText().toString().trim());
                                //传参Recursion——是否是递增条码，recursion_num——递增的单位
                                it.putExtra("Recursion", true);
                                // Integer.parseInt accepts only an optional sign followed by
                                // digits that fit in an int.
                                it.putExtra("recursion_num", Integer.parseInt(recursionEdit.getText().toString().trim()));
                            } else {
                                Toast.makeText(context, getString(R.string.str_please_enter_serial_number), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {  //重置递增的设置，如果选择过了，再次进入时应该重置
                            // Explicit false and -1 let the caller clear an increment setting that
                            // an earlier edit applied.
                            it.putExtra("Recursion", false);
                            it.putExtra("recursion_num", -1);
                        }

                        //保存到Excel读取动作的对象，各个类型数据会各异
                        if (excelCheck.isChecked()) {
                            // If the box is checked but no model was loaded, no is_excel extra is
                            // added at all.
                            if (excelModel != null) {
                                it.putExtra("is_excel", true);  //是否是Excel类型
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("result", excelModel);
                                it.putExtras(bundle);
                            }
                        } else {
                            it.putExtra("is_excel", false);    //设置是否选中excel
                        }

                        setResult(RESULT_OK, it);
                        this.finish();
                    } else {
                        Toast.makeText(context, R.string.none_code, Toast.LENGTH_SHORT).show();
                    }

                } else if (mode == 1002) {
                    //文本框中不为空
                    String text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        //保存编辑框的文字
                        it.putExtra("qr_text", editText.getText().toString());

                        //保存到Excel读取动作的对象，各个类型数据会各异
                        if (excelCheck.isChecked()) {
                            if (excelModel != null) {
                                it.putExtra("is_excel", true);  //是否是Excel类型
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("result", excelModel);
                                it.putExtras(bundle);
                            }
                        } else {
                            it.putExtra("is_excel", false);    //设置是否选中excel
                        }

                        setResult(RESULT_OK, it);
                        this.finish();
                    } else {
                        //文本框空，指文本框中的内容为空
                        Toast.makeText(context, R.string.text_is_empty, Toast.LENGTH_SHORT).show();
                    }


                } else if (mode == 1003) {
                    //文本框中不为空
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        //保存编辑框的文字
                        it.putExtra("qr_text", editText.getText().toString());

                        //保存到Excel读取动作的对象，各个类型数据会各异
                        if (excelCheck.isChecked()) {
                            if (excelModel != null) {
                                it.putExtra("is_excel", true);  //是否是Excel类型
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("result", excelModel);
                                it.putExtras(bundle);
                            }
                        } else {
                            it.putExtra("is_excel", false);    //设置是否选中excel
                        }

                        setResult(RESULT_OK, it);
                        this.finish();
                    } else {
                        //文本框空，指文本框中的内容为空
                        Toast.makeText(context, R.string.text_is_empty, Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            default:
                break;
        }
    }


    /**
     * 新建条码
     * 根据传入的条码类型，new出相应的类型的条码
     *
     * @param format  条码编码格式
     * @param info    用于条码文本打印的实体类
     * @param scaleX  在水平方向上的缩放系数
     * @param scaleY  在竖直方向上的缩放系数
     * @param content 条码的文本内容
     * @param codeWidth   条码长度
     * @param codeHeight  条码高度
     */
    @Nullable
    private ScalableImageView createBarcodeView(BarcodeFormat format, String content,
                                                int codeWidth, int codeHeight,
                                                float scaleX, float scaleY,
                                                float degree,
                                                MainActivity.BarcodeInfo info, boolean isEdit) {

        //TODO 架构逻辑：在这里对所有的各种各样的可能性都封装为统一的一个bitmap对象，即一个内容+规则=一个主体条码
        if (format == BarcodeFormat.UPC_A) {
            // UPC-A content gets a leading "0" so it has EAN-13 length, goes through fixEan13, and
            // then has its first character removed again. updateBarcode applies this same change
            // before calling here, so content on the new-preview path passes through it twice.
            String substring = BarcodeUtils.fixEan13("0" + content);
            content = substring.substring(1, substring.length());
        }
        // EAN-8格式为固定 前面补5个零
        if (format == BarcodeFormat.EAN_8) {
            // EAN-8 content is padded with five zeros, so 7 typed digits become 12, before
            // fixEan13Stripped runs. As with UPC-A, new previews go through this step twice.
            content = BarcodeUtils.fixEan13Stripped("00000" + content);
        }
        String barCodeContent = (format == BarcodeFormat.EAN_13) ? BarcodeUtils.fixEan13(content) : content;
        Bitmap qrBitmap = encodeBitmap(barCodeContent, format, codeWidth, codeHeight, degree);
        // A refused encoding returns null, and updateBarcode then leaves the layout unchanged.
        if (qrBitmap == null) return null;

        ScalableImageView barcodeView = null;
        // The int passed is 2 for QR_CODE and 1 for every other format.
        if (format == BarcodeFormat.QR_CODE) {
            barcodeView = new ScalableImageView(EditBarCodeActivity.this, 2, null, canvasLayout);
        } else {
            barcodeView = new ScalableImageView(EditBarCodeActivity.this, 1, null, canvasLayout);
        }

        //TODO 设置各种信息
        barcodeView.setBarcodeNumber(barCodeContent);
        barcodeView.setScaleX(scaleX);
        barcodeView.setScaleY(scaleY);
        barcodeView.setImageBitmap(qrBitmap);
        barcodeView.setDegree(degree);
        // applyTypeToView throws for a format outside the seven it handles. A null format never
        // gets here, because encodeBitmap has already returned null for it.
        applyTypeToView(format, info, barcodeView);

        // Tapping a linear-code preview reopens the dialog to edit it. QR previews ignore taps.
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (format == BarcodeFormat.QR_CODE) {
                        return;
                    }
                    showBarcodeDialog(v);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });

        return barcodeView;
    }

    /**
     * 传入的spinner的position，在得到数据的同时将最大的规定数字长度赋值
     *
     * @param barcodeType
     */
    private void applyBarcodeType(int barcodeType) {
        // Each case sets four fields together. The pattern allows both the typed length and one
        // more digit; for example, \d{7,8} goes with EAN-8's maxLength of 7.
        switch (barcodeType) {
            //根据选择器的位置，指定不同的条形码规则
            case 0:
                barcodeFormat = BarcodeFormat.EAN_8;
                pattern = "\\d{7,8}";
                maxLength = 7;
                hint = getString(R.string.str_ean8_limit);
                break;
            case 1:
                barcodeFormat = BarcodeFormat.EAN_13;
                pattern = "\\d{12,13}";
                maxLength = 12;
                hint = getString(R.string.str_ean13_limit);
                break;
            case 2:
                barcodeFormat = BarcodeFormat.UPC_A;
                pattern = "\\d{11,12}";
                maxLength = 11;
                hint = getString(R.string.str_upca_limit);
                break;
            case 3:
                barcodeFormat = BarcodeFormat.ITF;
                pattern = "";
                maxLength = -1;
                hint = "";
                break;
            case 4:
                barcodeFormat = BarcodeFormat.CODE_39;
                pattern = "";
                maxLength = -1;
                hint = "";
                break;
            case 5:
                barcodeFormat = BarcodeFormat.CODE_128;
                pattern = "";
                maxLength = -1;
                hint = "";
                break;
            case 6:
                barcodeFormat = BarcodeFormat.QR_CODE;
                pattern = "";
                maxLength = -1;
                hint = "";
                break;
            // Only barcodeFormat is reset. pattern, maxLength and hint keep the values from the
            // previous type.
            default:
                barcodeFormat = null;
                break;
        }
    }

    /**
     * 弹出新建条码对话框
     *
     * @param barcodeView
     */
    private void showBarcodeDialog(final View barcodeView) throws WriterException {
        //填充界面
        View view = View.inflate(EditBarCodeActivity.this, R.layout.dialog_add_barcode, null);
        // Builds the add/edit dialog. A non-null barcodeView prefills its current number, and
        // confirming re-encodes through updateBarcode.
        final EditText input = (EditText) view.findViewById(R.id.etBarcode);
        //编辑已有条码时填入原内容
        if (barcodeView != null) {
            ScalableImageView tempView = (ScalableImageView) barcodeView;
            input.setText(tempView.getBarcodeNumber());
            // Places the cursor after the prefilled number.
            input.setSelection(tempView.getBarcodeNumber().length());
        }
        //设置条码规则
        applyBarcodeType(selectedType);
        input.setHint(hint);
        if (maxLength != -1) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            // ITF and QR_CODE take neither branch. They keep the dialog field's default input type
            // and get only limitLength.
            if (barcodeFormat == BarcodeFormat.CODE_39) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            } else if (barcodeFormat == BarcodeFormat.CODE_128) {
                input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            }
            EditTextUtils.limitLength(context, input, 1, 30);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // The confirm action is wired to the negative button, with the "sure" label. Closing the
        // dialog any other way changes nothing.
        builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String content = input.getText().toString();
                    //TODO 添加条码检验是否符合规则的功能

                    //这里的宽度和高度由于涉及到不同的条码规则的情况有所不同，所以先给出两种情况，以方便以后调整参数
                    int codeWidth = (int) (content.length() * 2.31) * 8;
                    int codeHeight = codeWidth / 3;
                    // A scale of 1.0 means the preview starts unscaled.
                    updateBarcode(barcodeView, barcodeFormat, content, codeWidth, codeHeight, 1.0f, 1.0f, true);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * Returns null, after a toast, when the format is null, the content fails the pattern, or
     * ZXing rejects the content. Otherwise it returns the code image, with a centred text strip
     * under linear codes, rotated by degree.
     */
    private Bitmap encodeBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight,
                                float degree) {
        if (format == null) {
            ToastUtils.show(this, getString(R.string.str_barcode_error));
            return null;
        }

        // Only these digit formats are checked against pattern first. CODE_39, CODE_128 and
        // QR_CODE go straight to ZXing.
        if (format == BarcodeFormat.EAN_8 || format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A || format == BarcodeFormat.ITF) {
            if (!BarcodeUtils.matchesPattern(contents, pattern)) {
                ToastUtils.show(this, getString(R.string.str_barcode_number_error));
                return null;
            }
        }

        // ERROR_CORRECTION matters only for QR codes. MARGIN is the quiet zone each writer adds,
        // counted in modules.
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>(3);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix result = null;
        try {
            // A WriterException is only printed. Result stays null, the loop below paints every
            // pixel white, and a blank bitmap is still returned.
            result = new MultiFormatWriter().encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (WriterException error) {
            error.printStackTrace();
            // Unsupported format
            result = null;
        } catch (IllegalArgumentException error) {
            // Empty contents, an odd ITF length or a character the type cannot hold: no code.
            ToastUtils.show(this, getString(R.string.str_barcode_number_error));
            return null;
        }

        // Colours are packed ARGB ints with a full alpha byte, as Bitmap.setPixels expects.
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;

        // Row-major, with a stride of desiredWidth. Only the top-left desiredWidth by
        // desiredHeight area of the matrix is read, even if ZXing returns a larger one.
        int[] pixels = new int[desiredWidth * desiredHeight];
        for (int y = 0; y < desiredHeight; y++) {
            int offset = y * desiredWidth;
            for (int x = 0; x < desiredWidth; x++) {
                pixels[offset + x] = result != null && result.get(x, y) ? BLACK : WHITE;
            }
        }

        // 绘制图像值
        int textPaddingH = DensityUtils.toPixel(this, 20f);
        int textPadding = DensityUtils.toPixel(this, 8f);
        if (format == BarcodeFormat.QR_CODE) {  //如果是二维码就不显示文字
            textPaddingH = 0;
        }
        //添加条码高度 -- 实现在条码下面补充条码文字的位置
        Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight + textPaddingH, Bitmap.Config.ARGB_8888);

        //来控制一种极端模式，矿字长度为0的情况
        if (bitmap == null) {
            ToastUtils.show(this, getString(R.string.str_open_failure));
            return null;
        }

        // QR images are copied directly, with no background fill and no text.
        if (format == BarcodeFormat.QR_CODE) {
            bitmap.setPixels(pixels, 0, desiredWidth, 0, 0, desiredWidth, desiredHeight);
        } else {
            Paint paint = new Paint();
            //抗锯齿
            paint.setAntiAlias(true);
            //字体大小
            paint.setTextSize(textPaddingH - textPadding);
            paint.setColor(Color.BLACK);
            //居中
            paint.setTextAlign(Paint.Align.CENTER);


            //TODO 架构逻辑：生成的bitmap是一个初始尺寸与用户设计的规格无关的条码兼文字的一个bitmap
            Canvas canvas = new Canvas(bitmap);

            //背景颜色
            canvas.drawColor(Color.WHITE);

            // This must come after drawColor, which would otherwise paint over the code. The text
            // strip below keeps the white fill.
            bitmap.setPixels(pixels, 0, desiredWidth, 0, 0, desiredWidth, desiredHeight);
            // The text is centred on half the width, with its baseline textPadding above the
            // bottom edge, so it sits inside the strip.
            canvas.drawText(contents, bitmap.getWidth() / 2, bitmap.getHeight() - textPadding, paint);


        }


        if (degree != 0) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            // Bitmap.createBitmap with a rotation matrix returns a bitmap sized to the rotated
            // bounds. For example, 90 degrees swaps width and height. The true argument turns on
            // filtering.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /**
     * 显式更新条码，提供给更新按钮使用
     *
     * @param barcodeView   要刷新的条码View，为null时新建条码
     * @param format        条形码的格式
     * @param content       用户输入的文本
     * @param desiredWidth  条码的宽度
     * @param desiredHeight 条码的高度
     * @param scaleX        条码的放大缩小比例，默认为1
     * @param scaleY        条码的放大缩小比例，默认为1
     * @param isEdit        此条码是添加到界面上，还是新建
     */
    private void updateBarcode(View barcodeView, BarcodeFormat format, String content,
                               int desiredWidth, int desiredHeight,
                               float scaleX, float scaleY,
                               boolean isEdit) throws WriterException {
        // A fresh info object for each call. applyTypeToView fills its text, and it is not kept
        // after this call.
        MainActivity.BarcodeInfo barcodeInfo = new MainActivity.BarcodeInfo();
        // Edits go through this change once. New previews get it again inside createBarcodeView.
        if (format == BarcodeFormat.UPC_A) {
            String substring = BarcodeUtils.fixEan13("0" + content);
            content = substring.substring(1, substring.length());
            System.out.println("???? code = " + content);
        }
        // EAN-8格式为固定 前面补5个零
        if (format == BarcodeFormat.EAN_8) {
            content = BarcodeUtils.fixEan13Stripped("00000" + content);
        }
        content = (format == BarcodeFormat.EAN_13) ? BarcodeUtils.fixEan13(content) : content;
        if (barcodeView == null) {
            // create bar code and update
            ScalableImageView barcodeImage = createBarcodeView(format, content, desiredWidth, desiredHeight, scaleX, scaleY, 0f, barcodeInfo, isEdit);

            if (barcodeImage == null) return;
            //条码单例
            if (canvasLayout.getChildCount() != 0) {
                canvasLayout.removeAllViews();
            }
            canvasLayout.addView(barcodeImage);
        } else {
            // edit old bar code
            ScalableImageView imageView = (ScalableImageView) barcodeView;
            // The type label is updated before encoding, so it changes even if the new content is
            // then refused.
            applyTypeToView(format, barcodeInfo, imageView);
            // Keeps the view's current rotation instead of resetting it to 0.
            Bitmap qrBitmap = encodeBitmap(content, format, desiredWidth, desiredHeight, imageView.getDegree());
            // A refused content keeps the code shown; an accepted one is what the next edit shows.
            if (qrBitmap == null) return;
            imageView.setImageBitmap(qrBitmap);
            imageView.setBarcodeNumber(content);
        }
    }

    /**
     * Stores one label in both info.text and the view's type. The view tag is "BARCODE" for linear
     * codes and "QRCODE" for QR. Switching on a null format throws NullPointerException before any
     * case runs.
     */
    private void applyTypeToView(BarcodeFormat type, MainActivity.BarcodeInfo info, ScalableImageView view) {
        switch (type) {
            case EAN_8:
                info.text = "EAN8";
                view.setBarcodeType("EAN8");
                view.setTag("BARCODE");
                break;
            case EAN_13:
                info.text = "EAN13";
                view.setBarcodeType("EAN13");
                view.setTag("BARCODE");

                break;
            case UPC_A:
                info.text = "UPCA";
                view.setBarcodeType("UPCA");
                view.setTag("BARCODE");

                break;
            case ITF:
                info.text = "ITF";
                view.setBarcodeType("ITF");
                view.setTag("BARCODE");

                break;
            case CODE_39:
                info.text = "CODE39";
                view.setBarcodeType("CODE39");
                view.setTag("BARCODE");

                break;
            case CODE_128:
                info.text = "CODE128";
                view.setBarcodeType("CODE128");
                view.setTag("BARCODE");
                break;
            case QR_CODE:
                info.text = "QRCODE";
                view.setBarcodeType("QRCODE");
                view.setTag("QRCODE");
                break;
            default:
                throw new IllegalArgumentException("barcode parameter error");
        }
    }
}
