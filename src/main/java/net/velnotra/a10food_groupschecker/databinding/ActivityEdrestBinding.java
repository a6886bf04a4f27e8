/*
 * Binds the views of the activity_edrest layout into final fields: an ad container, up/down
 * buttons, three switches and four text views under a root LinearLayout. Callers get an instance
 * from inflate or bind, and inflate creates the view tree and hands it to bind. bind looks up each
 * required child by ID and builds the object. If a required child is absent, bind stops at the
 * first missing one and throws a NullPointerException naming its resource, so a binding only
 * exists when every field is set.
 */
package net.velnotra.a10food_groupschecker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.velnotra.a10food_groupschecker.R;

/**
 * 休業日設定画面
 */
public final class ActivityEdrestBinding implements ViewBinding {
  /** 本画面一式。 */
  @NonNull
  private final LinearLayout rootView;

  /** 広告を表示するビュー。 */
  @NonNull
  public final FrameLayout adViewContainer;

  @NonNull
  public final Button btnDown;

  @NonNull
  public final Button btnUp;

  /** 設定項目群。 */
  @NonNull
  public final LinearLayout layoutEdRest;

  /** 休業日表示スイッチ。 */
  @NonNull
  public final Switch swRest;

  /** OFFの場合の休業日引継ぎスイッチ。 */
  @NonNull
  public final Switch swRest4Future;

  /** 将来予定の休業日変更許可スイッチ。 */
  @NonNull
  public final Switch swUseFutureEdit;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  /** 対象の一週間の日付。 */
  @NonNull
  public final TextView tvDays;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ActivityEdrestBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adViewContainer,
      @NonNull Button btnDown, @NonNull Button btnUp, @NonNull LinearLayout layoutEdRest,
      @NonNull Switch swRest, @NonNull Switch swRest4Future, @NonNull Switch swUseFutureEdit,
      @NonNull TextView tv1, @NonNull TextView tv2, @NonNull TextView tv3,
      @NonNull TextView tvDays) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.btnDown = btnDown;
    this.btnUp = btnUp;
    this.layoutEdRest = layoutEdRest;
    this.swRest = swRest;
    this.swRest4Future = swRest4Future;
    this.swUseFutureEdit = swUseFutureEdit;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tvDays = tvDays;
  }

  /**
   * Returns the same LinearLayout object that is also exposed as layoutEdRest.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEdrestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEdrestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent only so layout params are taken from it; the view is attached separately
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_edrest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEdrestBinding bind(@NonNull View rootView) {
    int id;
    // In this labelled block, each failed lookup breaks out while id still holds the ID searched
    // last, so the message names the first view missing in this order.
    missingId: {
      id = R.id.ad_view_container;
      FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.btnDown;
      Button btnDown = ViewBindings.findChildViewById(rootView, id);
      if (btnDown == null) {
        break missingId;
      }

      id = R.id.btnUp;
      Button btnUp = ViewBindings.findChildViewById(rootView, id);
      if (btnUp == null) {
        break missingId;
      }

      // The root itself serves as layoutEdRest, so there is no lookup here; a root that is not a
      // LinearLayout fails with ClassCastException.
      LinearLayout layoutEdRest = (LinearLayout) rootView;

      id = R.id.swRest;
      Switch swRest = ViewBindings.findChildViewById(rootView, id);
      if (swRest == null) {
        break missingId;
      }

      id = R.id.swRest4Future;
      Switch swRest4Future = ViewBindings.findChildViewById(rootView, id);
      if (swRest4Future == null) {
        break missingId;
      }

      id = R.id.swUseFutureEdit;
      Switch swUseFutureEdit = ViewBindings.findChildViewById(rootView, id);
      if (swUseFutureEdit == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv3;
      TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tvDays;
      TextView tvDays = ViewBindings.findChildViewById(rootView, id);
      if (tvDays == null) {
        break missingId;
      }

      return new ActivityEdrestBinding((LinearLayout) rootView, adViewContainer, btnDown, btnUp,
          layoutEdRest, swRest, swRest4Future, swUseFutureEdit, tv1, tv2, tv3, tvDays);
    }
    // getResourceName turns the numeric ID into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
