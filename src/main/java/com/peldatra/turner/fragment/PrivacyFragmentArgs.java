/*
 * Moves the privacy screen's navigation arguments between a Bundle and a typed object. fromBundle
 * and the Builder both fill the private map, getUrl reads it, and toBundle writes it back out. The
 * bundle toBundle produces always holds the url key.
 */
package com.peldatra.turner.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Holds the navigation arguments in a map keyed by argument name. "url" may be null and defaults
 * to null.
 */
public class PrivacyFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by argument name; fromBundle always stores url, even as null.
   */
  private final HashMap arguments = new HashMap();

  private PrivacyFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private PrivacyFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PrivacyFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PrivacyFragmentArgs __result = new PrivacyFragmentArgs();
    // Set before reading, so values are unparcelled with this class's class loader.
    bundle.setClassLoader(PrivacyFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("url")) {
      String url;
      url = bundle.getString("url");
      __result.arguments.put("url", url);
    } else {
      // A bundle without the key is treated like one holding null.
      __result.arguments.put("url", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getUrl() {
    return (String) arguments.get("url");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("url")) {
      String url = (String) arguments.get("url");
      __result.putString("url", url);
    } else {
      // Reached only for a Builder that never called setUrl; the key is then written with null.
      __result.putString("url", null);
    }
    return __result;
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @NonNull
    public PrivacyFragmentArgs build() {
      // The constructor copies the builder's map, so later setUrl calls on the builder do not
      // change this result.
      PrivacyFragmentArgs result = new PrivacyFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setUrl(@Nullable String url) {
      this.arguments.put("url", url);
      return this;
    }
  }
}
