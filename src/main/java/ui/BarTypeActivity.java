/*
 * Builds the single-choice list in initData, after initView has found its views. The screen ends
 * either with RESULT_OK and the tapped row, or from the back button with no result set, which the
 * caller receives as RESULT_CANCELED.
 */
package ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.handset.GPLabelPro.R;

/**
 * Lists the code types of R.array.array_barcode_type with the one in extra "type" checked; a tap
 * returns its position in extra "position".
 */
public class BarTypeActivity extends RootActivity {
    private Button backButton;
    private ListView typeListView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_bar_type);
        backButton = (Button) findViewById(R.id.back);
        typeListView = (ListView) findViewById(R.id.list);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        typeListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.array_barcode_type)));
        // The "type" value is used as a row position, so it must be within the array's range;
        // without the extra, row 0 is checked.
        typeListView.setItemChecked(getIntent().getIntExtra("type", 0), true);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position is the index into R.array.array_barcode_type; for example, a tap on
                // the third entry returns 2.
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
