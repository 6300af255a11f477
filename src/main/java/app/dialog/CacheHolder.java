/*
 * A shared synchronized string map. Hashtable rejects null keys and null values.
 */
package app.dialog;

import java.util.Hashtable;

/** Marks kept while the app runs. */
public final class CacheHolder {
    public static final Hashtable<String, String> cache = new Hashtable<>();
}
