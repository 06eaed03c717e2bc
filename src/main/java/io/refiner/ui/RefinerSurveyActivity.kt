package io.refiner.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.refiner.R
import io.refiner.Refiner
import io.refiner.shared.ext.AnySerializer
import io.refiner.shared.ext.toJsonElement
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class RefinerSurveyActivity : AppCompatActivity() {
    private var formId: String? = null

    /**
     * Called when the activity is created.
     * This method initializes the activity, sets the content view, and retrieves the survey data to display a RefinerSurveyFragment.
     *
     * @param savedInstanceState The saved instance state of the activity.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey_refiner)
        val surveyRefinerFragment = RefinerSurveyFragment()
        // apply hands the intent extras to the fragment unchanged, and reads formId as a side
        // effect. Without extras, arguments and formId both stay null.
        surveyRefinerFragment.arguments = intent?.extras?.apply {
            val componentData = getString("componentData")
            componentData?.let {
                // Malformed JSON, or a top-level value that is not an object, throws here and
                // fails onCreate.
                val component = Json.decodeFromString(AnySerializer, it).toJsonElement()
                formId = component.jsonObject["uuid"]?.jsonPrimitive?.content
            }
        }
        // Lets the fragment close this host activity when it is done.
        surveyRefinerFragment.activityFinishCallback = FinishCallback()
        surveyRefinerFragment.show(supportFragmentManager, surveyRefinerFragment.tag)
    }

    /**
     * Called when the activity is about to be destroyed.
     */
    public override fun onDestroy() {
        // The close callback fires only when componentData carried a "uuid".
        formId?.let { Refiner.onCloseCallback?.invoke(it) }
        super.onDestroy()
    }

    /**
     * Callback that finishes this activity when the survey fragment is done.
     */
    private inner class FinishCallback : () -> Unit {
        override fun invoke() {
            finish()
        }
    }
}
