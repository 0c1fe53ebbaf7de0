package com.zalmevel.ebuilder.form.sdk.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 自定义按钮-页面信息
 */
@Data
public class NListButtonActionPageInfo implements Serializable {
    /**页面id*/
    private String pageId;
    /**页面名称*/
    private String pageName;
    /**pc、mobile、unload、all*/
    private String pageType;
    /**绑定父页面id*/
    private String parentId;
    /***打开方式*/
    private String openMode;
    /**绑定的移动端appid*/
    private String appid;
    /**页面类型：list、card*/
    private String pageViewType;
}
