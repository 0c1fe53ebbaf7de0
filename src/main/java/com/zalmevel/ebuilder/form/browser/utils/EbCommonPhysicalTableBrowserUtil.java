/*
 * Turns a browser's sort request on a physical table into SQL. getOrderSql yields an ORDER BY
 * body, and getOrderFieldName yields a select-list expression under the form_table_data alias.
 * Both accept a field id with a direction, either C_/c_ prefixed or plain numeric, and resolve it
 * through field metadata and the object's field-id-to-column map. They also accept a bare column
 * request, which must match a pattern before use. Each ORDER BY result built from a resolved or
 * validated request ends with id desc.
 */
package com.zalmevel.ebuilder.form.browser.utils;

import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jodd.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 公共方法类
 *
 */
@Component
public class EbCommonPhysicalTableBrowserUtil {

  @Autowired
  private PhysicalTableUtil physicalTableUtil;

  @Autowired
  private FieldPublicDao fieldPublicDao;

  /**
   * A single identifier without dots; getOrderFieldName checks the column from a plain sort
   * request against it.
   */
  private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  /**
   * One ORDER BY item: an identifier that may contain dots (e.g. t.name), then an optional
   * case-insensitive asc or desc, with surrounding whitespace allowed.
   */
  private static final Pattern ORDER_ITEM =
      Pattern.compile("\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?\\s*");

  private boolean isOrderClause(String orderContent) {
    // The -1 limit keeps empty trailing items, so "name asc," splits into "name asc" and "" and is
    // rejected.
    for (String item : orderContent.split(",", -1)) {
      if (!ORDER_ITEM.matcher(item).matches()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns asc or desc as fixed text, or "" for anything else so the database default applies.
   */
  private String orderDirection(String orderType) {
    if ("asc".equalsIgnoreCase(orderType)) {
      return "asc";
    }
    return "desc".equalsIgnoreCase(orderType) ? "desc" : "";
  }

  /**
   * 得到浏览框的排序字段
   */
  public String getOrderSql(String orderContent, Long objId, SimpleEmployee user) {
    String fieldId = "";
    String orderByStr = "";
    String orderType = "";
    // Both prefix cases are accepted. A prefixed value that is not exactly two space-separated
    // tokens leaves fieldId empty, and the method returns "".
    if (orderContent.startsWith("C_") || orderContent.startsWith("c_")) {
      String[] orders = orderContent.substring(2).split(" ");
      if (orders.length == 2) {
        orderType = orders[1];
        fieldId = orders[0];
      }
    } else{
      // Without a prefix, a non-numeric first token makes orderContent a column list. It is used
      // as given when every comma-separated item passes isOrderClause, and the create_time default
      // is used otherwise. Example: "name asc" returns "name asc ,id desc".
      String[] orders = orderContent.split(" ");
      if (orders.length == 2) {
        orderType = orders[1];
        fieldId = orders[0];
      }
      if(!NumberUtil.isNumber(fieldId)){
        if (!isOrderClause(orderContent)) {
          return " create_time desc,id desc ";
        }
        return orderContent+" ,id desc";
      }
    }

    if (!"".equals(fieldId)) {
      // Looks up the field by id. For non-system fields the column comes from the object's
      // physical-table map rather than from field_N.
      List<Map<String, Object>> fields = fieldPublicDao.getFieldsByIds(Arrays.asList(new Long[]{Util.getLongValue(fieldId)}),user);
      Map<String, String> fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(objId, user);
      if (fields.size() > 0) {
        Map<String, Object> field = fields.get(0);
        String fieldName = StringUtil.toString(field.get("name"));
        String number = StringUtil.toString(field.get("number"));
        String type = StringUtil.toString(field.get("type"));
        StringUtil.toString(field.get("componentKey"));
        String columnName = "";
        if ("0".equals(number)) {
          columnName = fieldName;
        } else {
          fieldName = fieldDbNameMap.get(fieldId);
          if ("Number".equals(type)){
            // A wider DECIMAL(38,2) cast makes numeric text sort by value.
            columnName = "CAST(" + fieldName + " AS DECIMAL(38,2))";
          }else{
            columnName = fieldName;
          }
        }
        orderByStr = columnName + " " + orderDirection(orderType);
      }
      if (!"".equals(orderByStr)) {
        // id desc breaks ties so rows with equal sort values keep a fixed order.
        orderByStr = " " + orderByStr + " ,id desc";
      } else{
        orderByStr = " create_time desc,id desc ";
      }
    }
    return orderByStr;
  }

  /**
   * Parses orderContent the same way as getOrderSql but returns a select-list item for the sort
   * column under form_table_data, ignoring the direction. Example: "Create_Time desc" gives
   * "form_table_data.create_time as create_time".
   */
  public String getOrderFieldName(String orderContent, Long objId, SimpleEmployee user) {
    String fieldId = "";
    String orderByStr = "";
    String orderType = "";
    if (orderContent.startsWith("C_") || orderContent.startsWith("c_")) {
      String[] orders = orderContent.substring(2).split(" ");
      if (orders.length == 2) {
        orderType = orders[1];
        fieldId = orders[0];
      }
    } else{
      String[] orders = orderContent.split(" ");
      if (orders.length == 2) {
        orderType = orders[1];
        fieldId = orders[0];
      }
      if(!NumberUtil.isNumber(fieldId)){
        orderByStr = orders[0];
        // Only a single plain identifier is accepted, checked before lower-casing; anything else
        // falls back to create_time.
        if (!COLUMN_NAME.matcher(orderByStr).matches()) {
          return " form_table_data.create_time as create_time ";
        }
        return "form_table_data."+orderByStr.toLowerCase()+ " as " + orderByStr.toLowerCase();
      }
    }

    if (!"".equals(fieldId)) {
      List<Map<String, Object>> fields = fieldPublicDao.getFieldsByIds(Arrays.asList(new Long[]{Util.getLongValue(fieldId)}),user);
      Map<String, String> fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(objId, user);
      if (fields.size() > 0) {
        Map<String, Object> field = fields.get(0);
        String fieldName = StringUtil.toString(field.get("name"));
        String number = StringUtil.toString(field.get("number"));
        String type = StringUtil.toString(field.get("type"));
        StringUtil.toString(field.get("componentKey"));
        String columnName = "";
        if ("0".equals(number)) {
          columnName = "form_table_data."+fieldName+" as "+fieldName;
        } else {
          fieldName = fieldDbNameMap.get(fieldId);
          if ("Number".equals(type)){
            // The alias repeats the column name so the cast value can be referenced by that name.
            columnName = "CAST(form_table_data." + fieldName + " AS DECIMAL(38,2)) as " + fieldName;
          }else{
            columnName = "form_table_data."+fieldName+" as "+fieldName;
          }
        }
        orderByStr = columnName + " ";
      }
      if (!"".equals(orderByStr)) {
        orderByStr = " " + orderByStr;
      } else{
        orderByStr = " form_table_data.create_time as create_time ";
      }
    }
    return orderByStr;
  }
}
