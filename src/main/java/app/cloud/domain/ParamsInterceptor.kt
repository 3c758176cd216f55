/*
 * Returns the parameter map to use in place of the given one.
 */
package app.cloud.domain

interface ParamsInterceptor {
    fun intercept(params: Map<String, String>): Map<String, String>
}
