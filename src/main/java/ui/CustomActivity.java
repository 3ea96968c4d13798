/*
 * Hosts the label-settings fragment and runs its first-use guide. When the window gains focus
 * while "first_setting" is no longer pending, it starts the fragment's guide at step 1, and
 * showNextGuide later points at the back button. Back, from the button or the system key, always
 * reopens the editor with "from_setting" instead of only finishing.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.handset.GPLabelPro.R;

import tool.GuideBuilder;
import tool.GuideView;

import ui.control.GuideState;
import ui.control.GuideStyle;
import ui.fragment.TscSettingFragment;

/**
 * 标签设置界面，承载 TscSettingFragment；返回时回到编辑界面并带上 from_setting，让画布按新设置更新
 */
public class CustomActivity extends RootActivity {
    /**
     * 设置页的新手引导（标签尺寸、宽、高、间隙）正在进行
     */
    public static boolean isGuiding = false;
    /**
     * Static so that showNextGuide, a static method, can point its guide at it; it holds the
     * button of the screen created last.
     */
    private static Button backButton;

    @Override
    public void initView() {
        setContentView(R.layout.activity_custom);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        getFragmentManager().beginTransaction()
                .replace(R.id.custom_fragment, TscSettingFragment.newInstance())
                .commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 从编辑界面的设置引导进入：依次引导标签尺寸、宽、高、间隙，最后是返回按钮
        if (hasFocus && !isGuiding && !GuideState.isPending("first_setting") && GuideState.isPending("first_setting_printType")) {
            GuideState.markShown("first_setting_printType");
            isGuiding = true;
            TscSettingFragment.showGuideStep(this, 1);
        }
    }

    /**
     * 标签设置的引导结束后，提示点击返回
     */
    public static void showNextGuide() {
        // Reads the static RootActivity.context, so it must run while this screen is the one
        // created last; the cast to Activity needs that too.
        GuideState.guideText = context.getString(R.string.click_back);
        GuideState.arrowRes = R.mipmap.left_arrow;
        GuideState.layoutRes = R.layout.first_cancel;
        GuideState.arrowUp = true;
        GuideState.anchor = GuideStyle.ANCHOR_BOTTOM;
        GuideState.fitPosition = GuideStyle.FIT_START;
        GuideState.xOffset = 30;
        GuideState.yOffset = 20;
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(backButton)
                .setRadius(20)
                .setPadding(10)
                .setOutsideTouchable(false)
                .setDismissOnTouch(true);
        builder.setStyle(new GuideStyle());
        GuideView guideView = builder.build();
        guideView.show((Activity) context);
        GuideState.currentGuide = guideView;
    }

    @Override
    public void free() {
        // Clears the static flag on destroy, so it does not carry over to the next settings
        // screen.
        isGuiding = false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from_setting", true);
        startActivity(intent);
        finish();
    }
}
