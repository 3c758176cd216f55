/*
 * Marks function types that produce a value of type R.
 */
package functions;

import kotlin.Function;

public interface Source<R> extends Function<R> {
}
