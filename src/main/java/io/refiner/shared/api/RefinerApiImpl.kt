/*
 * Maps every RefinerApi call to one POST on a fixed path, all sharing a single HttpClient built on
 * the engine passed in. Each reply body is decoded into BaseResponse. The base URL comes from the
 * top-level environment on every call, not when the client is built. That environment defaults to
 * PROD and is replaced by initShared, so requests sent before initShared go to PROD. For PROD,
 * baseUrl also rereads the refiner.api.url system property on each request.
 */
package io.refiner.shared.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import io.refiner.shared.environment
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest
import kotlinx.serialization.json.Json

/**
 * Posts each request as JSON to the service of the current environment, with the project id in
 * a header and the token, when there is one, as a bearer token.
 */
internal class RefinerApiImpl(engine: HttpClientEngine) : RefinerApi {

    /**
     * Built once per instance and reused for every request, so all calls share the engine's
     * connections.
     */
    private val client = HttpClient(engine) {
        install(ContentNegotiation) {
            // ignoreUnknownKeys lets a reply carry fields BaseResponse lacks without failing.
            // encodeDefaults sends defaulted fields, such as is_mobile_sdk true and
            // manual_form_view true, which would otherwise be left out of the JSON.
            json(Json { ignoreUnknownKeys = true; encodeDefaults = true })
        }
    }

    /**
     * Inline with a reified T so setBody gets the serializer of each call's concrete request type;
     * without reification the body type would be lost.
     */
    private suspend inline fun <reified T> post(path: String, request: T, projectId: String, token: String?): BaseResponse =
        client.post(environment.baseUrl + path) {
            contentType(ContentType.Application.Json)
            header("X-Project-Id", projectId)
            // A null token sends no Authorization header at all; the project id header is always
            // sent.
            token?.let { bearerAuth(it) }
            setBody(request)
        }.body()

    override suspend fun identifyUser(identifyUserRequest: IdentifyUserRequest, projectId: String, token: String?) =
        post("identify-user", identifyUserRequest, projectId, token)

    override suspend fun trackEvent(trackEventRequest: TrackEventRequest, projectId: String, token: String?) =
        post("track-event", trackEventRequest, projectId, token)

    override suspend fun trackScreen(trackScreenRequest: TrackScreenRequest, projectId: String, token: String?) =
        post("track-screen", trackScreenRequest, projectId, token)

    override suspend fun showForm(showFormRequest: ShowFormRequest, projectId: String, token: String?) =
        post("show-form", showFormRequest, projectId, token)

    override suspend fun submitForm(submitFormRequest: SubmitFormRequest, projectId: String, token: String?) =
        post("submit-form", submitFormRequest, projectId, token)

    override suspend fun markFormAsShown(formActionRequest: FormActionRequest, projectId: String, token: String?) =
        post("mark-form-as-shown", formActionRequest, projectId, token)

    /**
     * Reuses SubmitFormRequest, so a partial submit sends the same body as submitForm and differs
     * only by path.
     */
    override suspend fun partialSubmitForm(submitFormRequest: SubmitFormRequest, projectId: String, token: String?) =
        post("partial-submit-form", submitFormRequest, projectId, token)

    override suspend fun dismissForm(formActionRequest: FormActionRequest, projectId: String, token: String?) =
        post("dismiss-form", formActionRequest, projectId, token)
}
