/*
 * Base fragment that shows a grid of items in a RecyclerView, sets the screen colours and leaves
 * data loading to subclasses. The view is inflated in onCreateView and kept in parentView. Setup
 * (initViews, then makeCall) runs from onViewCreated when the activity is already created, started
 * or resumed, or from a coroutine started in onAttach that waits until the activity is at least
 * created. Subclasses send results back through updateAdapter, and callback failures are only
 * logged.
 */
package com.peldatra.turner.fragment.generic

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.peldatra.core.net.TurnerCallBack
import com.peldatra.core.poko.BaseItem
import com.peldatra.turner.MainActivity
import com.peldatra.turner.R
import com.peldatra.turner.adapter.ItemAdapter
import com.peldatra.turner.interfaces.OnItemsClickListener
import com.peldatra.turner.utils.HomeSmartPhoneSpacesItemDecoration
import com.peldatra.turner.utils.TabletSpacesItemDecoration
import com.peldatra.turner.utils.isTablet

/**
 * T is the result type given to the TurnerCallBack methods that subclasses implement.
 */
abstract class GridFragment<T> : Fragment(), TurnerCallBack<T> {

    protected var parentView: View? = null
    protected lateinit var titleView: TextView
    protected lateinit var background: LinearLayout
    protected lateinit var recycler: RecyclerView
    /**
     * Only read inside initViews, so it must be set before setup runs to appear in the title view.
     */
    internal var title: String? = null
    private lateinit var onItemsClickListener: OnItemsClickListener
    private lateinit var adapter: ItemAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parentView = inflater.inflate(R.layout.fragment_grid, container, false)
        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentView = view
        view.let {
            // Only set up now if the activity is already at least created; otherwise onAttach handles it
            if (activity?.lifecycle?.currentState == Lifecycle.State.RESUMED ||
                activity?.lifecycle?.currentState == Lifecycle.State.CREATED ||
                (activity?.lifecycle?.currentState == Lifecycle.State.STARTED)
            ) {
                initViews(it)
                makeCall()
            }
        }
    }


    private fun initViews(view: View) {
        // The host must be a MainActivity, since this cast throws for any other activity.
        onItemsClickListener = activity as MainActivity
        background = view.findViewById(R.id.gridFragmentBackground)
        recycler = view.findViewById(R.id.gridRecyclerView)
        titleView = view.findViewById(R.id.gridFragmentTitle)
        titleView.text = title
        adapter = ItemAdapter(onItemsClickListener, true)
        // On tablets the grid scrolls horizontally, so getSpanCount sets the number of rows; on
        // phones it scrolls vertically and the count sets the columns.
        if (context?.isTablet() == true) {
            recycler.layoutManager = GridLayoutManager(context, getSpanCount(), RecyclerView.HORIZONTAL, false)

        } else {
            recycler.layoutManager = GridLayoutManager(context, getSpanCount())
        }

        recycler.adapter = adapter
        context?.let {
            background.setBackgroundColor(
                ContextCompat.getColor(
                    it,
                    R.color.transparent
                )
            )
            (activity as? MainActivity)?.updateColors(
                ContextCompat.getColor(
                    it,
                    R.color.toolbarColor
                ),
                ContextCompat.getColor(
                    it,
                    R.color.bottomBarColor
                ),
                ContextCompat.getColor(
                    it,
                    R.color.colorPrimaryDark
                )
            )
        }
        // Tablets add a second, header-specific spacing from tablet_spacing; phones use only the
        // common spacing.
        if (haveToAddItemDecoration()) {
            if (context?.isTablet() == true) {
                val spacing =
                    resources.getDimensionPixelSize(R.dimen.spacing)
                val headerSpacing =
                    resources.getDimensionPixelSize(R.dimen.tablet_spacing)
                recycler.addItemDecoration(
                    TabletSpacesItemDecoration(
                        spacing,
                        headerSpacing
                    )
                )
            } else {
                val spacing =
                    resources.getDimensionPixelSize(R.dimen.spacing)
                recycler.addItemDecoration(
                    HomeSmartPhoneSpacesItemDecoration(
                        spacing
                    )
                )

            }
        }
        // The subclass hook runs last, so the recycler, adapter and title view already exist when
        // it is called.
        initLocalView(view)
    }

    /**
     * Failures are logged at debug level only; the grid keeps whatever items it already had.
     */
    override fun onFailure(code: Int?, message: String?) {
        Log.d("TURNER", "FAILURE")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // launchWhenCreated holds the block until the activity lifecycle reaches at least CREATED.
        // If parentView is still null when the block runs, nothing happens here and setup is left
        // to onViewCreated.
        activity?.lifecycleScope?.launchWhenCreated {
            parentView?.let { view ->
                initViews(view)
                makeCall()
            }
        }
    }

    /**
     * adapter is lateinit, so this may only be called after initViews; an earlier call throws
     * UninitializedPropertyAccessException. showSlug is set before the list so that both are in
     * place before the full refresh.
     */
    protected fun updateAdapter(itemList: List<BaseItem>, showSlug: String? = null) {
        adapter.showSlug = showSlug
        adapter.itemList = itemList
        adapter.notifyDataSetChanged()
    }


    abstract fun initLocalView(view: View)

    /**
     * True adds spacing decoration to the recycler during setup.
     */
    abstract fun haveToAddItemDecoration(): Boolean

    /**
     * Used as rows on tablets and as columns on phones.
     */
    abstract fun getSpanCount(): Int

    /**
     * Called right after initViews; implementations are expected to load data and pass it to
     * updateAdapter.
     */
    abstract fun makeCall()
}
