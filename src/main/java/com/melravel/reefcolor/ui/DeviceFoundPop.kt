/*
 * Shows a bottom popup for a discovered device and switches between searching, found, connecting
 * and not-found layouts according to the type passed in. onCreate binds the layout and then
 * chooses one of two icon displays: a single icon loaded with Glide, or an endlessly looping
 * ViewPager2 carousel that starts at an image index saved in MMKV. onCreate then calls
 * refreshState. For type 1, refreshState resets and observes the view model's connect state,
 * starts a connection and observes Bluetooth status. The carousel advances by fake drags driven by
 * a ValueAnimator, and each step posts carouselRunnable again. stopCarousel, which runs on
 * dismiss, on destroy and on state changes, cancels both.
 */
package com.melravel.reefcolor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.device.BottomInsetPaddingListener
import app.device.MmkvHolder
import app.device.dpToPx
import app.logging.RenderRegistry
import com.bumptech.glide.Glide
import com.lxj.xpopup.core.BottomPopupView
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.PopDeviceFoundBinding
import com.melravel.reefcolor.model.entity.DeviceInfo
import java.util.Locale

/**
 * type selects the branch in refreshState: 0 is searching, 1 connects at once, 2 is found with a
 * connect button, and 3 is not found. Any other value only restores the found section and the
 * title.
 */
@SuppressLint("ViewConstructor")
class DeviceFoundPop(
    context: Context,
    @JvmField val deviceInfo: DeviceInfo,
    val type: Int,
    val viewModel: DeviceInfoModel,
    private val onDismiss: (() -> Unit)? = null

) : BottomPopupView(context) {

    /**
     * Null until onCreate binds popupImplView. viewBinding dereferences it with !!, so every
     * method that uses viewBinding requires onCreate to have bound it first.
     */
    private var binding: PopDeviceFoundBinding? = null
    private val viewBinding: PopDeviceFoundBinding get() = binding!!
    var carouselAnimator: ValueAnimator? = null
    val animationDelay = 800L
    var lastTickTime = 0L
    var lastIndex = 0
    /**
     * Each lazy casts a DeviceFoundPopAction to a no-argument function, runs it on first access
     * and caches the result.
     */
    @Suppress("UNCHECKED_CAST")
    private val multiImageResList: List<Int> by lazy(DeviceFoundPopAction(this, 0) as () -> List<Int>)
    /**
     * onCreate reads this first, so the carousel choice stays fixed for the popup's whole life.
     */
    @Suppress("UNCHECKED_CAST")
    private val shouldUseCarousel: Boolean by lazy(DeviceFoundPopAction(this, 1) as () -> Boolean)
    private val carouselRunnable = DeferredRunnable(this, 0)
        /**
         * Moves the carousel forward one page, then posts carouselRunnable again after a second.
         * It does nothing unless the carousel is in use and the popup is shown.
         */
        fun startCarousel() {
            if (!shouldUseCarousel || !isShown) return

            val orientation = viewBinding.vpIconCarousel.orientation
            val viewSize = if (orientation == ViewPager2.ORIENTATION_VERTICAL) {
                viewBinding.vpIconCarousel.height
            } else {
                viewBinding.vpIconCarousel.width
            }

            // Before layout the pager has zero size, so a fake drag could not move it. The pager
            // jumps one item without animation instead.
            if (viewSize <= 0) {
                viewBinding.vpIconCarousel.setCurrentItem(viewBinding.vpIconCarousel.currentItem + 1, false)
            } else {
                // Cancelling the previous animator ends its fake drag through the cancel listener
                // before a new drag begins.
                carouselAnimator?.cancel()

                var lastDragOffset = 0
                // In ViewPager2 a negative fake-drag offset moves to the next page in vertical and
                // left-to-right layouts. In right-to-left horizontal layouts the sign flips so the
                // carousel still moves forward.
                val direction = if (viewBinding.vpIconCarousel.orientation == ViewPager2.ORIENTATION_VERTICAL ||
                    viewBinding.vpIconCarousel.layoutDirection != View.LAYOUT_DIRECTION_RTL) -1f else 1f

                if (viewBinding.vpIconCarousel.beginFakeDrag()) {
                    // The animator reports cumulative values from 0 to the page size, and each
                    // update drags by the difference from the previous value, so the drags add up
                    // to exactly one page. Example: a 300 px page with values 0, 90, 210 and 300
                    // gives drags of 90, 120 and 90.
                    carouselAnimator = ValueAnimator.ofInt(0, viewSize).apply {
                        duration = 1000L
                        addUpdateListener { animation ->
                            val currentValue = animation.animatedValue as Int
                            val currentDragOffset = currentValue - lastDragOffset

                            lastDragOffset = currentValue
                            if (viewBinding.vpIconCarousel.isFakeDragging) {
                                viewBinding.vpIconCarousel.fakeDragBy(direction * currentDragOffset)
                            }
                        }
                        addListener(object : AnimatorListenerAdapter() {
                            // The fake drag ends on both finish and cancel, so ViewPager2 can
                            // settle on a page either way.
                            override fun onAnimationEnd(animation: Animator) {
                                if (viewBinding.vpIconCarousel.isFakeDragging) {
                                    viewBinding.vpIconCarousel.endFakeDrag()
                                }
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                if (viewBinding.vpIconCarousel.isFakeDragging) {
                                    viewBinding.vpIconCarousel.endFakeDrag()
                                }
                            }
                        })
                        start()
                    }
                } else {
                    viewBinding.vpIconCarousel.setCurrentItem(viewBinding.vpIconCarousel.currentItem + 1, false)
                }
            }

            viewBinding.vpIconCarousel.postDelayed(carouselRunnable, 1000L)
        }

    override fun getImplLayoutId(): Int = R.layout.pop_device_found

    /**
     * Leaves a 20 dp margin on each side. Example: at density 3 the margins are 60 + 60 px, so a
     * 1080 px screen gives 960.
     */
    override fun getMaxWidth(): Int {
        val horizontalPadding = (20 * resources.displayMetrics.density).toInt() * 2
        return resources.displayMetrics.widthPixels - horizontalPadding
    }

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun getNavBarHeight2(): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    override fun onCreate() {
        // With no implementation view there is nothing to bind, so the method returns before the
        // listeners are set and before refreshState runs.
        if (popupImplView == null) {
            RenderRegistry.helper.log("onCreate: popupImplView is null, cannot bind view")
            return
        }

        binding = PopDeviceFoundBinding.bind(popupImplView)

        // The 10 dp value goes to BottomInsetPaddingListener, which handles window insets for the
        // popup itself.
        val initialPadding = dpToPx(10)
        ViewCompat.setOnApplyWindowInsetsListener(this, BottomInsetPaddingListener(initialPadding))

        if (shouldUseCarousel) {
            viewBinding.imgIcon.visibility = View.GONE
            viewBinding.vpIconCarousel.visibility = View.VISIBLE

            viewBinding.vpIconCarousel.isUserInputEnabled = false
            viewBinding.vpIconCarousel.adapter = DeviceImageCarouselAdapter(multiImageResList)

            // 读取该设备上次保存的图片索引
            val address = deviceInfo.address
            val iconCount = deviceInfo.switchableIconResList.size
            // The key uses the address in upper case with colons replaced by underscores, so aa:bb
            // becomes device_image_index_AA_BB. The stored value is clamped to the switchable icon
            // range. A blank address or an empty icon list starts at 0.
            val startIndex = if (iconCount > 0 && address != null && !address.isBlank()) {
                val key = "device_image_index_" + address.uppercase(Locale.ROOT).replace(":", "_")
                MmkvHolder.mmkv.getInt(key, 0).coerceIn(0, iconCount - 1)
            } else {
                0
            }

            // 将索引设定在 Int.MAX_VALUE / 2 附近的基准上，以实现无缝滑动
            val startPosition = if (multiImageResList.isEmpty()) 0 else {
                // middle is 1073741823. Subtracting middle mod size gives a multiple of the list
                // size, so startPosition mod size equals startIndex, which is how the adapter
                // picks the image. Example: a list of 4 gives 1073741820 + startIndex.
                val middle = (Int.MAX_VALUE / 2)
                middle - (middle % multiImageResList.size) + startIndex.coerceIn(0, multiImageResList.size - 1)
            }
            viewBinding.vpIconCarousel.setCurrentItem(startPosition, false)
        } else {
            viewBinding.imgIcon.visibility = View.VISIBLE
            viewBinding.vpIconCarousel.visibility = View.GONE

            val imgResId = app.device.AppUtils.getDeviceIconRes(deviceInfo, 2)
            // If Glide throws, the same resource from getDeviceIconRes is set directly on the
            // ImageView.
            try {
                Glide.with(context).load(imgResId).into(viewBinding.imgIcon)
            } catch (e: Exception) {
                RenderRegistry.helper.log("Error loading device icon with Glide: ${e.message}")
                viewBinding.imgIcon.setImageResource(imgResId)
            }
        }


        // Each DeviceFoundClickListener receives this popup and a distinct index for its view.
        viewBinding.imgIconQuestion.setOnClickListener(DeviceFoundClickListener(this, 0))

        viewBinding.tvConnect.setOnClickListener(DeviceFoundClickListener(this, 1))

        viewBinding.imgIconClose.setOnClickListener(DeviceFoundClickListener(this, 2))

        viewBinding.tvTitle.setOnClickListener(DeviceFoundClickListener(this, 3))

        viewBinding.tvResearch.setOnClickListener {
            dismiss() // 关闭当前弹窗
        }
        // This runs last because it needs the binding and the icon visibility set above.
        refreshState()
    }

    fun stopCarousel() {
        // The pending runnable is removed first so it cannot start a new drag after the animator
        // is cancelled. The final endFakeDrag covers a drag whose animator is already gone.
        viewBinding.vpIconCarousel.removeCallbacks(carouselRunnable)
        carouselAnimator?.cancel()
        carouselAnimator = null
        if (viewBinding.vpIconCarousel.isFakeDragging) {
            viewBinding.vpIconCarousel.endFakeDrag()
        }
    }
    /**
     * showResearch controls the research button, and that button only dismisses the popup.
     */
    fun showNotFound(showResearch: Boolean) {
        stopCarousel()
        viewBinding.foundConnectLl.visibility = View.INVISIBLE
        viewBinding.notFoundLl.visibility = View.VISIBLE
        viewBinding.tvTitle.text = context.getString(R.string.device_not_found_message)
        viewBinding.tvResearch.visibility = if (showResearch) View.VISIBLE else View.INVISIBLE
    }

    override fun onDestroy() {
        stopCarousel()
        // The observer is registered only by the type 1 branch of refreshState. LiveData's
        // removeObserver simply returns when the observer was never added.
        viewModel.bluetoothConnectionStatus.removeObserver(bluetoothStatusObserver)
        super.onDestroy()
    }

    /**
     * Stops the carousel before closing and only then runs onDismiss. Pair success and the
     * research button both close the popup through this method.
     */
    override fun dismiss() {
        stopCarousel()
        super.dismiss()
        onDismiss?.invoke()
    }

    /**
     * Every call repeats the whole branch. With type 1, each call runs the reset, the
     * connect-state observation, connectToDevice and the Bluetooth observation again.
     */
    fun refreshState() {

        viewBinding.notFoundLl.visibility = View.INVISIBLE
        viewBinding.foundConnectLl.visibility = View.VISIBLE
        viewBinding.tvTitle.text = context.getString(deviceInfo.title)
        when (type) {
            0 -> {
                viewBinding.imgIcon.visibility = View.INVISIBLE
                viewBinding.vpIconCarousel.visibility = View.INVISIBLE
                viewBinding.tvConnect.visibility = View.INVISIBLE
                viewBinding.tvSearching.visibility = View.VISIBLE
                // The carousel is hidden in this state, so any pending step or running drag is
                // stopped.
                stopCarousel()
            }

            3 -> {
                showNotFound(showResearch = false)
            }

            1 -> {
                viewBinding.tvConnect.visibility = View.VISIBLE
                viewBinding.tvSearching.visibility = View.INVISIBLE
                if (shouldUseCarousel) {
                    stopCarousel()
                    // Stopping first clears any queued runnable, so only one carousel loop is
                    // scheduled.
                    viewBinding.vpIconCarousel.postDelayed(carouselRunnable, 1000L)
                }
                // The connect state is reset before the observer is added and before the connect
                // call, so the observer reacts to states from this attempt.
                viewModel.resetConnectState()

                viewModel.connectState.observe(this) { state ->
                    when (state) {
                        // Pair success closes the popup. A connect or pair failure switches to
                        // not-found with the research button. Any other state leaves the layout
                        // unchanged.
                        DeviceInfoModel.STATE_PAIR_SUCCESS -> {
                            dismiss()
                        }

                        DeviceInfoModel.STATE_CONNECT_FAIL,
                        DeviceInfoModel.STATE_PAIR_FAIL -> {
                            showNotFound(showResearch = true)
                        }

                        else -> {}
                    }
                }
                // The popup itself is the lifecycle owner for both observations, so they stop
                // delivering once the popup's lifecycle is destroyed.
                viewModel.connectToDevice(context, deviceInfo, 10000)
                viewModel.bluetoothConnectionStatus.observe(this, bluetoothStatusObserver)
            }

            2 -> {
                viewBinding.tvConnect.visibility = View.VISIBLE
                viewBinding.tvSearching.visibility = View.INVISIBLE
                if (shouldUseCarousel) {
                    stopCarousel()
                    viewBinding.vpIconCarousel.postDelayed(carouselRunnable, 1000L)
                }
            }
            else -> {}
        }

    }

    /**
     * Acts only when type is not 0, the popup is shown and tvSearching is visible. binding is read
     * with safe calls, so a popup whose onCreate returned early is skipped.
     */
    val bluetoothStatusObserver: Observer<Set<String>> = Observer { connectedAddresses ->
        if (type == 0) return@Observer
        val isSupported = binding?.tvSearching?.visibility == View.VISIBLE
        if (this.isShown && isSupported) {
            val connectedIos = connectedAddresses.filter {
                repository.DeviceRepository.isHexMacId8(
                    it
                )
            }
            val connectAppus = connectedAddresses.filter {
                repository.DeviceRepository.isHexMacId7(
                    it
                )
            }
            // If any connected address passes isHexMacId8 or isHexMacId7, the popup shows
            // not-found without the research button. Otherwise it runs refreshState again.
            val isHomepage = connectedIos.isNotEmpty() || connectAppus.isNotEmpty()

            if (isHomepage) {
                showNotFound(showResearch = false)
            } else {
                refreshState()
            }
        }
    }

    // 循环轮播设备图片的适配器
    class DeviceImageCarouselAdapter(private val imageResList: List<Int>) :
        RecyclerView.Adapter<DeviceImageCarouselAdapter.ImageViewHolder>() {

        class ImageViewHolder(val imageView: AppCompatImageView) : RecyclerView.ViewHolder(imageView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val imageView = AppCompatImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            return ImageViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // The position wraps around the list. Example: with 3 images, position 1073741824
            // gives 1073741824 mod 3 = 1, the second image.
            holder.imageView.setImageResource(imageResList[position % imageResList.size])
        }

        /**
         * Int.MAX_VALUE items make the list effectively endless. An empty list reports 0 items, so
         * onBindViewHolder never divides by zero.
         */
        override fun getItemCount(): Int = if (imageResList.isEmpty()) 0 else Int.MAX_VALUE
    }

    companion object {
        const val OTA_DEVICE_FOUND_POP = 1
        const val DEVICE_FOUND_POP = 2

        @JvmStatic
        fun hasMultipleImages(pop: DeviceFoundPop): Boolean =
            pop.deviceInfo.supportsMultiImageSwitch && pop.multiImageResList.size > 1
    }
}
