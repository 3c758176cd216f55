/*
 * Holds the network name reported when no connection is active.
 */
package app.cloud.domain

object NetworkType {
    /** 无网络 */
    fun none(): String = "NONE"
}
