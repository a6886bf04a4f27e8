/*
 * Binds a single table row from activity_list_row: the root TableRow, exposed as both rootView and
 * listRow, and its list_row_text TextView. inflate creates the row and passes it to bind, which
 * throws a NullPointerException naming list_row_text if that child is absent.
 */
package net.velnotra.a10food_groupschecker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.velnotra.a10food_groupschecker.R;

/**
 * リスト一覧の各行項目。
 */
public final class ActivityListRowBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TableRow listRow;

  @NonNull
  public final TextView listRowText;

  /**
   * Private; bind is the only caller, and it passes the same TableRow twice.
   */
  private ActivityListRowBinding(@NonNull TableRow rootView, @NonNull TableRow listRow,
      @NonNull TextView listRowText) {
    this.rootView = rootView;
    this.listRow = listRow;
    this.listRowText = listRowText;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the row is added separately when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListRowBinding bind(@NonNull View rootView) {
    // With only one required child there is no labelled block; this cast throws ClassCastException
    // if the root is not a TableRow.
    TableRow listRow = (TableRow) rootView;

    int id = R.id.list_row_text;
    TextView listRowText = ViewBindings.findChildViewById(rootView, id);
    if (listRowText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ActivityListRowBinding((TableRow) rootView, listRow, listRowText);
  }
}
