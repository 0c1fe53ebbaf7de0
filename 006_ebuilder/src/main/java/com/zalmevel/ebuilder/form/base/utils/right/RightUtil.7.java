package com.zalmevel.ebuilder.form.base.utils.right;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RightUtil {

	/***
	 * 匹配空字符串
	 */
	public static final Pattern blankPattern = Pattern.compile("^\\s*$");
	/**
	 * 匹配 逗号分割的字符串的逗号
	 */
	public static final Pattern commaPattern  = Pattern.compile("^,*$");
	@Autowired
	private VirtualFormUtil virtualFormUtil;
	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;
	@Autowired
	private RightSqlDao rightSqlDao;
	@Autowired
	private ConditionEditorDao conditionEditorDao;
	@Autowired
	private ConditionUtil conditionUtil;
	@Autowired
	private PhysicalTableUtil physicalTableUtil;

	@Autowired
	private EbuilderConfiguration ebuilderConfiguration;

	/**
	 *获取sql的where条件语句
	 * @param conditionType and or
	 * @param fieldName 字段名
	 * @param fieldValue 字段值
	 * @param fieldConditionType 条件 like in等
	 * @param isPhysicalTableDetail 是否为自建表明细类型
	 * @return
	 */
	public String getStringSqlWhere(String conditionType, String fieldName, String fieldValue, String componentKey, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType, boolean isPhysicalTableDetail, Boolean isWordSegmentationSearch){
		// Every non-empty result has the shape "<conditionType> ( ... ) ", so callers can append
		// it straight after an existing where clause; the empty string means no condition was
		// added.
		String sqlWhere =conditionType+" (";
		 /** 如果是普通搜索且字段值是null或''  则不拼接*/
		if(fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull){
			// Null or empty values add no condition at all, except for isNull and isNotNull, which
			// need no value.
			if (fieldValue == null || fieldValue.equals("")) {
				return "";
			}
			String[] fieldValues = {fieldValue};
			String type= " and ";
			if(!ebuilderConfiguration.getListConfig().getSearchFullMatch()){
				//增加空字符串判断,用户输入空格字符串时全匹配
				Matcher m=blankPattern.matcher(fieldValue);
				//或查询
				type = " or ";
				// A value made only of whitespace is not split or trimmed, so it is searched as
				// one literal term.
				boolean blankValue=m.find();
				if(!blankValue){
					fieldValue=fieldValue.trim();
					if(fieldValue.contains("+")){
						//且查询
						fieldValues = fieldValue.split("\\+");
						type = " and ";
					}else{
						//或查询
						fieldValues = fieldValue.split(" ");
					}
					// A comma overrides the space or plus split, while the joining word stays as
					// set above. For example "a,b c" gives the terms "a" and "b c". A value made
					// only of commas is not split.
					if (fieldValue.contains(",") && !commaPattern.matcher(fieldValue).find()) {
						fieldValues = fieldValue.split(",");
					}
				}
			}

			// Caps the number of split terms, 50 by default, so one search cannot produce an
			// unbounded chain of conditions. Equality is exempt and keeps every term.
			int max = 50;
			if (Util.isNotEmpty(ebuilderConfiguration.getListConfig()) && Util.isNotEmpty(ebuilderConfiguration.getListConfig().getSearchValueElementLengthLimit())){
				max = ebuilderConfiguration.getListConfig().getSearchValueElementLengthLimit();
			}
			if (fieldConditionType != FilterConditionTypeEnum.eq && fieldValues.length > max){
				fieldValues = Arrays.copyOf(fieldValues,max);
			}
			// 条件不是等于或者不等于时，只处理模糊匹配相关的条件
			if (fieldConditionType != FilterConditionTypeEnum.eq && fieldConditionType != FilterConditionTypeEnum.notEq) {
				// 如果是模糊匹配相关，则添加模糊匹配符号
				if(fieldConditionType == FilterConditionTypeEnum.like || fieldConditionType == FilterConditionTypeEnum.notLike
						|| RightUtil.isInFieldConditionType(fieldConditionType) || fieldConditionType == FilterConditionTypeEnum.startWith
						|| fieldConditionType == FilterConditionTypeEnum.endWith){
					String likeString = " like ";
					// 非自建表明细时，不包含类条件使用not like，并用and连接
					if(!isPhysicalTableDetail && (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType || FilterConditionTypeEnum.notLike == fieldConditionType)){
						likeString = " not like ";
						type= " and ";
					}
					List<String> characters = new ArrayList<String>();
					// startWith leaves out the leading wildcard and endWith leaves out the
					// trailing one, so "ab" becomes "ab%" and "%ab" respectively.
					if(fieldConditionType !=  FilterConditionTypeEnum.startWith){
						characters.add("'%'");
					}
					boolean isTextField = Util.equals(componentKey,"Text")||Util.equalsIgnoreCase(componentKey,"TextArea");
					// On PostgreSQL the column and the bound value are cast to text, so like also
					// works on columns that are not text.
					if(Util.null2String(com.zalmevel.common.mybatis.util.DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())){
						fieldName = fieldName + "::text";
						characters.add("?::text");
					}else{
						characters.add("?");
					}
					if(fieldConditionType !=  FilterConditionTypeEnum.endWith) {
						characters.add("'%'");
					}
					for(int i=0;i<fieldValues.length;i++){
						if(fieldValues[i]==null || "".equals(fieldValues[i])){
							continue;
						}
						// 说明模糊查询的时候有特殊字符
						boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);
						List<Object> paramList = new ArrayList<>();
						// In word-segmentation mode the helper may change the pattern pieces and
						// fill paramList. One bind value is added for each entry in that list.
						if (isWordSegmentationSearch && fieldConditionType == FilterConditionTypeEnum.like){
							physicalTableUtil.buildSearchCharacterAndParams(fieldValues[i],characters,paramList);
						}
						// Both branches write the same clause; only the last term leaves out the
						// joining word. If the last term is empty while an earlier one is not, the
						// text ends with a dangling joining word.
						if(i==fieldValues.length-1){
							sqlWhere+=fieldName+likeString+ebuilderDBUtil.likeCharactersJoin(characters);
							if (containsSpecialChar){
								sqlWhere+=" escape '/' ";
							}
						}else{
							sqlWhere+=fieldName+likeString+ebuilderDBUtil.likeCharactersJoin(characters);
							if (containsSpecialChar){
								sqlWhere+=" escape '/' ";
							}
							sqlWhere+=type;
						}
						if(paramsMap!=null){
							if (isWordSegmentationSearch && fieldConditionType == FilterConditionTypeEnum.like){
								for (Object param : paramList) {
									// When the term has special characters, the escaped whole term
									// is bound for every entry in paramList, and the values built
									// by the segmentation helper are not used.
									dealParamsMap(paramsMap, containsSpecialChar ? SqlEscapeUtil.likeEscape(fieldValues[i], '/') : Util.null2String(param));
								}
							}else {
								// Bind values are added in the same order as the placeholders
								// written above, so the order of appends must stay in step with
								// the SQL text.
								dealParamsMap(paramsMap, containsSpecialChar ? SqlEscapeUtil.likeEscape(fieldValues[i], '/') : fieldValues[i]);
							}
						}
					}
				}
			} else if (fieldValues.length > 0 && type.equals(" or ")) {// 具有分割符，采用in
				String sqlKey = fieldConditionType == FilterConditionTypeEnum.eq ? FilterConditionTypeEnum.in.getSqlKey() : FilterConditionTypeEnum.notIn.getSqlKey();
				StringBuilder inBuilder = new StringBuilder();
				inBuilder.append(fieldName).append(sqlKey).append(" (");
				for(int i=0;i<fieldValues.length;i++){
					if(fieldValues[i]==null || "".equals(fieldValues[i])){
						continue;
					}
					inBuilder.append("?");
					// The comma depends on the index and not on the last non-empty term, so
					// skipping empty terms can leave a trailing comma.
					if (i < fieldValues.length - 1) {
						inBuilder.append(",");
					}
					if(paramsMap!=null) {
						dealParamsMap(paramsMap,fieldValues[i]);
					}
				}
				inBuilder.append(") ");
				sqlWhere +=  inBuilder.toString();
			} else { // 采用等于
				for(int i=0;i<fieldValues.length;i++){
					if(fieldValues[i]==null || "".equals(fieldValues[i])){
						continue;
					}
					if(i==fieldValues.length-1){
						sqlWhere+=fieldName+fieldConditionType.getSqlKey()+"?";
					}else{
						sqlWhere+=fieldName+fieldConditionType.getSqlKey()+"?"+type;
					}
					if(paramsMap!=null) {
						dealParamsMap(paramsMap,fieldValues[i]);
					}
				}
			}
		} else if(fieldConditionType == FilterConditionTypeEnum.isNull){//isnull等于null
			// isNull also matches empty strings, so rows holding '' count as having no value.
			sqlWhere = sqlWhere + "( " + fieldName + fieldConditionType.getSqlKey() + " or " + fieldName +" = '' )";;
		} else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {//isNotNull 不等于null而且不等于""
			sqlWhere = sqlWhere + "( " + fieldName + fieldConditionType.getSqlKey();
			// ORACLE 该条件查不到数据.可能是因为oracle自动将空字符判为null的原因
			if(!ebuilderDBUtil.isOracle()){
				sqlWhere = sqlWhere + " and " + fieldName + " != '' ";
			}
			sqlWhere = sqlWhere + ")";
		}
		/**
		 * not in、not include、not like 需要加上is null的额外判断
		 */
		if(!isPhysicalTableDetail && (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType || FilterConditionTypeEnum.notLike == fieldConditionType)){
			sqlWhere += " or "+fieldName+" is null ";
		}
		sqlWhere+=") ";
		return sqlWhere;
	}

	/**
	 * This overload puts the value into the SQL as a quoted literal rather than binding it, so
	 * every term must pass through toSqlStringLiteral.
	 */
	public String getStringSqlWhere(String conditionType,String fieldName,String fieldValue, int fieldConditionType){
		if(fieldValue==null || fieldValue.equals("")) {
			return "";
		}
		String sqlWhere =conditionType+" (";
		String[] fieldValues = {fieldValue};
		String type= " and ";
		if(!ebuilderConfiguration.getListConfig().getSearchFullMatch()){
			//或查询
			type = " or ";
			//增加空字符串判断,用户输入空格字符串时全匹配
			Matcher m=blankPattern.matcher(fieldValue);
			boolean blankValue=m.find();
			if(!blankValue){
				fieldValue=fieldValue.trim();
				if(fieldValue.contains("+")){
					//且查询
					fieldValues = fieldValue.split("\\+");
					type = " and ";
				}else{
					//或查询
					fieldValues = fieldValue.split(" ");
				}
			}
		}
		String likeString = " like ";
		// The value 2 selects not like. The joining word stays as chosen by the split above.
		if(fieldConditionType == 2){
			likeString = " not like ";
		}
		for(int i=0;i<fieldValues.length;i++){
			if(fieldValues[i]==null || "".equals(fieldValues[i])){
				continue;
			}

			boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);// 检测是否包含特殊字符
			List<String> characters = new ArrayList<String>();
			characters.add("'%'");
			// 值直接拼入sql，需要按数据库规则转义为字符串字面量
			characters.add(containsSpecialChar ? toSqlStringLiteral(SqlEscapeUtil.likeEscape(fieldValues[i],'/')) : toSqlStringLiteral(fieldValues[i]));
			characters.add("'%'");
			if(i==fieldValues.length-1){
				sqlWhere+=fieldName+likeString+ebuilderDBUtil.CharactersJoin(characters);
                if (containsSpecialChar){
                    sqlWhere+=" escape '/' ";
                }
			}else{
				sqlWhere+=fieldName+likeString+ebuilderDBUtil.CharactersJoin(characters);
                if (containsSpecialChar){
                    sqlWhere+=" escape '/' ";
                }
				sqlWhere+=type;
			}
		}
		sqlWhere+=") ";
		return sqlWhere;
	}

	/**
	 * Quotes are doubled, so O'Brien becomes 'O''Brien'. On MySQL and MariaDB backslashes are
	 * doubled first, because those servers treat a backslash inside a string literal as an escape.
	 */
	private String toSqlStringLiteral(String value) {
		String escaped = value;
		String databaseId = Util.null2String(DatabaseUtil.getDatabaseId());
		if (databaseId.equals(DbType.MYSQL.getDb()) || databaseId.equals(DbType.MARIADB.getDb())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return "'" + escaped.replace("'", "''") + "'";
	}

	/**
	 * 拼接模糊查询的where条件，fieldConditionType为2时使用not like
	 *
	 * @param conditionType
	 * @param fieldName
	 * @param fieldValue
	 * @param fieldConditionType
	 */
	public String getStringSqlWhere(String conditionType,String fieldName,String fieldValue, List<Map<String, Object>> paramsMap,int fieldConditionType){
		// Uses an empty component key, so the clause is built the same way as for any non-text
		// component.
		return getStringSqlWhere(conditionType, fieldName, fieldValue, "", paramsMap, fieldConditionType);
	}

	/**
	 * 拼接模糊查询的where条件，fieldConditionType为2时使用not like
	 *
	 * @param conditionType
	 * @param fieldName
	 * @param fieldValue
	 * @param fieldConditionType
	 */
	public String getStringSqlWhere(String conditionType,String fieldName,String fieldValue,String componentKey, List<Map<String, Object>> paramsMap,int fieldConditionType){
		// The same splitting rules as the overloads above, but values are bound through paramsMap
		// and there is no cap on the number of terms.
		if(fieldValue==null || fieldValue.equals("")) {
			return "";
		}
		String sqlWhere =conditionType+" (";
		String[] fieldValues = {fieldValue};
		String type= " and ";
		if(!ebuilderConfiguration.getListConfig().getSearchFullMatch()){
			//或查询
			type = " or ";
			//增加空字符串判断,用户输入空格字符串时全匹配
			Matcher m=blankPattern.matcher(fieldValue);
			boolean blankValue=m.find();
			if(!blankValue){
				fieldValue=fieldValue.trim();
				if(fieldValue.contains("+")){
					//且查询
					fieldValues = fieldValue.split("\\+");
					type = " and ";
				}else{
					//或查询
					fieldValues = fieldValue.split(" ");
				}
			}
		}
		String likeString = " like ";
		if(fieldConditionType == 2){
			likeString = " not like ";
		}
		// One shared pattern serves all terms, because every term binds a single placeholder.
		List<String> characters = new ArrayList<String>();
		characters.add("'%'");
		boolean isTextField = Util.equals(componentKey,"Text")||Util.equalsIgnoreCase(componentKey,"TextArea");
		if(Util.null2String(com.zalmevel.common.mybatis.util.DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())){
			fieldName = fieldName + "::text";
			characters.add("?::text");
		}else{
			characters.add("?");
		}
		characters.add("'%'");
		for(int i=0;i<fieldValues.length;i++){
			if(fieldValues[i]==null || "".equals(fieldValues[i])){
				continue;
			}
			boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);

            if(i==fieldValues.length-1){
                sqlWhere+=fieldName+likeString+ebuilderDBUtil.likeCharactersJoin(characters);
                if (containsSpecialChar){
                    sqlWhere+=" escape '/' ";
                }
            }else{
                sqlWhere+=fieldName+likeString+ebuilderDBUtil.likeCharactersJoin(characters);
                if (containsSpecialChar){
                    sqlWhere+=" escape '/' ";
                }
                sqlWhere+=type;
            }
            if(paramsMap!=null) {
                dealParamsMap(paramsMap,containsSpecialChar ? SqlEscapeUtil.likeEscape(fieldValues[i],'/') : fieldValues[i]);
            }

		}
		sqlWhere+=") ";
		return sqlWhere;
	}

	/**
	 * Returns the top-search filter fields that have a value in params, plus every entry of fields
	 * keyed by fieldId. When ids collide, the first entry of fields wins and replaces the
	 * filter-field entry.
	 */
	public List<Map<String, Object>> addAssParamsForTopSearch(List<Map<String, Object>> fields, Map<String, Object> params,String tenantKey, Virtualform virtualform,Long objId) {

		Map<Long, Map<String, Object>> target = new HashMap<>();
		List<Map<String, Object>> filterFieldsForTop  = rightSqlDao.getFilterFieldsForTop(objId,tenantKey);
		Map<String, Object> commonSearchFields =SearchParamUtil.getCommonSearchFields(params);
		for(Map<String,Object> stringObjectMap:filterFieldsForTop){
			//如果param顶部搜索参数 里边有对应的字段 需要将字段name id返回
			long fieldId = Util.getLongValue(Util.null2String(stringObjectMap.get("fieldId")));
			String number = StringUtils.toString(stringObjectMap.get("number"));
			String fieldName = StringUtils.toString(stringObjectMap.get("fieldName"));
			// A number other than "0" means the column is named field_<number>, for example
			// field_12, instead of using the stored field name.
			if (!"0".equals(number)) {
				fieldName = "field_" + number;
			}
			String isContainsStr = fieldName;
			if(virtualform!=null){
				// Virtual forms prefix the key that is looked up in the search parameters, so the
				// key must carry the same prefix.
				isContainsStr = virtualFormUtil.getPreFixByFieldId(Util.null2String(fieldId),virtualform,tenantKey)+isContainsStr;
			}
			if(commonSearchFields.containsKey(isContainsStr)){
				target.put(fieldId,stringObjectMap);
			}
			// This merge does not depend on the current loop entry. It reruns on every pass and
			// has no effect when no filter fields exist.
			if (CollectionUtils.isNotEmpty(fields)&&CollectionUtils.isNotEmpty(filterFieldsForTop)) {
				target.putAll(fields.stream().collect(Collectors.toMap(e ->Util.getLongValue(StringUtils.toString(e.get("fieldId"))), e -> e, (e1, e2) -> e1)));
			}
		}
		List<Map<String,Object>> res = new ArrayList<>(target.values());
		return res;
	}


	public List<Map<String, Object>> addAssParamsForTopSearch(List<Map<String, Object>> fields, Map<String, Object> params,String tenantKey, Virtualform virtualform) {

		// A missing or non-numeric listId throws NumberFormatException before the not-found check
		// runs.
		Long listId = Long.parseLong(StringUtils.toString(params.get("listId")));
		com.zalmevel.ebuilder.form.common.entity.list.List selectByPrimaryKey = rightSqlDao.selectByPrimaryKey(listId);
		if(Util.isEmpty(listId) || selectByPrimaryKey == null){
			throw new NoSuchFormOrListException();
		}
		Long objId = selectByPrimaryKey.getObjId();
		return addAssParamsForTopSearch(fields,params,tenantKey,virtualform,objId);
	}

	/***
	 *递归获取当前部门所有子部门id
	 * @param departmentId
	 * @param tenantKey
	 * @return
	 */
	public String getDepartmentTreeStr(String departmentId, String tenantKey) {
		// Returns the descendant ids, each followed by a comma, for example "5,7,8,". The given
		// department itself is left out. Recursion depth follows the depth of the tree.
		String str = "";
		List<Map<String, Object>> list = conditionEditorDao.executeHrmDeptSql(tenantKey,departmentId);
		for (Map<String, Object> map : list) {
			String id = StringUtils.toString(map.get("id"));
			str += id + ",";
			str += getDepartmentTreeStr(id, tenantKey);
		}
		return str;
	}



	/**
	 * 判断是否是时间格式 HH:mm:ss
	 * @param timeString
	 * @return
	 */
	public static boolean isTimeFormat(String timeString)  {
		// HH:mm:ss is tried first, then HH:mm. Parsing is lenient and accepts a valid prefix, so
		// "12:30abc" also counts as a time.
		Date date=null;
		//注意format的格式要与日期String的格式相匹配
		SimpleDateFormat formatterForSecond = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		try {
			date = formatterForSecond.parse(timeString);
		} catch (ParseException e) {}
		try {
			if (Util.isEmpty(date)) {
				date = formatter.parse(timeString);
			}
		} catch (ParseException e) {

		}
		return date!=null;
	}



	/**
	 * 获取搜索条件sql
	 * @param filterCondition
	 * @param params
	 * @param user
	 * @return
	 */
	public String getChartConditionSql(Object filterCondition, Map<String, Object> params, SimpleEmployee user) {
		String conditionSqlNew = "";
		if(filterCondition instanceof Map){
			Map<String,Object> temp = (Map<String,Object>) filterCondition;
			String tablePrefix = "ebdf_data.";
			Long objId = Util.getLongValue(Util.null2String(params.get("objId")), 0L);
			//提取条件map
			Object conditionValue = "";
			// Only the value of the last entry in the map's iteration order is used.
			Iterator<Map.Entry<String, Object>> iterator = temp.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String,Object> entry = iterator.next();
				conditionValue = entry.getValue();
			}
			if(conditionValue instanceof Map){
				//根据筛选条件拼接过滤数据的sql
				conditionSqlNew = conditionUtil.getConditionSqlNew(StringUtils.toString(objId),(Map<String,Object>)conditionValue,user.getTenantKey(),tablePrefix,null);
			}
		}
		// Cuts off the tenant filter that the condition builder adds at the end, together with
		// everything after its last occurrence.
		if(!"".equals(conditionSqlNew) && conditionSqlNew.indexOf("and TENANT_KEY")>-1)
			conditionSqlNew = conditionSqlNew.substring(0,conditionSqlNew.lastIndexOf("and TENANT_KEY"));
		return conditionSqlNew;
	}


}
