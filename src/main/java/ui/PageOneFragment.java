/*
 * Inflates the first option page and registers itself as the click handler on every id in
 * OPTION_IDS. It forwards each click's view id to a PageOneListener. The listener comes from
 * setListener, or from the attached activity when none was set.
 */
package ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handset.GPLabelPro.R;

/**
 * First page of the editor's option pager. A tap on one of its options hands the option's id to
 * the listener (the editor).
 */
public class PageOneFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives the id of the option tapped on either option page.
     */
    public interface PageOneListener {
        void onOptionSelected(int viewId);
    }

    /**
     * Every id here must exist in fragment_page_one, because onCreateView sets a listener on each
     * without a null check.
     */
    static final int[] OPTION_IDS = {
            R.id.main_option_text_button, R.id.main_option_code_button,
            R.id.main_option_graphics_button, R.id.main_option_image_button,
            R.id.main_option_scan_button, R.id.main_option_save_read_button,
            R.id.main_option_excel_button, R.id.main_option_cloud_button};

    private PageOneListener listener;

    public void setListener(PageOneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A page the pager re-creates after a restart finds its editor again here.
        if (listener == null && context instanceof PageOneListener) {
            listener = (PageOneListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_one, container, false);
        for (int id : OPTION_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before any listener is known are dropped.
        if (listener != null) {
            listener.onOptionSelected(v.getId());
        }
    }
}
