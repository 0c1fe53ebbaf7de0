/*
 * Builds two lookups over one form object's fields, each keyed by object id: one by lower-cased
 * field id and one by physical column name. Fields are loaded through FieldPublicDao for the
 * user's tenant, and ids listed in EbCommonKanbanQueryUtil.noShowFields are dropped. Each column
 * name is resolved through PhysicalTableFieldsUtil, falling back to the field id, and is written
 * back onto the field. The public overloads repackage both maps under string keys in an
 * Object-valued map, so callers must cast.
 */
package com.zalmevel.ebuilder.form.view.kanban.utils.physicaltable;

import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.view.kanban.utils.EbCommonKanbanQueryUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *  Class     KanbanPhysicalTableQueryUtil 物理表工具
 *
 **/
@Component
public class EbCommonPhysicalTableKanbanQueryUtil {

	@Autowired
	private PhysicalTableFieldsUtil physicalTableFieldsUtil;
	@Autowired
	private FieldPublicDao fieldPublicDao;

	/**
	 * Uses PublicFieldDto.excludeMultiPhysical() as the field-selection options.
	 */
	public Map<String, Object> getObjInfosMap(SimpleEmployee user, Obj obj, Map<String, String> fieldDbNameMap) {
		PublicFieldDto publicFieldDto = PublicFieldDto.excludeMultiPhysical();
		return getObjInfosMap(user, obj, fieldDbNameMap,publicFieldDto);
	}

	public Map<String, Object> getObjInfosMap(SimpleEmployee user, Obj obj, Map<String, String> fieldDbNameMap,
			PublicFieldDto publicFieldDto) {
		// Copies the two entries into a new map whose values are typed Object, under the same keys
		// the private builder used.
		Map<String, Object> objInfosMap = new HashMap<>();
		// objId , 字段id ，字段
		Map<String, Map<Long, Map<String, ModuleField>>> result = getObjIdFieldIdOrColumnFieldMap(user, obj, fieldDbNameMap,publicFieldDto);
		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = result.get("objIdFieldIdFieldMap");
		Map<Long, Map<String, ModuleField>> objIdFieldColumnFieldMap = result.get("objIdFieldColumnFieldMap");
		objInfosMap.put("objIdFieldIdFieldMap", objIdFieldIdFieldMap);
		objInfosMap.put("objIdFieldColumnFieldMap", objIdFieldColumnFieldMap);
		return objInfosMap;
	}

	private Map<String, Map<Long, Map<String, ModuleField>>> getObjIdFieldIdOrColumnFieldMap(SimpleEmployee user,
			Obj obj, Map<String, String> fieldDbNameMap, PublicFieldDto publicFieldDto) {
		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = new HashMap<>();
		Map<Long, Map<String, ModuleField>> objIdFieldColumnFieldMap = new HashMap<>();
		List<com.zalmevel.ebuilder.form.client.entity.field.ModuleField> fields = fieldPublicDao.getFields(obj.getId(),
				null, user.getTenantKey(), publicFieldDto);
		for (ModuleField field : fields) {
			// Lower-casing makes the map keys and the noShowFields check case-insensitive, so both
			// "FILTER" and "filter" are skipped.
			String fieldId = field.getFieldId().toLowerCase();

			// 流程字段过滤
			if (EbCommonKanbanQueryUtil.noShowFields.indexOf(fieldId) > -1) {
				continue;
			}
			String fieldDbName = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap,
					Util.null2String(field.getId()));
			// 没有库字段名时使用字段id
			fieldDbName = Util.isEmpty(fieldDbName) ? fieldId : fieldDbName;  
			// 设置字段columnName值
			if ("Location".equals(field.getFieldType())) {
				// Location fields get their column name rebuilt from the resolved name, and that
				// rebuilt name is both set on the field and used as the column-map key.
				fieldDbName = PositionComponentFieldServiceImpl.buildAddrFieldName(fieldDbName);
			}
			// This changes the field objects returned by the DAO, so they carry the resolved
			// column to whoever reads the maps.
			field.setFieldColumn(fieldDbName);

			// Every field goes under the single obj.getId(), so each outer map holds at most one
			// key. Both maps stay empty when no field survives the filter, and a caller's
			// get(objId) then yields null.
			Map<String, ModuleField> fieldIdFieldMap = objIdFieldIdFieldMap.get(obj.getId());
			if (fieldIdFieldMap == null) {
				fieldIdFieldMap = new HashMap<>();
				objIdFieldIdFieldMap.put(obj.getId(), fieldIdFieldMap);
			}
			// A later field with the same lower-cased id replaces the earlier one, as two fields
			// resolving to the same column do below.
			fieldIdFieldMap.put(fieldId, field);

			Map<String, ModuleField> fieldColumnFieldsMap = objIdFieldColumnFieldMap.get(obj.getId());
			if (fieldColumnFieldsMap == null) {
				fieldColumnFieldsMap = new HashMap<>();
				objIdFieldColumnFieldMap.put(obj.getId(), fieldColumnFieldsMap);
			}
			fieldColumnFieldsMap.put(fieldDbName, field);

		}
		Map<String, Map<Long, Map<String, ModuleField>>> result = new HashMap<>();
		result.put("objIdFieldIdFieldMap", objIdFieldIdFieldMap);
		result.put("objIdFieldColumnFieldMap", objIdFieldColumnFieldMap);
		return result;

	}
}
