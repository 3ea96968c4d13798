package ui;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.gprinter.aidl.GpService;
import com.gprinter.command.LabelCommand;
import com.handset.GPLabelPro.R;

import database.SettingsDatabaseHelper;
import java.util.List;
import model.FontModel;
import model.PrinterParameter;
import model.ScaleViewBean;
import model.UnitEntity;

import tool.LogUtils;
import ui.control.BarcodeTextUtils;
import ui.view.DragTextView;
import ui.view.ScalableImageView;
import ui.view.ScaleTableView;
import utils.BackgroundExecutor;
import utils.DensityUtils;
import utils.PermissionUtils2;
import utils.ToastUtils;

/**
 * 程序主界面
 * 解析标签内容并进行打印
 */

public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.PageOneListener {
    public static Context sContext;
    private static int paperWidth;
    private static TextView sTextView;
    public static List<FontModel> fontlist;
    protected static GpService printerService;
    public static PrinterParameter printerParameter;
    private static AbsoluteLayout minCanvasViewLayout;
    private LinearLayout linearEncode;
    private RelativeLayout useMyBarcode;
    private RelativeLayout PicRelativeLayout;
    private RelativeLayout canvasViewRoot;
    private LinearLayout encodLinearLayout2;
    private RelativeLayout printLayout;
    private ViewPager viewPager;
    private ImageButton imageButton;
    private ProgressBar progressBar;
    private BackgroundExecutor mThreadPool;
    private BarcodeFormat barcodeformat;
    private Bitmap labelBitmap;
    /**
     * 正在打印的份数，大于0表示正在打印
     */
    private int mCopies2nd;
    private int labelHeight, labelWidth;//设定标签长宽
    private int mPrintDirection;
    private ToastUtils.LabelType labelTypeT;
    private ScaleTableView scaleTableView;
    private boolean mBeep;
    public Bitmap mBitmap2;
    private LinearLayout mainLayout;
    private LinearLayout editLayout;
    private LinearLayout optionsLayout;
    private int[] p1 = {-1, -1};
    /**
     * 设置打印份数
     */
    private int mCopies = 1;
    private boolean countagain = false;
    private boolean isContinuous = true;
    private boolean sequenceUpdated = false;
    private boolean bitmapIsReady = false;
    public String background = "";

    /**
     * 文件名列表适配器
     */
    class TemFilePathAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // The row count follows fileNameList, and each row shows the name at its position.
            return fileNameList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View mview = View.inflate(sContext, R.layout.activity_uploaddirectory_item, null);
            TextView uploadfile = (TextView) mview.findViewById(R.id.UploadFileName);
            uploadfile.setText(fileNameList.get(position));
            return mview;
        }
    }

    //重新载入标签并清除背景--
    private void restartInit2() {

        // countagain stays true only while the label is reloaded from the launching intent.
        countagain = true;
        Intent i = getIntent();

        loadLabelFromIntent(i);
        background = "";
        printerParameter.setBackground(background);
        // The bitmap is recycled and nulled together so later null checks skip the released
        // bitmap.
        if (mBitmap2 != null && !mBitmap2.isRecycled()) {
            mBitmap2.recycle();
            mBitmap2 = null;
        }
        countagain = false;

    }

    //清除控件选中状态并恢复默认界面--
    private void restartInit() {
        int count = minCanvasViewLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = (View) minCanvasViewLayout.getChildAt(i);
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

        // Closing the barcode editor also forgets the table being edited and resets p1 to -1, -1.
        if (useMyBarcode.getVisibility() == View.VISIBLE) {
            useMyBarcode.setVisibility(View.GONE);
            scaleTableView = null;
            p1[0] = -1;
            p1[1] = -1;
        }

        if (PicRelativeLayout.getVisibility() == View.VISIBLE) {
            PicRelativeLayout.setVisibility(View.GONE);
        }
        if (canvasViewRoot.getVisibility() == View.VISIBLE) {
            canvasViewRoot.setVisibility(View.GONE);
        }
        if (linearEncode.getVisibility() == View.VISIBLE) {
            linearEncode.setVisibility(View.GONE);
        }
        if (viewPager.getVisibility() == View.GONE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        if (encodLinearLayout2.getVisibility() == View.GONE) {
            encodLinearLayout2.setVisibility(View.VISIBLE);
        }
    }

    //释放表格资源并清空画布--
    private void cleanCanvasViews() {
        int count = minCanvasViewLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = (View) minCanvasViewLayout.getChildAt(i);
            // Tables release their resources while they are still reachable as children; after
            // removeAllViews they no longer are.
            if (v instanceof ScaleTableView) {
                ((ScaleTableView) v).releaseResources();
            }
        }
        minCanvasViewLayout.removeAllViews();
    }

    /**
     * 设置打印份数
     * 正在打印时提示取消打印
     */
    private void showPrintCopiesDialog() {
        LogUtils.info("mainActivity", "打印线程:" + Thread.currentThread().getName());
        if (mCopies2nd <= 0) {
            // The default count comes from the same table and column the confirm handler writes
            // to, so the last confirmed count is offered again.
            if (labelTypeT == ToastUtils.LabelType.TSC) {
                mCopies = queryFirstInt("tscsetting", new String[]{"print"});
            } else {
                mCopies = queryFirstInt("escsetting", new String[]{"copy"});
            }
            int mValues = getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE)
                    .getInt("left_right_values", 0);
            int mValues1 = getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE)
                    .getInt("up_down_values", 0);
            final View v = View.inflate(this, R.layout.dialog_print_copies, null);
            final EditText et_copies = (EditText) v.findViewById(R.id.et_copies);
            final EditText left_right_values = (EditText) v.findViewById(R.id.left_right_values);
            final EditText up_down_values = (EditText) v.findViewById(R.id.up_down_values);

            /** 最终表示打印的份数**/
            final int[] a = new int[1];

            View add = v.findViewById(R.id.print_copies_add);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击之后让份数加1
                    if (et_copies.getText().toString().trim().isEmpty()) {
                        et_copies.setText("1");
                    }
                    a[0] = Integer.parseInt(et_copies.getText().toString().trim()) + 1;
                    if (a[0] > 100) {
                        Toast.makeText(sContext, getString(R.string.str_the_print_count), Toast.LENGTH_SHORT).show();
                    } else {
                        et_copies.setText(String.valueOf(a[0]));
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
                    a[0] = Integer.parseInt(et_copies.getText().toString().trim()) - 1;
                    if (a[0] < 1) {
                        Toast.makeText(sContext, getString(R.string.str_label_min_copies), Toast.LENGTH_SHORT).show();
                    } else {
                        et_copies.setText(String.valueOf(a[0]));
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
                            Toast.makeText(sContext, getString(R.string.str_the_print_count), Toast.LENGTH_SHORT).show();
                            // This restores the text captured in beforeTextChanged, so entries
                            // above 100 are rejected rather than clamped, and the cursor is put
                            // back at the end.
                            et_copies.setText(s);
                            et_copies.setSelection(et_copies.length());
                        }
                    }

                }
            });
            left_right_values.setText(String.valueOf(mValues));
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
                        int f = parseOffset(text);
                        // Offsets are limited to -5 to 5. Out-of-range input reverts to the text
                        // before the edit.
                        if (f > 5 || f < -5) {
                            Toast.makeText(sContext, getString(R.string.str_offset), Toast.LENGTH_SHORT).show();
                            left_right_values.setText(s);
                        }
                    }
                }
            });
            up_down_values.setText(String.valueOf(mValues1));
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
                        int j = parseOffset(text);
                        if (j > 5 || j < -5) {
                            Toast.makeText(sContext, getString(R.string.str_offset), Toast.LENGTH_SHORT).show();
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
                            SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(sContext);
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();

                            if (labelTypeT == ToastUtils.LabelType.TSC) {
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
                            mCopies2nd = mCopies;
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
                            mCopies2nd = 0;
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
        restartInit();
        getCanvasView();
        if (minCanvasViewLayout.getChildCount() > 0) {
            if (mThreadPool == null) {
                mThreadPool = BackgroundExecutor.getInstance();
            }
            // Label building sleeps and polls, so it runs on the executor. Non-TSC types only post
            // message 1020 back to the handler.
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (labelTypeT == ToastUtils.LabelType.TSC) {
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
            mCopies2nd = 0;
            PermissionUtils2.showMessage(this, getString(R.string.str_not_content));
        }
    }

    /**
     * 打印标签
     */
    private void printLabel() {
        try {
            messageHandler.obtainMessage(1008, 0, 0).sendToTarget();
            messageHandler.obtainMessage(1300).sendToTarget();
            // The flag is cleared before waiting so a value left true from an earlier print cannot
            // let this run send an old bitmap.
            bitmapIsReady = false;
            Log.d("mainActivity", "prepareLabelData: bitmapIsReady = " + bitmapIsReady);

            // 等待画布图片生成
            int i = 100;
            // This polls until another thread sets bitmapIsReady, and the loop has no other exit.
            // The delay starts at 100 ms and grows by 1 ms per round, so the first three waits are
            // 100, 101 and 102 ms.
            while (!bitmapIsReady) {
                Thread.sleep(i);
                i++;
                Log.e("mainActivity", "延时" + i + "毫秒");
            }
            // The flag is reset after the wait so the next print also waits for a fresh bitmap.
            bitmapIsReady = false;
            Log.e("mainActivity", "图片准备成功");
            LabelCommand tsc = buildLabelCommand();
            //按打印方向绘制bitmap
            if (mPrintDirection == 0 || mPrintDirection == 2) {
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
                    printLayout.setClickable(false);
                    Log.e("mainActivity", "屏蔽打印按钮");
                    tsc.addPrint(1, mCopies2nd);
                }
            }

            if (mBeep) {
                tsc.addSound(1, 500);
            }
            sendLabelData(tsc.getCommand(), ToastUtils.LabelType.TSC);
            messageHandler.obtainMessage(1200, labelBitmap).sendToTarget();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    //更新UI控件--

    private void upDateUI() {
        LogUtils.debug("mainActivity", "updateLayoutFromSequence: 更新数据");
        sequenceUpdated = false;

        int number = minCanvasViewLayout.getChildCount();
        for (int i = 0; i < number; i++) {
            View view = minCanvasViewLayout.getChildAt(i);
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
                    unitEntity.setContent(BarcodeTextUtils.incrementText(text.getText().
                            toString().trim(), unitEntity.getRecursion_num()));
                }
                if (unitEntity.isExcel()) {
                    LogUtils.debug("mainActivity", "updateLayoutFromSequence: 更新Excel数据");
                    textNumberUse(unitEntity, text);
                }

            } else if ("BARCODE".equals(value)) {

                ScalableImageView image = (ScalableImageView) view;
                UnitEntity unitEntity = printerParameter.getUnit().get(i);
                // The barcode format is selected again for each child because barcodeformat is a
                // shared field that the previous child may have changed.
                selectBarcodeFormat(getBarcodeTypeIndex(image.getBarcodeType()));

                if (barcodeformat == BarcodeFormat.PDF_417) {
                    LogUtils.debug("mainActivity", "updateLayoutFromSequence: PDF更新数据");
                    try {
                        if (unitEntity != null) {
                            //是否是Excel导入
                            if (unitEntity.isExcel()) {

                                barcodeCodeUse(unitEntity, image);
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
                        if (barcodeformat == BarcodeFormat.UPC_A || barcodeformat == BarcodeFormat.EAN_8 || barcodeformat == BarcodeFormat.EAN_13) {
                            recursionBarcode = BarcodeTextUtils.incrementEanCode(unitEntity.getCode(), unitEntity.getRecursion_num());

                        } else {
                            recursionBarcode = BarcodeTextUtils.incrementCode(unitEntity.getCode(), unitEntity.getRecursion_num());
                        }

                    }
                    // Excel content replaces any incremented value computed above, so a unit that
                    // is both recursive and Excel prints the Excel value.
                    if (unitEntity.isExcel()) {
                        barcodeCodeUse(unitEntity, image);
                        recursionBarcode = image.getBarcodeNumber();

                        // Chinese content only triggers a toast, and rendering still goes ahead.
                        if (BarcodeTextUtils.containsChinese(recursionBarcode)) {
                            Toast.makeText(sContext, recursionBarcode + getString(R.string.str_contain_chinese), Toast.LENGTH_SHORT).show();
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
                            renderBarcode(view, barcodeformat, recursionBarcode, width, height, 1, 1, true, unitEntity.isRecursion(), unitEntity.getRecursion_num(), null);
                            // The code is stored only after renderBarcode returns. If rendering
                            // throws, the unit keeps its previous code.
                            unitEntity.setCode(formatBarcode(barcodeformat, recursionBarcode));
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
                            barcodeCodeUse(unitEntity, image);
                            int width = (int) (image.getBarcodeNumber().length() * 2.31 * (paperWidth / (labelWidth * 8))) * 8;
                            // The width is capped at half of 200 dp converted to pixels, so long
                            // Excel content cannot grow the QR image past that size.
                            width = Math.min(width, (int) (DensityUtils.dp2px(getApplicationContext(), 200) * 0.5));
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
                            tabelNumberUse(bean, table);
                        }
                    }
                }

            }

        }

        minCanvasViewLayout.performClick();

    }
}
