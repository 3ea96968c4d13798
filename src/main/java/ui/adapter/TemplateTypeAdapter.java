/*
 * Lists the names of cloud template categories and marks one of them. setSelectedPosition stores
 * the index and redraws the rows. getView gives that row the selected background and clears the
 * background of every other row.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import java.util.List;

/**
 * 云端模板分类列表，选中项高亮
 */
public class TemplateTypeAdapter extends BaseAdapter {
    private Context context;
    private List<String> typeNames;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public TemplateTypeAdapter(Context context, List<String> typeNames) {
        this.context = context;
        this.typeNames = typeNames;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return typeNames.size();
    }

    @Override
    public Object getItem(int position) {
        return typeNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_template_type, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.type_name);
        name.setText(typeNames.get(position));
        if (position == selectedPosition) {
            name.setBackgroundResource(R.drawable.type_selected);
        } else {
            // The clearing is needed because a recycled row may still carry the selected
            // background from another position.
            name.setBackgroundColor(0);
        }
        return convertView;
    }
}
