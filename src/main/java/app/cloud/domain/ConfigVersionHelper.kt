/*
 * Builds a config file path; e.g. id abc, version 4, type 3, suffix db gives
 * <configDir>/abc_4_3.db, and no suffix gives abc_4_3.
 */
package app.cloud.domain

import java.io.File

object ConfigVersionHelper {
    /**
     * 配置文件路径：<configDir>/<configId>_<version>_<configType>[.<suffix>]
     */
    @JvmStatic
    fun buildPath(dir: ConfigStorage, configId: String, version: Int, configType: Int, suffix: String = ""): String =
        File(dir.configDir, "${configId}_${version}_$configType" + if (suffix.isEmpty()) "" else ".$suffix").path
}
