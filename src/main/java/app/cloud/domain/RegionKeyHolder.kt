/*
 * Supplies the region property keys from JVM system properties, "" when unset, and a reflective
 * reader for android.os.SystemProperties.
 */
package app.cloud.domain

/**
 * 设备区域属性的 key。 key 由设置项（系统属性）给出，未设置时为空
 */
class RegionKeyHolder {

    /**
     * 读取 android.os.SystemProperties
     */
    class SystemProperties {

        /**
         * Resolves the static get(String, String) reflectively on each call; reflection errors
         * reach the caller.
         */
        fun get(key: String, def: String): String? {
            val clazz = Class.forName("android.os.SystemProperties")
            return clazz.getMethod("get", String::class.java, String::class.java)
                .invoke(null, key, def) as String?
        }

        companion object {
            val instance = SystemProperties()
        }
    }

    companion object {
        fun userRegionKey(): String = System.getProperty("cloudconfig.region.user.key", "")

        fun trackRegionKey(): String = System.getProperty("cloudconfig.region.track.key", "")
    }
}
