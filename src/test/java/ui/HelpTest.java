/*
 * Checks the help screen. The editor's help control starts HelpActivity, whose WebView opens the
 * English start page, and back walks the page history before closing. A locale-change broadcast
 * reloads the Chinese start page, and a start page that redirects still lets back close the
 * screen. The shadow WebView loads nothing, so the tests push history entries and call the
 * client's shouldOverrideUrlLoading themselves to stand in for links.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Base of every help page address the tests expect; page names are appended to it.
     */
    private static final String HELP = "http://docs.example:8082/label-help/";

    @Test
    public void helpControlOpensHelpPageAndBackClosesIt() {
        MainActivity editor = AppRun.editor();
        editor.findViewById(R.id.help_linear).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        WebView page = help.findViewById(R.id.webview);
        assertEquals(HELP + "index-en.html", page.getUrl());

        // A link followed inside the page (the shadow WebView keeps history as a page load would):
        // back walks back to the help page first.
        shadowOf(page).pushEntryToHistory(HELP + "index-en.html");
        // The client is asked about the link as a tapped link would ask it. The history entry
        // pushed next stands for the load it lets through.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HELP + "print.html");
        shadowOf(page).pushEntryToHistory(HELP + "print.html");
        assertEquals(HELP + "print.html", page.getUrl());
        back(help);
        assertFalse(help.isFinishing());
        assertEquals(HELP + "index-en.html", page.getUrl());
        back(help);
        assertTrue(help.isFinishing());
    }

    @Test
    public void localeChangeLoadsChinesePage() {
        AppRun.app();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The configuration switches to Simplified Chinese before the broadcast, so the activity
        // reads the new locale when the broadcast is handled on idle.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        help.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HELP + "index.html", ((WebView) help.findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void backClosesHelpWhoseStartPageRedirected() {
        AppRun.app();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView page = help.findViewById(R.id.webview);
        // The start page redirects before it is shown, so it leaves no page to go back to.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HELP + "en/index.html");
        // History holds only the redirect target, so the first back already finishes the activity.
        shadowOf(page).pushEntryToHistory(HELP + "en/index.html");
        back(help);
        assertTrue(help.isFinishing());
    }

    /**
     * Calls onKeyDown directly with a back key-down event, exercising only the activity's own back
     * handling.
     */
    private static void back(HelpActivity help) {
        help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
