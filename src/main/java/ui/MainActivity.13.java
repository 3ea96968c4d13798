package ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.gprinter.aidl.GpService;
import com.handset.GPLabelPro.R;
import java.util.ArrayList;
import java.util.List;

import tool.Guide;
import tool.GuideBuilder;
import tool.LogUtils;
import ui.control.GuideState;
import ui.control.GuideStyle;

public class MainActivity extends FragmentActivity implements
        View.OnClickListener, PageOneFragment.PageOneListener {

    public static Context appContext;
    protected static GpService printerService;
    private RelativeLayout contentLayout;
    private LinearLayout dotsLayout;
    private RelativeLayout canvasContainer2;
    private ImageButton imageButton;
    private Button connectButton;
    private Guide guideHelper;
    private ArrayList<Fragment> fragments;
    private List<String> fileNames;
    private LinearLayout bottomPanel;

    public static class ResultHolder {
        public String text;
    }

    class WaitGpServiceAsyncTask extends AsyncTask<String, Void, Boolean> {
        boolean ok = true;
        @Override
        protected Boolean doInBackground(String... params) {

            LogUtils.d("mainActivity", "async task start");

            // Binding only starts the connection. printerService stays null until
            // onServiceConnected runs, which is why the loop below polls for it.
            bindPrintService();
            long t0 = System.currentTimeMillis();
            // The deadline is checked against the time read before the previous 500 ms sleep, so a
            // timeout is reported after about 5.5 to 6 seconds. A deadline of t0 + 5000 with polls
            // at 0, 500, … is only passed by a reading taken after 5000 ms, and that reading is
            // checked one sleep later.
            long timeout = t0 + 5000;
            long t = t0;
            // wait up to 5 seconds for the print service to connect
            while (printerService == null) {
                if (timeout < t) {
                    // The flag is only ever set to false. The result is false only when the
                    // deadline passes before printerService becomes non-null.
                    ok = false;
                    break;
                }
                t = System.currentTimeMillis();
                try {
                    Thread.sleep(500L);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return ok;
        }
    }

    class GpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assigning the static field is what ends the polling loop in WaitGpServiceAsyncTask.
            printerService = GpService.Stub.asInterface(service);
            try {
                printerService.isUserExperience(true);
            } catch (RemoteException e) {
                LogUtils.d("mainActivity", "参加用户体验异常！" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes a later wait poll again instead of using a binder whose
            // service has disconnected.
            printerService = null;
        }
    }
    public void showGuideView2(View view) {
        GuideBuilder builder2 = new GuideBuilder();
        // 设置目标的引导目标view
        builder2.setTargetView(view)
                // 设置目标的引导背景不透明度
                .setAlpha(200)
                // 设置目标的引导范围与背景之间的内边距
                .setPadding(20)
                // 设置是否显示目标引导的边界效果
                .setShowBorder(false)
                // 设置是否显示目标引导的背景效果
                .setShowBackground(true);
        builder2.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {
                // The connect button is made clickable again whenever any guide from this builder
                // is dismissed.
                connectButton.setClickable(true);

                // The following blocks assign every GuideState style field because the fields are
                // static and shared. A value left over from the previous step would otherwise
                // carry into this one.
                if(!GuideState.isFirst("first_click_bluetooth") && !GuideState.isFirst("first_in")
                        && !GuideState.isFirst("first_con_bluetooth") && !GuideState.isFirst("first_bluetooth_connected")
                        && !GuideState.isFirst("first_connected_back") && GuideState.isFirst("first_setting")) {
                    GuideState.tipText= getString(R.string.click_setting);// 要显示的提示文字
                    GuideState.arrowImageRes=R.mipmap.bottom_arrow;
                    GuideState.skipLayoutRes=R.layout.first_cancel;//跳过按钮布局
                    GuideState.inverted=false;
                    GuideState.textAlign=2;
                    GuideState.gravity = Gravity.TOP;
                    GuideState.xOffset = -15;
                    GuideState.yOffset = -10;
                    showGuideView2(bottomPanel);
                }
                // There are two ways to reach this step. One runs through the print-type and
                // receipt-width steps, the other through the four label size steps. Both end at
                // first_setting_back.
                if((!GuideState.isFirst("first_click_bluetooth") && !GuideState.isFirst("first_in")
                        && !GuideState.isFirst("first_con_bluetooth") && !GuideState.isFirst("first_bluetooth_connected")
                        && !GuideState.isFirst("first_connected_back") && !GuideState.isFirst("first_setting")
                        && !GuideState.isFirst("first_setting_printType") && !GuideState.isFirst("first_setting_receipt_width")
                        && GuideState.isFirst("first_setting_back")) || (!GuideState.isFirst("first_setting_label_size")
                        && !GuideState.isFirst("first_setting_label_width") && !GuideState.isFirst("first_setting_label_height")
                        && !GuideState.isFirst("first_setting_label_gap") && GuideState.isFirst("first_setting_back"))) {
                    // The flag this step is gated on is cleared before the next guide is shown.
                    GuideState.clear("first_setting_back");

                    LinearLayout text_linear = (LinearLayout) findViewById(R.id.text_linear);
                    GuideState.tipText= getString(R.string.click_add_text);//要显示的提示文字
                    GuideState.arrowImageRes=R.mipmap.right_arrow;
                    GuideState.skipLayoutRes=R.layout.first_cancel;//跳过按钮布局
                    GuideState.inverted=false;
                    GuideState.textAlign=2;
                    GuideState.gravity = Gravity.TOP;
                    GuideState.xOffset = 20;
                    GuideState.yOffset = -10;
                    // This calls the method recursively. guideHelper and GuideState.currentGuide
                    // are replaced by the new guide.
                    showGuideView2(text_linear);
                }

                if((!GuideState.isFirst("first_click_bluetooth") && !GuideState.isFirst("first_in")
                        && !GuideState.isFirst("first_con_bluetooth") && !GuideState.isFirst("first_bluetooth_connected")
                        && !GuideState.isFirst("first_connected_back") && !GuideState.isFirst("first_setting")
                        && !GuideState.isFirst("first_setting_printType") && !GuideState.isFirst("first_setting_receipt_width")
                        && !GuideState.isFirst("first_setting_back") && !GuideState.isFirst("first_click_text")
                        && GuideState.isFirst("first_text")) || (!GuideState.isFirst("first_setting_label_size")
                        && !GuideState.isFirst("first_setting_label_width") && !GuideState.isFirst("first_setting_label_height")
                        && !GuideState.isFirst("first_setting_label_gap") && !GuideState.isFirst("first_setting_back")
                        && !GuideState.isFirst("first_click_text") && GuideState.isFirst("first_text"))) {
                    GuideState.clear("first_text");
                    LinearLayout code_linear = (LinearLayout) findViewById(R.id.code_linear);
                    GuideState.tipText= getString(R.string.click_add_barcode);//要显示的提示文字
                    GuideState.arrowImageRes=R.mipmap.right_arrow;
                    GuideState.skipLayoutRes=R.layout.first_cancel;//跳过按钮布局
                    GuideState.inverted=false;
                    GuideState.textAlign=2;
                    GuideState.gravity = 32;
                    GuideState.xOffset = 20;
                    GuideState.yOffset = -10;
                    showGuideView2(code_linear);
                }
                if((!GuideState.isFirst("first_click_bluetooth") && !GuideState.isFirst("first_in")
                        && !GuideState.isFirst("first_con_bluetooth") && !GuideState.isFirst("first_bluetooth_connected")
                        && !GuideState.isFirst("first_connected_back") && !GuideState.isFirst("first_setting")
                        && !GuideState.isFirst("first_setting_printType") && !GuideState.isFirst("first_setting_receipt_width")
                        && !GuideState.isFirst("first_setting_back") && !GuideState.isFirst("first_click_text")
                        && !GuideState.isFirst("first_text") && !GuideState.isFirst("first_click_barcode")
                        && !GuideState.isFirst("first_click_code") && GuideState.isFirst("first_barcode")) || (!GuideState.isFirst("first_setting_label_size")
                        && !GuideState.isFirst("first_setting_label_width") && !GuideState.isFirst("first_setting_label_height")
                        && !GuideState.isFirst("first_setting_label_gap") && !GuideState.isFirst("first_setting_back")
                        && !GuideState.isFirst("first_click_text") && !GuideState.isFirst("first_text")
                        && !GuideState.isFirst("first_click_barcode") && !GuideState.isFirst("first_click_code") && GuideState.isFirst("first_barcode"))) {
                    GuideState.clear("first_barcode");
                    GuideState.tipText= getString(R.string.first_label);//要显示的提示文字
                    GuideState.arrowImageRes=R.mipmap.right_arrow;
                    GuideState.skipLayoutRes=R.layout.first_cancel;//跳过按钮布局
                    GuideState.inverted=false;
                    GuideState.textAlign=2;
                    GuideState.gravity = Gravity.TOP;
                    GuideState.xOffset = 50;
                    GuideState.yOffset = -10;
                    showGuideView2(canvasContainer2);
                }
                // This final step only depends on the print and template-search flags, not on the
                // setup chain above.
                if((!GuideState.isFirst("first_in") && !GuideState.isFirst("first_print")
                        && !GuideState.isFirst("first_in_temp") && !GuideState.isFirst("first_temp_back")
                        && !GuideState.isFirst("first_scan_search") && !GuideState.isFirst("first_enter_search") && GuideState.isFirst("first_end"))) {
                    GuideState.clear("first_end");

                    // The dialog is built on the static appContext, not on this activity.
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(appContext);
                    builder4.setTitle(getString(R.string.prompt));
                    builder4.setMessage(getString(R.string.new_end));
                    builder4.setPositiveButton(getString(R.string.sure), null);
                    builder4.show();
                }
            }
        });
        builder2.setStyle(new GuideStyle());
        guideHelper = builder2.create();
        // The guide is not cancelable, so it must be dismissed through the guide itself. That
        // keeps onDismissed, and with it the next step, from being skipped.
        guideHelper.setCancelable(false);
        guideHelper.show(MainActivity.this);
        // Only the most recently shown guide is kept here.
        GuideState.currentGuide = guideHelper;
    }

    public void showTableGuideView(View view) {
        GuideBuilder builder2 = new GuideBuilder();
        // 设置目标的引导目标view
        builder2.setTargetView(view)
                // 设置目标的引导背景不透明度
                .setAlpha(200)
                // 设置目标的引导范围与背景之间的内边距
                .setPadding(20)
                // 设置是否显示目标引导的边界效果
                .setShowBorder(false)
                // 设置是否显示目标引导的背景效果
                .setShowBackground(true);
        builder2.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {
                // Mode 0 is a private preferences file. The flag is written only after the table
                // guide is dismissed.
                SharedPreferences sharedTable = getSharedPreferences("gprinter_sharedprf", 0);
                SharedPreferences.Editor editTable = sharedTable.edit();
                editTable.putBoolean("first_create_table", true);
                // commit() writes synchronously on the calling thread and returns whether the
                // write succeeded.
                editTable.commit();
            }
        });
        builder2.setStyle(new GuideStyle());
        guideHelper = builder2.create();
        guideHelper.setCancelable(false);
        guideHelper.show(MainActivity.this);
        GuideState.currentGuide = guideHelper;
    }

    /**
     * The adapter reads fileNames directly, so the list must be non-null before it is attached.
     */
    class UploadFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fileNames.size();
        }

        @Override
        public Object getItem(int position) {
            // There is no item object or stable id. Callers get null and 0 for every position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused.
            View view = View.inflate(appContext, R.layout.activity_uploaddirectory_item, null);
            TextView textView = (TextView) view.findViewById(R.id.UploadFileName);
            textView.setText(fileNames.get(position));
            return view;
        }
    }

    class MainPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // highlight the dot of the selected page
            int childCount = dotsLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.main_page_dot);
            }
            // There may be fewer dots than fragments. A page without a dot leaves all dots
            // unhighlighted instead of failing.
            if (position < childCount) {
                dotsLayout.getChildAt(position).setBackgroundResource(R.drawable.main_page_dot_now);
            }
        }
    }

}
