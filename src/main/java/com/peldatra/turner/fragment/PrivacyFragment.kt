/*
 * Inflates a layout holding a WebView and loads the page whose URL comes from the navigation
 * arguments. The url is read in onViewCreated, once the WebView exists.
 */
package com.peldatra.turner.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.peldatra.turner.R

/**
 * Shows the privacy policy page named by the "url" argument. With no url the page stays blank.
 */
class PrivacyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.privacyWebView)
        // Links on the page open inside the WebView rather than in a browser.
        webView.webViewClient = WebViewClient()
        // A missing arguments bundle skips loadUrl. So does a null url, and PrivacyFragmentArgs
        // turns a missing key into null.
        arguments?.let { PrivacyFragmentArgs.fromBundle(it).url }?.let { webView.loadUrl(it) }
    }
}
