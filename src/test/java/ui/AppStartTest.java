package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import db.PrinterSettings;
import utils.App;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsWelcomeThenEditorWithDefaults() throws Exception {
        App app = AppRun.app();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppRun.screenshot(welcome.get(), "welcome");
        Intent next = AppRun.welcome(welcome);
        assertNotNull("the welcome screen goes on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity editor = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRun.screenshot(editor, "editor");
        ViewGroup canvas = editor.findViewById(com.handset.GPLabelPro.R.id.layout);
        assertNotNull(canvas);
        Map<String, String> tsc = PrinterSettings.loadTscSettings(app);
        assertEquals("2", tsc.get("gap"));
        assertTrue(App.FTP_SERVICE_IP.equals("127.0.0.1"));
    }
}
