/*
 * Carries the inputs for computing one list statistic as a single mutable Lombok bean with
 * generated getters and setters and no logic of its own. Three constructors fill different subsets
 * of fields. The first two share the SQL-oriented fields and differ only in statQueryMap and
 * futureUtil. The third fills a condition-tree set made of sourceType, fieldMap and condition.
 * Fields that the chosen constructor does not set stay null or false until a setter fills them.
 */
package com.zalmevel.ebuilder.form.view.list.dto;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsDataEntity;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatistics;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatisticsJoinField;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Getter;
import lombok.Setter;

import java.util.Map;

/**
 * Lombok generates a getter and a setter for every field, so the boolean requiredMatch gets
 * isRequiredMatch() and setRequiredMatch().
 */
@Getter
@Setter
public class EbCommonListStatisticsDataDto {

    private Map<String, Object> params;
    private boolean requiredMatch;
    private SimpleEmployee user;
    /**
     * Typed with the imported form entity List rather than java.util.List, which is why every
     * collection field here spells out java.util.List in full.
     */
    private List listInfo;
    private Obj obj;
    /**
     * Lombok strips the is prefix from a boolean field named this way, so the accessors are
     * isVirtualForm() and setVirtualForm(), not getIsVirtualForm().
     */
    private boolean isVirtualForm;
    private Map<Long, java.util.List<ListStatisticsJoinField>> statisticsJoinFieldsMap;
    private java.util.List<Long> encryptFieldIds;
    private Map<String, Field> fieldIdInfoMap;
    private String datasSql;
    private java.util.List<Object> realParams;
    private Virtualform virtualform;
    private Map<String, Field> objFieldsMap;
    private Map<Long, Integer> fieldPointSizeMap;
    private Map<Long, Map<String, String>> allFieldsSchemaMap;
    private ListStatistics statistics;
    private Map<Long, String> i18nStatisticName;
    private Map<Long, String> i18nShowUnit;
    private SourceType sourceType;
    private Map<Long, VformField> fieldMap;
    private ConditionTreeDto condition;
    private Map<EbCommonListStatisticsValueQueryEntity.ListStatisticsValueSqlEntity, java.util.List<EbCommonListStatisticsValueQueryEntity.ListStatisticsValueFieldEntity>> statQueryMap;

    /**
     * Set only by the full constructor or a setter; the other constructors leave it null.
     */
    private CompletableFutureUtil<ListStatisticsDataEntity> futureUtil;

    /**
     * Leaves every reference field null and both booleans false, for callers that fill the bean
     * through setters.
     */
    public EbCommonListStatisticsDataDto() {
    }

    /**
     * Fills every SQL-oriented field plus statQueryMap and futureUtil, while sourceType, fieldMap
     * and condition stay null. Arguments are stored as references, so the caller's maps and lists
     * are shared with this bean, not copied.
     */
    public EbCommonListStatisticsDataDto(Map<String, Object> params, boolean requiredMatch, SimpleEmployee user, List listInfo, Obj obj, boolean isVirtualForm, Map<Long, java.util.List<ListStatisticsJoinField>> statisticsJoinFieldsMap, java.util.List<Long> encryptFieldIds, Map<String, Field> fieldIdInfoMap, String datasSql, java.util.List<Object> realParams, Virtualform virtualform, Map<String, Field> objFieldsMap, Map<Long, Integer> fieldPointSizeMap, Map<Long, Map<String, String>> allFieldsSchemaMap, ListStatistics statistics, Map<Long, String> i18nStatisticName, Map<Long, String> i18nShowUnit, Map<EbCommonListStatisticsValueQueryEntity.ListStatisticsValueSqlEntity, java.util.List<EbCommonListStatisticsValueQueryEntity.ListStatisticsValueFieldEntity>> statQueryMap, CompletableFutureUtil<ListStatisticsDataEntity> futureUtil) {
        this.params = params;
        this.requiredMatch = requiredMatch;
        this.user = user;
        this.listInfo = listInfo;
        this.obj = obj;
        this.isVirtualForm = isVirtualForm;
        this.statisticsJoinFieldsMap = statisticsJoinFieldsMap;
        this.encryptFieldIds = encryptFieldIds;
        this.fieldIdInfoMap = fieldIdInfoMap;
        this.datasSql = datasSql;
        this.realParams = realParams;
        this.virtualform = virtualform;
        this.objFieldsMap = objFieldsMap;
        this.fieldPointSizeMap = fieldPointSizeMap;
        this.allFieldsSchemaMap = allFieldsSchemaMap;
        this.statistics = statistics;
        this.i18nStatisticName = i18nStatisticName;
        this.i18nShowUnit = i18nShowUnit;
        this.statQueryMap = statQueryMap;
        this.futureUtil = futureUtil;
    }

    /**
     * Same as the full constructor without its last two arguments, so statQueryMap and futureUtil
     * stay null until set through their setters.
     */
    public EbCommonListStatisticsDataDto(Map<String, Object> params, boolean requiredMatch, SimpleEmployee user, List listInfo, Obj obj, boolean isVirtualForm, Map<Long, java.util.List<ListStatisticsJoinField>> statisticsJoinFieldsMap, java.util.List<Long> encryptFieldIds, Map<String, Field> fieldIdInfoMap, String datasSql, java.util.List<Object> realParams, Virtualform virtualform, Map<String, Field> objFieldsMap, Map<Long, Integer> fieldPointSizeMap, Map<Long, Map<String, String>> allFieldsSchemaMap, ListStatistics statistics, Map<Long, String> i18nStatisticName, Map<Long, String> i18nShowUnit) {
        this.params = params;
        this.requiredMatch = requiredMatch;
        this.user = user;
        this.listInfo = listInfo;
        this.obj = obj;
        this.isVirtualForm = isVirtualForm;
        this.statisticsJoinFieldsMap = statisticsJoinFieldsMap;
        this.encryptFieldIds = encryptFieldIds;
        this.fieldIdInfoMap = fieldIdInfoMap;
        this.datasSql = datasSql;
        this.realParams = realParams;
        this.virtualform = virtualform;
        this.objFieldsMap = objFieldsMap;
        this.fieldPointSizeMap = fieldPointSizeMap;
        this.allFieldsSchemaMap = allFieldsSchemaMap;
        this.statistics = statistics;
        this.i18nStatisticName = i18nStatisticName;
        this.i18nShowUnit = i18nShowUnit;
    }

    /**
     * Fills the condition-tree set. listInfo, datasSql, realParams, virtualform and the other
     * SQL-oriented maps stay null, and isVirtualForm stays false.
     */
    public EbCommonListStatisticsDataDto(Map<String, Object> params, boolean requiredMatch, SimpleEmployee user, Obj obj, SourceType sourceType, Map<Long, VformField> fieldMap, ConditionTreeDto condition, ListStatistics statistics, Map<Long, String> i18nStatisticName, Map<Long, String> i18nShowUnit) {
        this.params = params;
        this.requiredMatch = requiredMatch;
        this.user = user;
        this.obj = obj;
        this.sourceType = sourceType;
        this.fieldMap = fieldMap;
        this.condition = condition;
        this.statistics = statistics;
        this.i18nStatisticName = i18nStatisticName;
        this.i18nShowUnit = i18nShowUnit;
    }
}
