/*
 * Builds the settings screen and wires its controls once the view exists: a privacy row that
 * navigates to the privacy page with the configured policy URL, a consent row that opens the
 * OneTrust preference center, and a mobile-streaming switch backed by Prefs. Closing the
 * preference center reads the performance-cookie consent and pushes it to both analytics
 * consumers. The lateinit view fields are assigned only in onViewCreated, so nothing may read them
 * earlier. Phones recolor the activity bars, while tablets get a close icon that removes the
 * settings panel.
 */
package com.peldatra.turner.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.peldatra.turner.MainActivity
import com.peldatra.turner.R
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.analytics.VHLManager
import com.peldatra.turner.utils.AnalyticsHubManager
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.OTCustomListener
import com.peldatra.turner.utils.OneTrustUtils
import com.peldatra.turner.utils.Prefs
import com.peldatra.turner.utils.isTablet

class SettingFragment : Fragment() {

    /**
     * closeIcon is assigned only in the tablet branch of onViewCreated, so reading it on a phone
     * layout throws UninitializedPropertyAccessException.
     */
    private lateinit var privacyContainer: LinearLayout
    private lateinit var oneTrustContainer: LinearLayout
    private lateinit var streamingSwitch: SwitchCompat
    private lateinit var closeIcon: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The page view is tracked on every view creation and skipped when the fragment has no
        // context.
        context?.let { AnalyticsUtils.trackSettingsPage(it) }
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        privacyContainer = view.findViewById(R.id.privacyContainer)
        oneTrustContainer = view.findViewById(R.id.oneTrustContainer)
        streamingSwitch = view.findViewById(R.id.streamingMobileSwitch)
        // The tablet settings panel is removed before navigating; popUpTo showDetailFragment with
        // inclusive false pops the destinations above it and keeps it, then pushes the privacy
        // page.
        privacyContainer.setOnClickListener {
            AnalyticsUtils.clickLinkPrivacySettings(context)
            (activity as MainActivity).removeSettingsIfTablet()
            findNavController().navigate(R.id.privacyFragment,
                    PrivacyFragmentArgs.Builder().setUrl(ConfigManager.privacyPolicy).build()
                            .toBundle(),
                    NavOptions.Builder().setPopUpTo(R.id.showDetailFragment, false).build())
        }
        oneTrustContainer.setOnClickListener {
            activity?.let {
                // The listener is handed over when the instance is obtained; onDismiss fetches the
                // instance again to read the consent the user just saved.
                val otInstance = OneTrustUtils.getInstance(requireContext(), object : OTCustomListener {
                    override fun onDismiss(returnText: String?) {
                        val instance =
                                OneTrustUtils.getInstance(requireContext())
                        val statusPerformance = instance.getConsentStatusForGroupId(
                            OneTrustUtils.PERFORMANCE_COOKIES_ID
                        )
                        // Only a status of exactly 1 counts as allowed; any other value reports
                        // consent as denied to both consumers.
                        val isPrivacyConsentAllowed =
                            statusPerformance == 1

                        // inform analytics libraries about consent change
                        AnalyticsHubManager.hub()?.updateUserConsent(isPrivacyConsentAllowed)
                        VHLManager.VHLManagerFinder.updateUserConsent(isPrivacyConsentAllowed)
                    }

                })
                // The preference center is shown against the hosting activity captured by let, so
                // nothing opens while the fragment is detached.
                otInstance.showPreferenceCenterUI(it)
            }
        }

        /*
         * Streaming switch checked from prefs and set listener to change its value on check state change
         */
        streamingSwitch.isChecked = Prefs(context).notifyOnMobile
        // Every toggle clears the asked flag and stores the new value, each through a freshly
        // constructed Prefs.
        streamingSwitch.setOnCheckedChangeListener { _, isChecked ->
            Prefs(context).asked = false
            Prefs(context).notifyOnMobile = isChecked
        }// Close icon only for tablet special case
        // A null context makes this comparison false, so that case falls into the tablet branch.
        if (context?.isTablet() == false) {
            (activity as MainActivity).updateColors(ContextCompat.getColor(requireContext(), R.color.toolbarColor), ContextCompat.getColor(requireContext(), R.color.bottomBarColor), ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))
        }else  {
            closeIcon = view.findViewById(R.id.closeIcon)
            closeIcon.setOnClickListener {
                (activity as MainActivity).removeSettingsIfTablet()
            }
        }
    }
}
