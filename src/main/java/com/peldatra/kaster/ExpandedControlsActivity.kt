/*
 * Adds a cast media route button to the Cast framework's expanded controller screen's options
 * menu. It inflates the discovery menu resource, then binds its route item to the button factory.
 */
package com.peldatra.kaster

import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

class ExpandedControlsActivity : ExpandedControllerActivity() {
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.casty_discovery, menu)
        menu?.let {
            CastButtonFactory.setUpMediaRouteButton(
                this,
                menu,
                R.id.casty_media_route_menu_item
            )
        }
        return true
    }
}
