package com.zalmevel.ebuilder.form.client.entity.browser.enums;

import java.io.Serializable;

/**
 * @Description: 自建表、自定义浏览按钮类型， 自动补全：browserAutoComplete;  弹框输入：getBrowserData; 浏览按钮：getMultBrowserDestData
 **/
public enum BrowserActionType implements Serializable {
    //自动补全
    browserAutoComplete,
    //弹框输入
    getBrowserData,
    //新浏览按钮:如没对应浏览按钮，使用自动补全
    getMultBrowserDestData,

    //统计符合条件的数据总数
    getTotal
}
