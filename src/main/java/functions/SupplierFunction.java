package functions;

import kotlin.Function;

import kotlin.jvm.functions.Function0;

/**
 * Declares a zero-argument function type that is also a Source and can convert itself to a
 * Supplier.
 */
public interface SupplierFunction<R> extends Function0<R>, Source<R> {

    public R get();

    Supplier<R> toProvider();

    public interface Supplier<R> extends Function, Function0 {
    }
}
