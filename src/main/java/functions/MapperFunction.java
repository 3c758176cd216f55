package functions;

import stdlib.jvm.functions.UnaryFunction;

/**
 * One-argument function; get maps an input of type T to an R.
 */
public interface MapperFunction<T, R> extends UnaryFunction<T, R>, Source<R> {

    public R get(T d);

    Mapper<T, R> toTransformer();

    public interface Mapper<T, R> extends Function, UnaryFunction {
    }
}
