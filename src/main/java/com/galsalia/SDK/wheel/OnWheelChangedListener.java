package com.galsalia.SDK.wheel;

/**
 * Wheel changed listener interface-----滚轮值变化监听接口
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed------>当前的值变化时候会调用本方法。
     * @param wheel the wheel view whose state has changed 转轮对其状态已经更改的视图
     * @param oldValue the old value of current item  当前值的old值。
     * @param newValue the new value of current item  当前值的新值。
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
