package com.zalmevel.ebuilder.form.base.dao.obj.moveobj;

import com.zalmevel.ebuilder.form.base.entity.obj.MoveObjRecordDTO;
import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Reads what belongs to an object and repoints its app ids. Ids mostly pass as text, but
 * getWorkflowIdList and getListByObjId take long.
 */
@Mapper
public interface MoveObjDao {

    /** Views of the object (ids as text). */
    List<String> getListIdByObjId(@Param("objId") String objId, @Param("tenantKey") String tenantKey);

    /** Designer pages (advanced views) of the object's views: page_id, view_id. */
    List<Map<String, Object>> getAdvanceViewInfo(@Param("objId") String objId, @Param("tenantKey") String tenantKey);

    /** Designer page ids of the object's views in the app. */
    List<Long> getAllAdvancedPageIds(@Param("appId") String appId, @Param("objId") String objId, @Param("tenantKey") String tenantKey);

    /** Workflows bound to the form (ebdf_app_ref_workflow). */
    List<String> getWorkflowIdList(@Param("formId") long formId, @Param("tenantKey") String tenantKey);

    /**
     * For the listed workflows of the form, changes the ref's app from oldAppId to newAppId and
     * stamps updateTime.
     */
    int updateAppRef(@Param("tenantKey") String tenantKey, @Param("workflowIds") List<String> workflowIds, @Param("oldAppId") String oldAppId,
                     @Param("newAppId") String newAppId, @Param("updateTime") Timestamp updateTime, @Param("formId") String formId);

    /**
     * Like updateAppRef, but for the workflows' base rows and without a form filter.
     */
    int updateWfpBase(@Param("tenantKey") String tenantKey, @Param("workflowIds") List<String> workflowIds, @Param("oldAppId") String oldAppId,
                      @Param("newAppId") String newAppId, @Param("updateTime") Timestamp updateTime);

    /**
     * Sets the app column (and otherField when given) of the object's rows of a table to newAppId.
     * Table and column names go into the SQL as they are: pass only names from code.
     */
    int updateAppId(@Param("tableName") String tableName, @Param("appField") String appField, @Param("objField") String objField,
                    @Param("newAppId") String newAppId, @Param("tenantKey") String tenantKey, @Param("objId") String objId,
                    @Param("updateTime") Timestamp updateTime, @Param("otherField") String otherField);

    /**
     * Writes the whole record list in one call.
     */
    int batchInsertMoveObjRec(@Param("list") List<MoveObjRecordDTO> records);

    /** Of the ids, those already recorded as moved for the table. */
    List<String> getMoveObjRecByDataId(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey, @Param("tableName") String tableName);

    /**
     * The move records of the given page ids within the tenant.
     */
    List<MoveObjRecordDTO> getMoveObjRecByPageId(@Param("pageIds") List<String> pageIds, @Param("tenantKey") String tenantKey);

    /**
     * Updates the records of one associate value in one table.
     */
    int updateMoveObjRec(@Param("associateVal") String associateVal, @Param("tenantKey") String tenantKey, @Param("tableName") String tableName,
                         @Param("updateTime") Timestamp updateTime);

    /**
     * Covers many associate values at once and has no table filter, unlike updateMoveObjRec.
     */
    int updateMoveObjRecByAscVals(@Param("associateVals") List<String> associateVals, @Param("tenantKey") String tenantKey,
                                  @Param("updateTime") Timestamp updateTime);

    /**
     * Line actions of the object; the two ids-based reads that follow fetch chosen rows instead.
     */
    List<ListAction> getListLineAction(@Param("objId") String objId, @Param("tenantKey") String tenantKey);

    List<ListAction> getLineActionByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    /**
     * Writes back each action's own app id, so the list must already carry the new values.
     */
    int batchUpdateLineActionAppId(@Param("list") List<ListAction> actions);

    List<ListFieldAction> getFieldAction(@Param("objId") String objId, @Param("tenantKey") String tenantKey);

    List<ListFieldAction> getListFieldActionList(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    /**
     * As with line actions, each element carries the app id to store.
     */
    int batchUpdateFieldActionAppId(@Param("list") List<ListFieldAction> actions);

    /** Of the view ids, those with columns. */
    List<String> getListFieldIds(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey);

    /**
     * Takes the object id as a long, while the ids variant takes a list of Longs.
     */
    List<Map<String, Object>> getListByObjId(@Param("objId") long objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getListByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    /**
     * Writes the columns that each list element carries.
     */
    int batchUpdateGridListColumn(@Param("list") List<com.zalmevel.ebuilder.form.common.entity.list.List> lists);
}
