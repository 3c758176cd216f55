package functions;

import stdlib.jvm.functions.NullaryFunction;

/**
 * Zero-argument function; get takes no input and yields an R.
 */
public interface SupplierFunction<R> extends NullaryFunction<R>, Source<R> {

    public R get();

    Supplier<R> toProvider();

    public interface Supplier<R> extends Function, NullaryFunction {
    }
}
