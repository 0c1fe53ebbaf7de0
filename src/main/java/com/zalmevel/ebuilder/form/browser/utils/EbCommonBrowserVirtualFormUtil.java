/*
 * Builds SQL fragments for browsing a virtual form that joins two tables aliased t1 and t2: an
 * ORDER BY body for one field, and a chain of filter conditions. Both work out a field's column
 * the same way. They use t2 when the field's object id is 100 or equals the virtual form's objid2,
 * and t1 otherwise. A numbered field maps to field_N, and number 0 maps to the plain field name.
 * filterSql walks each filter parameter and hands it to itemFilterFormData, which picks one branch
 * by term and component key and embeds values through escapeSql, numberSql and the two list
 * helpers.
 */
package com.zalmevel.ebuilder.form.browser.utils;

import com.zalmevel.common.form.component.base.ComponentConfig;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataParam;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.domain.search.NumberContent;
import com.zalmevel.common.form.stat.domain.search.RelateContent;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jodd.util.StringUtil;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonBrowserVirtualFormUtil {
  /**
   * Source of the field metadata rows (name, number, obj_id, type, component_key) that getOrderSql
   * reads.
   */
  @Autowired
  private FieldDao fieldDao;

  /**
   * Returns an ORDER BY body with a leading space, or an empty string when orderContent is not a
   * C_ prefixed pair. Example: "C_123 desc" for a Number field numbered 4 on the first table gives
   * " CAST(t1.field_4 AS DECIMAL(20,2)) desc".
   */
  public String getOrderSql(String orderContent, Virtualform virtualform) {
    String fieldId = "";
    String orderByStr = "";
    String orderType = "";
    // Only an upper-case C_ prefix is parsed here; any other input leaves fieldId empty and the
    // method returns "".
    if (orderContent.startsWith("C_")) {
      // Strips the prefix and splits on single spaces, so a doubled space yields more than two
      // tokens and no ordering.
      String[] orders = orderContent.substring(2).split(" ");
      if (orders.length == 2) {
        orderType = orders[1];
        fieldId = orders[0];
      }
    }
    if (!"".equals(fieldId)) {
      List<Map<String, Object>> fields = fieldDao.getFieldInfo(fieldId);
      // Only the first returned row is used; with no rows the create_time fallback below applies.
      if (fields.size() > 0) {
        Map<String, Object> field = fields.get(0);
        String fieldName = StringUtil.toString(field.get("name"));
        String number = StringUtil.toString(field.get("number"));
        String objId = StringUtil.toString(field.get("obj_id"));
        String type = StringUtil.toString(field.get("type"));
        String componentKey = StringUtil.toString(field.get("component_key"));
        String columnName = "";
        String preFix = "t1";
        // Same t1/t2 rule as filterSql: object 100 and the form's second object are read through
        // the t2 alias.
        if ("100".equals(objId) || virtualform.getObjid2().equals(Long.valueOf(objId))) {
          preFix = "t2";
        }
        // Number 0 marks a column stored under its own name; other fields live in field_N columns.
        if ("0".equals(number)) {
          columnName = preFix + "." + fieldName;
        } else if ("Number".equals(type)) {
          // Numeric text is cast so it sorts by value rather than as text, e.g. 10 after 9 instead
          // of before it.
          columnName = "CAST(" + preFix + ".field_" + number + " AS DECIMAL(20,2))";
        } else if ("TimeComponent".equals(componentKey)) {
          // Time-of-day text is parsed into a time value so ordering follows the clock rather than
          // string order.
          columnName = "STR_TO_DATE(" + preFix + ".field_" + number + ", '%H:%i:%s')";
        } else {
          columnName = preFix + ".field_" + number;
        }
        // orderDirection keeps only asc or desc; any other token leaves just the column and the
        // database's default ascending order.
        orderByStr = columnName + " " + orderDirection(orderType);
      }
      if (!"".equals(orderByStr)) {
        orderByStr = " " + orderByStr;
      } else {
        // Fallback used when the field id matched no metadata row.
        orderByStr = " t1.create_time desc";
      }
    }
    return orderByStr;
  }

  /**
   * Concatenates one condition per main filter parameter, each already prefixed with the search's
   * condition text, so the result can be appended after existing predicates. An empty filter list
   * returns "".
   */
  public String filterSql(FilterFormDataSearchParam filterFormDataSearchParam, Virtualform virtualform,
      List<Map<String, Object>> showFieldMaps) {
    Map<String, String> fieldIdToObjIdMap = new HashMap<>();
    Map<String, String> fieldIdToNameMap = new HashMap<>();
    // Builds lookup maps from the displayed fields so each filter's field id resolves to an object
    // id and a column name. A filter must therefore refer to a field present in showFieldMaps.
    for (Map<String, Object> map : showFieldMaps) {
      // Number 0 means the column is the field name itself, as in getOrderSql; number 7 becomes
      // field_7.
      Integer number = Integer.valueOf(StringUtils.toString(map.get("number")));
      String name = StringUtils.toString(map.get("name"));
      String fieldName = "";
      if (number.intValue() == 0) {
        fieldName = name;
      } else {
        fieldName = "field_" + number;
      }
      String fieldId = StringUtils.toString(map.get("id"));
      fieldIdToObjIdMap.put(fieldId, StringUtils.toString(map.get("obj_id")));
      fieldIdToNameMap.put(fieldId, fieldName);
    }
    List<FilterFormDataParam> mainFilterFormDataList = filterFormDataSearchParam.getMainFilterFormDataList();
    filterFormDataSearchParam.getFormId();
    StringBuilder sql = new StringBuilder();
    if (mainFilterFormDataList.size() > 0) {
      for (FilterFormDataParam filterFormDataParam : mainFilterFormDataList) {
        String fieldId = filterFormDataParam.getFieldId();
        String fieldObjId = fieldIdToObjIdMap.get(fieldId);
        // Compares ids as strings: t2 for object 100 or the form's objid2, t1 otherwise.
        String preFix = !fieldObjId.equals("100")
            && !fieldObjId.equals(StringUtils.toString(virtualform.getObjid2())) ? "t1" : "t2";
        String fieldName = fieldIdToNameMap.get(fieldId);
        sql.append(itemFilterFormData(filterFormDataParam, filterFormDataSearchParam, preFix, fieldName));
      }
    }
    return sql.toString();
  }

  /**
   * Returns one condition for a single filter, or "" when its inputs are empty. Branches are tried
   * in order: null and notnull for any component, then date, number, id lists, related records,
   * and finally plain eq, neq and like. The first branch that matches wins even if it adds
   * nothing.
   */
  private String itemFilterFormData(FilterFormDataParam filterFormDataParam,
      FilterFormDataSearchParam filterFormDataSearchParam, String preFix, String fieldName) {
    StringBuilder sql = new StringBuilder("");
    StringBuilder componentKeySql = new StringBuilder("");
    String condition = filterFormDataSearchParam.getCondition();
    String term = filterFormDataParam.getTerm();
    filterFormDataParam.getFieldId();
    String componentKey = filterFormDataParam.getComponentKey();
    // Blank strings count as null, so IS NULL OR = '' treats missing and empty values alike.
    if ("null".equalsIgnoreCase(term)) {
      sql.append(condition).append(" ( " + preFix + ".").append(fieldName).append(" IS NULL OR " + preFix + ".")
          .append(fieldName).append("  = '')");
    } else if ("notnull".equalsIgnoreCase(term)) {
      sql.append(condition).append(" ( " + preFix + ".").append(fieldName)
          .append(" IS NOT NULL AND " + preFix + ".").append(fieldName).append(" != '')");
    } else if ("DateComponent".equalsIgnoreCase(componentKey)) {
      if ("eq".equalsIgnoreCase(term) || "neq".equalsIgnoreCase(term) || "gt".equalsIgnoreCase(term) ||
          "ge".equalsIgnoreCase(term) || "lt".equalsIgnoreCase(term) || "le".equalsIgnoreCase(term)) {
      } else {
        // The range compares only the leading LENGTH(bound) characters of the stored text, so a
        // shorter bound matches every stored date that starts with it. When both bounds are
        // present they are joined with AND.
        String dateStart = filterFormDataParam.getDateStartContent();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(dateStart)) {
          componentKeySql.append(" (SUBSTR(" + preFix + ".").append(fieldName).append(",1,LENGTH('")
              .append(escapeSql(dateStart)).append("')) >= '").append(escapeSql(dateStart)).append("') ");
        }
        String idsStr = filterFormDataParam.getDateEndContent();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(idsStr)) {
          if (org.apache.commons.lang3.StringUtils.isNotEmpty(dateStart)) {
            componentKeySql.append(" AND ");
          }
          componentKeySql.append(" (SUBSTR(" + preFix + ".").append(fieldName).append(",1,LENGTH('")
              .append(escapeSql(idsStr)).append("')) <= '").append(escapeSql(idsStr)).append("') ");
        }
      }
      // The condition text is emitted only when at least one bound produced SQL.
      if (org.apache.commons.lang3.StringUtils.isNotEmpty(componentKeySql.toString()))
        sql.append(condition).append(" (").append(componentKeySql.toString()).append(" ) ");
    } else if (ComponentConfig.isNumberComponent(componentKey)) {
      // Single comparisons go through numberSql, so numeric input becomes an unquoted literal and
      // any other text a quoted string.
      if ("eq".equalsIgnoreCase(term)) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterFormDataParam.getContent()))
          componentKeySql.append(" " + preFix + ".").append(fieldName).append(" = ")
              .append(numberSql(filterFormDataParam.getContent())).append(" ");
      } else if ("neq".equalsIgnoreCase(term)) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterFormDataParam.getContent()))
          componentKeySql.append(" " + preFix + ".").append(fieldName).append(" != ")
              .append(numberSql(filterFormDataParam.getContent())).append(" ");
      } else if ("gt".equalsIgnoreCase(term)) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterFormDataParam.getContent()))
          componentKeySql.append(" " + preFix + ".").append(fieldName).append(" > ")
              .append(numberSql(filterFormDataParam.getContent())).append(" ");
      } else if ("ge".equalsIgnoreCase(term)) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterFormDataParam.getContent()))
          componentKeySql.append(" " + preFix + ".").append(fieldName).append(" >= ")
              .append(numberSql(filterFormDataParam.getContent())).append(" ");
      } else if ("lt".equalsIgnoreCase(term)) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterFormDataParam.getContent()))
          componentKeySql.append(" " + preFix + ".").append(fieldName).append(" < ")
              .append(numberSql(filterFormDataParam.getContent())).append(" ");
      } else if ("le".equalsIgnoreCase(term)) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterFormDataParam.getContent()))
          componentKeySql.append(" " + preFix + ".").append(fieldName).append(" <= ")
              .append(numberSql(filterFormDataParam.getContent())).append(" ");
      } else {
        // Any other term is a min/max range and either side may be missing; only a max of 5 gives
        // "field <= 5".
        NumberContent numberContent = filterFormDataParam.getNumberContent();
        if (numberContent != null) {
          if (org.apache.commons.lang3.StringUtils.isNotEmpty(numberContent.getMin()))
            componentKeySql.append(" " + preFix + ".").append(fieldName).append(" >= ")
                .append(numberSql(numberContent.getMin())).append(" ");
          if (org.apache.commons.lang3.StringUtils.isNotEmpty(numberContent.getMax())) {
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(numberContent.getMin()))
              componentKeySql.append(" AND ");
            componentKeySql.append(" " + preFix + ".").append(fieldName).append(" <= ")
                .append(numberSql(numberContent.getMax())).append(" ");
          }
        }
      }
      if (org.apache.commons.lang3.StringUtils.isNotEmpty(componentKeySql.toString()))
        sql.append(condition).append(" (").append(componentKeySql.toString()).append(" ) ");
    } else if ("TimeComponent".equalsIgnoreCase(componentKey) || "ComboSelect".equalsIgnoreCase(componentKey)) {
    } else if (filterFormDataParam.getIds() != null && filterFormDataParam.getIds().size() > 0) {
      // Multi-value fields hold comma-joined ids, so INSTR tests whether each id occurs in the
      // column text. neq joins the tests with AND (none present), and other terms join them with
      // OR (any present).
      List relateContents = filterFormDataParam.getIds();
      if ("neq".equalsIgnoreCase(term)) {
        String idsStr = listToString(relateContents, fieldName, " INSTR(" + preFix + ".", ",", " ) <= 0 ",
            " AND ");
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(idsStr)) {
          sql.append(condition).append(" (");
          sql.append(idsStr);
          sql.append(" ) ");
        }
      } else {
        String idsStr = listToString(relateContents, fieldName, " INSTR(" + preFix + ".", ",", " ) > 0 ", " OR ");
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(idsStr)) {
          sql.append(condition).append(" (");
          sql.append(idsStr);
          sql.append(" ) ");
        }
      }
    } else if (CollectionUtils.isNotEmpty(filterFormDataParam.getRelateContent())) {
      // Related-record values come from RelateContent.getId(). For neq the column is wrapped in
      // IFNULL, so rows whose column is NULL still pass the not-contained test.
      List relateContents = filterFormDataParam.getRelateContent();
      if ("neq".equalsIgnoreCase(term)) {
        String idsStr = relateContentListToString(relateContents, fieldName,
            " INSTR(IFNULL(" + preFix + ".", ",''),", " ) <= 0 ", " AND ");
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(idsStr)) {
          sql.append(condition).append(" (");
          sql.append(idsStr);
          sql.append(" ) ");
        }
      } else {
        String idsStr = relateContentListToString(relateContents, fieldName, " INSTR(" + preFix + ".", ",", " ) > 0 ",
            " OR ");
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(idsStr)) {
          sql.append(condition).append(" (");
          sql.append(idsStr);
          sql.append(" ) ");
        }
      }
    } else if ("eq".equalsIgnoreCase(term)) {
      if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterFormDataParam.getContent()))
        sql.append(condition).append(" " + preFix + ".").append(fieldName).append("='")
            .append(escapeSql(filterFormDataParam.getContent())).append("' ");
    } else if ("neq".equalsIgnoreCase(term)) {
      if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterFormDataParam.getContent()))
        sql.append(condition).append(" " + preFix + ".").append(fieldName).append("!='")
            .append(escapeSql(filterFormDataParam.getContent())).append("' ");
    } else if ("like".equalsIgnoreCase(term)) {
      if (org.apache.commons.lang3.StringUtils.isNotEmpty(filterFormDataParam.getContent())) {
        // like matches by substring position with INSTR rather than LIKE, so % and _ in the input
        // are taken literally.
        sql.append(" ").append(condition).append(" INSTR(" + preFix + ".").append(fieldName).append(",'")
            .append(escapeSql(filterFormDataParam.getContent())).append("')>0 ");
      } else if (filterFormDataParam.getContents() != null && filterFormDataParam.getContents().size() > 0) {
        String contentsSql = listToString(filterFormDataParam.getContents(), fieldName, " INSTR(" + preFix + ".",
            ",", ")>0 ", " " + condition + " ");
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(contentsSql))
          sql.append(condition).append(" ( ").append(contentsSql).append(" )");
      }
    }
    return sql.toString();
  }

  /**
   * For each value, builds startContent + column + middleContent + 'value' + endContent, joins the
   * pieces with separator and cuts off the trailing separator. The fieldId argument receives a
   * column name. Example: values a and b with " INSTR(t1.", ",", " ) > 0 ", " OR " give "
   * INSTR(t1.field_3,'a' ) > 0  OR  INSTR(t1.field_3,'b' ) > 0 ". A null or empty list gives "".
   */
  private String listToString(List<String> listIds, String fieldId, String startContent, String middleContent,
      String endContent, String separator) {
    StringBuilder ids = new StringBuilder();
    if (listIds != null && listIds.size() > 0) {
      for (String setId : listIds)
        ids.append(startContent).append(fieldId).append(middleContent).append("'").append(escapeSql(setId)).append("'")
            .append(endContent).append(separator);
      String result = ids.toString();
      if (org.apache.commons.lang3.StringUtils.isNotEmpty(result) && result.endsWith(separator))
        return result.substring(0, result.length() - separator.length());
    }
    return "";
  }

  /**
   * Same assembly as listToString, taking each quoted value from RelateContent.getId() through
   * String.valueOf.
   */
  private String relateContentListToString(List<RelateContent> list, String fieldId, String startContent,
      String middleContent, String endContent, String separator) {
    StringBuilder ids = new StringBuilder();
    if (list != null && list.size() > 0) {
      for (RelateContent relateContent : list)
        ids.append(startContent).append(fieldId).append(middleContent).append("'")
            .append(escapeSql(String.valueOf(relateContent.getId())))
            .append("'").append(endContent).append(separator);
      String result = ids.toString();
      if (org.apache.commons.lang3.StringUtils.isNotEmpty(result) && result.endsWith(separator))
        return result.substring(0, result.length() - separator.length());
    }
    return "";
  }

  // escapes a value placed inside a quoted SQL string literal
  private String escapeSql(String value) {
    // Doubles backslashes as well as quotes, since under MySQL's default mode a backslash could
    // otherwise escape the closing quote; it's becomes it''s.
    return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
  }

  // renders a numeric filter value as a number literal, or as a quoted string if it is not numeric
  private String numberSql(String value) {
    try {
      // BigDecimal parses the trimmed text, including exponents, and toPlainString writes it
      // without an exponent, so " 1e3 " becomes 1000 and "12.50" stays 12.50.
      return new java.math.BigDecimal(value.trim()).toPlainString();
    } catch (NumberFormatException e) {
      // Non-numeric text such as abc becomes 'abc' and is compared as a string.
      return "'" + escapeSql(value) + "'";
    }
  }

  /**
   * Maps the requested direction to a fixed keyword so the caller's text is never copied into
   * ORDER BY; any other value gives "" and the database default.
   */
  private String orderDirection(String orderType) {
    if ("asc".equalsIgnoreCase(orderType)) {
      return "asc";
    }
    return "desc".equalsIgnoreCase(orderType) ? "desc" : "";
  }
}
