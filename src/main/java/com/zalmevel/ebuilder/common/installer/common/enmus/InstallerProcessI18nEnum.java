/*
 * Names each step of the offline package import task as a constant that pairs Chinese step wording
 * with a numeric label id, grouped into start, common, insert, processing and pre-processing
 * phases. Callers can keep either a constant or just its label id (for example in cached progress)
 * and turn it back into display text later. parseStep accepts a String, Integer or Long,
 * queryByI18nLabel maps a number back to its constant, and text is produced through
 * SystemEnv.getHtmlLabelName from the label id plus the step wording. insertTableStep builds a
 * per-table variant of the INSERT_PROCESS_TABLE step.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * 离线包迁入模块 - 具体业务流程编码枚举类【迁入步骤描述】
 *
 */
public enum InstallerProcessI18nEnum {

    /**
     * start
     */
    INSTALLER_START("开始执行迁入任务" ,273998L),

    /**
     * common
     */
    COMMON_BUILD_INSTALLER_STATUS("构建导入结果对象" ,273999L),
    COMMON_GET_EXPORT_CONFIG("获取导入导出配置" ,274000L),
    COMMON_FILTER_USER_CHOOSE_EXPORT_CONFIG("过滤用户选择导入配置" ,274001L),
    COMMON_FILTER_TENANT_PURCHASE_SERVICE("过滤租户未采购的服务" ,274002L),
    COMMON_FILL_DEFAULT_CONFIG("生成非主键字段导入配置" ,274003L),
    COMMON_IGNORE_POOL_CONFIG("屏蔽应用池公共数据配置" ,274004L),
    COMMON_FILL_DATA_MODEL_CONFIG("设置数仓服务表配置" ,274005L),
    COMMON_SET_PK_LOCAL("抽离维护配置表主键" ,274006L),
    COMMON_UPDATE_DATA("执行更新迁入" ,274007L),
    COMMON_INSERT_DATA("执行新增迁入" ,274010L),
    COMMON_EMPTY_DATA_MAP("不存在迁入数据" ,274011L),
    COMMON_SERVICE_STATUS_SAVED("迁入服务记录入库" ,274062L),

    /**
     * 新增迁入
     */
    INSERT_DATA_MAP_PARSE("迁入数据解析" ,274012L),
    INSERT_QUERY_SERVICE_INTERCEPTOR("获取当前服务拦截器" ,274013L),
    INSERT_BUILD_ID_DB_MAP("构建原始ID和数据库当前ID映射关系" ,274014L),
    INSERT_BUILD_AUTH_DATA("构建配置及组织数据" ,274024L),
    INSERT_INIT_ROLL_BACK_BASE_INFO("初始化回滚基础信息" ,274025L),
    INSERT_PRE_HANDLE_DATA_MAP("导入前置配置处理-dataMap" ,274026L),
    INSERT_SAPI_PRE_HANDLE_DATA_MAP("跨服务拦截器-导入前置配置处理-dataMap" ,274027L),
    INSERT_INIT_ID_MAP("初始化迁入数据主键ID" ,274028L),
    INSERT_PRE_HANDLE_ID_MAP("导入前置数据处理-idMap" ,274029L),
    INSERT_SAPI_PRE_HANDLE_ID_MAP("跨服务拦截器-导入前置数据处理-idMap" ,274030L),
    INSERT_HANDLE_MULTI_PRIKEY("处理组合主键" ,274031L),
    INSERT_HANDLE_EXIST_ID_MAP_TRUE("处理无需新增的ID映射_true" ,274032L),
    INSERT_HANDLE_EXIST_ID_MAP_FALSE("处理无需新增的ID映射_false" ,274033L),
    INSERT_QUERY_ORG_RELATED_KEY("获取组织映射处理过的数据" ,274034L),
    INSERT_DYNAMIC_TABLE_ID_MAPPING("抽取维护动态表的ID映射" ,274035L),
    INSERT_CACHE_ID_MAP("缓存当前服务ID映射" ,274036L),
    INSERT_CACHE_CROSS_SERVER_CONTEXT("缓存跨模块数据上下文" ,274037L),
    INSERT_WAITING_CROSS_SERVER_CONTEXT("等待跨模块数据上下文" ,274038L),
    INSERT_PRE_HANDLE_FOREIGN_KEY("导入前置数据处理-foreignKey" ,274039L),
    INSERT_SAPI_PRE_HANDLE_FOREIGN_KEY("跨服务拦截器-导入前置数据处理-foreignKey" ,274040L),
    INSERT_HANDLE_FOREIGN_KEY("处理外键替换" ,274041L),
    INSERT_PRE_HANDLE_INSERT_DATA("导入前置数据处理-insertData" ,274042L),
    INSERT_SAPI_PRE_HANDLE_INSERT_DATA("跨服务拦截器-导入前置数据处理-insertData" ,274043L),
    INSERT_HANDLE_DYNAMIC_TABLE("动态物理表ID替换" ,274044L),
    INSERT_HANDLE_DISPLAY_NAME("处理基础表展示名称" ,274045L),
    INSERT_MODIFY_DEL_FLAG("修改基础表删除标识" ,274046L),
    INSERT_QUERY_GLOBAL_CONFIG("获取全局ID配置数据" ,274047L),
    INSERT_QUERY_GLOBAL_HISTORY_ID_MAP("获取全局ID关联应用迁入的idMap" ,274048L),
    INSERT_START_INSERT("开始插入数据" ,274049L),
    INSERT_PROCESS_TABLE("迁入新增表" ,274050L),
    INSERT_CHECK_COMMON_RECORD("检查公用数据是否入库" ,274051L),
    INSERT_SAPI_POST_HANDLE("跨服务拦截器-导入后置数据处理" ,274052L),
    INSERT_POST_HANDLE("导入后置数据处理" ,274053L),
    INSERT_REPLACE_GLOBAL_CONFIG("替换全局ID历史配置" ,274054L),
    INSERT_CACHE_GLOBAL_CONFIG("缓存全局ID配置" ,274055L),
    INSERT_ADJUST_DYNAMIC_TABLE("动态表异常调整" ,274056L),
    INSERT_BUILD_IE_RECORD("构建新增ID链路" ,274057L),
    INSERT_FAIL_CALLBACK("迁入新增失败回调" ,274058L),
    INSERT_SAPI_FAIL_CALLBACK("跨服务拦截器-迁入新增失败回调" ,274059L),
    INSERT_SEND_RESULT_MQ("推送迁入新增结果MQ" ,274060L),


    /**
     * processing
     */
    INSTALLER_SERVICE_PROCESSING("迁入任务子模块执行中" ,274104L),
    INSTALLER_GATHER("迁入任务汇总" ,274105L),
    INSTALLER_SAVE_SERVICE_STATUS("存储表导入记录及服务导入记录" ,274106L),
    INSTALLER_QUERY_CACHE("获取迁入各服务缓存数据" ,274107L),
    INSTALLER_SAVE_SERVICE_SQL_FILE_INFO("存储正向sql文件记录" ,283693L),
    INSTALLER_SERVICE_STATUS_CHECK("检测迁入模块状态" ,274108L),
    INSTALLER_WECHAT_INSTALL_CALLBACK("微信端安装应用接口回调" ,274109L),
    INSTALLER_RECOVERY_DEL_FLAG("恢复删除标识" ,274110L),
    INSTALLER_SAVE_TABLE_MAPPING("存储动态表映射关系" ,274111L),
    INSTALLER_SAVE_APP_INFO("存储专项应用信息" ,274112L),
    INSTALLER_SAVE_IDM("存储ID链路关系" ,274113L),
    INSTALLER_SAVE_GLOBAL_CONFIG("存储全局ID替换结果" ,274114L),
    INSTALLER_SEND_POST_HANDLE_MQ("向各个服务发送后置处理任务MQ" ,274115L),
    INSTALLER_COMMON_CALL_BACK("通用迁入后回调" ,274116L),
    INSTALLER_MULTI_MODULE_POST_HANDLE("多模块外键处理" ,274117L),
    INSTALLER_SAVE_GLOBAL_RELATION("保存全局ID应用间关联关系" ,274118L),
    INSTALLER_SAVE_CLOUD_STORE_LICENSE("保存云商店购买的license信息" ,274119L),
    /**
     * The only constant with a negative label, so queryByI18nLabel(-1L) resolves to it and
     * parseStep(-1L) yields its text.
     */
    INSTALLER_SAVE_INTEGRATION_CONFIG("替换互通资源关联映射属性" ,-1L),

    /**
     * 预处理
     */
    PRE_CHECK_CONFIG_MISSING_ITEM("检查配置缺失项" ,277004L),
    PRE_DOWNLOAD_FILE("下载迁入包文件" ,277005L),
    PRE_UNZIP_FILE("解压离线包" ,277006L),
    PRE_IMPORT_DATA("预处理离线包数据" ,277007L),
    PRE_PROFILE_JSON_DATA_HANDLER("profile基础数据解析" ,277008L),
    PRE_VS_DATA_HANDLER("serviceKb数据解析" ,277009L),
    PRE_CHECK_SPECIAL_APP_UNIQUE("专项应用校验" ,277010L),
    PRE_PACKAGE_DATA_HANDLER("预处理应用压缩包数据" ,277011L),
    PRE_MODULE_SERVICE_CHECK("模块自定义预校验拦截" ,277012L),
    INSERT_BUILD_PAID_APP_DATA("补充购买应用数据" ,277964L),
    ;

    /**
     * Chinese step wording, passed to SystemEnv.getHtmlLabelName together with the label id
     * whenever text is produced.
     */
    private final String processStep;
    /**
     * Label id used both for text lookup and as the key that queryByI18nLabel matches on; every
     * declared constant sets it, so it is never null here.
     */
    private final Long i18nLabel;

    InstallerProcessI18nEnum(String processStep, Long i18nLabel) {
        this.processStep = processStep;
        this.i18nLabel = i18nLabel;
    }

    /**
     * Appends the table name after a colon to the resolved INSERT_PROCESS_TABLE text, so tableName
     * "t_form" gives that step's text followed by ":t_form"; a null tableName is concatenated as
     * "null".
     */
    public static String insertTableStep(String tableName) {
        return SystemEnv.getHtmlLabelName(InstallerProcessI18nEnum.INSERT_PROCESS_TABLE.getI18nLabel(), INSERT_PROCESS_TABLE.processStep) + ":" + tableName;
    }

    /**
     * Turns a cached step value back into text. Null, or any type other than String, Integer or
     * Long, gives an empty string. A String is returned unchanged as already-resolved text, and a
     * number is looked up as a label id.
     */
    public static String parseStep(Object cacheInfo){
        if (cacheInfo == null) {
            return "";
        }
        if (cacheInfo instanceof String) {
            return (String) cacheInfo;
        }
        // The Integer is widened to long before lookup because Long.equals returns false for an
        // Integer argument; for example, Integer 274050 finds INSERT_PROCESS_TABLE only after
        // longValue().
        if (cacheInfo instanceof Integer) {
            Integer i18nLabel = (Integer) cacheInfo;
            InstallerProcessI18nEnum ele = queryByI18nLabel(i18nLabel.longValue());
            // An id that no constant carries, such as 1, gives an empty string rather than null.
            if (ele == null) {
                return "";
            }
            return SystemEnv.getHtmlLabelName(ele.getI18nLabel(), ele.getProcessStep());
        }

        if (cacheInfo instanceof Long) {
            Long i18nLabel = (Long) cacheInfo;
            InstallerProcessI18nEnum ele = queryByI18nLabel(i18nLabel);
            if (ele == null) {
                return "";
            }
            return SystemEnv.getHtmlLabelName(ele.getI18nLabel(),ele.getProcessStep());
        }


        return "";
    }

    public String getProcessStep() {
        return processStep;
    }

    public Long getI18nLabel() {
        return i18nLabel;
    }

    /**
     * Linear scan that returns the first constant whose label equals the argument; null or an
     * unmatched id returns null. The declared labels are all distinct, so at most one constant can
     * match.
     */
    public static InstallerProcessI18nEnum queryByI18nLabel(Long i18nLabel){
        if (i18nLabel == null) return null;

        for (InstallerProcessI18nEnum ele : InstallerProcessI18nEnum.values()) {
            if (ele.getI18nLabel().equals(i18nLabel)) {
                return ele;
            }
        }
        return null;
    }

    /**
     * Instance shortcut that produces the same text parseStep gives for this constant's label id.
     */
    public String getI18nProcessStep(){
        return SystemEnv.getHtmlLabelName(getI18nLabel(), processStep);
    }
}
