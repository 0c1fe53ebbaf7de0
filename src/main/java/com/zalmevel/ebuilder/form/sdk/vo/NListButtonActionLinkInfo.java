/*
 * Serializable bean for a custom button's link settings; Lombok @Data supplies accessors, equals,
 * hashCode and toString, and no logic is added. The target page nests as
 * NListButtonActionPageInfo, while parameters and the PC and mobile linkage conditions stay as
 * untyped fastjson structures.
 */
package com.zalmevel.ebuilder.form.sdk.vo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.io.Serializable;

/**
 * 自定义按钮-页面链接信息
 */
@Data
public class NListButtonActionLinkInfo implements Serializable {
    /**是否弹窗打开：0=新窗口打开、1=当前窗口打开、2=弹窗打开*/
    private String openMode;
    /**页面名称*/
    private String name;
    /**是否自定义页面*/
    private Boolean isRelationCustomPage;
    /**
     * As a Boolean wrapper it can be null when unset, and Lombok names its accessors getIsNew and
     * setIsNew.
     */
    private Boolean isNew;
    /**页面信息*/
    private NListButtonActionPageInfo page;
    /**参数*/
    private JSONArray params;
    /**宽度:current(100%)、oversize(110%)*/
    private String winSizeNew;
    /**动态链接-链接文本字段id*/
    private String urlFieldId;
    /**动态链接-链接文本字段名称*/
    private String urlFieldName;
    /**动态链接-链接文本字段文本*/
    private String urlFieldText;
    /**动态链接-字段类型*/
    private String urlFieldType;
    /**固定链接/动态链接*/
    private String urlLinkType;
    /**动态链接-字段所属对象id*/
    private String urlObjId;
    /**联动条件-PC*/
    private JSONObject selectLayout;
    /**联动条件-mobile*/
    private JSONObject selectMobileLayout;
    /**打开弹窗弹窗宽度*/
    private String modalWidth;
    /**打开弹窗弹窗高度**/
    private String modalHeight;
    /**平铺到底部*/
    private Boolean flatToBottom;
}
