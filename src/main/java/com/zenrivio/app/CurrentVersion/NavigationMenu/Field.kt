/*
 * Describes one form field: id, name, type, three flags, and string-keyed names and placeholders.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

class Field{
    var is_custom = false
    var is_required = false
    var is_leaders_field = false
    var id = ""
    var name = ""
    var type = ""
    var names : HashMap<String, String> = HashMap()
    var placeholders : HashMap<String, String> = HashMap()
}
