/*
 * Shows the fonts held in MainActivity.fontList and returns the tapped font's name under
 * "font_type" with RESULT_OK. Another button opens FontManagementActivity, and back finishes
 * without a result. initData uses the views found in initView, so initView has to run first.
 */
package ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handset.GPLabelPro.R;

import ui.adapter.FontListAdapter;

public class FontFamilyActivity extends RootActivity {
    private Button backButton;
    private ListView fontListView;

    @Override
    public void initView() {
        // context is a field inherited from RootActivity.
        context = this;
        setContentView(R.layout.activity_font_family);
        backButton = (Button) findViewById(R.id.back);
        fontListView = (ListView) findViewById(R.id.list);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.font_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FontFamilyActivity.this, FontManagementActivity.class));
            }
        });
        // The adapter and the click handler index the same static list, so tapping row n returns
        // fontList.get(n).getFontName().
        fontListView.setAdapter(new FontListAdapter(MainActivity.fontList));//字体列表适配器
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("font_type", MainActivity.fontList.get(position).getFontName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void releaseData() {

    }
}
