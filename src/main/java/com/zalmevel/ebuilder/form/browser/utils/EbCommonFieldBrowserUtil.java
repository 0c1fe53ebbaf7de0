/*
 * Supports field and HR-type browsers. It converts an HR type name into the text token or numeric
 * code that lookups expect. It also loads a filtered page of an object's fields and enriches each
 * one with object id, type, multi-select flag and column data from public field metadata. The page
 * query runs first, and the metadata lookup follows, keyed by the ids on the returned page.
 */
package com.zalmevel.ebuilder.form.browser.utils;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Sets;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonFieldBrowserUtil {

  @Autowired
  private ObjDao objDao;
  @Autowired
  private EbCommonBrowserConditionDataDefineUtil ebCommonbrowserConditionDataDefineUtil;
  @Autowired
  private FieldPublicDao fieldPublicDao;

  /**
   * Lower-cases the input, then maps the four known names to capitalized tokens, e.g.
   * employee_department becomes "Employee,Department". Unknown values come back lower-cased.
   */
  public String getHrmTypeForsql(String hrmType) {
    hrmType = hrmType.toLowerCase();
    if (hrmType.equalsIgnoreCase("employee")) {
      hrmType = "Employee";
    } else if (hrmType.equalsIgnoreCase("department")) {
      hrmType = "Department";
    } else if (hrmType.equalsIgnoreCase("employee_department")) {
      hrmType = "Employee,Department";
    } else if (hrmType.equalsIgnoreCase("subcompany")) {
      hrmType = "Subcompany";
    }
    return hrmType;
  }

  public Page<Field> getObjFieldsForBrowser(Page<Field> page, Long objId, String tenantKey, Map<String, Object> params) {
    QueryWrapper<String> fieldBrowserFilterSql = ebCommonbrowserConditionDataDefineUtil.getFieldBrowserFilterSql(params);
    // Paging and filtering happen in the DAO; only the records of the returned page are enriched
    // below.
    page = objDao.getAllFieldsForBrowserCanFilter(page, fieldBrowserFilterSql, objId, tenantKey);
    List<Field> records = page.getRecords();
    if (Util.isNotEmpty(records)) {
      List<String> fieldIds = records.stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList());
      // Editor is passed to the metadata lookup as an extra component key.
      Set<String> extraComponentKeys = Sets.newHashSet(new String[]{"Editor"});
      List<ModuleField> fields = fieldPublicDao.getFields(objId, fieldIds, tenantKey, new PublicFieldDto(), extraComponentKeys);
      // Keys metadata by ModuleField id; a duplicate id would make toMap throw
      // IllegalStateException.
      Map<Long, ModuleField> fieldMap = fields.stream().collect(Collectors.toMap(ModuleField::getId, e -> e));
      for (Field field : records) {
        // System fields get object 0, no multi-select and their own name as column, and they skip
        // the metadata merge.
        if (FieldsUtil.isSystemField(field.getId())) {
          field.setObjId(0L);
          field.setMultiSelect(false);
          field.setColumnName(field.getName());
          continue;
        }
        field.setObjId(objId);
        // Type is set before the multi-select flag because getEbdfMultiSelect reads
        // field.getType().
        field.setType(ComponentKeyAndDesc.getType(field.getComponentKey()));
        field.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(field.getComponentKey(), field.getType(), field.getMultiSelect()));
        // Fields without a metadata row keep their existing data key and column name.
        if (Util.isNotEmpty(fieldMap.get(field.getId()))) {
          field.setDataKey(fieldMap.get(field.getId()).getDataKey());
          field.setColumnName(fieldMap.get(field.getId()).getColumnName());
        }
      }
    }
    return page;
  }

  /**
   * Returns a code for the same names getHrmTypeForsql handles: employee 0, department 1,
   * employee_department 2, subcompany 5, and anything else 3.
   */
  public String getHrmType(String hrmType) {
    hrmType = hrmType.toLowerCase();
    if (hrmType.equalsIgnoreCase("employee")) {
      hrmType = "0";
    } else if (hrmType.equalsIgnoreCase("department")) {
      hrmType = "1";
    } else if (hrmType.equalsIgnoreCase("employee_department")) {
      hrmType = "2";
    } else if (hrmType.equalsIgnoreCase("subcompany")) {
      hrmType = "5";
    } else {
      hrmType = "3";
    }
    return hrmType;
  }
}
