package com.galsalia.SDK.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮组件数据适配器接口
 */
public interface WheelViewAdapter {
    /**
     * Gets items count-----获取项目数量。
     * @return the count of wheel items-----waheel项目的数量
     */
    int getItemsCount();

    /**
     * Get a View for an item in the wheel-----为 车轮项目的视图
     * @param index the item index-----items索引
     * @param convertView a View to re-use
     * @param parent the parent ViewGroup
     * @return the wheel item View----返回wheel item 视图
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View for empty item in the wheel-----为空的项目在轮子参加视图
     * @param convertView a View to re-use
     * @param parent the parent ViewGroup
     * @return the wheel item View
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observerthat is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     * 登记观察员是当改变更改的数据被该适配器用作对象获取时
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter.
     * @param observer the object to unregister.
     * 注销观察员之前已登记与此适配器
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
