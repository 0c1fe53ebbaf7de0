/*
 * Declares the contract for building ConditionTreeDto filter trees for view queries. The trees
 * come from search filter settings, list groups, condition-editor strings, and the advanced,
 * quick, filter and group search inputs. They can also come from custom group sets or one field's
 * search parameters, and several trees can be merged into one. Field metadata is passed as a map
 * from field id to VformField, along with the object and list entity. The imported List is the
 * ebuilder list entity, so java.util.List is written out in full wherever a Java list is meant.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.entity.viewdesigner.base.ViewTypeEnum;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ViewGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMul;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface IVformConditionUtil {

    /**
     * Takes the view id both as a String and as a Long alongside ordering, request params and a
     * field id, and returns one condition tree for the query.
     */
    ConditionTreeDto getSqlWhere(SearchFilterEntity searchFilter, List list, Obj obj, SimpleEmployee employee,
                                 String orderBy, String viewId, Map<String, Object> params, Long viewId2, Long fieldId, Map<Long, VformField> vformFieldMap);

    /**
     * Builds the condition for one group of a list view's grouping.
     */
    ConditionTreeDto getListGroupCondition(Long viewId, Long groupId, SimpleEmployee employee, Map<Long, VformField> fieldMap, List list, Obj obj);

    ConditionTreeDto getConditionEditorForSearch(Long viewId, SimpleEmployee employee, Map<Long, VformField> fieldMap, Map<String, Object> params);

    /**
     * Parses a stored condition string into a tree; the overload below also receives an existing
     * tree together with the custom condition string.
     */
    ConditionTreeDto getConditionEditorForSearchNew(String condition);

    ConditionTreeDto getConditionEditorForSearchNew(String customCondition, ConditionTreeDto oldCondition);

    ConditionTreeDto getAdvanceCondition(Map<String, Object> params, SearchFilterEntity searchFilter, SimpleEmployee employee, String orderBy, Map<Long, VformField> fieldMap, List list, Obj obj);

    ConditionTreeDto getQuickCondition(Map<String, Object> params, SearchFilterEntity searchFilter, SimpleEmployee employee, Map<Long, VformField> fieldMap, List list, Obj obj);

    ConditionTreeDto getFilterCondition(Map<String, Object> params, SearchFilterEntity searchFilter, SimpleEmployee employee, Map<Long, VformField> fieldMap, List list, Obj obj);

    /**
     * filterConditions maps keys to lists of string values, separate from the general params map.
     */
    ConditionTreeDto getGroupCondition(Map<String, Object> params, Map<String, java.util.List<String>> filterConditions, SearchFilterEntity searchFilter, SimpleEmployee employee, Map<Long, VformField> fieldMap, List list, Obj obj);

    Map<String, Object> getGroupCustomParams(Map<String, ?> params, SearchFilterEntity config);

    /**
     * Looks up the search filter configuration of a view by id and view type; the overload below
     * adds a boolean argument.
     */
    SearchFilterEntityMul getConfigByViewId(String viewId, ViewTypeEnum viewType, SimpleEmployee employee);

    SearchFilterEntityMul getConfigByViewId(String viewId, ViewTypeEnum viewType, SimpleEmployee employee, boolean b);

    /**
     * Builds a single-field condition from an operator and a value; the overload below also takes
     * a ListFilterEntity.
     */
    ConditionTreeDto getCondition(String filterKey, FilterConditionTypeEnum operatorId, VformField vformField, Object conditionValue, String fieldName);

    ConditionTreeDto getCondition(String filterKey, FilterConditionTypeEnum operatorId, VformField vformField, Object conditionValue, ListFilterEntity entity, String fieldName);

    /**
     * Group-set variant keyed by group id that also receives the table name and object id; the
     * overload below is keyed by view id instead.
     */
    ConditionTreeDto getCustomConditionsSql(Long groupId, String tenantKey, java.util.List<? extends ViewGroupSet> groupSets, Map<String, Object> custParams, boolean debug, Map<String, Object> queryParams, String tableName, Long objId);

    ConditionTreeDto getCustomConditionsSql(Long viewId, String tenantKey, java.util.List<? extends ViewGroupSet> groupSets, Map<String, Object> custParams, boolean debug, Map<String, Object> queryParams);

    /**
     * Combines a list of trees with a custom group id and a custom condition string into one tree.
     */
    ConditionTreeDto mergeCondition(java.util.List<ConditionTreeDto> filterCondition, Long customGroupId, String customConditions);

    /**
     * Builds a condition for one named field from search parameter data, using the given field
     * list as metadata.
     */
    ConditionTreeDto getConditionBySearchParamData(String fieldName, Map<String, Object> searchParamData, java.util.List<VformField> allParamForm, SimpleEmployee employee);
}
