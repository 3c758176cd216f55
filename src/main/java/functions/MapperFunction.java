/*
 * Declares a one-argument function type that is also a Source and can convert itself to a Mapper.
 */
package functions;

import kotlin.Function;

import kotlin.jvm.functions.Function1;

public interface MapperFunction<T, R> extends Function1<T, R>, Source<R> {

    public R get(T d);

    Mapper<T, R> toTransformer();

    public interface Mapper<T, R> extends Function, Function1 {
    }
}
