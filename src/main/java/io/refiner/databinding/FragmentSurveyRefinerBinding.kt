/*
 * Pairs the inflated root with its webView child; bind is the entry point the base bottom sheet
 * finds by reflection.
 */
package io.refiner.databinding

import android.view.View
import android.webkit.WebView
import io.refiner.R

/**
 * Hand-written binding of fragment_survey_refiner.
 */
internal class FragmentSurveyRefinerBinding private constructor(val root: View, val webView: WebView) {
    companion object {
        /**
         * JvmStatic makes bind a real static method, so getMethod("bind", View).invoke(null, view)
         * can call it.
         */
        @JvmStatic
        fun bind(view: View): FragmentSurveyRefinerBinding =
            FragmentSurveyRefinerBinding(view, view.findViewById(R.id.webView))
    }
}
