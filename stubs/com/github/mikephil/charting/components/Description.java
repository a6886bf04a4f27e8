// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses. It draws nothing.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
