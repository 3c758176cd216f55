package ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

/**
 * Iterates first, first+step, ... up to last. Last must be reachable from first in whole steps,
 * since the end is detected only by equality with last.
 */
public final class IntProgressionIterator extends IntIterator {
    public IntProgressionIterator(int i, int i1, int i2) {
        this.step = i2;
        this.last = i1;
        int i3 = 1;
        if (i2 > 0) {
            if (i > i1) {
                i3 = 0;
            }
        } else if (i < i1) {
            i3 = 0;
        }
        // Empty when the direction of step points away from last, e.g. (5, 3, 1).
        this.hasNextValue = i3 != 0;
        this.next = i3 != 0 ? i : i1;
    }

    @Override
    public int nextInt() {
        int i = this.next;
        if (i == this.last) {
            if (this.hasNextValue) {
                // Clearing the flag lets the last value be returned exactly once.
                this.hasNextValue = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + i;
        }
        return i;
    }

    @Override
    public boolean hasNext() {
        return this.hasNextValue;
    }

    private final int step;

    private final int last;

    private boolean hasNextValue;

    private int next;
}
