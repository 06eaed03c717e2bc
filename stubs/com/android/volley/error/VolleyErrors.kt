// Stand-in for the Volley fork's com.android.volley.error package, which no registry serves:
// its error classes are handed on to com.android.volley:volley 1.2.1, which does the work.
package com.android.volley.error

typealias VolleyError = com.android.volley.VolleyError
typealias AuthFailureError = com.android.volley.AuthFailureError
