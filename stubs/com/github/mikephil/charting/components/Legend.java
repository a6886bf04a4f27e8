// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses. It draws nothing; it keeps its custom entries, not its style.
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend {

    public enum LegendForm {
        NONE, LINE
    }

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    private List<LegendEntry> custom;
    private boolean enabled = true;

    public void setCustom(List<LegendEntry> entries) {
        custom = entries;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForm(LegendForm form) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean inside) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
