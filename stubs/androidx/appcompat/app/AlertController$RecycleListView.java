// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package androidx.appcompat.app;

import android.content.Context;
import android.widget.ListView;

public class AlertController$RecycleListView extends ListView {
    public AlertController$RecycleListView(Context context) {
        super(context);
    }
}
