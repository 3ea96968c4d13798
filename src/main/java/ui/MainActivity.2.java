package ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.gprinter.aidl.GpService;
import com.handset.GPLabelPro.R;

import f.aa;
import f.t;
import f.u;
import f.v;
import f.y;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import model.FontModel;
import model.PrinterParameter;
import model.UnitEntity;

import tool.LogUtils;
import ui.view.DragTextView;
import ui.view.DrawView;
import ui.view.ScalableImageView;
import ui.view.ScaleTableView;

import utils.App;
import utils.BackgroundExecutor;
import utils.BarcodeUtils;
import utils.DensityUtils;
import utils.FilePaths;
import utils.HttpClientHolder;
import utils.PermissionUtils2;
import utils.ToastUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener, PageOneFragment.PageOneCallback {
    public static Context appContext; // 上下文
    public static List<FontModel> fontList; // 可使用字体类型集合
    private static TextView titleText;
    protected static GpService printerService;
    public static PrinterParameter printerParameter; // 打印参数 待保存数据
    private static AbsoluteLayout canvasLayout;
    private ViewPager pager;
    private PageOneFragment pageOneFragment;
    private PageTwoFragment pageTwoFragment;
    private LinearLayout contentLayout;
    private LinearLayout bottomBar;
    private LinearLayout bottomLeftLayout;
    private LinearLayout bottomPanel;
    private LinearLayout activityPreviewLayout;
    private ImageButton barCodeButton;
    private ImageButton qrCodeButton;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton squareButton;
    private ImageButton circularButton;
    private ImageButton copyButton;
    private ImageButton toolButton;
    private ImageButton buildPicturesButton;
    private ImageButton previewButton;
    private Button addTextButton;
    private Button connectButton;
    private Button editButton;
    private ImageView logoImage;
    private ImageView previewImage;
    private BackgroundExecutor threadPool;
    private ToastUtils.LabelType printerType;
    private net.FtpSingleton ftpClient;
    private int canvasWidth = 1050;
    private int printDirection; // 纸张方向
    private boolean connectedFlag = false;
    private boolean bitmapReady = false;
    private boolean regenerateTableFileName = false;
    private List<String> fileNames; // 远程目录列表
    private Bitmap previewBitmap; // 预览图片

    /**
     * Lists fileNames for the upload directory dialog. Rows are identified only by position, since
     * getItem returns null and getItemId returns 0.
     */
    class UploadFileAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // fileNames must be non-null when the list is shown; fetchRemoteFileList creates it
            // before the listing starts.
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
            View view = View.inflate(appContext, R.layout.activity_uploaddirectory_item,null);
            TextView textView = (TextView)view.findViewById(R.id.UploadFileName);
            textView.setText(fileNames.get(position));
            return view;
        }
    }

    class GpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // printerService is static and set to null on disconnect, so callers must check it for
            // null before use.
            printerService = GpService.Stub.asInterface(service);
            try {
                // A RemoteException here is only logged; the connection stays in place.
                printerService.isUserExperience(true);
            } catch (RemoteException e) {
                LogUtils.debug("mainActivity", "参加用户体验异常！" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
        }
    }

    /**
     * Rotates each selected canvas item by 90 degrees and records the new angle in its unit.
     */
    private void rotateSelectedItems() {
        boolean isSelectedFlag = false;
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View viewItem = canvasLayout.getChildAt(i);
            if (viewItem == null) {
                continue;
            }
            if (viewItem instanceof ScalableImageView) {
                ScalableImageView imageView = (ScalableImageView) viewItem;
                // Only selected items rotate. An image counts as selected when
                // getIsSetBackgroundresource is true, and a text view when it has a background
                // drawable.
                if (!imageView.getIsSetBackgroundresource()) {
                    continue;
                }
                isSelectedFlag = true;
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                imageView.prepareRotation();
                Bitmap bitmap = imageView.getImageBitmap();
                // The bitmap is rotated 90 degrees into a new bitmap with width and height
                // swapped, so 200x50 becomes 50x200. With filter set to true the resampled pixels
                // are smoothed.
                int height = bitmap.getHeight(), weight = bitmap.getWidth();
                Bitmap playFaceBmp = Bitmap.createBitmap(bitmap, 0, 0, weight, height, matrix, true);
                imageView.setRotatedBitmap(playFaceBmp, (int) imageView.getDegree());
                if (imageView.getType() == 2) {
                    imageView.invalidate();
                }
                // The new degree goes into the unit at the same index as the child, which keeps
                // the saved layout in step with what is shown.
                printerParameter.getUnit().get(i).setDegree(imageView.getDegree());
            } else if (viewItem instanceof DragTextView) {
                if (viewItem.getBackground() == null) {
                    continue;
                }
                DragTextView textView = (DragTextView) viewItem;
                // The new angle is built from the degree stored in the unit, not from the view,
                // and wraps at 360. For example, 270 + 90 = 360 becomes 0.
                float degree = printerParameter.getUnit().get(i).getDegree() + 90;
                isSelectedFlag = true;
                // Rotation is about the view's centre, taken from its current size.
                textView.setPivotX(viewItem.getWidth() / 2);
                textView.setPivotY(viewItem.getHeight() / 2);
                textView.setRotation(degree % 360);
                textView.invalidate();
                printerParameter.getUnit().get(i).setDegree(textView.getRotation());
            }
        }
        // Nothing was selected, so the user is asked to select an item.
        if (!isSelectedFlag) {
            PermissionUtils2.showMessage(this, getString(R.string.str_select_operation));
        }
    }

    private void showLineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        final LayoutInflater inflater = getLayoutInflater();
        builder.setTitle(R.string.line);
        final View view = inflater.inflate(R.layout.dialog_line, null);
        final EditText thicknessEdt = (EditText) view.findViewById(R.id.thickness);
        final EditText lengthEdt = (EditText) view.findViewById(R.id.length);
        builder.setView(view);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String length,thickness;
                // Blank fields get default text before parsing, so the values read back below are
                // never empty. Line length and thickness both default to 100.
                if(lengthEdt.getText().toString().isEmpty()){
                    lengthEdt.setText("100");
                }

                if(thicknessEdt.getText().toString().trim().isEmpty()){
                    thicknessEdt.setText("100");
                }
                length=lengthEdt.getText().toString();
                thickness=thicknessEdt.getText().toString();
                int len=Integer.valueOf(length);
                int thi=Integer.valueOf(thickness);
                DrawView drawView = new DrawView(appContext, len, thi);
                // The length is passed as width and 0 as height, together with the thickness and
                // 100.
                addGraphView(drawView, len, 0,thi, 100);
            }
        });
        builder.show();
    }

    private void showRectangleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        final LayoutInflater inflater = getLayoutInflater();
        builder.setTitle(R.string.str_rectangle);
        final View view = inflater.inflate(R.layout.dialog_square, null);
        final EditText heightEdit = (EditText) view.findViewById(R.id.height);
        final EditText widthEdit = (EditText) view.findViewById(R.id.width);
        final EditText thicknessEdt = (EditText) view.findViewById(R.id.thickness);
        builder.setView(view);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String width,height,thickness;
                // Blank height and width default to 100, and thickness to 2.
                if(heightEdit.getText().toString().isEmpty()){
                    heightEdit.setText("100");
                }

                if(widthEdit.getText().toString().trim().isEmpty()){
                    widthEdit.setText("100");
                }

                if(thicknessEdt.getText().toString().trim().isEmpty()){
                    thicknessEdt.setText("2");
                }
                height=heightEdit.getText().toString();
                width=widthEdit.getText().toString();
                thickness=thicknessEdt.getText().toString();
                int h=Integer.valueOf(height);
                int w=Integer.valueOf(width);
                int t=Integer.valueOf(thickness);
                // The value 101 is passed to both DrawView and addGraphView, and the two must
                // match.
                DrawView drawView = new DrawView(appContext, 101, h, w, t);
                addGraphView(drawView, w, h, t, 101);
            }
        });
        builder.show();
    }

    private void showCircleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        final LayoutInflater inflater = getLayoutInflater();
        builder.setTitle(R.string.circular);
        // The circle reuses the rectangle layout, so both dialogs read the same height, width and
        // thickness fields.
        final View view = inflater.inflate(R.layout.dialog_square, null);
        final EditText heightEdit = (EditText) view.findViewById(R.id.height);
        final EditText widthEdit = (EditText) view.findViewById(R.id.width);
        final EditText thicknessEdt = (EditText) view.findViewById(R.id.thickness);
        builder.setView(view);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String width,height,thickness;
                if(heightEdit.getText().toString().isEmpty()){
                    heightEdit.setText("100");
                }

                if(widthEdit.getText().toString().trim().isEmpty()){
                    widthEdit.setText("100");
                }

                if(thicknessEdt.getText().toString().trim().isEmpty()){
                    thicknessEdt.setText("2");
                }
                height=heightEdit.getText().toString();
                width=widthEdit.getText().toString();
                thickness=thicknessEdt.getText().toString();
                int h=Integer.valueOf(height);
                int w=Integer.valueOf(width);
                int t=Integer.valueOf(thickness);
                // The value 102 is passed to both DrawView and addGraphView, and the two must
                // match.
                DrawView drawView = new DrawView(appContext, 102, h, w, t);
                addGraphView(drawView, w, h, t, 102);
            }
        });
        builder.show();
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    private void lockSelectedItems() {
        boolean isSelectedFlag = false;
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View viewItem = canvasLayout.getChildAt(i);
            // Images count as selected through getIsSetBackgroundresource and text through
            // isHighlighted. This differs from rotateSelectedItems, which tests a text view's
            // background.
            if ((viewItem != null) && (viewItem instanceof ScalableImageView)) {
                ScalableImageView imageView = (ScalableImageView) viewItem;
                if (!imageView.getIsSetBackgroundresource()) {
                    continue;
                }
                isSelectedFlag = true;
                imageView.lock();
            } else if ((viewItem != null) && (viewItem instanceof DragTextView)) {
                DragTextView dragTextView = (DragTextView) viewItem;
                if (!dragTextView.isHighlighted()) {
                    continue;
                }
                isSelectedFlag = true;
                dragTextView.lock();
            }
        }
        if (!isSelectedFlag) {
            PermissionUtils2.showMessage(this, getString(R.string.str_select_operation));
        }
    }

    private void unlockSelectedItems() {
        boolean isSelectedFlag = false;
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View viewItem = canvasLayout.getChildAt(i);
            if ((viewItem != null) && (viewItem instanceof ScalableImageView)) {
                ScalableImageView imageView = (ScalableImageView) viewItem;
                if (!imageView.getIsSetBackgroundresource()) {
                    continue;
                }
                isSelectedFlag = true;
                imageView.unlock();
            } else if ((viewItem!= null) && (viewItem instanceof DragTextView)) {
                DragTextView dragTextView = (DragTextView) viewItem;
                if (!dragTextView.isHighlighted()) {
                    continue;
                }
                isSelectedFlag = true;
                dragTextView.unlock();
            }
        }
        if (!isSelectedFlag) {
            PermissionUtils2.showMessage(this, getString(R.string.str_select_operation));
        }
    }


    private void showSaveOrReadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(R.string.save_read);
        String[] items_arr = appContext.getResources().getStringArray(R.array.save_read_array);
        builder.setItems(items_arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow R.array.save_read_array: 0 saves, 1 opens templates, and any
                // other item uploads.
                if (which == 0) {
                    showSaveDialog(-1, -1);
                } else if (which == 1) {
                    openTemplateActivity();
                } else {
                    // Uploading first writes the canvas into printerParameter. An empty canvas
                    // stops with a toast before any network work.
                    if (!saveLayoutToEntities()) {
                        ToastUtils.show(appContext, "内容为空，无法上传!");
                        return;
                    } else {
                        hidePanels();
                        reloadRemoteFiles();
                    }
                }
            }
        });
        builder.show();
    }

    /* 上传文件*/
    private void reloadRemoteFiles()
    {
        fetchRemoteFileList();
    }

    /**
     * The FTP listing runs on a new thread, since network I/O is not allowed on the main thread.
     * The result arrives as message 998 on messageHandler.
     */
    private void fetchRemoteFileList() {
        // An empty list is created first, so the adapter can read fileNames before the listing
        // returns.
        if (fileNames == null) {
            fileNames = new ArrayList<>();
        }
        new Thread() {

            @Override
            public void run() {
                try {
                    // ftpClient is kept in a field because showUploadDirectoryDialog uses it later
                    // to count files, so a listing must have run before that dialog is used.
                    ftpClient = net.FtpSingleton.getInstance(App.FTP_TEM_USERNAME, App.FTP_TEM_PASSWORD, App.FTP_SERVICE_IP, App.FTP_SERVICE_PORT);
                    ftpClient.setHandler(messageHandler);
                    // The worker thread replaces fileNames rather than filling it. Message 998 is
                    // sent only after the assignment, so the handler sees the new list. If the
                    // listing throws, no 998 is sent and the old list stays.
                    fileNames = ftpClient.listRemoteFiles(printerType.toString());
                    Message msg = Message.obtain();
                    msg.what = 998;
                    messageHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /* 选择上传目录*/
    private void showUploadDirectoryDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(appContext);
        builder.setTitle("请选择上传目录");
        ListView listView=new ListView(appContext);
        listView.setAdapter(new UploadFileAdapter());
        builder.setView(listView);
        final AlertDialog dialog=builder.create();
        dialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // connectedFlag stays true until uploadBackgroundImage finds the background file
                // and finishes its attempt.
                connectedFlag=true;
                // A one-element array lets the anonymous thread store the count, since captured
                // locals must be effectively final.
                final int[] flag = {0};
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            flag[0] =ftpClient.countFiles(fileNames.get(position));
                            Message msg = Message.obtain();
                            // Message 997 carries the chosen directory index in arg1 and its file
                            // count in arg2. On an exception no message is sent.
                            msg.what = 997;
                            msg.arg1 = position;
                            msg.arg2 = flag[0];
                            messageHandler.sendMessage(msg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.start();
                // The dialog closes at once; the count is reported later through message 997.
                dialog.dismiss();
            }
        });


    }

    private void uploadBackgroundImage() {
        // The upload is scheduled even when the name is empty; the file check below then decides
        // whether anything is sent.
        if (!TextUtils.isEmpty(printerParameter.getBackground())) {
            LogUtils.debug("mainActivity", printerParameter.getBackground());
        }
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    v client = HttpClientHolder.getClient();
                    // The file is looked up under FilePaths.cropDir by the background name. When
                    // it does not exist, nothing is sent and connectedFlag is left as it is.
                    File file = new File(FilePaths.cropDir + File.separator + printerParameter.getBackground());
                    if(file.exists()) {//文件存在
                        LogUtils.info("mainActivity", "文件存在，准备上传" + file.getPath());
                        u.a_2
                                builder = new u.a_2().a(u.e);
                        builder.a("user_photo", file.getName(), f.z.create(t.a("image/png"), file));
                        try {
                            u
                                    body = builder.a();
                            y request = new y.a_2()
                                    .a("http://upload.example:8082/labelapp/uploadBackground.php")
                                    .a(body)
                                    .b("charset", "utf-8")
                                    .b();
                            aa response = client.a(request).a();
                            if(response.c()) {
                                LogUtils.info("mainActivity", response.f().f());
                            }
                        } catch (Exception ex) {
                            //　不做处理
                        }
                        // Reached whether the request succeeded or threw, but only after the file
                        // was found.
                        connectedFlag = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private AlertDialog.Builder buildCoverWarningDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.str_be_careful)).setIcon(R.drawable.ic_info_black_24dp).setMessage(getString(R.string.str_file_cover));
        return dialog;
    }

    private void openTemplateActivity() {
        Intent intent = new Intent(appContext, TemplateActivity.class);
        intent.putExtra("tag", 100);
        // The template screen gets tag 100, plus "ESC" in receipt mode or "TSC" otherwise.
        intent.putExtra("type", BarcodeUtils.isReceiptMode(this) ? "ESC" : "TSC");
        startActivity(intent);
    }

    /**
     * Copies each canvas view's current state into its matching UnitEntity, together with the
     * paper direction.
     */
    private boolean saveLayoutToEntities() {
        Log.d("mainActivity", "updateLayoutValues: 刷新控件内容");
        hidePanels();
        // The paper direction is stored even when the method returns false below.
        printerParameter.setPaperDirection(printDirection);

        int childCount = canvasLayout.getChildCount();
        // Returns false only when the canvas has no children and no background; a background alone
        // counts as content.
        if (childCount == 0 && canvasLayout.getBackground() == null) {
            return false;
        }

        // Child i of canvasLayout is written into printerParameter.getUnit().get(i). The unit list
        // must therefore hold one entry per child, in the same order. Adding, removing or
        // reordering a child without doing the same to the unit list writes fields into the wrong
        // entity.
        for (int i = 0; i < childCount; i++) {
            View membersHolder = canvasLayout.getChildAt(i);
            // The view tag decides the cast below. A child tagged "TEXT" must be a DragTextView,
            // "TABLE" a ScaleTableView, and the other known tags ScalableImageView. A child with
            // any other tag, or none, is skipped and its entity left unchanged.
            String tag = (String) membersHolder.getTag();
            if ("TEXT".equals(tag)) {
                DragTextView textView = (DragTextView) membersHolder;
                UnitEntity textEntity = printerParameter.getUnit().get(i);
                textEntity.setContent(textView.getText().toString());
                textEntity.setFontSize(DensityUtils.pxToFontSize(this, textView.getTextSize()));
                textEntity.setFontStyle(textView.getFontStyle());
                textEntity.setFontType(textView.getFontType());
                textEntity.setX((int) DensityUtils.pxToUnit(this, textView.getX()));
                textEntity.setY((int) DensityUtils.pxToUnit(this, textView.getY()));
                textEntity.setScaleY(textView.getScaleY());
                textEntity.setScaleX(textView.getScaleX());
                textEntity.setDegree(textView.getRotation());
            } else if ("BARCODE".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) membersHolder;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setCodeType(imageView.getBarcodeType());
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                entity.setShowContent(imageView.isShowContent());
                entity.setCode(imageView.getBarcodeNumber());
                if (imageView.getImageBitmap() != null) {
                    // Size is stored only when a bitmap exists; without one, the entity keeps its
                    // earlier width and height. Pixel values are converted to units and truncated
                    // to int.
                    entity.setViewWidth((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getWidth()));
                    entity.setViewHeight((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getHeight()));
                }
                entity.setScaleX(imageView.getScaleX());
                entity.setScaleY(imageView.getScaleY());
                entity.setDegree(imageView.getDegree());
            } else if ("QRCODE".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) membersHolder;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setCodeType(imageView.getBarcodeType());
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                entity.setCode(imageView.getBarcodeNumber());
                if (imageView.getImageBitmap() != null) {
                    entity.setViewWidth((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getWidth()));
                    entity.setViewHeight((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getHeight()));
                }
                entity.setScaleX(imageView.getScaleX());
                entity.setScaleY(imageView.getScaleY());
                entity.setDegree(imageView.getDegree());
            } else if ("PICTURE".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) membersHolder;
                UnitEntity memberEntity = printerParameter.getUnit().get(i);
                int px = (int) DensityUtils.pxToUnit(this, imageView.getX());
                int py = (int) DensityUtils.pxToUnit(this, imageView.getY());
                memberEntity.setX(px);
                memberEntity.setY(py);
                if (imageView.getImageBitmap() != null) {
                    memberEntity.setViewWidth((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getWidth()));
                    memberEntity.setViewHeight((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getHeight()));
                }
                memberEntity.setScaleX(imageView.getScaleX());
                memberEntity.setScaleY(imageView.getScaleY());
                memberEntity.setDegree(imageView.getDegree());
            } else if ("RESIMAGE".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) membersHolder;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                if (imageView.getImageBitmap() != null) {
                    entity.setViewWidth((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getWidth()));
                    entity.setViewHeight((int) DensityUtils.pxToUnit(this, imageView.getImageBitmap().getHeight()));
                }
                entity.setScaleX(imageView.getScaleX());
                entity.setScaleY(imageView.getScaleY());
                entity.setDegree(imageView.getDegree());
            } else if ("GRAPH".equals(tag)) {
                ScalableImageView imageView = (ScalableImageView) membersHolder;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                Bitmap bmp = imageView.getImageBitmap();
                if (bmp != null) {
                    entity.setViewWidth((int) DensityUtils.pxToUnit(this, bmp.getWidth()));
                    entity.setViewHeight((int) DensityUtils.pxToUnit(this, bmp.getHeight()));
                }
                entity.setScaleX(imageView.getScaleX());
                entity.setScaleY(imageView.getScaleY());
                entity.setDegree(imageView.getDegree());
            } else if ("TABLE".equals(tag)) {
                ScaleTableView imageView = (ScaleTableView) membersHolder;
                UnitEntity entity = printerParameter.getUnit().get(i);
                entity.setX((int) DensityUtils.pxToUnit(this, imageView.getX()));
                entity.setY((int) DensityUtils.pxToUnit(this, imageView.getY()));
                entity.setTableList(imageView.getTableList());
                entity.setRowHeightList(imageView.getRowHeightList());
                entity.setColWidthList(imageView.getColWidthList());
                entity.setTableLine(imageView.getLineWidth());
                entity.setSelectMode(imageView.getCurrentSelectMode());
                // While the flag is set, every table in this pass gets a fresh name made of "hs-",
                // the current millisecond count and ".bin". Otherwise the name the view already
                // holds is kept.
                if (regenerateTableFileName) {
                    entity.setTableFileName("hs-" + System.currentTimeMillis() + ".bin");
                } else {
                    entity.setTableFileName(imageView.getFileName());
                }
            }
        }
        // The flag covers one save only. It is cleared after the loop, so later saves keep the
        // names held by the table views.
        if (regenerateTableFileName) {
            regenerateTableFileName = false;
        }

        return true;
    }

    /**
     * Captures the canvas on a pool thread and posts message 1900 once the bitmap is marked ready.
     */
    private void generatePreview() {
        hidePanels();
        // Cleared before the task starts, so a flag left from an earlier preview cannot end the
        // wait early.
        bitmapReady = false;
        threadPool = BackgroundExecutor.getInstance();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    previewBitmap = captureBitmap();
                    // After captureBitmap the worker polls every 100 ms, with no time limit, until
                    // other code sets bitmapReady.
                    while (!bitmapReady) {
                        Thread.sleep(100);
                        Log.d("mainActivity", "run: 正在获取预览图片，稍等...");
                    }
                    // Reset before posting 1900 so the next preview starts from false. An
                    // interrupt skips the message entirely.
                    bitmapReady = false;
                    messageHandler.obtainMessage(1900).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPreviewLayout() {
        // canvasWidth moves from its initial 1050 to 1040 while the preview is shown.
        canvasWidth = 1040;
        // The edit and connect buttons stop responding while the preview covers the editor.
        editButton.setClickable(false);
        connectButton.setClickable(false);
        logoImage.setImageBitmap(previewBitmap);
        activityPreviewLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps each view's layout space, so the editor keeps its size while hidden.
        canvasLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        bottomLeftLayout.setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);

        // The panels are disabled as well as hidden. setEnabled on a LinearLayout does not disable
        // its children.
        contentLayout.setEnabled(false);
        bottomBar.setEnabled(false);
        bottomLeftLayout.setEnabled(false);
        bottomPanel.setEnabled(false);
    }

}
