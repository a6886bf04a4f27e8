/*
 * Wraps the activity_list_row_sum layout, whose root is a TableRow that holds a TextView with ID
 * list_row_sum_text. inflate builds the view tree and hands its root to bind. bind casts that
 * root, looks up the text view, and then either builds the binding or throws a
 * NullPointerException that names the missing ID.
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

public final class ActivityListRowSumBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TableRow listRowSum;

  @NonNull
  public final TextView listRowSumText;

  private ActivityListRowSumBinding(@NonNull TableRow rootView, @NonNull TableRow listRowSum,
      @NonNull TextView listRowSumText) {
    this.rootView = rootView;
    this.listRowSum = listRowSum;
    this.listRowSumText = listRowSumText;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListRowSumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListRowSumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root the parent's layout params without
    // attaching it. Attaching is left to addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_list_row_sum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListRowSumBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its ID, which is then reported.
    TableRow listRowSum = (TableRow) rootView;

    int id;
    missingId: {
      id = R.id.list_row_sum_text;
      // The generic result is cast on assignment, so a view of another type under this ID throws
      // ClassCastException rather than the missing-view error.
      TextView listRowSumText = ViewBindings.findChildViewById(rootView, id);
      if (listRowSumText == null) {
        break missingId;
      }

      return new ActivityListRowSumBinding((TableRow) rootView, listRowSum, listRowSumText);
    }
    // Turns the ID into its full resource name, e.g.
    // "net.velnotra.a10food_groupschecker:id/list_row_sum_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
