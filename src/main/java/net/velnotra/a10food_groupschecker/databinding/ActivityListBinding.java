/*
 * Binds the activity_list layout into final fields. Its root LinearLayout holds an ad container,
 * an optional ad wrapper, month navigation buttons, highlight views, a table whose title row has
 * eleven heading text views, and the month and day labels. inflate creates the tree and hands it
 * to bind, which resolves every required child by ID in a fixed order. bind throws a
 * NullPointerException naming the first required child it cannot find. ad_wrap_view is the only
 * child looked up without that check, so adWrapView may be null, while every other field is
 * non-null once construction succeeds.
 */
package net.velnotra.a10food_groupschecker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.velnotra.a10food_groupschecker.R;

/**
 * 一月単位の一覧画面
 */
public final class ActivityListBinding implements ViewBinding {
  /**
   * Root of the layout; getRoot returns it, and layoutList is the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /** 広告を表示するビュー。 */
  @NonNull
  public final ConstraintLayout adViewContainer;

  /** 広告レイアウトのスペース調節用。レイアウトに無い場合はnull。 */
  @Nullable
  public final LinearLayout adWrapView;

  /** 日付行。 */
  @NonNull
  public final LinearLayout dateLayout1;

  /** 当日表示のためのハイライト表示用のビュー。 */
  @NonNull
  public final LinearLayout highlightView;

  /**
   * hlBottom, hlMiddle and hlTop are typed as plain View, so bind accepts a view of any class
   * under these IDs.
   */
  @NonNull
  public final View hlBottom;

  @NonNull
  public final View hlMiddle;

  @NonNull
  public final View hlTop;

  /** 表示月をシフトするためのボタン。 */
  @NonNull
  public final Button imageButtonNextWeek;

  /** 表示月をシフトする_戻るためのボタン。 */
  @NonNull
  public final Button imageButtonPrevWeek;

  @NonNull
  public final ImageView ivSeparator;

  /** リスト本体のレイアウト。 */
  @NonNull
  public final LinearLayout layoutList;

  /**
   * listTitle0 through listTitle9 and listTitleNote are each required; bind checks them in numeric
   * order and then the note.
   */
  @NonNull
  public final TextView listTitle0;

  @NonNull
  public final TextView listTitle1;

  @NonNull
  public final TextView listTitle2;

  @NonNull
  public final TextView listTitle3;

  @NonNull
  public final TextView listTitle4;

  @NonNull
  public final TextView listTitle5;

  @NonNull
  public final TextView listTitle6;

  @NonNull
  public final TextView listTitle7;

  @NonNull
  public final TextView listTitle8;

  @NonNull
  public final TextView listTitle9;

  @NonNull
  public final TextView listTitleNote;

  /** 一覧をテーブルビューとして指定。テーブルタイトル項目行も含む。 */
  @NonNull
  public final TableLayout tableLayout1;

  /**
   * Looked up from the root by its own ID rather than through tableLayout1, so it can be reached
   * directly.
   */
  @NonNull
  public final TableRow tableTitle;

  /** 画面上部の月表示。 */
  @NonNull
  public final TextView textViewDate2;

  /** TextView->本日を示す赤記号表示対象の曜日表示ビュー。 */
  @NonNull
  public final TextView textViewDay2;

  /**
   * Private; bind is the only caller and passes adWrapView as found, which may be null.
   */
  private ActivityListBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout adViewContainer, @Nullable LinearLayout adWrapView,
      @NonNull LinearLayout dateLayout1, @NonNull LinearLayout highlightView,
      @NonNull View hlBottom, @NonNull View hlMiddle, @NonNull View hlTop,
      @NonNull Button imageButtonNextWeek, @NonNull Button imageButtonPrevWeek,
      @NonNull ImageView ivSeparator, @NonNull LinearLayout layoutList, @NonNull TextView listTitle0,
      @NonNull TextView listTitle1, @NonNull TextView listTitle2, @NonNull TextView listTitle3,
      @NonNull TextView listTitle4, @NonNull TextView listTitle5, @NonNull TextView listTitle6,
      @NonNull TextView listTitle7, @NonNull TextView listTitle8, @NonNull TextView listTitle9,
      @NonNull TextView listTitleNote, @NonNull TableLayout tableLayout1,
      @NonNull TableRow tableTitle, @NonNull TextView textViewDate2,
      @NonNull TextView textViewDay2) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.adWrapView = adWrapView;
    this.dateLayout1 = dateLayout1;
    this.highlightView = highlightView;
    this.hlBottom = hlBottom;
    this.hlMiddle = hlMiddle;
    this.hlTop = hlTop;
    this.imageButtonNextWeek = imageButtonNextWeek;
    this.imageButtonPrevWeek = imageButtonPrevWeek;
    this.ivSeparator = ivSeparator;
    this.layoutList = layoutList;
    this.listTitle0 = listTitle0;
    this.listTitle1 = listTitle1;
    this.listTitle2 = listTitle2;
    this.listTitle3 = listTitle3;
    this.listTitle4 = listTitle4;
    this.listTitle5 = listTitle5;
    this.listTitle6 = listTitle6;
    this.listTitle7 = listTitle7;
    this.listTitle8 = listTitle8;
    this.listTitle9 = listTitle9;
    this.listTitleNote = listTitleNote;
    this.tableLayout1 = tableLayout1;
    this.tableTitle = tableTitle;
    this.textViewDate2 = textViewDate2;
    this.textViewDay2 = textViewDay2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the explicit addView attaches when asked, and bind
    // receives the root either way.
    View root = inflater.inflate(R.layout.activity_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a LinearLayout root that contains every required ID; the order of the checks below
   * decides which missing view is named.
   */
  @NonNull
  public static ActivityListBinding bind(@NonNull View rootView) {
    int id;
    // In this labelled block, a failed lookup breaks out with id naming the view just searched,
    // and the code after the block reports it.
    missingId: {
      id = R.id.ad_view_container;
      ConstraintLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // 任意のビューなので、無くてもエラーにしない
      LinearLayout adWrapView = ViewBindings.findChildViewById(rootView, R.id.ad_wrap_view);

      // id still holds ad_view_container through the optional lookup above, which is harmless
      // because that lookup never breaks out.
      id = R.id.dateLayout1;
      LinearLayout dateLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout1 == null) {
        break missingId;
      }

      id = R.id.highlightView;
      LinearLayout highlightView = ViewBindings.findChildViewById(rootView, id);
      if (highlightView == null) {
        break missingId;
      }

      id = R.id.hlBottom;
      View hlBottom = ViewBindings.findChildViewById(rootView, id);
      if (hlBottom == null) {
        break missingId;
      }

      id = R.id.hlMiddle;
      View hlMiddle = ViewBindings.findChildViewById(rootView, id);
      if (hlMiddle == null) {
        break missingId;
      }

      id = R.id.hlTop;
      View hlTop = ViewBindings.findChildViewById(rootView, id);
      if (hlTop == null) {
        break missingId;
      }

      // Both navigation views are typed Button; a view of another class under these IDs throws
      // ClassCastException rather than breaking out.
      id = R.id.imageButton_next_week;
      Button imageButtonNextWeek = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonNextWeek == null) {
        break missingId;
      }

      id = R.id.imageButton_prev_week;
      Button imageButtonPrevWeek = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonPrevWeek == null) {
        break missingId;
      }

      id = R.id.ivSeparator;
      ImageView ivSeparator = ViewBindings.findChildViewById(rootView, id);
      if (ivSeparator == null) {
        break missingId;
      }

      // layoutList is the root cast, not a lookup; a root that is not a LinearLayout throws
      // ClassCastException before any title is checked.
      LinearLayout layoutList = (LinearLayout) rootView;

      // The eleven title lookups run from list_title_0 to list_title_9 and then list_title_note.
      // If 3 and 7 are both missing, only 3 is reported.
      id = R.id.list_title_0;
      TextView listTitle0 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle0 == null) {
        break missingId;
      }

      id = R.id.list_title_1;
      TextView listTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle1 == null) {
        break missingId;
      }

      id = R.id.list_title_2;
      TextView listTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle2 == null) {
        break missingId;
      }

      id = R.id.list_title_3;
      TextView listTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle3 == null) {
        break missingId;
      }

      id = R.id.list_title_4;
      TextView listTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle4 == null) {
        break missingId;
      }

      id = R.id.list_title_5;
      TextView listTitle5 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle5 == null) {
        break missingId;
      }

      id = R.id.list_title_6;
      TextView listTitle6 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle6 == null) {
        break missingId;
      }

      id = R.id.list_title_7;
      TextView listTitle7 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle7 == null) {
        break missingId;
      }

      id = R.id.list_title_8;
      TextView listTitle8 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle8 == null) {
        break missingId;
      }

      id = R.id.list_title_9;
      TextView listTitle9 = ViewBindings.findChildViewById(rootView, id);
      if (listTitle9 == null) {
        break missingId;
      }

      id = R.id.list_title_note;
      TextView listTitleNote = ViewBindings.findChildViewById(rootView, id);
      if (listTitleNote == null) {
        break missingId;
      }

      // tableLayout1 is checked after the titles, so a missing title is reported even when the
      // table is also missing.
      id = R.id.tableLayout1;
      TableLayout tableLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout1 == null) {
        break missingId;
      }

      id = R.id.tableTitle;
      TableRow tableTitle = ViewBindings.findChildViewById(rootView, id);
      if (tableTitle == null) {
        break missingId;
      }

      id = R.id.textView_date2;
      TextView textViewDate2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate2 == null) {
        break missingId;
      }

      id = R.id.textView_day2;
      TextView textViewDay2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewDay2 == null) {
        break missingId;
      }

      // adWrapView goes in unchecked and is the only argument that can be null.
      return new ActivityListBinding((LinearLayout) rootView, adViewContainer, adWrapView,
          dateLayout1, highlightView, hlBottom, hlMiddle, hlTop, imageButtonNextWeek,
          imageButtonPrevWeek, ivSeparator, layoutList, listTitle0, listTitle1, listTitle2,
          listTitle3, listTitle4, listTitle5, listTitle6, listTitle7, listTitle8, listTitle9,
          listTitleNote, tableLayout1, tableTitle, textViewDate2, textViewDay2);
    }
    // getResourceName turns the failed numeric ID into its full resource name for the message; the
    // ID of textView_day2 gives a name ending in id/textView_day2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
