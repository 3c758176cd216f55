/*
 * Supplies the default converter from a database row (CoreEntity) to an entity class. The factory
 * accepts only that pairing, and each RowConverter collects its class's fields once and fills a
 * new instance per row.
 */
package app.cloud.domain.state

import app.cloud.domain.CloudConfig
import app.cloud.domain.EntityConverter
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import config.binding.FieldIndex
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.Type

/**
 * 默认的实体转换： 以无参构造创建实体，每个字段取 @FieldIndex(index) 列的值，没有注解时取同名列
 */
class EntityConverters {

    private val defaultFactory = object : EntityConverter.ConverterFactory {
        override fun <In, Out> create(
            cloudConfig: CloudConfig,
            inType: Type,
            outType: Type
        ): EntityConverter<In, Out>? {
            // A parameterized outType such as List<X> is not a Class, so it is refused too.
            if (inType != CoreEntity::class.java || outType !is Class<*>) return null
            @Suppress("UNCHECKED_CAST")
            return RowConverter(outType) as EntityConverter<In, Out>
        }
    }

    private class RowConverter(private val type: Class<*>) : EntityConverter<CoreEntity, Any> {

        /**
         * Walks the class and its superclasses, stopping before Object, and keeps instance fields,
         * made accessible once here.
         */
        private val fields: List<Field> = generateSequence<Class<*>>(type) { it.superclass }
            .takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }
            .toList()

        override fun convert(value: CoreEntity): Any? {
            // Rows asked for as CoreEntity or Any are returned unconverted.
            if (type == CoreEntity::class.java || type == Any::class.java) return value
            val entity = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            // Position-based lookup relies on the columns map keeping column order.
            val columns = value.columns.values.toList()
            fields.forEach { field ->
                val index = field.getAnnotation(FieldIndex::class.java)?.index
                val column = if (index != null) columns.getOrNull(index) else value.columns[field.name]
                // A missing column or a value the cast rejects leaves the field at its constructor
                // value; e.g. "abc" for an Int field is skipped.
                column?.let { field.set(entity, cast(it, field.type) ?: return@forEach) }
            }
            return entity
        }

        private fun cast(column: String, fieldType: Class<*>): Any? = when (fieldType) {
            String::class.java -> column
            Int::class.java, Int::class.javaObjectType -> column.toIntOrNull()
            Long::class.java, Long::class.javaObjectType -> column.toLongOrNull()
            // "1" or any casing of "true" gives true; anything else, such as "0" or "yes", gives
            // false.
            Boolean::class.java, Boolean::class.javaObjectType -> column == "1" || column.toBoolean()
            Double::class.java, Double::class.javaObjectType -> column.toDoubleOrNull()
            else -> null
        }
    }

    fun defaultConverter(): EntityConverter.ConverterFactory = defaultFactory

    companion object {
        val instance = EntityConverters()
    }
}
