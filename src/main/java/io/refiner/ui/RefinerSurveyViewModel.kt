/*
 * Turns each public call into a request object, passes it to RefinerModel inside viewModelScope,
 * and collects the returned flow of DataState values. Each request kind has its own
 * MutableStateFlow, and a matching private collector class copies every emitted state into it.
 * Observers read the flows only through the read-only StateFlow getters. Each flow holds
 * DataState(isIdle = true) until its first emission, and afterwards only the latest state. The
 * launched coroutines are cancelled when the ViewModel is cleared, so a request still in flight at
 * that point stops updating its flow.
 */
package io.refiner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.refiner.shared.LibKoinComponent
import io.refiner.shared.businessmodel.RefinerModel
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * RefinerSurveyViewModel
 *
 * Sends requests through [RefinerModel] and exposes the latest state of each
 * request type as a [StateFlow].
 */
internal class RefinerSurveyViewModel : ViewModel(), LibKoinComponent {

	/**
	 * One instance per view model, shared by all eight request methods.
	 */
	private val refinerModel: RefinerModel = RefinerModel()

	/**
	 * The idle start value means a collector always gets a defined state, even before identifyUser
	 * has been called.
	 */
	private val _identifyUserStateFlow =
		MutableStateFlow<DataState<BaseResponse>>(DataState(isIdle = true))
	/**
	 * The getter exposes only the read-only type; writes happen solely through the nested
	 * collectors, which can reach this private backing field.
	 */
	val identifyUserStateFlow: StateFlow<DataState<BaseResponse>> get() = _identifyUserStateFlow

	private val _trackEventStateFlow =
		MutableStateFlow<DataState<BaseResponse>>(DataState(isIdle = true))
	val trackEventStateFlow: StateFlow<DataState<BaseResponse>> get() = _trackEventStateFlow

	private val _trackScreenStateFlow =
		MutableStateFlow<DataState<BaseResponse>>(DataState(isIdle = true))
	val trackScreenStateFlow: StateFlow<DataState<BaseResponse>> get() = _trackScreenStateFlow

	private val _showFormStateFlow =
		MutableStateFlow<DataState<BaseResponse>>(DataState(isIdle = true))
	val showFormStateFlow: StateFlow<DataState<BaseResponse>> get() = _showFormStateFlow

	/**
	 * This is kept apart from _submitFormStateFlow, so a partial save never overwrites the state
	 * of a final submit, and the reverse also holds.
	 */
	private val _partialSubmitFormStateFlow =
		MutableStateFlow<DataState<BaseResponse>>(DataState(isIdle = true))
	val partialSubmitFormStateFlow: StateFlow<DataState<BaseResponse>> get() = _partialSubmitFormStateFlow

	private val _submitFormStateFlow =
		MutableStateFlow<DataState<BaseResponse>>(DataState(isIdle = true))
	val submitFormStateFlow: StateFlow<DataState<BaseResponse>> get() = _submitFormStateFlow

	private val _dismissFormStateFlow =
		MutableStateFlow<DataState<BaseResponse>>(DataState(isIdle = true))
	val dismissFormStateFlow: StateFlow<DataState<BaseResponse>> get() = _dismissFormStateFlow

	private val _markFormAsShownStateFlow =
		MutableStateFlow<DataState<BaseResponse>>(DataState(isIdle = true))
	val markFormAsShownStateFlow: StateFlow<DataState<BaseResponse>> get() = _markFormAsShownStateFlow

	/**
	 * Each call starts its own coroutine. Two overlapping calls both write to the same flow, so
	 * whichever emits last decides the visible state.
	 */
	fun dismissForm(formUuid: String) {
		viewModelScope.launch {
			refinerModel.dismissForm(
				FormActionRequest(formUuid)
			).collect(DismissFormCollector(this@RefinerSurveyViewModel))
		}
	}

	fun identifyUser(userId: String, userTraits: Any?, locale: String?, signature: String?) {
		viewModelScope.launch {
			// The request takes the user traits before userId by position, so reordering these
			// arguments would swap the two.
			refinerModel.identifyUser(
				IdentifyUserRequest(userTraits, userId, locale = locale, contactRemoteIdSignature = signature)
			).collect(IdentifyUserCollector(this@RefinerSurveyViewModel))
		}
	}

	fun markFormAsShown(formUuid: String) {
		viewModelScope.launch {
			refinerModel.markFormAsShown(
				FormActionRequest(formUuid)
			).collect(MarkFormAsShownCollector(this@RefinerSurveyViewModel))
		}
	}

	/**
	 * Same request type as submitForm, with isPartialSubmit set to true; the second argument here carries
	 * partialSubmissionInfo where submitForm passes hiddenFields.
	 */
	fun partialSubmitForm(answers: Any?, partialSubmissionInfo: Any?, formUuid: String) {
		// The result lands in partialSubmitFormStateFlow, not submitFormStateFlow.
		viewModelScope.launch {
			refinerModel.partialSubmitForm(
				SubmitFormRequest(
					answers,
					partialSubmissionInfo,
					isPartialSubmit = true,
					formUuid = formUuid
				)
			).collect(PartialSubmitFormCollector(this@RefinerSurveyViewModel))
		}
	}

	/**
	 * ruleBypassed is forwarded unchanged as forceFormView; only the state of the request reaches
	 * showFormStateFlow.
	 */
	fun showForm(formUuid: String, ruleBypassed: Boolean) {
		// Every call replaces the previous show-form state. For example, a second showForm for
		// another formUuid makes the first one's result invisible once it emits.
		viewModelScope.launch {
			refinerModel.showForm(
				ShowFormRequest(
					forceFormView = ruleBypassed,
					formUuid = formUuid
				)
			).collect(ShowFormCollector(this@RefinerSurveyViewModel))
		}
	}

	/**
	 * isPartialSubmit is fixed to false here, and hiddenFields goes in the slot that
	 * partialSubmitForm fills with partialSubmissionInfo.
	 */
	fun submitForm(answers: Any?, hiddenFields: Any?, formUuid: String) {
		viewModelScope.launch {
			refinerModel.submitForm(
				SubmitFormRequest(
					answers,
					hiddenFields,
					isPartialSubmit = false,
					formUuid = formUuid
				)
			).collect(SubmitFormCollector(this@RefinerSurveyViewModel))
		}
	}

	/**
	 * Only the event name is sent, and its state is tracked in trackEventStateFlow alone.
	 */
	fun trackEvent(eventName: String) {
		viewModelScope.launch {
			refinerModel.trackEvent(
				TrackEventRequest(eventName)
			).collect(TrackEventCollector(this@RefinerSurveyViewModel))
		}
	}

	/**
	 * Only the screen name is sent; each call's states overwrite those of the previous trackScreen
	 * call.
	 */
	fun trackScreen(screenName: String) {
		viewModelScope.launch {
			refinerModel.trackScreen(
				TrackScreenRequest(screenName)
			).collect(TrackScreenCollector(this@RefinerSurveyViewModel))
		}
	}

	/**
	 * emit runs in the coroutine that calls collect, which viewModelScope starts on the main
	 * dispatcher. The state write therefore happens there, whatever context the upstream flow
	 * uses.
	 */
	private class DismissFormCollector(val viewModel: RefinerSurveyViewModel) :
		FlowCollector<DataState<BaseResponse>> {
		override suspend fun emit(value: DataState<BaseResponse>) {
			// StateFlow compares by equality, so a value equal to the current one does not notify
			// observers.
			viewModel._dismissFormStateFlow.value = value
		}
	}

	/**
	 * This has the same shape as the other collectors, differing only in which backing flow it
	 * writes.
	 */
	private class IdentifyUserCollector(val viewModel: RefinerSurveyViewModel) :
		FlowCollector<DataState<BaseResponse>> {
		override suspend fun emit(value: DataState<BaseResponse>) {
			viewModel._identifyUserStateFlow.value = value
		}
	}

	private class MarkFormAsShownCollector(val viewModel: RefinerSurveyViewModel) :
		FlowCollector<DataState<BaseResponse>> {
		override suspend fun emit(value: DataState<BaseResponse>) {
			viewModel._markFormAsShownStateFlow.value = value
		}
	}

	/**
	 * This targets the partial-submit flow; swapping it with SubmitFormCollector would mix the two
	 * submit states.
	 */
	private class PartialSubmitFormCollector(val viewModel: RefinerSurveyViewModel) :
		FlowCollector<DataState<BaseResponse>> {
		override suspend fun emit(value: DataState<BaseResponse>) {
			viewModel._partialSubmitFormStateFlow.value = value
		}
	}

	private class ShowFormCollector(val viewModel: RefinerSurveyViewModel) :
		FlowCollector<DataState<BaseResponse>> {
		override suspend fun emit(value: DataState<BaseResponse>) {
			viewModel._showFormStateFlow.value = value
		}
	}

	/**
	 * This receives every state of a full submit, from the first emission through the final one.
	 */
	private class SubmitFormCollector(val viewModel: RefinerSurveyViewModel) :
		FlowCollector<DataState<BaseResponse>> {
		override suspend fun emit(value: DataState<BaseResponse>) {
			viewModel._submitFormStateFlow.value = value
		}
	}

	private class TrackEventCollector(val viewModel: RefinerSurveyViewModel) :
		FlowCollector<DataState<BaseResponse>> {
		override suspend fun emit(value: DataState<BaseResponse>) {
			viewModel._trackEventStateFlow.value = value
		}
	}

	/**
	 * This writes only the screen-tracking flow, and holds the view model only while its collect
	 * call runs.
	 */
	private class TrackScreenCollector(val viewModel: RefinerSurveyViewModel) :
		FlowCollector<DataState<BaseResponse>> {
		override suspend fun emit(value: DataState<BaseResponse>) {
			viewModel._trackScreenStateFlow.value = value
		}
	}
}
