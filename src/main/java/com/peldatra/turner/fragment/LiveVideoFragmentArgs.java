/*
 * Packages a single optional boolean navigation argument, fromLiveButton, which defaults to true.
 * The two factories store true when the key is absent from their source. The two writers emit true
 * when the key is absent from the map. The Builder starts empty, and build copies its map into a
 * new instance.
 */
package com.peldatra.turner.fragment;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class LiveVideoFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private LiveVideoFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private LiveVideoFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  public static LiveVideoFragmentArgs fromBundle(@NonNull Bundle bundle) {
    LiveVideoFragmentArgs __result = new LiveVideoFragmentArgs();
    // The class loader is set before reading. A plain boolean needs no custom class to unparcel.
    bundle.setClassLoader(LiveVideoFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("fromLiveButton")) {
      boolean fromLiveButton;
      fromLiveButton = bundle.getBoolean("fromLiveButton");
      __result.arguments.put("fromLiveButton", fromLiveButton);
    } else {
      // The default is true, not false, so a bundle with no key reads as having come from the live
      // button.
      __result.arguments.put("fromLiveButton", true);
    }
    return __result;
  }

  @NonNull
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static LiveVideoFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    LiveVideoFragmentArgs __result = new LiveVideoFragmentArgs();
    if (savedStateHandle.contains("fromLiveButton")) {
      boolean fromLiveButton;
      // Assigning to a primitive unboxes the handle's value, so a key present with a null value
      // throws NullPointerException.
      fromLiveButton = savedStateHandle.get("fromLiveButton");
      __result.arguments.put("fromLiveButton", fromLiveButton);
    } else {
      __result.arguments.put("fromLiveButton", true);
    }
    return __result;
  }

  /**
   * The key must be present. Both factories always store it, but an instance built from an empty
   * Builder lacks it, and this unboxing then throws NullPointerException.
   */
  @SuppressWarnings("unchecked")
  public boolean getFromLiveButton() {
    return (boolean) arguments.get("fromLiveButton");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("fromLiveButton")) {
      boolean fromLiveButton = (boolean) arguments.get("fromLiveButton");
      __result.putBoolean("fromLiveButton", fromLiveButton);
    } else {
      // Writes the same true default, so fromBundle on the result gives the same value.
      __result.putBoolean("fromLiveButton", true);
    }
    return __result;
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("fromLiveButton")) {
      boolean fromLiveButton = (boolean) arguments.get("fromLiveButton");
      __result.set("fromLiveButton", fromLiveButton);
    } else {
      __result.set("fromLiveButton", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    LiveVideoFragmentArgs that = (LiveVideoFragmentArgs) object;
    if (arguments.containsKey("fromLiveButton") != that.arguments.containsKey("fromLiveButton")) {
      return false;
    }
    if (getFromLiveButton() != that.getFromLiveButton()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The result is 32 when fromLiveButton is true and 31 when it is false.
    result = 31 * result + (getFromLiveButton() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "LiveVideoFragmentArgs{"
        + "fromLiveButton=" + getFromLiveButton()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts with no entries. Call setFromLiveButton before build, or the getters, equals,
     * hashCode and toString on the result will throw.
     */
    public Builder() {
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull LiveVideoFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public LiveVideoFragmentArgs build() {
      // Copies the current entries, so later setter calls on this Builder do not change the
      // returned instance.
      LiveVideoFragmentArgs result = new LiveVideoFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setFromLiveButton(boolean fromLiveButton) {
      this.arguments.put("fromLiveButton", fromLiveButton);
      return this;
    }

    @SuppressWarnings("unchecked")
    public boolean getFromLiveButton() {
      return (boolean) arguments.get("fromLiveButton");
    }
  }
}
