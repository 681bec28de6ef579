/*
 * Moves the show detail screen's navigation arguments between a Bundle and a map. Unlike url on
 * the privacy screen, showGuid may not be null. fromBundle and setShowGuid both reject null, while
 * a missing key becomes the empty string. toBundle writes the key back in every case, so an
 * instance read from a bundle and written out again keeps the same showGuid.
 */
package com.peldatra.turner.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Holds the navigation arguments in a map keyed by argument name. "showGuid" is non-null and
 * defaults to "".
 */
public class ShowDetailFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ShowDetailFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private ShowDetailFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ShowDetailFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ShowDetailFragmentArgs __result = new ShowDetailFragmentArgs();
    bundle.setClassLoader(ShowDetailFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("showGuid")) {
      String showGuid;
      showGuid = bundle.getString("showGuid");
      // A key that is present but holds null throws IllegalArgumentException instead of taking the
      // default.
      if (showGuid == null) {
        throw new IllegalArgumentException("Argument \"showGuid\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("showGuid", showGuid);
    } else {
      // Example: an empty bundle yields getShowGuid() equal to "".
      __result.arguments.put("showGuid", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getShowGuid() {
    return (String) arguments.get("showGuid");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("showGuid")) {
      String showGuid = (String) arguments.get("showGuid");
      __result.putString("showGuid", showGuid);
    } else {
      // A Builder that never called setShowGuid leaves the key out of the map; the empty-string
      // default is written here instead.
      __result.putString("showGuid", "");
    }
    return __result;
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @NonNull
    public ShowDetailFragmentArgs build() {
      // Copies the map, so further setter calls on the builder do not reach this result.
      ShowDetailFragmentArgs result = new ShowDetailFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setShowGuid(@NonNull String showGuid) {
      // Java callers can pass null whatever the annotation says, so the check runs here.
      if (showGuid == null) {
        throw new IllegalArgumentException("Argument \"showGuid\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("showGuid", showGuid);
      return this;
    }
  }
}
