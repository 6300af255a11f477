/*
 * A one-method callback that hands a loaded Typeface to whoever is waiting for it.
 */
package app.font;

import android.graphics.Typeface;

/** Receives a loaded font. */
public interface FontCallback {
    void apply(Typeface typeface);
}
