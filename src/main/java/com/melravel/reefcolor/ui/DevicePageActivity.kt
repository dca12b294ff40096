/*
 * Hosts a two-page device screen: a ViewPager2 driven by an inner FragmentStateAdapter, with a
 * bottom navigation bar whose item selections go to ActivityNavCallback. initView puts the adapter
 * on the pager first, then styles the navigation bar, attaches its listeners and selects the
 * starting tab last. Closing the activity plays a slide animation, and both system bars are white.
 */
package com.melravel.reefcolor.ui

import android.app.ComponentCaller
import android.content.Intent
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.callbacks2.ActionClickListener
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.DevicePageBinding
import dagger.hilt.android.AndroidEntryPoint
import app.device.isChineseLocale

@AndroidEntryPoint
class DevicePageActivity : Hilt_DevicePageActivity<DevicePageBinding>() {
    override fun finish() {
        super.finish()
        // Runs after super.finish() so this transition replaces the default exit animation of the
        // closing activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right) // 恢复动画
    }

    override fun getNavigationBarColor(): Int {
        return getColor(R.color.white)
    }

    override fun getStatusBarColor(): Int {
        return getColor(R.color.white)
    }

    override val isWebViewActivity: Boolean
        get() = true

    override fun initData() {
    }

    override fun initView() {
        mainPagerAdapter = MainPagerAdapter(this)
        viewBinding.viewPager.adapter = mainPagerAdapter // 设置适配器
        // Swiping is disabled, so pages change only through the bottom navigation.
        viewBinding.viewPager.isUserInputEnabled = false

        // The bottom background depends on locale: tab_bottom_bg for Chinese, tab_bottom_bg_eng
        // for any other locale.
        if (isChineseLocale()) {
            viewBinding.vBoottomBg.setBackgroundResource(R.drawable.tab_bottom_bg)
        } else {
            viewBinding.vBoottomBg.setBackgroundResource(R.drawable.tab_bottom_bg_eng)
        }
        // 取消选中时的背景
        viewBinding.bottomNavigation.itemBackground = null
        viewBinding.bottomNavigation.setBackgroundColor(Color.TRANSPARENT)
        viewBinding.bottomNavigation.backgroundTintList = null
        // 设置图标颜色
        viewBinding.bottomNavigation.itemIconTintList = null
        // 点击时的水波纹颜色
        viewBinding.bottomNavigation.itemRippleColor = null

        viewBinding.bottomNavigation.itemTextColor = ContextCompat.getColorStateList(this, R.color.tab_color)
        viewBinding.vFilter.setOnClickListener(ActionClickListener(3))
        viewBinding.bottomNavigation.setOnItemSelectedListener(ActivityNavCallback(this))
        // Selects the starting tab once the item-selected listener is already in place.
        viewBinding.bottomNavigation.selectedItemId = R.id.activity_main

    }

    /**
     * 主页适配器
     */
    inner class MainPagerAdapter( activity: FragmentActivity) : FragmentStateAdapter(activity) {
        /**
         * Both positions return a new DeviceListFragment, so the two pages show the same fragment
         * type.
         */
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> DeviceListFragment()        // 第一个页面
                else -> DeviceListFragment() // 第二个页面
            }
        }
    }

    /**
     * 主页适配器
     */
    lateinit var mainPagerAdapter: MainPagerAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, caller: ComponentCaller) {
        super.onActivityResult(requestCode, resultCode, data, caller)
    }


}
