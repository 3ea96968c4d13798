/*
 * Follows the shop from the editor's shop button to DeliveryActivity's list, and from there to
 * deliveryIndexActivity's web page. Robolectric records started intents instead of launching them,
 * so each step reads getNextStartedActivity and builds the target activity from that intent
 * itself. The end checks that a back press finishes the page activity when its only history entry
 * came from a redirect.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.view.deliveryIndexActivity;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Test
    public void shopListsEntriesAndOpensOnesPage() {
        MainActivity editor = AppRun.editor();
        editor.findViewById(R.id.btn_shop).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(DeliveryActivity.class.getName(), started.getComponent().getClassName());
        DeliveryActivity shop = Robolectric.buildActivity(DeliveryActivity.class, started).setup().get();
        ListView list = shop.findViewById(R.id.delivery_list);
        // populateItems makes the ListView create its item views so that getChildAt can reach
        // them; the list holds three entries, with Ribbons second.
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        assertEquals("Ribbons", ((TextView) list.getChildAt(1).findViewById(R.id.delivery_name)).getText().toString());

        // Clicking position 1 (Ribbons) starts the page activity and passes that entry's page
        // address in the Index extra.
        shadowOf(list).performItemClick(1);
        Intent page = shadowOf(shop).getNextStartedActivity();
        assertEquals(deliveryIndexActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://docs.example:8082/shop/ribbons.html", page.getStringExtra("Index"));
        deliveryIndexActivity index = Robolectric.buildActivity(deliveryIndexActivity.class, page).setup().get();
        WebView web = index.findViewById(R.id.index_web);
        assertEquals("http://docs.example:8082/shop/ribbons.html", web.getUrl());

        // The page redirects before it is shown, so it leaves no page to go back to: back closes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://docs.example:8082/shop/ribbons/");
        shadowOf(web).pushEntryToHistory("http://docs.example:8082/shop/ribbons/");
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(index.isFinishing());
    }
}
