// Stand-in for the Volley fork's com.android.volley.request package, which no registry serves:
// its request classes are handed on to com.android.volley:volley 1.2.1, which does the work.
package com.android.volley.request

typealias JsonObjectRequest = com.android.volley.toolbox.JsonObjectRequest
typealias JsonArrayRequest = com.android.volley.toolbox.JsonArrayRequest
typealias StringRequest = com.android.volley.toolbox.StringRequest
