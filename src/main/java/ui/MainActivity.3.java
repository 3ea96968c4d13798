package ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.command.LabelCommand;
import com.handset.GPLabelPro.R;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import model.ExcelModel;
import model.FontModel;
import model.PrinterParameter;
import model.UnitEntity;

import tool.LogUtils;
import ui.control.FontTypefaceUtil;
import ui.view.DragTextView;
import ui.view.ScalableImageView;

import utils.App;
import utils.BackgroundExecutor;
import utils.PermissionUtils2;
import utils.PrinterUtil;
import utils.ToastUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.PageOneListener {
    public static Context appContext;
    private static TextView status_Textview;
    public static List<FontModel> fontList; //字体实体
    protected static GpService mGpService;
    public static PrinterParameter printerParameter; //标签实体
    /**
     * 数据和UI布局
     */
    private static AbsoluteLayout mLayout;
    private static String path = "";
    private RelativeLayout info_Layout;
    private LinearLayout controlLayout;
    private ImageButton preview;
    private ImageButton toolButton;
    private ImageView img_preview;
    private Button btnConnect;
    private Button btn_text;
    private ProgressBar progressBar;

    /**
     * 线程池，异步处理耗时操作
     */
    private BackgroundExecutor threadPool;
    private App appState;
    //拍照参数
    private Uri imageUri;
    private Bitmap photoBitmap;
    /**
     * 用于预览的图片
     */
    private Bitmap bmPreview;
    private int gapScale;
    private int gap;
    private int algorithmProcess;
    private int rotation;
    private boolean saveAsPlist;
    private List<String> data;
    private ToastUtils.CommandType commandType;
    private ExcelModel excelModel;
    public Bitmap backgroundBitmap2;
    private LinearLayout firstToolLayout;
    private LinearLayout secondToolLayout;
    private LinearLayout thirdToolLayout;
    private LinearLayout fourthToolLayout;
    private LinearLayout previewLayout;
    private boolean fromTemplate = false;
    private boolean isOpenBarcode = false;
    private boolean bitmapFlag = false;
    private boolean isSaving = false;
    private String mRegex = "";
    private int canvasWidth = 1050;

    /**
     * Each row shows the matching entry of data. convertView is ignored, so a new row is inflated
     * on every call.
     */
    class UploadFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MainActivity.this.data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = View.inflate(MainActivity.appContext, R.layout.activity_uploaddirectory_item, null);
            ((TextView) itemView.findViewById(R.id.UploadFileName))
                    .setText((CharSequence) MainActivity.this.data.get(position));
            return itemView;
        }
    }

    public static class ResultHolder {
        public String text;
    }

    /**
     * Keeps the shared static mGpService in step with the binding; it is null after a disconnect,
     * so callers must check it.
     */
    class GpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
            try {
                mGpService.isUserExperience(true);
            } catch (RemoteException e) {
                LogUtils.i("mainActivity", "参加用户体验异常！" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGpService = null;
        }

    }

    /**
     * 返回编辑页面，恢复各布局并回收预览图片
     */
    private void editPage() {
        // Restores the canvas width used while editing.
        canvasWidth = 1050;
        btn_text.setClickable(true);
        btnConnect.setClickable(true);
        mLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        firstToolLayout.setVisibility(View.VISIBLE);
        secondToolLayout.setVisibility(View.VISIBLE);
        thirdToolLayout.setVisibility(View.VISIBLE);
        fourthToolLayout.setVisibility(View.VISIBLE);
        firstToolLayout.setEnabled(true);
        secondToolLayout.setEnabled(true);
        thirdToolLayout.setEnabled(true);
        fourthToolLayout.setEnabled(true);
        bitmapFlag = false;
        // The preview is recycled only once and then set to null, so a second call skips it.
        if (bmPreview != null && !bmPreview.isRecycled()) {
            Log.d("mainActivity", "editPage: 回收预览图片");
            bmPreview.recycle();
            bmPreview = null;
        }
    }

    private void disableDrawingCache() {
        int childCount = mLayout.getChildCount();
        mLayout.setDrawingCacheEnabled(false);
        mLayout.buildDrawingCache();
        for (int i = 0; i < childCount; i++) {
            mLayout.getChildAt(i).setDrawingCacheEnabled(false);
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
        matrix.setRotate(rotation * 90);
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
     * @param flag   是否在条码下方绘制内容文字
     * @return 生成失败时返回null
     */
    private Bitmap createBitmap(String text, BarcodeFormat format,
                                int codeWidth, int codeHeight, float degree, boolean flag) {
        Bitmap bp = null;
        // Without a format no matrix can be built, so the user is told and null is returned.
        if (null == format) {
            ToastUtils.show(this, getString(R.string.str_barcode_error));
            return null;
        }
        // 判断条码格式
        if (format == BarcodeFormat.EAN_8 || format == BarcodeFormat.EAN_13 ||
                format == BarcodeFormat.UPC_A || format == BarcodeFormat.ITF) {
            LogUtils.v("mainActivity", "???? mRegex = " + mRegex + "\tcode = " + text);
            if (!utils.BarcodeUtils.matchesPattern(text, mRegex)) {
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
        // pixel (5, 2) is index 405. -1 is opaque white. If encoding threw, result stays null and
        // the whole code area is white.
        int[] pixels = new int[codeWidth * codeHeight];
        // 填充像素
        int black = 0xff000000;
        for (int y = 0; y < codeHeight; y++) {
            for (int x = 0; x < codeWidth; x++) {
                if (result != null && result.get(x, y)) {
                    pixels[y * codeWidth + x] = black;
                } else {
                    pixels[y * codeWidth + x] = -1;
                }
            }
        }

        int h_char = 0;
        // 二维码不用绘制字母
        if (flag) {
            // The text row height comes from the width shared among the characters, with 20 px of
            // side margin. For example, width 300 and 13 digits give 280 / 13 = 21 px. Only linear
            // formats get this row; QR and PDF417 keep h_char at 0.
            int v = (codeWidth - 20) / text.length();

            if (format != BarcodeFormat.QR_CODE && format != BarcodeFormat.PDF_417) {
                h_char = v;
            }
        }
        bp = Bitmap.createBitmap(codeWidth, codeHeight + h_char,
                Bitmap.Config.ARGB_8888);
        // 位图得有
        if (bp == null) {
            ToastUtils.show(this, getString(R.string.str_open_failure));
            return null;
        }
        Paint p = new Paint();

        // For non-QR codes the canvas is filled white first, so the text row is white. The module
        // pixels are then written on top, and the text is drawn last, centred, with its baseline
        // on the bottom edge.
        if (format != BarcodeFormat.QR_CODE) {
            p.setAntiAlias(true);
            p.setTextSize(h_char);
            p.setColor(0xff000000);
            p.setTextAlign(Paint.Align.CENTER);
            Canvas c = new Canvas(bp);
            c.drawColor(0xffffffff);

            bp.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);
            c.drawText(text, bp.getWidth() / 2, bp.getHeight(), p);
        } else {
            bp.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);
        }

        // Rotation uses a new bitmap with filtering; width and height swap at 90° and 270°.
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
        }
        return bp;
    }

    /**
     * 把画布绘制成位图并按打印方向旋转
     */
    private Bitmap createCanvasBitmap(boolean isSend, Bitmap background) {
        LogUtils.d("mainActivity", "getBitmap: gap ==" + gap / gapScale);
        LogUtils.i("mainActivity", "create a bitmap");
        mLayout.buildDrawingCache();
        int width = mLayout.getWidth();
        int height = mLayout.getHeight();
        // When sending with a background image, the image is swapped for plain white so it does
        // not reach the printed bitmap. It is set back once drawing is done.
        if (isSend && null != background) {
            //去除图片的显示
            mLayout.setBackgroundResource(0);
            mLayout.setBackgroundColor(Color.WHITE);
        }

        // RGB_565 has no alpha channel, so the captured canvas is always opaque.
        Bitmap bmCanvas = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565); // 得到画布对象
        Canvas cv2 = new Canvas(bmCanvas); // 把画布加载到系统画布里，用于创建位图
        if (isSend && null != background) {
            mLayout.draw(cv2);
            //将白色背景去掉
            mLayout.setBackgroundResource(0);

            mLayout.setBackground(new BitmapDrawable(getResources(), background));

        } else {
            mLayout.draw(cv2);

        }
        Bitmap rotated = rotateBitmap(bmCanvas, new Matrix());

        // Marks that a bitmap for printing or preview has been made; editPage clears it.
        bitmapFlag = true;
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

            excelModel = (ExcelModel) data.getExtras().getParcelable("excel");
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
                // While isOpenBarcode is set, another edit dialog is open, so double clicks are
                // ignored.
                if (!isOpenBarcode) {

                    showEditTextDialog(v, unit);
                }
            }
        });


        mLayout.addView(tempText);
        return tempText;
    }

    private DragTextView createTextView(String text, int size, int style, String type, int scaleX, int scaleY,
                                        float degree) {
        return createTextViewAt(text, size, style, type, scaleX, scaleY, 0, 0, degree);
    }

    private DragTextView createTextViewAt(String text, int size, int style, String type, int scaleX, int scaleY,
                                          int x, int y, float degree) {
        // 获取字体格式
        Typeface mTF = FontTypefaceUtil.getTypeface(MainActivity.appContext, type);
        final DragTextView tempText = new DragTextView(MainActivity.appContext);

        tempText.setTypeface(mTF, style);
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
                                                ResultHolder resultCodeHolder, boolean selected) {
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
        Bitmap barcodeBitmap = createBitmap(code, format, barcodeWidth, barcodeHeight, degree, selected); // 生成矩形条码

        final ScalableImageView imageView;
        // The numeric type passed to ScalableImageView is 2 for QR, 3 for PDF417 and 1 for all
        // linear formats.
        if (format == BarcodeFormat.QR_CODE) {
            imageView = new ScalableImageView(this, 2, null, mLayout);
        } else if (format == BarcodeFormat.PDF_417) {
            imageView = new ScalableImageView(this, 3, null, mLayout);

        } else {
            imageView = new ScalableImageView(this, 1, null, mLayout);
        }
        imageView.setBarcodeNumber(code);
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
                if (!isOpenBarcode) {
                    if (format == BarcodeFormat.QR_CODE) {
                        showQrCodeDialog(imageView);
                    } else if (format == BarcodeFormat.PDF_417) {
                        showBarcodeDialog(imageView);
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
        if (!hasContent()) {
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
            nameEdit.setText(path);
            if (fromTemplate) {
                // 根据标签尺寸生成默认文件名
                String size = status_Textview.getText().toString().trim().split(":")[1];
                if (commandType.toString().equals("TSC")) {
                    nameEdit.setText(size.split(" x ")[0] + "mmx" + size.split(" x ")[1] + "mm"
                            + data.get(index).substring(0, data.get(index).length() - 2) + "@" + (position / 2 + 1));
                } else {
                    nameEdit.setText(size.split(" x ")[0] + "mm"
                            + data.get(index).substring(0, data.get(index).length() - 2) + "@"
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
                    } else if (!utils.BarcodeUtils.isIllegalFileName(MainActivity.appContext, fileName)) {
                        try {
                            if (MainActivity.this.saveAsPlist) {
                                // Success is reported only when the plist was written and the name
                                // differs from the current path.
                                if (PrinterUtil.savePlist(MainActivity.appContext, MainActivity.printerParameter,
                                        fileName + ".plist", true)
                                        && !fileName.equals(MainActivity.path)) {
                                    ToastUtils.show(MainActivity.appContext,
                                            MainActivity.this.getString(R.string.str_save_success));
                                } else {
                                    ToastUtils.show(MainActivity.appContext,
                                            MainActivity.this.getString(R.string.str_save_failure));
                                }
                            } else if (MainActivity.this.commandType == ToastUtils.CommandType.TSC) {
                                // 同名文件已存在时先确认覆盖
                                if (MainActivity.this.fileExists(utils.Constants.savePath + File.separator + fileName + ".plist")
                                        && !fileName.equals(MainActivity.path)) {
                                    // In this TSC branch the buttons are swapped: the positive
                                    // button only closes the dialog, and the negative button
                                    // overwrites the file.
                                    MainActivity.this.createOverwriteDialog()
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
                                                                // onFileSaved, so the list is updated after both
                                                                // files are written.
                                                                MainActivity.this.saveTscFile(fileName);
                                                                MainActivity.this.saveCanvasImage(utils.Constants.savePath, fileName + ".png");
                                                                MainActivity.this.onFileSaved(index, fileName);
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).show();
                                } else {
                                    MainActivity.this.saveTscFile(fileName);
                                    MainActivity.this.saveCanvasImage(utils.Constants.savePath, fileName + ".png");
                                    MainActivity.this.onFileSaved(index, fileName);
                                }
                            } else if (MainActivity.this.commandType == ToastUtils.CommandType.ESC) {
                                if (MainActivity.this.fileExists(utils.Constants.savePath + File.separator + fileName + ".plist")
                                        && !fileName.equals(MainActivity.path)) {
                                    MainActivity.this.createOverwriteDialog()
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
                                                                MainActivity.this.saveEscFile(fileName);
                                                                MainActivity.this.saveCanvasImage(utils.Constants.savePath, fileName + ".png");
                                                                MainActivity.this.onFileSaved(index, fileName);
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).show();
                                } else {
                                    MainActivity.this.saveEscFile(fileName);
                                    MainActivity.this.saveCanvasImage(utils.Constants.savePath, fileName + ".png");
                                    MainActivity.this.onFileSaved(index, fileName);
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
                    // The crop result is written to getCropImageUri instead of being returned in
                    // the intent. Case 1005 therefore reads it back from getCropImageFile.
                    cropIntent.putExtra("return-data", false);
                    cropIntent.putExtra("output", getCropImageUri());
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
                    startActivityForResult(cropIntent, 1005);
                    break;
                }
                case 1005:
                    // 裁剪完成，把图片加到画布
                    try {
                        ScalableImageView imageView = new ScalableImageView(this, mLayout);
                        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(mLayout.getWidth(),
                                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
                        InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(getCropImageFile()));
                        photoBitmap = BitmapFactory.decodeStream(inputStream);
                        if (null != inputStream) {
                            inputStream.close();
                        }
                        // algorithmProcess 1 converts to grayscale and 2 binarizes; any other
                        // value keeps the decoded photo.
                        if (algorithmProcess == 1) {
                            photoBitmap = PermissionUtils2.grayscale(photoBitmap);
                        } else if (algorithmProcess == 2) {
                            photoBitmap = PermissionUtils2.binarize(photoBitmap);
                        }
                        imageView.setImageBitmap(photoBitmap);
                        imageView.setTag("PICTURE");
                        mLayout.addView(imageView);
                        // The previous selection is cleared before the new picture is attached.
                        resetSelection();
                        attachToCanvas(imageView);
                        // The coordinates are read only after attachToCanvas, so the unit gets the
                        // view's placed position.
                        int x = (int) imageView.getX();
                        int y = (int) imageView.getY();
                        UnitEntity unit = PrinterUtil.createPictureUnit(getCropImageFile().getPath(), x, y);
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

    private void openPrinterPort(int mPrinterType, String address, int id) throws RemoteException {
        // Port 1 is closed first while linkState is 2, so the port is reopened from a closed
        // state.
        if (appState.linkState == 2 && mGpService != null) {
            try {
                mGpService.closePort(1);
                btnConnect.setBackgroundResource(R.mipmap.disconn);
                appState.linkState = 0;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without a configured port nothing is opened. mGpService is not checked for null here.
        if (isPortConfigured()) {
            int rel = mGpService.openPort(1, mPrinterType, address, id);
            // openPort's return value is used as an index into ERROR_CODE.values(), so 0 maps to
            // the first constant.
            handleErrorCode(GpCom.ERROR_CODE.values()[rel]);
        }
    }


    private void setBackgroundBitmap(Bitmap bitmap2) {
        mLayout.setBackground(new BitmapDrawable(getResources(), bitmap2));
        // Keeps a reference to the bitmap currently set as the canvas background.
        backgroundBitmap2 = bitmap2;
    }

    /**
     * 把图形视图转为图片加到画布
     */
    private void addGraphView(View view, int width, int height, int lineWidth, int shapeType) {
        if (view != null) {
            Bitmap bitmap = viewToBitmap(view);
            ScalableImageView imageView = new ScalableImageView(appContext, mLayout);
            // The graph image starts at 150 x 150 at (0, 0); a null view adds nothing.
            imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(150, 150, 0, 0));
            imageView.setImageBitmap(bitmap);
            imageView.setTag("GRAPH");
            mLayout.addView(imageView);
            resetSelection();
            attachToCanvas(imageView);
            UnitEntity unit = PrinterUtil.createGraphUnit(shapeType, width, height, lineWidth,
                    (int) imageView.getX(), (int) imageView.getY());
            printerParameter.addUnit(unit);
        }
    }
}
