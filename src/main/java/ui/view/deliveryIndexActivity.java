/*
 * Shows a web page whose start URL arrives in the "Index" intent extra, with JavaScript enabled.
 * Every link opens inside the same WebView, and the header text follows each page's title.
 * onCreate must read the URL before initWebView, because initWebView loads it as its last step.
 * Both the on-screen back button and the hardware back key close the screen; the hardware key
 * first walks back through the web history.
 */
package ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

public class deliveryIndexActivity extends Activity {

    private WebView webView;
    private String indexUrl;
    //标题
    private TextView titleView;

    /**
     * Wires the views and clients before loading indexUrl, so the first page already reports its
     * title and routes its links through the client below.
     */
    private void initWebView() {
        //返回
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.index_web);
        titleView = findViewById(R.id.tv_title);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves the previous heading in place.
                if (title != null) {
                    titleView.setText(title);
                }
            }
        });
        webView.loadUrl(indexUrl);
    }

    /**
     * The exact start URL, or a page with no history to step back to (the start page not loaded yet
     * or reached by a redirect), closes the screen; any other page steps back in history.
     */
    private void goBackOrFinish() {
        if (!webView.canGoBack() || webView.getUrl().equals(indexUrl)) {
            finish();
        } else {
            webView.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_index);
        // Must be set before initWebView, which loads this URL and which goBackOrFinish compares
        // against.
        indexUrl = getIntent().getStringExtra("Index");
        initWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches the default handling, which would close
        // the screen directly. All other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
