/*
 * Declares the custom field service for data-model objects. It syncs stored fields from an object
 * or a published form layout, reads the synced fields back, groups fields by string keys, picks
 * out text, text-area and org fields, exports an object's structure, and deletes fields. Many
 * reads come in pairs where one overload adds a search condition object. Callers identify
 * themselves by a SimpleEmployee, a User or a bare tenant key, depending on the method.
 */
package com.zalmevel.ebuilder.form.base.service.field;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.base.entity.field.FieldEntity;
import com.zalmevel.ebuilder.form.base.entity.field.SimpleFieldVo;
import com.zalmevel.ebuilder.form.base.entity.objstruct.ObjStructVo;
import com.zalmevel.ebuilder.form.base.request.ObjStructRequest;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ibatis.annotations.Param;

/**
 * 自定义字段服务
 */
public interface FieldService {
	void syncFields(SimpleEmployee user, Long objId) ;
	/**
	 * These three overloads differ only in trailing Boolean flags for a structure change and an
	 * import, so a caller picks the shortest form that still states what it knows.
	 */
	void syncFieldsForNewLayout(SimpleEmployee user, FormLayoutVersion formLayout, List<String> unpubishFIDs);
	void syncFieldsForNewLayout(SimpleEmployee user, FormLayoutVersion formLayout, List<String> unpubishFIDs, Boolean isStructChange);
	void syncFieldsForNewLayout(SimpleEmployee user, FormLayoutVersion formLayout, List<String> unpubishFIDs, Boolean isStructChange, Boolean isImported);
	/**
	 * Narrows the sync to the listed field names.
	 */
	void syncFields(SimpleEmployee user, Long objId, List<String> fieldNames);
	/**
	 * Tenant-key counterpart of the User-based read declared further down.
	 */
	List<Field> getSyncedFields(String tenantKey, Long objId);

	/**
	 * Tenant-key counterpart of the User-based WithOutDelete read further down.
	 */
	List<Field> getSyncedFieldsWithOutDelete(String tenantKey, Long objId);

	/**
	 * 同步子建模字段
	 * @param user
	 * @param objId
	 * @param parentObjId
	 * @param unpubishFIDs
	 * @param formId2TableName
	 */
	void syncChildrenFormFields(SimpleEmployee user, Long objId, Long parentObjId, List<String> unpubishFIDs, Map<String, JSONObject> formId2TableName);



	/**
	 * 获取某个对象同步后（定时器）的字段id
	 *
	 * @param user
	 * @param objId
	 * @return
	 */
	List<Field> getSyncedFields(User user, Long objId);

	/**
	 * Returns ids as strings, while getFormFieldIds returns them as Long values.
	 */
	List<String> getRecycledFieldIds(Long objId);

	/**
	 * 获取某个对象同步后（定时器）的字段id 排除已删除字段
	 *
	 * @param user
	 * @param objId
	 * @return
	 */
	List<Field> getSyncedFieldsWithOutDelete(User user, Long objId);

	/**
	 * Returns an Integer count for one object as seen by the given user.
	 */
	Integer getCount(User user, Long objId);
	/**
	 * 获取字段id name type的映射
	 * @return 内容：fieldId ：type
	 */
	Map<String, String> getFieldNameTypeMap();

	/**
	 * 获取范围内的字段id
	 *
	 * @param tenantKey
	 * @param objId
	 * @return
	 */
	List<Long> getFormFieldIds(String tenantKey, Long objId);

	/**
	 * 获取文本域字段
	 * @param fieldIds
	 * @return
	 */
	List<Long> getFormTextAreaFieldIds(List<Long> fieldIds);


	/**
	 *
	 * @param user
	 * @param objId
	 * @return
	 */
	List<ModuleField> getOrgFields(User user,Long objId , TPSearchDto conditions);

	/**
	 * Overload without search conditions.
	 */
	List<ModuleField> getOrgFields(User user,Long objId);
	/**
	 *
	 * @param user
	 * @param objId
	 * @return fieldId fieldName
	 */
	Map<String, String> getOrgFieldNamesMap(User user, Long objId);

	/**
	 * Same id-to-name map as above, narrowed by the extra search conditions.
	 */
	Map<String, String> getOrgFieldNamesMap(User user, Long objId , TPSearchDto conditions);

	/**
	 * Each string key holds a list of field property maps, not typed field objects.
	 */
	Map<String, List<Map<String, Object>>> getTargetFields(Long objId, SimpleEmployee user);
	/**
	 * Same shape as the overload above, narrowed by the search conditions.
	 */
	Map<String, List<Map<String, Object>>> getTargetFields(Long objId, SimpleEmployee user , TPSearchDto conditions);

	/**
	 * Typed counterpart of getTargetFields, returning FieldEntity objects in one list.
	 */
	List<FieldEntity> getObjFieldEntitys(Long objId, SimpleEmployee user);
	/**
	 * Same list as above, narrowed by the search conditions.
	 */
	List<FieldEntity> getObjFieldEntitys(Long objId, SimpleEmployee user , TPSearchDto conditions);

	/**
	 * 根据字段fieldId 获取字段管理数据
	 * fieldId分组
	 * @param fieldIds
	 * @param tenantKey
	 * @return
	 */
	Map<String, List<Map<String, Object>>> getTargetFieldsByFieldId(List<Long> fieldIds, String tenantKey);


	/**
	 * Tenant-key lookup by field ids, narrowed by the search conditions.
	 */
	Map<String, List<Map<String, Object>>> getTargetFieldsByFieldId(List<Long> fieldIds, String tenantKey , TPSearchDto conditions);


	/**
	 * 子表字段同步日志：历史数据补充。
	 * @param objId
	 * @param user
	 */
	void syncChildFieldForOld(Long objId, SimpleEmployee user, boolean isDefaultCompany);

	/**
	 * Takes a whole Form rather than an object id, so the caller must already have loaded it.
	 */
	void writeChildFieldLog(Form form, SimpleEmployee user);

	/**
	 * 物理删除，并记录日志
	 * @param fieldIds
	 * @param tenantKey
	 */
	void deleteListFields(List<String> fieldIds, String tenantKey);


	/**
	 * Groups the object's fields into lists under string keys for one tenant.
	 */
	Map<String, List<Field>> getEbuilderFields(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);

	/**
	 * Same grouping as above, narrowed by the search conditions.
	 */
	Map<String, List<Field>> getEbuilderFields(@Param("objId")Long objId, @Param("tenantKey")String tenantKey, TPSearchDto conditions);

	/**
	 * 当前范围内建模所有文本类型的字段
	 *
	 * @param objId
	 * @param user
	 * @return
	 */
	List<SimpleFieldVo> getTextFields(Long objId, SimpleEmployee user);

	/**
	 * Same text-field list as above, narrowed by the search conditions.
	 */
	List<SimpleFieldVo> getTextFields(Long objId, SimpleEmployee user, TPSearchDto conditions);

	/**
	 * Builds the structure view for one object, with the object type passed as a string.
	 */
	ObjStructVo getObjStruct(Long objId, String objType, SimpleEmployee user);

	/**
	 * Takes the servlet request and response so the export can be written straight to the
	 * response; it also returns a result map.
	 */
	Map<String, Object> downloadObjStruct(HttpServletRequest request, HttpServletResponse response, SimpleEmployee user);

	/**
	 * Zip export, driven by an ObjStructRequest instead of the raw servlet request.
	 */
	Map<String, Object> downloadObjStructZip(ObjStructRequest objStructRequest, HttpServletResponse response, SimpleEmployee user);

	/**
	 * Returns a yes or no answer for a whole object; the overload below asks it for one form.
	 */
	boolean richEditor(Long objId);

	boolean richEditor(Long objId, Long formId);

	/**
	 * Returns fields as a loosely typed map rather than a list.
	 */
	Map<String, Object> getObjFields(Long objId, SimpleEmployee user);

	/**
	 * Same map as above, narrowed by the search conditions.
	 */
	Map<String, Object> getObjFields(Long objId, SimpleEmployee user, TPSearchDto conditions);
	/**
	 * 删除字段
	 * @param fieldIds
	 * @param user
	 * @param softDelete 是否软删除
	 */
	void deleteListFields(List<String> fieldIds, SimpleEmployee user, Integer softDelete);
	/**
	 * Overload without the soft-delete flag, identifying the caller by user instead of a tenant
	 * key.
	 */
	void deleteListFields(List<String> fieldIds, SimpleEmployee user);

}
