/*
 * Represents an arithmetic run of ints from first by step. The constructor snaps the end onto that
 * path, and emptiness, equality, hashing, text and iteration all work from first, last and step.
 */
package ranges;

/**
 * A progression of values of type `Int`: first, first + step, ... up to last, which lies on that path.
 */
public class IntProgression implements Iterable<Integer> {

    public static final Companion Companion = new Companion();

    private final int first;

    private final int last;

    private final int step;

    public IntProgression(int start, int endInclusive, int step) {
        this.first = start;
        // For 0..10 step 3, last becomes 9, the final value actually reached.
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    /** The last value reached from start in whole steps without passing end. */
    private static int lastElement(int start, int end, int step) {
        // Step 3 from 0 to 10: mod(10,3)=1 minus mod(0,3)=0 gives 1, so last is 10-1=9. Step -3
        // from 10 to 0: mod(1-0,3)=1, so last is 0+1=1. If start is at or past end, last is end,
        // and start beyond end means empty. A zero step reaches x % 0 and throws
        // ArithmeticException.
        if (step > 0) {
            return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
        }
        return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
    }

    private static int mod(int a, int b) {
        // Java's % keeps the dividend's sign; adding b maps mod(-7,3) from -1 to 2.
        int m = a % b;
        return m >= 0 ? m : m + b;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public IntProgressionIterator iterator() {
        return new IntProgressionIterator(first, last, step);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntProgression) {
            IntProgression other = (IntProgression) obj;
            // All empty progressions are equal whatever their fields, matching hashCode's -1 for
            // each of them.
            if (isEmpty() && other.isEmpty()) {
                return true;
            }
            return first == other.first && last == other.last && step == other.step;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) return -1;

        return 31 * (31 * first + last) + step;
    }

    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + -step;
    }

    public static final class Companion {
        public IntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
            return new IntProgression(rangeStart, rangeEnd, step);
        }

        private Companion() {
        }
    }
}
