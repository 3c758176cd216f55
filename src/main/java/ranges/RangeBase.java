/*
 * Empty package-private class with no members or behaviour.
 */
package ranges;

class RangeBase {
}
