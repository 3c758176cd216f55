/*
 * Converts one value; a factory returns null for type pairs it cannot convert.
 */
package app.cloud.domain

import java.lang.reflect.Type

interface EntityConverter<In, Out> {
    fun convert(value: In): Out?

    interface ConverterFactory {
        fun <In, Out> create(cloudConfig: CloudConfig, inType: Type, outType: Type): EntityConverter<In, Out>?
    }
}
