/*
 * Scrolls a ListView by y pixels through the platform's scrollListBy.
 */
package app.scroll;

import android.widget.ListView;

public final class ListScroller {
    public static void scrollBy(ListView list, int y) {
        list.scrollListBy(y);
    }
}
