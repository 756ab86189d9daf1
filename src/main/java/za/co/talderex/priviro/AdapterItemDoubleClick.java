/*
 * Tells single item clicks from double clicks by comparing each click's time with the previous
 * click.
 */
package za.co.talderex.priviro;

import android.view.View;
import android.widget.AdapterView;

public abstract class AdapterItemDoubleClick implements AdapterView.OnItemClickListener {

    long lastClickTime = 0;
    final int DOUBLE_CLICK_TIME_DELTA = 3000;

    abstract void onDoubleClick(AdapterView<?> parent, View view, int position, long id);
    abstract void clicked(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long clickTime = System.currentTimeMillis();
        // Any two clicks under 3000 ms apart count as a double click, even on different items,
        // e.g. clicks at 1000 and 2500 ms.
        if(clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
            onDoubleClick(parent, view, position, id);
        } else {
            clicked(parent, view, position, id);
        }
        lastClickTime = clickTime;
    }

}
