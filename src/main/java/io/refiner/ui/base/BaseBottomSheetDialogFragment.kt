package io.refiner.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.lang.reflect.ParameterizedType

/**
 * A bottom sheet that inflates [layoutId], binds it through the static bind(View) of its binding
 * class [B] and then calls [onInitDataBinding].
 */
internal abstract class BaseBottomSheetDialogFragment<B : Any>(@LayoutRes private val layoutId: Int) :
    BottomSheetDialogFragment() {

    protected lateinit var binding: B

    abstract fun onInitDataBinding()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        binding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        onInitDataBinding()
        return view
    }
}
