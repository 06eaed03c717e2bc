/*
 * Chains into the person step by passing the completion to performPostBioMatchPerson.
 */
package com.zenrivio.app.CurrentVersion.Activities

class PostBioMatchIdentificationAction(
    private val addGuest: AddGuest,
    private val completion: () -> Unit
) : () -> Unit {

    override fun invoke() {
        addGuest.performPostBioMatchPerson(completion)
    }
}
