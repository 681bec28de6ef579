/*
 * Packages the navigation arguments for a game screen: a required Game and an optional showSlug
 * string, both held in one untyped map keyed by argument name. fromBundle and fromSavedStateHandle
 * read those keys into a new instance. They reject a missing or null game and store showSlug as
 * null when it is absent. toBundle and toSavedStateHandle write the same keys back out. The
 * Builder fills its own map, and build copies that map into a fresh instance, so later Builder
 * changes never reach instances already built.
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

import com.peldatra.core.poko.Game;

import java.io.Serializable;
import java.util.HashMap;

public class GameFragmentArgs implements NavArgs {
  /**
   * Keys are the literal strings "game" and "showSlug". Both factories store both keys or throw,
   * so an instance they return always has both keys.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Empty instance used only by the two factory methods, which fill the map before returning it.
   */
  private GameFragmentArgs() {
  }

  /**
   * Copies the entries into this instance's own map, so the caller's map can keep changing without
   * affecting this instance.
   */
  @SuppressWarnings("unchecked")
  private GameFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  public static GameFragmentArgs fromBundle(@NonNull Bundle bundle) {
    GameFragmentArgs __result = new GameFragmentArgs();
    // The class loader must be set before any get, so the bundle can unparcel the app's own Game
    // type.
    bundle.setClassLoader(GameFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("game")) {
      // Game has to be Parcelable or Serializable to travel in a bundle. Otherwise reading is
      // refused with UnsupportedOperationException, even though the key is present.
      if (Parcelable.class.isAssignableFrom(Game.class) || Serializable.class.isAssignableFrom(Game.class)) {
        Game game;
        // bundle.get returns an untyped object, so a value of another type under "game" makes this
        // cast throw ClassCastException.
        game = (Game) bundle.get("game");
        if (game == null) {
          throw new IllegalArgumentException("Argument \"game\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("game", game);
      } else {
        throw new UnsupportedOperationException(Game.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // There is no default for game, so a bundle without the key is an error rather than a silent
      // null.
      throw new IllegalArgumentException("Required argument \"game\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("showSlug")) {
      String showSlug;
      showSlug = bundle.getString("showSlug");
      __result.arguments.put("showSlug", showSlug);
    } else {
      // An absent showSlug is stored as an explicit null, so getShowSlug returns null instead of
      // reading a missing key.
      __result.arguments.put("showSlug", null);
    }
    return __result;
  }

  @NonNull
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static GameFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    GameFragmentArgs __result = new GameFragmentArgs();
    // Follows the same rules as fromBundle, but the handle returns values already typed, so there
    // is no class-loader or Parcelable check here.
    if (savedStateHandle.contains("game")) {
      Game game;
      game = savedStateHandle.get("game");
      if (game == null) {
        throw new IllegalArgumentException("Argument \"game\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("game", game);
    } else {
      throw new IllegalArgumentException("Required argument \"game\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("showSlug")) {
      String showSlug;
      showSlug = savedStateHandle.get("showSlug");
      __result.arguments.put("showSlug", showSlug);
    } else {
      __result.arguments.put("showSlug", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Game getGame() {
    return (Game) arguments.get("game");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getShowSlug() {
    return (String) arguments.get("showSlug");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("game")) {
      Game game = (Game) arguments.get("game");
      // A null game takes the Parcelable branch, and putParcelable stores null. A non-null game
      // goes through putParcelable or putSerializable, depending on which interface Game declares.
      if (Parcelable.class.isAssignableFrom(Game.class) || game == null) {
        __result.putParcelable("game", Parcelable.class.cast(game));
      } else if (Serializable.class.isAssignableFrom(Game.class)) {
        __result.putSerializable("game", Serializable.class.cast(game));
      } else {
        throw new UnsupportedOperationException(Game.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    // showSlug is always written, as null when absent, so fromBundle on the result rebuilds the
    // same two entries.
    if (arguments.containsKey("showSlug")) {
      String showSlug = (String) arguments.get("showSlug");
      __result.putString("showSlug", showSlug);
    } else {
      __result.putString("showSlug", null);
    }
    return __result;
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("game")) {
      Game game = (Game) arguments.get("game");
      if (Parcelable.class.isAssignableFrom(Game.class) || game == null) {
        __result.set("game", Parcelable.class.cast(game));
      } else if (Serializable.class.isAssignableFrom(Game.class)) {
        __result.set("game", Serializable.class.cast(game));
      } else {
        throw new UnsupportedOperationException(Game.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("showSlug")) {
      String showSlug = (String) arguments.get("showSlug");
      __result.set("showSlug", showSlug);
    } else {
      __result.set("showSlug", null);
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
    GameFragmentArgs that = (GameFragmentArgs) object;
    if (arguments.containsKey("game") != that.arguments.containsKey("game")) {
      return false;
    }
    // Values are compared null-safely, and each key must be present in both instances or in
    // neither.
    if (getGame() != null ? !getGame().equals(that.getGame()) : that.getGame() != null) {
      return false;
    }
    if (arguments.containsKey("showSlug") != that.arguments.containsKey("showSlug")) {
      return false;
    }
    if (getShowSlug() != null ? !getShowSlug().equals(that.getShowSlug()) : that.getShowSlug() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Nulls count as 0. With showSlug null and a game hash g, the result is 31*(31*1+g)+0 =
    // 961+31g.
    result = 31 * result + (getGame() != null ? getGame().hashCode() : 0);
    result = 31 * result + (getShowSlug() != null ? getShowSlug().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "GameFragmentArgs{"
        + "game=" + getGame()
        + ", showSlug=" + getShowSlug()
        + "}";
  }

  /**
   * Because build does no validation, the guarantee that game is set comes from the constructors
   * and setGame, which both throw on null.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull Game game) {
      if (game == null) {
        throw new IllegalArgumentException("Argument \"game\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("game", game);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull GameFragmentArgs original) {
      // Starts from a copy of an existing instance's entries, so edits here leave the original
      // untouched.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public GameFragmentArgs build() {
      // Each call copies the current entries, so one Builder can produce several independent
      // instances.
      GameFragmentArgs result = new GameFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setGame(@NonNull Game game) {
      if (game == null) {
        throw new IllegalArgumentException("Argument \"game\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("game", game);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setShowSlug(@Nullable String showSlug) {
      // A null value is stored as is, and it reads back the same as never calling this setter.
      this.arguments.put("showSlug", showSlug);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Game getGame() {
      return (Game) arguments.get("game");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getShowSlug() {
      return (String) arguments.get("showSlug");
    }
  }
}
