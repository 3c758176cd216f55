/*
 * Yields the ints of an arithmetic progression from first to last by step. Iteration stops only
 * when the current value equals last, so last must be reachable from first in whole steps. For
 * example, 1, 5 and 2 give 1, 3 and 5.
 */
package ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        // An empty progression keeps next at last with hasNextValue false, so nextInt throws on
        // its first call.
        boolean notEmpty = true;
        if (step > 0) {
            if (first > last) {
                notEmpty = false;
            }
        } else if (first < last) {
            notEmpty = false;
        }
        this.hasNextValue = notEmpty;
        this.next = notEmpty ? first : last;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Reaching last returns it once and clears the flag; a further call finds the same value
        // and throws.
        if (value == this.last) {
            if (this.hasNextValue) {
                this.hasNextValue = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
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
