/*
 * Builds the font list shown in a RecyclerView and marks each font as available or not.
 * loadFontModels fills fontModels from three string arrays and an icon table. It then upgrades an
 * entry when a file in the font directory matches both its name and the expected size from
 * FontInfo. onCreate loads the models before initView hands this same list to FontManageAdapter.
 * onResume reloads the list and notifies the adapter, so changes in the font directory appear when
 * the screen returns.
 */
package ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.handset.GPLabelPro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.FontModel;
import model.TmpData;

import ui.adapter.FontManageAdapter;

import utils.FilePaths;
import utils.FontInfo;
import utils.PermissionUtils;

/**
 * RecyclerView 实现的字体管理界面
 */
public class FontManagementActivity extends Activity implements View.OnClickListener{

    private RecyclerView recyclerView;

    private Button backButton;

    private FontManageAdapter adapter;
    public Context context = FontManagementActivity.this;

    /**
     * The adapter holds this list object, so it is always cleared and refilled, never reassigned.
     */
    private List<FontModel> fontModels = new ArrayList<>();
    /**
     * Read by position alongside fontModels: entry j holds the expected file size of font j.
     */
    private List<TmpData> tmpDataList = FontInfo.getFontInfos();

    /**
     * 初始化布局
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.fontList);
        backButton = (Button) findViewById(R.id.back);

        backButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new FontManageAdapter(context, fontModels);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

    }

    /**
     * 加载字体模型
     */
    public void loadFontModels() {
        fontModels.clear();
        //加载系统自带字体
        String[] systemFontType = getResources().getStringArray(R.array.text_type);
        String[] systemFontNames = getResources().getStringArray(R.array.array_font_name);
        String[] systemShowFontName = getResources().getStringArray(R.array.array_show_font_name);
        // Icons follow the order of array_font_name, so icon i belongs to font i.
        int[] icons = {R.mipmap.kaiti, R.mipmap.scansserif, R.mipmap.serif, R.mipmap.monospace, R.mipmap.lishu,
                R.mipmap.youyuan, R.mipmap.hwcy, R.mipmap.hwhp, R.mipmap.hwst, R.mipmap.hwxw, R.mipmap.hwxh};

        File dir = new File(FilePaths.fontDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        for (int i = 0; i < systemFontNames.length; i++) {
            // Indices below the length of text_type count as built-in and start available; the
            // rest start unavailable. For example, if text_type had 4 entries, fonts 0 to 3 would
            // be available and 4 to 10 would wait for a file.
            if (i < systemFontType.length) {
                FontModel fontModel = new FontModel.Builder()
                        .fontName(systemFontNames[i])
                        .showName(systemShowFontName[i])
                        .isAvailable(true)
                        .imageId(icons[i])
                        .isDownload(false)
                        .build();
                fontModels.add(fontModel);
            } else {
                FontModel fontModel = new FontModel.Builder()
                        .fontName(systemFontNames[i])
                        .showName(systemShowFontName[i])
                        .isAvailable(false)
                        .imageId(icons[i])
                        .isDownload(false)
                        .build();
                fontModels.add(fontModel);
            }
        }

        // The directory is scanned only when write storage permission is granted and the directory
        // exists.
        if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && dir.exists()) {
            File[] fonts = dir.listFiles();
            for (int i = 0; i < fonts.length; i++) {
                for (int j = 0; j < fontModels.size(); j++) {
                    // A file counts only if its name equals the model's font name and its length
                    // equals the stored size. A file with the right name but a different length
                    // leaves the font unavailable.
                    if (fontModels.get(j).getFontName().equals(fonts[i].getName()) && tmpDataList.get(j).fontSize == fonts[i].length()) {
                        FontModel fontModel = new FontModel.Builder()
                                .fontName(systemFontNames[j])
                                .showName(systemShowFontName[j])
                                .isAvailable(true)
                                .imageId(icons[j])
                                .isDownload(false)
                                .build();
                        // The entry is replaced with the same fields but marked available. The
                        // break ends the search after the first matching model.
                        fontModels.set(j, fontModel);
                        break;
                    }
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back://返回按钮
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be turned off before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_font_management);
        // Models are loaded before initView so the adapter starts with the full list. onResume
        // runs right after onCreate, so the list is loaded once more on first display.
        loadFontModels();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFontModels();
        adapter.notifyDataSetChanged();
    }
}
