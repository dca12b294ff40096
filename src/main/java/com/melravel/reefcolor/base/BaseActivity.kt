/*
 * Base for view-binding activities. It localizes the context, builds the binding and sets it as
 * the content view, then draws the window edge to edge with overridable bar colors. It chooses
 * status-bar icon appearance by activity type and hides the status bar on the main activity. After
 * an insets listener is set, it calls the subclass hooks initView and initData in that order, then
 * registers account event callbacks. onResume marks the app as foreground.
 */
package com.melravel.reefcolor.base

import account.AccountEvents
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelLazy
import androidx.viewbinding.ViewBinding
import app.callbacks.ActionDispatcher
import app.callbacks2.FunctionObserver
import app.callbacks2.LightSettingsFormatter
import app.device.MediaImageUtils
import app.insets.ActivityListener
import app.insets.InsetsPaddingListener
import com.lxj.xpopup.impl.LoadingPopupView
import com.melravel.reefcolor.AppUtils
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.WebViewActivity
import com.melravel.reefcolor.ui.DevicePageActivity
import com.melravel.reefcolor.ui.ThemeColors
import kotlin.reflect.KProperty

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    // Java callers and Kotlin callers alike read the binding through getViewBinding().
    @get:JvmName("viewBindingValue")
    lateinit var viewBinding: VB

    /**
     * Throws UninitializedPropertyAccessException if called before onCreate assigns the binding.
     * isBindingInitialized lets callers check first.
     */
    fun getViewBinding(): VB = viewBinding

    fun isBindingInitialized(): Boolean = ::viewBinding.isInitialized

    // 加载进度弹窗，首次使用时创建
    private val loadingPopupLazy = lazy(ActivityListener(this, 0))

    /**
     * The cast throws if the lazy initializer yields anything other than a LoadingPopupView.
     */
    fun getLoadingPopup(): LoadingPopupView = loadingPopupLazy.value as LoadingPopupView

    open val isWebViewActivity: Boolean
        get() = this is WebViewActivity

    /**
     * Reading value creates the view model if it does not exist yet. Each call adds another pair
     * of observers, on commonViewState and errorEvent, tied to this activity's lifecycle.
     */
    fun ViewModelLazy<BaseViewModel>.observeViewModel(property: KProperty<*>): BaseViewModel {
        return value.also {
            it.commonViewState.observe(this@BaseActivity, FunctionObserver(LightSettingsFormatter(9), 1))
            it.errorEvent.observe(this@BaseActivity, FunctionObserver(LightSettingsFormatter(10), 1))
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The wrapped context is in place before any resources are resolved.
        super.attachBaseContext(MediaImageUtils.wrapWithAppLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before initView runs.
        viewBinding = MediaImageUtils.createViewBinding<VB>(ActionDispatcher(this, 7), this)
        setContentView(viewBinding.getRoot())
        // Content draws behind the system bars, and the insets listener set further down supplies
        // the padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = getStatusBarColor()
        window.navigationBarColor = getNavigationBarColor()

        // DevicePageActivity gets dark status-bar icons, while every other activity gets light
        // status and navigation icons.
        when (this) {
            is DevicePageActivity -> {
                val insetsController =
                    WindowCompat.getInsetsController(window, window.decorView)
                insetsController.isAppearanceLightStatusBars = true
            }
            else -> {
                val controller =
                    WindowInsetsControllerCompat(window, window.decorView)
                controller.isAppearanceLightStatusBars = false
                controller.isAppearanceLightNavigationBars = false
            }
        }

        when (isMainActivity()) {
            true -> {
                // On the main activity the status bar stays hidden unless the user swipes, and
                // content extends into short-edge cutouts.
                WindowCompat.getInsetsController(window, window.decorView)?.apply {
                    hide(WindowInsetsCompat.Type.statusBars())
                    systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
                // The attributes are reassigned because editing the returned object alone does not
                // make the window apply the change.
                window.attributes.apply {
                    layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }.let { lp ->
                    window.attributes = lp
                }
            }
            false -> {
            }
        }

        viewBinding.getRoot().setOnApplyWindowInsetsListener(InsetsPaddingListener(this, 0));

        // Subclasses can rely on the binding and the window setup being finished here, and
        // initView always runs before initData.
        initView()
        initData()

        AccountEvents.observe(this, ActivityListener(this, 1), ActivityListener(this, 2))
    }

    override fun onResume() {
        super.onResume()
        AppUtils.getHelper().setAppInForeground(true)
    }

    protected abstract fun initView()

    protected abstract fun initData()

    /**
     * Converts the ThemeColors value through a Compose Color to an ARGB int. Subclasses may
     * override it.
     */
    protected open fun getStatusBarColor(): Int {
        return Color(ThemeColors.statusBarColor.toULong()).toArgb()
    }

    protected open fun getNavigationBarColor(): Int {
        return Color(ThemeColors.navigationBarColor.toULong()).toArgb()
    }

    /**
     * Decides whether the status bar is hidden in onCreate. Subclasses may override it.
     */
    protected open fun isMainActivity(): Boolean {
        return this is MainActivity
    }

}
