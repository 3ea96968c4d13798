/*
 * Inflates the second option page and forwards clicks like PageOneFragment, with the same listener
 * type and the same fallback on attach. It also keeps select mode in a field, so the state
 * survives the pager destroying and re-creating the page's view. It applies that state to the
 * select button whenever a view exists.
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
 * Second page of the editor's option pager. Taps go to the same listener as the first page's;
 * the select option shows whether select mode is on.
 */
public class PageTwoFragment extends Fragment implements View.OnClickListener {

    /**
     * Every id must exist in fragment_page_two. The select button is among them, so it both
     * forwards clicks and shows the mode.
     */
    static final int[] OPTION_IDS = {
            R.id.main_option_select_button, R.id.main_option_rotation_button,
            R.id.main_option_scale_button, R.id.main_option_copy_button,
            R.id.main_option_delete_button, R.id.main_option_recovery_button,
            R.id.main_option_undo_button, R.id.main_option_aligin_button};

    private PageOneFragment.PageOneListener listener;
    private boolean selectMode;
    private View selectButton;

    public void setListener(PageOneFragment.PageOneListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Before onCreateView or after onDestroyView there is no button; the stored value is
        // applied when the view is next created.
        if (selectButton != null) {
            selectButton.setSelected(selectMode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof PageOneFragment.PageOneListener) {
            listener = (PageOneFragment.PageOneListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_two, container, false);
        for (int id : OPTION_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        selectButton = view.findViewById(R.id.main_option_select_button);
        selectButton.setSelected(selectMode);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so that setSelectMode does not touch a view that is no longer shown.
        selectButton = null;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onOptionSelected(v.getId());
        }
    }
}
