/*
 * Lists the ordered stages of an install-conflict analysis, each pairing a short lowercase code
 * with a display label fetched through SystemEnv by label id with a Chinese fallback text. Labels
 * for the constants are resolved once, when the enum class is initialised, while getNameByCode
 * looks the label up again on every call.
 */
package com.zalmevel.ebuilder.common.installer.conflict.enums;

import com.zalmevel.common.i18n.label.SystemEnv;

public enum EbInstallConflictStep {

    STEP_ANALYSIS_BEGIN("begin", SystemEnv.getHtmlLabelName(246056L, "分析初始化中")),
    STEP_PRE_CONFIG("pre_config", SystemEnv.getHtmlLabelName(246057L, "预处理配置获取中")),
    STEP_PRE_PKG_IDM("pre_pkg_idm", SystemEnv.getHtmlLabelName(246058L, "预处理迁入链路分析中")),
    STEP_PRE_CURR_IDM("pre_curr_idm", SystemEnv.getHtmlLabelName(246059L, "预处理目标链路分析中")),
    STEP_PRE_DATA_FILE("pre_data_file", SystemEnv.getHtmlLabelName(246060L, "预处理数据文件解析中")),
    STEP_PRE_AUTH_FILE("pre_auth_file", SystemEnv.getHtmlLabelName(251320L, "预处理人力文件解析中")),
    STEP_ANALYSIS("analysis", SystemEnv.getHtmlLabelName(246061L, "分析中")),
    STEP_BUILD_RESULT("build_result", SystemEnv.getHtmlLabelName(272498L, "构建结果中")),
    STEP_RANDER_RESULT("render_result", SystemEnv.getHtmlLabelName(272500L, "渲染结果中")),
    STEP_SAVE_RESULT("save_result", SystemEnv.getHtmlLabelName(272501L, "保存结果中")),
    STEP_ANALYSIS_END("end", SystemEnv.getHtmlLabelName(246144L, "分析结束")),
    ;


    /**
     * Lowercase identifier of the step; getNameByCode matches against these same strings.
     */
    private String code;
    /**
     * Label text resolved once at class initialisation and stored as given.
     */
    private String name;

    EbInstallConflictStep(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }


    /**
     * Maps a step code to its label by a case-insensitive switch that mirrors the constants' codes
     * and label ids, so a new constant needs a matching case here too; e.g. "Save_Result" returns
     * the label for id 272501. An unknown code yields null, and a null code throws
     * NullPointerException at toLowerCase.
     */
    public static String getNameByCode(String code) {
        for (EbInstallConflictStep value : EbInstallConflictStep.values()) {
            switch (code.toLowerCase()) {
                case "begin":
                    return SystemEnv.getHtmlLabelName(246056L, "分析初始化中");
                case "pre_config":
                    return SystemEnv.getHtmlLabelName(246057L, "预处理配置获取中");
                case "pre_pkg_idm":
                    return SystemEnv.getHtmlLabelName(246058L, "预处理迁入链路分析中");
                case "pre_curr_idm":
                    return SystemEnv.getHtmlLabelName(246059L, "预处理目标链路分析中");
                case "pre_data_file":
                    return SystemEnv.getHtmlLabelName(246060L, "预处理数据文件解析中");
                case "pre_auth_file":
                    return SystemEnv.getHtmlLabelName(251320L, "预处理人力文件解析中");
                case "analysis":
                    return SystemEnv.getHtmlLabelName(246061L, "分析中");
                case "build_result":
                    return SystemEnv.getHtmlLabelName(272498L, "构建结果中");
                case "render_result":
                    return SystemEnv.getHtmlLabelName(272500L, "渲染结果中");
                case "save_result":
                    return SystemEnv.getHtmlLabelName(272501L, "保存结果中");
                case "end":
                    return SystemEnv.getHtmlLabelName(246144L, "分析结束");
                default:
                    break;
            }
        }
        return null;

    }
}
