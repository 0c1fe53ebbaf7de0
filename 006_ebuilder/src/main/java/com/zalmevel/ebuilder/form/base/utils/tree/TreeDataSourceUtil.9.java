package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.druid.util.Utils;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.springframework.stereotype.Component;

/**
 * 树形控件工具类
 *
 */
@Component
public class TreeDataSourceUtil implements MultilangSetService {

    /**
     * Holds the tree nodes selected on the current thread. Data-source link parameters read it
     * further down, so the caller must set it on the same thread before this runs. When it is
     * unset, an empty list is used and the parameter gets an empty value list.
     */
    public ThreadLocal<List<Map<String, Object>>> threadNodeData = new ThreadLocal<>();

    /**
     * 设置前端弹窗类型才能用的参数对象
     * @param event 按钮事件
     * @param primaryField 树形标题字段
     * @param typeEnum 树形类型 枚举
     * @param dataList 数据源数据列表
     * @param dataMap 父表单数据
     * @param hrmEmployeeList 人力数据
     * @param hrmDepartmentList 机构数据
     * @param targetConditionId 当前树形组件id
     * @param fieldOptions 父表单下拉框所有选项的值
     * @param user 用户
     */
    public void handleNewPageAction(Map<String, Object> event, VformField primaryField, TreeTypeEnum typeEnum, List<Map<String, Object>> dataList, Map<String, Object> dataMap, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, String targetConditionId, List<Map<String, Object>> fieldOptions, SimpleEmployee user){
        Map<String, Object> linkInfo = (Map<String, Object>) event.get("linkInfo");
        if(Util.isEmpty(linkInfo)){
            return;
        }
        List<Map<String, Object>> params = (List<Map<String, Object>>)linkInfo.get("params");
        // 当前选中数据id
        String currentDataId = "";
        // 被依赖数据
        List<Map<String, Object>> openSourceDatas = new ArrayList<>();
        List<Map<String, Object>> newParams = new ArrayList<>();

        // 打开链接类型 0或空为路由
        String urlType = Util.null2String(linkInfo.get("urlLinkType"));
        // 参数替换字段名称
        String urlFieldName = Util.null2String(linkInfo.get("urlFieldName"));
        if(Util.isEmpty(urlFieldName)){
            // 为空时取 urlFieldId
            urlFieldName = Util.null2String(linkInfo.get("urlFieldId"));
        }
        // A URL type of "0" or empty means route mode, where values are resolved per parameter.
        // Any other type means link mode, where the page target itself may be rewritten from
        // urlFieldValues.
        if("0".equals(urlType) || Util.isEmpty(urlType)){
            // 路由
            for(Map<String, Object> param : params) {
                if (Utils.equals(TreeTypeEnum.SELECT, typeEnum)) {
                    // 下拉框
                    if (Util.isNotEmpty(dataMap)) {
                        // 单纯点击了某条数据
                        String name = Util.null2String(param.get("name"));
                        Map<String, Object> page = Optional.ofNullable((Map<String, Object>) linkInfo.get("page")).orElse(new HashMap<>());
                        String pageType = Util.null2String(page.get("pageType"));
                        // Search pages need the dropdown component id in the parameter name. For
                        // example, name "a" with targetConditionId "123" becomes
                        // "a_selectField_123". The name is changed on the shared param map itself.
                        if("SEARCH".equalsIgnoreCase(pageType)){
                            // 如果是搜索页面,需追加选项所属下拉框组件id
                            name = Util.null2String(param.get("name")) + "_selectField_" + targetConditionId;
                            param.put("name", name);
                        }
                        if (param.get("value") instanceof List) {
                            // The option key is the option's "value", falling back to "id". Each
                            // entry in the param's value list is a map keyed by option id. The
                            // first entry with a non-empty value for this key wins, and the list
                            // is replaced by that single string.
                            String optionId = Util.isNotEmpty(dataMap.get("value")) ? Util.null2String(dataMap.get("value")) : Util.null2String(dataMap.get("id"));
                            List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                            for (Map<String, Object> value : values) {
                                String val = Util.null2String(value.get(optionId));
                                if (Util.isNotEmpty(val)) {
                                    // 可能会有多个 取第一个值
                                    param.put("value", val);
                                    currentDataId = optionId;
                                    break;
                                }
                            }
                        }
                        newParams.add(param);
                    }else if(Util.isNotEmpty(fieldOptions)){
                        //点击浏览按钮、代表要整个下拉框选项的值
                        analysisSelectActionParm(param, fieldOptions);
                    }
                }else if (Util.isNotEmpty(dataList) || Util.isNotEmpty(hrmEmployeeList) || Util.isNotEmpty(hrmDepartmentList)) {
                    analysisActionParm(param, primaryField, typeEnum, dataList, hrmEmployeeList, hrmDepartmentList, user);
                }else if (Util.isNotEmpty(dataMap)) {
                    // 点击了某条数据
                    String primaryKeyValue = Util.null2String(dataMap.get("primaryKey"));
                    // When the key "primary_id" is present, it overrides "primaryKey" even if its
                    // value is null. In that case the value becomes an empty string.
                    if(dataMap.containsKey("primary_id")){
                        primaryKeyValue = Util.null2String(dataMap.get("primary_id"));
                    }
                    if (param.get("openSourceId") instanceof List) {
                        List<Map<String, Object>> openSourceIdList = (List<Map<String, Object>>) param.get("openSourceId");
                        for (Map<String, Object> openSource : openSourceIdList) {
                            String hrmOrDept = "";
                            // Within this loop, an hrmId takes precedence over a deptId, and both
                            // take precedence over the primary key. The hrmOrDept flag is set here
                            // but not read in this loop.
                            if(!"".equals(Util.null2String(dataMap.get("hrmId")))){
                                primaryKeyValue = Util.null2String(dataMap.get("hrmId"));
                                hrmOrDept = "hrm";
                            }else if(!"".equals(Util.null2String(dataMap.get("deptId")))){
                                primaryKeyValue = Util.null2String(dataMap.get("deptId"));
                                hrmOrDept = "dept";
                            }
                            // A source entry is matched by its "primaryKey", or by "id" when that
                            // is empty. Only the first match is used, because the loop breaks
                            // after it.
                            String dataId = Util.null2String(openSource.get("primaryKey"));
                            if (Util.isEmpty(dataId)) {
                                dataId = Util.null2String(openSource.get("id"));
                            }
                            if (Utils.equals(primaryKeyValue, dataId)) {
                                currentDataId = dataId;
                                param.put("openSourceId", currentDataId);
                                String leftFieldId = Util.null2String(param.get("leftFieldId"));
                                String nameType = Util.null2String(param.get("nameType"));
                                Object rightVal = Util.isNotEmpty(openSource.get("value")) ? openSource.get("value") : "";
                                Map<String, Object> valMap = new HashMap<>();
                                valMap.put("targetFieldId", leftFieldId);
                                valMap.put("nameType", nameType);
                                valMap.put("fieldValue", rightVal);
                                openSourceDatas.add(valMap);
                                break;
                            }
                        }
                    }else if (param.get("value") instanceof List) {
                        List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                        for (Map<String, Object> value : values) {
                            // The same precedence applies here: hrmId, then deptId, then the
                            // primary key. Each match adds a new fixed-value param instead of
                            // changing the original one.
                            if (Util.isNotEmpty(dataMap.get("hrmId"))) {
                                primaryKeyValue = Util.null2String(dataMap.get("hrmId"));
                            } else if (Util.isNotEmpty(dataMap.get("deptId"))) {
                                primaryKeyValue = Util.null2String(dataMap.get("deptId"));
                            }
                            String dataId = Util.null2String(value.get("primaryKey"));
                            if (Util.isEmpty(dataId)) {
                                dataId = Util.null2String(value.get("id"));
                            }
                            if (Utils.equals(primaryKeyValue, dataId)) {
                                currentDataId = dataId;
                                String name = Util.null2String(param.get("name"));
                                String nameType = Util.null2String(param.get("nameType"));
                                String val = Util.null2String(value.get("value"));
                                Map<String, Object> fixedValueMap = new HashMap<>();
                                fixedValueMap.put("name", name);
                                fixedValueMap.put("nameType", nameType);
                                fixedValueMap.put("value", val);
                                newParams.add(fixedValueMap);
                                break;
                            }
                        }
                    }
                }else if (Utils.equals(TreeTypeEnum.ROOT, typeEnum)){
                    // 单根树 主要通过被依赖字段传数据
                    if (param.get("name") instanceof Map) {
                        Map<String, Object> nameMap = (Map<String, Object>) param.get("name");

                        Map<String, Object> valMap = new HashMap<>();
                        valMap.put("targetFieldId", Util.null2String(nameMap.get("id")));
                        valMap.put("nameType", Util.null2String(param.get("nameType")));

                        String value = Util.null2String(param.get("value"));
                        value = SystemVariableParser.parse(value);

                        String componentKey = Util.null2String(nameMap.get("compType"));
                        currentDataId = Util.null2String(nameMap.get("id"));

                        // Multi-select components expect a list of {id, name} maps. The single
                        // parsed value is wrapped as both the id and the name.
                        if(ComponentKeyUtil.isDoMultiSelect(componentKey)){
                            List<Map<String, Object>> valueList = new ArrayList<>();
                            Map<String, Object> valueMap = new HashMap<>();
                            valueMap.put("id", value);
                            valueMap.put("name", value);
                            valueList.add(valueMap);
                            valMap.put("fieldValue", valueList);
                        }else{
                            valMap.put("fieldValue", value);
                        }
                        openSourceDatas.add(valMap);
                    }else {
                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                        newParams.add(param);
                    }
                    // The "type" key is removed from every processed param on this branch.
                    param.remove("type");
                }
            }
        }else {
            if (Utils.equals(TreeTypeEnum.SELECT, typeEnum)) {
                // 下拉框
                if (Util.isNotEmpty(dataMap)) {
                    String optionId = Util.isNotEmpty(dataMap.get("value")) ? Util.null2String(dataMap.get("value")) : Util.null2String(dataMap.get("id"));
                    Map<String, Object> page = (Map<String, Object>)linkInfo.get("page");
                    // URL type "1" with a replacement field set means the target page comes from
                    // urlFieldValues. The option whose id matches becomes a LINK page, with the
                    // value used as both the page id and the page name.
                    if(Utils.equals("1", urlType) && Util.isNotEmpty(urlFieldName)){
                        List<Map<String,Object>> urlFieldValues = (List<Map<String,Object>>)page.get("urlFieldValues");
                        for(Map<String,Object> urlFieldValue : urlFieldValues){
                            String id = Util.null2String(urlFieldValue.get("id"));
                            String urlFieldVal = Util.null2String(urlFieldValue.get("value"));
                            if(id.equals(optionId)){
                                page.put("pageId", urlFieldVal);
                                page.put("pageName", urlFieldVal);
                                page.put("pageType", "LINK");
                                currentDataId = optionId;
                                break;
                            }
                        }
                    }
                    // 移除这个参数
                    page.remove("urlFieldValues");

                    if (Util.isNotEmpty(params)) {
                        for (Map<String, Object> param : params) {
                            // Only params that carry a "value" key are kept. Params without one
                            // are dropped from the new list.
                            if (param.containsKey("value")) {
                                if (param.get("value") instanceof List) {
                                    List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                    for (Map<String, Object> value : values) {
                                        String val = Util.null2String(value.get(optionId));
                                        if (Util.isNotEmpty(val)) {
                                            param.put("value", val);
                                            break;
                                        }
                                    }
                                }
                                newParams.add(param);
                            }
                        }
                    }
                }else if(Util.isNotEmpty(fieldOptions)){
                    // This builds the table that a later click reads back at the urlFieldValues
                    // lookup. An urlFieldName of "optionId" or "optionName" (case-insensitive)
                    // picks which attribute goes into "value". Any other name leaves only the id.
                    if(Utils.equals("1", urlType) && Util.isNotEmpty(urlFieldName)) {
                        List<Map<String,Object>> actionValues = new ArrayList<>();
                        for (Map<String, Object> data : fieldOptions) {
                            String optionId = Util.isNotEmpty(data.get("value")) ? Util.null2String(data.get("value")) : Util.null2String(data.get("id"));
                            String optionName = Util.isNotEmpty(data.get("name")) ? Util.null2String(data.get("name")) : Util.null2String(data.get("optionName"));
                            Map<String,Object> actionVal = new HashMap<>();
                            if("optionId".equalsIgnoreCase(urlFieldName)){
                                actionVal.put("value", optionId);
                            }else if("optionName".equalsIgnoreCase(urlFieldName)){
                                actionVal.put("value", optionName);
                            }
                            actionVal.put("id", optionId);
                            actionValues.add(actionVal);
                        }
                        Map<String, Object> page = (Map<String, Object>)linkInfo.get("page");
                        page.put("urlFieldValues", actionValues);
                    }
                    for (Map<String, Object> param : params) {
                        analysisSelectActionParm(param, fieldOptions);
                    }
                }
            }else if (Util.isNotEmpty(dataList) || Util.isNotEmpty(hrmEmployeeList) || Util.isNotEmpty(hrmDepartmentList)) {
                // 选择数据源或部门/人力作为打开链接的来源时 追加参数替换的字段名称
                if(Utils.equals("1", urlType) && Util.isNotEmpty(urlFieldName)) {
                    VformField urlField = new VformField();
                    urlField.setName(urlFieldName);
                    List<Map<String,Object>> actionValues = new ArrayList<>();
                    for(Map<String, Object> data : dataList){
                        Map<String,Object> actionVal = new HashMap<>();
                        String dataId = "";
                        if(Util.isNotEmpty(data.get("id"))){
                            dataId = Util.null2String(data.get("id"));
                        }else{
                            // Rows without an "id" fall back to getUniqueKey, so that the later
                            // lookup by primary id can still match them.
                            dataId = getUniqueKey(data);
                        }
                        actionVal.put("id", dataId);
                        // This is stored under "urlField", not "value". The dataMap branch reads
                        // "urlField" for data-source rows and "value" for hrm and dept rows.
                        actionVal.put("urlField", getFieldVal(data, urlField, true));
                        actionValues.add(actionVal);
                    }
                    Map<String, Object> page = (Map<String, Object>)linkInfo.get("page");
                    page.put("urlFieldValues", actionValues);
                }

                for (Map<String, Object> param : params) {
                    String type = Util.null2String(param.get("type"));
                    if (param.get("value") instanceof Map) {
                        Map<String, Object> valueMap = (Map<String, Object>) param.get("value");
                        String rightFieldId = Util.null2String(valueMap.get("id"));
                        String rightFieldName = Util.null2String(valueMap.get("name"));
                        // 数据源
                        if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                            VformField vformField = new VformField();
                            vformField.setId(Util.getLongValue(rightFieldId));
                            vformField.setName(rightFieldName);
                            List<Map<String, Object>> paramValueList = new ArrayList<>();
                            // 获取已选中节点的值
                            List<Map<String, Object>> datas = Optional.ofNullable(threadNodeData.get()).orElse(new ArrayList<>());
                            for(Map<String, Object> data : datas){
                                Map<String, Object> actionVal = new HashMap<>();
                                actionVal.put("id", Util.null2String(data.get("id")));
                                actionVal.put("value", getFieldVal(data, vformField, true));
                                paramValueList.add(actionVal);
                            }
                            param.put("value", paramValueList);
                        } else if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                            // 部门人员树
                            List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList, rightFieldId, type, "", "", user);
                            List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList, rightFieldId, true, user, type, "", "");
                            // Departments come first, followed by employees, in one value list.
                            hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                            param.put("value", hrmDepartmentMapList);
                        } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                            // 机构树
                            List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList, rightFieldId, type, "", "", user);
                            param.put("value", hrmDepartmentMapList);
                        } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum) ) {
                            // 下级/关注树
                            List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList, rightFieldId, true, user, type, "", "");
                            param.put("value", hrmEmployeeMapList);
                        }
                    } else {
                        // 静态数据
                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                    }
                    // Every param on this branch is marked fixed, whichever kind of value it had.
                    param.put("nameType", "fixed");
                    param.remove("type");
                }
            }else if(Util.isNotEmpty(dataMap)){
                // 点击了某条数据
                Map<String, Object> page = (Map<String, Object>)linkInfo.get("page");
                List<Map<String,Object>> urlFieldValues = (List<Map<String,Object>>)page.get("urlFieldValues");
                // The resolution order is hrmId, then deptId, then primary_id, then primaryKey. It
                // must agree with the ids written into urlFieldValues and into the param value
                // lists.
                String primary_id = Util.null2String(dataMap.get("primaryKey"));
                // 单独判断 primary_id
                if(dataMap.containsKey("primary_id")){
                    primary_id = Util.null2String(dataMap.get("primary_id"));
                }
                String hrmOrDept = "";
                if(!"".equals(Util.null2String(dataMap.get("hrmId")))){
                    primary_id = Util.null2String(dataMap.get("hrmId"));
                    hrmOrDept = "hrm";
                }else if(!"".equals(Util.null2String(dataMap.get("deptId")))){
                    primary_id = Util.null2String(dataMap.get("deptId"));
                    hrmOrDept = "dept";
                }
                if(Utils.equals("1", urlType) && Util.isNotEmpty(urlFieldName)){
                    for(Map<String,Object> urlFieldValue : urlFieldValues){
                        String id = Util.null2String(urlFieldValue.get("id"));
                        String urlFieldVal = "";
                        if(Util.isNotEmpty(hrmOrDept)){
                            urlFieldVal = Util.null2String(urlFieldValue.get("value"));
                        }else{
                            urlFieldVal = Util.null2String(urlFieldValue.get("urlField"));
                        }
                        // Ids are compared as strings, so "1" and "01" do not match.
                        if(id.equals(primary_id)){
                            page.put("pageId", urlFieldVal);
                            page.put("pageName", urlFieldVal);
                            page.put("pageType", "LINK");
                            currentDataId = primary_id;
                            break;
                        }
                    }
                    // 移除这个参数
                    page.remove("urlFieldValues");
                }

                if (Util.isNotEmpty(params)) {
                    for(Map<String, Object> param : params) {
                        if (param.containsKey("value")) {
                            if (param.get("value") instanceof List) {
                                List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                for (Map<String, Object> value : values) {
                                    String id = Util.null2String(value.get("id"));
                                    // The list value is replaced by the matched entry's value. If
                                    // nothing matches, the list is kept as it is.
                                    if (id.equals(primary_id)) {
                                        param.put("value", Util.null2String(value.get("value")));
                                        break;
                                    }
                                }
                            }
                            newParams.add(param);
                        }
                    }
                }
            }
        }

        if(Util.isNotEmpty(currentDataId)){
            // Dropdown sources add only openSource "treeSelect", without an openSourceId param.
            // Tree sources add both "tree" and the resolved id.
            if(Utils.equals(TreeTypeEnum.SELECT, typeEnum)){
                Map<String, Object> openSource = new HashMap<>();
                openSource.put("name", "openSource");
                openSource.put("value", "treeSelect");
                newParams.add(openSource);
            }else{
                // 来源：树
                Map<String, Object> openSource = new HashMap<>();
                openSource.put("name", "openSource");
                openSource.put("value", "tree");
                newParams.add(openSource);

                Map<String, Object> openSourceIdMap = new HashMap<>();
                openSourceIdMap.put("name", "openSourceId");
                openSourceIdMap.put("value", currentDataId);
                newParams.add(openSourceIdMap);
            }

            // 来源组件ID： 树的id
            Map<String, Object> targetConditionIdMap = new HashMap<>();
            targetConditionIdMap.put("name", "targetConditionId");
            targetConditionIdMap.put("value", targetConditionId);
            newParams.add(targetConditionIdMap);

            //打开来源数据
            Map<String, Object> openSourceDatasMap = new HashMap<>();
            // This entry has no "name" key. It always carries the collected dependent-field data,
            // even when that list is empty.
            openSourceDatasMap.put("openSourceDatas", openSourceDatas);
            newParams.add(openSourceDatasMap);

            // The parameter list is replaced only when a current data id was resolved. Otherwise
            // linkInfo keeps the original params, though the param maps may already have been
            // changed in place above.
            linkInfo.put("params", newParams);
        }
    }

    /**
     * Expands a {id, name} param value into one single-entry map per dropdown option, keyed by
     * option id. For example, with value id "optionName" and options {value 1, name "A"} and
     * {value 2, name "B"}, the result is [{1:"A"}, {2:"B"}]. With "optionId", the result is
     * [{1:"1"}, {2:"2"}]. Any other id yields empty maps. Params whose value is not a map are left
     * untouched.
     */
    public void analysisSelectActionParm(Map<String, Object> param, List<Map<String, Object>> fieldOptions) {
        // 参数值为 {id, name} 形式时按下拉框选项展开
        if (param.get("value") instanceof Map) {
            String name = "";

            if(param.get("name") instanceof Map){
                Map<String, Object> nameMap = (Map<String, Object>)param.get("name");
                // A map-shaped name becomes "field_" followed by the field id. For example, id 55
                // gives "field_55".
                name = "field_" + Util.null2String(nameMap.get("id"));
                param.put("name", name);
            }

            Map<String, Object> value = (Map<String, Object>)param.get("value");
            String fid = Util.null2String(value.get("id"));
            List<Map<String,Object>> actionValues = new ArrayList<>();

            for (Map<String, Object> option : fieldOptions) {
                Map<String,Object> actionVal = new HashMap<>();
                String optionId = "";
                // An option's id falls back from "value" to "id", and its name falls back from
                // "name" to "optionName". This mirrors how option ids are resolved on click, so
                // the keys line up.
                if(Util.isNotEmpty(option.get("value"))){
                    optionId = Util.null2String(option.get("value"));
                }else{
                    optionId = Util.null2String(option.get("id"));
                }
                String optionName = "";
                if (Util.isNotEmpty(option.get("name"))) {
                    optionName = Util.null2String(option.get("name"));
                } else {
                    optionName = Util.null2String(option.get("optionName"));
                }
                if("optionId".equalsIgnoreCase(fid)){
                    actionVal.put(optionId, optionId);
                }else if("optionName".equalsIgnoreCase(fid)){
                    actionVal.put(optionId, optionName);
                }
                actionValues.add(actionVal);
            }
            param.put("value", actionValues);
            // The param is turned into a fixed-value param, just like the data-source params are.
            param.remove("type");
            param.put("nameType", "fixed");
        }
    }
}
