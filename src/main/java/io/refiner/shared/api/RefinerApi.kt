/*
 * Declares the client calls to a backend, each a suspend function taking a request model, a
 * project id and an optional token. All eight return the same BaseResponse, so callers read every
 * reply the same way.
 */
package io.refiner.shared.api

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest

/**
 * Every method takes projectId and a nullable token in the same positions. Callers may pass null
 * when they hold no token.
 */
interface RefinerApi {

    suspend fun identifyUser(identifyUserRequest: IdentifyUserRequest, projectId: String, token: String?): BaseResponse

    suspend fun trackEvent(trackEventRequest: TrackEventRequest, projectId: String, token: String?): BaseResponse

    suspend fun trackScreen(trackScreenRequest: TrackScreenRequest, projectId: String, token: String?): BaseResponse

    suspend fun showForm(showFormRequest: ShowFormRequest, projectId: String, token: String?): BaseResponse

    suspend fun submitForm(submitFormRequest: SubmitFormRequest, projectId: String, token: String?): BaseResponse

    /**
     * markFormAsShown and dismissForm share FormActionRequest. They differ only in which action
     * they report.
     */
    suspend fun markFormAsShown(formActionRequest: FormActionRequest, projectId: String, token: String?): BaseResponse

    /**
     * Takes the same SubmitFormRequest as submitForm, so one request shape serves both partial and
     * final submissions.
     */
    suspend fun partialSubmitForm(submitFormRequest: SubmitFormRequest, projectId: String, token: String?): BaseResponse

    suspend fun dismissForm(formActionRequest: FormActionRequest, projectId: String, token: String?): BaseResponse
}
