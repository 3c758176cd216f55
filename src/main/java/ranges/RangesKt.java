/*
 * Public entry points that forward each call unchanged to the RangeUtilsKt versions.
 */
package ranges;

public final class RangesKt extends RangeUtilsKt {
    public static int maxOf(int from, int other) {
        return RangeUtilsKt.maxOf(from, other);
    }

    public static int minOf(int from, int other) {
        return RangeUtilsKt.minOf(from, other);
    }

    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return RangeUtilsKt.coerceIn(value, minimumValue, maximumValue);
    }

    /**
     * Returns a progression from [start] down to [end] in the negative direction with step -1.
     */
    public static IntProgression downTo(int start, int end) {
        return RangeUtilsKt.downTo(start, end);
    }

    /**
     * Excludes end, so until(0, 3) gives 0..2; an end of Integer.MIN_VALUE returns the shared
     * empty range, because end - 1 would overflow.
     */
    public static IntRange until(int start, int end) {
        return RangeUtilsKt.until(start, end);
    }
}
