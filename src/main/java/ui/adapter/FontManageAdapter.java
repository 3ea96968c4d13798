/*
 * Binds FontModel entries to RecyclerView rows on the font management screen. onCreateViewHolder
 * inflates a row and gives it full-width layout params, and FontViewHolder looks up the row's
 * three child views once. onBindViewHolder then only sets the icon, the shown name, and a green or
 * gray state text taken from isAvailable. The list is held by reference, so a caller that changes
 * it must notify the adapter.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import java.util.List;

import model.FontModel;

/**
 * Rows of the font management screen: icon, shown name and whether the font is available.
 */
public class FontManageAdapter extends RecyclerView.Adapter<FontManageAdapter.FontViewHolder> {
    private Context context;
    private List<FontModel> fonts;

    public FontManageAdapter(Context context, List<FontModel> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the row layout's own params, which is why they are
        // set on the next line. Without them the row would get the layout manager's default
        // params.
        View view = View.inflate(context, R.layout.item_font_manage, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        FontModel font = fonts.get(position);
        holder.imageView.setImageResource(font.getImageId());
        holder.nameView.setText(font.getShowName());
        if (font.isAvailable()) {
            holder.stateView.setText(R.string.str_font_available);
            holder.stateView.setTextColor(Color.rgb(46, 125, 50));
        } else {
            holder.stateView.setText(R.string.str_font_unavailable);
            holder.stateView.setTextColor(Color.GRAY);
        }
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /**
     * Holds the row's views so findViewById runs once per row instead of on every bind.
     */
    static class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView stateView;

        FontViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.font_image);
            nameView = (TextView) itemView.findViewById(R.id.font_show_name);
            stateView = (TextView) itemView.findViewById(R.id.font_state);
        }
    }
}
