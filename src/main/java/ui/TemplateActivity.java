/*
 * Lets the user pick a label or receipt template from local storage or from an FTP server, and
 * hands the chosen file to MainActivity. initView binds the views; initData fills the local list
 * by scanning defaultDir and two folders under tencentDir through openPath and loadTemplates,
 * adding .plist files whose printer type matches the current mode. The cloud tab or a category
 * runs ListFileTask to list a remote folder into displayList and allItems, which the search box
 * filters, and a tapped remote .plist runs PullFileTask to download and open it. A scanned code
 * downloads through the same task but only saves the file, pins it to the top of the local list
 * through a shared preference and switches to the local tab. Static views and GuideState fields
 * let the static guide helpers chain first-run hints from the scan button to the search box and
 * then to the back button.
 */
package ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handset.GPLabelPro.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import model.PrinterParameter;
import model.Template;

import net.FtpSingleton;

import org.xml.sax.SAXException;

import tool.GuideBuilder;
import tool.GuideView;
import tool.LogUtils;

import ui.adapter.FileListAdapter;
import ui.adapter.TemplateAdapter;
import ui.adapter.TemplateTypeAdapter;
import ui.control.GuideState;
import ui.control.GuideStyle;
import ui.codescan.activity.CaptureActivity;
import ui.view.ProgressHudDialog;

import utils.App;
import utils.FilePaths;
import utils.FileUtils;
import utils.ToastUtils;
import utils.PrinterUtil;
import utils.BarcodeUtils;
import utils.TemplateUtils;
import utils.PermissionUtils2;

/**
 * 模板界面（本地模板、云端模板）
 */
public class TemplateActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static so the static helpers showGuideView and showFirstGuide can reach these views without
     * an instance.
     */
    private static LinearLayout addLayout, searchLayout;
    private static ImageView scanSearchImage;
    private FileListAdapter<String> fileAdapter; //云端列表适配器
    private SwipeRefreshLayout refreshLayout;
    /**
     * Static together with templateList so the static confirmDelete can remove a row and refresh
     * the local list; free() sets both to null.
     */
    private static TemplateAdapter localAdapter;
    private static List<Template> templateList;
    /**
     * Filled in PullFileTask.onPostExecute after a downloaded template opens, from the ESC or TSC
     * loader that matches its type.
     */
    private PrinterParameter printerParameter; //解析后的参数对象
    /**
     * Created lazily, by ListFileTask with credentials chosen by locale or by PullFileTask when no
     * listing has run yet.
     */
    private FtpSingleton ftpClient;
    private ProgressHudDialog loadingDialog; //正在下载模板
    private ListView localList, commonList, addList, importList, typeList; //各tab对应的ListView
    /**
     * printerType is only ever "ESC" or "TSC", set in initData from the receipt-mode setting, and
     * it decides which templates loadTemplates keeps and which category array initTypeList loads.
     */
    private String printerType, remoteExtra, initialFileName; //打印机类型、传入的模板地址、模板名
    /**
     * Full local path of the last template opened after a cloud download, reused to load its
     * printer parameters.
     */
    private String downloadedPath; //下载到的模板路径
    private LinearLayout commonLayout, localLayout; //tab标签布局 点击切换
    private ImageView commonImage, localImage, addImage; //tab选中指示图标
    private static Button backButton;

    /**
     * allItems keeps the full remote listing and displayList holds what the adapter shows;
     * filtering rebuilds displayList from allItems, so an empty keyword can restore everything.
     */
    private List<Map<String, String>> displayList, allItems;  // 在线文件列表 保存的是名字和完整路径
    /**
     * Gets one entry for each successful remote listing; free() clears it.
     */
    private Stack<List<Map<String, String>>> pathHistory; //保存了文件列表的历史记录
    private List<String> typeNames; //标签栏 分类列表

    /**
     * Remote folder being browsed. It starts at root, is set by category clicks and remote folder
     * clicks, and the handler steps it back to its parent when a listing fails.
     */
    private File currentFile = new File("/");
    /**
     * Local folder scanned first for templates; PullFileTask also reads downloaded templates from
     * FilePaths.dedicatedDir.
     */
    private String defaultDir = FilePaths.dedicatedDir;
    /**
     * Path of the last remote item or category selected; onRefresh checks it against "/" to decide
     * which folder to relist.
     */
    private String currentPath = "";
    private LinearLayout previewLayout;
    private LinearLayout customLayout;
    private LinearLayout stateLayout;
    private RelativeLayout mainTabLayout;
    private ImageView templateImage;
    private TextView templateText;
    private EditText searchKeyword;
    private ImageButton startSearchButton;
    /**
     * Kept after each edit so ListFileTask.onPostExecute can reapply the same filter to a fresh
     * listing.
     */
    private String searchText = ""; //过滤文件名
    /**
     * True when a download started from a scan, so PullFileTask only reports the result and
     * switches to the local tab instead of opening the template.
     */
    private boolean downloading = false; //下载标志位

    /**
     * Root of a folder on external storage; two of its subfolders are scanned for received
     * template files along with defaultDir.
     */
    private String tencentDir = Environment.getExternalStorageDirectory() + File.separator + "tencent";


    /**
     * Binds the views and click listeners; initData runs after it and depends on these fields
     * being set.
     */
    @Override
    public void initView() {
        context = this;
        setContentView(R.layout.activity_template);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // 整体显示的标签栏
        mainTabLayout = (RelativeLayout) findViewById(R.id.main_tab);
        stateLayout = (LinearLayout) findViewById(R.id.state);
        previewLayout = (LinearLayout) findViewById(R.id.preview);
        customLayout = (LinearLayout) findViewById(R.id.custom);
        templateImage = (ImageView) findViewById(R.id.template_image);
        templateImage.setImageResource(R.mipmap.model_click);
        templateText = (TextView) findViewById(R.id.template_text);
        templateText.setTextColor(Color.YELLOW);

        // 常用打印标签
        commonLayout = (LinearLayout) findViewById(R.id.common);
        commonImage = (ImageView) findViewById(R.id.common_image);
        commonLayout.setOnClickListener(this);

        // 本地模板标签
        localLayout = (LinearLayout) findViewById(R.id.local);
        localImage = (ImageView) findViewById(R.id.local_image);
        localLayout.setOnClickListener(this);

        // 云端模板标签
        addLayout = (LinearLayout) findViewById(R.id.add);
        addImage = (ImageView) findViewById(R.id.add_image);
        addLayout.setOnClickListener(this);

        // The scan icon also anchors the network Snackbar in PullFileTask and is the target of the
        // first guide hint.
        scanSearchImage = (ImageView) findViewById(R.id.scan_search_template);
        scanSearchImage.setOnClickListener(this);

        addList = (ListView) findViewById(R.id.add_list);

        // 本地模板列表
        localList = (ListView) findViewById(R.id.loacl_list);
        // 常用模板列表
        commonList = (ListView) findViewById(R.id.common_list);

        importList = (ListView) findViewById(R.id.import_list);

        typeList = (ListView) findViewById(R.id.temp_type);

        // 搜索栏
        searchLayout = (LinearLayout) findViewById(R.id.linear_search);
        searchKeyword = (EditText) findViewById(R.id.search_keyword);
        startSearchButton = (ImageButton) findViewById(R.id.start_search);
        // 输入框事件
        searchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored so that a later listing can reapply the same filter.
                searchText = s.toString();
                // 关键字为空时恢复完整列表
                if ((searchText.isEmpty())) {
                    displayList.clear();
                    for (Map<String, String> item : allItems) {
                        displayList.add(item);
                    }

                    // 刷新模板列表
                    fileAdapter.setItems(displayList);
                } else {
                    // 根据文件名开始过滤
                    filterTemplates(s.toString());
                }
            }
        });
        // The search button filters with the trimmed keyword, while typing filters with the text
        // exactly as entered.
        startSearchButton.setOnClickListener(this);

        // Pulling down relists the current remote folder through onRefresh; the refreshing state
        // also acts as a busy flag that blocks new category and remote item clicks.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    /**
     * Creates the list fields only when null, wires the bottom tabs and list listeners, reads the
     * printer mode and fills the local list; initTypeList must follow the printerType assignment
     * because it reads it.
     */
    @Override
    public void initData() {
        if (displayList == null) {
            displayList = new ArrayList<>(20);
        }
        if (allItems == null) {
            allItems = new ArrayList<>(20);
        }
        if (pathHistory == null) {
            pathHistory = new Stack<>();
        }
        if (templateList == null) {
            templateList = new ArrayList<>();
        }
        if (typeNames == null) {
            typeNames = new ArrayList<>();
        }

        // Each bottom tab starts its activity and finishes this one, so only one screen of the tab
        // bar stays on the back stack.
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StateActivity.class);
                context.startActivity(intent);
                finish();
            }
        });
        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CustomActivity.class);
                context.startActivity(intent);
                finish();
            }
        });
        mainTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("show_preview", true);
                context.startActivity(intent);
                finish();
            }
        });

        // The adapter starts on displayList; later listings swap in new lists through setItems
        // rather than editing this one.
        fileAdapter = new FileListAdapter<>(this, displayList, printerType, addList);
        addList.setAdapter(fileAdapter);
        addList.setOnItemClickListener(this);

        Intent intent = getIntent();
        // Receipt mode selects "ESC", anything else "TSC".
        printerType = BarcodeUtils.isReceiptMode(this) ? "ESC" : "TSC";
        remoteExtra = intent.getStringExtra("remote");
        initialFileName = intent.getStringExtra("fileName");

        // Opens a local template in MainActivity when its type matches the mode, otherwise reloads
        // the list from the tapped path.
        localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a local template marks the three search and back hints as shown, which
                // ends the guide chain in showGuideView.
                GuideState.markShown("first_scan_search");
                GuideState.markShown("first_enter_search");
                GuideState.markShown("first_temp_back");
                Template template = (Template) parent.getItemAtPosition(position);
                String path = template.getPath();
                String name = template.getName();
                Log.d("TemplateActivity", "path --> " + path + "\tname --> " + name);
                // Only a plain file whose name contains neither of the two excluded resource
                // strings is treated as a template to open.
                if (!new File(path).isDirectory()
                        && !name.contains(getString(R.string.str_qq))
                        && !name.contains(getString(R.string.str_wechat))) {
                    File file = new File(path);
                    String type = null;
                    // If reading fails, type stays null, which then fails the equality check and
                    // shows a mismatch reminder.
                    try {
                        type = PrinterUtil.readPrinterType(file.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String parentName = file.getParentFile().getName();
                    System.out.println("parentName = " + parentName + "\tpath = " + path);
                    // 模板类型与当前打印机类型不一致时提示
                    if (!printerType.equals(type)) {
                        if (printerType.equals("ESC")) {
                            Toast.makeText(context, getString(R.string.str_esc_reminder), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.str_tsc_reminder), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // MainActivity receives the full path, the type, the from_model flag and
                        // the display name without ".plist".
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("fileName", file.getPath());
                        intent.putExtra("type", type);
                        intent.putExtra("from_model", true);
                        intent.putExtra("NAME", name);
                        startActivity(intent);
                    }
                } else {
                    // For a folder or an excluded name, the list is emptied and refilled from that
                    // path alone.
                    templateList.clear();
                    openPath(path);
                }
            }
        });

        // A long press offers the file operations menu for template files; returning true keeps
        // the press from also counting as a click.
        localList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Template template = (Template) parent.getAdapter().getItem(position);
                String path = template.getPath();
                String name = template.getName();
                final File file = new File(path);
                // Folders and excluded names consume the press without showing the menu.
                if (file.isDirectory() || name.contains(getString(R.string.str_qq)) || name.contains(getString(R.string.str_wechat))) {
                    return true;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(TemplateActivity.this);
                builder.setItems(getResources().getStringArray(R.array.str_file_operation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Menu index 0 deletes after confirmation, index 1 shares the file, and
                        // any other index does nothing.
                        switch (which) {
                            case 0: {
                                // 删除
                                confirmDelete(file, position);
                                break;
                            }
                            case 1: {
                                shareFile(file);
                                break;
                            }

                            default:
                                break;

                        }
                    }
                });
                builder.show();

                return true;
            }
        });

        // Tag 100 hides the common and cloud tabs so only the local list is offered; both branches
        // load the same three local folders.
        if (100 == getIntent().getIntExtra("tag", 0)) {
            commonLayout.setVisibility(View.GONE);
            localImage.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            localList.setVisibility(View.VISIBLE);
            localAdapter = new TemplateAdapter(this, templateList);
            localList.setAdapter(localAdapter);
            openPath(defaultDir);
            // Each openPath call appends to templateList, so the three folders appear in one
            // combined list in this order.
            openPath(tencentDir + File.separator + "QQfile_recv");
            openPath(tencentDir + File.separator + "MicroMsg" + File.separator + "Download");
        } else {
            commonImage.setVisibility(View.INVISIBLE);
            localImage.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.INVISIBLE);
            addList.setVisibility(View.INVISIBLE);
            commonList.setVisibility(View.INVISIBLE);
            importList.setVisibility(View.INVISIBLE);
            localList.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            // In the normal entry the local tab starts selected, and the common, cloud and import
            // lists are hidden.
            localAdapter = new TemplateAdapter(this, templateList);
            localList.setAdapter(localAdapter);
            openPath(defaultDir);
            openPath(tencentDir + File.separator + "QQfile_recv");
            openPath(tencentDir + File.separator + "MicroMsg" + File.separator + "Download");
        }
        // Must run after printerType is known, since the category list differs for ESC and TSC.
        initTypeList();
    }

    /**
     * Clears and drops the lists, adapters, client, dialog and handler; the background tasks check
     * for this through a null handler or isDestroyed() before touching them.
     */
    @Override
    public void free() {
        Log.d("TemplateActivity", "free: 回收模板内的某些资源");

        if (displayList != null) {
            displayList.clear();
            displayList = null;
        }
        if (allItems != null) {
            allItems.clear();
            allItems = null;
        }
        if (pathHistory != null) {
            pathHistory.clear();
            pathHistory = null;
        }
        if (templateList != null) {
            templateList.clear();
            templateList = null;
        }
        if (typeNames != null) {
            typeNames.clear();
            typeNames = null;
        }
        if (fileAdapter != null) {
            fileAdapter = null;
        }
        if (localAdapter != null) {
            localAdapter = null;
        }
        if (printerParameter != null) {
            printerParameter = null;
        }
        if (ftpClient != null) {
            ftpClient = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        // Removing pending messages first keeps a queued failure message from running once the
        // fields are gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Handles only the scanner result (request 1006), and only when it returned RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1006: {
                if (data == null) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.str_scan_error));
                } else {
                    // The scanner returns its text under "result"; an empty scan does nothing.
                    String result = data.getExtras().getString("result");
                    if (result.isEmpty()) {
                        break;
                    }

                    Log.d("TemplateActivity", "onActivityResult: " + result);

                    // An empty code or path means the scan does not match a known template, which
                    // shows the not-found toast when the code is empty.
                    String code = TemplateUtils.getTemplateCode(result); //得到单号
                    if (!code.isEmpty()) {
                        String path = TemplateUtils.getTemplatePath(code); //得到完整路径
                        if (!path.isEmpty()) {
                            //保存扫描到的模板名 用于在本地列表中置顶
                            SharedPreferences sp = context.getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE);
                            // The name saved here, scan result plus ".plist", is what
                            // loadTemplates later pins to the top of the local list; commit writes
                            // it synchronously before the download starts.
                            sp.edit().putString("first_template", result + ".plist").commit();

                            // 只下载模板
                            downloading = true;
                            loadingDialog = ProgressHudDialog.show(context, getString(R.string.str_downloading_template), true, true, null);
                            String filePath = path + result + ".plist";

                            Log.d("TemplateActivity", "onActivityResult: " + filePath);

                            // The task receives the bare file name for its constructor and the
                            // full remote path to download.
                            PullFileTask pullFileTask = new PullFileTask(new File(filePath).getName());
                            pullFileTask.execute(filePath);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.str_not_find_template), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 限制按返回键的逻辑
     */
    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity with from_model false, then closes this screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from_model", false);
        startActivity(intent);
        finish();
    }

    /**
     * 按名字过滤模板文件列表
     *
     * @param name
     */
    private void filterTemplates(String name) {

        // Rebuilt from allItems each time, so narrowing and widening a keyword both work; e.g.
        // "box" keeps "box_a.plist" and "big_box.plist". Matching uses contains, so it is
        // case-sensitive.
        displayList.clear();

        for (Map<String, String> item : allItems) {
            // Each entry is a map with "key_name" for display and "key_path" for navigation.
            if (item.get("key_name").contains(name)) {
                displayList.add(item);
            }
        }

        // 刷新模板列表
        fileAdapter.setItems(displayList);
    }

    /**
     * 列出云端目录下的文件
     *
     * @param file
     * @throws UnsupportedEncodingException
     */
    private void listFiles(File file) throws UnsupportedEncodingException {

        // A null folder lists the server root "/"; either way the listing runs on a background
        // task and results arrive in ListFileTask.onPostExecute.
        if (file != null) {
            ListFileTask listFileTask = new ListFileTask();
            listFileTask.execute(file.getPath());
        } else {
            ListFileTask listFileTask = new ListFileTask();
            listFileTask.execute(new File("/").getPath());
        }
    }

    /**
     * Appends a folder's templates to templateList without clearing it, so callers clear first
     * when they want a fresh list.
     */
    public void openPath(final String path) {
        File file = new File(path);
        String name = file.getName();
        // A path ending in "." opens its parent, e.g. "/sdcard/labels/." opens "/sdcard/labels".
        String openPath = ".".equals(name) ? file.getParent() : path;
        loadTemplates(new File(openPath));
    }

    /**
     * 遍历当前文件夹下的模板文件（本地）
     *
     * @param file
     */
    public void loadTemplates(File file) {
        // Missing or unreadable folders (listFiles returning null) add nothing.
        if (!file.exists()) {
            return;
        }

        File[] fileArr = file.listFiles();
        if (fileArr == null) {
            return;
        }
        for (File f : fileArr) {
            String name = f.getName();
            // Names shorter than four characters are skipped, which also keeps the four-character
            // tail below in range.
            if (name.length() < 4) {
                continue;
            }

            if (name.length() > 1 && name.startsWith(".")) {
                continue;
            }

            // Preview images with a ".png" tail are not templates and are skipped.
            String tail = name.substring(name.length() - 4, name.length());
            if (".png".equals(tail)) {
                continue;
            }

            Template template = new Template();
            // A .plist is added only when its stored printer type matches the mode; a file whose
            // type cannot be read is skipped by the empty catch.
            if (name.endsWith(".plist")) {
                try {
                    if (printerType.equals("TSC")) {
                        if (PrinterUtil.readPrinterType(f.getPath()).equals("TSC")) {
                            // The display name drops the six characters of ".plist", e.g.
                            // "shipping.plist" becomes "shipping".
                            template.setName(name.substring(0, name.length() - 6));
                            template.setPath(f.getPath());
                            templateList.add(template);
                        }
                    } else {
                        if (PrinterUtil.readPrinterType(f.getPath()).equals("ESC")) {
                            template.setName(name.substring(0, name.length() - 6));
                            template.setPath(f.getPath());
                            templateList.add(template);
                        }
                    }
                } catch (Exception e) {

                }
                // The adapter is notified after each file so the list updates while the folder is
                // scanned.
                localAdapter.notifyDataSetChanged();
            } else {
                // 根据文件是否为文件夹 决定导航的操作
                if (f.isDirectory()) {
                    System.out.println("name = " + name);
                    if (printerType != null) {
                        String path = f.getPath();
                        if (path.contains(tencentDir)) {
                            Log.d("TemplateActivity", "path = " + path);
                            if (f.isDirectory()) {
                                continue;
                            }
                            template.setName(name);
                            template.setPath(path);
                            templateList.add(template);
                        }
                    } else {
                        template.setName(name);
                        template.setPath(f.getPath());
                        templateList.add(template);
                    }
                }

                // Entries that are neither .plist nor directories add nothing but still trigger a
                // notify.
                localAdapter.notifyDataSetChanged();
            }
        }
        // 把扫描保存的模板置顶
        SharedPreferences sp = context.getSharedPreferences("gprinter_sharedprf", MODE_PRIVATE);
        // The pinned name comes from the last successful scan and stays until a later scan
        // overwrites it.
        String firstTemplate = sp.getString("first_template", null);
        if (firstTemplate != null) {
            Log.d("TemplateActivity", "updateList: " + firstTemplate);
            moveTemplateToTop(firstTemplate);
        }
    }

    /**
     * 将指定模板置顶
     *
     * @param path
     */
    private void moveTemplateToTop(String path) {
        // The argument is a file name ending in ".plist"; its name part is matched against
        // template names.
        if (path == null || templateList == null) {
            return;
        }
        // Strips ".plist", e.g. "box.plist" becomes "box", which matches the names set in
        // loadTemplates.
        String name = path.substring(0, path.length() - 6);
        int i = 0;
        for (; i < templateList.size(); i++) {
            Template template = templateList.get(i);
            if (template.getName().equals(name)) {
                break;
            }
        }
        // 未找到时不交换
        if (i >= templateList.size()) {
            // Not found maps to index 0 so the swap below is skipped.
            i = 0;
        }
        // Only the first and found items trade places; the rest keep their order, e.g. found at
        // index 3 puts the old first item at index 3.
        if (i != 0) {
            Template first = templateList.get(0);
            Template found = templateList.get(i);
            templateList.set(0, found);
            templateList.set(i, first);
            localAdapter.notifyDataSetChanged();
        }
        // Scrolls to the top even when nothing moved, so the pinned template is in view.
        localList.smoothScrollToPosition(0);
    }

    /**
     * Fills the shared GuideState fields for the scan-to-download hint and shows it on the scan
     * icon; its dismissal starts the next hint in showGuideView.
     */
    public static void showFirstGuide() {

        String country = context.getResources().getConfiguration().locale.getCountry();
        GuideState.guideText = context.getString(R.string.str_scan_to_download_template);
        GuideState.arrowRes = R.mipmap.top_arrow;
        GuideState.layoutRes = R.layout.first_cancel;
        GuideState.arrowUp = true;
        GuideState.anchor = GuideStyle.ANCHOR_BOTTOM;
        GuideState.fitPosition = GuideStyle.FIT_END;
        // Horizontal offset depends on the device country: -10 for CN, 30 for all others.
        GuideState.xOffset = country.equals("CN") ? -10 : 30;
        GuideState.yOffset = 0;
        // GuideState fields are global, so each hint must be fully set up right before
        // showGuideView reads them.
        showGuideView(scanSearchImage);
    }

    /**
     * 签单模板分类名字列表
     */
    private void initTypeList() {
        // Label categories come from label_template in TSC mode and receipt categories from
        // receipt_template otherwise.
        typeNames.clear();
        if (printerType.equals("TSC")) {
            String[] arr = getResources().getStringArray(R.array.label_template);
            for (int i = 0; i < arr.length; i++) {
                typeNames.add(arr[i]);
            }
        } else {
            String[] arr = getResources().getStringArray(R.array.receipt_template);
            for (int i = 0; i < arr.length; i++) {
                typeNames.add(arr[i]);
            }
        }

        // 按照这个列表去加载Lable和Receipt的模板
        typeAdapter = new TemplateTypeAdapter(context, typeNames);
        // The category list starts hidden and is shown only when the cloud tab is opened.
        typeList.setAdapter(typeAdapter);
        typeList.setVisibility(View.INVISIBLE);
        // Clicking a category lists the remote folder named after it, unless a listing is already
        // running.
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("Rowan", typeNames.get(position));

                // While refreshing, a second request is refused so two listings cannot race over
                // displayList.
                if (refreshLayout.isRefreshing()) {
                    Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                } else {
                    //隐藏键盘
                    MainActivity.hideKeyboard(searchKeyword, context);
                    refreshLayout.setRefreshing(true);
                    try {
                        typeAdapter.setSelectedPosition(position);
                        // The category name is the folder right under the server root, e.g.
                        // category "Shipping" lists "/Shipping".
                        currentFile = new File("/" + typeNames.get(position));
                        currentPath = currentFile.getPath();
                        listFiles(currentFile);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 分类适配器
     */
    private TemplateTypeAdapter typeAdapter;


    // 启动扫描
    private void startScan() {
        // Request code 1006 is the one onActivityResult handles.
        Intent scanIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(scanIntent, 1006);
    }

    /**
     * 显示新手引导
     *
     * @param view 指向的view
     */
    public static void showGuideView(View view) {
        // Builds a dimmed overlay around the given view using the current GuideState text, arrow
        // and offsets, and records it in GuideState.currentGuide so the back button can dismiss
        // it.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(view).setAlpha(200).setPadding(20).setOverlayTarget(false).setOutsideTouchable(true);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // Once the earlier hints are done and the search hint is still pending, it is
                // marked shown before anything else so the next dismissal falls through to the
                // back hint.
                if (!GuideState.isPending("first_in") && !GuideState.isPending("first_print")
                        && !GuideState.isPending("first_in_temp") && !GuideState.isPending("first_scan_search")
                        && GuideState.isPending("first_enter_search")) {
                    //展示输入搜索引导
                    GuideState.markShown("first_enter_search");
                    // Opening the cloud tab makes the search bar visible; the 200 ms delay gives
                    // it time to be laid out before the hint points at it.
                    addLayout.performClick();
                    searchLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GuideState.guideText = context.getString(R.string.str_enter_keyword_search_template);
                            GuideState.arrowRes = R.mipmap.top_arrow;
                            GuideState.layoutRes = R.layout.first_cancel;
                            GuideState.arrowUp = true;
                            GuideState.anchor = GuideStyle.ANCHOR_BOTTOM;
                            GuideState.fitPosition = GuideStyle.FIT_CENTER;
                            GuideState.xOffset = 0;
                            GuideState.yOffset = 10;

                            showGuideView(searchLayout);
                        }
                    }, 200);
                } else if (!GuideState.isPending("first_in") && !GuideState.isPending("first_print")
                        && !GuideState.isPending("first_in_temp") && !GuideState.isPending("first_scan_search")
                        && !GuideState.isPending("first_enter_search") && GuideState.isPending("first_temp_back")) {
                    //返回引导
                    GuideState.guideText = context.getString(R.string.click_back);
                    GuideState.arrowRes = R.mipmap.left_arrow;
                    GuideState.layoutRes = R.layout.first_cancel;
                    GuideState.yOffset = 20;
                    GuideState.xOffset = 30;
                    GuideState.arrowUp = false;
                    GuideState.anchor = GuideStyle.ANCHOR_BOTTOM;
                    GuideState.fitPosition = GuideStyle.FIT_CENTER;
                    // The back hint targets backButton, whose click handler dismisses this guide
                    // and marks it shown.
                    showGuideView(backButton);
                }
            }
        });

        builder.setStyle(new GuideStyle());
        GuideView guideView = builder.build();
        guideView.setShouldCheckLocation(true);
        guideView.show((Activity) context);
        // Stored so the back button handler can dismiss the hint that is showing.
        GuideState.currentGuide = guideView;
    }

    /**
     * Pull-to-refresh lists currentFile again, or the root when currentPath is "/".
     */
    @Override
    public void onRefresh() {
        Log.i("Rowan", "currentPath-->" + currentPath);
        // 如果不是根目录 统一使用下列方法
        try {
            if (!currentPath.equals("/")) {
                listFiles(currentFile);
            } else {
                listFiles(null);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the back button, search button, the three tabs and the scan icon.
        switch (v.getId()) {
            case R.id.back: {
                // When the back hint is the pending one, tapping back dismisses it, marks it shown
                // and opens MainActivity; in every case this screen closes.
                if (!GuideState.isPending("first_in") && !GuideState.isPending("first_print") &&
                        !GuideState.isPending("first_in_temp") && !GuideState.isPending("first_scan_search") &&
                        !GuideState.isPending("first_enter_search") && GuideState.isPending("first_temp_back")) {
                    GuideState.currentGuide.dismiss();
                    GuideState.markShown("first_temp_back");
                    startActivity(new Intent(context, MainActivity.class));
                }
                finish();
                break;
            }

            /** 搜索相关 **/
            case R.id.start_search: {
                // 获取输入框内容
                String search = searchKeyword.getText().toString().trim();
                // 如果字符串不为空
                if (!search.isEmpty()) {
                    // Filters the current listing with the trimmed keyword; an empty field only
                    // shows a reminder.
                    filterTemplates(search);
                } else {
                    Toast.makeText(this, getString(R.string.str_please_enter_keyword), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            /** 云端模板 **/
            case R.id.add: {
                // Opening the cloud tab shows the search bar and category list that the local tab
                // hides.
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);
                }

                if (typeList.getVisibility() == View.INVISIBLE) {
                    typeList.setVisibility(View.VISIBLE);
                }

                // Posted so the spinner is set on a later pass of the UI thread.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });

                try {
                    // The old listing is cleared at once so stale entries are not shown while the
                    // first category loads.
                    displayList.clear();
                    fileAdapter.notifyDataSetChanged();
                    typeAdapter.setSelectedPosition(0);
                    currentFile = new File("/" + typeNames.get(0));
                    currentPath = currentFile.getPath();
                    listFiles(currentFile);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only the cloud indicator and list stay visible.
                commonImage.setVisibility(View.INVISIBLE);
                localImage.setVisibility(View.INVISIBLE);
                addImage.setVisibility(View.VISIBLE);

                addList.setVisibility(View.VISIBLE);
                importList.setVisibility(View.INVISIBLE);
                commonList.setVisibility(View.INVISIBLE);
                localList.setVisibility(View.INVISIBLE);
                break;
            }

            /** 常用模板 **/
            case R.id.common: {
                // The common tab only switches visibility and stops any spinner; it loads nothing.
                commonImage.setVisibility(View.VISIBLE);
                localImage.setVisibility(View.INVISIBLE);
                addImage.setVisibility(View.INVISIBLE);

                addList.setVisibility(View.INVISIBLE);
                importList.setVisibility(View.INVISIBLE);
                commonList.setVisibility(View.VISIBLE);
                localList.setVisibility(View.INVISIBLE);

                refreshLayout.setRefreshing(false);
                break;
            }

            case R.id.scan_search_template: {
                // On API 23+ the scanner opens only when checkAndRequest returns true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 进行权限判断
                    if (PermissionUtils2.checkAndRequest(this, getString(R.string.str_camera),
                            101,
                            103, "android:camera", new String[]{Manifest.permission.CAMERA})) {
                        startScan();
                    }
                } else {
                    startScan();
                }
                break;
            }

            /** 本地模板 **/
            case R.id.local: {
                // The local tab hides the cloud-only search bar and category list.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.setVisibility(View.GONE);
                }

                if (typeList.getVisibility() == View.VISIBLE) {
                    typeList.setVisibility(View.INVISIBLE);
                }

                commonImage.setVisibility(View.INVISIBLE);
                localImage.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.INVISIBLE);

                addList.setVisibility(View.INVISIBLE);
                importList.setVisibility(View.INVISIBLE);
                commonList.setVisibility(View.INVISIBLE);
                localList.setVisibility(View.VISIBLE);

                // Stopping the spinner also re-enables remote clicks, since they check
                // isRefreshing.
                refreshLayout.setRefreshing(false);
                // Cleared before the three folders are rescanned so entries are not doubled.
                templateList.clear();
                openPath(defaultDir);
                openPath(tencentDir + File.separator + "QQfile_recv");
                openPath(tencentDir + File.separator + "MicroMsg" + File.separator + "Download");
                break;
            }
        }
    }


    /**
     * Handles taps on the remote list: folders are browsed and .plist files downloaded.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 刷新中时不打开新的目录
        if (refreshLayout.isRefreshing()) {
            Toast.makeText(this, "正在加载……", Toast.LENGTH_SHORT).show();
        } else {
            // 刷新前先置为true
            refreshLayout.setRefreshing(true);
            // key_path holds the entry's name relative to currentFile, or ".." for the parent
            // entry.
            String path = displayList.get(position).get("key_path");
            currentPath = path;
            // 查看一下path的情况
            Log.e("TemplateActivity", "path = " + path);

            // Any path without ".plist" is treated as a folder.
            if (!path.contains(".plist")) {
                if (path.equals("..")) {
                    // ".." moves up one level, e.g. "/Shipping/Small" becomes "/Shipping".
                    currentFile = currentFile.getParentFile();
                    System.out.println("currentFile = " + currentFile.getPath());
                    try {
                        listFiles(currentFile);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other entries are resolved against the current folder, e.g. "Small" under
                    // "/Shipping" gives "/Shipping/Small".
                    currentFile = new File(currentFile, path);
                    try {
                        listFiles(currentFile);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String parentPath = currentFile.getPath();
                Log.d("TemplateActivity", "onItemClick: " + path);
                // A download started from the list opens the template when done, unlike a scanned
                // one.
                downloading = false;
                PullFileTask pullFileTask = new PullFileTask(path);
                //file是需要拉取的文件
                File file = new File(parentPath, path);
                // The task gets the bare name for its local copy and the full remote path to pull.
                pullFileTask.execute(file.getPath());
            }
        }
    }


    /**
     * Asks before deleting a local template, its preview image and the table files it names;
     * position must still index the same entry in templateList.
     */
    public static void confirmDelete(final File file, final int position) {
        try {
            // Table file names are read before the dialog, so a template that cannot be read
            // throws here and no dialog appears.
            final List<String> deleteList = PrinterUtil.readTableFileNames(context, file.getPath());
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The title shows the name without ".plist".
            builder.setTitle(context.getString(R.string.str_delete_saved_content)
                    + file.getName().substring(0, file.getName().length() - 6) + "?");
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is removed first, then the files; the list refreshes after the
                    // template and preview are gone.
                    templateList.remove(position);
                    // The preview is the template's name with ".png" in place of ".plist".
                    File pngfile = new File(FilePaths.dedicatedDir + File.separator + file.getName().substring(0, file.getName().length() - 6) + ".png");
                    file.delete();
                    if (pngfile.exists()) {
                        pngfile.delete();
                    }
                    localAdapter.notifyDataSetChanged();
                    // 同时删除与模板关联的内容文件
                    if ((deleteList != null) && deleteList.size() > 0) {
                        // Each listed table file is deleted from FilePaths.tableDir; a null or
                        // empty list deletes nothing there.
                        for (String item : deleteList) {
                            FileUtils.deleteSingleFile(FilePaths.tableDir + File.separator + item);
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            // Any failure in reading or building the dialog is only printed, leaving the file
            // untouched.
            e.printStackTrace();
        }
    }


    /**
     * 拉取云端文件列表
     */
    class ListFileTask extends AsyncTask<String, Object, Void> {

        /**
         * Runs the FTP listing off the UI thread; params[0] is the remote folder path.
         */
        @Override
        protected Void doInBackground(String... params) {
            LogUtils.d("path -->", params[0]);
            Locale locale = context.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            // Devices in CN log in with one user name and all others with the international one;
            // password, host and port are the same.
            if (country.equals("CN")) {
                ftpClient = FtpSingleton.getInstance(App.FTP_TEM_USERNAME, App.FTP_TEM_PASSWORD,
                        App.FTP_SERVICE_IP, App.FTP_SERVICE_PORT);
            } else {// 国际版
                ftpClient = FtpSingleton.getInstance(App.FTP_TEM_EN_USERNAME, App.FTP_TEM_PASSWORD,
                        App.FTP_SERVICE_IP, App.FTP_SERVICE_PORT);
            }

            // The client reports through this activity's handler, e.g. message 1800 carrying text
            // to show.
            ftpClient.setHandler(handler);
            try {
                // Fresh lists, not clear(): the adapter still shows displayList until onPostExecute
                // passes it the new one, and a list emptied on this thread breaks the list view.
                allItems = new ArrayList<>(20);
                displayList = new ArrayList<>(20);

                // The same folder is listed twice, once for the shown list and once for the full
                // list the filter reads.
                displayList = ftpClient.listFileEntries(params[0], printerType, context);
                allItems = ftpClient.listFileEntries(params[0], printerType, context);
                // Only successful listings reach pathHistory; a failure jumps to the catch first.
                pathHistory.add(displayList);

            } catch (Exception e) {
                // Closed while listing: free() has let go of pathHistory and handler.
                if (handler == null) {
                    return null;
                }
                // Message 1 makes the handler show the failure toast, stop the spinner and step
                // currentFile back.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closed while listing: free() has let go of the lists and the adapter.
            if (isDestroyed()) {
                return;
            }
            // 把数据传给类适配器
            fileAdapter.setItems(displayList);
            // Stopping the spinner here re-enables category and remote item clicks.
            refreshLayout.setRefreshing(false);

            // 如果当前有搜索过滤 刷新后执行刷新
            if (!searchText.isEmpty()) {
                // A keyword typed before the refresh is applied again to the new results.
                filterTemplates(searchText);
            }
        }
    }

    /**
     * Runs on the UI thread to report background failures and client messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Failure of a listing: the folder that could not be opened is abandoned, e.g.
                // "/Shipping/Small" falls back to "/Shipping"; at root getParentFile is null and
                // currentFile stays.
                case 1: {
                    Toast.makeText(TemplateActivity.this, getString(R.string.str_date_fail), Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                    File parentFile = currentFile.getParentFile();
                    if (parentFile != null) {
                        currentFile = parentFile;
                    }
                    LogUtils.d("TemplateActivity", getString(R.string.str_date_fail));
                    break;
                }
                // Shows the text the sender put in msg.obj.
                case 1800:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * Downloads one template in the background and then opens it or, for a scan, only reports the
     * result.
     */
    class PullFileTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Name used for the local copy in FilePaths.dedicatedDir and for the display name.
         */
        public String fileName;

        //传递文件的名字
        public PullFileTask(String name) {
            fileName = name;
        }


        @Override
        protected Integer doInBackground(String... params) {
            // -1 remains the result when the download throws IOException.
            int result = -1;
            try {
                LogUtils.d("TemplateActivity", "params[0] = " + params[0]);
                // A scan can download before any listing has created the client, so the CN
                // credentials are used then.
                if (ftpClient == null) {
                    ftpClient = FtpSingleton.getInstance(App.FTP_TEM_USERNAME, App.FTP_TEM_PASSWORD,
                            App.FTP_SERVICE_IP, App.FTP_SERVICE_PORT);
                }

                // The result code drives onPostExecute: 0 for a network problem, 1 for success, -1
                // for failure.
                result = ftpClient.pullFileToTemp(TemplateActivity.this, params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Closed while downloading: free() has let go of loadingDialog and the local list.
            if (isDestroyed()) {
                return;
            }
            // A network failure is reported in both modes; the loading dialog exists only for scan
            // downloads, so it is dismissed only then.
            if (result == 0) {
                Snackbar.make(scanSearchImage, getString(R.string.str_check_network), Snackbar.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
                if (TemplateActivity.this.downloading) {
                    loadingDialog.dismiss();
                }
                return;
            }
            //true只下载模板不触发事件
            if (!TemplateActivity.this.downloading) {
                // Success opens the template only when its type can be read from the downloaded
                // file.
                if (result == 1) {
                    refreshLayout.setRefreshing(false);
                    // fileName is the bare name given to the constructor. On the cloud list it is
                    // the clicked key_path; on the scan path it is the scanned result + ".plist".
                    File file = new File(FilePaths.dedicatedDir, fileName);
                    String type = null;
                    try {
                        type = PrinterUtil.readPrinterType(file.getPath());
                    } catch (ParserConfigurationException | ParseException | IOException | com.dd.plist.PropertyListFormatException | SAXException
                            | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    // type stays null when the file cannot be parsed, which shows the
                    // parse-failure toast.
                    if (!TextUtils.isEmpty(type)) {
                        Intent intent = new Intent(context, MainActivity.class);
                        // MainActivity gets the local copy's full path in dedicatedDir, not the
                        // remote path.
                        intent.putExtra("fileName", FilePaths.dedicatedDir + File.separator + fileName);
                        intent.putExtra("type", type);
                        intent.putExtra("from_model", true);
                        // NAME drops ".plist", e.g. "box.plist" becomes "box".
                        intent.putExtra("NAME", fileName.substring(0, fileName.length() - 6));
                        startActivity(intent);

                        // The parameters are loaded from the same local copy; an unknown type
                        // leaves printerParameter unchanged and shows a type error.
                        downloadedPath = FilePaths.dedicatedDir + File.separator + fileName;
                        try {
                            if ("ESC".equals(type)) {
                                printerParameter = PrinterUtil.loadEscParameter(context, downloadedPath);
                            } else if ("TSC".equals(type)) {
                                printerParameter = PrinterUtil.loadTscParameter(context, downloadedPath);
                            } else {
                                Toast.makeText(context, R.string.str_template_type_error, Toast.LENGTH_SHORT).show();
                            }
                            LogUtils.i("TemplateActivity", "mPrinterParameter=" + printerParameter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(TemplateActivity.this, getString(R.string.str_parsing_template_fail), Toast.LENGTH_SHORT).show();
                    }
                } else if (result == -1) {
                    // Failure ends the spinner and shows the download error.
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(TemplateActivity.this, getString(R.string.str_download_template_fail), Toast.LENGTH_SHORT).show();
                } else if (result == 0) {
                    refreshLayout.setRefreshing(false);
                }
            } else {
                // For a scan, -1 means the file was not found or could not be pulled.
                if (result == -1) {
                    Toast.makeText(TemplateActivity.this, getString(R.string.str_not_find_template), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TemplateActivity.this, getString(R.string.str_is_download_to_local), Toast.LENGTH_LONG).show();
                    // Switching to the local tab rescans the folders, so the downloaded template
                    // shows up pinned at the top.
                    localLayout.performClick();
                }
                // Scan downloads always close the loading dialog they opened in onActivityResult.
                loadingDialog.dismiss();
            }
        }
    }

    public static void shareFile(File file) {
        Intent shareIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the static context start the chooser even when it is not an
        // activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setDataAndType(Uri.fromFile(file), "*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(shareIntent);
    }
}
