/*
 * Shows a survey inside a bottom-sheet WebView. It loads a fixed render page and, once that page
 * finishes, posts the component data and styles taken from the fragment arguments into it. It also
 * installs a listener that sends the page's messages to the JavaScript interface registered as
 * "Android". Callbacks on that interface resize the WebView, close the sheet, or send form actions
 * to Refiner's host callbacks and to view model requests. onCreate must run before the page loads,
 * so the arguments are already in the fields when onPageFinished reads them.
 */
package io.refiner.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.util.Xml
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import io.refiner.R
import io.refiner.Refiner
import io.refiner.databinding.FragmentSurveyRefinerBinding
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.ui.base.BaseBottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class RefinerSurveyFragment :
    BaseBottomSheetDialogFragment<FragmentSurveyRefinerBinding>(R.layout.fragment_survey_refiner) {
    /**
     * The lambda serves as the lazy initializer, so Koin is only asked for the view model on first
     * use.
     */
    private val viewModel: RefinerSurveyViewModel by lazy(KoinViewModelProvider)

    /**
     * Raw JSON text that is placed unquoted into the injected script. If it is null or empty,
     * nothing is posted to the page.
     */
    private var componentData: String? = null
    /**
     * Also placed unquoted into the script. A null value becomes the literal text null in the
     * script.
     */
    private var styles: String? = null
    /**
     * Set by the host. It is invoked when the page reports closingFinished and again from
     * onDismiss.
     */
    var activityFinishCallback: (() -> Unit)? = null

    /**
     * Only the dimensions given as non-null change. For example, newHeight = 400 keeps the current
     * width. Assigning layoutParams back makes the view apply the new size.
     */
    private fun adjustSize(
        view: WebView,
        newWidth: Int? = null,
        newHeight: Int? = null,
    ) {
        val params = view.layoutParams.also { layoutParams ->
            newWidth?.let { layoutParams.width = it }
            newHeight?.let { layoutParams.height = it }
        }
        view.layoutParams = params
    }

    /**
     * States with a null or empty message produce no log line.
     */
    private fun DataState<BaseResponse>.logException() {
        if (!message.isNullOrEmpty()) {
            Logger.d(message.toString())
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun modifyWebSettings(
        webView: WebView,
        webSettings: WebSettings,
        cookieManager: CookieManager,
    ) {
        with(webSettings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            // Every load bypasses the cache, so the render page is always fetched fresh.
            cacheMode = WebSettings.LOAD_NO_CACHE
            displayZoomControls = false
            defaultTextEncodingName = Xml.Encoding.UTF_8.name
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Lets the embedded survey page set and send cookies for other domains from inside this
        // WebView.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // Devtools debugging is switched on only when the host app is built debuggable.
        val debuggable =
            (webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        WebView.setWebContentsDebuggingEnabled(debuggable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument leaves the field null, which later suppresses the postMessage
        // injection.
        this.arguments?.getString(COMPONENT_DATA)?.let {
            this.componentData = it
        }
        this.arguments?.getString(STYLES)?.let {
            this.styles = it
        }

        // The four collectors only log failure messages. None of them changes the UI.
        viewModel.viewModelScope.launch {
            viewModel.partialSubmitFormStateFlow.collect {
                it.logException()
            }
        }

        viewModel.viewModelScope.launch {
            viewModel.submitFormStateFlow.collect {
                it.logException()
            }
        }

        viewModel.viewModelScope.launch {
            viewModel.dismissFormStateFlow.collect {
                it.logException()
            }
        }

        viewModel.viewModelScope.launch {
            viewModel.markFormAsShownStateFlow.collect {
                it.logException()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onInitDataBinding() {
        binding.webView.let { webView ->
            val webSettings = webView.settings
            val cookieManager =
                CookieManager.getInstance()

            modifyWebSettings(webView, webSettings, cookieManager)

            webView.webChromeClient = object : WebChromeClient() {}

            // The interface must be registered before loadUrl, because a new JavaScript interface
            // only becomes visible to pages loaded after it is added.
            webView.addJavascriptInterface(
                RefinerSurveyJavaScriptInterface(
                    updateDimensions = { w, h ->
                        Logger.d("updateDimensions = w:$w h:$h")
                        this.lifecycleScope.launch(Dispatchers.Main) {
                            adjustSize(webView, w, h)
                        }
                    },
                    movingStarted = { h: Int ->
                        Logger.d("movingStarted = h:$h")
                        this.lifecycleScope.launch(Dispatchers.Main) {
                            adjustSize(webView, newHeight = h)
                        }
                    },
                    closingStarted = ClosingStartedCallback,
                    closingFinished = {
                        Logger.d("closingFinished")
                        this.dismiss()
                        this.activityFinishCallback?.invoke()
                    },
                    postMessage = { requestInfo ->
                        val uuid: String = requestInfo[1].jsonPrimitive.content
                        val action: String? = requestInfo[0].jsonPrimitive.contentOrNull

                        when (action) {
                            // requestInfo is a JSON array. Index 0 is the action and index 1 is
                            // the form uuid. Submit actions also carry the result data at index 2
                            // and the visitor data at index 3. For example,
                            // ["triggerDismissForm","abc"] calls onDismissCallback("abc") and then
                            // dismissForm("abc"). An action that matches none of the four branches
                            // is ignored.
                            TRIGGER_MARK_FORM_AS_SHOWN -> {
                                Refiner.onShowCallback?.invoke(uuid)
                                viewModel.markFormAsShown(uuid)
                            }

                            TRIGGER_DISMISS_FORM -> {
                                Refiner.onDismissCallback?.invoke(uuid)
                                viewModel.dismissForm(uuid)
                            }

                            // The host's completion callback runs before the submit request is
                            // started.
                            TRIGGER_SUBMIT_FORM -> {
                                val resultData =
                                    requestInfo[2].jsonObject
                                val visitorData =
                                    requestInfo[3].jsonObject

                                Refiner.onCompleteCallback?.invoke(uuid, resultData)
                                viewModel.submitForm(resultData, visitorData, uuid)
                            }

                            // A partial submit notifies no host callback. It only sends the data
                            // through the view model.
                            TRIGGER_PARTIAL_SUBMIT_FORM -> {
                                val resultData =
                                    requestInfo[2].jsonObject
                                val visitorData =
                                    requestInfo[3].jsonObject

                                viewModel.partialSubmitForm(resultData, visitorData, uuid)
                            }
                        }
                    },
                    navigationCallback = NavigationCallback,
                ),
                ANDROID,
            )
            webView.loadUrl("https://js.survey-widget.example/v001/render/index.html")
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // The URL is compared exactly, so redirects or any other page never receive
                    // the injected script.
                    if (url == "https://js.survey-widget.example/v001/render/index.html") {
                        if (componentData?.isNotEmpty() == true) {
                            // With componentData {"a":1} and null styles, this builds
                            // postMessage({sender: 'refiner',name: 'form-mobile-sdk',data:
                            // {"a":1},customStyles: null   }, '*');
                            val jsToEval =
                                "postMessage(" +
                                    "{" +
                                    "sender: 'refiner'," +
                                    "name: 'form-mobile-sdk'," +
                                    "data: ${componentData}," +
                                    "customStyles: ${styles}" +
                                    "   " +
                                    "}, '*');"

                            // For the top-level page, window.parent is the window itself, so the
                            // message reaches the page's own listeners.
                            view?.loadUrl("javascript:window.parent.$jsToEval")
                            // Forwards messages posted by the survey page to the "Android" JavaScript interface
                            view?.loadUrl("javascript:(function() {window.parent.addEventListener ('message', function(event) { Android.postMessage(JSON.stringify(event.data));});})()")
                        }
                    }
                }

                // Returning true always stops the WebView's default navigation. Survey-host URLs
                // are reloaded here explicitly, and every other URL is handed to an external app.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    val url = request?.url.toString()
                    val host = request?.url?.host
                    // Host names are compared without regard to case, so
                    // "JS.Survey-Widget.Example" still stays in the WebView.
                    if (host.equals(API_REFINER_IO, ignoreCase = true) ||
                        host.equals(JS_REFINER_IO, ignoreCase = true)
                    ) {
                        view?.loadUrl(url)
                    } else {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url),
                        )
                        // A link that no installed app opens is dropped rather than crashing.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Logger.e("No app opens $url", e)
                        }
                    }
                    return true
                }
            }
        }
    }

    /**
     * This also runs when the user swipes the sheet away or taps outside it, so the host learns
     * the survey closed by any route.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activityFinishCallback?.invoke()
    }

    companion object {
        private const val TAG = "RefinerSurveyFragment"

        /**
         * These argument keys are read back in onCreate.
         */
        const val COMPONENT_DATA = "componentData"
        const val STYLES = "styles"
        const val UUID = "uuid"

        /**
         * This must match the Android.postMessage name that the injected listener calls.
         */
        private const val ANDROID = "Android"
        private const val JS_REFINER_IO = "js.survey-widget.example"
        private const val API_REFINER_IO = "api.survey-widget.example"

        /**
         * The action strings the page sends at index 0 of each postMessage array.
         */
        private const val TRIGGER_MARK_FORM_AS_SHOWN = "triggerMarkFormAsShown"
        private const val TRIGGER_DISMISS_FORM = "triggerDismissForm"
        private const val TRIGGER_SUBMIT_FORM = "triggerSubmitForm"
        private const val TRIGGER_PARTIAL_SUBMIT_FORM = "triggerPartialSubmitForm"
    }
}
