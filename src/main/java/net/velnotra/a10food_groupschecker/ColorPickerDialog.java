package net.velnotra.a10food_groupschecker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * Lets the user pick a background colour from a few swatches. Each swatch shows a sample in the
 * font colour; the current colour is marked with a check. A tap hands the colour to the listener
 * and closes the dialog; Cancel changes nothing.
 */
public class ColorPickerDialog {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /** Global.bgColors are added before these. */
    private static final int[] MORE_COLORS = {
            Color.rgb(0, 160, 0), Color.rgb(0, 160, 160), Color.rgb(128, 64, 0),
            Color.rgb(96, 96, 96), Color.rgb(230, 200, 0), Color.rgb(0, 0, 160), Color.BLACK};

    private final AlertDialog dialog;

    public ColorPickerDialog(Context context, final OnColorSelectedListener listener, int initialBg, int fontColor) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (4 * density);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setPadding(4 * margin, 4 * margin, 4 * margin, 0);

        dialog = new AlertDialog.Builder(context)
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        int[] colors = new int[Global.bgColors.length + MORE_COLORS.length];
        System.arraycopy(Global.bgColors, 0, colors, 0, Global.bgColors.length);
        System.arraycopy(MORE_COLORS, 0, colors, Global.bgColors.length, MORE_COLORS.length);
        for (final int color : colors) {
            TextView swatch = new TextView(context);
            swatch.setBackgroundColor(color);
            swatch.setTextColor(fontColor);
            swatch.setGravity(Gravity.CENTER);
            swatch.setText(color == initialBg ? "\u2713" : "A");
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorSelected(color);
                    dialog.dismiss();
                }
            });
            grid.addView(swatch);
        }
    }

    public void show() {
        dialog.show();
    }
}
