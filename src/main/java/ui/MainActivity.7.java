package ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.handset.GPLabelPro.R;

import db.PrinterSettings;
import db.SettingsDatabaseHelper;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import model.AsrPartialJsonData;
import model.ExcelModel;
import model.FontModel;
import model.OptionalCommandEntity;
import model.PrinterParameter;
import model.UnitEntity;
import org.xml.sax.SAXException;

import tool.LogUtils;
import ui.control.ControlTableSize;
import ui.view.ScalableImageView;
import ui.view.ScaleTableView;
import utils.DensityUtils;
import utils.FilePaths;
import utils.GsonHolder;
import utils.PrinterUtil;
import utils.ToastUtils;

/**
 * TSC及ESC固件标签打印机的界面逻辑
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
        PageOneFragment.PageOneListener {

    public static Context appContext;
    private static int paperWidth;
    private static TextView titleText;
    private static TextView infoLabel;
    public static List<FontModel> fontModels;
    protected static GpService gpService;
    public static PrinterParameter printerParameter;
    private static AbsoluteLayout canvasLayout;

    private static String cachedPath = "";
    private RelativeLayout containerLayout;
    private RelativeLayout barcodePanel;
    private RelativeLayout picturePanel;
    private RelativeLayout canvasContainer;
    private ImageButton imageButton;
    private int labelWidth;
    private int labelHeight;
    private int labelHeightPx;
    private int printDirection;
    private boolean needsUnitRedraw;
    private boolean autoRefresh;
    //Excel
    private TextView excelNameText;
    private EditText barcodeInput;
    private CheckBox excelCheckBox;
    private ToastUtils.LabelType printerType;
    private ExcelModel excelModel;
    private ControlTableSize guideHelperD;
    private boolean beepAfterPrint;
    public Bitmap backgroundBitmap2;
    public String bluetoothName;
    public String bluetoothAddress;
    private LinearLayout linearLayout;
    /**
     * Both entries start at -1 and are handed to ControlTableSize by showScaleTable.
     */
    private int[] permissionResults = {-1, -1};
    private int copies = 1;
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
    private boolean bluetoothEnablePending = false;
    private boolean barcodeTextOnly = false;
    private boolean barcodeDialogShowing = false;
    public String background = "";
    public String asrFinalResult = "";

    /**
     * Rows come from uploadFileNames. getItem returns null and ids are always 0.
     */
    class UploadFileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return uploadFileNames.size();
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
            // A new row view is inflated for every call. convertView is not reused.
            View view = View.inflate(appContext,
                    R.layout.activity_uploaddirectory_item, null);

            TextView UploadFileName = (TextView) view
                    .findViewById(R.id.UploadFileName);
            UploadFileName.setText(uploadFileNames.get(position));
            return view;
        }
    }

    /**
     * gpService is static and becomes null on disconnect, so every use must check it.
     */
    class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gpService = GpService.Stub.asInterface(service);
            // A failing remote call is only logged, and the connection stays usable.
            try {
                gpService.isUserExperience(true);
            } catch (RemoteException e) {
                LogUtils.i("mainActivity", "\u53c2\u52a0\u7528\u6237\u4f53\u9a8c\u5f02\u5e38\uff01" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpService = null;
        }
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
        String NAME = data.getStringExtra("NAME");

        // fileName takes precedence over the plist extra when both are present.
        final String toLoad = (fileName != null) ? fileName : path;
        if (NAME == null) {
            NAME = "";
        }


        if (toLoad != null) {
            // Only the NAME extra is cached, not the loaded path. It falls back to an empty string
            // when absent.
            cachedPath = NAME;

            canvasLayout.removeAllViews();
            // The canvas is emptied here, and this flag makes the delayed block at the end re-add
            // every unit of the newly loaded parameter.
            needsUnitRedraw = true;

            try {
                if ("ESC".equalsIgnoreCase(type)) {
                    canvasLayout.setBackgroundColor(Color.WHITE);
                    this.printerParameter = PrinterUtil.createDefaultEscParameter(this);
                    this.printerParameter = PrinterUtil.loadEscParameter(this, toLoad);

                    this.labelWidth = Integer.valueOf(printerParameter.getOptionalCommand().getSize().getWidth());

                    getResources().getDisplayMetrics();
                    // The label width is multiplied by 8 before conversion. Example: width 48 is
                    // converted from 384.
                    paperWidth = (int) DensityUtils.toPixels(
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
                    copies = Integer.parseInt(printerParameter.getOptionalCommand().getCopies().getN());

                    titleText.setText(getString(R.string.str_model));
                    titleText.append(getString(R.string.str_esc));
                } else if ("TSC".equalsIgnoreCase(type)) {

                    printerParameter = PrinterUtil.createDefaultTscParameter(this);
                    printerParameter = PrinterUtil.loadTscParameter(this, toLoad);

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
                            if (backgroundBitmap2 != null && !backgroundBitmap2.isRecycled()) {
                                backgroundBitmap2.recycle();
                                backgroundBitmap2 = null;
                            }
                        }

                        containerLayout.setBackgroundResource(R.drawable.simple_label_background);

                        labelWidth = Integer.valueOf(printerParameter.getOptionalCommand().getSize().getWidth());
                        labelHeight = Integer.valueOf(printerParameter.getOptionalCommand().getSize().getHeight());

                        copies = Integer.parseInt(printerParameter.getOptionalCommand().getCopies().getN());

                        printDensity = Integer.parseInt(printerParameter.getOptionalCommand().getDensity().getN());
                        gap = Integer.parseInt(printerParameter.getOptionalCommand().getGap().getM());

                        paperWidth = (int) DensityUtils.toPixels(this,
                                labelWidth * 8);
                        labelHeightPx = (int) DensityUtils.toPixels(this,
                                labelHeight * 8);

                        SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(this);
                        SQLiteDatabase database = dbHelper.getReadableDatabase();
                        ContentValues contentValues = new ContentValues();

                        List<String> lists = PrinterSettings.loadSizeList(this);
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

                        titleText.setText(getString(R.string.str_model));
                        titleText.append(getString(R.string.str_tsc));
                    }
                }
            } catch (IOException | ParserConfigurationException | SAXException e) {
                e.printStackTrace();
            } catch (c.a.l e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            if (printerType == ToastUtils.LabelType.ESC) {
                labelWidth = PrinterSettings.loadEscWidth(this);
                // -1 marks ESC paper as having no fixed height. infoLabel then shows the measured
                // canvas height instead.
                labelHeight = -1;
                // Units are kept when the current parameter has the same type and forceReload is
                // false; only the optional command is reset.
                if (printerParameter != null && printerParameter.getType().contentEquals("ESC") && !forceReload) {
                    printerParameter.setOptionalCommand(PrinterUtil.createDefaultEscOptional(this));
                } else {
                    canvasLayout.setBackgroundColor(Color.WHITE);
                    autoRefresh = false;
                    clearCanvas2();
                    printerParameter = PrinterUtil.createDefaultEscParameter(this);
                }
                getResources().getDisplayMetrics();
                paperWidth = (int) DensityUtils.toPixels(this,
                        labelWidth * 8);
                containerLayout.getLayoutParams().width = paperWidth;
                containerLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;


                canvasLayout.getLayoutParams().width = paperWidth;
                canvasLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

                titleText.setText(getString(R.string.str_model));
                titleText.append(getString(R.string.str_esc));

            } else if (printerType == ToastUtils.LabelType.TSC) {
                int[] sizes = PrinterSettings.loadTscSize(this);
                labelWidth = sizes[0];
                labelHeight = sizes[1];

                if (printerParameter != null && printerParameter.getType().contentEquals("TSC") && !forceReload) {
                    printerParameter.setOptionalCommand(PrinterUtil.createDefaultTscOptional(this));
                } else {
                    autoRefresh = false;
                    containerLayout.setBackgroundResource(R.drawable.simple_label_background);
                    clearCanvas2();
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

                paperWidth = (int) DensityUtils.toPixels(
                        this,
                        labelWidth * 8);
                labelHeightPx = (int) DensityUtils.toPixels(
                        this,
                        labelHeight * 8);

                containerLayout.getLayoutParams().width = paperWidth;
                containerLayout.getLayoutParams().height = labelHeightPx;

                canvasLayout.getLayoutParams().width = paperWidth;
                canvasLayout.getLayoutParams().height = labelHeightPx;

                titleText.setText(getString(R.string.str_model));
                titleText.append(getString(R.string.str_tsc));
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
        infoLabel.setText(getString(R.string.str_page_size) + labelWidth + " x " + (labelHeight <= 0 ? (int) DensityUtils.fromPixels(this, canvasLayout.getMeasuredHeight()) : labelHeight));
    }

    // 显示PDF417条码内容的输入对话框，view不为空时编辑已有的条码
    private void showBarcodeDialog(View view) {
        // Cleared again only by the dismiss listener below.
        barcodeDialogShowing = true;
        View dialogView = View.inflate(MainActivity.this, R.layout.dialog_qrcode, null);
        barcodeInput = (EditText) dialogView.findViewById(R.id.dialogQrEdit);
        excelNameText = (TextView) dialogView.findViewById(R.id.dialog_code_excel_name);
        excelCheckBox = (CheckBox) dialogView.findViewById(R.id.dialog_code_excel_check);
        Button sure = (Button) dialogView.findViewById(R.id.dialogQrSure);
        Button back = (Button) dialogView.findViewById(R.id.dialogQrBack);
        Button reset = (Button) dialogView.findViewById(R.id.dialogQrReset);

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
                    int height = width / 1;
                    renderBarcode(view, BarcodeFormat.PDF_417, barcodeContent, width, height, 1, 1, false, false, Color.WHITE, (excelCheckBox.isChecked() ? intent : null));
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
        // Only final results update asrFinalResult. Partial results are logged and ignored.
        if (resultType != null && resultType.equals("final_result")) {
            asrFinalResult = jsonData.getBest_result();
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
     * Shows the barcode panel and hides the picture and canvas panels. ControlTableSize is created
     * once and rebound to each table view together with the shared permissionResults array.
     */
    private void showScaleTable(ScaleTableView scaleTableView) {
        if (barcodePanel.getVisibility() == View.GONE) {
            barcodePanel.setVisibility(View.VISIBLE);
        }
        if (picturePanel.getVisibility() == View.VISIBLE) {
            picturePanel.setVisibility(View.GONE);
        }
        if (canvasContainer.getVisibility() == View.VISIBLE) {
            canvasContainer.setVisibility(View.GONE);
        }
        if (guideHelperD == null) {
            guideHelperD = new ControlTableSize(MainActivity.this);
        }
        guideHelperD.bind(scaleTableView, permissionResults);
    }

}
