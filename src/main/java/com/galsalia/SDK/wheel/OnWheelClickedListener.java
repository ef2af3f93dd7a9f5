package com.galsalia.SDK.wheel;

/**
 * Wheel clicked listener interface-----滚轮点击监听接口
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked-----当前选项点击时被调用的回调法。
     * @param wheel the wheel view-----wheel view
     * @param itemIndex the index of clicked item-----点击item的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
