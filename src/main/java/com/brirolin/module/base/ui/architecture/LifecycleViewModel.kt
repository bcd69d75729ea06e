/*
 * A view model base that owns its own LifecycleRegistry and moves it through bind, resume, pause
 * and unbind. Each step is gated by the two state flags, so repeated calls have no effect. Child
 * view models bound to it are kept in a set. They are resumed, paused and unbound before this
 * object's own registry event and hook. Subclasses implement onBind and may override onResume,
 * onPause and onUnbind.
 */
package com.brirolin.module.base.ui.architecture

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class LifecycleViewModel : LifecycleOwner {

    /** 当前绑定状态 */
    var isComponentBound = false
        private set

    /** 当前是否可见 */
    var isComponentResumed = false
        private set

    /** 已绑定的子级 ViewModel 列表 */
    private val boundUiComponents = hashSetOf<LifecycleViewModel>()

    /** 生命周期注册器 */
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * 组件初始化时触发，生命周期 create
     * */
    abstract fun onBind()

    /**
     * 组件可见时触发，生命周期 resume
     * */
    open fun onResume() {
    }

    /**
     * 组件不可见时触发，生命周期 pause
     * */
    open fun onPause() {
    }

    /**
     * 组件解绑时触发，生命周期 destroy
     * */
    open fun onUnbind() {
    }

    /**
     * @return Lifecycle the Lifecycle.
     */
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * 绑定组件生命周期
     * @param viewModel 要绑定的组件
     */
    @MainThread
    fun bindViewModel(viewModel: LifecycleViewModel) {
        viewModel.bind()
        boundUiComponents.add(viewModel)
        // A child bound while this one is resumed is resumed at once.
        if (isComponentResumed) {
            viewModel.resume()
        }
    }

    /**
     * 解绑组件生命周期
     * @param viewModel 要解绑的组件
     */
    @MainThread
    fun unbindViewModel(viewModel: LifecycleViewModel) {
        // 只有绑定成功的组件会被解绑
        if (!viewModel.isComponentBound) {
            return
        }
        // unbind() pauses the child first if it is resumed, so no separate pause is needed here.
        viewModel.unbind()
        boundUiComponents.remove(viewModel)
    }

    /**
     * 组件初始化方法, 重复调用不会生效
     * * 该方法需要在主线程调用
     * * 该方法会驱动子类的 #onBind() 方法
     */
    @MainThread
    fun bind() {
        if (isComponentBound) {
            return
        }

        // The flag is set before onBind runs, so a bind() call made again from inside onBind
        // returns early.
        isComponentBound = true

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

        onBind()
    }

    /**
     * 组件可见性变更时调用, 重复调用不会生效.
     * * 该方法需要在主线程调用
     */
    @MainThread
    fun resume() {
        if (!isComponentBound || isComponentResumed) {
            return
        }

        // Children resume first, so an observer of this lifecycle that sees ON_RESUME finds the
        // bound children already resumed.
        boundUiComponents.forEach {
            it.resume()
        }

        isComponentResumed = true

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

        onResume()
    }

    /**
     * 组件不可见时调用事件触发, 重复调用不会生效.
     * * 该方法需要在主线程调用
     */
    @MainThread
    fun pause() {
        if (!isComponentBound || !isComponentResumed) {
            return
        }

        boundUiComponents.forEach {
            it.pause()
        }

        isComponentResumed = false

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)

        onPause()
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

        // Pausing first gives observers ON_PAUSE before ON_DESTROY and pauses the children before
        // they are unbound.
        if (isComponentResumed) {
            pause()
        }

        boundUiComponents.forEach {
            it.unbind()
        }
        // The set is cleared after unbinding, so the object keeps no child references once
        // destroyed.
        boundUiComponents.clear()

        isComponentBound = false

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

        onUnbind()
    }

}
