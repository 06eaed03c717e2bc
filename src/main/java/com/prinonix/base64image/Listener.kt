package com.prinonix.base64image

/**
 * Progress of one Encoder or Decoder run: onStart and onRetry come from the worker thread,
 * onCompleted from the main thread with the result, or null when every try failed.
 */
interface Listener<T> {
    fun onStart()
    fun onRetry(tryNum: Int)
    fun onCompleted(result: T)
}
