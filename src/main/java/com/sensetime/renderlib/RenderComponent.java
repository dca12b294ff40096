package com.sensetime.renderlib;

/**
 * 相机渲染模块的渲染组件
 */
public interface RenderComponent {
}
