package com.rennolio.itaxer.view;

/**
 * 滑动菜单的创建接口
 */
public interface SwipeMenuCreator {

    /**
     * 向菜单中添加菜单项
     *
     * @param menu
     */
    void create(SwipeMenu menu);
}
