package com.seltafen.fitness.ui.planpurchase

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.seltafen.fitness.R

/**
 * Shows the purchase page at "web_url". Closing it returns RESULT_OK with the last page loaded
 * under "web_url", for the caller's request code 4.
 */
class CompletePurchaseWebViewActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("web_url")?.let { webView.loadUrl(it) }
    }

    override fun finish() {
        setResult(RESULT_OK, Intent().putExtra("web_url", webView.url))
        super.finish()
    }
}
