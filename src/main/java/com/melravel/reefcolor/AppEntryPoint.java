package com.melravel.reefcolor;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

// Hilt 生成的 App 注入入口。
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = App.class)
@GeneratedEntryPoint
public interface AppEntryPoint {
    // 向 App 注入依赖。
    void injectApp(App instance);
}
