/*
 * Chains into the comparison step by passing the completion to performPostBioMatchCompare.
 */
package com.zenrivio.app.CurrentVersion.Activities

class PostBioMatchPersonAction(
    private val addGuest: AddGuest,
    private val completion: () -> Unit
) : () -> Unit {

    override fun invoke() {
        addGuest.performPostBioMatchCompare(completion)
    }
}
