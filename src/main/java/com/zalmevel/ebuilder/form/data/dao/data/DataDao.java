/*
 * Declares the MyBatis-Plus data-access interface for form data records: lookups that map between
 * data ids, form data ids and object ids, status, name, title and top-order updates, approval
 * permission checks, read-log and like counts, aggregates over a form's rows, and queries for
 * draft and classification levels. It holds no state; MyBatis builds the implementation, and each
 * call is one independent statement. Most methods take a tenantKey that the statement receives by
 * that name. Methods with a tableName or logTableName argument target a table chosen per call.
 * Others carry SQL text composed by the caller, such as sql, fromSql, whereSql, conditionSql or
 * customFieldStr.
 */
package com.zalmevel.ebuilder.form.data.dao.data;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.base.annotation.SlowLog;
import com.zalmevel.ebuilder.form.base.entity.FollowEntityDetailEntity;
import com.zalmevel.ebuilder.form.base.entity.list.LikeInfoDTO;
import com.zalmevel.ebuilder.form.base.utils.provider.EbuilderSqlProvider;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.data.GenerateData;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.data.dto.SimpleEbdfData;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;

@Mapper
public interface DataDao {

  /**
   * Runs a whole insert statement given by the caller; with sql as the only argument, every value
   * must already be inside the text, and the void return gives no affected row count.
   */
  void executeInsertSql(@Param("sql") String sql);

  /**
   * Counterpart of executeInsertSql for update text; being void, it cannot tell the caller whether
   * any row changed.
   */
  void executeUpdateSql(@Param("sql") String sql);

  /**
   * The statement text is produced by calling EbuilderSqlProvider.updateAndInsertSql with both
   * arguments, under the names sql and params, so values travel beside the text instead of inside
   * it.
   */
  @UpdateProvider(type = EbuilderSqlProvider.class, method = "updateAndInsertSql")
  void updateAndInsertSql(@Param("sql") String sql, @Param("params") List<Object> param);

  /**
   * Returns each row as a column-to-value map; a select with no rows gives an empty list, not
   * null.
   */
  List<Map<String, Object>> executeSelectSql(@Param("sql") String sql);

  @SlowLog(sqlText = "#p0")
  List<Map<String, Object>> executeSelectSqlByPage(@Param("sql") String sql,
      Page<Map<String, Object>> page);

  /**
   * Reads one numeric value; no row gives null, so unboxing straight to long would throw
   * NullPointerException, and more than one row makes MyBatis throw TooManyResultsException.
   */
  Long executeSelectNumberSql(@Param("sql") String sql);

  /**
   * Single-row lookup scoped by tenantKey; null when formDataId matches nothing.
   */
  Data getDataByFormDataId(@Param("tenantKey") String tenantKey,
      @Param("formDataId") Long formDataId);

  /**
   * Batch form of getDataByFormDataId; do not assume the result order follows the order of
   * formDataIds.
   */
  List<Data> getDataByFormDataIds(@Param("tenantKey") String tenantKey,
      @Param("formDataIds") List<Long> formDataIds);

  /**
   * Returns one record's values as a single map; more than one matching row makes MyBatis throw
   * TooManyResultsException.
   */
  Map<String, Object> getAllFieldValueByFormDataId(@Param("tenantKey") String tenantKey,
      @Param("formDataId") Long formDataId);

  /**
   * 根据dataId获取数据
   *
   * @param tenantKey 租户key
   * @param dataId    dataId
   * @return 返回结果
   */
  Map<String, Object> getDataByDataId(@Param("tenantKey") String tenantKey,
      @Param("dataId") Long dataId);

  /**
   * 根据dataId获取已删除数据
   *
   * @param tenantKey 租户key
   * @param dataId    dataId
   * @return 返回结果
   */
  Map<String, Object> getDeletedDataByDataId(@Param("tenantKey") String tenantKey,
      @Param("dataId") Long dataId);

  /**
   * Variant of getDataByDataId that also passes cusField and objId to the statement.
   */
  Map<String, Object> getDataValueByDataId(@Param("cusField") String cusField,
      @Param("tenantKey") String tenantKey,
      @Param("dataId") Long dataId, @Param("objId") String objId);

  /**
   * Integer wrapper, so a select with no row arrives as null rather than 0; callers should handle
   * both. id is a String here, while most id parameters in this interface are Long.
   */
  Integer checkDataExist(@Param("id") String id, @Param("tenantKey") String tenantKey);

  /**
   * getFormDataIdForPhysical below takes the same tenantKey and id but reads a table named by the
   * caller.
   */
  Long getFormDataId(@Param("tenantKey") String tenantKey, @Param("id") Long id);

  /**
   * tableName selects the table per call, so the table passed must have the columns the statement
   * reads.
   */
  Long getFormDataIdForPhysical(@Param("tableName") String tableName,
      @Param("tenantKey") String tenantKey, @Param("id") Long id);

  /**
   * Takes no tenantKey; getFormFieldValuesNew adds one. The Java name fieldIds is bound as
   * formFieldIds.
   */
  List<FormFieldValue> getFormFieldValues(@Param("formDataIds") List<Long> formDataIds,
      @Param("formFieldIds") List<Long> fieldIds);

  List<FormFieldValue> getFormFieldValuesNew(@Param("formDataIds") List<Long> formDataIds,
      @Param("formFieldIds") List<Long> formFieldIds, @Param("tenantKey") String tenantKey);

  /**
   * Takes objId, dataId and formDataId; deleteDataFieldOrgs below removes by dataId alone.
   */
  void addDataFieldOrgs(@Param("tenantKey") String tenantKey, @Param("objId") Long objId,
      @Param("dataId") Long dataId, @Param("formDataId") Long formDataId);

  void deleteDataFieldOrgs(@Param("tenantKey") String tenantKey, @Param("dataId") Long dataId);

  /**
   * approvalFilter is a caller-built String handed to the statement; deleteApprovalEmployeesByIds
   * limits the same delete to the listed employeeIds.
   */
  void deleteApprovalEmployees(@Param("tenantKey") String tenantKey, @Param("dataId") Long dataId,
      @Param("approvalFilter") String approvalFilter);

  void deleteApprovalEmployeesByIds(@Param("tenantKey") String tenantKey,
      @Param("dataId") Long dataId,
      @Param("approvalFilter") String approvalFilter,
      @Param("employeeIds") List<Long> employeeIds);

  /**
   * Primitive boolean result: if the statement yields null, for example a select with no row,
   * MyBatis throws BindingException instead of returning false. canReSubmit, canInstruction and
   * canApprovalRead share this return type and behave the same.
   */
  boolean canApproval(@Param("tenantKey") String tenantKey, @Param("employeeId") Long employeeId,
      @Param("dataId") Long dataId);

  boolean canReSubmit(@Param("tenantKey") String tenantKey, @Param("employeeId") Long employeeId,
      @Param("dataId") Long dataId);

  boolean canInstruction(@Param("tenantKey") String tenantKey,
      @Param("employeeId") Long employeeId,
      @Param("dataId") Long dataId);

  boolean canApprovalRead(@Param("tenantKey") String tenantKey,
      @Param("employeeId") Long employeeId,
      @Param("dataId") Long dataId);

  /**
   * Returns a String although formDataId is passed as Long; getFormDataIdByDataId below is the
   * reverse lookup and also returns a String.
   */
  String getDataIdByFormDataId(@Param("tenantKey") String tenantKey,
      @Param("formDataId") Long formDataId);

  String getFormDataIdByDataId(@Param("tenantKey") String tenantKey, @Param("dataId") Long dataId);

  /**
   * dataIds is one String rather than a List, so its content must already be in the form the
   * statement expects; the result is a list of Long.
   */
  List<Long> getFormDataIdByDataIds(@Param("tenantKey") String tenantKey,
      @Param("dataIds") String dataIds);

  /**
   * Removes one record by objId and dataId; deleteDatas takes several ids packed into one String.
   */
  void deleteData(@Param("objId") Long objId, @Param("dataId") Long dataId,
      @Param("tenantKey") String tenantKey);

  void deleteDatas(@Param("dataIds") String dataIds, @Param("tenantKey") String tenantKey);

  /**
   * Changes the status of the records in dataIds using deleteType; updateDataStatusNew takes the
   * same arguments plus updateTime and updater.
   */
  void updateDataStatus(@Param("dataIds") String dataIds, @Param("deleteType") int deleteType,
      @Param("tenantKey") String tenantKey);

  void updateDataStatusNew(@Param("dataIds") String dataIds, @Param("deleteType") int deleteType,
      @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime,
      @Param("updater") Long updater);

  /**
   * Each row arrives as a map; getFormDataIdByIds4Physical takes the same arguments.
   */
  List<Map<String, Long>> getFormDataIdByIds(@Param("tenantKey") String tenantKey,
      @Param("dataIds") List<Long> dataIds);

  List<Map<String, Long>> getFormDataIdByIds4Physical(@Param("tenantKey") String tenantKey,
      @Param("dataIds") List<Long> dataIds);

  Map<String, Object> getSimpleDataByDataId(@Param("dataId") Long dataId,
      @Param("tenantKey") String tenantKey);

  /**
   * Returns a typed SimpleEbdfData instead of a map and adds deleteType; the ForPhysical variant
   * below also takes tableName.
   */
  SimpleEbdfData getSimpleDataBeanByDataId(@Param("dataId") Long dataId,
      @Param("tenantKey") String tenantKey, @Param("deleteType") Integer deleteType);

  SimpleEbdfData getSimpleDataBeanByDataIdForPhysical(@Param("tableName") String tableName,
      @Param("dataId") Long dataId,
      @Param("tenantKey") String tenantKey, @Param("deleteType") Integer deleteType);

  Map<String, Object> getSimpleDataByDataIdForPhysical(@Param("tableName") String tableName,
      @Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

  // 根据dataid查询所有信息包括作废
  Map<String, Object> getDelete_SimpleDataByDataId(@Param("dataId") Long dataId,
      @Param("tenantKey") String tenantKey);

  /**
   * Batch lookup returning one map per matching row; getDatasByDataIds takes identical arguments.
   */
  List<Map<String, Object>> getSimpleDatasByDataIds(@Param("dataIds") List<Long> dataIds,
      @Param("tenantKey") String tenantKey);

  List<Map<String, Object>> getDatasByDataIds(@Param("dataIds") List<Long> dataIds,
      @Param("tenantKey") String tenantKey);

  /**
   * customFieldStr is a String composed by the caller; getDatasSelectiveByDataIds takes its field
   * names as a List bound as urlFieldsName instead.
   */
  List<Map<String, Object>> getSysAndCusDatasByDataIds(@Param("dataIds") List<Long> dataIds,
      @Param("customFieldStr") String customFieldStr, @Param("tenantKey") String tenantKey);

  List<Map<String, Object>> getDatasSelectiveByDataIds(@Param("dataIds") List<Long> dataIds,
      @Param("urlFieldsName") List<String> urlFieldsName, @Param("tenantKey") String tenantKey);

  /**
   * dataIds is a single String here, unlike the List in the neighbouring batch lookups.
   */
  List<Map<String, Object>> getStagingDatasByIds(@Param("dataIds") String dataIds,
      @Param("tenantKey") String tenantKey);

  Map<String, Object> getSimpleDataByFormDataId(@Param("formDataId") Long formDataId,
      @Param("tenantKey") String tenantKey);

  Map<String, Object> getSimpleDataByDataIdForComment(@Param("dataId") Long dataId,
      @Param("tenantKey") String tenantKey);

  /**
   * Void, so a dataId that matches nothing gives the caller no signal.
   */
  void restoreData(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

  Long getObjIdByFormId(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

  /**
   * Deprecated; EbuilderSqlProvider.executeSelectSql builds the statement from sql and params, and
   * MyBatis maps the first column of each row to a Long.
   */
  @Deprecated
  @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
  List<Long> getCanDelDataIdsProvider(@Param("sql") String sql, @Param("params") List<Object> param);

  List<Long> getAllCanDelDataIds(String fromSql, String whereSql, @Param("objId") Long objId, @Param("ids") String ids,
      @Param("tenantKey") String tenantKey);

  List<Long> getAllCanDelFlowDataIds(String fromSql, String whereSql, @Param("objId") Long objId, @Param("ids") String ids,
      @Param("tenantKey") String tenantKey);

  /**
   * All values travel in one map bound as param, so the statement reads them as param.key;
   * updateEbdfPhysicalDataByFlowInfo does the same against a named table.
   */
  void updateDataInfoByFlowInfo(@Param("param") Map<String, Object> param);

  Long getCreatorById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

  /**
   * Sets one record's name by id; updateDataNameByObjId applies a name by objId, and getDataName
   * reads it back.
   */
  void updateDataName(@Param("id") Long id, @Param("name") String name,
      @Param("tenantKey") String tenantKey);

  String getDataName(@Param("id") Long id, @Param("tenantKey") String tenantKey);

  void updateDataNameByObjId(@Param("objId") Long objId, @Param("name") String name,
      @Param("tenantKey") String tenantKey);

  /**
   * getAllDataIdByObjId and getDataIdByObjId take identical arguments and differ only in their
   * statements, so confirm which records each returns before swapping one for the other.
   */
  List<Long> getAllDataIdByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

  List<Long> getDataIdByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

  /**
   * Single-value lookups; a missing id gives null, not an empty String.
   */
  String getUserName(@Param("id") Long id, @Param("tenantKey") String tenantKey);

  String getDepartmentName(@Param("id") Long id, @Param("tenantKey") String tenantKey);

  /**
   * Takes no tenantKey, unlike updateFlowEndDataTitle below, which takes dataId as a String.
   */
  void updateDataTitle(@Param("showName") String showName, @Param("objId") Long objId);

  void updateFlowEndDataTitle(@Param("showName") String showName, @Param("dataId") String dataId,
      @Param("tenantKey") String tenantKey);

  /**
   * Rows for one field of one record; getMultiSelectOptionId returns option ids for the same pair
   * without a tenantKey.
   */
  List<Map<String, Object>> getMultiSelectValues(@Param("formDataId") Long formDataId,
      @Param("fieldId") Long fieldId, @Param("tenantKey") String tenantKey);

  /**
   * getObjIdByNoDeleteDataId takes the same arguments; the two differ only in their statements.
   */
  Long getObjIdByDataId(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

  Long getObjIdByNoDeleteDataId(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

  /**
   * optionId is a String though fieldId is Long; getSelectValueByIds is the batch form with
   * optionIds.
   */
  Map<String, Object> getSelectValueById(@Param("fieldId") Long fieldId,
      @Param("tenantKey") String tenantKey, @Param("optionId") String optionId);

  List<Map<String, Object>> getSelectValueByIds(@Param("fieldId") Long fieldId,
      @Param("tenantKey") String tenantKey,
      @Param("optionIds") List<String> optionIds);

  /**
   * dataStatus is an int here, while updateSimpleData takes it as a String.
   */
  void completeDeleteData(@Param("id") Long id, @Param("dataStatus") int dataStatus,
      @Param("tenantKey") String tenantKey);

  /**
   * updateTime and classificationExpire are Strings, so their text must suit the columns they are
   * written to; otherOperator and classificationLevel are wrappers and may be passed as null.
   */
  void updateSimpleData(@Param("name") String name, @Param("updateTime") String updateTime,
      @Param("updater") Long updater,
      @Param("formDataId") Long formDataId, @Param("dataStatus") String dataStatus,
      @Param("id") Long id, @Param("tenantKey") String tenantKey,
      @Param("otherOperator") Long otherOperator, @Param("classificationLevel") Integer classificationLevel,
      @Param("classificationExpire") String classificationExpire);

  /**
   * fieldName names the column per call; syncFieldValue adds fieldId for the same objId and
   * column.
   */
  void deleteFieldValue(@Param("fieldName") String fieldName, @Param("objId") Long objId,
      @Param("tenantKey") String tenantKey);

  void syncFieldValue(@Param("fieldName") String fieldName, @Param("objId") Long objId,
      @Param("fieldId") Long fieldId,
      @Param("tenantKey") String tenantKey);

  /**
   * If bound to an insert, MyBatis turns the affected row count into the boolean: 1 row gives
   * true, 0 gives false.
   */
  boolean insertGenerateData(GenerateData generateData);

  /**
   * fieldName is caller-supplied text naming the field tested for each id in dataIds.
   */
  List<Long> getIsParentFlagByDataIds(@Param("dataIds") List<Long> dataIds,
      @Param("objId") Long objId,
      @Param("fieldName") String fieldName, @Param("tenantKey") String tenantKey);

  /**
   * Returns one row as a map, or null when dataId matches nothing.
   */
  Map<String, String> getFlowIdAndFlowStatusByDataId(@Param("tenantKey") String tenantKey,
      @Param("dataId") Long dataId);

  /**
   * Returns Long rather than boolean, null when no row matches; sourceId is a String here, while
   * getFollowIdsByDatasAndUserId takes source ids as Long.
   */
  Long existsFollowData(@Param("userId") Long userId, @Param("sourceId") String sourceId,
      @Param("tenantKey") String tenantKey);

  /**
   * Takes no tenantKey; rows map to FollowEntityDetailEntity.
   */
  List<FollowEntityDetailEntity> getDatasByIds(@Param("dataIds") List<Long> dataIds);

  List<Long> getFollowIdsByDatasAndUserId(
      @Param("sourceIds") List<Long> sourceIds, @Param("userId") Long userId,
      @Param("tenantKey") String tenantKey);

  List<Map<String, Object>> getObjIdByDataIds(@Param("dataIds") List<Long> dataIds,
      @Param("tenantKey") String tenantKey);

  /**
   * isFlow is an Integer argument passed with the dataIds list.
   */
  List<Long> getDataIdsByIsFlow(@Param("dataIds") List<Long> dataIds,
      @Param("tenantKey") String tenantKey,
      @Param("isFlow") Integer isFlow);

  List<Long> getDataIdsByTagId(@Param("tag") Long tag, @Param("tenantKey") String tenantKey);

  /**
   * keyWord is an extra String argument beyond those of getDataIdsByTagId.
   */
  List<Long> getRealDataIdsByTagId(@Param("tag") Long tag, @Param("tenantKey") String tenantKey,
      @Param("keyWord") String keyWord);

  List<Map<String, Object>> getDataInfoById(@Param("dataIds") List<Long> dataIds,
      @Param("tenantKey") String tenantKey);


  List<Map<String, Object>> getPhysicalDataInfoById(@Param("dataIds") List<Long> dataIds,
      @Param("tenantKey") String tenantKey);

  LikeInfoDTO getLikeNums(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

  /**
   * Primitive int, so a null result makes MyBatis throw BindingException.
   */
  int queryIsLike(@Param("dataId") Long dataId, @Param("objId") Long objId, @Param("creator") Long creator, @Param("tenantKey") String tenantKey);

  /**
   * long result; if the statement is an update, MyBatis returns the affected row count, so 0 means
   * formDataId matched nothing. cancelSetTopData returns a count the same way.
   */
  long setTopData(@Param("tenantKey") String tenantKey, @Param("formDataId") Long formDataId,@Param("maxTop") Integer maxTop);

  long cancelSetTopData(@Param("tenantKey") String tenantKey, @Param("formDataId") Long formDataId);

  /**
   * dataId is a String in these read-log methods; the V1 variants add logTableName so the log
   * table is chosen per call.
   */
  List<Map<String,Object>> queryMaxIdByEmpIdAndType(@Param("tenantKey") String tenantKey, @Param("dataId") String dataId);

  List<Map<String,Object>> queryMaxIdByEmpIdAndTypeV1(@Param("logTableName") String logTableName,
                                                      @Param("tenantKey") String tenantKey,
                                                      @Param("dataId") String dataId);

  /**
   * List form: dataIdList holds Long ids, while the single forms take dataId as a String.
   */
  List<Map<String,Object>> queryMaxIdByEmpIdAndTypeList(@Param("tenantKey") String tenantKey,@Param("dataIdList") List<Long> dataIdList);

  Long queryLastReadLog(@Param("tenantKey") String tenantKey, @Param("dataId") String dataId, @Param("employeeId") Long employeeId, @Param("lastId") Long lastId);

  Long queryLastReadLogV1(@Param("logTableName") String logTableName,
                          @Param("tenantKey") String tenantKey,
                          @Param("dataId") String dataId,
                          @Param("employeeId") Long employeeId, @Param("lastId") Long lastId);

  List<Map<String,Object>> queryLastReadLogList(@Param("tenantKey") String tenantKey,@Param("dataIdList") List<Long> dataIdList,@Param("employeeId") Long employeeId);

  Long queryReadLogByEmployeeId(String tenantKey, String dataId, Long employeeId, Long lastId);

  Long queryReadLogByEmployeeIdV1(@Param("logTableName") String logTableName,
                                  @Param("tenantKey") String tenantKey,
                                 @Param("dataId") String dataId, @Param("employeeId") Long employeeId, @Param("lastId") Long lastId);
  /**
   * Primitive int, so a null result throws BindingException; updateDnFirstById writes the value
   * for one record and updateDnFirstByIds for many.
   */
  int getDnFirstById(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

  void updateDnFirstById(@Param("dataId") Long dataId,@Param("tenantKey") String tenantKey,@Param("dnFirst") int dnFirst);

  /**
   * One map per row for the given flowIds; an empty list when none match.
   */
  List<Map<String,Object>> getAllByFlowId(@Param("flowIds") List<Long> flowIds, @Param("tenantKey") String tenantKey);
  List<String> getMultiSelectOptionId(@Param("formDataId") Long formDataId,
                                      @Param("fieldId") Long fieldId);

  List<ShareData> getSharingDatas(Long objId, Long userId, String tenantKey,String conditionSql);

  /**
   * conditionSql is a caller-composed String; getCountByObjId, getAggregateValue and
   * getAggregateValueForDetail each take it as their last argument.
   */
  Integer getCountByObjId(@Param("objId") Long objId, @Param("tenantKey")String tenantKey, @Param("conditionSql")String conditionSql);

  /**
   * aggFunc and fieldName are passed as text; the Double is null when the statement returns no
   * value, e.g. in SQL, SUM or AVG over zero rows yields NULL.
   */
  Double getAggregateValue(@Param("aggFunc") String aggFunc,@Param("fieldName") String fieldName,@Param("objId") Long objId,@Param("tenantKey") String tenantKey,@Param("conditionSql")String conditionSql);

  /**
   * Same argument order as getAggregateValue but names the field by fieldId instead of a column
   * name.
   */
  Double getAggregateValueForDetail(@Param("aggFunc")String aggFunc,@Param("fieldId")Long fieldId,@Param("objId")Long objId,@Param("tenantKey")String tenantKey,@Param("conditionSql")String conditionSql);

  /**
   * dataIds are Strings here; getAllFormFieldValues likewise takes formDataIds as Strings.
   */
  List<String> getFormIdByDataIds(@Param("dataIds") List<String> dataIds,@Param("tenantKey") String tenantKey);

  List<FormFieldValue> getAllFormFieldValues(@Param("formDataIds") List<String> formDataIds,@Param("tenantKey") String tenantKey);

  /**
   * tableName chooses the table; the map is read as param.key inside the statement, as in
   * updateDataInfoByFlowInfo.
   */
  void updateEbdfPhysicalDataByFlowInfo(@Param("tableName") String tableName,@Param("param") Map<String, Object> param);

  /**
   * Table-named variant of updateFlowEndDataTitle; dataId stays a String.
   */
  void updateFlowEndDataTitleForPhysicalTable(@Param("tableName") String tableName, @Param("showName") String showName,
      @Param("dataId") String dataId,
      @Param("tenantKey") String tenantKey);

  Map<String, Object> getSimpleDataByPhysicalTableDataId(@Param("dataId") Long dataId,
      @Param("tenantKey") String tenantKey);

  List<String> getFormTableIdByFormDataIds(@Param("formDataIds") List<Long> formDataIds, @Param("tenantKey") String tenantKey);

  /**
   * Boolean wrapper: null when no row comes back, so do not unbox directly. Accepts any Collection
   * of String ids.
   */
  Boolean checkEnableFullSearchByDataIds(@Param("dataIds")Collection<String> dataIds,
      @Param("tenantKey") String tenantKey);

  List<EbdfData> getClassificationByFormDataIds(@Param("formDataIds") List<Long> formDataIds, @Param("tenantKey") String tenantKey);

  List<EbdfData> getDataIdByFormDataIds(@Param("formDataIds") List<Long> formDataIds, @Param("tenantKey") String tenantKey);

  /**
   * objId is passed alongside the formDataIds list.
   */
  List<EbdfData> getSimpleDataFormDataIds(@Param("formDataIds") List<Long> formDataIds, @Param("objId") Long objId, @Param("tenantKey")  String tenantKey);

  /**
   * whereSql and orderSql are caller-built Strings handed to the statement with the id lists.
   */
  List<FormFieldValue> getFormFieldValuesOnlyOption(@Param("formDataIds")List<Long> formDataIds, @Param("formFieldIds")List<Long> formFieldIds, @Param("whereSql")String whereSql,@Param("orderSql")String orderSql,@Param("tenantKey")String tenantKey);
  /**
   * 批量刷新名称
   *
   * @param datas 名称
   * @return Boolean
   */
  Boolean batchUpdateDataNameNew(List<EbdfData> datas, String tenantKey);

  /**
   * Typed single-row lookups returning EbdfData, or null when nothing matches;
   * getFlowStatusByFlowId takes requestId as its key.
   */
  EbdfData getDataStatusOrIsFlowById(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

  EbdfData getFlowStatusByFlowId(@Param("requestId") Long requestId, @Param("tenantKey") String tenantKey);

  EbdfData getSystemFieldValueById(@Param("dataId") Long id,@Param("tenantKey") String tenantKey);

  /**
   * One map per row for the given formDataIds.
   */
  List<Map<String, Object>> getSysFieldValByIds(@Param("formDataIds") List<Long> formDataIds,
                                                @Param("tenantKey") String tenantKey);

  /**
   * The Java name loginTenantKey is bound as tenantKey, as in getSystemFieldValueByFormDataIds.
   */
  EbdfData getSystemFieldValueByFormDataId(@Param("formDataId")Long formDataId, @Param("tenantKey")String loginTenantKey);

  List<EbdfData> getSystemFieldValueByFormDataIds(@Param("formDataIds") List<Long> formDataIds, @Param("tenantKey")String loginTenantKey);

  EbdfData getSystemFieldValueByFlowId(@Param("flowId") Long flowId,@Param("tenantKey")String tenantKey);

  Map<String, Object> getSimpleDataByFlowId(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

 /**
  * One map per row for the given dataIds.
  */
 List<Map<String, Object>> getPhysicalObjIds(@Param("dataIds")List<Long> dataIds,@Param("tenantKey") String tenantKey);

  /**
   * 获取数据列表 根据id或者名称进行过滤
   * @param showFieldStr 系统字段
   * @param showField    展示字段
   * @param sqlFrom      语句from部分
   * @param tableName    表名
   * @param tablePrefix 表名前缀
   * @param sFormId      formid
   * @param ebuilderIds  dataids
   * @param ebuilderNames 名称
   * @param tenantKey    租户key
   * @return 返回结果
  * */
  @Deprecated
  List<Map<String, Object>> getEbuilderListByIdsOrNames(@Param("showFieldStr")String showFieldStr, @Param("showField")String showField,
      @Param("sqlFrom")String sqlFrom, @Param("tableName")String tableName,
      @Param("tablePrefix")String tablePrefix, @Param("sFormId")Long sFormId, @Param("ebuilderIds")List<Long> ebuilderIds,
      @Param("ebuilderNames")List<String> ebuilderNames, @Param("tenantKey")String tenantKey);
  /**
   * 批量插入数据生成记录
   * @param datas 实体
   * @return Boolean
   */
  boolean batchInsertGenerateData(@Param("datas")List<GenerateData> datas);
  /**
   * 批量刷新名称
   * @deprecated 请使用{@link #batchUpdateDataNameNew(List, String)}
   * @param datas 名称
   * @return Boolean
   */
  @Deprecated
  Boolean batchUpdateDataName(List<EbdfData> datas);
  /**
   * 获取人员名称
   * @param userIds 人员id
   * @param tenantKey 租户ID
   * @return 人员列表
   */
  List<Map<String,Object>> getUserNames(@Param("userIds") List<Long> userIds, @Param("tenantKey") String tenantKey);

  /**
   *   更新置顶时间信息
   * @param dataIds dataIds
   * @param loginTenantKey 租户
   * @param dnFirst 置顶时间
   */
  void updateDnFirstByIds(@Param("dataIds") List<Long> dataIds,@Param("tenantKey") String loginTenantKey,@Param("dnFirst") int dnFirst);
  /**
   * Takes no tenantKey; the list is bound as ids.
   */
  List<EbdfData> getDataListByIds(@Param("ids") List<Long> ids);

  /**
   * Writes multiPathId and multiTaskId for one id; no tenantKey is passed.
   */
  void updateMultiIdByDataId(@Param("multiPathId") Long multiPathId, @Param("multiTaskId") Long multiTaskId, @Param("id") Long id);

  /**
   * tableName and dataKey are both Strings handed to the statement; getDataSingleOptions returns
   * typed SimpleItem rows instead of maps.
   */
  List<Map<String, Object>> getDataSingleOptionsForPhysicalTable(@Param("tableName") String tableName, @Param("dataKey") String dataKey,
      @Param("tenantKey") String tenantKey);

  /**
   * 实时查询选项信息
   *
   * @param objId 表单id
   * @param fieldId 所查字段
   * @param loginTenantKey 租户
   * @return 选项列表
   */
  List<SimpleItem> getDataSingleOptions(@Param("objId") Long objId, @Param("fieldId") Long fieldId,
      @Param("tenantKey") String loginTenantKey);

  /**
   * 获取系统字段的值
   *
   * @param objId 表单所属的objId
   * @param fieldName 系统字段id
   * @param tenantKey 租户key
   * @return 系统字段具体值
   */
  List<Long> getSysDataEmpForPhysicalTable(@Param("objId") Long objId,
      @Param("fieldName") String fieldName, @Param("tenantKey") String tenantKey);

  /**
   * 获取系统字段的值
   *
   * @param objId 表单所属的objId
   * @param fieldName 系统字段id
   * @param tenantKey 租户key
   * @return 系统字段具体值
   */
  List<Long> getSysDataEmp(@Param("objId") Long objId, @Param("fieldName") String fieldName, @Param("tenantKey") String tenantKey);

  /**
   * 获取数据权限结果表
   *
   * @return 权限结果表
   */
  List<String> getPermissionTableName();

  /**
   * Primitive int, so a null result throws BindingException; alterPermissionTable takes the same
   * tableName.
   */
  int getPermissionTableNameNum(@Param("tableName") String tableName);

  /**
   * Void and given only a table name, with no tenantKey.
   */
  void alterPermissionTable(@Param("tableName") String tableName);

  /**
   * 批量获取点赞、评论、阅读、赞同数
   * @param tenantKey 租户key
   * @param dataIds 数据ids
   * @return 新的数据列表
  */
  List<Map<String, Object>> queryDataReadCount(@Param("tenantKey") String tenantKey, @Param("dataIds") List<String> dataIds);

  /**
   * 查询workflow关联的应用
   * @param workflowId 流程id
   * @param tenantKey 租户ID
   * @return 关联的应用ID集合
   * */
  List<Long> getAppIdByWorkflowId(@Param("workflowId") Long workflowId,
      @Param("tenantKey") String tenantKey
  );
  /**
   * 批量修改数据密级
   * @param classification 密级
   * @param updateTime 修改时间
   * @param dataIds 修改数据id
   * @param loginTenantKey 租户id
   */
  void updateDataClassfication(@Param("classification") Integer classification,
      @Param("updateTime") Timestamp updateTime,
      @Param("dataIds") List<Long> dataIds,
      @Param("tenantKey") String loginTenantKey);

  /**
   * 更新流程代办人
   * @param creatorId 流程发起人
   * @param dataId    dataid
   * @param loginTenantKey 租户id
   */
  void updateCreator(@Param("creator") Long creatorId, @Param("dataId") Long dataId, @Param("tenantKey") String loginTenantKey);

  /**
   * 根据数据id获取密级
   * @param dataId 数据id
   * @param tenantKey 租户id
   * @return 密级
  * */
  int getClassificationByDataId(@Param("dataId") Long dataId,
      @Param("tenantKey") String tenantKey
  );

  /**
   * 根据数据id集合获取密级
   * @param dataIds 数据id集合
   * @param tenantKey 租户ID
   * @return 密级集合
   */
  List<Map<String, Object>> getClassificationByDataIds(@Param("dataIds") List<Long> dataIds,
      @Param("tenantKey") String tenantKey);

  /**
   * 根据id列表查询系统字段信息
   * @param dataIds ids
   * @param loginTenantKey 租户key
  */
  List<EbdfData> getSystemFieldValuesById(@Param("dataIds")Set<Long> dataIds, @Param("tenantKey")String loginTenantKey);

    /**
     * 通过objId查询数据ids
     * @param tenantKey 租户key
     * @param objId 表单id
     * @return 结果
     * */
    List<String> getDataIdsByObjId(@Param("objId") String objId,@Param("ids") List<Long> ids,@Param("tenantKey") String tenantKey);

  /**
   * 根据表名获取草稿箱数量
   * @deprecated 请使用{@link #getDraftDataCountForPhysicalWithUser(String, String, Long)}
   * @param tableName 表名
   * @param tenantKey 租户key
   * @return 草稿箱数量
   * */
  @Deprecated
  Integer getDraftDataCountForPhysical(@Param("tableName") String tableName,
      @Param("tenantKey") String tenantKey);

  /**
   * 根据表名获取草稿箱数量
   * @param tableName 表名
   * @param tenantKey 租户key
   * @param userId 用户id
   * @return 草稿箱数量
   * */
  @SlowLog(sqlText = "'getDraftDataCount:'+#p0")
  Integer getDraftDataCountForPhysicalWithUser(@Param("tableName") String tableName,
      @Param("tenantKey") String tenantKey,
      @Param("userId") Long userId);

  /**
   * 获取表单的草稿箱数量
   * @deprecated 请使用{@link #getDraftDataCountWithUser(Long, String, Long)}
   * @param objId 表单ID
   * @param tenantKey 租户key
   * @return 草稿箱数量
   * */
  @Deprecated
  Integer getDraftDataCount(@Param("objId") Long objId,
      @Param("tenantKey") String tenantKey);
  /**
   * 获取表单的草稿箱数量
   * @param objId 表单ID
   * @param tenantKey 租户key
   * @param userId 用户id
   * @return 草稿箱数量
   * */
  @SlowLog(sqlText = "'getDraftDataCount:'+#p0")
  Integer getDraftDataCountWithUser(@Param("objId") Long objId,
      @Param("tenantKey") String tenantKey,
      @Param("userId") Long userId);

  /**
   * 根据objid查询主表数据
   * @param page 分页
   * @param objId 表单id
   * @param tenantKey 租户key
   * @return 结果信息
   */
  Page<SimpleEbdfData> getEbdfDataByObjId(Page page, @Param("objId") Long objId,
      @Param("tenantKey") String tenantKey);

  /**
   * 根据objid查询主表数量
   * @param objId 表单id
   * @param tenantKey 租户key
   * @return 主表数据数量
   */
  Integer getEbdfDataCountByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

  /**
   * 变更主表数据
   * @param objId 表单id
   * @param tenantKey 租户key
   */
  void updateEbdfDataForTurnToPhysical(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

  /**
   * 更新流程表数据
   *
   * @param flowIds 流程ids
   * @param tenantKey 租户key
   */
  void updateFlowDataForTurnToPhysical(@Param("flowIds") List<String> flowIds, @Param("tenantKey") String tenantKey);

  /**
   * 变更物理表中创建人和创建时间
   * @param tableName 表名
   * @param simpleEbdfDatas 用户和创建时间
   */
  void updateCreatorAndCreateTime(@Param("tableName") String tableName, @Param("simpleEbdfDatas")List<SimpleEbdfData> simpleEbdfDatas);

  /**
   *  获取最大置顶值
   * */
  Integer getMaxTop(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

  /**
   * 根据数据ids查询系统字段信息
   * @param dataIds ids
   * @param tenantKey 租户key
   */
  List<EbdfData> getSystemFieldValueByDataIds(@Param("dataIds") List<Long> dataIds, @Param("tenantKey") String tenantKey);
}
