/*
 * An inclusive int range with step 1. All empty ranges (first greater than last) are treated as
 * one value by equals and hashCode.
 */
package ranges;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {

    public static final Companion Companion = new Companion();

    /**
     * 1..0 has first greater than last, so it is empty.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final class Companion {
        public IntRange getEmpty() {
            return IntRange.EMPTY;
        }

        private Companion() {
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Any two empty ranges are equal whatever their bounds; for example, 5..2 equals 1..0.
            if (isEmpty() && ((IntRange) obj).isEmpty()) {
                return true;
            }
            return (getFirst() == ((IntRange) obj).getFirst() && getLast() == ((IntRange) obj).getLast());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns the same hash for every empty range, which keeps it consistent with equals.
        if (isEmpty()) return -1;

        // For example, 2..5 hashes to 31*2+5 = 67.
        return (31 * getFirst() + getLast());
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    public Integer getLastValue() {
        return getLast();
    }

    public Integer getFirstValue() {
        return getFirst();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }
}
