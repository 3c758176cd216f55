/*
 * Reflection helpers for service method types and argument errors, plus a check that the network
 * status is not none.
 */
package app.cloud.config.domain.util

import android.content.Context
import app.cloud.domain.ConfigController.NetworkStatusKey
import app.cloud.domain.NetworkType
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

object ConfigUtils {

    /**
     * Reduces any Type to a Class. A generic array becomes the class of a zero-length array of its
     * raw component, a type variable becomes Object, and a wildcard uses its first upper bound;
     * for example, List<? extends Shop>[] gives List[].
     */
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is TypeVariable<*> -> Any::class.java
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <$type> is of type ${type.javaClass.name}")
    }

    /**
     * Gives the type argument at index, swapping a wildcard for its first upper bound. For
     * Map<String, ? extends Shop>, index 1 gives Shop and index 2 throws.
     */
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        if (index < 0 || index >= types.size) {
            throw IllegalArgumentException("Index $index not in range [0,${types.size}) for $type")
        }
        val paramType = types[index]
        return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
    }

    /** 类型中任何位置含有类型变量或通配符 */
    fun containsTypeVariable(type: Type?): Boolean = when (type) {
        is TypeVariable<*>, is WildcardType -> true
        is ParameterizedType -> type.actualTypeArguments.any { containsTypeVariable(it) }
        is GenericArrayType -> containsTypeVariable(type.genericComponentType)
        else -> false
    }

    /**
     * Formats the message with args and numbers the parameter from 1, so index 0 reads parameter
     * #1. The exception is returned for the caller to throw.
     */
    fun paramError(method: Method, index: Int, message: String, vararg args: Any?): RuntimeException =
        IllegalArgumentException(
            String.format(message, *args) + " (parameter #" + (index + 1) + ")\n    for method " +
                method.declaringClass.simpleName + "." + method.name
        )

    /** 当前网络是否已连接 */
    fun isNetworkEnabled(context: Context): Boolean = NetworkStatusKey.getStatus(context) != NetworkType.none()
}
