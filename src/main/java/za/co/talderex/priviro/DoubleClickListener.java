/*
 * Treats a click under 300 ms after the previous one as a double click.
 */
package za.co.talderex.priviro;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    long lastClickTime = 0;
    final int DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
            onDoubleClick(v);
        } else {
            clicked(v);
        }
        // Updated on every click, so clicks at 1000 and 1200 ms fire clicked, then onDoubleClick.
        lastClickTime = clickTime;
    }

    abstract void clicked (View v);

    abstract void onDoubleClick(View v);
}
