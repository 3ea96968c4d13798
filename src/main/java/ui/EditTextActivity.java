/*
 * Provides the screen where a label's text is typed and styled before it goes back to the caller
 * as result extras. Each edit is mirrored into a preview view, and it is the preview, not the edit
 * box, that the confirm button and the serial-number check read. Font family, size and bold are
 * loaded from shared preferences when the screen is created and saved back on each change. Two
 * check boxes add either a spreadsheet source, chosen through a file chooser and then a sheet
 * viewer started for result, or a serial count that confirm also publishes through static fields.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handset.GPLabelPro.R;

import java.io.File;

import model.ExcelModel;

import tool.LogUtils;

import ui.dialog.DialogUtils;
import ui.control.FontTypefaceUtil;
import ui.control.BarcodeTextUtils;

import utils.ExcelUtils;
import utils.UriPathUtils;

public class EditTextActivity extends Activity implements TextWatcher, View.OnClickListener {
    private EditText mEditText;
    private Context mContext;
    private Button mBackButton;
    private Button mFontFamilyButton;
    private Button mFontSizeButton;
    private Button mFontBoldButton;
    private TextView mPreviewText;
    private Button mSureButton;
    private CheckBox mExcelCheckBox;
    private TextView mExcelName;
    /**
     * Assigned only from the sheet viewer's result (request code 2); confirm attaches it under
     * "excel" when spreadsheet mode is on.
     */
    private ExcelModel excelModel;
    //遍历
    public static boolean Recursion = false;
    /**
     * Static, so the flag and count written on confirm stay readable from other classes after this
     * activity finishes.
     */
    public static int mRecursionCount = 0;
    private EditText mRecursionCountEdit;
    private CheckBox mRecursionCheckBox;
    //字体
    private int fontSize;
    /**
     * Mirrors the "font_bold" preference; the bold button flips it and confirm sends it as style 1
     * or 0.
     */
    private boolean bold = false;
    /**
     * Font name as returned by FontTypefaceUtil.applyFont, sent back on confirm as the "type"
     * extra.
     */
    private String type;

    /**
     * px 转 sp
     */
    private int px2sp(Context context, float px) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive sizes to the nearest whole sp: 45 px at
        // scaledDensity 3.0 gives 15.5, cast to 15, and 47 px gives 16.17, cast to 16.
        return (int) (px / fontScale + 0.5f);
    }

    public void initViews() {
        // mContext must be set first, because loadFontSettings and the click handlers use it;
        // onCreate therefore calls initViews before loadFontSettings.
        mContext = this;
        // 1.当前界面的一些按键初始化
        mBackButton = (Button) findViewById(R.id.back);
        mBackButton.setOnClickListener(this);
        mFontFamilyButton = (Button) findViewById(R.id.font_family);
        mFontFamilyButton.setOnClickListener(this);
        mFontSizeButton = (Button) findViewById(R.id.font_size);
        mFontSizeButton.setOnClickListener(this);
        mFontBoldButton = (Button) findViewById(R.id.font_bold);
        mFontBoldButton.setOnClickListener(this);
        // 2.输入框区域
        mEditText = (EditText) findViewById(R.id.edit);
        mEditText.addTextChangedListener(this);
        // 3.预览区域
        mPreviewText = (TextView) findViewById(R.id.text);
        // The preview starts with a typeface from the app's assets; loadFontSettings runs
        // afterwards and hands the preview to FontTypefaceUtil.applyFont.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "kt.ttf");
        mPreviewText.setTypeface(typeface);
        // 4.底部按钮初始化
        mSureButton = (Button) findViewById(R.id.sure);
        mSureButton.setOnClickListener(this);
        // 5.EXCEL文件读取按钮
        mExcelName = findViewById(R.id.text_excel_name);
        mExcelCheckBox = findViewById(R.id.text_excel_check);
        mExcelName.setVisibility(View.GONE);
        mExcelCheckBox.setOnClickListener(this);
        // Checking the box clears the serial option and opens the system chooser for any openable
        // file, whose result comes back to onActivityResult with request code 1.
        mExcelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRecursionCheckBox.setChecked(false);
                    mExcelName.setVisibility(View.VISIBLE);
                    Intent getExcel = new Intent(Intent.ACTION_GET_CONTENT);
                    getExcel.setType("*/*");
                    getExcel.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(getExcel, 1);
                } else {
                    mExcelName.setVisibility(View.GONE);
                }
            }
        });
        // 6.递归打印
        mRecursionCheckBox = findViewById(R.id.text_recursion);
        // A click on the serial box reaches onClick after the box has already toggled, so onClick
        // can undo a check that the current text does not allow.
        findViewById(R.id.text_recursion).setOnClickListener(this);
        mRecursionCountEdit = findViewById(R.id.recur_num);
        mRecursionCountEdit.setVisibility(View.GONE);
        // Each box unchecks the other when it becomes checked, so spreadsheet mode and serial mode
        // are never on together.
        mRecursionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mExcelCheckBox.setChecked(false);
                    mRecursionCountEdit.setVisibility(View.VISIBLE);
                } else {
                    mRecursionCountEdit.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogUtils.log("EditTextActivity", "beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.log("EditTextActivity", "onTextChanged");
        // Any edit whose text cannot take a serial number drops the recursion option.
        if (!BarcodeTextUtils.canIncrement(String.valueOf(s))) {
            mRecursionCheckBox.setChecked(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtils.log("EditTextActivity", "afterTextChanged s=" + s);
        // The preview follows the edit box on every change, including text set from a
        // spreadsheet's first cell, which is why confirm can read the preview alone.
        mPreviewText.setText(s);
    }

    public void loadFontSettings() {
        //从SharedPreferences里面拿数据
        type = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).getString("font_type", "Default");
        bold = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).getBoolean("font_bold", false);
        fontSize = getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).getInt("font_size", 24);
        type = FontTypefaceUtil.applyFont(mContext, type, bold, mPreviewText);
        // setTextSize(float) takes sp, so the stored value is in sp and px2sp turns getTextSize()
        // back into it. For example, 24 at scaledDensity 2.0 is 48 px and reads back as 24.
        mPreviewText.setTextSize(fontSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        // initViews must come first, because loadFontSettings reads mContext and mPreviewText,
        // which initViews assigns.
        initViews();
        loadFontSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("EditTextActivity", "onActivityResult: requestCode=" + requestCode);
        Log.d("EditTextActivity", "onActivityResult: resultCode=" + resultCode);
        Log.d("EditTextActivity", "onActivityResult: data is null = " + (data == null));
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes share this method: 1 for the file chooser, 2 for the sheet viewer
        // and 100 for the font family picker.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1) { //选择excel文件后返回
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // If there is no data, no Uri or no resolvable path, the spreadsheet box
                        // is unchecked so it does not stay on without a file.
                        String path = UriPathUtils.getPath(this, uri);
                        if (path == null) {
                            mExcelCheckBox.setChecked(false);
                        } else {
                            // A version of 0 means the file is not taken as a spreadsheet; 2003
                            // opens Excel2003Activity and any other nonzero value opens
                            // Excel2007Activity, both given the path under "key".
                            int version = ExcelUtils.getExcelVersion(path);
                            if (version != 0) {
                                Intent intent = new Intent();
                                if (version == 2003) {
                                    intent.setClass(EditTextActivity.this, Excel2003Activity.class);
                                    intent.putExtra("key", path);
                                } else {
                                    intent.setClass(EditTextActivity.this, Excel2007Activity.class);
                                    intent.putExtra("key", path);
                                }
                                startActivityForResult(intent, 2);
                                // Passing 0 for both animations opens the viewer without a
                                // transition.
                                overridePendingTransition(0, 0);
                            } else {
                                mExcelCheckBox.setChecked(false);
                                Toast.makeText(mContext, getString(R.string.str_please_select_excel), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        mExcelCheckBox.setChecked(false);
                    }
                } else {
                    mExcelCheckBox.setChecked(false);
                }
            }
            if (requestCode == 2) { //在excel内容展示页面按下确定键进入
                if (data != null) {
                    mExcelCheckBox.setChecked(true);
                    Bundle bundle = data.getExtras();
                    // The viewer returns its selection as a Parcelable under "result"; only the
                    // last path segment of the file name is shown, and the first cell's text goes
                    // into the edit box, which in turn updates the preview.
                    excelModel = bundle.getParcelable("result");
                    mExcelName.setText(new File(excelModel.getFileName()).getName());
                    mEditText.setText(excelModel.getFirstData());
                    Log.d("EditTextActivity", "onActivityResult: " + excelModel.toString());
                }
            }
            if (requestCode == 100 && data != null) {
                CharSequence fontType = data.getCharSequenceExtra("font_type");
                // The family is saved as "font_type" so that loadFontSettings restores it next
                // time, and the current bold flag is applied together with it.
                getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).edit().putString("font_type", fontType.toString()).apply();
                type = FontTypefaceUtil.applyFont(mContext, fontType.toString(), bold, mPreviewText);
            }
        } else if (requestCode == 1 || requestCode == 2) {  //在excel文件中取消选择或取消选择某个内容返回
            mExcelCheckBox.setChecked(false);
            mExcelName.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_recursion: //递归打印
                // Validation runs whether the click checked or unchecked the box; empty text or
                // text that BarcodeTextUtils.canIncrement rejects puts the box back to unchecked
                // and shows a message.
                if (!mPreviewText.getText().toString().trim().isEmpty()) {
                    if (!BarcodeTextUtils.canIncrement(mPreviewText.getText().toString().trim())) {
                        Toast.makeText(mContext, getString(R.string.str_is_not_chinese), Toast.LENGTH_SHORT).show();
                        mRecursionCheckBox.setChecked(false);
                    }
                } else {
                    mRecursionCheckBox.setChecked(false);
                    Toast.makeText(mContext, getString(R.string.str_edit_content), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.font_family://字体选择
                Intent it = new Intent(mContext, FontFamilyActivity.class);
                startActivityForResult(it, 100);
                break;
            case R.id.font_size://字体大小选择
                LayoutInflater inflater = this.getLayoutInflater();
                View alertDialogView = inflater.inflate(R.layout.dialog_font_size, null);
                final EditText sizeEdit = (EditText) alertDialogView.findViewById(R.id.size);
                // The dialog starts from the preview's current size converted back to sp, with the
                // cursor placed at the end.
                sizeEdit.setText(String.valueOf(px2sp(mContext, mPreviewText.getTextSize())));

                sizeEdit.setSelection(sizeEdit.getText().length());//鼠标当前的位置,光标放在结尾
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确定键
                        // An emptied field keeps the current size.
                        if (sizeEdit.getText().toString().isEmpty()) {
                            return;
                        }
                        // The value is applied in sp and saved as "font_size", the unit
                        // loadFontSettings expects.
                        fontSize = Integer.valueOf(sizeEdit.getText().toString());
                        mPreviewText.setTextSize(fontSize);
                        getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).edit().putInt("font_size", fontSize).apply();
                    }
                };
                DialogUtils.showDialog(mContext, alertDialogView,
                        getString(R.string.font_size_label), getString(R.string.sure), clickListener);

                break;
            case R.id.font_bold://字体加粗
                if (bold) {
                    bold = false;
                    // Typeface.create derives the new style from the current typeface, so the
                    // chosen family is kept while bold is turned on or off.
                    mPreviewText.setTypeface(Typeface.create(mPreviewText.getTypeface(), Typeface.NORMAL));
                } else {
                    bold = true;
                    mPreviewText.setTypeface(Typeface.create(mPreviewText.getTypeface(), Typeface.BOLD));
                }
                // The flag is saved at once, so reopening the screen restores it.
                getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE).edit().putBoolean("font_bold", bold).apply();
                break;
            case R.id.sure:
                // Nothing is returned while the preview is empty; the toast leaves the screen
                // open.
                if (TextUtils.isEmpty(mPreviewText.getText().toString())) {
                    Toast.makeText(mContext, R.string.text_is_empty, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("text", mPreviewText.getText().toString());
                    // Size is sent in sp through px2sp, so it matches the number shown in the size
                    // dialog.
                    intent.putExtra("size", px2sp(mContext, mPreviewText.getTextSize()));
                    //加粗判断
                    if (bold) {
                        intent.putExtra("style", 1);
                    } else {
                        intent.putExtra("style", 0);
                    }
                    if (mRecursionCheckBox.isChecked()) {
                        // Serial mode needs a count; if the count field is empty the method
                        // returns before setResult, and the screen stays open.
                        if (!mRecursionCountEdit.getText().toString().trim().isEmpty()) {
                            Recursion = true;
                            // The count is stored in the static fields and also sent as the
                            // "Recursion" and "recursion_edit" extras.
                            mRecursionCount = Integer.parseInt(mRecursionCountEdit.getText().toString().trim());
                            intent.putExtra("Recursion", Recursion);
                            intent.putExtra("recursion_edit", mRecursionCount);
                        } else {
                            Toast.makeText(mContext, getString(R.string.str_edit_sequence), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The spreadsheet selection is attached only when the box is checked and a
                    // model has come back from the viewer.
                    if (mExcelCheckBox.isChecked()) {
                        if (excelModel != null) {
                            intent.putExtra("is_excel", true);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("excel", excelModel);
                            intent.putExtras(bundle);
                        }
                    } else {
                        // is_excel is sent as false whenever the box is off.
                        intent.putExtra("is_excel", false);
                    }
                    intent.putExtra("type", type);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
