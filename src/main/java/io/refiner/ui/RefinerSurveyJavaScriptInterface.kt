package io.refiner.ui

import android.webkit.JavascriptInterface
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

/**
 * The methods the survey page calls on its "Android" object; each hands on to the fragment's
 * callback. postMessage takes the page's messages as JSON text and hands on those that are arrays
 * ([action, formUuid, ...]).
 */
internal class RefinerSurveyJavaScriptInterface(
    private val updateDimensions: (Int, Int) -> Unit,
    private val movingStarted: (Int) -> Unit,
    private val closingStarted: () -> Unit,
    private val closingFinished: () -> Unit,
    private val postMessage: (JsonArray) -> Unit,
    private val navigationCallback: (String, Any, Any) -> Unit,
) {
    @JavascriptInterface
    fun updateDimensions(width: Int, height: Int) = updateDimensions.invoke(width, height)

    @JavascriptInterface
    fun movingStarted(height: Int) = movingStarted.invoke(height)

    @JavascriptInterface
    fun closingStarted() = closingStarted.invoke()

    @JavascriptInterface
    fun closingFinished() = closingFinished.invoke()

    @JavascriptInterface
    fun postMessage(message: String) {
        (Json.parseToJsonElement(message) as? JsonArray)?.let(postMessage)
    }

    @JavascriptInterface
    fun navigation(formUuid: String, formElement: String, progress: String) =
        navigationCallback.invoke(formUuid, formElement, progress)
}
