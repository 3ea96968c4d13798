/*
 * Backs a ListView of cloud file entries held as maps. getView picks a template icon when an
 * entry's key_path contains ".plist" and a folder icon otherwise, and shows key_name as the row
 * text. The adapter keeps the ListView it was built with, so setItems can swap the list, refresh
 * the rows and scroll back to the first one. A null list counts as empty in getCount, but getItem
 * and getView expect a list.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import java.util.List;
import java.util.Map;

/**
 * 云端文件列表：每项为 key_name（显示名）和 key_path（文件名），.plist 为模板，其余为文件夹。
 * 列表已按打印机类型筛选过（FtpSingleton.listFileEntries），printerType 不再用于显示
 */
public class FileListAdapter<T> extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> items;
    private ListView listView;

    public FileListAdapter(Context context, List<Map<String, String>> items, String printerType, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
    }

    /**
     * 换成新的列表并回到顶部
     */
    public void setItems(List<Map<String, String>> items) {
        this.items = items;
        notifyDataSetChanged();
        // This needs the ListView passed to the constructor; a null listView would throw here.
        listView.setSelection(0);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_file_list, null);
        }
        Map<String, String> item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon);
        TextView name = (TextView) convertView.findViewById(R.id.file_name);
        String path = item.get("key_path");
        // The test looks for the substring anywhere, so "a.plist.bak" also gets the template icon.
        // A missing key_path gets the folder icon.
        icon.setImageResource(path != null && path.contains(".plist") ? R.drawable.ic_template_file : R.drawable.ic_folder);
        name.setText(item.get("key_name"));
        return convertView;
    }
}
