/*
 * Final biometric step: hides the loading dialog, then runs the caller's completion.
 */
package com.zenrivio.app.CurrentVersion.Activities

class PostBioMatchCompareAction(
    private val addGuest: AddGuest,
    private val completion: () -> Unit
) : () -> Unit {

    override fun invoke() {
        addGuest.hideLoadingDialog()
        completion.invoke()
    }
}
