/*
 * Maps a service group id to the numeric id of its internationalized label. A static initializer
 * fills a private HashMap once, at class load, and getGroupi18nIdByGroupId only reads it, so the
 * map is fixed after class initialization. Unknown groups fall back to 0 and an error log, so
 * callers get a non-null Long. Several keys share one id, so the mapping cannot be reversed.
 */
package com.zalmevel.ebuilder.datasource.api.consts;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 通过当前逻辑库服务所在的分组来获取国际化id
 **/
public class LogicGroupi18n {

    private static final Logger log = LoggerFactory.getLogger(LogicGroupi18n.class);

    /**
     * The lookup method below writes its error through this logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(LogicGroupi18n.class);


    /**
     * group_id与i18n_id的对应关系
     */
    private static final Map<String, Long> groupi18nIdMap = new HashMap<>();


    static {
        //前端模块
        groupi18nIdMap.put("weaver-formreport-service", 157974L);
        // Some keys are a shorter key with extra text joined on with no separator, and such a key
        // can map to a different id than the shorter one (compare the key two lines above and the
        // one further down with another suffix); lookups must use the exact joined string.
        groupi18nIdMap.put("weaver-workflow-report-serviceworkflowreport",157975L);
        groupi18nIdMap.put("weaver-project-servicetask", 157976L);
        groupi18nIdMap.put("weaver-elog-service", 157977L);
        groupi18nIdMap.put("weaver-meeting-service", 157978L);
        groupi18nIdMap.put("weaver-blog-service", 157979L);
        groupi18nIdMap.put("weaver-wr-goal-service", 157980L);
        groupi18nIdMap.put("weaver-workflow-list-service", 157981L);
        groupi18nIdMap.put("weaver-attend-service", 157982L);
        groupi18nIdMap.put("weaver-crm-service", 157983L);
        groupi18nIdMap.put("weaver-portrait-service", 157984L);
        groupi18nIdMap.put("weaver-workflow-report-serviceworkflow_report", 157985L);
        groupi18nIdMap.put("weaver-wr-performance-service", 157986L);
        groupi18nIdMap.put("weaver-project-service", 157987L);
        groupi18nIdMap.put("weaver-basic-schedule-service", 157988L);
        groupi18nIdMap.put("weaver-doc-service", 157989L);
        groupi18nIdMap.put("weaver-hrm-service", 157990L);
        groupi18nIdMap.put("weaver-esb-setting-service", 157991L);
        groupi18nIdMap.put("weaver-ebuilder-app-service", 157992L);
        //--EB总线节点
        groupi18nIdMap.put("weaver-ebuilder-form-service", 157993L);
        //--新的EB运行引擎
        groupi18nIdMap.put("weaver-ebuilder-form-runtime-service", 157993L);
        groupi18nIdMap.put("weaver-customer-service-service", 157994L);
        groupi18nIdMap.put("weaver-calendar-service", 157995L);
        groupi18nIdMap.put("weaver-doc-servicedocument", 157996L);
        groupi18nIdMap.put("weaver-file-service", 157997L);
        groupi18nIdMap.put("weaver-inc-book-service", 157998L);
        // Shares its id with the entry above, as do other pairs in this map, so values are not
        // unique.
        groupi18nIdMap.put("weaver-inc-biz-service", 157998L);
        groupi18nIdMap.put("weaver-odoc-service", 157999L);
        groupi18nIdMap.put("weaver-crm-market-service", 158000L);
        groupi18nIdMap.put("weaver-cowork-service", 275185L);
        groupi18nIdMap.put("weaver-datasource-service", 158002L);
        groupi18nIdMap.put("weaver-wr-plan-service", 158003L);
        groupi18nIdMap.put("weaver-interfaces-service", 158004L);
        groupi18nIdMap.put("weaver-signcenter-service", 158005L);
        groupi18nIdMap.put("weaver-i18n-service", 158006L);
        groupi18nIdMap.put("weaver-esb-setting-serviceesb", 158007L);
        groupi18nIdMap.put("weaver-datasecurity", 158008L);
        groupi18nIdMap.put("weaver-passport-service", 158009L);
        groupi18nIdMap.put("weaver-salary-report", 158010L);
        groupi18nIdMap.put("weaver-hr-service", 158011L);
        groupi18nIdMap.put("weaver-tenant-service", 187969L);
        groupi18nIdMap.put("weaver-ebuilder-contract-servicecmdatauFJXHS", 187972L);
        groupi18nIdMap.put("weaver-esearch-search-service", 187973L);
        groupi18nIdMap.put("weaver-ebuilder-page-service", 205470L);
        groupi18nIdMap.put("weaver-ebuilder-designer-service", 205471L);
        groupi18nIdMap.put("weaver-edcreportd-service", 205472L);
        groupi18nIdMap.put("weaver-esearch-data-service", 205473L);
        // Two keys map to this same id, so either group resolves to one label.
        groupi18nIdMap.put("weaver-esb-setting-serviceesbCustom", 176189L);
        groupi18nIdMap.put("weaver-signature-service", 205474L);
        groupi18nIdMap.put("weaver-security-framework-service", 205475L);
        groupi18nIdMap.put("weaver-intunifyauth-server-base-service", 205476L);
        groupi18nIdMap.put("weaver-basic-online-web-service", 205477L);
        groupi18nIdMap.put("weaver-component-web-service", 257418L);
        groupi18nIdMap.put("weaver-my-service", 257419L);
        groupi18nIdMap.put("weaver-fna-expense-service", 257420L);
        groupi18nIdMap.put("weaver-odocexchange-service", 257421L);
        groupi18nIdMap.put("weaver-archive-core-service", 257422L);
        groupi18nIdMap.put("weaver-recruit-service", 257423L);
        groupi18nIdMap.put("weaver-intunifytodo-server-config-service", 257424L);
        groupi18nIdMap.put("weaver-intunifytodo-client-config-service", 257425L);
        groupi18nIdMap.put("weaver-workflow-core-serviceSubRequest", 257721L);
        groupi18nIdMap.put("weaver-ebuilder-contract-service", 257722L);
        // Reuses the id of an earlier entry, so both groups show the same label.
        groupi18nIdMap.put("weaver-hrm-salary", 158010L);
        groupi18nIdMap.put("weaver-fna-expense-servicefexs", 257426L);
        groupi18nIdMap.put("weaver-esb-setting-serviceesbConnect", 176189L);
        groupi18nIdMap.put("weaver-workflow-report-serviceworkflowFormReport", 300394L);
        groupi18nIdMap.put("weaver-intsap-web-service", 300393L);
        groupi18nIdMap.put("weaver-analyze-service", 300494L);
        groupi18nIdMap.put("weaver-mail-base-service", 300496L);
    }


    /**
     * Looks up the group in the map, and returns the stored id when it exists; a missing or null
     * groupId (HashMap accepts a null key) instead yields 0 and one error log line, for example
     * "x" gives 0L.
     */
    public static Long getGroupi18nIdByGroupId(String groupId){
        Long i18nId = groupi18nIdMap.get(groupId);
        if(Objects.isNull(groupi18nIdMap.get(groupId))){
            logger.error("DataSourceLog--getGroupi18nIdByGroupId::根据{}没有获取到任何的i18nId,请支持该分组的国际化支持",groupId);
            // Every registered id is positive, so 0 marks a missing entry without clashing with
            // any real id.
            i18nId = 0L;
        }
        return i18nId;
    }

}
