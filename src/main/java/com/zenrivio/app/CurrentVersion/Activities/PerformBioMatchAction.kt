/*
 * Wraps a completion, so invoking this action just runs it.
 */
package com.zenrivio.app.CurrentVersion.Activities

class PerformBioMatchAction(
    private val completion: () -> Unit
) : () -> Unit {

    override fun invoke() {
        completion()
    }
}
