/*
 * Declares the service contract for rows of a business object's data table. It covers adding,
 * updating and deleting rows, one at a time or in batches, and reading details, names, read state
 * and display info. It also syncs form data into the table and checks edit, delete, comment and
 * file rights for a user or employee. Rows are passed as maps from column name to value, or as
 * FormDataDto, PhysicalData and FormData objects. A row is found by a data id, a form data id, or
 * a table name (dataKey) plus id.
 */
package com.zalmevel.ebuilder.form.data.service.data;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.request.databatch.BatchMarkReadStateRequest;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.comment.entity.CommentRightResult;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.data.controller.vo.DataConfigVO;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.ebuilder.form.datasecurity.classfication.DataClassificationInfo;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 主数据表处理接口
 */
public interface DataService {

	/**
	 * 添加数据
	 * 
	 * @param data: 为表字段+值的形式
	 */
	public Map<String, Object> addData(User user, Map<String, Object> data,String tableName);

	/**
	 * 批量添加数据
	 * 
	 * @param list
	 */
	public List<Map<String, Object>> batchAddDatas(User user, Long objId, List<Map<String, Object>> list, String permissionType);

	/**
	 * A batchAddDatas overload that adds a docCategory to the arguments of the shorter form and
	 * returns the same list-of-maps shape.
	 */
	public List<Map<String, Object>> batchAddDatas(User user, Long objId, List<Map<String, Object>> list, String permissionType, Long docCategory);

	/**
	 * The widest batchAddDatas overload, which takes a DataOperateType in addition to docCategory.
	 */
	public List<Map<String, Object>> batchAddDatas(User user, Long objId, List<Map<String, Object>> list, String permissionType, Long docCategory, DataOperateType dataOperateType);

	/**
	 * A batch add whose user, object and rows all come in one FormTableDatasDto rather than as
	 * separate arguments, with the outcome returned as a FormTableDataRes.
	 */
	FormTableDataRes batchAdd(FormTableDatasDto formTableDatasDto);


	/**
	 * Takes a Long form data id and returns the matching data id as a String.
	 */
	public String getDataIdByFormDataId(User user, Long formDataId);

	/**
	 * 删除数据
	 */
	public boolean delete(User user, Long objId, Long dataId,int physical);

	/**
	 * A delete overload with an extra isApituo flag; as in the shorter form, physical is an int
	 * and not a boolean.
	 */
	public boolean delete(User user, Long objId, Long dataId,int physical,boolean isApituo);

	/**
	 *
	 * @param user
	 * @param objId
	 * @param list
	 */
	public void batchUpdateData(User user, Long objId, List<Map<String, Object>> list, String upLinkField, String key);

	/**
	 * A batchUpdateData overload that adds docCategory to the upLinkField and key arguments.
	 */
	public void batchUpdateData(User user, Long objId, List<Map<String, Object>> list, String upLinkField, String key, Long docCategory);

	/**
	 * The DTO-based batch update that pairs with batchAdd and uses the same request and result
	 * types.
	 */
	FormTableDataRes batchUpdate(FormTableDatasDto formTableDatasDto);

	/**
	 * 更新数据
	 */
	public void updateData(User user, Map<String, Object> data);

	/**
	 * 批量删除数据
	 *
	 * @param objId : 业务对象Id
	 * @param dataIds : 要删除的业务数据id，格式为例 ：1,2,3,4
	 */
	public Map<String, Object> deleteListDatas(User user, Long objId, String dataIds,boolean isApituo);

	/**
	 * 批量删除数据
	 *
	 * @param objId : 业务对象Id
	 * @param dataIds : 要删除的业务数据id，格式为例 ：1,2,3,4
	 */
	public Map<String, Object> deleteListDatasByObjId(Long objId, User user, String dataIds,boolean isApituo);


	/**
	 * Adds a checkRight switch to deleteListDatasByObjId; dataIds stays a comma-separated string
	 * such as "1,2,3,4".
	 */
	public Map<String, Object> deleteListDatasByObjId(Long objId, User user, String dataIds,boolean isApituo, boolean checkRight);

	/**
	 * 获取可以删除的id集合
	 *
	 * @param objId : 业务对象Id
	 * @param objIdStr : 要删除的业务数据id，格式为例 ：1,2,3,4
	 */
	public List<Long> getCanDelIds(Long objId, String objIdStr, boolean isApituo, User user);
	
	/**
	 * A list-based getCanDelIds that takes ids and formDataIds as lists, an already resolved Obj
	 * and dataKey, and an errorMessages list of type List<Long> supplied by the caller.
	 */
	public List<Long> getCanDelIds(List<Long> ids,List<Long> formDataIds,Obj obj,User user,String dataKey,boolean isApituo,List<Long> errorMessages);
	/**
	 * 数据管理-获取单条数据详情
	 *
	 * @param parameter 包含“objId”和“dataId”
	 * @return 数据的键值对，包含“主表”和“流程退回按钮”
	 */
	public Map<String, Object> getDetail(Map<String, Object> parameter);

	/**
	 * 根据数据id获取formDataId
	 * @param dataKey
	 * @param dataId
	 */
	String getFormDataIdByDataId(String dataKey,Long dataId);

	/**
	 * 删除formdata中同步过来的数据
	 * @param dataKey
	 * @param dataId
	 */
	void deleteFieldValue(String dataKey,Long dataId,Field field);

	/**
	 * 同步formData中的数据
	 * @param dataKey
	 * @param dataId
	 */
	void syncFieldValue(String dataKey,Long dataId,Field field);

	/**
	 * 全量同步数据
	 * @param dataKey  数据表名
	 * @param objId  objId
	 */
	void syncDataByFormDataId(String dataKey,Long objId,Long formId);

	/**
	 * 全量同步数据
	 * @param simpleEmployee  用户
	 * @param formDatas 新的数据
	 * @param repeatDataIds 所有的formData信息
	 */
	List<String> syncDataByFormDataIds(SimpleEmployee simpleEmployee,List<Long> formDatas,List<String> repeatDataIds);


	/**
	 * eaymobile 数据名称接口
	 * @param objId 业务对象ID
	 * @param dataId 数据id
	 * @param simpleEmployee 当前人
	 * @param deleteAuth 删除权限
	 * @return
	 */
	Map<String, Object> getDataName(Long objId, Long dataId, SimpleEmployee simpleEmployee,Boolean deleteAuth);


	/**
	 * A getDataName overload that also takes a docCategoryId.
	 */
	Map<String, Object> getDataName(Long objId, Long dataId, SimpleEmployee simpleEmployee,Boolean deleteAuth,Long docCategoryId);

	/**
	 * eaymobile 获取按钮
	 *
	 */
	Map<String, Object> getWfButton(Map<String, Object> formdata,SimpleEmployee e);

	/**
	 *
	 * @param databaseName
	 * @param id
	 * @param loginUser
	 * @return
	 */
	boolean checkRight(String databaseName, Long id, Long objId,SimpleEmployee loginUser);

	/**
	 * 获取表单的默认值
	 * @param formData,simpleEmployee
	 * @return
	 */
	@Deprecated
	List<Map> getCreateDefaultValue(Map<String, Object> formData, SimpleEmployee simpleEmployee);

	/**
	 * 获取表单的默认值
	 * @param formData,simpleEmployee
	 * @return
	 */
	List<Map> getCreateDefaultValue(CreateDefaultValueRequest formData, SimpleEmployee simpleEmployee);


	/**
	 * Takes the row values as one map and the target table as dataKey, with SyncType choosing the
	 * kind of sync; nothing is returned.
	 */
	void updateDataForFollowRemote(Map<String, Object> datas,SyncType syncType,String dataKey);
	/**
	 * 获取业务数据下的所有相关数据（附件和图片）
	 * @param simpleEmployee
	 * @param obj
	 * @param dataId
	 * @param databaseName
	 * @param checkRight 是否校验编辑权限
	 * @return
	 */
	List fetchAllExtraInfos(SimpleEmployee simpleEmployee,Long obj,Long dataId, String databaseName,boolean checkRight);

	/**
	 * 获取文档相关的信息
	 * 第一个附件地址  图片的地址
	 */
	List fetchFirstExtraInfos(SimpleEmployee simpleEmployee,Long obj,Long dataId, String databaseName,boolean CheckRight);

	/**
	 * The shortest handlerDocPermission form, taking only the ids, docCategory and the employee.
	 */
	void handlerDocPermission(Long objId,Long dataId,Long docCategory,SimpleEmployee simpleEmployee);

	/**
	 * Adds a checkRight switch and the row's value map to the shortest form; the widest form also
	 * takes the field list and a recordId.
	 */
	void handlerDocPermission(Long objId,Long dataId,Long docCategory, boolean checkRight,Map<String,Object> datas,SimpleEmployee simpleEmployee);

	/**
	 * 处理文档权限
	 * @param objId
	 * @param dataId
	 * @param docCategory
	 * @param checkRight
	 * @param datas
	 * @param simpleEmployee
	 * @param fields  字段信息
	 */
	void handlerDocPermission(Long objId,Long dataId,Long docCategory, boolean checkRight,Map<String,Object> datas,SimpleEmployee simpleEmployee,List<Field> fields,Long recordId);

	/**
	 *获取当前用户可编辑的数据
	 * @param dataIds 数据id 为主表id
	 */
	List<Long> getCanEditDataIds(List<Long> dataIds,String tableName,Long objId,SimpleEmployee simpleEmployee);

	/**
	 *获取当前用户可编辑的流程数据
	 */
	List<Long> getCanEditFlowDataIds(List<Long> recordIds,String tableName,Long objId,SimpleEmployee simpleEmployee);
	// 根据dataId获取已读未读状态
	int getReadStatusById(Long dataId, SimpleEmployee simpleEmployee);

	/**
	 * The list counterpart of getReadStatusById, which returns a map instead of a single int
	 * status.
	 */
	Map<String, Object> getReadStatusByIdList(List<Long> dataIdList, SimpleEmployee simpleEmployee);

	/**
	 * Returns the classification info for one row, found by dataId together with objId.
	 */
	DataClassificationInfo getDataClassificationInfo(Long dataId,Long objId, SimpleEmployee simpleEmployee);

	/**
	 * Looks up a single row by form data id and returns string values.
	 */
	Map<String, String> getDataInfoByFormDataId(Long formDataId, Long objId, SimpleEmployee simpleEmployee);
	/**
	 * The list version of the lookup above, which returns Object values instead of strings.
	 */
	Map<String, Object> getDataInfoByFormDataIds(List<Long> formDataIds, Long objId, SimpleEmployee simpleEmployee);

	/**
	 * An overload that also accepts a set of database names and an EbdfData from the caller.
	 */
	Map<String, String> getDataInfoByFormDataId(Long formDataId, Long objId, Set<String> setDatabaseName,SimpleEmployee simpleEmployee,EbdfData ebdfData);


	/**
	 * Sets read state for one form data id, with type passed as an Integer; returns a result map.
	 */
	Map<String, Object> markDataRead(Long objId, Long formDataId, Integer type, SimpleEmployee simpleEmployee);

	/**
	 * Batch read-state marking; all inputs, including the employee, come inside the request
	 * object.
	 */
	void markDataReadBatch(BatchMarkReadStateRequest batchRequest);

	/**
	 * Takes the same loose parameter map style as getDetail and returns the buttons paired with
	 * their actions.
	 */
	List<ButtonWithAction> getFormButtons(Map<String, Object> parameter);

	/**
	 * Returns the file right the employee holds on one form data id.
	 */
	FileRight checkFileRight(Long formDataId,SimpleEmployee simpleEmployee);

	/**
	 * Reads one row's info from the table named by tableName.
	 */
	Map<String, Object> getDataKeyDataInfoByDataId(Long dataId, String tableName, SimpleEmployee employee);

	/**
	 * Takes notReadIds alongside formDataIds and returns full FormData objects.
	 */
	List<FormData> getFullFormDatasByIds(List<Long> formDataIds,List<Long> notReadIds,SimpleEmployee simpleEmployee);
	/**
	 * Checks comment rights on a row; the Boolean file argument chooses the file case.
	 */
	CommentRightResult checkCommentByDataId(Long dataId,Boolean file,SimpleEmployee simpleEmployee);
	/**
	 * The same check, with the form data also supplied as a string.
	 */
	CommentRightResult checkCommentByDataId(Long dataId,Boolean file,SimpleEmployee simpleEmployee,String stringFormData);
	/**
	 * Both table and id are passed as strings and the directory id is returned as a String.
	 */
	String getDocDirectoryId(String stringTable,String stringId,SimpleEmployee simpleEmployee);

	/**
	 * Returns comment counts keyed by String for a list of data ids.
	 */
	Map<String,Integer> getCommentCountByDataIds(List<Long> dataIds,SimpleEmployee simpleEmployee);
	/**
	 * Untyped variant that accepts the ids as any Object.
	 */
	Map<String,Integer> getCommentCountByDataIds(Object str,SimpleEmployee simpleEmployee);


	/**
	 * Returns PhysicalData for string data ids of the given Obj.
	 */
	List<PhysicalData> getSimpleDataMap(Obj obj, List<String> dataIds, SimpleEmployee simpleEmployee);
	/**
	 * A sibling of getSimpleDataMap with the same signature and result type.
	 */
	List<PhysicalData> getRealSimpleDataMap(Obj obj, List<String> dataIds, SimpleEmployee simpleEmployee);

	/**
	 * Builds a map from Long keys to SimpleEmployee out of PhysicalData lists like those that
	 * getSimpleDataMap returns.
	 */
	Map<Long, SimpleEmployee> getCreatorMap(List<PhysicalData> datas, SimpleEmployee simpleEmployee);

	/**
	 * Loads full FormData for string ids within one Obj.
	 */
	List<FormData> getFullFormDatasByFormDataIds(List<String> dataIds, Obj obj, SimpleEmployee simpleEmployee);
	/**
	 * Returns a String-to-String map, while syncFormDataForUpdate returns a list for the same
	 * inputs.
	 */
	Map<String, String> syncFormDataForUpdate1(List<FormDataDto> list, Long objId, SimpleEmployee simpleEmployee);
	/**
	 * The single-id version of getFullFormDatasByIds.
	 */
	FormData getFullFormDatasByFormDataId(Long formDataId, SimpleEmployee simpleEmployee);


	/**
	 * Update sync that returns a list of strings.
	 */
	List<String> syncFormDataForUpdate(List<FormDataDto> list, Long objId, SimpleEmployee simpleEmployee);
	/**
	 * Sync that takes an extra baseFormId and returns a String-to-String map.
	 */
	Map<String, String>  syncFormData(List<FormDataDto> list, Long objId, Long baseFormId, SimpleEmployee simpleEmployee);

	Map<String, String> getDataInfoByObjIdAndDataId(Long objId, Long dataId, SimpleEmployee simpleEmployee);

	/**
	 * Resolves objId from a dataId and table name, without any user argument.
	 */
	Long getObjIdByDataId(Long dataId,String tableName);

	Map<String,String> getDataInfoByDataId(Long dataId,SimpleEmployee simpleEmployee);

	/**
	 * Returns the base EbdfData for a data id as seen by loginUser.
	 */
	EbdfData getBaseEbdfDataByDataId(Long dataId,SimpleEmployee loginUser);

	/**
	 * Reports whether the row identified by dataId in table dataKey is deleted.
	 */
	boolean isDeleteData(Long dataId,String dataKey);

	/**
	 * Batch delete that takes ids as a string and an extra boolean isTrue next to isApituo.
	 */
	Map<String, Object> batchDeleteDataByIds(Long objId,String objIdStr, User loginUser, boolean isApituo,boolean isTrue);

	/**
	 * The Obj-based getCanDelIds, which takes no id list.
	 */
	List<Long> getCanDelIds(Obj obj, User user, String dataKey, boolean isApiTuo);

	/**
	 * Builds the data configuration for an object and form for the given employee.
	 */
	DataConfigVO getDataConfig(Long objId, Long formId, SimpleEmployee employee);
}
