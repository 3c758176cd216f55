package app.cloud.domain

import config.ConfigLoader

/**
 * 加载器的结果：In 为输入类型，Out 为 load() 的结果类型
 */
abstract class TypeReference<In, Out>(private val owner: ConfigLoader) {
    @Suppress("UNCHECKED_CAST")
    fun get(): Out = owner.load() as Out
}
