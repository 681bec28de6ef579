/*
 * Moves the video screen's four navigation arguments between a Bundle and one map. fromBundle
 * reads video, drmInfo, categorySlug and showGuid in that order, and the first failing check
 * throws, so a bad video stops the rest from being read. The Builder takes the required video in
 * its constructor and sets the three optional ones, and build() copies its map. toBundle picks
 * putParcelable or putSerializable by each class's type, and fromBundle reads both kinds through
 * the untyped bundle.get.
 */
package com.peldatra.turner.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import com.peldatra.core.poko.Video;
import com.peldatra.exolibrary.DrmInfo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Arguments are kept in a map keyed by name. "video" is required and non-null. "drmInfo" and
 * "categorySlug" default to null, "showGuid" is non-null and defaults to "".
 */
public class VodVideoFragmentArgs implements NavArgs {
  /**
   * After fromBundle all four keys exist; a built instance holds video plus whatever its setters
   * added.
   */
  private final HashMap arguments = new HashMap();

  private VodVideoFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private VodVideoFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static VodVideoFragmentArgs fromBundle(@NonNull Bundle bundle) {
    VodVideoFragmentArgs __result = new VodVideoFragmentArgs();
    // Must come before get, so the classes of parcelled Video and DrmInfo values can be found when
    // the bundle is unparcelled.
    bundle.setClassLoader(VodVideoFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("video")) {
      // Tests the Video class, not the stored value, and throws UnsupportedOperationException if
      // Video implements neither interface.
      if (Parcelable.class.isAssignableFrom(Video.class) || Serializable.class.isAssignableFrom(Video.class)) {
        Video video;
        // The untyped get returns a Parcelable or a Serializable value alike; if the key holds
        // another type, the cast throws ClassCastException.
        video = (Video) bundle.get("video");
        if (video == null) {
          throw new IllegalArgumentException("Argument \"video\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("video", video);
      } else {
        throw new UnsupportedOperationException(Video.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // video has no default, so a bundle without it cannot be read at all.
      throw new IllegalArgumentException("Required argument \"video\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("drmInfo")) {
      DrmInfo drmInfo;
      if (Parcelable.class.isAssignableFrom(DrmInfo.class) || Serializable.class.isAssignableFrom(DrmInfo.class)) {
        // Unlike video, a null drmInfo is accepted and stored.
        drmInfo = (DrmInfo) bundle.get("drmInfo");
        __result.arguments.put("drmInfo", drmInfo);
      } else {
        throw new UnsupportedOperationException(DrmInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // Missing optional values are stored as explicit nulls, so every key exists after
      // fromBundle.
      __result.arguments.put("drmInfo", null);
    }
    if (bundle.containsKey("categorySlug")) {
      String categorySlug;
      categorySlug = bundle.getString("categorySlug");
      __result.arguments.put("categorySlug", categorySlug);
    } else {
      __result.arguments.put("categorySlug", null);
    }
    if (bundle.containsKey("showGuid")) {
      String showGuid;
      showGuid = bundle.getString("showGuid");
      // Present but null throws, while absent becomes the empty string; the two cases differ.
      if (showGuid == null) {
        throw new IllegalArgumentException("Argument \"showGuid\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("showGuid", showGuid);
    } else {
      __result.arguments.put("showGuid", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Video getVideo() {
    // Non-null after fromBundle or any Builder, since both reject a missing or null video.
    return (Video) arguments.get("video");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public DrmInfo getDrmInfo() {
    return (DrmInfo) arguments.get("drmInfo");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getCategorySlug() {
    return (String) arguments.get("categorySlug");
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
    if (arguments.containsKey("video")) {
      Video video = (Video) arguments.get("video");
      // A null video is written with putParcelable as null. Otherwise a Parcelable Video goes
      // through putParcelable and a Serializable one through putSerializable.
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
      // DrmInfo is Serializable and not Parcelable, so a non-null value falls to putSerializable.
      // A null value takes this first branch: Parcelable.class.cast(null) is null, and it is
      // written as a null Parcelable.
      if (Parcelable.class.isAssignableFrom(DrmInfo.class) || drmInfo == null) {
        __result.putParcelable("drmInfo", Parcelable.class.cast(drmInfo));
      } else if (Serializable.class.isAssignableFrom(DrmInfo.class)) {
        __result.putSerializable("drmInfo", Serializable.class.cast(drmInfo));
      } else {
        throw new UnsupportedOperationException(DrmInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // Keys missing from the map are still written, with null, so the output bundle always holds
      // drmInfo, categorySlug and showGuid.
      __result.putSerializable("drmInfo", null);
    }
    if (arguments.containsKey("categorySlug")) {
      String categorySlug = (String) arguments.get("categorySlug");
      __result.putString("categorySlug", categorySlug);
    } else {
      __result.putString("categorySlug", null);
    }
    if (arguments.containsKey("showGuid")) {
      String showGuid = (String) arguments.get("showGuid");
      __result.putString("showGuid", showGuid);
    } else {
      // Same default as fromBundle, so a Builder without setShowGuid round-trips to "".
      __result.putString("showGuid", "");
    }
    return __result;
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull Video video) {
      // The annotation does not stop a Java caller from passing null, so the constructor checks
      // it.
      if (video == null) {
        throw new IllegalArgumentException("Argument \"video\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("video", video);
    }

    @NonNull
    public VodVideoFragmentArgs build() {
      // Copies the map, so reusing the builder does not change arguments already built.
      VodVideoFragmentArgs result = new VodVideoFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setDrmInfo(@Nullable DrmInfo drmInfo) {
      // null is allowed and stored, and toBundle later writes it as a null value.
      this.arguments.put("drmInfo", drmInfo);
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
    public Builder setShowGuid(@NonNull String showGuid) {
      // Same rule as fromBundle: null throws, and an empty string is accepted.
      if (showGuid == null) {
        throw new IllegalArgumentException("Argument \"showGuid\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("showGuid", showGuid);
      return this;
    }
  }
}
