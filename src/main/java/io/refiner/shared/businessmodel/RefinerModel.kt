/*
 * Wraps each SDK action (identify user, track event or screen, show, submit, partially submit,
 * dismiss or mark a form as shown) in a cold Flow that first emits a loading state and then one
 * result state from a RefinerApi call. Project id, user id, locale, contextual data, token and
 * signature are read from Settings on every access, so a value written between calls is used by
 * the next request. Every network helper needs a stored project id, and every one except identify
 * also needs a stored user id. A token returned by the server is saved and sent with later
 * requests, and exceptions are caught and turned into a DataState carrying a message.
 */
package io.refiner.shared.businessmodel

import co.touchlab.stately.ensureNeverFrozen
import com.russhwolf.settings.Settings
import io.refiner.shared.LibKoinComponent
import io.refiner.shared.api.RefinerApi
import io.refiner.shared.ext.addUpdateJsonObject
import io.refiner.shared.ext.toJsonElement
import io.refiner.shared.ext.toJsonString
import io.refiner.shared.injectLogger
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.koin.core.component.inject

/**
 * Its dependencies come from Koin through LibKoinComponent and are resolved lazily, so nothing is
 * looked up until a property is first used.
 */
class RefinerModel : LibKoinComponent {

    private val log by injectLogger(this)
    private val settings: Settings by inject()
    private val refinerApi: RefinerApi by inject()

    init {
        // ensureNeverFrozen makes any later attempt to freeze this instance under the
        // Kotlin/Native memory model throw, rather than leaving it frozen and immutable.
        ensureNeverFrozen()
    }

    /**
     * These getters have no backing field; each read goes back to Settings and returns null while
     * the key is absent.
     */
    private val projectId: String?
        get() = settings.getStringOrNull("PROJECT_ID")

    private val userId: String?
        get() = settings.getStringOrNull("USER_ID")

    private val locale: String?
        get() = settings.getStringOrNull("LOCALE")

    private val contextualData: String?
        get() = settings.getStringOrNull("CONTEXTUAL_DATA")

    private val token: String?
        get() = settings.getStringOrNull("TOKEN")

    /**
     * The saved token is passed to every later RefinerApi call.
     */
    private fun setToken(value: String) {
        settings.putString("TOKEN", value)
    }

    private val signature: String?
        get() = settings.getStringOrNull("SIGNATURE")

    /**
     * With null the key is removed rather than stored as empty, so the signature getter returns
     * null and later requests carry no signature.
     */
    private fun setSignature(value: String? = null) {
        if (value != null) {
            settings.putString("SIGNATURE", value)
        } else {
            settings.remove("SIGNATURE")
        }
    }

    /**
     * The request is sent as the caller built it, with no contact id or locale taken from
     * Settings, together with the stored token. The signature is saved or cleared only after the
     * API call returns, so a failed call leaves the previously stored signature in place.
     */
    private suspend fun identifyUserViaNetwork(identifyUserRequest: IdentifyUserRequest): DataState<BaseResponse> {
        return try {
            // This local shadows the property, and the return inside try leaves the method with
            // the error state before any network call is made.
            val projectId = projectId ?: return DataState(message = PROJECT_ID_REQUIRED)

            val response = refinerApi.identifyUser(identifyUserRequest, projectId, token)
            // A response without a token leaves the stored token as it is.
            response.token?.let {
                setToken(it)
            }

            log.i { "*************" }
            log.i { "IdentifyUser request sent" }
            log.i { "userId: ${identifyUserRequest.contactRemoteId}" }
            identifyUserRequest.contactAttributes?.let {
                log.i { "userTraits: ${it.toJsonString()}" }
            }
            identifyUserRequest.locale?.let {
                log.i { "locale: $it" }
            }
            identifyUserRequest.contactRemoteIdSignature?.let {
                // Only a placeholder is logged so the signature value never reaches the log.
                log.i { "signature: ***" }
            }
            setSignature(identifyUserRequest.contactRemoteIdSignature)
            log.i { "*************" }
            DataState(data = response)
        } catch (e: Exception) {
            log.e(e) { "Unable to identify user!" }
            DataState(message = "Unable to identify user")
        }
    }

    /**
     * The flow is cold: nothing is sent until it is collected, and each collection sends a new
     * request and emits exactly two values.
     */
    fun identifyUser(identifyUserRequest: IdentifyUserRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(isLoading = true))

        // Fetch from Network
        emit(identifyUserViaNetwork(identifyUserRequest = identifyUserRequest))
    }

    /**
     * The stored user id, locale and signature replace whatever the caller put in those request
     * fields. The user id is checked first, so with both ids missing the result carries
     * USER_ID_REQUIRED.
     */
    private suspend fun trackEventViaNetwork(trackEventRequest: TrackEventRequest): DataState<BaseResponse> {
        return try {
            val userId = userId ?: return DataState(message = USER_ID_REQUIRED)

            // The projectId argument is evaluated after the copy but before the call, so with user
            // id "u1" and no project id the method returns PROJECT_ID_REQUIRED and nothing is
            // sent.
            val response = refinerApi.trackEvent(
                trackEventRequest.copy(
                    contactRemoteId = userId,
                    locale = locale,
                    contactRemoteIdSignature = signature
                ),
                projectId = projectId ?: return DataState(message = PROJECT_ID_REQUIRED),
                token = token
            )
            response.token?.let {
                setToken(it)
            }

            log.i { "*************" }
            log.i { "TrackEvent request sent for eventName: ${trackEventRequest.eventName}" }
            log.i { "*************" }
            DataState(data = response)
        } catch (e: Exception) {
            log.e(e) { "Unable to trackEvent!" }
            DataState(message = "Unable to trackEvent")
        }
    }

    fun trackEvent(trackEventRequest: TrackEventRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(isLoading = true))

        // Fetch from Network
        emit(trackEventViaNetwork(trackEventRequest = trackEventRequest))
    }

    /**
     * Follows the same steps as trackEventViaNetwork: stored user id, locale and signature are
     * placed in the request, both ids are required and a returned token is saved.
     */
    private suspend fun trackScreenViaNetwork(trackScreenRequest: TrackScreenRequest): DataState<BaseResponse> {
        return try {
            val userId = userId ?: return DataState(message = USER_ID_REQUIRED)

            val response = refinerApi.trackScreen(
                trackScreenRequest.copy(
                    contactRemoteId = userId,
                    locale = locale,
                    contactRemoteIdSignature = signature
                ),
                projectId = projectId ?: return DataState(message = PROJECT_ID_REQUIRED),
                token = token
            )
            response.token?.let {
                setToken(it)
            }

            log.i { "*************" }
            log.i { "TrackScreen request sent for eventName: ${trackScreenRequest.screenName}" }
            log.i { "*************" }
            DataState(data = response)
        } catch (e: Exception) {
            log.e(e) { "Unable to trackScreen!" }
            DataState(message = "Unable to trackScreen!")
        }
    }

    fun trackScreen(trackScreenRequest: TrackScreenRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(isLoading = true))

        // Fetch from Network
        emit(trackScreenViaNetwork(trackScreenRequest = trackScreenRequest))
    }

    /**
     * Fills the request from Settings the same way as the tracking calls, including the stored
     * locale.
     */
    private suspend fun showFormViaNetwork(showFormRequest: ShowFormRequest): DataState<BaseResponse> {
        return try {
            val userId = userId ?: return DataState(message = USER_ID_REQUIRED)

            val response = refinerApi.showForm(
                showFormRequest.copy(
                    contactRemoteId = userId,
                    locale = locale,
                    contactRemoteIdSignature = signature
                ),
                projectId = projectId ?: return DataState(message = PROJECT_ID_REQUIRED),
                token = token
            )
            response.token?.let {
                setToken(it)
            }

            log.i { "*************" }
            log.i { "ShowForm request sent for formId: ${showFormRequest.formUuid}" }
            log.i { "*************" }
            DataState(data = response)
        } catch (e: Exception) {
            log.e(e) { "Unable to send showForm!" }
            DataState(message = "Unable to send showForm!")
        }
    }

    fun showForm(showFormRequest: ShowFormRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(isLoading = true))
        emit(showFormViaNetwork(showFormRequest = showFormRequest))
    }

    /**
     * When contextual data is stored and the request has contact attributes, the attributes are
     * turned into a JSON object and the stored string, parsed as a JSON object, is applied to them
     * with addUpdateJsonObject. In every other case the caller's attributes are sent unchanged. If
     * the stored string is not a JSON object the cast throws, and the catch returns the error
     * state.
     */
    private suspend fun partialSubmitFormViaNetwork(submitFormRequest: SubmitFormRequest): DataState<BaseResponse> {
        return try {
            val userId = userId ?: return DataState(message = USER_ID_REQUIRED)

            // Merge the stored contextual data into the contact attributes
            val contactAttributes = contextualData?.let { contextualData ->
                submitFormRequest.contactAttributes?.let { contactAttributes ->
                    contactAttributes.toJsonElement()?.jsonObject?.addUpdateJsonObject(updateJsonObject = Json.parseToJsonElement(contextualData) as JsonObject)
                } ?: submitFormRequest.contactAttributes
            } ?: submitFormRequest.contactAttributes

            // Unlike the tracking and showForm calls, the locale is not replaced here, so the
            // request keeps the caller's value.
            val response = refinerApi.partialSubmitForm(
                submitFormRequest.copy(
                    contactAttributes = contactAttributes,
                    contactRemoteId = userId,
                    contactRemoteIdSignature = signature
                ),
                projectId = projectId ?: return DataState(message = PROJECT_ID_REQUIRED),
                token = token
            )
            response.token?.let {
                setToken(it)
            }

            log.i { "*************" }
            log.i { "PartialSubmitForm request sent for formId: ${submitFormRequest.formUuid}" }
            // It is the merged attributes that are logged, not the ones the caller passed in.
            contactAttributes?.let {
                log.i { it.toJsonString().toString() }
            }
            submitFormRequest.accountAttributes?.let {
                log.i { it.toJsonString().toString() }
            }
            log.i { "*************" }
            DataState(data = response)
        } catch (e: Exception) {
            log.e(e) { "Unable to send partialSubmitForm!" }
            DataState(message = "Unable to send partialSubmitForm!")
        }
    }

    fun partialSubmitForm(submitFormRequest: SubmitFormRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(isLoading = true))
        emit(partialSubmitFormViaNetwork(submitFormRequest = submitFormRequest))
    }

    /**
     * Uses the same contextual-data merge and Settings overrides as partialSubmitFormViaNetwork,
     * but calls the submitForm endpoint.
     */
    private suspend fun submitFormViaNetwork(submitFormRequest: SubmitFormRequest): DataState<BaseResponse> {
        return try {
            val userId = userId ?: return DataState(message = USER_ID_REQUIRED)

            // Merge the stored contextual data into the contact attributes
            val contactAttributes = contextualData?.let { contextualData ->
                submitFormRequest.contactAttributes?.let { contactAttributes ->
                    contactAttributes.toJsonElement()?.jsonObject?.addUpdateJsonObject(updateJsonObject = Json.parseToJsonElement(contextualData) as JsonObject)
                } ?: submitFormRequest.contactAttributes
            } ?: submitFormRequest.contactAttributes

            val response = refinerApi.submitForm(
                submitFormRequest.copy(
                    contactAttributes = contactAttributes,
                    contactRemoteId = userId,
                    contactRemoteIdSignature = signature
                ),
                projectId = projectId ?: return DataState(message = PROJECT_ID_REQUIRED),
                token = token
            )
            response.token?.let {
                setToken(it)
            }

            log.i { "*************" }
            log.i { "SubmitForm request sent for formId: ${submitFormRequest.formUuid}" }
            contactAttributes?.let {
                log.i { it.toJsonString().toString() }
            }
            submitFormRequest.accountAttributes?.let {
                log.i { it.toJsonString().toString() }
            }
            log.i { "*************" }
            DataState(data = response)
        } catch (e: Exception) {
            log.e(e) { "Unable to send submitForm!" }
            DataState(message = "Unable to submitForm!")
        }
    }

    fun submitForm(submitFormRequest: SubmitFormRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(isLoading = true))
        emit(submitFormViaNetwork(submitFormRequest = submitFormRequest))
    }

    /**
     * Only the contact id and signature are taken from Settings; the locale and the other fields
     * stay as the caller set them.
     */
    private suspend fun dismissFormViaNetwork(formActionRequest: FormActionRequest): DataState<BaseResponse> {
        return try {
            val userId = userId ?: return DataState(message = USER_ID_REQUIRED)

            val response = refinerApi.dismissForm(
                formActionRequest.copy(
                    contactRemoteId = userId,
                    contactRemoteIdSignature = signature
                ),
                projectId = projectId ?: return DataState(message = PROJECT_ID_REQUIRED),
                token = token
            )
            response.token?.let {
                setToken(it)
            }

            log.i { "*************" }
            log.i { "DismissForm request sent for formId: ${formActionRequest.formUuid}" }
            log.i { "*************" }
            DataState(data = response)
        } catch (e: Exception) {
            log.e(e) { "Unable to send dismissForm!" }
            DataState(message = "Unable to dismissForm!")
        }
    }

    fun dismissForm(formActionRequest: FormActionRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(isLoading = true))
        emit(dismissFormViaNetwork(formActionRequest = formActionRequest))
    }

    /**
     * Same steps as dismissFormViaNetwork, sent to the markFormAsShown endpoint.
     */
    private suspend fun markFormAsShownViaNetwork(formActionRequest: FormActionRequest): DataState<BaseResponse> {
        return try {
            val userId = userId ?: return DataState(message = USER_ID_REQUIRED)

            val response = refinerApi.markFormAsShown(
                formActionRequest.copy(
                    contactRemoteId = userId,
                    contactRemoteIdSignature = signature
                ),
                projectId = projectId ?: return DataState(message = PROJECT_ID_REQUIRED),
                token = token
            )
            response.token?.let {
                setToken(it)
            }

            log.i { "*************" }
            log.i { "MarkFormAsShown request sent for formId: ${formActionRequest.formUuid}" }
            log.i { "*************" }
            DataState(data = response)
        } catch (e: Exception) {
            log.e(e) { "Unable to send markFormAsShown!" }
            DataState(message = "Unable to send markFormAsShown!")
        }
    }

    fun markFormAsShown(formActionRequest: FormActionRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(isLoading = true))
        emit(markFormAsShownViaNetwork(formActionRequest = formActionRequest))
    }

    /**
     * These messages come back in DataState.message when the matching key is missing from
     * Settings, and in that case no request is sent.
     */
    companion object {
        private const val PROJECT_ID_REQUIRED = "ProjectId is required!"
        private const val USER_ID_REQUIRED = "UserId is required!"
    }
}
