/*
 * Shows a vertical list of items passed in through arguments. newInstance packs the list, the
 * title, the slugs and the guid into a Bundle. onViewCreated reads the list back, builds the
 * adapter in initViews and then gives it the list. The slug and guid getters read the arguments
 * each time they run. The host activity has to be a MainActivity, because that activity receives
 * the item clicks.
 */
package com.peldatra.turner.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldatra.core.poko.BaseItem
import com.peldatra.core.poko.Item
import com.peldatra.core.utils.gone
import com.peldatra.turner.MainActivity
import com.peldatra.turner.R
import com.peldatra.turner.adapter.ItemAdapter
import com.peldatra.turner.interfaces.OnItemsClickListener

class ListFragment : Fragment() {

    private lateinit var adapter: ItemAdapter
    private lateinit var onItemsClickListener: OnItemsClickListener
    private lateinit var recycler: RecyclerView
    private lateinit var title: TextView
    private val showSlug: String? get() = arguments?.getString(SHOW_SLUG)
    private val showGuid: String get() = arguments?.getString(SHOW_GUID) ?: ""
    private val categorySlug: String? get() = arguments?.getString(CATEGORY_SLUG)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast to a non-null ArrayList throws if the arguments or the list are missing.
        val itemList = arguments?.getParcelableArrayList<Item>(PARAM) as ArrayList<Item>
        // initViews has to run first, since it creates the adapter that the next line fills.
        initViews(view, arguments?.getString(TITLE))
        adapter.itemList = itemList
    }

    private fun initViews(view: View, titleString: String?) {
        // Throws ClassCastException if the host activity is not a MainActivity.
        onItemsClickListener = activity as MainActivity
        recycler = view.findViewById(R.id.gridRecyclerView)
        title = view.findViewById(R.id.gridFragmentTitle)
        // The title view from the shared grid layout is hidden, and the title text goes to the
        // adapter instead, with null becoming an empty string.
        title.gone()

        adapter = ItemAdapter(onItemsClickListener, false, titleString ?: "")
        adapter.showSlug = showSlug
        adapter.categorySlug = categorySlug
        adapter.showGuid = showGuid
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val PARAM = "PARAM"
        private const val SHOW_SLUG = "SHOW_SLUG"
        private const val SHOW_GUID = "SHOW_GUID"
        private const val CATEGORY_SLUG = "CATEGORY_SLUG"

        /**
         * The title, the list, the slugs and the guid go into arguments, so a fragment that the
         * system recreates keeps them; initViews hands the slugs and guid to the adapter.
         */
        fun newInstance(
            param: List<BaseItem>,
            title: String?,
            showSlug:String?,
            showGuid:String?,
            categorySlug:String?
        ): ListFragment = ListFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                // The caller has to pass an ArrayList, because any other List implementation makes
                // this cast throw.
                putParcelableArrayList(PARAM, param as ArrayList<out BaseItem>)
                putString(SHOW_SLUG, showSlug)
                putString(CATEGORY_SLUG, categorySlug)
                // A null guid is read back as an empty string, because showGuid is non-null.
                putString(SHOW_GUID, showGuid)
            }
        }

    }
}
