/*
 * Passes navigation events to the host's Refiner.onNavigationCallback when it is set.
 */
package io.refiner.ui

import io.refiner.Refiner

internal val NavigationCallback: (String, Any, Any) -> Unit =
    { formUuid, element, progress ->
        Refiner.onNavigationCallback?.invoke(formUuid, element, progress)
    }
