/*
 * Prints a few int ranges and progressions from the ranges package with the values each yields,
 * then maxOf, minOf and coerceIn results.
 */
package example;

import org.junit.Test;

import ranges.IntProgression;
import ranges.IntRange;
import ranges.RangesKt;

/** Builds a few ranges and prints what they hold. */
public class RangesExample {

    /**
     * Walks the progression and joins the values with ", ", so an empty progression prints [].
     */
    private static String values(IntProgression progression) {
        StringBuilder out = new StringBuilder();
        for (int value : progression) {
            out.append(out.length() == 0 ? "" : ", ").append(value);
        }
        return "[" + out + "]";
    }

    @Test
    public void run() {
        System.out.println("IntRange(1, 4) = " + new IntRange(1, 4) + " -> " + values(new IntRange(1, 4)));
        System.out.println("until(0, 5) -> " + values(RangesKt.until(0, 5)));
        System.out.println("downTo(5, 3) = " + RangesKt.downTo(5, 3) + " -> " + values(RangesKt.downTo(5, 3)));
        // Start is below end, to print what isEmpty answers for downTo given that order.
        System.out.println("downTo(3, 5) empty: " + RangesKt.downTo(3, 5).isEmpty());
        System.out.println("maxOf(3, 7) = " + RangesKt.maxOf(3, 7) + ", minOf(3, 7) = " + RangesKt.minOf(3, 7)
                + ", coerceIn(12, 1, 9) = " + RangesKt.coerceIn(12, 1, 9));
    }
}
