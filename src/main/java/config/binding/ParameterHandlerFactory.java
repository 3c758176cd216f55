/*
 * Declares a two-method contract for parameter handling. accepts reports whether a given
 * annotation is one this factory matches. createHandler builds a ParameterHandler for one
 * parameter from the CloudConfig, the method, the parameter index and type, all of that
 * parameter's annotations, and the matched annotation.
 */
package config.binding;

import app.cloud.domain.CloudConfig;
import app.cloud.config.domain.param.ParameterHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public interface ParameterHandlerFactory {

    /**
     * check matching
     */
    boolean accepts(Annotation annotation);

    /**
     * get the parameter handler
     */
    <T> ParameterHandler<T> createHandler(
            CloudConfig cloudConfig,
            Method method,
            int parameterIndex,
            Type parameterType,
            Annotation[] parameterAnnotations,
            Annotation annotation);
}
