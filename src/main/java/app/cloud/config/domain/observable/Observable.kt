/*
 * Holds one fixed value; each subscribe call passes it straight to the callback on the caller's
 * thread.
 */
package app.cloud.config.domain.observable

/**
 * 查询结果的可观察包装， 订阅时收到查询结果
 */
class Observable<T> private constructor(private val value: T) {

    fun subscribe(onNext: (T) -> Unit) {
        onNext(value)
    }

    companion object {
        fun <T> just(value: T): Observable<T> = Observable(value)
    }
}
