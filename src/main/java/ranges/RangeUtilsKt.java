package ranges;

class RangeUtilsKt extends RangeBase {
    /**
     * Returns the specified [from] if it is greater than the specified [other] value, or the specified [other] value otherwise.
     */
    public static int maxOf(int from, int other) {
        // On a tie the first argument is returned.
        return from < other ? other : from;
    }

    /**
     * Returns the specified [from] if it is less than or equal to the specified [other] value, or the specified [other] value otherwise.
     */
    public static int minOf(int from, int other) {
        return from > other ? other : from;
    }

    /**
     * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
     *
     * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
     * @throws IllegalArgumentException if the [maximumValue] is less than the [minimumValue].
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        // The bounds are checked before the value, so an inverted range always throws, even when
        // the value lies between them.
        if (minimumValue > maximumValue) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        if (value < minimumValue) return minimumValue;
        if (value > maximumValue) return maximumValue;
        return value;
    }


    public static IntProgression downTo(int start, int end) {
        // Step -1 walks downward; downTo(5, 3) yields 5, 4, 3, and start below end gives an empty
        // progression.
        return IntProgression.Companion.fromClosedRange(start, end, -1);
    }

    public static IntRange until(int start, int end) {
        // Returning early avoids end - 1 wrapping to Integer.MAX_VALUE, since nothing lies below
        // MIN_VALUE.
        if (end <= Integer.MIN_VALUE) return IntRange.Companion.getEmpty();
        return new IntRange(start, end - 1);
    }
}
