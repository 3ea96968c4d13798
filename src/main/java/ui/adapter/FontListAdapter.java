/*
 * Feeds a ListView with one inflated row per FontModel. The row text is the font's shown name,
 * drawn in the Typeface that FontTypefaceUtil resolves from the font name. A font that is not
 * available therefore shows in the default face.
 */
package ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import java.util.List;

import model.FontModel;

import ui.control.FontTypefaceUtil;

/**
 * The font picker's rows: each font's shown name, drawn in that font.
 */
public class FontListAdapter extends BaseAdapter {
    private List<FontModel> fonts;

    public FontListAdapter(List<FontModel> fonts) {
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_font_list, null);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.font_show_name);
        FontModel font = fonts.get(position);
        nameView.setText(font.getShowName());
        // This runs on every bind, so for a downloaded font the file is checked and a new Typeface
        // is created each time a row is shown.
        nameView.setTypeface(FontTypefaceUtil.getTypeface(parent.getContext(), font.getFontName()));
        return convertView;
    }
}
