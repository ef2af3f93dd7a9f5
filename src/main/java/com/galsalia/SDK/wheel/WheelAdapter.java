package com.galsalia.SDK.wheel;

/**
 * 滚轮数据适配器接口
 */
public interface WheelAdapter {
    /**
     * Gets items count-----当前items数量。
     * @return the count of wheel items -----适配器可用items数量
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index-----获取由相应的索引的适配器的轮项。
     @param index the item index -----items索引
     @return the wheel item text or null -----对应的items的文本，或者null
     */
    String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * @return the maximum item length or -1------最大项目长度的值，或者-1
     */
    int getMaximumLength();
}
