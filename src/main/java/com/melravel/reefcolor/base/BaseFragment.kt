/*
 * Base for view-binding fragments. The binding is kept in the target of a JNonNullDelegate:
 * onCreateView sets it and returns its root with an insets listener attached, and onDestroyView
 * clears it. onViewCreated then calls initView and initData in that order.
 */
package com.melravel.reefcolor.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.callbacks.SwitchCallback
import app.device.MediaImageUtils
import app.insets.InsetsPaddingListener
import delegate.JNonNullDelegate

abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    /**
     * target is null whenever no view exists, before onCreateView and after onDestroyView.
     */
    private var viewBindingDelegate = JNonNullDelegate(6, false).apply {
        target = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewBindingDelegate = viewBindingDelegate.apply {
            target = MediaImageUtils.createViewBinding(SwitchCallback(2, layoutInflater, container), this@BaseFragment)
        }

        (viewBindingDelegate.target as VB).root.setOnApplyWindowInsetsListener(InsetsPaddingListener(this, 1));

        // The unchecked cast to VB relies on createViewBinding producing the subclass's binding
        // type.
        return (viewBindingDelegate.target as VB).root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing target drops the binding when the view goes away, even if the fragment itself
        // lives on.
        viewBindingDelegate = viewBindingDelegate.apply {
            target = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    protected abstract fun initView()

    protected abstract fun initData()

}
