/*
 * Packages the navigation arguments for an interstitial screen: a required Video plus four
 * optional values, each with a default. The defaults are drmInfo null, isFromDynamicLink false,
 * showCVId -1 and categorySlug null. fromBundle and fromSavedStateHandle fill every key, using the
 * default when a key is absent. toBundle and toSavedStateHandle write every key back, using the
 * same defaults for any key the map lacks, so a round trip keeps each value. The Builder holds its
 * own map, and build copies it into a new instance.
 */
package com.peldatra.turner.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import com.peldatra.core.poko.Video;
import com.peldatra.exolibrary.DrmInfo;

import java.io.Serializable;
import java.util.HashMap;

public class InterstitialFragmentArgs implements NavArgs {
  /**
   * Keys are the argument names as literal strings. Primitive values are stored boxed, as Boolean
   * and Integer, and the getters unbox them.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance used only by the factories, which store every key before returning it.
   */
  private InterstitialFragmentArgs() {
  }

  /**
   * Takes a copy of the Builder's entries, so later Builder edits do not show up here.
   */
  @SuppressWarnings("unchecked")
  private InterstitialFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  public static InterstitialFragmentArgs fromBundle(@NonNull Bundle bundle) {
    InterstitialFragmentArgs __result = new InterstitialFragmentArgs();
    // The class loader must be set before any get, so Video and DrmInfo, the app's own types, can
    // be unparcelled.
    bundle.setClassLoader(InterstitialFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("video")) {
      // Video has to be Parcelable or Serializable to travel in a bundle. Otherwise reading fails
      // with UnsupportedOperationException, even when the key exists.
      if (Parcelable.class.isAssignableFrom(Video.class) || Serializable.class.isAssignableFrom(Video.class)) {
        Video video;
        video = (Video) bundle.get("video");
        if (video == null) {
          throw new IllegalArgumentException("Argument \"video\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("video", video);
      } else {
        throw new UnsupportedOperationException(Video.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // video has no default, so a bundle without it cannot produce an instance.
      throw new IllegalArgumentException("Required argument \"video\" is missing and does not have an android:defaultValue");
    }
    // Unlike video, a stored null drmInfo is accepted. The type check runs only when the key is
    // present.
    if (bundle.containsKey("drmInfo")) {
      DrmInfo drmInfo;
      if (Parcelable.class.isAssignableFrom(DrmInfo.class) || Serializable.class.isAssignableFrom(DrmInfo.class)) {
        drmInfo = (DrmInfo) bundle.get("drmInfo");
        __result.arguments.put("drmInfo", drmInfo);
      } else {
        throw new UnsupportedOperationException(DrmInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.arguments.put("drmInfo", null);
    }
    if (bundle.containsKey("isFromDynamicLink")) {
      boolean isFromDynamicLink;
      // Bundle.getBoolean yields false when the stored value is not a boolean, which matches the
      // default used when the key is absent.
      isFromDynamicLink = bundle.getBoolean("isFromDynamicLink");
      __result.arguments.put("isFromDynamicLink", isFromDynamicLink);
    } else {
      __result.arguments.put("isFromDynamicLink", false);
    }
    if (bundle.containsKey("showCVId")) {
      int showCVId;
      showCVId = bundle.getInt("showCVId");
      __result.arguments.put("showCVId", showCVId);
    } else {
      // A bundle with no showCVId gives -1 from getShowCVId.
      __result.arguments.put("showCVId", -1);
    }
    if (bundle.containsKey("categorySlug")) {
      String categorySlug;
      categorySlug = bundle.getString("categorySlug");
      __result.arguments.put("categorySlug", categorySlug);
    } else {
      __result.arguments.put("categorySlug", null);
    }
    return __result;
  }

  @NonNull
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static InterstitialFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    // Follows the same defaults as fromBundle. The handle returns typed values, so no class-loader
    // or Parcelable check is needed.
    InterstitialFragmentArgs __result = new InterstitialFragmentArgs();
    if (savedStateHandle.contains("video")) {
      Video video;
      video = savedStateHandle.get("video");
      if (video == null) {
        throw new IllegalArgumentException("Argument \"video\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("video", video);
    } else {
      throw new IllegalArgumentException("Required argument \"video\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("drmInfo")) {
      DrmInfo drmInfo;
      drmInfo = savedStateHandle.get("drmInfo");
      __result.arguments.put("drmInfo", drmInfo);
    } else {
      __result.arguments.put("drmInfo", null);
    }
    if (savedStateHandle.contains("isFromDynamicLink")) {
      boolean isFromDynamicLink;
      // Assigning to a primitive unboxes the handle's value, so a key present with a null value
      // throws NullPointerException here. The same holds for showCVId below.
      isFromDynamicLink = savedStateHandle.get("isFromDynamicLink");
      __result.arguments.put("isFromDynamicLink", isFromDynamicLink);
    } else {
      __result.arguments.put("isFromDynamicLink", false);
    }
    if (savedStateHandle.contains("showCVId")) {
      int showCVId;
      showCVId = savedStateHandle.get("showCVId");
      __result.arguments.put("showCVId", showCVId);
    } else {
      __result.arguments.put("showCVId", -1);
    }
    if (savedStateHandle.contains("categorySlug")) {
      String categorySlug;
      categorySlug = savedStateHandle.get("categorySlug");
      __result.arguments.put("categorySlug", categorySlug);
    } else {
      __result.arguments.put("categorySlug", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Video getVideo() {
    return (Video) arguments.get("video");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public DrmInfo getDrmInfo() {
    return (DrmInfo) arguments.get("drmInfo");
  }

  /**
   * The key must be present. The factories always store it, but a Builder has to call
   * setIsFromDynamicLink first, because an absent key unboxes null and throws
   * NullPointerException.
   */
  @SuppressWarnings("unchecked")
  public boolean getIsFromDynamicLink() {
    return (boolean) arguments.get("isFromDynamicLink");
  }

  /**
   * Same precondition as getIsFromDynamicLink: an absent showCVId unboxes null and throws.
   * Builders must call setShowCVId before build if this getter, equals, hashCode or toString will
   * run.
   */
  @SuppressWarnings("unchecked")
  public int getShowCVId() {
    return (int) arguments.get("showCVId");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getCategorySlug() {
    return (String) arguments.get("categorySlug");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("video")) {
      Video video = (Video) arguments.get("video");
      // A null video takes the Parcelable branch, and putParcelable stores null. Otherwise Video's
      // declared interface picks putParcelable or putSerializable.
      if (Parcelable.class.isAssignableFrom(Video.class) || video == null) {
        __result.putParcelable("video", Parcelable.class.cast(video));
      } else if (Serializable.class.isAssignableFrom(Video.class)) {
        __result.putSerializable("video", Serializable.class.cast(video));
      } else {
        throw new UnsupportedOperationException(Video.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("drmInfo")) {
      DrmInfo drmInfo = (DrmInfo) arguments.get("drmInfo");
      // The same interface-based choice as for video. A null drmInfo is written through
      // putParcelable.
      if (Parcelable.class.isAssignableFrom(DrmInfo.class) || drmInfo == null) {
        __result.putParcelable("drmInfo", Parcelable.class.cast(drmInfo));
      } else if (Serializable.class.isAssignableFrom(DrmInfo.class)) {
        __result.putSerializable("drmInfo", Serializable.class.cast(drmInfo));
      } else {
        throw new UnsupportedOperationException(DrmInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // An absent drmInfo is still written as a null entry, so the key exists in the bundle for
      // fromBundle to find.
      __result.putSerializable("drmInfo", null);
    }
    // The defaults written here for absent keys (false, -1 and null below) are the same as those
    // fromBundle applies, so a round trip through the bundle leaves each value unchanged.
    if (arguments.containsKey("isFromDynamicLink")) {
      boolean isFromDynamicLink = (boolean) arguments.get("isFromDynamicLink");
      __result.putBoolean("isFromDynamicLink", isFromDynamicLink);
    } else {
      __result.putBoolean("isFromDynamicLink", false);
    }
    if (arguments.containsKey("showCVId")) {
      int showCVId = (int) arguments.get("showCVId");
      __result.putInt("showCVId", showCVId);
    } else {
      __result.putInt("showCVId", -1);
    }
    if (arguments.containsKey("categorySlug")) {
      String categorySlug = (String) arguments.get("categorySlug");
      __result.putString("categorySlug", categorySlug);
    } else {
      __result.putString("categorySlug", null);
    }
    return __result;
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("video")) {
      Video video = (Video) arguments.get("video");
      // Mirrors toBundle, but the handle takes objects directly. The casts only check that the
      // value matches the interface chosen.
      if (Parcelable.class.isAssignableFrom(Video.class) || video == null) {
        __result.set("video", Parcelable.class.cast(video));
      } else if (Serializable.class.isAssignableFrom(Video.class)) {
        __result.set("video", Serializable.class.cast(video));
      } else {
        throw new UnsupportedOperationException(Video.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("drmInfo")) {
      DrmInfo drmInfo = (DrmInfo) arguments.get("drmInfo");
      if (Parcelable.class.isAssignableFrom(DrmInfo.class) || drmInfo == null) {
        __result.set("drmInfo", Parcelable.class.cast(drmInfo));
      } else if (Serializable.class.isAssignableFrom(DrmInfo.class)) {
        __result.set("drmInfo", Serializable.class.cast(drmInfo));
      } else {
        throw new UnsupportedOperationException(DrmInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.set("drmInfo", null);
    }
    if (arguments.containsKey("isFromDynamicLink")) {
      boolean isFromDynamicLink = (boolean) arguments.get("isFromDynamicLink");
      __result.set("isFromDynamicLink", isFromDynamicLink);
    } else {
      __result.set("isFromDynamicLink", false);
    }
    if (arguments.containsKey("showCVId")) {
      int showCVId = (int) arguments.get("showCVId");
      __result.set("showCVId", showCVId);
    } else {
      __result.set("showCVId", -1);
    }
    if (arguments.containsKey("categorySlug")) {
      String categorySlug = (String) arguments.get("categorySlug");
      __result.set("categorySlug", categorySlug);
    } else {
      __result.set("categorySlug", null);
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
    InterstitialFragmentArgs that = (InterstitialFragmentArgs) object;
    // Each key must be present in both instances or in neither, and values are compared
    // null-safely. Primitives are compared with the unboxed getters, so equals also requires
    // isFromDynamicLink and showCVId to be set.
    if (arguments.containsKey("video") != that.arguments.containsKey("video")) {
      return false;
    }
    if (getVideo() != null ? !getVideo().equals(that.getVideo()) : that.getVideo() != null) {
      return false;
    }
    if (arguments.containsKey("drmInfo") != that.arguments.containsKey("drmInfo")) {
      return false;
    }
    if (getDrmInfo() != null ? !getDrmInfo().equals(that.getDrmInfo()) : that.getDrmInfo() != null) {
      return false;
    }
    if (arguments.containsKey("isFromDynamicLink") != that.arguments.containsKey("isFromDynamicLink")) {
      return false;
    }
    if (getIsFromDynamicLink() != that.getIsFromDynamicLink()) {
      return false;
    }
    if (arguments.containsKey("showCVId") != that.arguments.containsKey("showCVId")) {
      return false;
    }
    if (getShowCVId() != that.getShowCVId()) {
      return false;
    }
    if (arguments.containsKey("categorySlug") != that.arguments.containsKey("categorySlug")) {
      return false;
    }
    if (getCategorySlug() != null ? !getCategorySlug().equals(that.getCategorySlug()) : that.getCategorySlug() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds the five fields with the multiplier 31, using int arithmetic that wraps on overflow.
    // With drmInfo and categorySlug null, isFromDynamicLink false and showCVId -1, a video hash v
    // gives 28629120 + 923521·v.
    int result = 1;
    result = 31 * result + (getVideo() != null ? getVideo().hashCode() : 0);
    result = 31 * result + (getDrmInfo() != null ? getDrmInfo().hashCode() : 0);
    result = 31 * result + (getIsFromDynamicLink() ? 1 : 0);
    result = 31 * result + getShowCVId();
    result = 31 * result + (getCategorySlug() != null ? getCategorySlug().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "InterstitialFragmentArgs{"
        + "video=" + getVideo()
        + ", drmInfo=" + getDrmInfo()
        + ", isFromDynamicLink=" + getIsFromDynamicLink()
        + ", showCVId=" + getShowCVId()
        + ", categorySlug=" + getCategorySlug()
        + "}";
  }

  /**
   * Builder(Video) stores only video. The four optional keys stay absent until their setters run,
   * so the defaults the factories apply are not filled in here.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull Video video) {
      if (video == null) {
        throw new IllegalArgumentException("Argument \"video\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("video", video);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull InterstitialFragmentArgs original) {
      // Starts from a copy of an existing instance, which already holds all five keys if a factory
      // made it.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public InterstitialFragmentArgs build() {
      // Each call copies the current entries, so one Builder can produce several independent
      // instances.
      InterstitialFragmentArgs result = new InterstitialFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setVideo(@NonNull Video video) {
      if (video == null) {
        throw new IllegalArgumentException("Argument \"video\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("video", video);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setDrmInfo(@Nullable DrmInfo drmInfo) {
      // A null value is stored as is, and getDrmInfo reads it back the same as the absent default.
      this.arguments.put("drmInfo", drmInfo);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setIsFromDynamicLink(boolean isFromDynamicLink) {
      this.arguments.put("isFromDynamicLink", isFromDynamicLink);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setShowCVId(int showCVId) {
      // Any int is accepted, including -1, the value fromBundle uses when showCVId is absent.
      this.arguments.put("showCVId", showCVId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setCategorySlug(@Nullable String categorySlug) {
      this.arguments.put("categorySlug", categorySlug);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Video getVideo() {
      return (Video) arguments.get("video");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public DrmInfo getDrmInfo() {
      return (DrmInfo) arguments.get("drmInfo");
    }

    /**
     * Throws NullPointerException if setIsFromDynamicLink has not been called on this Builder and
     * it was not built from an instance.
     */
    @SuppressWarnings("unchecked")
    public boolean getIsFromDynamicLink() {
      return (boolean) arguments.get("isFromDynamicLink");
    }

    @SuppressWarnings("unchecked")
    public int getShowCVId() {
      return (int) arguments.get("showCVId");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getCategorySlug() {
      return (String) arguments.get("categorySlug");
    }
  }
}
