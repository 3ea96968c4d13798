/*
 * Defines the lifecycle template that every screen here fills in. Subclasses override only the
 * hooks they need; initData is the one they must supply.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's screens: onCreate runs initView/initViews (each sets its own content view),
 * then initData and setListeners; onDestroy runs releaseData, releaseResources and free once each.
 */
public abstract class RootActivity extends Activity {

    /** The screen created last; static methods of the screens read it. */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so static code reached from them already sees this screen.
        context = this;
        initView();
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        releaseData();
        releaseResources();
        free();
        // The release hooks run before super.onDestroy, while the activity is still whole.
        super.onDestroy();
    }

    public void initView() {
    }

    public void initViews() {
    }

    public abstract void initData();

    public void setListeners() {
    }

    public void releaseData() {
    }

    public void releaseResources() {
    }

    public void free() {
    }
}
