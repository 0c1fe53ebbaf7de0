package com.zalmevel.ebuilder.form.base.utils.right;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.ReconbineFilter;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RightUtil {

    public static final ThreadLocal<List<Map<String, Object>>> filterListForListGroup = new ThreadLocal<>();


    public final static Pattern blankPattern = Pattern.compile("^\\s*$");
    public final static Pattern commaPattern = Pattern.compile("^,*$");

    @Autowired
    private RightSqlDao rightSqlDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private ReconbineFilter reconbineFilter;


    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;


    /**
     * 为详细列表还原参数值的过程
     * @param paramsMap
     * @param fieldValue
     * @param fieldConditionType
     * @param detailString
     */
    public void dealParamsMapForDetail(List<Map<String, Object>> paramsMap, String fieldValue,
                              FilterConditionTypeEnum fieldConditionType,boolean detailString) {

        if ((fieldConditionType == FilterConditionTypeEnum.like) || (fieldConditionType == FilterConditionTypeEnum.notLike)
                || isInFieldConditionType(fieldConditionType) || (fieldConditionType == FilterConditionTypeEnum.startWith)
                || (fieldConditionType == FilterConditionTypeEnum.endWith)
                || ((fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq)&&detailString)) {
            // An empty value adds no parameter for the like/in/start/end group, but the eq branch
            // below still runs for eq/notEq when detailString is false, so an empty or null value
            // is added there.
            if(fieldValue == null || fieldValue.equals("")){
                return;
            }

            String[] fieldValues = { fieldValue };
            // With full-match search off, the value is split into several terms; with it on, the
            // whole value stays one parameter.
            if (!ebuilderConfiguration.getListConfig().getSearchFullMatch()) {
                Matcher m = blankPattern.matcher(fieldValue);
                boolean blankValue = m.find();
                // A value of only whitespace is kept whole and not trimmed, so a search for blanks
                // still yields one parameter.
                if (!blankValue) {

                    fieldValue = fieldValue.trim();
                    //如果包含了+号就用+号分割，否则按空格分割
                    if (fieldValue.contains("+")) {
                        fieldValues = fieldValue.split("\\+");
                    } else {
                        fieldValues = fieldValue.split(" ");
                    }
                    //包含逗号时按逗号分割
                    if (fieldValue.contains(",")) {
                        boolean multiple = false;
                        Matcher m1 = commaPattern.matcher(fieldValue);
                        multiple = m1.find();
                        //先排除全是逗号的情况
                        if (!multiple) {
                            fieldValues = fieldValue.split(",");
                        }
                    }
                }
            }

            boolean isLike = (fieldConditionType == FilterConditionTypeEnum.like) || (fieldConditionType == FilterConditionTypeEnum.notLike)
                    || isInFieldConditionType(fieldConditionType) || (fieldConditionType == FilterConditionTypeEnum.startWith)
                    || (fieldConditionType == FilterConditionTypeEnum.endWith);
            // Splitting on single spaces gives empty strings for repeated spaces, e.g. "a  b"
            // gives "a", "", "b"; the empty entries are skipped below.
            for (int i = 0; i < fieldValues.length; i++) {



                if(fieldValues[i]==null || "".equals(fieldValues[i])){
                    continue;//过滤空值参数
                }


                //如果是包含特殊字符的话需要进行转义
                boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);

                // Escaping with '/' applies only to like-style conditions; eq and notEq values
                // from detail strings are passed through unchanged.
                if (paramsMap != null) {
                    dealParamsMap(paramsMap,
                            (containsSpecialChar && isLike) ? SqlEscapeUtil.likeEscape(fieldValues[i],'/') : fieldValues[i]);
                }
            }

        }
        // The key suffix is the list size before adding, so keys run param_0, param_1 in insertion
        // order; paramsMap must not be null here.
        if (isEqFieldConditionType(fieldConditionType)&&!detailString) {

            int paramsSize = paramsMap.size();
            Map<String,Object>paramMap = new HashMap<>();
            paramMap.put("param_"+paramsSize,fieldValue);
            paramsMap.add(paramMap);
        }

    }



    public String getFilterSql(String id, Map<String, Object> params, SimpleEmployee user, String conditionFrom,
                               List<Map<String, Object>> paramsMap,Virtualform virtualform,Boolean includeDetailField) {
        String sqlWhere = " ";
        String tenantKey = user.getTenantKey();
        String isMobile = Util.null2String(params.get("isMobile"));
        List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();


        com.zalmevel.ebuilder.form.common.entity.list.List list = objDao.getListById(Util.getLongValue(id));
        if (Util.isEmpty(list)) {
            throw new NoSuchFormOrListException();
        }
        if ("list".equalsIgnoreCase(conditionFrom)) {

            // The thread-local holds the filter fields built by an earlier call on this thread, so
            // later calls skip the database; it must be cleared by the caller or it leaks into the
            // next request served by the same thread.
            if (filterListForListGroup.get() != null) {
                //避免条件的提供多次查询数据库
                //这里加一个深度复制
                fields = JSONObject.parseObject(JSONObject.toJSONString(filterListForListGroup.get()),List.class);

            } else {

                fields = rightSqlDao.getFilterFieldsForSearch(Util.getLongValue(id), tenantKey,includeDetailField);

                if (Util.isNotEmpty(fields)) {
                    List<Map<String, Object>> otherFields = reconbineFilter.getOtherFieldsForFilter(list.getObjId(), fields, user,
                            Util.getLongValue(id), isMobile);

                    // Fields from getOtherFieldsForFilter are added only when the base query
                    // returned fields.
                    fields.addAll(otherFields);

                    // 筛选里面也需要填充一下复杂字段的option，同时本身也为了去掉一些脏数据
                    fields = complexFieldHelper.fillComboChildFields(fields, tenantKey);
                }

                //添加筛选组件
                List<ListFilter> searchFieldsList=new ArrayList<>();
                // Filter components are added even when no search fields were found, and are
                // included in the cache.
                searchFieldsList = addAssociatedParams(params,searchFieldsList,user,virtualform,list);

                for(ListFilter listFilter : searchFieldsList){

                    fields.add(MapUtil.constructMap("number", listFilter.getNumber(), "multiSelect", listFilter.getMultiSelect(), "type",
                            listFilter.getFieldType(), "fieldId", listFilter.getFieldId(),
                            "fieldName", listFilter.getFieldName(), "componentKey", listFilter.getComponentKey(),
                            "optionEnable", listFilter.getOptionEnable(), "showOrder", listFilter.getShowOrder(),
                            "subFormId", listFilter.getSubFormId(), "startValue", listFilter.getStartValue(),
                            "endValue", listFilter.getEndValue(), "config", listFilter.getConfig(),
                            "defaultType", listFilter.getDefaultType()));
                }


                //缓存筛选字段的深度复制
                filterListForListGroup.set(JSONObject.parseObject(JSONObject.toJSONString(fields),List.class));
            }

        }

        // For conditions not from a list, fields stays empty and getSql runs with no fields.
        fields = checkFields(fields, params);
        // 拼接sql
        sqlWhere = getSql(fields, params, tenantKey, sqlWhere, paramsMap,virtualform,list,user);

        return sqlWhere;
    }


    public String getFilterSql(String id, Map<String, Object> params, SimpleEmployee user, String conditionFrom,
            List<Map<String, Object>> paramsMap,Virtualform virtualform) {

        return getFilterSql(id, params, user, conditionFrom, paramsMap,virtualform,false);
    }


    /**
     * 给根据筛选条件出数据后,给条件填充key和value
     * @param fields
     * @param params
     * @param tenantKey
     * @param sqlWhere
     * @param paramsMap
     * @param virtualform
     * @param list
     * @return
     */
    @Deprecated
    public String getSql(List<Map<String, Object>> fields, Map<String, Object> params, String tenantKey, String sqlWhere, List<Map<String, Object>> paramsMap,Virtualform virtualform,com.zalmevel.ebuilder.form.common.entity.list.List list){

        // A blank SimpleEmployee is passed because this overload has no user.
        return this.getSql(fields,params,tenantKey,sqlWhere,paramsMap,virtualform,list,new SimpleEmployee());
    }
}
