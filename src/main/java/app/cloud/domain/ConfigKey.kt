/*
 * Identifies an instance by product id and params, compared by value.
 */
package app.cloud.domain

data class ConfigKey(val productId: String, val params: ConfigParams)
