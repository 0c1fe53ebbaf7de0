/*
 * Declares the MyBatis statements that read and write form data records, either as raw column maps
 * from a named physical table or as PhysicalData entities, often scoped by object id and tenant
 * key. @Mapper lets MyBatis build the implementation at runtime, so each method's behaviour lies
 * in the statement bound to its name; the two @SelectProvider methods build their SQL in Java
 * instead. Record removal shows up in several forms: flag updates keyed by an id string or an id
 * list, lookups of which ids may be deleted, and deletes of main or detail rows.
 */
package com.zalmevel.ebuilder.form.data.dao;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.entity.list.ListEbuilderBrowserGroupEntity;
import com.zalmevel.ebuilder.form.base.utils.provider.EbuilderSqlProvider;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.app.EBAppInfo;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerBase;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

/**
 * 新的物理表数据模型
 */
@Mapper
public interface PhysicalTableDataDao {

    List<Map<String, Object>> getDatasWithAllColumnByFormTableIds(String tableName, List<Long> ids, Long objId, String tenantKey);

    List<Map<String, Object>> getDatasWithAllColumnByFormTableIdsIncludingDel(String tableName, List<Long> ids, Long objId, String tenantKey);

    /**
     * @see #getPhysicalTableDatasByIds(String, List, String)
     */
    @Deprecated
    Map<String, Object> getDataByFormDataId(String tableName, Long mainDataId);

    List<Map<String, Object>> getDetailDatasByFormDataIds(String tableName, String detailTableName, List<Long> mainDataId);

    /**
     * The Page is passed in as the first argument and returned with the rows. The ids arrive
     * already grouped, one List<Long> per sublist.
     */
    Page<Map<String, Object>> getDetailDatasByFormDataIdsForPage(Page<Map<String, Object>> page, String tableName, String detailTableName, List<List<Long>> mainDataIdList);

    List<Map<String, Object>> getSubFormDetailDatasByFormDataIds(String tableName, String detailTableName, List<Long> mainDataId);

    /**
     * A single-object return makes MyBatis run selectOne: no match returns null, and more than one
     * row throws TooManyResultsException. The same holds for the other single PhysicalData, Map
     * and boxed-value methods here.
     */
    PhysicalData getPhysicalDataById(Long id);

    List<PhysicalData> getPhysicalDataByFormTableIds(List<Long> ids);

    List<PhysicalData> getPhysicalDataByFormTableAndTenantKey(List<Long> ids, String tenantKey);

    List<PhysicalData> getPhysicalDataByFormDataIds(List<Long> ids);

    List<PhysicalData> getPhysicalDataByObjIdFormDataIds(List<Long> ids, @Param("objId") Long objId);

    List<PhysicalData> getSystemPhysicalDatasByIds(List<Long> ids, @Param("objId") Long objId, @Param("tableName") String tableName, @Param("tenantKey") String tenantKey);

    PhysicalData getPhysicalDataByFormTableId(Long id);

    List<PhysicalData> getPhysicalDataListByFormTableId(@Param("dataIds") String ids);

    PhysicalData getPhysicalDataByFormDataId(Long formDataId);

    PhysicalData getPhysicalDataByFormTableIdNotDelete(Long formDataId);

    List<PhysicalData> getAllPhysicalDataByObjId(Long objId, String tenantKey);

    List<PhysicalData> getAllPhysicalDataAndFlowByObjId(Long objId, String tenantKey);

    Page<PhysicalData> getAllPhysicalDataByObjIdPage(Page page, Long objId, String tenantKey);

    /**
     * The result is a boxed Integer, so callers get null rather than zero when the statement
     * yields no row.
     */
    Integer getAllPhysicalDataCountByObjId(Long objId,String tenantKey);

    void updateData(PhysicalData physicalData);

    void insertData(PhysicalData physicalData);

    /**
     * The entity is reachable in the statement only through the physicalData prefix.
     */
    void updatePhysicalData2Table(@Param("tableName") String tableName, @Param("physicalData") PhysicalData physicalData);

    void batchUpdatePhysicalData2Table(@Param("tableName") String tableName, @Param("physicalDatas") List<PhysicalData> physicalDatas);

    void batchUpdatePhysicalDataName2Table(@Param("tableName") String tableName, @Param("physicalDatas") List<PhysicalData> physicalDatas);

    void batchUpdatePhysicalDataName(@Param("physicalDatas") List<PhysicalData> physicalDatas);

    /**
     * deleteDatasFromDel, transferDatas and deleteDatas share one signature, with the ids as a
     * single string whose format the bound statement defines.
     */
    void deleteDatasFromDel(@Param("tenantKey") String tenantKey,@Param("objId") Long objId, @Param("ids")String ids);

    void transferDatas(@Param("tenantKey") String tenantKey,@Param("objId") Long objId, @Param("ids")String ids);

    void deleteDatas(@Param("tenantKey") String tenantKey,@Param("objId") Long objId,@Param("ids") String ids);

    /**
     * deleteType is a primitive int, so it is never null. The String and List variants below
     * differ only in how ids arrive, and the New variants also pass updateTime and updater.
     */
    void updateDeleteType(@Param("tenantKey") String tenantKey,@Param("deleteType") int deleteType,@Param("dataIds") String dataIds);

    void updateDeleteTypeNew(@Param("tenantKey") String tenantKey,@Param("deleteType") int deleteType,@Param("dataIds") String dataIds,
                             @Param("updateTime") Timestamp updateTime,@Param("updater") Long updater);

    void updateDeleteTypeByIds(@Param("tenantKey") String tenantKey,@Param("deleteType") int deleteType,@Param("dataIds") List<Long> dataIds);

    void updateDeleteTypeByIdsNew(@Param("tenantKey") String tenantKey,@Param("deleteType") int deleteType,@Param("dataIds") List<Long> dataIds,
                                  @Param("updateTime") Timestamp updateTime,@Param("updater") Long updater);

    /**
     * The three variants differ in id form and binding name: the String forms bind ids, the list
     * form binds dataIds, and two of them carry the updater.
     */
    void updateIsDelete(@Param("tableName") String tableName, @Param("tenantKey") String tenantKey, @Param("ids") String ids);

    void updateIsDeleteNewVesion(@Param("tableName") String tableName, @Param("tenantKey") String tenantKey, @Param("dataIds") List<Long> ids,@Param("updater") Long updater);

    void updateIsDeleteNew(@Param("tableName") String tableName, @Param("tenantKey") String tenantKey, @Param("ids") String ids,@Param("updater") Long updater);

    List<Long> getCanDelDataIds(String tableName,String idName,@Param("objId") Long objId, @Param("ids") String ids, @Param("tenantKey") String tenantKey);

    List<Long> getCanDelDataByIds(String tableName,String idName,@Param("objId") Long objId, @Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    List<Long> getCanDelFlowDataIds(String tableName,String idName,@Param("objId") Long objId, @Param("ids") String ids, @Param("tenantKey") String tenantKey);

    List<Long> getCanDelFlowDataByIds(String tableName,String idName,@Param("objId") Long objId, @Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> findDatasRedundancy(@Param("ids") List<String> ids, @Param("fieldId") Long fieldId);

    List<Map<String, Object>> findDatasRedundancyByFieldIds(@Param("ids") List<String> ids, @Param("fieldIds") List<String> fieldIds);

    List<Map<String, Object>> findDatasRedundancyByFormId(@Param("ids") List<Long> ids, @Param("formId") Long formId);

    /**
     * The values keep whatever Java type the driver returns, because the String generic is erased.
     * A non-text column fails only when a caller reads it as a String.
     */
    Map<String, String> getTableNameAndColumnNameByFieldId(Long fieldId);

    List<Map<String, Object>> findDatasRedundancyBySubFormIds(@Param("mainDataIds") List<Long> mainDataIds, @Param("subFormIds") List<Long> subFormIds);

    List<Map<String, String>> getMainTableNameAndColumnNameByFieldIds(List<Long> ids);

    List<Map<String, String>> getDetailTableNameAndColumnNameByFieldIds(List<Long> ids);

    List<Map<String, String>> getAllTableNameAndColumnNameByFieldIds(List<Long> ids);

    @Deprecated
    List<ListEbuilderBrowserGroupEntity> getEbuilderGroupWithCount(@Param("tableName") String tableName,@Param("columnName") String columnName, @Param("ebuilderIds") List<String> asList, @Param("countSql") String countSql, @Param("params") List<Object> params);

    /**
     * This adds idKey to the deprecated form above. The Java list asList reaches the statement as
     * ebuilderIds, and countSql travels apart from its params.
     */
    List<ListEbuilderBrowserGroupEntity> getEbuilderGroupWithCountV2(@Param("tableName") String tableName, @Param("idKey") String idKey, @Param("columnName") String columnName, @Param("ebuilderIds") List<String> asList, @Param("countSql") String countSql, @Param("params") List<Object> params);

    void addDataToPhysicalData(@Param("dataIds") List<String> dataIds, @Param("tableName") String tableName);

    /**
     * With two unannotated arguments, the statement must use generated names such as param1 and
     * param2.
     */
    void sychronizeDataId(Long objId, String tenantKey);

    void sychronizeRedundancyFormTableId(String tenantKey);

    List<ConditionEditor> getConditionEditorsByObjId(Long objId);

    void batchUpdateConditionSql(List<ConditionEditor> list);

    void batchUpdateTriggerBase(List<TriggerBase> list);

    void updateDataNameByObjId(@Param("objId") Long objId, @Param("name") String name, @Param("tenantKey") String tenantKey);

    void updateDataNameByTableName(@Param("tableName") String tableName, @Param("name") String name, @Param("tenantKey") String tenantKey);

    Integer getTotalDataNumByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    String getTableTypeByButtonPermissionId(Long buttonPermissionId);

    String getTableTypeByPageId(String pageId);

    List<Map<String, Object>> getStagingDatasByIds(@Param("dataIds") String dataIds, @Param("tenantKey") String tenantKey);

    void updateDataNameById(@Param("id") Long id, @Param("name") String name);

    Integer getCountByObjId(@Param("objId") Long objId, @Param("tableName") String tableName,
                            @Param("tenantKey") String tenantKey, @Param("conditionSql") String conditionSql);

    /**
     * The boxed Double is null when the statement yields no row or a SQL NULL. aggFunc and
     * fieldName travel as plain strings beside the tenant scope.
     */
    Double getAggregateValue(@Param("aggFunc") String aggFunc,
                             @Param("fieldName") String fieldName,
                             @Param("tableName") String tableName,
                             @Param("objId") Long objId,
                             @Param("tenantKey") String tenantKey,
                             @Param("conditionSql") String conditionSql);

    /**
     * This takes exactly the parameters of getAggregateValue, so the two differ only in their
     * bound statements.
     */
    Double getAggregateValueForDetail(@Param("aggFunc") String aggFunc,
                             @Param("fieldName") String fieldName,
                             @Param("tableName") String tableName,
                             @Param("objId") Long objId,
                             @Param("tenantKey") String tenantKey,
                             @Param("conditionSql") String conditionSql);

    /**
     * A data id with no matching row gives null, not an empty map.
     */
    Map<String,String> getFlowIdAndFlowStatusByDataId(@Param("tenantKey") String tenantKey, @Param("dataId") Long dataId);

    Long getObjIdByDataId(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

    /**
     * 设置置顶最大值
     * @see #getMaxSetTopNumberForPhysical(String, String)
     */
    @Deprecated
    Integer getMaxSetTopNumber();

    Integer getMaxSetTopNumberForPhysical(@Param("tableName") String tableName, @Param("tenantKey") String tenantKey);

    List<Long> getDataIdsByIsFlow(@Param("dataIds") List<Long> dataIds, @Param("tenantKey") String tenantKey, @Param("isFlow") Integer isFlow);

    List<Long> getDataIdByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Long> getFormDataIds(@Param("dataIds") List<String> dataIds, @Param("tenantKey") String tenantKey);

    void batchUpdateUpdaterByFormTableId(@Param("tenantKey") String tenantKey,
                                         @Param("formTableIds") List<String> formTableIdList,
                                         @Param("updateTime") Date updateTime,
                                         @Param("updater") Long updater);

    List<Map<String, Object>> getEInvoiceDatas(@Param("ids") List<String> ids, @Param("fieldId") Long fieldId);

    List<Map<String, Object>> getEinvoiceDetailDatas(@Param("mainDataIds") List<Long> mainDataIds, @Param("subFormIds") List<Long> subFormIds);

    /**
     * With a primitive int return, a null result makes MyBatis throw BindingException instead of
     * returning zero, so the data id must resolve to a row that has a value.
     */
    int getDnFirstById(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

    String getPhysicalDataName(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

    void updateDnFirstById(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey, @Param("dnFirst") int dnFirst);

    /**
     * If mapped as an update, a Boolean return makes MyBatis report true when the affected row
     * count exceeds zero. batchUpdateData below returns its result the same way.
     */
    Boolean batchUpdatePhysicalData(@Param("physicalDatas") List<PhysicalData> physicalDatas);

    List<Map<String, Object>> getPhysicalComboSelectDetailAndStyle(@Param("ids") List<String> ids, @Param("fieldId") String fieldId);

    List<Map<String,Object>> getDatasById(@Param("ids")List<String> ids);

    List<Map<String,Object>> getSubFormInfoById(@Param("formId")Long formId,@Param("tenantKey")String tenantKey);

    List<Map<String,Object>> getAllByFlowId(@Param("flowIds")List<Long> flowIds,@Param("tenantKey")String tenantKey);

    PhysicalData getPhysicalDataByFlowId(Long flowId);

    @Deprecated
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Long> getCanDelDataIdsProvider(@Param("sql")String selectSQL,
                                        @Param("params")List<Object> params);

    /**
     * The field ids are Long here, unlike the String field ids of findDatasRedundancyByFieldIds.
     * The Java name ids2 is bound as fieldIds.
     */
    List<Map<String, Object>> findDatasRedundancys(@Param("ids") List<String> ids, @Param("fieldIds") List<Long> ids2);

    List<Map<String, Object>> findDetailDatasRedundancys(@Param("parentIds") List<String> ids,
                                                         @Param("detailFieldIds") List<Long> ids2);

    /**
     * The Java name oldTableName is bound as tableName, and getPhysicalTableDatasByIds below does
     * the same.
     */
    List<Map<String, Object>> getDatasByFormDataIds(@Param("tableName") String oldTableName,@Param("formDataIds") List<Long> formDataIds);

    void batchInsertData(@Param("records") List<PhysicalData> records);

    Boolean batchUpdateData(List<PhysicalData> physicalDatas);

    List<Map<String, Object>> getTableTypeByIds(@Param("ids")List<Long> ids,@Param("tenantKey") String tenantKey);

    @Deprecated
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Map<String, Object>> executeSelectSql(@Param("sql")String selectSQL,
                                      @Param("params")List<Object> params);

    List<Map<String,Object>> getPhysicalDatasByIds(@Param("ids")List<Long> ids);

    void updateMultiIdByDataId(@Param("multiPathId")Long multiPathId, @Param("multiTaskId")Long multiTaskId,
                               @Param("id")Long id);

    void deleteDetailTableDatas(@Param("detailTableName")String detailTableName,@Param("dtIds")List<Long> dtIds
            ,@Param("tenantKey")String tenantKey) ;

    /**
     * A single detail id gives a boxed Long, which is null when no row matches. The batch form
     * below takes its ids as Strings.
     */
    Long getMainTableDataIdByDetailTableDataId(@Param("detailTableDataId")Long detailTableDataId,
                                                      @Param("tenantKey") String tenantKey);

    List<Long> getMainDataIdsByDetailTableDataIds(@Param("detailTableDataIds") List<String> detailTableDataIds,
                                                  @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getOptionIdByIds(@Param("tableName") String tableName,
                                               @Param("fieldName")String fieldName,@Param("ids") List<String> ids,
                                               @Param("tenantKey")String tenantKey);

    List<Map<String, Object>> getPhysicalTableDatasByIds(@Param("tableName") String oldTableName, @Param("ids") List<Long> dataIds, @Param("tenantKey") String tenantKey);

    List<PhysicalData> getPhysicalNoDeleteDataByFormTableIds(List<Long> ids);

    /**
     * The Java name names is bound as idName. classification is a boxed Integer, so a null value
     * reaches the statement unchanged.
     */
    void updateDataClassfication(@Param("tableName") String tableName, @Param("idName") String names,
                                 @Param("classification")Integer classification,@Param("updateTime") Timestamp updateTime,
                                 @Param("dataIds") List<Long> dataIds,@Param("tenantKey")String tenantKey);

    void updateCreator(@Param("tableName") String tableName,@Param("idName") String names,@Param("creator") Long creator,
                       @Param("dataId") Long dataId,@Param("tenantKey")String tenantKey);

    List<String> getDataIdByMultiPathId(@Param("multiPathId")String multiPathId,@Param("objId")Long objId,
                                        @Param("tenantKey")String tenantKey);

    List<Map<String, Object>> getDataIdByMultiPathIds(@Param("multiPathIds")List<Long> multiPathIds,
                                                      @Param("objIds")List<Long> objIds);

    Integer getDataCount(@Param("tableName")String tableName,@Param("tenantKey")String tenantKey);

    /**
     * The ids come as a Set, whose iteration order is unspecified, so their order in the generated
     * statement may vary between calls.
     */
    void batchDeleteDatas(@Param("tableName")String tableName,@Param("ids")Set<Long> diffIds
            ,@Param("tenantKey")String tenantKey);

    Long getRepairNeededDataCount(@Param("tableName")String tableName,@Param("tenantKey")String tenantKey);

    Long getRepairNeededDataCountByIds(@Param("tableName")String tableName,@Param("ids")Set<Long> ids
            ,@Param("tenantKey")String tenantKey);

    /**
     * Both repair writes receive the whole Obj entity, which the statement reads through the obj
     * prefix.
     */
    void dataRepairPhysicalData(@Param("obj")Obj obj, @Param("tenantKey")String tenantKey);

    void dataRepairTableData(@Param("obj")Obj obj, @Param("tenantKey")String tenantKey);

    Page<PhysicalData> getRepairNeededData(Page<PhysicalData> page,@Param("obj")Obj obj, String tenantKey);

    Page<PhysicalData> getRepairNeededDataByIds(Page<PhysicalData> page, @Param("obj")Obj obj,
                                                @Param("ids")Set<Long> ids,String tenantKey);

    /**
     * physicalTableName is bound as tableName, and urlFieldsName passes a list of field names to
     * the statement.
     */
    List<Map<String, Object>> getDatasSelectiveByDataIds(@Param("dataIds")List<Long> dataIds,
                                                         @Param("tableName") String physicalTableName,
                                                         @Param("urlFieldsName")List<String> urlFieldsName, @Param("tenantKey")String tenantKey);

    PhysicalData getDataByTableName(@Param("id")Long id, @Param("tableName")String tableName,
                                    @Param("tenantKey")String tenantKey);

    List<EBAppInfo> getAppIdByDataIds(@Param("dataIds")List<Long> dataIds, @Param("tenantKey")String tenantKey);
}
