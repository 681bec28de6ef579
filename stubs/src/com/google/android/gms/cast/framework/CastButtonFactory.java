/**
 * Stand-in for the Google Cast SDK's cast button factory (not available here): points a media
 * route button, or a menu item's MediaRouteActionProvider, at the route category
 * "stand-in.cast/" + the receiver id of the stand-in cast device's options.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setRouteSelector(selector(context));
    }

    /**
     * The Cast SDK's version returns the menu item.
     */
    public static void setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("no menu item " + menuResourceId);
        }
        ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).setRouteSelector(selector(context));
    }

    private static MediaRouteSelector selector(Context context) {
        String receiverId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        // Builds its own category from the receiver id instead of the Cast SDK's cast category.
        return new MediaRouteSelector.Builder().addControlCategory("stand-in.cast/" + receiverId).build();
    }
}
