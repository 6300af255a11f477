// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package colors;

/** Colour maths helpers. */
public final class ColorMath {
    /** A scratch array per thread for colour space conversions. */
    public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();
}
