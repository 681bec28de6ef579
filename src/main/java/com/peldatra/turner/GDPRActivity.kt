/*
 * Shows a consent screen with the legal page in one web view and a checkbox that unlocks the
 * continue button. The checkbox is disabled while the legal page loads. It is enabled when a page
 * finishes, or at once if no legal URL is set. A link in the checkbox label opens the privacy
 * policy in a second web view on top, and back navigation closes that view first. Continuing
 * clears the first-access flag and replaces this screen with MainActivity.
 */
package com.peldatra.turner

import com.peldatra.core.utils.gone
import com.peldatra.core.utils.visible
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.utils.AnalyticsHubManager
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.Prefs
import com.peldatra.turner.utils.getDarkColor
import com.peldatra.turner.utils.setOrientation

class GDPRActivity : androidx.appcompat.app.AppCompatActivity() {

    private lateinit var webView : android.webkit.WebView
    private lateinit var secondaryWebView : android.webkit.WebView
    private lateinit var secondaryContainer : android.widget.LinearLayout
    private lateinit var checkBox: androidx.appcompat.widget.AppCompatCheckBox
    private lateinit var continua : android.widget.Button
    private lateinit var progress : android.widget.ProgressBar
    private lateinit var checkBoxText : android.widget.TextView
    private lateinit var gdprBack : android.widget.TextView

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = setOrientation(resources)

        setContentView(R.layout.activity_gdpr)

        initView()
    }

    override fun onResume() {
        super.onResume()
        // Collection starts here and pauses in onPause, so it runs only while the screen is in the
        // foreground. When hub() returns null, nothing is collected.
        AnalyticsHubManager.hub()?.collect(this)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsHubManager.hub()?.pauseCollect()
    }

    private fun initView(){

        webView = findViewById(R.id.gdpr_webview)
        secondaryWebView = findViewById(R.id.gdpr_secondary_webview)
        secondaryContainer = findViewById(R.id.gdpr_secondary_container)
        checkBox = findViewById(R.id.gdpr_checkbox)
        continua = findViewById(R.id.gdpr_continue_button)
        progress = findViewById(R.id.gdpr_progress)
        checkBoxText = findViewById(R.id.gdpr_checkbox_text)
        gdprBack =  findViewById(R.id.gdpr_back)

        // The privacy overlay starts hidden. onBackPressed checks its visibility to decide whether
        // back closes it or navigates.
        secondaryContainer.gone()

        val legal = ConfigManager.firstAccessLegal

        checkBox.isEnabled = false
        continua.isEnabled = false
        val checkBoxTitle = getString(R.string.privacy_checkbox)
        val termView = android.text.SpannableStringBuilder(checkBoxTitle)
        // Opens the privacy policy in the secondary web view
        val termLink = object : android.text.style.ClickableSpan() {
            override fun onClick(view: android.view.View) {
                AnalyticsUtils.clickLinkPrivacyGDPR(this@GDPRActivity)
                AnalyticsUtils.trackPrivacyPage(this@GDPRActivity)
                val url = ConfigManager.privacyPolicy
                if (url != null)
                    secondaryWebView.loadUrl(url)

                // The overlay is shown even when no privacy URL is set, and the status bar is
                // darkened to match it. onBackPressed reverts the color.
                secondaryContainer.visible()
                changeSystemColor(getDarkColor(this@GDPRActivity))
            }
        }
        gdprBack.setOnClickListener {
            onBackPressed()
        }
        // The link covers characters 40 to 47 of the privacy_checkbox string. These are fixed
        // offsets that must move if the wording changes, and a string shorter than 47 characters
        // makes setSpan throw.
        termView.setSpan(termLink, 40, 47, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        checkBoxText.text = termView
        checkBoxText.movementMethod = android.text.method.LinkMovementMethod.getInstance()

        webView.settings.loadsImagesAutomatically = true
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE

        // isEmpty also covers null. The inner null check only lets Kotlin smart-cast legal for
        // loadUrl.
        if (!android.text.TextUtils.isEmpty(legal)) {
            webView.visibility = android.view.View.VISIBLE
            if (legal != null)
                webView.loadUrl(legal)
        } else {
            webView.visibility = android.view.View.GONE
            // With no legal page to wait for, the checkbox is usable at once.
            checkBox.isEnabled = true
        }

        secondaryWebView.webViewClient = object : android.webkit.WebViewClient() {

            override fun onPageStarted(view: android.webkit.WebView, url: String, favicon: android.graphics.Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progress.visibility = android.view.View.VISIBLE
            }

            // Loading the URL here and returning true keeps followed links inside this web view
            // instead of handing them to another app.
            override fun shouldOverrideUrlLoading(view: android.webkit.WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: android.webkit.WebView, url: String) {
                super.onPageFinished(view, url)
                progress.visibility = android.view.View.GONE
            }
        }

        webView.webViewClient = object : android.webkit.WebViewClient() {

            override fun onPageStarted(view: android.webkit.WebView, url: String, favicon: android.graphics.Bitmap?) {
                super.onPageStarted(view, url, favicon)

                progress.visibility = android.view.View.VISIBLE
                // Only a load of the legal page itself hides the view and locks the checkbox.
                // Navigating to other links keeps the checkbox state.
                if (url == ConfigManager.firstAccessLegal) {
                    webView.visibility = android.view.View.INVISIBLE
                    checkBox.isEnabled = false
                }
            }

            override fun shouldOverrideUrlLoading(view: android.webkit.WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: android.webkit.WebView, url: String) {
                super.onPageFinished(view, url)
                progress.visibility = android.view.View.GONE
                // The checkbox is enabled when any page finishes, so following a link and letting
                // it finish also unlocks consent.
                checkBox.isEnabled = true
                webView.visibility = android.view.View.VISIBLE
            }
        }

        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                AnalyticsUtils.clickAcceptTerms(this)
            }
            continua.isEnabled = isChecked
        }

        continua.setOnClickListener {
            // The flag is written before MainActivity starts. finish removes this screen from the
            // back stack.
            Prefs(applicationContext).firstAccess = false

            val mainIntent = android.content.Intent(this, MainActivity::class.java)
            startActivity(mainIntent)
            finish()
        }
    }

    private fun changeSystemColor(color: Int) {
        window.statusBarColor = color
    }

    override fun onBackPressed() {
        // An open privacy overlay is closed first, then the legal web view's history is walked
        // back. Only after both does the activity handle back normally.
        if (secondaryContainer.visibility == android.view.View.VISIBLE) {
            secondaryContainer.gone()
            changeSystemColor(
                androidx.core.content.ContextCompat.getColor(
                    this,
                    R.color.colorPrimaryDark
                )
            )
            return
        }
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
