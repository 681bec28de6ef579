/*
 * Hosts one navigation graph and manages what surrounds it: a bottom bar built from a raw JSON
 * resource, toolbar and orientation changes for each destination, incoming dynamic links, and
 * video playback either on the device or on a Cast receiver. Item clicks arrive through
 * OnItemsClickListener. Video clicks go through startVideoCall, which fetches the video details
 * and then either navigates to the player through goToPreroll or, for protected content, first
 * reads the license URL from the DASH manifest in getLicenseUrlFromManifest. The playbackLocation
 * field, switched by the ChromeCaster connect callbacks, decides whether media goes to the
 * receiver instead of the local player. Each bottom bar item stores its destination id in its tag,
 * and updateCustomBottomBar reads it to recolor the items whenever the destination changes or the
 * tablet settings overlay opens or closes.
 */
package com.peldatra.turner

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.app.MediaRouteButton
import androidx.multidex.MultiDex
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.peldatra.core.net.ApiInterface
import com.peldatra.core.net.TurnerCallBack
import com.peldatra.core.net.XMLApiInterface
import com.peldatra.core.poko.Game
import com.peldatra.core.poko.GameList
import com.peldatra.core.poko.Show
import com.peldatra.core.poko.Video
import com.peldatra.core.poko.VideoDetails
import com.peldatra.core.poko.VideoItem
import com.peldatra.core.utils.gone
import com.peldatra.core.utils.visible
import com.peldatra.core.xml.MPD
import com.peldatra.exolibrary.DrmInfo
import com.peldatra.kaster.CastMediaData
import com.peldatra.kaster.ChromeCaster
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.analytics.VHLManager
import com.peldatra.turner.extensions.isGooglePlayServicesAvailable
import com.peldatra.turner.fragment.AppSpecificFeatureHandler
import com.peldatra.turner.fragment.GameFragmentArgs
import com.peldatra.turner.fragment.HomeFragment
import com.peldatra.turner.fragment.InterstitialFragmentArgs
import com.peldatra.turner.fragment.SettingFragment
import com.peldatra.turner.fragment.ShowDetailFragmentArgs
import com.peldatra.turner.fragment.VodVideoFragmentArgs
import com.peldatra.turner.interfaces.OnItemsClickListener
import com.peldatra.turner.utils.AnalyticsHubManager
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.Prefs
import com.peldatra.turner.utils.getContentTypeForUrl
import com.peldatra.turner.utils.getIconColor
import com.peldatra.turner.utils.getIdByName
import com.peldatra.turner.utils.getStringByName
import com.peldatra.turner.utils.isConnectedWifi
import com.peldatra.turner.utils.isTablet
import com.peldatra.turner.utils.setOrientation
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.InputStreamReader

/**
 * Also serves as the item click listener and the Cast connection listener; startVideoCall,
 * setMediaRouteButton, removeSettingsIfTablet and updateColors are public entry points for other
 * code.
 */
class MainActivity : AppCompatActivity(), OnItemsClickListener, ChromeCaster.OnConnectChangeListener {
    private lateinit var bottomBarContainer: LinearLayout
    private lateinit var toolbarTop: ConstraintLayout
    private lateinit var kaster: ChromeCaster
    /**
     * Starts as LOCAL and changes only in onConnected and onDisconnected; isKasterConnected reads
     * it to choose between the local player and the Cast receiver.
     */
    private var playbackLocation: PlaybackLocation =
        PlaybackLocation.LOCAL
    private lateinit var miniControllerView: LinearLayout
    /**
     * Bound only on tablets in initView, so every use of it sits behind an isTablet check.
     */
    private lateinit var settingsSpaceClick: FrameLayout
    private lateinit var castButton: MediaRouteButton

    override fun onResume() {
        super.onResume()
        // When the hub is absent nothing is collected; onPause pauses collection again.
        AnalyticsHubManager.hub()?.collect(this)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsHubManager.hub()?.pauseCollect()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = setOrientation(resources)
        setContentView(R.layout.activity_main)
        MultiDex.install(this)
        // Views must be bound before the next steps: setupCustomBottomBar fills
        // bottomBarContainer, and initKaster passes miniControllerView and castButton to the Cast
        // controller.
        initView()
        setupCustomBottomBar()
        // Registered after the bar is built, so the listener's recoloring finds every item and its
        // tag.
        initNavController()
        initAppCenter()
        // Without Play Services kaster is never assigned, so setMediaRouteButton, loadMedia and
        // kastName, which use it directly, require it to have been set up here.
        if (isGooglePlayServicesAvailable()) {
            initKaster()
        }

        // Routes an incoming dynamic link to the matching screen
        if (intent?.extras?.get(DYNLINK_KEY) != null) {
            // Each pattern must match the whole link, not a prefix. The when takes the first
            // match, and the list and detail patterns differ only by a following path segment: a
            // link ending in /video opens the shows grid, while /video/abc plays the video with
            // slug abc.
            val dynLink = intent?.extras?.get(DYNLINK_KEY).toString()
            when {
                GAME_DETAIL_REGEX.matches(dynLink) -> {
                    // There is no lookup by slug here. The whole game list is fetched and the
                    // first Game whose slug equals the link's last path segment is opened. If
                    // nothing matches, or the request fails, nothing happens.
                    ApiInterface.create().getGameList("").enqueue(object : Callback<GameList> {
                        override fun onResponse(
                            call: Call<GameList>,
                            response: Response<GameList>
                        ) {
                            response.body()?.games?.firstOrNull {
                                it is Game && it.slug == dynLink.split(SLASH).last()
                            }?.let {
                                startGame(it as Game)
                            }
                        }

                        override fun onFailure(call: Call<GameList>, t: Throwable) {
                            t.printStackTrace()
                        }
                    })
                }

                GAME_LIST_REGEX.matches(dynLink) -> {
                    // Navigation is posted to a later UI-thread message, so it runs after onCreate
                    // has returned rather than inside it.
                    findViewById<View>(android.R.id.content).rootView?.post {
                        findNavController(R.id.my_nav_host_fragment).navigate(R.id.gamesGridFragment)
                    }
                }

                SHOW_DETAIL_REGEX.matches(dynLink) -> {
                    findViewById<View>(android.R.id.content).rootView?.post {
                        findNavController(R.id.my_nav_host_fragment).navigate(
                            R.id.showDetailFragment,
                            ShowDetailFragmentArgs.Builder()
                                .setShowGuid(dynLink.split(SLASH).last())
                                .build().toBundle()
                        )
                    }
                }

                SHOW_LIST_REGEX.matches(dynLink) -> {
                    findViewById<View>(android.R.id.content).rootView?.post {
                        findNavController(R.id.my_nav_host_fragment).navigate(R.id.showsGridFragment)
                    }
                }

                VIDEO_REGEX.matches(dynLink) -> {
                    // Follows the same path as a tapped video, but with isFromDynLink set and no
                    // category or show context.
                    startVideoCall(dynLink.split(SLASH).last(), true)
                }
            }
        }
    }

    private fun initAppCenter() {
        // Starts analytics and crash reporting with the id read from string resources.
        AppCenter.start(
            application,
            getString(R.string.app_center_id),
            Analytics::class.java,
            Crashes::class.java
        )
    }

    private fun initKaster() {
        kaster = ChromeCaster(this)
            .withMiniController(miniControllerView)
            .startControlsActivityOnMediaLoad(false)
        kaster.setUpMediaRouteButton(castButton)
        // Connect and disconnect callbacks from here are what switch playbackLocation.
        kaster.setOnConnectChangeListener(this)
    }

    fun setMediaRouteButton(button: MediaRouteButton) {
        // Lets another screen reuse the Cast button setup; kaster exists only if Play Services was
        // available in onCreate.
        kaster.setUpMediaRouteButton(button)
    }

    private fun initNavController() {
        val navController = findNavController(R.id.my_nav_host_fragment)

        navController.addOnDestinationChangedListener { _, destination, _ ->
            val destinationName = resources.getResourceName(destination.id)
            // Every destination change recolors the bar, which also clears the tablet settings
            // highlight.
            updateCustomBottomBar(false)


            // Interstitial screens hide both bars and return before the orientation logic, so they
            // keep whatever orientation was requested last.
            if (destinationName.contains("interstitial", true)) {
                toolbarTop.gone()
                bottomBarContainer.gone()
                return@addOnDestinationChangedListener
            } else if (!applicationContext.isTablet()) {
                // Phones default to portrait, and the checks below override that: video screens
                // become landscape and game screens rotate freely. Tablets skip this block and
                // keep the orientation set in onCreate.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                if (destinationName.contains("videoFragment", true)) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
                if (destinationName.contains("gameFragment", true)) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }
            // Video and game screens are full screen on every device type; every other destination
            // shows both bars again.
            if (destinationName.contains("videoFragment", true) || destinationName.contains(
                    "gameFragment",
                    true
                )
            ) {
                toolbarTop.gone()
                bottomBarContainer.gone()
            } else {
                toolbarTop.visible()
                bottomBarContainer.visible()
            }


        }
    }

    private fun initView() {
        toolbarTop = findViewById(R.id.toolbar_top)
        bottomBarContainer = findViewById(R.id.bottomNavigationContainer)
        miniControllerView = findViewById(R.id.miniControllerView)
        castButton = findViewById(R.id.castButton)
        // The tap area outside the overlay exists only on tablets, and tapping it closes the
        // settings overlay.
        if (applicationContext.isTablet()) {
            settingsSpaceClick = findViewById(R.id.settingsSpaceClick)
            settingsSpaceClick.setOnClickListener {
                removeSettingsIfTablet()
            }
        }
    }

    private fun setupCustomBottomBar() {
        // Clearing first keeps a repeated call from adding the items twice.
        bottomBarContainer.removeAllViews()

        // The resource holds an object with a buttons array. Each entry needs title, icon and id
        // strings, and getString throws JSONException if one is missing.
        val jsonInputStream = resources.openRawResource(R.raw.bottom_bar)
        val jsonString = InputStreamReader(jsonInputStream, Charsets.UTF_8).use { it.readText() }

        val menuJSON = JSONObject(jsonString)
        val buttonsArray = menuJSON.getJSONArray("buttons")

        for (i in 0 until buttonsArray.length()) {
            val buttonData = buttonsArray.getJSONObject(i)

            val inflater = LayoutInflater.from(this)
            val customLayout = inflater.inflate(R.layout.navigation_item, bottomBarContainer, false)

            val itemText: TextView = customLayout.findViewById(R.id.itemText)
            val itemIcon: TextView = customLayout.findViewById(R.id.itemIcon)
            val buttonTitle = buttonData.getString("title")
            // An empty title hides the label so the item shows only its icon. A non-empty title,
            // like the icon, is a string resource name resolved at runtime.
            if (buttonTitle.isNotEmpty())
                itemText.text = applicationContext.getStringByName(buttonData.getString("title"))
            else {
                itemText.gone()
            }
            itemIcon.text = applicationContext.getStringByName(buttonData.getString("icon"))

            // The id entry names a navigation destination, so the JSON has to stay in step with
            // the ids in the navigation graph.
            val buttonId = applicationContext.getIdByName(
                buttonData.getString("id")
            )



            val currentDestinationId =
                findNavController(R.id.my_nav_host_fragment).currentDestination?.id

            // This black highlight applies only when the controller already has a current
            // destination; after that, updateCustomBottomBar sets the colors.
            if (currentDestinationId != null && buttonId == currentDestinationId) {
                itemIcon.setTextColor(Color.BLACK)
                itemText.setTextColor(Color.BLACK)
            }
            // Order matters here. An open tablet settings overlay is closed first. A tap on the
            // current destination then does nothing, and a settings tap on a tablet toggles the
            // overlay instead of navigating.
            customLayout.setOnClickListener {
                val currentId = findNavController(R.id.my_nav_host_fragment).currentDestination?.id
                val buttonClickedId = applicationContext.getIdByName(
                    buttonData.getString("id")
                )
                removeSettingsIfTablet()
                if (currentId != null && buttonClickedId == currentId)
                    return@setOnClickListener

                val resource = resources.getResourceName(buttonClickedId)

                if (addSettingsIfTablet(resource)) {
                    return@setOnClickListener
                }

                // Going to any destination other than the live screen first ends the home stream,
                // if home is showing.
                if (!resource.contains("liveVideo"))
                    checkIfHome()

                if (resource.contains("liveVideo")) {
                    // The live session tracker is ended before either Cast or local playback
                    // starts.
                    VHLManager.VHLManagerFinder.get(VHLManager.LIVE)?.trackSessionEnd()
                    if (isKasterConnected) {
                        playHomeInChromecast()
                        return@setOnClickListener
                    }
                    // On mobile data, with notifyOnMobile set, the live tab asks only once: the
                    // dialog sets asked, and later taps navigate directly.
                    if (Prefs(this).notifyOnMobile && !isConnectedWifi(this) && !Prefs(this).asked) {
                        createCanaleAlertDialog()
                        return@setOnClickListener
                    } else {
                        // Popping up to home without inclusive keeps home at the bottom, so Back
                        // from any tab returns to home rather than stepping through earlier tabs.
                        findNavController(R.id.my_nav_host_fragment).navigate(
                            buttonClickedId, null, NavOptions.Builder().setPopUpTo(
                                R.id.homeFragment, false
                            ).build()
                        )
                    }
                } else {
                    findNavController(R.id.my_nav_host_fragment).navigate(
                        buttonClickedId, null, NavOptions.Builder().setPopUpTo(
                            R.id.homeFragment, false
                        ).build()
                    )
                }
                updateCustomBottomBar(false)
            }

            // The tag holds the resolved destination id. updateCustomBottomBar casts it back to
            // Int, so every child of the container must be one of these items.
            customLayout.tag = buttonId

            // On phones, equal weights split the width evenly; tablets use the layout's own
            // parameters.
            if (applicationContext.isTablet()) {
                bottomBarContainer.addView(customLayout)
            } else {
                bottomBarContainer.addView(
                    customLayout,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                )
            }
        }
    }

    /**
     * Only the first child fragment of the nav host is checked. When it is the home screen, its
     * stream is ended and true is returned, and callers also use that result to tell whether the
     * user was on home.
     */
    private fun checkIfHome(): Boolean {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)
        val currentFragment = navHostFragment?.childFragmentManager?.fragments?.get(0)
        if (currentFragment is HomeFragment) {
            currentFragment.endStream()
            return true
        }
        return false
    }

    // On tablets the settings screen is shown as an overlay instead of a navigation destination
    private fun addSettingsIfTablet(
        dest: String
    ): Boolean {
        // Works as a toggle. With no overlay present it adds SettingFragment and shows the outside
        // tap area; otherwise it removes the existing one. It returns true in both cases so the
        // click handler stops; phones and other destinations get false and navigate normally.
        if (applicationContext.isTablet() && dest.contains("settingFragment")) {
            val existingFragment =
                supportFragmentManager.findFragmentById(R.id.settingsTabletContainer)
            if (existingFragment == null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.settingsTabletContainer, SettingFragment())
                transaction.commit()
                settingsSpaceClick.visible()
                updateCustomBottomBar(true)
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(existingFragment)
                transaction.commit()
                settingsSpaceClick.gone()
            }
            return true
        }
        return false
    }

    fun removeSettingsIfTablet() {
        // Does nothing on phones or when no overlay is present. Otherwise it removes the overlay,
        // hides the outside tap area and restores the destination highlight.
        if (!applicationContext.isTablet()) return
        val existingFragment = supportFragmentManager.findFragmentById(R.id.settingsTabletContainer)
        if (existingFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(existingFragment)
            transaction.commit()
            settingsSpaceClick.gone()
            updateCustomBottomBar(false)
        }
    }


    private fun updateCustomBottomBar(isTabletSettings: Boolean = false) {
        // A selected item takes getIconColor for its destination's resource name; every other item
        // takes icon_unselected.
        for (position in 0 until bottomBarContainer.childCount) {
            val item = bottomBarContainer.getChildAt(position)
            val itemText = item.findViewById<TextView>(R.id.itemText)
            val itemIcon = item.findViewById<TextView>(R.id.itemIcon)

            val itemId = item.tag as Int

            if (checkConditions(itemId, isTabletSettings, position)) {
                val resource = resources.getResourceName(itemId)
                itemIcon.setTextColor(getIconColor(this, resource))
                itemText.setTextColor(getIconColor(this, resource))

            } else {
                itemIcon.setTextColor(ContextCompat.getColor(this, R.color.icon_unselected))
                itemText.setTextColor(ContextCompat.getColor(this, R.color.icon_unselected))
            }

        }
    }

    // With the tablet settings open the last item is highlighted, otherwise the current destination
    private fun checkConditions(
        itemId: Int, isTabletSettings: Boolean, position: Int
    ): Boolean {

        if (isTabletSettings) {
            // For example, with four items and the tablet settings open, only position 3 is
            // highlighted, whatever the current destination is.
            return position == bottomBarContainer.childCount - 1
        } else {
            val currentDestinationId =
                findNavController(R.id.my_nav_host_fragment).currentDestination?.id
            return (currentDestinationId != null && itemId == currentDestinationId)
        }
    }

    override fun onShowClicked(show: Show) {
        // checkIfHome supplies the analytics section label, but calling it also ends the home
        // stream when home is showing.
        if (checkIfHome()) {
            AnalyticsUtils.clickShowBillboard(show.title, this, "home")
        } else {
            AnalyticsUtils.clickShowBillboard(show.title, this, "shows")
        }
        Log.d("TVAPP", show.guid.toString())
        // A show without a guid still navigates, with no arguments.
        findNavController(R.id.my_nav_host_fragment).navigate(
            R.id.showDetailFragment,
            show.guid?.let { showGuid ->
                ShowDetailFragmentArgs.Builder().setShowGuid(showGuid).build()
                    .toBundle()
            })
    }

    override fun onGameClicked(game: Game, showSlug: String?) {
        // Ends any home stream before moving to the game screen; the result is not used.
        checkIfHome()
        startGame(game, showSlug)
    }

    private fun startGame(game: Game, showSlug: String? = null) {
        findNavController(R.id.my_nav_host_fragment).navigate(
            R.id.gameFragment,
            GameFragmentArgs.Builder(game).setShowSlug(showSlug).build().toBundle()
        )
    }

    override fun onVideoClicked(video: VideoItem, showGuid: String?, categorySlug: String?) {
        // While casting, the mobile data prompt is skipped and the category and show context are
        // not passed on.
        if (isKasterConnected) {
            video.slug?.let { startVideoCall(it, false, null, null, true) }
            return
        }
        // Unlike the live tab, this prompt has no asked flag, so it appears for every tapped video
        // on mobile data while notifyOnMobile is set.
        if (Prefs(this).notifyOnMobile && !isConnectedWifi(this)) {
            video.slug?.let { createAlertDialog(it, categorySlug, showGuid) }
        } else {
            video.slug?.let { startVideoCall(it, false, categorySlug, showGuid, true) }
        }
    }

    /**
     * Fetches details for the slug and branches on protection. Unprotected video goes straight to
     * the receiver or to goToPreroll; anything else goes through getLicenseUrlFromManifest first.
     * isFromDynLink travels only the protected path, and isFromClick controls the episode click
     * analytics event.
     */
    fun startVideoCall(
        videoSlug: String,
        isFromDynLink: Boolean = false,
        categorySlug: String? = null,
        showGuid: String? = null,
        isFromClick: Boolean = false
    ) {
        Log.d("TVAPP", videoSlug)
        ApiInterface.create().getVideoDetails("", videoSlug)
            .enqueue(object : TurnerCallBack<VideoDetails> {
                override fun onResponse(res: VideoDetails?) {
                    // singleOrNull needs exactly one DASH format. With formats of types hls and
                    // mpegdash it returns the mpegdash url; with none, or with two mpegdash
                    // entries, it returns null and the call stops without any feedback.
                    val videoUrl =
                        res?.video?.formats?.singleOrNull { it.type.equals("mpegdash", true) }?.url
                    val programTitle = res?.video?.title
                    val imageUrl = res?.video?.thumbnail ?: ""
                    val title = res?.video?.showTitle
                    if (videoUrl == null) return
                    if (isFromClick) AnalyticsUtils.clickEpisodeLabel(
                        res?.video?.showTitle,
                        res?.video?.title,
                        this@MainActivity
                    )
                    // String?.equals treats a null protectionType as unequal, so a video without
                    // one takes the DRM path; the comparison with none ignores case.
                    if (res?.video?.protectionType.equals("none", true)) {
                        if (isKasterConnected) {
                            // Casting needs both the show title and the video title; if either is
                            // null, nothing is played.
                            if (title != null && programTitle != null) playVideoInChromecast(
                                videoUrl, title, programTitle, imageUrl
                            )
                        } else {
                            res?.video?.let { goToPreroll(it, null, categorySlug, showGuid) }
                        }
                    } else {
                        res?.video?.let { getLicenseUrlFromManifest(it, it.protectionToken, isFromDynLink, categorySlug, showGuid) }
                    }
                }

                override fun onFailure(code: Int?, message: String?) {
                    // Failures are only logged, and the user sees no message.
                    Log.d("TVAPP", "ERRORE")
                }
            })
    }

    fun getLicenseUrlFromManifest(
        video: Video,
        protectionToken: String?,
        isFromDynLink: Boolean = false,
        categorySlug: String? = null,
        showGuid: String? = null,
    ) {
        // The manifest is read from the Video's own url; a null url means no request and no
        // playback.
        video.url?.let {
            XMLApiInterface.create().getManifest(it).enqueue(object : Callback<MPD> {
                override fun onResponse(
                    call: Call<MPD>,
                    response: Response<MPD>
                ) {
                    // An unsuccessful response does nothing, and a network failure is only
                    // printed.
                    if (response.isSuccessful) {
                        // Stays at its initial value when no content protection entry declares a
                        // license URL.
                        var license = ""
                        val mpd = response.body()
                        // The last license URL declared in the manifest wins
                        mpd?.period?.adaptationSet?.forEach { adaptationSet ->
                            adaptationSet?.contentProtection?.forEach {
                                it?.laurl?.let {
                                    license = it.licenseUrl
                                }
                            }
                        }
                        // The header array holds a name followed by a value;
                        // playVideoInChromecastWithDRM reads them back as entries 0 and 1.
                        val drmInfo = DrmInfo(
                            "widevine",
                            license,
                            arrayOf("Authorization", protectionToken),
                            false
                        )
                        if (isKasterConnected) {
                            // Casting again needs both titles, and the receiver gets video.url,
                            // the same url the manifest was read from.
                            video.showTitle?.let { title ->
                                video.title?.let {
                                    playVideoInChromecastWithDRM(
                                        video.url,
                                        title,
                                        it,
                                        video.thumbnail?:"",
                                        drmInfo
                                    )
                                }
                            }
                        } else {
                            goToPreroll(video, drmInfo, categorySlug, showGuid)
                        }
                    }
                }

                override fun onFailure(call: Call<MPD>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        }
    }

    private fun createCanaleAlertDialog() {
        // Only OK records that the user was asked, so after Cancel the prompt returns on the next
        // live tab tap on mobile data.
        val customDialogView =
            LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null)
        val customDialog = AlertDialog.Builder(this).create()
        customDialog.setView(customDialogView)


        val titleTextView = customDialogView.findViewById<TextView>(R.id.alert_title)
        val messageTextView = customDialogView.findViewById<TextView>(R.id.alert_text)
        val cancelButton = customDialogView.findViewById<TextView>(R.id.alert_cancel)
        val okButton = customDialogView.findViewById<TextView>(R.id.alert_ok)

        titleTextView.text = getString(R.string.app_name)
        messageTextView.text = getString(R.string.no_wifi_alert)

        okButton.setOnClickListener {
            Prefs(this).asked = true
            startLiveVideo()
            customDialog.dismiss()
        }

        cancelButton.setOnClickListener {
            customDialog.dismiss()
        }
        customDialog.show()
    }

    private fun startLiveVideo() {
        // Repeats the live tab's direct navigation, popping back to home, for the dialog's OK
        // path.
        findNavController(R.id.my_nav_host_fragment).navigate(
            R.id.liveVideoFragment, null, NavOptions.Builder().setPopUpTo(
                R.id.homeFragment, false
            ).build()
        )
        updateCustomBottomBar(false)

    }

    private fun createAlertDialog(videoSlug: String, categorySlug: String?, showGuid: String?) {
        // OK repeats the full details request with isFromClick false, so this path sends no
        // episode click event; the dialog itself stores no preference.
        Log.d("TVAPP", videoSlug)
        val customDialogView =
            LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null)
        val customDialog = AlertDialog.Builder(this).create()
        customDialog.setView(customDialogView)

        val titleTextView = customDialogView.findViewById<TextView>(R.id.alert_title)
        val messageTextView = customDialogView.findViewById<TextView>(R.id.alert_text)
        val cancelButton = customDialogView.findViewById<TextView>(R.id.alert_cancel)
        val okButton = customDialogView.findViewById<TextView>(R.id.alert_ok)

        titleTextView.text = getString(R.string.app_name)
        messageTextView.text = getString(R.string.no_wifi_alert)

        okButton.setOnClickListener {
            startVideoCall(videoSlug, false, categorySlug, showGuid, false)
            customDialog.dismiss()
        }

        cancelButton.setOnClickListener {
            customDialog.dismiss()
        }
        customDialog.show()
    }

    internal fun playVideoInChromecast(
        videoUrl: String?,
        programTitle: String?,
        title: String?,
        imageUrl: String?
    ) {
        // Sends buffered on-demand media whose content type is derived from the url; programTitle
        // becomes the title and title the subtitle. A null url loads nothing.
        val media = videoUrl?.let {
            CastMediaData.Builder(it)
                .setStreamType(CastMediaData.STREAM_TYPE_BUFFERED)
                .setContentType(videoUrl.getContentTypeForUrl())
                .setMediaType(CastMediaData.MEDIA_TYPE_MOVIE)
                .setTitle(programTitle)
                .setSubtitle(title)
                .addPhotoUrl(imageUrl)
                .build()
        }
        media?.let { loadMedia(it) }
    }

    internal fun playVideoInChromecastWithDRM(
        videoUrl: String?,
        programTitle: String?,
        title: String?,
        imageUrl: String?,
        drmInfo: DrmInfo
    ) {
        // The receiver gets a JSON object with the license URL and the first two header entries,
        // such as Authorization followed by the token from getLicenseUrlFromManifest.
        val drmInfoJson = JSONObject()
        val drmKeyRequestProperties =
            JSONArray().put(drmInfo.drmKeyRequestProperties?.get(0))
                .put(drmInfo.drmKeyRequestProperties?.get(1))
        drmInfoJson.put("drm_license_url", drmInfo.drmLicenseUrl)
        drmInfoJson.put("drm_key_request_properties", drmKeyRequestProperties)
        val media = videoUrl?.let {
            CastMediaData.Builder(it)
                .setStreamType(CastMediaData.STREAM_TYPE_BUFFERED)
                .setContentType(videoUrl.getContentTypeForUrl())
                .setMediaType(CastMediaData.MEDIA_TYPE_MOVIE)
                .setTitle(programTitle)
                .setSubtitle(title)
                .addPhotoUrl(imageUrl)
                .setDRMInfo(drmInfoJson).build()
        }
        media?.let { loadMedia(it) }
    }

    fun playHomeInChromecast() {
        // Casts the configured home stream as live with duration -1; when there is no home config
        // or DASH url, nothing is sent.
        val home = ConfigManager.homeLive
        val media = home?.publishUrlStreamingDash?.let {
            CastMediaData.Builder(it)
                .setStreamType(CastMediaData.STREAM_TYPE_LIVE)
                .setContentType(it.getContentTypeForUrl())
                .setMediaType(CastMediaData.MEDIA_TYPE_MOVIE)
                .setStreamDuration(-1)
                .setTitle("Live")
                .setSubtitle("")
                .build()
        }
        media?.let { loadMedia(it) }
    }

    private fun startInterstitial(
        video: Video,
        drmInfo: DrmInfo? = null,
        isFromDynLink: Boolean = false,
        categorySlug: String? = null,
        showGuid: String? = null
    ) {
        if (AppSpecificFeatureHandler.goDirectlyToVideo()) {
            goToPreroll(video, drmInfo, categorySlug, showGuid)
        } else {
            goToPreroll(video, drmInfo, categorySlug, showGuid)

            val interstitialFragmentArgs =
                InterstitialFragmentArgs.Builder(video).apply {
                    setDrmInfo(drmInfo)
                    setIsFromDynamicLink(isFromDynLink)
                    setCategorySlug(categorySlug)
                }.build().toBundle()
            findNavController(R.id.my_nav_host_fragment).navigate(
                R.id.interstitialFragment, interstitialFragmentArgs, NavOptions.Builder().setPopUpTo(
                    R.id.showDetailFragment, false
                ).build()
            )
        }
    }

    internal fun goToPreroll(
        video: Video,
        drmInfo: DrmInfo? = null,
        categorySlug: String? = null,
        showGuid: String? = null
    ) {
        // A null showGuid is passed on as an empty string.
        val bundle = VodVideoFragmentArgs.Builder(video).setDrmInfo(drmInfo)
            .setCategorySlug(categorySlug)
            .setShowGuid(showGuid ?: "")
            .build().toBundle()
        // Popping up to the show detail screen, which is kept, removes the screens stacked above
        // it when it is on the back stack.
        findNavController(R.id.my_nav_host_fragment).navigate(
            R.id.vodVideoFragment, bundle, NavOptions.Builder().setPopUpTo(
                R.id.showDetailFragment, false
            ).build()
        )
    }


    fun updateColors(toolbarColor: Int, bottomBarColor: Int, endColor: Int) {
        // A screen restored inside setContentView colours the bars once onCreate has bound them.
        if (!::bottomBarContainer.isInitialized) {
            // The retry is posted on the decor view and repeats until onCreate has bound the
            // fields.
            window.decorView.post { updateColors(toolbarColor, bottomBarColor, endColor) }
            return
        }
        bottomBarContainer.setBackgroundColor(bottomBarColor)
        toolbarTop.setBackgroundColor(toolbarColor)
        window.statusBarColor = endColor
    }

    override fun onBackPressed() {
        val currentDestinationId =
            findNavController(R.id.my_nav_host_fragment).currentDestination?.id
        val homeFragmentId = applicationContext.getIdByName("homeFragment")

        // Back first closes the tablet settings overlay, then finishes the activity from home
        // instead of popping, and otherwise uses the default handling.
        if (applicationContext.isTablet() && (supportFragmentManager.findFragmentById(R.id.settingsTabletContainer)) != null) {
            removeSettingsIfTablet()
        } else if (currentDestinationId != null && currentDestinationId == homeFragmentId) {
            finish()
        } else super.onBackPressed()

    }

    override fun onConnected() {
        // From here on every playback request goes to the receiver; the local broadcast carries
        // the connected flag to any receiver registered for BROADCAST_KEY.
        playbackLocation = PlaybackLocation.REMOTE
        sendBroadcastChromecastEvent(true)

    }

    override fun onDisconnected(streamPosition: Long?) {
        playbackLocation = PlaybackLocation.LOCAL
        sendBroadcastChromecastEvent(false)
    }

    private fun sendBroadcastChromecastEvent(connected: Boolean) {
        val intent = Intent(BROADCAST_KEY)
        intent.putExtra(CONNECTED_MESSAGE, connected)
        // LocalBroadcastManager keeps the broadcast inside the app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    enum class PlaybackLocation {
        LOCAL,
        REMOTE
    }

    fun loadMedia(mediaData: CastMediaData) {
        // Needs kaster to exist; when its player is absent, the request is dropped.
        kaster.chromeCasterPlayer?.loadMediaAndPlay(mediaData)
    }

    companion object {
        /**
         * DYNLINK_KEY names the intent extra read in onCreate; BROADCAST_KEY and CONNECTED_MESSAGE
         * are the action and the boolean extra of the connection broadcast.
         */
        const val DYNLINK_KEY = "dynamic_link_main_activity"
        const val BROADCAST_KEY = "chromecast-event"
        const val CONNECTED_MESSAGE = "message_connected"
        /**
         * The patterns are used with matches, so each must cover the entire link: a link ending in
         * /giochi hits only the list pattern, and one ending in /giochi/x hits only the detail
         * pattern.
         */
        private fun dynLinkRegex(discriminator: String) =
            "https://www.tvapp.example$discriminator".toRegex()

        private val SHOW_DETAIL_REGEX = dynLinkRegex("/show/.*")
        private val SHOW_LIST_REGEX = dynLinkRegex("/video")
        private val GAME_DETAIL_REGEX = dynLinkRegex("/giochi/.*")
        private val GAME_LIST_REGEX = dynLinkRegex("/giochi")
        private val VIDEO_REGEX = dynLinkRegex("/video/.*")
        private const val SLASH = '/'
    }

    val isKasterConnected: Boolean
        get() {
            // True only from onConnected until the next onDisconnected.
            return playbackLocation === PlaybackLocation.REMOTE
        }
    val kastName: String?
        get() {
            // Reads from kaster, so it needs the Cast controller to have been set up in onCreate.
            return kaster.chromeCastFriendlyName
        }
}
