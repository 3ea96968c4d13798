/*
 * Shows the online help in a WebView, choosing its start page from the device locale's country and
 * keeping link navigation inside the view. The on-screen back button and the hardware back key
 * both step back through the WebView history. They close the screen once a help start page is
 * showing or no history remains. A locale-change receiver, registered in initData and unregistered
 * in releaseData, is given the handler. Its message 107 reloads the page for the new locale.
 */
package ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import broadcast.LanguageChangeReceiver;

import com.handset.GPLabelPro.R;

public class HelpActivity extends RootActivity {
    private String url;
    private String country;
    private LanguageChangeReceiver languageReceiver;

    private Button backButton;
    private TextView titleView;
    private WebView webView;


    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch webView.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only message 107 is handled. It recomputes the URL from the current locale and
                // reloads.
                case 107://语言修改
                    url = getHelpUrl();
                    webView.loadUrl(url);
                    break;
            }
        }
    };

    /**
     * 获取对应国家的帮助链接,默认为英语
     */
    private String getHelpUrl() {
        country = getResources().getConfiguration().locale.getCountry();
        // Only the exact country code "CN" gets index.html; every other country gets
        // index-en.html.
        if (country.equals("CN"))
            return "http://docs.example:8082/label-help/index.html";
        else
            return "http://docs.example:8082/label-help/index-en.html";
    }

    /**
     * 返回上一个页面，若当前打开的页面是首页或没有可返回的页面(首页未加载完或被重定向)则直接finish
     */
    private void goBackOrFinish() {
        String currentUrl = webView.getUrl();
        // Closes when there is no history or when the current address is one of the three start
        // pages; otherwise goes back one page.
        if (!webView.canGoBack() || currentUrl.equals("http://docs.example:8082/label-help/") ||
                currentUrl.equals("http://docs.example:8082/label-help/index.html") ||
                currentUrl.equals("http://docs.example:8082/label-help/index-en.html"))
            finish();
        else
            webView.goBack();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_help);
        backButton = (Button) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webview);


        //设置Web视图
        webView.getSettings().setJavaScriptEnabled(true);
        url = getHelpUrl();

        //设置响应,有的网站是手机上的另一种页面或者链接跳转
        webView.setWebViewClient(new WebViewClient() {
            //重写此方法指示新的页面显示在此 WebView 中
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this same WebView and true is returned. Navigation
                // therefore stays in the activity and builds the history that goBackOrFinish
                // walks.
                webView.loadUrl(url);
                return true;
            }
        });

        //设置WebChrome
        webView.setWebChromeClient(new WebChromeClient() {
            //回调方法提供页面的title
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles are shown only when non-null, so the title view keeps its previous text
                // otherwise.
                if (title != null)
                    titleView.setText(title);
            }
        });
        webView.loadUrl(url);


        //back按钮，返回webview的上一个页面,如果当前已经是首页，则finish
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

    }

    @Override
    public void initData() {
        //注册语言改变的广播接收器
        languageReceiver = new LanguageChangeReceiver(handler);
        IntentFilter languageFilter = new IntentFilter();
        languageFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered here and unregistered in releaseData; the two calls must stay paired.
        registerReceiver(languageReceiver, languageFilter);
    }

    @Override
    public void releaseData() {
        //注销语言改变的广播接收器
        unregisterReceiver(languageReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = true;
        // The back key is consumed and handled like the on-screen button; all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) goBackOrFinish();
        else value = super.onKeyDown(keyCode, event);
        return value;
    }
}
