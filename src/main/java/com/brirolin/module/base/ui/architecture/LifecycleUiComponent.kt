/*
 * A UI building block that owns an AndroidX LifecycleRegistry and drives it through bind, show,
 * hide and unbind. Each of these is guarded by the two state flags, so repeated calls have no
 * effect. It can host child UI components and view models in sets. show and hide reach child
 * components before this component's own registry event, and reach view models after it. unbind
 * tears down the children, moves the registry to DESTROYED and then calls onComponentUnbind.
 * Subclasses supply onComponentBind and may override the visible, hidden and unbind hooks.
 */
package com.brirolin.module.base.ui.architecture

import android.content.Context
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class LifecycleUiComponent(val context: Context) : LifecycleOwner {

    /** 当前绑定状态 */
    var isComponentBound = false
        private set

    /** 当前是否可见 */
    var isComponentResumed = false
        private set

    /** 已绑定的 viewModel 列表 */
    private val boundViewModels = mutableSetOf<LifecycleViewModel>()

    /** 生命周期注册器 */
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * 组件绑定时调用，生命周期 create
     */
    abstract fun onComponentBind()

    /**
     * 组件显示时调用
     */
    open fun onComponentVisible() {
    }

    /**
     * 组件隐藏时调用
     */
    open fun onComponentHidden() {
    }

    /**
     * 组件解绑时调用
     */
    open fun onComponentUnbind() {
    }

    /**
     * @return Lifecycle the Lifecycle.
     */
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * 绑定 ViewModel
     * @param viewModel 绑定的 viewModel
     */
    fun bindViewModel(viewModel: LifecycleViewModel) {
        viewModel.bind()
        boundViewModels.add(viewModel)
        // A view model added while this component is resumed is resumed at once instead of waiting
        // for the next show().
        if (isComponentResumed) {
            viewModel.resume()
        }
    }

    /**
     * 解绑 ViewModel
     * @param viewModel 绑定的 viewModel
     */
    fun unbindViewModel(viewModel: LifecycleViewModel) {
        // 只有绑定成功的组件会被解绑
        if (!viewModel.isComponentBound) {
            return
        }
        if (viewModel.isComponentResumed) {
            viewModel.pause()
        }
        viewModel.unbind()
        boundViewModels.remove(viewModel)
    }

    /** 已绑定的当前组件下的 UI 组件列表(Fragment、UiComponent 等) */
    private val boundUiComponents = mutableSetOf<LifecycleUiComponent>()

    /**
     * 绑定组件生命周期
     * @param component 要绑定的组件
     */
    @MainThread
    fun bindUiComponent(component: LifecycleUiComponent) {
        component.bind()
        boundUiComponents.add(component)
        if (isComponentResumed) {
            component.show()
        }
    }

    /**
     * 解绑组件生命周期
     * @param component 要解绑的组件
     */
    @MainThread
    fun unbindUiComponent(component: LifecycleUiComponent) {
        // 只有绑定成功的组件会被解绑
        if (!component.isComponentBound) {
            return
        }
        // No separate hide is needed: unbind() itself hides the child first when it is still
        // resumed.
        component.unbind()
        boundUiComponents.remove(component)
    }

    /**
     * 组件初始化方法, 重复调用不会生效
     * * 该方法需要在主线程调用
     * * 该方法会驱动子类的 #onComponentBind() 方法
     */
    @MainThread
    fun bind() {
        if (isComponentBound) {
            return
        }

        // The flag is set before the ON_CREATE event and the hook, so a nested bind() call from
        // onComponentBind returns early.
        isComponentBound = true

        // Moves the registry from INITIALIZED to CREATED; observers of getLifecycle() receive
        // ON_CREATE before the subclass hook runs.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

        onComponentBind()
    }

    /**
     * 组件可见性变更时调用, 重复调用不会生效.
     * * 该方法需要在主线程调用
     */
    @MainThread
    fun show() {
        // A component that is unbound or already resumed ignores the call, so repeated resume
        // dispatches from a parent do nothing.
        if (!isComponentBound || isComponentResumed) {
            return
        }

        // 此处必须优先调用子级组件的 show 事件, 之后再通知当前组件, 保证外部监听生命周期 ON_RESUME 事件时可以确保子级组件已初始化
        boundUiComponents.forEach { viewDelegate ->
            viewDelegate.show()
        }

        isComponentResumed = true

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

        // View models resume only after the registry reaches RESUMED, unlike child components,
        // which are shown before it.
        boundViewModels.forEach { viewModel ->
            viewModel.resume()
        }

        onComponentVisible()
    }

    /**
     * 组件不可见时调用事件触发, 重复调用不会生效.
     * * 该方法需要在主线程调用
     */
    @MainThread
    fun hide() {
        if (!isComponentBound || !isComponentResumed) {
            return
        }

        boundUiComponents.forEach { viewDelegate ->
            viewDelegate.hide()
        }

        isComponentResumed = false

        // ON_PAUSE leaves the registry in STARTED rather than CREATED, so observers see STARTED
        // between hide() and the next show().
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)

        boundViewModels.forEach { viewModel ->
            viewModel.pause()
        }

        onComponentHidden()
    }

    /**
     * 组件解除引用时调用.
     * * 该方法需要在主线程调用
     * * 组件解绑时调用该方法
     */
    @MainThread
    fun unbind() {
        if (!isComponentBound) {
            return
        }

        // Hiding first makes observers receive ON_PAUSE before ON_DESTROY, and pauses the view
        // models before they are unbound.
        if (isComponentResumed) {
            hide()
        }

        boundUiComponents.forEach { viewDelegate ->
            viewDelegate.unbind()
        }
        // Child components are dropped after unbinding, so a later bind() starts with none; the
        // view model set is not cleared.
        boundUiComponents.clear()

        isComponentBound = false

        // Observers receive ON_DESTROY only after every child component has already been unbound.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

        boundViewModels.forEach { viewModel ->
            viewModel.unbind()
        }

        onComponentUnbind()
    }

}
