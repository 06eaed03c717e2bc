/*
 * Bundles a form id, its required flag, housing strings and the form's Field entries.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

class CustomForm(idParam: String,idRequired : Boolean, housingsParam : ArrayList<String>, fieldsParam: ArrayList<Field>) {
    var id = ""
    var housings = ArrayList<String>()
    var customFormIdRequired = false
    var fields = ArrayList<Field>()

    /**
     * The lists are kept by reference, not copied.
     */
    init {
        id = idParam
        customFormIdRequired = idRequired
        housings = housingsParam
        fields = fieldsParam
    }
}
