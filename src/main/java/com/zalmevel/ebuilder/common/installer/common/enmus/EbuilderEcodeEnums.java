/*
 * Describes the code-package import calls and their categories: a request path template, a package
 * mode, a target service, an optional pre marker and a description. Constants built with two
 * arguments carry only type and description and leave url, mode and service null. get picks the
 * constant whose mode and type both match and falls back to IMPORT_APP_ECODE.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import com.zalmevel.common.ei.utils.Util;

public enum  EbuilderEcodeEnums {
    /** 应用 */
    IMPORT_APP_ECODE("/sapi/%s/appInter/ImpAndExp/importEcode", "0", "weaver-ecode-service", "应用关联"),
    IMPORT_APP_ECODE_COMPONET("/sapi/%s/appInter/ImpAndExp/importEcode", "2", "weaver-ecode-service", "自定义组件相关"),
    IMPORT_APP_ECODE_FORMULA("/sapi/%s/appInter/ImpAndExp/importEcode", "3", "weaver-ecode-service", "自定义函数相关"),
    /** 预处理 */
    PRE_IMPORT_APP_ECODE("/sapi/%s/appInter/ImpAndExp/preprocessCreateAppIdMap", "0", "weaver-ecode-service", "pre", "预处理应用关联"),
    PRE_IMPORT_APP_ECODE_COMPONET("/sapi/%s/appInter/ImpAndExp/preprocessCreateAppIdMap", "2", "weaver-ecode-service", "pre", "预处理自定义组件相关"),
    PRE_IMPORT_APP_ECODE_FORMULA("/sapi/%s/appInter/ImpAndExp/preprocessCreateAppIdMap", "3", "weaver-ecode-service", "pre", "预处理自定义函数相关"),

    PRE_IMPORT_APP("pre", "ecode预处理"),
    APP("0", "应用关联"),
    ECODE_COMPONET("2", "自定义组件"),
    FORMULA("3", "自定义函数"),

    ;
    /** 请求uri */
    private String url;
    /** 应用package类型 */
    private String appMode;
    /** 服务.weaver-ecode-service */
    private String service;
    private String desc;
    /** 0-应用关联 2-自定义组件 3-函数 */
    private String type;

    EbuilderEcodeEnums(String url, String appMode, String service, String desc) {
        this.url = url;
        this.appMode = appMode;
        this.service = service;
        this.desc = desc;
    }

    EbuilderEcodeEnums(String url, String appMode, String service,String type, String desc) {
        this.url = url;
        this.appMode = appMode;
        this.service = service;
        this.desc = desc;
        this.type = type;
    }

    EbuilderEcodeEnums(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public String getAppMode() {
        return appMode;
    }

    public String getService() {
        return service;
    }

    public String getDesc() {
        return desc;
    }

    public static EbuilderEcodeEnums get(String appMode, String type) {
        for (EbuilderEcodeEnums value : EbuilderEcodeEnums.values()) {
            // The null check skips the two-argument constants, so only the six request constants
            // can match. For example, mode 2 with type pre picks PRE_IMPORT_APP_ECODE_COMPONET.
            if (value.appMode != null && value.appMode.equalsIgnoreCase(appMode) && Util.null2String(value.type).equalsIgnoreCase(type)) {
                return value;
            }
        }
        return IMPORT_APP_ECODE;
    }

    public String getType() {
        return type;
    }

    /**
     * Changes the shared constant, which also changes what get matches for every later caller.
     */
    public void setType(String type) {
        this.type = type;
    }
}
