package config.binding;

import app.cloud.domain.CloudConfig;
import config.proxy.CallAdapter;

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
    <T> CallAdapter<T> createHandler(
            CloudConfig cloudConfig,
            Method method,
            int parameterIndex,
            Type parameterType,
            Annotation[] parameterAnnotations,
            Annotation annotation);
}
