package app.view;

import java.util.WeakHashMap;

/** Running animators by view. */
public final class ViewRegistry {
    public static final WeakHashMap animatorMap = new WeakHashMap();
}
