/*
 * An activity base that passes its own resume, pause and destroy callbacks on to the
 * LifecycleUiComponent and LifecycleViewModel objects bound to it. Bound objects are held in two
 * sets. onResume shows or resumes each one, and onPause hides or pauses each one. A one-shot
 * teardown unbinds them all: it runs from onPause when the activity is finishing, and otherwise
 * from onDestroy.
 */
package com.brirolin.module.base.ui.architecture

import androidx.appcompat.app.AppCompatActivity

/**
 * 通用生命周期对应组件
 */
open class LifecycleComponentsActivity : AppCompatActivity() {

    /** 绑定的UI组件列表 */
    private val boundUiComponents = mutableSetOf<LifecycleUiComponent>()

    /** 绑定的ViewModel组件列表 */
    private val boundViewModels = mutableSetOf<LifecycleViewModel>()

    /** 当前是否可见 */
    private var activityResumed = false

    /** Activity 销毁执行标识 */
    private var activityDestroyPerformed = false

    /**
     * 绑定 UI 组件
     * @param component UI组件
     */
    fun bindUiComponent(component: LifecycleUiComponent) {
        // bind() returns early if the component is already bound, so binding an already bound
        // component only adds it to this set.
        component.bind()
        boundUiComponents.add(component)
        // A component bound after onResume is shown at once instead of waiting for the next
        // resume.
        if (activityResumed) {
            component.show()
        }
    }

    /**
     * 解绑 UI 组件
     * @param component UI组件
     */
    fun unbindUiComponent(component: LifecycleUiComponent) {
        // 只有绑定成功的组件才会被解绑
        if (!component.isComponentBound) {
            return
        }
        if (component.isComponentResumed) {
            component.hide()
        }
        component.unbind()
        boundUiComponents.remove(component)
    }

    /**
     * 绑定 ViewModel
     * @param viewModel 绑定的ViewModel
     */
    fun bindViewModel(viewModel: LifecycleViewModel) {
        viewModel.bind()
        boundViewModels.add(viewModel)
        if (activityResumed) {
            viewModel.resume()
        }
    }

    /**
     * 解绑 ViewModel
     * @param viewModel 绑定的ViewModel
     */
    fun unbindViewModel(viewModel: LifecycleViewModel) {
        // 只有绑定成功的组件才会被解绑
        if (!viewModel.isComponentBound) {
            return
        }
        if (viewModel.isComponentResumed) {
            viewModel.pause()
        }
        viewModel.unbind()
        boundViewModels.remove(viewModel)
    }

    override fun onResume() {
        super.onResume()
        // The flag is set here so that later bind calls know to show or resume new objects at
        // once.
        activityResumed = true

        boundUiComponents.forEach { component ->
            component.show()
        }

        boundViewModels.forEach { viewModel ->
            viewModel.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        activityResumed = false

        boundUiComponents.forEach { component ->
            component.hide()
        }

        boundViewModels.forEach { viewModel ->
            viewModel.pause()
        }

        // When the activity is finishing, teardown runs here instead of waiting for onDestroy.
        if (isFinishing) {
            performDestroy()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        performDestroy()
    }

    private fun performDestroy() {
        // Stops the second call, from onDestroy after a finishing onPause, from unbinding
        // everything again.
        if (activityDestroyPerformed) {
            return
        }
        activityDestroyPerformed = true

        // unbind() hides or pauses a still-resumed object first, so teardown does not depend on
        // onPause having run. The sets are not cleared here.
        boundUiComponents.forEach { component ->
            component.unbind()
        }

        boundViewModels.forEach { viewModel ->
            viewModel.unbind()
        }
    }
}
