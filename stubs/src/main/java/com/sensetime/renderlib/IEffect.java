// Stand-in for the SenseTime render SDK's (com.sensetime.renderlib, not served anywhere) effect
// interface, with the methods that Effect and StickerManager implement.
package com.sensetime.renderlib;

public interface IEffect {
    int initGL();

    int setTargetFrame(int a, int b, int c, int d);

    int onDrawFrame();

    void release();

    void setParam(String key, Object value);
}
