package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.filter.FilterFormDataService;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.ebrowser.EbuilderCommonUtil;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every injection its own tenantKey field, so one caller's tenant value does
 * not carry over to another caller's instance.
 */
@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);

    private String tenantKey;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private FormUtil formUtil;


    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FilterFormDataService filterFormDataService;

    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;

    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private EbuilderCommonUtil ebuilderCommonUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    @Autowired
    ObjDao objDao;

    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;

    /**
     * 方法描述:根据每一级配置的nameFieldId 获取数据名称
     * 方法名 getEbuilderNames
     */
    public Map<String, Object> getEbuilderNames(List<String> values, String ebuilderObjId, SimpleEmployee user, List<FieldColumn> fieldIds){
        /**key:数据Id value:数据标题**/
        Map<String,Object> result =new HashMap<String, Object>();
        StringBuffer sql = new StringBuffer();
        //获取建模主表信息
        Obj ebuilderObj =  (Obj)Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(ebuilderObjId),user.getTenantKey())).orElse(new Obj());
        String showField="";
        if("physical".equals(Util.null2String(ebuilderObj.getTableType()))){
            //表单字段信息Map 下标原格式 id
            Map<String, String> fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(ebuilderObj.getFormId()), user);
            Long showFieldId = null;
            List<Long> encryptFieldIds = null;
            if(null !=fieldIds && fieldIds.size() >0){
                FieldColumn fieldColumn = fieldIds.get(0);
                showField = fieldColumn.getDataIndex();
                // The data index "name" is read as field id 1 before the field lookup, so "name"
                // and field 1 end up at the same column.
                if(Util.null2String(showField).equals("name"))showField="1";
                Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(showField), user);
                showFieldId = fieldInfo.getId();
                // A physical table is queried by the field's database column name, not by its id.
                // Rows are later read back under that same name.
                showField = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap, Util.null2String(fieldInfo.getId()));
            }else{
                showField="name";
            }
            String tableName = ebuilderObj.getTableName() + " form_table_data ";//物理表表名
            sql.append("select form_table_data.id as id,").append(showField).append("  from ").append(tableName);
            sql.append(" where form_table_data.tenant_key = '").append(user.getTenantKey()).append("' ");
            sql.append(" and form_table_data.id in (");
            for (int i = 0; i < values.size(); i++) {
                String value = Util.null2String(values.get(i));
                // 数据Id只允许数字，避免拼接SQL注入
                sql.append(Util.getLongValue(value));
                if (i < values.size() - 1) {
                    sql.append(",");
                }
            }
            sql.append(")");
            // A null query result is treated as an empty list, so the loop below adds nothing and
            // the method returns an empty map.
            List<Map<String,Object>> nameMapList = (List<Map<String,Object>>)Optional.ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<Map<String,Object>>());
            for(Map<String,Object> nameMap : nameMapList){
                // Each row is read by the same key that was put in the select list, so showField
                // must stay unchanged between building the SQL and reading the rows.
                String optionName = Util.null2String(nameMap.get(showField));
                String optionId = Util.null2String(nameMap.get("id"));
                result.put(optionId,optionName);
            }
        }else{
            if(null !=fieldIds && fieldIds.size() >0){
                FieldColumn fieldColumn = fieldIds.get(0);
                showField = fieldColumn.getDataIndex();
                if(Util.null2String(showField).equals("name"))showField="1";
                Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(showField), user);
                // A field with a positive number maps to a generic column; for example, number 12
                // becomes column field_12. A field without a positive number is stored under its
                // own name.
                if(fieldInfo.getNumber() > 0){
                    showField = "field_"+fieldInfo.getNumber();
                }else{
                    showField = fieldInfo.getName();
                }
            }else{
                showField="name";
            }

            // Rows are limited by obj_id, because ebdf_data holds the data of many objects.
            sql.append("select id,").append(showField).append(" from ebdf_data where obj_id = ").append(Util.getLongValue(ebuilderObjId));
            sql.append(" and tenant_key='").append(user.getTenantKey()).append("'");
            sql.append(" and id in (");
            for (int i = 0; i < values.size(); i++) {
                String value = Util.null2String(values.get(i));
                // 数据Id只允许数字，避免拼接SQL注入
                sql.append(Util.getLongValue(value));
                if (i < values.size() - 1) {
                    sql.append(",");
                }
            }
            sql.append(")");
            List<Map<String,Object>> nameMapList = (List<Map<String,Object>>)Optional.ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<Map<String,Object>>());
            for(Map<String,Object> nameMap : nameMapList){
                String optionId = Util.null2String(nameMap.get("id"));
                String optionName = Util.null2String(nameMap.get(showField));
                result.put(optionId,optionName);
            }
        }
        return  result;
    }

    /**
     * 方法描述:根据字段配置获取数据名称
     * 方法名 getEbuilderNames
     */
    @Deprecated
    private Map<String, Object> getEbuilderNames(List<String> values, Long fieldId, SimpleEmployee user, Obj obj, Long ebuilderObjId){
        /**key:数据Id value:数据标题**/
        Map<String,Object> result =new HashMap<String, Object>();
        try {
            // Empty input returns at once, before any config or database calls.
            if(Util.isEmpty(values))return result;
            //建模数据浏览框字段配置
            JSONObject formParam = new JSONObject();
            Map<String,Object> otherParams = formUtil.getOtherParams(fieldId+"", obj.getId());
            formParam.put("layoutId", Util.null2String(otherParams.get("layoutId")));
            formParam.put("formId", Util.null2String(otherParams.get("formId")));
            formParam.put("module", "ebuilderform");
            formParam.put("fieldId", fieldId+"");
            formParam.put("filterItems", new ArrayList<>());
            formParam.put("dataDetails", new ArrayList<>());
            Map<String, Object> params = new HashMap<>();
            params.put("formParam", formParam.toJSONString());

            JSONObject otherPropertiesJson = ebuilderCommonUtil.getEbuilderBrowserConfig(JSON.toJSONString(formParam), user);
            String dataTitle = otherPropertiesJson.getString("dataTitle");
            FilterFormDataSearchParam filterFormDataSearchParam = filterFormDataService.findFilterFormDataSearchParam(params, user);
            // Without a search parameter no SQL is run, and the result stays empty.
            if(null == filterFormDataSearchParam)return result;
            String showField="";
            StringBuffer sql = new StringBuffer();
            //获取建模主表信息
            Obj ebuilderObj =  (Obj)Optional.ofNullable(objDao.selectByPrimaryKey(ebuilderObjId,tenantKey)).orElse(new Obj());
            if("physical".equals(Util.null2String(ebuilderObj.getTableType()))){
                //表单字段信息Map 下标原格式 id
                Map<String, String> fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(ebuilderObj.getFormId()), user);
                Long showFieldId = null;
                List<Long> encryptFieldIds = null;
                if(Util.isNotEmpty(dataTitle)){
                    showField=dataTitle;
                    if(Util.null2String(showField).equals("name"))showField="1";
                    Field fieldInfo = fieldDao.getFieldInfoById(showField, user.getTenantKey());
                    showFieldId = fieldInfo.getId();
                    showField = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap, Util.null2String(fieldInfo.getId()));
                }else{
                    showField="name";
                }
                String tableName = ebuilderObj.getTableName() + " form_table_data ";//物理表表名
                sql.append("select form_table_data.id as id,").append(showField).append("  from ").append(tableName);
                sql.append(" where form_table_data.tenant_key = '").append(user.getTenantKey()).append("' ");
                sql.append(" and form_table_data.id in (");
                for (int i = 0; i < values.size(); i++) {
                    String value = Util.null2String(values.get(i));
                    // 数据Id只允许数字，避免拼接SQL注入
                    sql.append(Util.getLongValue(value));
                    if (i < values.size() - 1) {
                        sql.append(",");
                    }
                }
                sql.append(")");
                List<Map<String,Object>> nameMapList = (List<Map<String,Object>>)Optional.ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<Map<String,Object>>());
                for(Map<String,Object> nameMap : nameMapList){
                    String optionName = Util.null2String(nameMap.get(showField));
                    String optionId = Util.null2String(nameMap.get("id"));
                    result.put(optionId,optionName);
                }
            }else{
                if(Util.isNotEmpty(dataTitle)){
                    showField=dataTitle;
                    if(Util.null2String(showField).equals("name"))showField="1";
                    Field fieldInfo = fieldDao.getFieldInfoById(showField,user.getTenantKey());
                    if(fieldInfo.getNumber() > 0){
                        showField = "field_"+fieldInfo.getNumber();
                    }else{
                        showField = fieldInfo.getName();
                    }
                }else{
                    showField="name";
                }
                sql.append("select id,").append(showField).append(" from ebdf_data where obj_id = ").append(ebuilderObjId);
                sql.append(" and tenant_key='").append(user.getTenantKey()).append("'");
                sql.append(" and id in (");
                for (int i = 0; i < values.size(); i++) {
                    String value = Util.null2String(values.get(i));
                    // 数据Id只允许数字，避免拼接SQL注入
                    sql.append(Util.getLongValue(value));
                    if (i < values.size() - 1) {
                        sql.append(",");
                    }
                }
                sql.append(")");
                List<Map<String,Object>> nameMapList = (List<Map<String,Object>>)Optional.ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<Map<String,Object>>());
                for(Map<String,Object> nameMap : nameMapList){
                    String optionId = Util.null2String(nameMap.get("id"));
                    String optionName = Util.null2String(nameMap.get(showField));
                    result.put(optionId,optionName);
                }
            }

        }catch (Exception e){
            // Any failure is only logged. Entries added before the failure are still returned.
            log.error(e.getMessage(),e);
        }
        return  result;
    }

    /**
     * 方法描述:构造子数据查询条件
     * 方法名 getQueryDto
     */
    private QueryDto getQueryDto(DataSource supDataSource,
                                 VformField parentFieldMap,VformField supNodePrimaryField,
                                 List<String> preIdList) {

        //1.构造查询条件
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // The tenant and employee are set on the RPC context before the dataset calls, so those
        // calls run for the current user's tenant.
        TenantRpcContext.setTargetTenantKey(user.getTenantKey());
        TenantRpcContext.setTargetEmployeeId(Util.null2String(user.getEmployeeId()));

        QueryDto subQueryDto = treeDataSourceUtil.getQueryDto(supDataSource.getEbAppId(),supDataSource.getDsGroupId(),
                supDataSource.getDsTableId(),user , "ALL");
        subQueryDto.setAppId( ebRuntimeHelper.handleDataSetAppId(supDataSource.getEbAppId())  );
        List<QueryFieldDto> subQueryFieldDtoList = new ArrayList<>();
        // The list is attached first and filled afterwards. The two fields added below still reach
        // the query because the same list object is used.
        subQueryDto.setQueryFields(subQueryFieldDtoList);

        //查询上级关联字段
        QueryFieldDto associateFieldDto = treeDataSourceUtil.getQueryFieldDto(parentFieldMap);
        subQueryFieldDtoList.add(associateFieldDto);

        //查询上级id
        QueryFieldDto supPrimaryField = treeDataSourceUtil.getQueryFieldDto(supNodePrimaryField);
        subQueryFieldDtoList.add(supPrimaryField);

        ConditionTreeDto condition = new ConditionTreeDto();
        condition.setConditionList(new ArrayList<>());
        condition.setRelationship("1");
        // The outer node only groups child conditions; the IN condition on the parent ids is its
        // single child.
        condition.setIsParent(true);

        //查询条件
        ConditionTreeDto preConditionTreeDto = treeDataSourceUtil.getConditionTree(supDataSource.getDsTableId(),
                supNodePrimaryField,preIdList, ConditionTypeEnum.IN);
        condition.getConditionList().add(preConditionTreeDto);

        subQueryDto.setConditionTrees(condition);
        // Only the first page of up to 1000 rows is requested, so any rows beyond 1000 are not
        // returned by this query.
        subQueryDto.setPageSize(1000);
        subQueryDto.setPageNo(1);

        Map<String, Object> ebuilderDataConfig = new HashMap<>();
        Map<String, Object> dataSetup = new HashMap<>();
        dataSetup.put("dataSource", "APPROVAL");
        dataSetup.put("dataPermission", "ALL");
        ebuilderDataConfig.put("dataSetup", dataSetup);
        subQueryDto.setEbuilderDataConfig(ebuilderDataConfig);
        return subQueryDto;

    }


    /**
     * 获取标题
     */
    public String getTitle(Map<String, Object> node,Map<String, String> showCardMap){
        StringBuffer title = new StringBuffer();
        String isCardMode = Util.null2String(node.get("isCardMode"));
        if("true".equals(isCardMode)){
            Map<String,Object> showFieldCard = (Map)node.get("showFieldCard");
            List<Map<String,Object>> fieldInfoList = (List<Map<String,Object>>)showFieldCard.get("field");
            for(Map<String,Object> field : fieldInfoList){
                String fid = Util.null2String(field.get("id"));
                // A field with no entry in showCardMap contributes an empty value but still adds
                // its separating space.
                String val = Util.null2String (showCardMap.get(fid));
                title.append(val).append(" ");
            }
        }
        return title.toString();
    }

    private VformField getVformField(Map<String,Object> fieldMap, DataSource subDataSource) {
        VformField field = new VformField();
        String fieldId = Util.null2String(fieldMap.get("fieldId"));
        //转换成系统的fieldId
        fieldId = FieldsUtil.getSystemKeyById(fieldId);
        field.setId(fieldId);
        field.setComponentKey(Util.null2String(fieldMap.get("componentKey")));
        field.setName(fieldId);
        field.setObjId(Util.null2String(subDataSource.getDsTableId()));
        return field;
    }


    public Map<Long, HrmAvatarInfos> getAvatarMapsFromHrmEmployeeList(List<HrmEmployee> employeeList) {
        // Avatars are fetched for every employee id in the list, using this instance's tenantKey.
        return hrmCommonEmployeeService.getAvatarByIds(employeeList.stream().map(HrmEmployee::getId).collect(Collectors.toList()), tenantKey);
    }

    public Map<Long, HrmDepartment> getDepartmentFromHrmEmployee(List<HrmEmployee> employeeList) {
        // Department ids are de-duplicated so each department is requested once, even when many
        // employees share it.
        List<Long> distinctDepartmentIds = employeeList.stream().map(HrmEmployee::getDepartment).distinct().collect(Collectors.toList());
        List<HrmDepartment> departments = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setIds(distinctDepartmentIds).setTenantKey(tenantKey), HrmConditionResultType.BEAN.name());
        // If two departments share an id, the first one is kept, so toMap does not fail on
        // duplicate keys.
        return departments.stream().collect(Collectors.toMap(HrmDepartment::getId, Function.identity(), (o, n) -> o));
    }

    /**
     * 获取树节点的数据内容
     */
    public List<Map<String,Object>> getCurrentDatas(Obj obj,List<Map<String,Object>> nodeDatas,Long employeeId,String tenantKey,Map<String,Object> node){
        List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();

        if(Util.isEmpty(nodeDatas)){
            return datas;
        }
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        List<String> sysNameList = Arrays.asList("creator","id","name","formDataId","updater",
                "create_time","update_time","is_flow","flow_status");
        //key:数据Id; value :数据创建人，创建时间。。。
        List<Long> ids = new ArrayList<Long>();
        // System values are keyed by the id in string form, so they can be matched against
        // formData.getId() as a string below.
        Map<String,Map<String,Object>> sysDataMapList = new HashMap<String,Map<String,Object>>();
        List<Map<String,Object>> sysDataList = new ArrayList<Map<String,Object>>();
        for(Map<String,Object> data : nodeDatas){
            Long formDataId = Util.getLongValue(Util.null2String(data.get("formDataId")));
            ids.add(formDataId);
            Map<String,Object> sysData = new HashMap<>();
            for(String sysName : sysNameList){
                String val = Util.null2String(data.get(sysName));
                sysData.put(sysName,val);
            }
            sysDataList.add(sysData);
            sysDataMapList.put(Util.null2String(formDataId), sysData);
        }
        //表单数据
        node.put("tableType",Util.null2String(obj.getTableType()));
        Set<String> allUseFieldIds = treeDataSourceUtil.getAllUsedFieldIds(node);
        List<FormData> formDataList = new ArrayList<FormData>();
        // When the node uses no fields, the form API is not called. The list stays empty and the
        // system columns alone are returned.
        if(Util.isNotEmpty(allUseFieldIds)){
            formDataList = formAPIService.listFormDataContainsDataDetailsByIds(ids, Util.getLongValue(obj.getFormId()), user);
        }
        if(Util.isNotEmpty(formDataList)){
            for(FormData formData : formDataList){
                List<FormDataDetail> dataDetails = formData.getDataDetails();
                Map<String,Object> fieldValueMap = new HashMap<String, Object>();
                String formDataId = Util.null2String(formData.getId());
                Map<String,Object> sysData = sysDataMapList.get(formDataId);
                if(Util.isNotEmpty(sysData)){
                    // System columns go in first, so any field id that equals a system column name
                    // is overwritten by the form value.
                    fieldValueMap.putAll(sysData);
                }
                //key: 字段id; value: 字段值
                for(FormDataDetail formDataDetail : dataDetails){
                    FormField formField = formDataDetail.getFormField();
                    String componentKey = Util.null2String(formField.getComponentKey());
                    String fieldId = Util.null2String(formField.getId());
                    Object fieldVal = null;
                    // Multi-select values become a list of id/name maps, and a null option list
                    // gives an empty list.
                    if(ComponentKeyUtil.isDoMultiSelect(componentKey)){
                        List<FormDataOption> dataOptions = (List<FormDataOption>)Optional.ofNullable(formDataDetail.getDataOptions()).orElse(new ArrayList<>());
                        List<Map<String,Object>> valueList = new ArrayList<Map<String,Object>>();
                        for(FormDataOption formDataOption : dataOptions){
                            Map<String,Object> val = new HashMap<>();
                            //id
                            val.put("id",Util.null2String(formDataOption.getOptionId()));
                            //name
                            val.put("name",Util.null2String(formDataOption.getContent()));
                            valueList.add(val);
                        }
                        fieldVal = valueList;
                    }else if(ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)){
                        FormDataText dataText = (FormDataText)Optional.ofNullable(formDataDetail.getDataText()).orElse(new FormDataText());
                        String richContent = Util.null2String(dataText.getRichContent());
                        String content = Util.null2String(dataText.getContent());
                        // Rich content is used when present; otherwise the plain content is used.
                        fieldVal = Util.isNotEmpty(richContent)?richContent:content;
                    }else{
                        fieldVal = Util.null2String(formDataDetail.getContent());
                    }
                    fieldValueMap.put(fieldId,fieldVal);
                }
                datas.add(fieldValueMap);
            }
        }else{
            //沒有表單數據，有系統字段
            datas.addAll(sysDataList);
        }
        return  datas;
    }

}
