/*
 * Shows the detail screen for one show, picked by the showGuid navigation argument, using a tablet
 * or phone layout. onViewCreated binds the views for the chosen layout, then fetches the program
 * details asynchronously. The callback calls updateTablet or updateSmartPhone. Each of them tints
 * the screen with the color of the selected menu entry. On tablets the menus become a column of
 * tab views feeding one shared ItemAdapter. On phones they become TabLayout tabs over a ViewPager.
 */
package com.peldatra.turner.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.peldatra.core.net.ApiInterface
import com.peldatra.core.net.TurnerCallBack
import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.Item
import com.peldatra.core.poko.Menu
import com.peldatra.core.poko.ProgramDetails
import com.peldatra.turner.MainActivity
import com.peldatra.turner.R
import com.peldatra.turner.adapter.ItemAdapter
import com.peldatra.turner.adapter.ProgramDetailAdapter
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.changeBackgroundColor
import com.peldatra.turner.utils.isTablet
import com.peldatra.turner.utils.startBrowser
import java.util.Locale

class ShowDetailFragment : Fragment() {

    /**
     * Each lateinit view is bound only by the init method for the current layout. Tablets skip
     * tabLayout and viewPager, and phones skip showLogo, showTabContainer and showRecycler.
     * Reading a field the other layout never bound throws UninitializedPropertyAccessException.
     */
    private lateinit var showImage: ImageView
    private lateinit var showLogo: ImageView
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var background: FrameLayout
    private lateinit var showTabContainer: LinearLayout
    private lateinit var showRecycler: RecyclerView
    /**
     * Stays empty when the fragment has no arguments bundle. It is sent both to the API call and
     * to the adapters built later.
     */
    private var showGuid: String = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = arguments?.let { ShowDetailFragmentArgs.fromBundle(it) }

        // Both layouts must contain this container, because every color change in either branch is
        // painted onto it.
        background = view.findViewById(R.id.background)

        // The same isTablet check runs again in the callback, so the views updated there always
        // match the ones bound here.
        if (context?.isTablet() == true) {
            initTabletView(view)
        } else {
            initSmartPhoneView(view)
        }
        // The safe cast turns this into a no-op when the fragment is hosted by any activity other
        // than MainActivity.
        context?.let {
            (activity as? MainActivity)?.updateColors(
                ContextCompat.getColor(it, R.color.showToolBar), ContextCompat.getColor(
                    it,
                    R.color.showBottomBar
                ), ContextCompat.getColor(it, R.color.showStatusBar)
            )
        }

        args?.let {
            showGuid = it.showGuid
        }

        // The response arrives after onViewCreated returns, so every view the update methods touch
        // has already been bound above.
        ApiInterface.create().getProgramDetail("YOUR_API_KEY", showGuid).enqueue(object : TurnerCallBack<ProgramDetails> {
            override fun onResponse(program: ProgramDetails?) {
                Log.d("TURNER", "SUCCESS")
                // A null body does nothing. An empty or missing menu leaves the screen by popping
                // the back stack. Passing that check is what makes the later menu[0] lookups and
                // getChildAt(0) find an element.
                program?.let { programDetails ->
                    if (programDetails.menu.isNullOrEmpty()) {
                        findNavController().popBackStack()
                        return
                    }
                    // A detached fragment has no context, so a late response is dropped without
                    // tracking or updating views.
                    context?.let { context ->
                        AnalyticsUtils.trackSerieDetailsPage(programDetails.category?.title,context)
                        if (context.isTablet()){
                            updateTablet(programDetails)
                        } else {
                            updateSmartPhone(programDetails)
                        }
                    }
                }
            }

            override fun onFailure(code: Int?, message: String?) {
                Log.d("TURNER", "FAILURE")
            }
        })
    }

    private fun initSmartPhoneView(view: View) {
        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewPager)
        showImage = view.findViewById(R.id.showImage)
    }

    private fun initTabletView(view: View) {
        showImage = view.findViewById(R.id.showImage)
        showLogo = view.findViewById(R.id.showLogo)
        showTabContainer = view.findViewById(R.id.showTabContainer)
        showRecycler = view.findViewById(R.id.showRecycler)
    }

    private fun updateTablet(program: ProgramDetails) {
        context?.let {
            Glide.with(it).load(program.category?.brandImage).into(showLogo)
        }
        // orEmpty maps a missing link to an empty string. Inside apply, this is the link text,
        // which the click listener hands to startBrowser.
        program.category?.brandImageLink.orEmpty().apply {
            if (isNotEmpty()) {
                showLogo.setOnClickListener { startBrowser(this) }
            }
        }
        context?.let {
            Glide.with(it).load(program.category?.characterImage).into(showImage)
        }
        program.category?.characterImageLink.orEmpty().apply {
            if (isNotEmpty()) {
                showImage.setOnClickListener { startBrowser(this) }
            }
        }
        // The color falls back to white and is replaced by the first menu's subcategoryColor when
        // that parses. For example, #FF0000 gives red, while an unparseable value is swallowed and
        // leaves white.
        var color: Int? = null
        context?.let {
            color = ContextCompat.getColor(it, R.color.white)
        }

        if (!TextUtils.isEmpty(program.menu?.get(0)?.category?.subcategoryColor)) {
            try {
                color = Color.parseColor(program.menu?.get(0)?.category?.subcategoryColor)
            } catch (_: Exception) {
            }
        }
        color?.apply {
            background.setBackgroundColor(this)
        }
        initTabContainer(program)
    }

    private fun initTabContainer(program: ProgramDetails) {
        val slug = program.category?.slug
        // Clearing the container first means a repeated call rebuilds the tabs instead of
        // appending duplicates.
        showTabContainer.removeAllViews()
        // All tabs share this single adapter. Each tab click swaps in its own item list rather
        // than creating a new adapter.
        val adapter = ItemAdapter(activity as MainActivity, false, program.category?.title,true)
        adapter.showSlug = slug
        adapter.showGuid = showGuid
        showRecycler.layoutManager = LinearLayoutManager(context)
        showRecycler.adapter = adapter
        // Tab views are added in menu order, so child index i of the container always matches
        // program.menu[i].
        program.menu?.forEachIndexed { i, menu ->
            val view =
                LayoutInflater.from(context).inflate(R.layout.tablet_tab_item, showTabContainer, false)
            val tabItemNumber = view.findViewById<TextView>(R.id.tabItemNumber)
            val tabItemName = view.findViewById<TextView>(R.id.tabItemName)
            tabItemName.text = menu.category?.title?.uppercase(Locale.getDefault())
            tabItemNumber.text =  menu.items?.size.toString()
            var color: Int? = null
            context?.let {
                color = ContextCompat.getColor(it, R.color.white)
            }

            if (!TextUtils.isEmpty(program.menu?.get(i)?.category?.subcategoryColor)) {
                try {
                    color = Color.parseColor(program.menu?.get(i)?.category?.subcategoryColor)
                } catch (_: Exception) {
                }
            }
            color?.apply {
                tabItemNumber.setTextColor(this)
            }
            // mutate gives this tab its own drawable state, so recoloring it does not change other
            // views that share the same background resource.
            val backgroundDrawable = view.background.mutate()
            backgroundDrawable.changeBackgroundColor(color)
            // A tag of -1 marks a tab as not selected. A click writes its index here just before
            // updateShowTabContainer reads the tags.
            view.tag = -1
            view.setOnClickListener {
                AnalyticsUtils.clickEpisodeLabel(program.category?.title,tabItemName.text.toString(),context)
                view.tag = i
                val episodes = arrayListOf<Item>()
                menu.items?.apply {
                    episodes.addAll(this)
                    // The banner is appended at index size, after the last episode. For example, 5
                    // episodes give a 6-item list with the banner at index 5. If items is null,
                    // the list stays empty and no banner is added.
                    episodes.add(size, BannerItem(ConfigManager.getAdIdProgramDetails(),slug))
                }
                adapter.categorySlug = menu.category?.slug
                adapter.showSlug = slug
                adapter.itemList = episodes
                // The whole list is replaced, so a full dataset change notification is used
                // instead of item-level ones.
                adapter.notifyDataSetChanged()
                showRecycler.scrollToPosition(0)
                var tabColor: Int? = null
                context?.let {
                    tabColor = ContextCompat.getColor(it, R.color.white)
                }

                // The panel background follows the clicked tab's color, using the same white
                // fallback as the initial tint.
                if (!TextUtils.isEmpty(program.menu?.get(i)?.category?.subcategoryColor)) {
                    try {
                        tabColor = Color.parseColor(program.menu?.get(i)?.category?.subcategoryColor)
                    } catch (_: Exception) {
                    }
                }
                tabColor?.apply {
                    background.setBackgroundColor(this)
                }
                updateShowTabContainer()
            }
            showTabContainer.addView(view)
        }
        // Open first tab
        showTabContainer.getChildAt(0).performClick()
    }

    /**
     * Tags act as a one-shot selection flag. The tab whose tag is not -1 loses its end margin so
     * it stands out, every other tab gets the standard margin, and then all tags are reset to -1
     * for the next click.
     */
    private fun updateShowTabContainer() {
        for (i in 0 until showTabContainer.childCount) {
            val child = showTabContainer.getChildAt(i)
            // Every child was given an Int tag in initTabContainer, so this cast holds for views
            // added there.
            val selectedIndex = child.tag as Int
            val layoutParams = child.layoutParams as LinearLayout.LayoutParams
            if (selectedIndex != -1){
                layoutParams.marginEnd = 0
            }else{
                layoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.tab_item_margin)
            }
            // Assigning the layout params back is what makes the margin change take effect on the
            // next layout pass.
            child.layoutParams = layoutParams
            child.tag = -1
        }
    }


    private fun updateSmartPhone(program: ProgramDetails) {
        context?.let {
            Glide.with(it).load(program.category?.brandImage).into(showImage)
        }
        program.category?.brandImageLink.orEmpty().apply {
            if (isNotEmpty()) {
                showImage.setOnClickListener { startBrowser(this) }
            }
        }
        // The menus are copied into a fresh list for the pager adapter. A null menu would give an
        // empty list.
        val menuList = arrayListOf<Menu>()
        program.menu?.apply {
            menuList.addAll(this)
        }
        // The adapter is null when the context is gone, and assigning null leaves the pager
        // without pages.
        val adapter =
            context?.let {
                ProgramDetailAdapter(
                    childFragmentManager,
                    menuList,
                    program.category?.title,
                    program.category?.slug,
                    showGuid,
                    it
                )
            }
        viewPager.adapter = adapter
        var color: Int? = null
        context?.let {
            color = ContextCompat.getColor(it, R.color.white)
        }

        // Unlike the other parsers in this class, a parse failure here explicitly resets the color
        // to white.
        if (!TextUtils.isEmpty(program.menu?.get(0)?.category?.subcategoryColor)) {
            try {
                color = Color.parseColor(program.menu?.get(0)?.category?.subcategoryColor)
            } catch (_: Exception) {
                color = context?.let {
                    ContextCompat.getColor(it, R.color.white)
                }
            }
        }
        // setupWithViewPager builds one tab per adapter page, so tab positions line up with the
        // order of menuList.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_TOP)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        color?.apply {
            tabLayout.setSelectedTabIndicatorColor(this)
        }

        // The indicator and the background start with the same color as the first menu.
        color?.apply {
            background.setBackgroundColor(this)
        }

        // tab.position indexes program.menu directly. This works because menuList is a copy of
        // that list in the same order.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                var tabColor: Int? = null
                context?.let {
                    tabColor = ContextCompat.getColor(it, R.color.white)
                }

                if (!TextUtils.isEmpty(program.menu?.get(tab.position)?.category?.subcategoryColor)) {
                    try {
                        tabColor =
                            Color.parseColor(program.menu?.get(tab.position)?.category?.subcategoryColor)
                    } catch (_: Exception) {
                    }
                }
                // On a parse failure the tab keeps the white fallback, so both the indicator and
                // the background turn white.
                tabColor?.apply {
                    tabLayout.setSelectedTabIndicatorColor(this)
                    background.setBackgroundColor(this)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
    }
}
