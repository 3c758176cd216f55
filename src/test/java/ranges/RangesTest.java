/*
 * Checks integer ranges and progressions and the max, min and coerce helpers; values() collects
 * what a for-each loop yields.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RangesTest {

    private static List<Integer> values(IntProgression progression) {
        List<Integer> list = new ArrayList<>();
        for (int value : progression) {
            list.add(value);
        }
        return list;
    }

    @Test
    public void rangesIterateTheirValues() {
        assertEquals(Arrays.asList(1, 2, 3, 4), values(new IntRange(1, 4)));
        // until leaves out its end, so 0 until 5 stops at 4.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), values(RangesKt.until(0, 5)));
        assertEquals(Arrays.asList(5, 4, 3), values(RangesKt.downTo(5, 3)));
        assertEquals("1..4", new IntRange(1, 4).toString());
    }

    @Test
    public void emptyRangesAreEmptyEqualAndHashAlike() {
        // An exclusive end of Integer.MIN_VALUE has no value below it, yet it still gives an empty
        // range.
        assertTrue(RangesKt.until(7, Integer.MIN_VALUE).isEmpty());
        assertTrue(values(RangesKt.downTo(3, 5)).isEmpty());
        assertTrue(values(new IntRange(5, 3)).isEmpty());
        // Empty ranges equal the shared empty one and hash alike whatever their bounds, as 5..3
        // and 9..0 show.
        assertEquals(new IntRange(5, 3), IntRange.Companion.getEmpty());
        assertEquals(new IntRange(5, 3).hashCode(), new IntRange(9, 0).hashCode());
        assertNotEquals(new IntRange(1, 4), new IntRange(1, 5));
        // Both ends are inclusive, so 4..4 holds one value.
        assertFalse(new IntRange(4, 4).isEmpty());
    }

    @Test
    public void progressionEndsOnTheLastReachableValue() {
        IntProgression progression = IntProgression.Companion.fromClosedRange(1, 10, 4);
        // Steps of 4 from 1 reach 1, 5 and 9; 13 would pass 10, so last is 9.
        assertEquals(9, progression.getLast());
        assertEquals(Arrays.asList(1, 5, 9), values(progression));
        // A negative step counts down through 10, 7 and 4; the next value, 1, would fall below 3.
        assertEquals(Arrays.asList(10, 7, 4), values(IntProgression.Companion.fromClosedRange(10, 3, -3)));
    }

    @Test
    public void maxMinAndCoerceIn() {
        assertEquals(7, RangesKt.maxOf(3, 7));
        assertEquals(3, RangesKt.minOf(3, 7));
        assertEquals(5, RangesKt.coerceIn(5, 1, 9));
        assertEquals(1, RangesKt.coerceIn(-2, 1, 9));
        assertEquals(9, RangesKt.coerceIn(12, 1, 9));
        // A lower bound above the upper one is refused.
        assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(5, 9, 1));
    }
}
