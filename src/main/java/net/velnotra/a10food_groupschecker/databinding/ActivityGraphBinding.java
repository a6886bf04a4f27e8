/*
 * Binds the activity_graph layout into final fields: a root LinearLayout with an ad container, a
 * BarChart2, an MPAndroidChart LineChart and six text views for dates, period and user name.
 * inflate creates the tree and passes it to bind, which resolves the nine required children by ID
 * in turn. The first ID that cannot be found ends the lookups and is reported through a
 * NullPointerException carrying its resource name. A binding object therefore exists only when all
 * nine were found.
 */
package net.velnotra.a10food_groupschecker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;

import net.velnotra.a10food_groupschecker.BarChart2;
import net.velnotra.a10food_groupschecker.R;

/**
 * グラフ画面
 */
public final class ActivityGraphBinding implements ViewBinding {
  /** 本画面一式。 */
  @NonNull
  private final LinearLayout rootView;

  /** 広告を表示するビュー。 */
  @NonNull
  public final FrameLayout adViewContainer;

  /** パーセント表示のグラフ。 */
  @NonNull
  public final BarChart2 chart1;

  /** ユーザー割合グラフ。 */
  @NonNull
  public final LineChart chart2;

  /** 設定項目群。 */
  @NonNull
  public final LinearLayout layoutGraph;

  /** 表示対象期間右端。 */
  @NonNull
  public final TextView textViewDateE;

  /** 割合表示対象期間右端。 */
  @NonNull
  public final TextView textViewDateE2;

  /** 表示対象期間左端。 */
  @NonNull
  public final TextView textViewDateS;

  /** 割合表示対象期間左端。 */
  @NonNull
  public final TextView textViewDateS2;

  /** 対象期間。 */
  @NonNull
  public final TextView textViewPeriod;

  /** 対象ユーザー名。 */
  @NonNull
  public final TextView textViewUserName;

  /**
   * Only bind calls this, and it passes views that were all checked for null.
   */
  private ActivityGraphBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adViewContainer,
      @NonNull BarChart2 chart1, @NonNull LineChart chart2, @NonNull LinearLayout layoutGraph,
      @NonNull TextView textViewDateE, @NonNull TextView textViewDateE2,
      @NonNull TextView textViewDateS, @NonNull TextView textViewDateS2,
      @NonNull TextView textViewPeriod, @NonNull TextView textViewUserName) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.chart1 = chart1;
    this.chart2 = chart2;
    this.layoutGraph = layoutGraph;
    this.textViewDateE = textViewDateE;
    this.textViewDateE2 = textViewDateE2;
    this.textViewDateS = textViewDateS;
    this.textViewDateS2 = textViewDateS2;
    this.textViewPeriod = textViewPeriod;
    this.textViewUserName = textViewUserName;
  }

  /**
   * rootView and layoutGraph refer to the same view, so a change made through one shows through
   * the other.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGraphBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens below, so bind always
    // receives the inflated root itself.
    View root = inflater.inflate(R.layout.activity_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGraphBinding bind(@NonNull View rootView) {
    int id;
    // In this labelled block, each failed lookup breaks out while id still holds the ID just
    // searched.
    missingId: {
      id = R.id.ad_view_container;
      FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.chart1;
      // If the view under this ID is of another class, the assignment throws ClassCastException
      // instead of breaking out of the block.
      BarChart2 chart1 = ViewBindings.findChildViewById(rootView, id);
      if (chart1 == null) {
        break missingId;
      }

      id = R.id.chart2;
      LineChart chart2 = ViewBindings.findChildViewById(rootView, id);
      if (chart2 == null) {
        break missingId;
      }

      // layoutGraph needs no lookup because it is the root cast to LinearLayout; a root of another
      // class fails here.
      LinearLayout layoutGraph = (LinearLayout) rootView;

      id = R.id.textView_date_e;
      TextView textViewDateE = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateE == null) {
        break missingId;
      }

      id = R.id.textView_date_e2;
      TextView textViewDateE2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateE2 == null) {
        break missingId;
      }

      id = R.id.textView_date_s;
      TextView textViewDateS = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateS == null) {
        break missingId;
      }

      id = R.id.textView_date_s2;
      TextView textViewDateS2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateS2 == null) {
        break missingId;
      }

      id = R.id.textView_period;
      TextView textViewPeriod = ViewBindings.findChildViewById(rootView, id);
      if (textViewPeriod == null) {
        break missingId;
      }

      id = R.id.textViewUserName;
      TextView textViewUserName = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserName == null) {
        break missingId;
      }

      return new ActivityGraphBinding((LinearLayout) rootView, adViewContainer, chart1, chart2,
          layoutGraph, textViewDateE, textViewDateE2, textViewDateS, textViewDateS2, textViewPeriod,
          textViewUserName);
    }
    // Converts the failed ID into its full resource name; a missing chart2, for example, gives a
    // name ending in id/chart2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
