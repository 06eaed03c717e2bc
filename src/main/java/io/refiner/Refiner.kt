package io.refiner

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.content.edit
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import io.refiner.shared.AppInfo
import io.refiner.shared.LibKoinContext
import io.refiner.shared.initShared
import io.refiner.shared.ext.toJsonElement
import io.refiner.shared.ext.toJsonObject
import io.refiner.shared.ext.toJsonString
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.ui.RefinerSurveyActivity
import io.refiner.ui.RefinerSurveyFragment
import io.refiner.ui.RefinerSurveyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.dsl.module
import kotlin.time.Duration.Companion.milliseconds

public object Refiner{
    private const val CONFIG = "config"
    private const val UUID = "uuid"

    private var onBeforeShowCallback: ((formUuid: String, formData: Any?) -> Unit )? = null
    internal var onCloseCallback: ((formId: String) -> Unit )? = null
    internal var onCompleteCallback: ((formId: String, formData: Any) -> Unit )? = null
    internal var onDismissCallback: ((formId: String) -> Unit )? = null
    internal var onNavigationCallback: ((formUuid: String, formId: Any?, formData: Any?) -> Unit )? = null
    internal var onShowCallback: ((formId: String) -> Unit )? = null

    /**
     * Resolved again on every access through the context, so this can only be read after
     * initialize has registered the Context.
     */
    internal val sharedPreferences : SharedPreferences
        get() = context.getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE)

    /**
     * Context resolved on each access from the library's Koin container, so it is the one of the
     * latest initialize.
     */
    private val context: Context
        get() = LibKoinContext.koinApp.koin.get<Context>()

    /**
     * RefinerSurveyViewModel resolved from the library's Koin container by initialize.
     * The ViewModel is registered as a factory, but initialize keeps one instance, so
     * all public calls and the four collectors in initialize share one ViewModel.
     */
    private lateinit var viewModel: RefinerSurveyViewModel


    /**
     * You can use this method to attach contextual data to the incoming survey response.
     *
     * @param [contextualData] - A map of contextual data that you want to attach to the response.
     */
    public fun attachToResponse(contextualData: HashMap<String, Any>? = null) {
        // A null or empty map stores null, which removes CONTEXTUAL_DATA instead of keeping the
        // previous value.
        sharedPreferences.edit().putString(
            "CONTEXTUAL_DATA",
            contextualData?.takeIf { it.isNotEmpty() }?.toJsonString()
        ).apply()
    }

    private suspend fun checkAvailableSurvey(response: DataState<BaseResponse>) {
        // A survey is shown only with data and a null or empty message. A non-null message
        // with no data, even an empty one, is logged instead.
        if (response.message.isNullOrEmpty() && response.data != null) {
            showSurvey(response)
        } else if (response.message != null) {
            Logger.e(response.message!!)
        }
    }

    private suspend fun showSurvey(baseResponse: DataState<BaseResponse>) {
        val jsonObject = baseResponse.data?.componentData?.toJsonElement()?.jsonObject
        val stylesJsonObject = baseResponse.data?.styles?.toJsonElement()?.jsonObject
        val formUuid = jsonObject?.let { it[UUID]?.jsonPrimitive?.content }
        val formData = jsonObject?.get(CONFIG)?.jsonObject
        jsonObject?.let { componentData ->
            if(componentData.isEmpty()) return
            baseResponse.data?.let { response ->
                if(response.onScreenDelay != null) {
                    // This suspends the collecting coroutine, so later emissions of the same flow
                    // wait until this survey is launched. For example, an onScreenDelay of 1500
                    // waits 1.5 s.
                    delay(response.onScreenDelay!!.toLong().milliseconds)
                }
            }
            // Runs before the switch to Main, on the collector's dispatcher. It is skipped when
            // the component has no uuid.
            formUuid?.let { formUuid -> onBeforeShowCallback?.invoke(formUuid, formData) }
            withContext(Dispatchers.Main) {
                val intent = Intent(context, RefinerSurveyActivity::class.java)
                val bundle = Bundle()
                bundle.putString("componentData", componentData.toString())
                stylesJsonObject?.let {
                    if (stylesJsonObject.isNotEmpty()) {
                        bundle.putString("styles", stylesJsonObject.toString())
                    }
                }
                intent.putExtras(bundle)
                // Starting an activity from a non-Activity context, such as the application
                // context taken by initialize, requires FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
    }

    /**
     * Once the user signs into your app, you can use this method to
     * identify the user with the [userId].
     *
     * @param [userId] A unique [String] identifier of the user in your app.
     * @param [userTraits] An optional field where you can add your own user traits by passing a Map<String, Any>.
     * @param [locale] An optional field where you can add your user's locale by passing an ISO string
     * representing the locale (e.g. is-IS).
     * @param [signature] An optional signature of the user, stored and sent along with the identification.
     *
     */
    public fun identifyUser(
        userId: String,
        userTraits: LinkedHashMap<String, Any>? = null,
        locale: String? = null,
        signature: String? = null
    ) {
        // initialize writes PROJECT_ID. Without it this throws IllegalArgumentException.
        require(!sharedPreferences.getString("PROJECT_ID", null).isNullOrEmpty()) {
            "Please initialize Refiner in your Application Class first!"
        }
        //Skip when nothing changed since the last identification
        if (sharedPreferences.getString("USER_ID", null) == userId
            && sharedPreferences.getString("USER_TRAITS", null) == userTraits?.toJsonString()
            && sharedPreferences.getString("LOCALE", null) == locale
            && sharedPreferences.getString("SIGNATURE", null) == signature
        ) {
            return
        }
        with(sharedPreferences.edit()) {
            putString("USER_ID", userId)
            userTraits?.let {
                putString("USER_TRAITS", userTraits.toJsonString())
            }
            locale?.let {
                putString("LOCALE", locale)
            }
            // Unlike traits and locale, a null signature is written, which removes the stored one.
            putString("SIGNATURE", signature)
            apply()
        }
        // An empty userId is still stored, but nothing is sent.
        if(userId.isNotEmpty()) {
            viewModel.identifyUser(
                userId = userId,
                userTraits = userTraits?.toJsonObject(),
                locale = locale,
                signature = signature
            )
        }
    }


    /**
     * Initialize Refiner in your [android.app.Application] class.
     *
     * @param [context] An application context instance.
     *
     * @param [refinerConfigs] A [RefinerConfigs] model to configure your
     * Refiner instance.
     *
     */
    public fun initialize(
        context: Context,
        refinerConfigs: RefinerConfigs
    ) {
        // This must run before anything below, since context, preferences and the ViewModel are
        // all resolved from this module.
        initShared(module {
            single<Context>(definition = ContextDefinition(context))
            single<SharedPreferences>(definition = SharedPreferencesDefinition)
            single<AppInfo>(definition = AndroidLibraryInfoDefinition)
            single<Logger>(definition = LoggerDefinition)
            //Library-side configs built from the public RefinerConfigs
            single<io.refiner.shared.model.RefinerConfigs>(definition = RefinerConfigsDefinition(refinerConfigs))
            single<() -> Int>(definition = InitLogActionDefinition)
            factory<RefinerSurveyViewModel>(definition = SurveyViewModelDefinition)
            factory<RefinerSurveyFragment>(definition = SurveyFragmentDefinition)
        })
        viewModel = LibKoinContext.koinApp.koin.get<RefinerSurveyViewModel>()
        // This stored value is what identifyUser checks before doing anything.
        with(sharedPreferences.edit()) {
            putString("PROJECT_ID", refinerConfigs.projectId)
            apply()
        }
        // Each of the four flows gets its own collector. Emissions from different flows can
        // therefore show surveys concurrently, while each flow is handled in order.
        viewModel.viewModelScope.launch {
            viewModel.identifyUserStateFlow.collect { identifyUserState ->
                checkAvailableSurvey(identifyUserState)
            }
        }
        viewModel.viewModelScope.launch {
            viewModel.trackEventStateFlow.collect { trackEventState ->
                checkAvailableSurvey(trackEventState)
            }
        }
        viewModel.viewModelScope.launch {
            viewModel.trackScreenStateFlow.collect { trackScreenState ->
                checkAvailableSurvey(trackScreenState)
            }
        }
        viewModel.viewModelScope.launch {
            viewModel.showFormStateFlow.collect { showFormState ->
                checkAvailableSurvey(showFormState)
            }
        }
    }


    /**
     * Each setter replaces any earlier callback, so only the last one registered per kind is
     * invoked.
     */
    public fun onBeforeShow(function: (formUuid: String, formData: Any?) -> Unit ) {
        onBeforeShowCallback = { formUuid, formData ->
            function(formUuid, formData)
        }
    }

    public fun onClose(function: (formId: Any?) -> Unit ) {
        onCloseCallback = { formId ->
            function(formId)
        }
    }

    public fun onComplete(function: (formId: Any?, formData: Any?) -> Unit ) {
        onCompleteCallback = { formId, formData ->
            function(formId, formData)
        }
    }

    public fun onDismiss(function: (formId: Any?) -> Unit ) {
        onDismissCallback = { formId ->
            function(formId)
        }
    }

    public fun onNavigation(function: (formUuid: String, formId: Any?, formData: Any?) -> Unit ) {
        onNavigationCallback = { formUuid, formId, formData ->
            function(formUuid, formId, formData)
        }
    }

    public fun onShow(function: (formId: Any?) -> Unit ) {
        onShowCallback = { formId ->
            function(formId)
        }
    }


    /**
     * Log out the user from the library by removing the stored user id and traits.
     *
     */
    public fun resetUser() {
        // LOCALE and SIGNATURE stay stored. With USER_ID gone, the next identifyUser is never
        // skipped as unchanged.
        sharedPreferences.edit {
            remove("USER_ID")
            remove("USER_TRAITS")
        }
    }

    /**
     * You can use this method with your own custom event to display targeted surveys to the users.
     *
     * @param [formUuid] A unique identifier of the survey in string format.
     * @param [force] A boolean indicates whether saved frequency
     * need to be ignored for this form or not.
     * */
    public fun showForm(formUuid: String, force: Boolean = false) {
        viewModel.showForm(formUuid, force)
    }


    /**
     * You can use this method with your own custom event to display targeted surveys to the users.
     *
     * @param [eventName] A unique identifier of the event you want to track in string format.
     * */
    public fun trackEvent(eventName: String) {
        viewModel.trackEvent(eventName)
    }

    /**
     * You can use this method with your own custom screen to display targeted surveys to the users.
     *
     * @param [screenName] A unique identifier of the screen you want to track in string format.
     * */
    public fun trackScreen(screenName: String) {
        viewModel.trackScreen(screenName)
    }


}
