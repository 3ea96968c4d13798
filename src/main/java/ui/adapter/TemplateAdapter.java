/*
 * Shows each template as a list row with its name, a PNG preview read from the dedicated
 * directory, and share and delete buttons that pass the template's file to static methods of
 * TemplateActivity. The adapter also runs one step of a chain of first-run guides whose progress
 * is kept in GuideState. The first row built after the earlier steps are done marks this step as
 * shown. If that row is position 0, the adapter waits 200 ms, sends the row through guideHandler
 * and shows a guide around it. Dismissing that guide can start the next step of the chain.
 */
package ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handset.GPLabelPro.R;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.Template;

import tool.GuideBuilder;
import tool.GuideView;

import ui.TemplateActivity;
import ui.control.GuideState;
import ui.control.GuideStyle;
import utils.FilePaths;

/**
 * templateAdapter
 *
 * 显示模板页面的适配类（继承BaseAdapter），内部类：TemplateViewHolder
 */
public class TemplateAdapter extends BaseAdapter {
    private List<Template> templates;
    private Context context;
    /**
     * Keeps this adapter instance from scheduling the guide more than once, since getView runs
     * again for position 0 whenever the list is laid out or scrolled.
     */
    private boolean guidePending = true;

    public TemplateAdapter(Context context, List<Template> templates) {
        this.context = context;
        this.templates = templates;
    }

    /**
     * Anchors a guide on target and publishes it as GuideState.currentGuide. The context given to
     * the constructor must be an Activity, because show is given the cast context. The text, arrow
     * and placement come from whatever guideHandler last stored in GuideState.
     */
    public void showGuide(View target) {
        // 构造器方式创建 GuideView
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(target)
                .setRadius(200)
                .setPadding(20)
                .setOutsideTouchable(false)
                .setDismissOnTouch(true);

        // 设置监听器
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // The scan-search guide follows only when first_in, first_print and first_in_temp
                // are all done and first_scan_search is still pending; marking it first means a
                // later dismiss does not start it again.
                if (!GuideState.isPending("first_in") && !GuideState.isPending("first_print") && !GuideState.isPending("first_in_temp") && GuideState.isPending("first_scan_search")) {
                    GuideState.markShown("first_scan_search");
                    TemplateActivity.showFirstGuide();
                }
            }
        });

        // 设置样式
        builder.setStyle(new GuideStyle());

        // 构建并显示
        GuideView guideView = builder.build();
        guideView.setDismissOnTouch(true);
        guideView.show((Activity) context);
        GuideState.currentGuide = guideView;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取视图 - 模板页面item
     * 在这里 设置分享、删除按钮 点击监听事件
     *
     * @return convertView view对象
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row and its holder when one is given, so the four findViewById
        // lookups run once per inflated row.
        TemplateViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_template_adapter, null);
            holder = new TemplateViewHolder();
            holder.label = convertView.findViewById(R.id.tv_labelsize);
            holder.image = convertView.findViewById(R.id.temp_image);
            holder.shareButton = convertView.findViewById(R.id.temp_share);
            holder.deleteButton = convertView.findViewById(R.id.temp_delete);
            convertView.setTag(holder);
        } else {
            holder = (TemplateViewHolder) convertView.getTag();
        }
        holder.label.setText(templates.get(position).getName());
        // The preview is read from dedicatedDir/<name>.png, e.g. name "A" loads ".../A.png". Disk and
        // memory caching are off, so a preview rewritten under the same name is read from the file again.
        Glide.with(context)
                .load(FilePaths.dedicatedDir + File.separator + templates.get(position).getName()
                + ".png")
                .override(1000, 500)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.image);

        // Listeners are set on every bind because a recycled row may have shown another position;
        // the path is read from the list only when the button is clicked.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = ((Template) getItem(position)).getPath();
                TemplateActivity.shareFile(new File(path));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = ((Template) getItem(position)).getPath();
                TemplateActivity.confirmDelete(new File(path), position);
            }
        });

        // 第一次进入模板页面，显示指引
        if (!GuideState.isPending("first_in") && !GuideState.isPending("first_print") && GuideState.isPending("first_in_temp")) {
            GuideState.markShown("first_in_temp"); // 表示引导已经显示过了
            // The step was marked shown on the first bind that met the conditions, whatever its
            // position, so the guide appears only when that first bind is for position 0.
            if (position == 0 && guidePending) {
                guidePending = false;
                // The timer thread touches no views; it only sends the row to guideHandler and
                // then cancels the timer, so the timer runs this task once.
                Timer timer = new Timer();
                View anchorView = convertView;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = anchorView;
                        guideHandler.sendMessage(msg);
                        timer.cancel();
                    }
                }, 200);
            }
        }
        return convertView;
    }

    /**
     * Receives the row sent by the timer; only what 1 is handled. Posting to the row runs the work
     * on that view's queue, and the guide's text, arrow, layout and offsets are written into
     * GuideState before showGuide is called.
     */
    public Handler guideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    View anchorView = (View) msg.obj;

                    anchorView.post(new Runnable() {
                        @Override
                        public void run() {
                            GuideState.guideText = context.getString(R.string.temp_explanation);
                            GuideState.arrowRes = R.mipmap.top_arrow;
                            GuideState.layoutRes = R.layout.first_cancel;
                            GuideState.arrowUp = true;
                            GuideState.anchor = GuideStyle.ANCHOR_BOTTOM;
                            GuideState.fitPosition = GuideStyle.FIT_END;
                            GuideState.xOffset = 0;
                            GuideState.yOffset = 10;
                            showGuide(anchorView);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Holds a row's child views so a recycled row skips the lookups; it is stored as the row
     * view's tag.
     */
    class TemplateViewHolder {
        TextView label;
        ImageView image;
        ImageView shareButton;
        ImageView deleteButton;
    }
}
