package ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.gprinter.aidl.GpService;
import com.handset.GPLabelPro.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import excel.SpreadsheetSource;
import model.FontModel;
import model.PrinterParameter;
import model.ScaleViewBean;
import model.UnitEntity;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tool.LogUtils;
import ui.view.DragTextView;
import ui.view.DrawView;
import ui.view.ScalableImageView;
import ui.view.ScaleTableView;
import utils.DensityUtils;
import utils.Excel2003Reader;
import utils.ExcelReader;
import utils.FilePaths;
import utils.HttpClientHolder;
import utils.PermissionUtils2;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
        PageOneFragment.PageOneListener {

    /**
     * A one-field mutable box. A new one is created for each call to createBarcodeView.
     */
    public static class ResultHolder {
        public String text;
    }

    private SpreadsheetSource dataManager;
    public static Context appContext;
    private static AbsoluteLayout canvasLayout;
    public static List<FontModel> fontList;
    protected static GpService printerService;
    public static PrinterParameter printerParameter;
    private static int paperWidth;
    private static TextView titleText;
    private BarcodeFormat barcodeFormat;
    private int algorithm;
    private int labelWidth;
    private LinearLayout menuLayout;
    private LinearLayout barcodePanel2;
    private ViewPager pager;
    private ImageButton imageButton;
    private RadioGroup radioGroup;
    private RadioButton radioMm;
    private RadioButton radioInch;
    private RadioButton radioDot;
    private ScaleTableView selectedTable;
    private LinearLayout linearLayout;
    private LinearLayout codeLayout;
    private LinearLayout footerLayout;
    private LinearLayout excelPanel;
    private boolean barcodeDialogShowing = false;

    class GpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = GpService.Stub.asInterface(service);
            try {
                // A RemoteException here is only logged; the connection stays set.
                printerService.isUserExperience(true);
            } catch (RemoteException e) {
                LogUtils.error("mainActivity", "参加用户体验异常！" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service reference is static and null after a disconnect, so every use needs a
            // null check.
            printerService = null;
        }
    }

    /**
     * Shows the label background from the data directory, or requests it over HTTP when the file
     * is missing.
     */
    private void loadBackground(PrinterParameter printerParameter) {
        File backgroundDir = new File(FilePaths.dataDir);
        if (!backgroundDir.exists()) {
            backgroundDir.mkdirs();
        }
        // An existing local file is used directly. Only a missing one is requested from the
        // server.
        File backFile = new File(FilePaths.dataDir + File.separator + printerParameter.getBackground());
        if (backFile.exists()) {
            Bitmap backBitmap = BitmapFactory.decodeFile(backFile.getPath());
            setBackgroundBitmap(backBitmap);
        } else {
            OkHttpClient client = HttpClientHolder.getClient();
            Request request = new Request.Builder()
                    .get()
                    .url("http://templates.example:8082/template/background/" + printerParameter.getBackground())
                    .tag(this)
                    .build();
            Call call = client.newCall(request);
            // enqueue runs these callbacks off the main thread, so results go to messageHandler
            // instead. It gets 1060 with the body text, or 1070 on a non-success status or a
            // failed call.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = Message.obtain();
                    if (!response.isSuccessful()) {
                        message.what = 1070;
                    } else {
                        message.what = 1060;
                        message.obj = response.body().string();
                    }
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    messageHandler.obtainMessage(1070).sendToTarget();
                }
            });
        }
    }

    private void updateTableFromExcel(ScaleViewBean scaleViewBean, ScaleTableView scaleTableView) {
        boolean isXlsx = false;
        Log.d("mainActivity", "updateTableExcel: 有数据更新" + scaleViewBean.toString());
        // 获取excel 文件路径
        String excelPath = scaleViewBean.excelPath;
        // 获取数据操作对象
        if (excelPath.endsWith("xls")) {
            isXlsx = false;
            dataManager = Excel2003Reader.getInstance();
        } else if (excelPath.endsWith("xlsx")) {
            isXlsx = true;
            dataManager = ExcelReader.getInstance();
        }
        if (scaleViewBean != null) {
            dataManager.open(excelPath);
            dataManager.selectSheet(scaleViewBean.excelSheet);
            int maxRow = dataManager.getRowCount();
            int maxColumn = dataManager.getColCount();
            // For xlsx the bounds are one above the reported counts. With 10 rows reported, an xls
            // row can reach 9 while an xlsx row can reach 10.
            if (isXlsx) {
                maxRow = maxRow + 1;
                maxColumn = maxColumn + 1;
            }
            // 表格点
            int row = scaleViewBean.excelRow;
            int col = scaleViewBean.excelCol;
            // excelDirection true steps one row down, false one column right. At the last row or
            // column the index stays put, so repeated calls keep returning the last cell instead
            // of wrapping.
            if (scaleViewBean.excelDirection) {
                row = row + 1;
                if (row >= maxRow) {
                    row = row - 1;
                }
            } else {
                col = col + 1;
                if (col >= maxColumn) {
                    col = col - 1;
                }
            }
            String code = dataManager.getCellText(row, col);
            // The new position and text are stored on the table cell; scaleViewBean itself is not
            // changed here.
            scaleTableView.setExcelCol(scaleViewBean.row, scaleViewBean.col, col);
            scaleTableView.setExcelRow(scaleViewBean.row, scaleViewBean.col, row);
            scaleTableView.setCellText(scaleViewBean.row, scaleViewBean.col, code);
        }
    }

    /**
     * Builds one canvas view from a template unit, picked by the unit name, with x and y converted
     * through DensityUtils.toPixel.
     */
    private void addUnitView(final UnitEntity unitEntity) {
        String type = unitEntity.getName();
        try {
            // Unit names are compared case-sensitively except QRCODE, and a name that matches no
            // branch adds nothing.
            if (type.equals("TEXT")) {
                int x = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                int fontSize;
                // Zero or negative sizes fall back to 23. The same value builds the view and sets
                // its SP text size.
                if (unitEntity.getFontSize() > 0) {
                    fontSize = unitEntity.getFontSize();
                } else {
                    fontSize = 23;
                }
                int fontStyle = unitEntity.getFontStyle();
                String fontType = unitEntity.getFontType() != null ? unitEntity.getFontType() : "Default";
                int widthTimes = (int) unitEntity.getScaleX();
                int heightTimes = (int) unitEntity.getScaleY();
                // The cast truncates, so a scale of 2.7 becomes 2 and any scale below 1 becomes 0,
                // which is then raised to 1.
                widthTimes = widthTimes == 0 ? 1 : widthTimes;
                heightTimes = heightTimes == 0 ? 1 : heightTimes;
                float degree = unitEntity.getDegree();
                DragTextView dragTextView = createTextView(unitEntity.getContent(), fontSize, fontStyle, fontType, widthTimes, heightTimes, degree);
                dragTextView.setBackground(null); // 去除背景
                dragTextView.setRotation(degree);
                dragTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                dragTextView.setTag("TEXT");
                dragTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y));
                dragTextView.setDoubleClickListener(new DragTextView.DoubleClickListener() {
                    @Override
                    public void onDoubleClick(View v) {
                        // Double-clicks are ignored while the barcode dialog is open.
                        if (!barcodeDialogShowing)
                            showEditTextDialog(v, unitEntity);
                    }
                });
                canvasLayout.addView(dragTextView);
            } else if (type.equals("BARCODE")) {
                int x = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                String codeType = unitEntity.getCodeType();
                String code = unitEntity.getCode();
                boolean isShow = Boolean.valueOf(unitEntity.isShowContent());
                int multiple = code.length();
                // For UPCA, EAN8 and EAN13 the width uses a fixed digit count, the symbol length
                // of each standard without its check digit. The size is then the same whether code
                // carries the check digit or not.
                if (codeType.equalsIgnoreCase("UPCA")) {
                    multiple = 11;
                }
                if (codeType.equalsIgnoreCase("EAN8")) {
                    multiple = 7;
                }
                if (codeType.equalsIgnoreCase("EAN13")) {
                    multiple = 12;
                }
                // The division paperWidth / (labelWidth * 8) is done in int arithmetic before the
                // multiply, so it truncates. With paperWidth 800 and labelWidth 50 the factor is
                // 2, and a 12-digit code gives 12 * 2.31 * 2 = 55.44, cut to 55. A paperWidth
                // below labelWidth * 8 makes the factor 0, and a labelWidth of 0 throws
                // ArithmeticException, which the catch at the end of this method logs.
                int width = (int) (multiple * 2.31 * (paperWidth / (labelWidth * 8)));
                // The width is multiplied by 8 after truncation, so it is always a multiple of 8;
                // the example above becomes 440.
                width = width * 8;
                int height;
                if (barcodeFormat == BarcodeFormat.QR_CODE) {
                    // The square is capped at half of 200 converted by DensityUtils.toPixel, so
                    // long content cannot grow it past that.
                    int maxLength = (int) (DensityUtils.toPixel(getApplicationContext(), 200 * (float) 1) * 0.5);
                    width = Math.min(width, maxLength);
                    height = width;
                } else if (codeType.equalsIgnoreCase("PDF_417")) {
                    // PDF_417 content shorter than 9 characters gets a fixed width of 328. In both
                    // cases the view is square.
                    if (code.length() < 9) {
                        width = 328;
                    }
                    height = width;
                } else {
                    // Other barcodes are three times as wide as they are tall, e.g. a width of 440
                    // gives a height of 146.
                    height = width / 3;
                }
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                // Only an exact 0 is treated as unset and replaced by 1; negative scales pass
                // through unchanged.
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                float degree = unitEntity.getDegree();

                // 设置条码格式
                int type1 = barcodeTypeFromName(codeType);
                applyBarcodeType(type1);

                int size = width;

                // 生成条码
                ResultHolder resultHolder = new ResultHolder();
                ScalableImageView scalableImageView = createBarcodeView(barcodeFormat, code, size, height, scaleX, scaleY, degree, resultHolder, isShow);
                scalableImageView.setTag("BARCODE");
                scalableImageView.setShowContent(isShow);
                // Without a bitmap the view is still added, hidden, and positioned with setX/setY
                // instead of layout params. With a bitmap the params are cast to
                // AbsoluteLayout.LayoutParams, and a null or other type throws, dropping this unit
                // through the catch below.
                if (scalableImageView.getImageBitmap() != null) {
                    AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                    rootParams.x = x;
                    rootParams.y = y;
                } else {
                    scalableImageView.setVisibility(View.INVISIBLE);
                    scalableImageView.setX(x);
                    scalableImageView.setY(y);
                }
                scalableImageView.setEntity(unitEntity);
                canvasLayout.addView(scalableImageView);
            } else if (type.equalsIgnoreCase("QRCODE")) {
                int x = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                float degree = unitEntity.getDegree();
                String code = unitEntity.getContent();
                // Null content adds no view at all, unlike the PICTURE and GRAPH branches, which
                // add an invisible placeholder.
                if (code != null) {
                    int multiple = code.length();
                    // Same width formula and truncation as for BARCODE, with the content length as
                    // the multiple. The capped result is used for both sides.
                    int width = (int) (multiple * 2.31 * (paperWidth / (labelWidth * 8)));
                    width = width * 8;
                    int maxLength = (int) (DensityUtils.toPixel(getApplicationContext(), 200 * (float) 1) * 0.5);
                    width = Math.min(width, maxLength);

                    // 二维码尺寸
                    int size = width;

                    // 生成二维码
                    ResultHolder resultHolder = new ResultHolder();
                    ScalableImageView scalableImageView = createBarcodeView(BarcodeFormat.QR_CODE, code, size, size, scaleX, scaleY, degree, resultHolder, false);
                    scalableImageView.setTag("QRCODE");
                    if (scalableImageView.getImageBitmap() != null) {
                        AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                        rootParams.x = x;
                        rootParams.y = y;
                    } else {
                        scalableImageView.setVisibility(View.INVISIBLE);
                        scalableImageView.setX(x);
                        scalableImageView.setY(y);
                    }
                    scalableImageView.setEntity(unitEntity);
                    canvasLayout.addView(scalableImageView);
                }
            } else if (type.equals("PICTURE")) {
                int x = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                float degree = unitEntity.getDegree();
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                // decodeFile yields null for a missing or undecodable file. The unit then still
                // gets an invisible view at its position.
                Bitmap bitmap = BitmapFactory.decodeFile(unitEntity.getPath());
                if (bitmap != null) {
                    // Any algorithm value other than 1 or 2 leaves the bitmap unfiltered. The
                    // filter runs before the rotation.
                    if (algorithm == 1) {
                        bitmap = PermissionUtils2.applyAlgorithm1(bitmap);
                    } else if (algorithm == 2) {
                        bitmap = PermissionUtils2.applyAlgorithm2(bitmap);
                    }
                    if (degree != 0.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        // createBitmap with a rotation matrix sizes the result to the rotated
                        // bounds, e.g. 100x50 at 90 degrees becomes 50x100. The degree is also
                        // recorded on the view through setDegree.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                }
                ScalableImageView scalableImageView = new ScalableImageView(this, canvasLayout);
                scalableImageView.setScaleX(scaleX);
                scalableImageView.setScaleY(scaleY);
                scalableImageView.setTag("PICTURE");
                scalableImageView.setDegree(degree);
                if (bitmap != null) {
                    scalableImageView.setImageBitmap(bitmap);
                    AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                    rootParams.x = x;
                    rootParams.y = y;
                } else {
                    scalableImageView.setVisibility(View.INVISIBLE);
                    scalableImageView.setX(x);
                    scalableImageView.setY(y);
                }
                canvasLayout.addView(scalableImageView);
            } else if (type.equals("RESIMAGE")) {
                int x = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                float degree = unitEntity.getDegree();
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                String resImagePath = unitEntity.getPath();
                // A null path adds no view.
                if (resImagePath != null) {
                    ScalableImageView scalableImageView = new ScalableImageView(this, canvasLayout);
                    scalableImageView.setScaleX(scaleX);
                    scalableImageView.setScaleY(scaleY);
                    scalableImageView.setTag("RESIMAGE");
                    scalableImageView.setDegree(degree);
                    AssetManager assetManager = this.getAssets();
                    Bitmap imageBitmap = null;
                    try {
                        InputStream inputStream = assetManager.open(resImagePath);
                        imageBitmap = BitmapFactory.decodeStream(inputStream);
                        if (degree != 0.0f) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(degree);
                            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (imageBitmap != null) {
                        scalableImageView.setImageBitmap(imageBitmap);
                        AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                        rootParams.x = x;
                        rootParams.y = y;
                    } else {
                        scalableImageView.setVisibility(View.INVISIBLE);
                        scalableImageView.setX(x);
                        scalableImageView.setY(y);
                    }
                    canvasLayout.addView(scalableImageView);
                }
            } else if (type.equals("GRAPH")) {
                int x = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                float scaleX = unitEntity.getScaleX();
                float scaleY = unitEntity.getScaleY();
                float degree = unitEntity.getDegree();
                int width = unitEntity.getWide();
                int lineWidth = unitEntity.getLineWidth();
                int height = unitEntity.getHeight();
                scaleX = scaleX == 0.0f ? 1.0f : scaleX;
                scaleY = scaleY == 0.0f ? 1.0f : scaleY;
                // A non-numeric code throws NumberFormatException, and the catch below skips the
                // whole unit. 100 uses only width and line width, while 101 and 102 also use
                // height. Any other number yields no DrawView and an invisible placeholder.
                int graphType = Integer.parseInt(unitEntity.getCode());
                DrawView drawView = null;
                if (graphType == 100) {
                    drawView = new DrawView(appContext, width, lineWidth);
                } else if (graphType == 102) {
                    drawView = new DrawView(appContext, 102, height, width, lineWidth);
                } else if (graphType == 101) {
                    drawView = new DrawView(appContext, 101, height, width, lineWidth);
                }
                Bitmap bitmap = null;
                if (drawView != null) {
                    bitmap = viewToBitmap(drawView);
                    if (bitmap != null && degree != 0.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                }
                ScalableImageView scalableImageView = new ScalableImageView(this, canvasLayout);
                scalableImageView.setScaleX(scaleX);
                scalableImageView.setScaleY(scaleY);
                scalableImageView.setTag("GRAPH");
                scalableImageView.setDegree(degree);
                if (bitmap != null) {
                    scalableImageView.setImageBitmap(bitmap);
                    AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) scalableImageView.getLayoutParams();
                    rootParams.x = x;
                    rootParams.y = y;
                } else {
                    scalableImageView.setVisibility(View.INVISIBLE);
                    scalableImageView.setX(x);
                    scalableImageView.setY(y);
                }
                canvasLayout.addView(scalableImageView);
            } else if (type.equals("TABLE")) {
                Log.d("mainActivity", "createTscUnitView: 有表格");
                int x = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getX());
                int y = (int) DensityUtils.toPixel(getApplicationContext(), unitEntity.getY());
                addTable(unitEntity.getTableList(), unitEntity.getColWidthList(), unitEntity.getRowHeightList(),
                        unitEntity.getTableLine(), unitEntity.getSelectMode(), unitEntity.getTableFileName(), x, y,
                        false, false);
            }
        } catch (Exception e) {
            LogUtils.error("mainActivity", "解析模板异常！" + e);
        }
    }

    /**
     * Moves a text unit one cell on in its sheet, then stores the new cell and its text on the
     * entity and on the view.
     */
    private void updateTextFromExcel(final UnitEntity unitEntity, DragTextView dragTextView) {
        boolean isXlsx = false;
        String excelPath = unitEntity.getExcelPath();
        if (excelPath.endsWith("xls")) {
            isXlsx = false;
            dataManager = Excel2003Reader.getInstance();
        } else if (excelPath.endsWith("xlsx")) {
            isXlsx = true;
            dataManager = ExcelReader.getInstance();
        }
        if (unitEntity != null) {
            dataManager.open(excelPath);
            dataManager.selectSheet(unitEntity.getExcelSheet());
            int maxRow = dataManager.getRowCount();
            int maxColumn = dataManager.getColCount();
            if (isXlsx) {
                maxRow = maxRow + 1;
                maxColumn = maxColumn + 1;
            }
            // 更新的单元格
            int row = unitEntity.getExcelRow();
            int col = unitEntity.getExcelCol();
            LogUtils.debug("mainActivity", "updateExcelText: row = " + row + ",col = " + col);
            // 自增1
            if (unitEntity.isExcelDirection()) {
                row = row + 1;
                if (row >= maxRow) {
                    row = row - 1;
                }
            } else {
                col = col + 1;
                if (col >= maxColumn) {
                    col = col - 1;
                }
            }
            String code = dataManager.getCellText(row, col);
            LogUtils.debug("mainActivity", "updateTextExcel: row=" + row + ",col=" + col);
            // 保存位置
            unitEntity.setExcelRow(row);
            unitEntity.setExcelCol(col);
            // 保存内容
            unitEntity.setContent(code);
            dragTextView.setText(code);
        }
    }

    /**
     * Moves a barcode unit one cell on in its sheet and shows that cell's text as the barcode
     * number.
     */
    private void updateCodeFromExcel(UnitEntity unitEntity, ScalableImageView scalableImageView) {
        boolean isXlsx = false;
        String excelPath = unitEntity.getExcelPath();
        if (excelPath.endsWith("xls")) {
            isXlsx = false;
            dataManager = Excel2003Reader.getInstance();
        } else if (excelPath.endsWith("xlsx")) {
            isXlsx = true;
            dataManager = ExcelReader.getInstance();
        }
        if (unitEntity != null) {
            dataManager.open(excelPath);
            dataManager.selectSheet(unitEntity.getExcelSheet());
            int maxRow = dataManager.getRowCount();
            int maxColumn = dataManager.getColCount();
            if (isXlsx) {
                maxRow = maxRow + 1;
                maxColumn = maxColumn + 1;
            }
            // 表格点
            int row = unitEntity.getExcelRow();
            int col = unitEntity.getExcelCol();
            LogUtils.debug("mainActivity", "updateCodeExcel2003: row = " + row + ",col = " + col);
            if (unitEntity.isExcelDirection()) {
                row = row + 1;
                if (row >= maxRow) {
                    row = row - 1;
                }
            } else {
                col = col + 1;
                if (col >= maxColumn) {
                    col = col - 1;
                }
            }
            String code = dataManager.getCellText(row, col);
            // The position is written back to the entity as in updateTextFromExcel, before the
            // view gets the new number.
            unitEntity.setExcelCol(col);
            unitEntity.setExcelRow(row);
            scalableImageView.setEntity(unitEntity);
            scalableImageView.setBarcodeNumber(code);
        }
    }

    private void showTableControls(final ScaleTableView scaleTableView) {
        // Every other panel is hidden so that only the table menu shows.
        if (codeLayout.getVisibility() == View.VISIBLE) {
            codeLayout.setVisibility(View.GONE);
        }
        if (footerLayout.getVisibility() == View.VISIBLE) {
            footerLayout.setVisibility(View.GONE);
        }
        if (excelPanel.getVisibility() == View.VISIBLE) {
            excelPanel.setVisibility(View.GONE);
        }
        if (menuLayout.getVisibility() == View.GONE) {
            menuLayout.setVisibility(View.VISIBLE);
        }
        if (pager.getVisibility() == View.VISIBLE) {
            pager.setVisibility(View.GONE);
        }
        if (barcodePanel2.getVisibility() == View.VISIBLE) {
            barcodePanel2.setVisibility(View.GONE);
        }
        selectedTable = null;
        selectedTable = scaleTableView;
        // These views are looked up once and kept. The click listeners are set again on every call
        // so they act on the table passed in last.
        if (radioGroup == null) {
            radioGroup = (RadioGroup) findViewById(R.id.tableControlGroup); // 表格编辑菜单
        }
        if (radioMm == null) {
            radioMm = (RadioButton) findViewById(R.id.tableFormat);
        }
        if (radioInch == null) {
            radioInch = (RadioButton) findViewById(R.id.tableText);
        }
        if (radioDot == null) {
            radioDot = (RadioButton) findViewById(R.id.tableExcel);
        }
        radioGroup.check(R.id.tableFormat);
        radioMm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScaleTable(scaleTableView);
            }
        });
        radioInch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormatPanel(scaleTableView);
            }
        });
        radioDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStylePanel(scaleTableView);
            }
        });
        radioGroup.check(R.id.tableFormat);
        // check() does not fire OnClickListener, so the scale panel is shown directly.
        showScaleTable(scaleTableView);
    }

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

        /**
         * getItem and getItemId return fixed placeholders, and every row is inflated anew with
         * convertView unused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(appContext, R.layout.activity_uploaddirectory_item, null);
            TextView fileNameText = (TextView) view.findViewById(R.id.UploadFileName);
            String fileName = fileNames.get(position);
            fileNameText.setText(fileName);
            return view;
        }
    }
}
