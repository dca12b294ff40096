/*
 * Routes remote control key events. When the main activity exists and is in the foreground, every
 * event goes to MainViewModel. Otherwise only focus presses are handled: a short press and release
 * brings the main activity back, and other keys are logged and dropped. Press timing is kept in
 * App.lastActiveTime, which each handled release resets to 0.
 */
package com.melravel.reefcolor

import android.bluetooth.BluetoothDevice
import android.content.Intent
import com.melravel.reefcolor.ui.MainViewModel
import app.logging.RenderRegistry

/**
 * 遥控器按键事件处理器
 * 处理MainActivity活动与未活动状态下的遥控器按键
 */
class RemoteKeyHandler(
    val viewModel: MainViewModel
) {
    
    /**
     * 处理遥控器按键事件
     * 
     * @param event 事件类型
     * @param device 蓝牙设备
     * @param filterType 按键附带的字节值
     */
    fun handleRemoteKey(
        event: MainViewModel.RemoteKeyEvent,
        device: BluetoothDevice,
        filterType: Byte?
    ) {
        // Both parts are needed: App.isReady is the flag set by AppUtils.setForeground, and
        // mainActivity must also be non-null.
        val isMainActivityActive = App.isReady && App.mainActivity != null
        
        val logger = RenderRegistry.logger
        logger.d("Remote key: $event, MainActivity active: $isMainActivityActive")
        
        when {
            // MainActivity处于活动状态时：交给ViewModel处理
            isMainActivityActive -> {
                viewModel.handleRemoteKeyEvent(event, device, filterType)
            }
            
            // MainActivity未活动时：只处理FOCUS_DOWN/FOCUS_UP手势
            else -> {
                when (event) {
                    MainViewModel.RemoteKeyEvent.FOCUS_DOWN -> {
                        // Record press timestamp only
                        App.lastActiveTime = System.currentTimeMillis()
                        logger.d("Focus down, timestamp: ${App.lastActiveTime}")
                    }
                    
                    MainViewModel.RemoteKeyEvent.FOCUS_UP -> {
                        // Calculate press duration and decide
                        if (App.lastActiveTime > 0) {
                            val duration = System.currentTimeMillis() - App.lastActiveTime
                            logger.d("Focus up, duration: ${duration}ms")
                            
                            // Under 500 ms counts as short. For example, a press at t and a
                            // release at t+300 launches the activity, while a release at t+800 is
                            // ignored. Exactly 500 counts as long.
                            if (duration < 500) {
                                // Short press: launch MainActivity
                                logger.d("Short press, returning to MainActivity")
                                
                                // The application context has no activity task, so
                                // FLAG_ACTIVITY_NEW_TASK is required. CLEAR_TOP with SINGLE_TOP
                                // brings an existing MainActivity to the top and delivers the
                                // intent to it instead of creating a new instance.
                                val intent = Intent(AppUtils.getAppContext(), MainActivity::class.java).apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                }
                                AppUtils.getAppContext().startActivity(intent)
                            } else {
                                // Long press: ignored
                                logger.d("Long press, ignoring")
                            }
                            
                            // Reset timestamp
                            App.lastActiveTime = 0
                        }
                    }
                    
                    else -> {
                        // Other keys ignored when MainActivity is not active
                        logger.d("Event $event ignored - MainActivity not active")
                    }
                }
            }
        }
    }
}
