/*
 * Binds the root LinearLayout, ad container, number picker and two text views of the
 * activity_firstdayofweek layout into final fields. inflate builds the view tree and passes it to
 * bind. bind looks up each required child by ID in a fixed order and throws a NullPointerException
 * naming the first one it cannot find.
 */
package net.velnotra.a10food_groupschecker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.velnotra.a10food_groupschecker.R;

/**
 * 週初めの日付設定画面
 */
public final class ActivityFirstdayofweekBinding implements ViewBinding {
  /** 本画面一式。 */
  @NonNull
  private final LinearLayout rootView;

  /** 広告を表示するビュー。 */
  @NonNull
  public final FrameLayout adViewContainer;

  /** 設定項目群。 */
  @NonNull
  public final LinearLayout layoutFdoWeek;

  /** 日の選択ピッカー。 */
  @NonNull
  public final NumberPicker numberPicker;

  /** 注意文。 */
  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView tv1;

  /**
   * Reached only from bind, once every lookup has returned a view.
   */
  private ActivityFirstdayofweekBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout adViewContainer, @NonNull LinearLayout layoutFdoWeek,
      @NonNull NumberPicker numberPicker, @NonNull TextView textView5, @NonNull TextView tv1) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.layoutFdoWeek = layoutFdoWeek;
    this.numberPicker = numberPicker;
    this.textView5 = textView5;
    this.tv1 = tv1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFirstdayofweekBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root carries no container layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFirstdayofweekBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView, so bind receives the inflated root whether or not
    // it was added to the parent.
    View root = inflater.inflate(R.layout.activity_firstdayofweek, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFirstdayofweekBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks out of this block with id set to the lookup that failed, and the
    // code after the block reports that ID.
    missingId: {
      id = R.id.ad_view_container;
      FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // layoutFdoWeek is the root view cast, so it and rootView are one object.
      LinearLayout layoutFdoWeek = (LinearLayout) rootView;

      id = R.id.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      return new ActivityFirstdayofweekBinding((LinearLayout) rootView, adViewContainer,
          layoutFdoWeek, numberPicker, textView5, tv1);
    }
    // For example, if numberPicker is missing, textView5 and tv1 are never searched and the
    // message names numberPicker's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
