package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationPermissionDao;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.utils.DataAssociationUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class DataAssociationServiceImpl extends EbBaseServiceImpl<DataAssociationDao, DataAssociationPO> implements DataAssociationService , MultilangSetService {

    @Autowired
    private ConditionEditorService conditionEditorService;

    @Autowired
    private AssociationPermissionDao associationPermissionDao;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private ConditionEditorDao conditionEditorDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private BaseRightUtil baseRightUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PhysicalTableConditionUtil physicalTableConditionUtil;

    @Autowired
    private ConditionUtil conditionUtil;

    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private DataAssociationUtil dataAssociationUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private DataUtil dataUtil;

    /**
     * 数据关联查看权限
     *
     * @param associationId 关联Id
     * @param objId         对象id
     * @param user          用户
     * @param dataId        数据Id
     * @return boolean
     */
    @Deprecated
    public boolean associationPermission(Long associationId, Long objId, SimpleEmployee user, Long dataId) {
        return this.associationPermission(associationId, objId, user, dataId, null, null);
    }

    /**
     * 数据关联查看权限
     *
     * @param associationId 关联Id
     * @param objId         对象id
     * @param user          用户
     * @param dataId        数据Id
     * @return boolean
     */
    public boolean associationPermission(Long associationId, Long objId, SimpleEmployee user, Long dataId,
                                         Long layoutId, TerminalType terminalType) {
        // 处理数据id为空
        dataId = Util.getLongValue(Util.null2String(dataId), -1L);
        //查询权限
        TPSearchDto tpSearchDto = new TPSearchDto(OpenEnum.OPEN);
        // 查询权限或者流程查看权限的权限
        tpSearchDto.setThirdPartyFlag(2);
        List<AssociationPermission> assPermissions = associationPermissionDao
                .getAssPermissionByAssId(associationId, user.getTenantKey(), tpSearchDto);
        if (layoutId != null) {
            assPermissions = assPermissions.stream().filter(p -> {
                String pLayoutIds = terminalType == TerminalType.PC ? p.getPcLayoutId() : p.getMobileLayoutId();
                if (Util.isEmpty(pLayoutIds)) {
                    return true;
                }
                List<Long> longLayoutIds = Arrays.stream(pLayoutIds.split(","))
                        .map(Util::getLongValue)
                        .collect(Collectors.toList());
                return longLayoutIds.contains(layoutId);
            }).collect(Collectors.toList());
        }
        return checkDataAssPermision(objId, user, dataId, assPermissions);
    }

    /**
     * 数据关联查看权限
     *
     * @param objId          对象id
     * @param user           用户
     * @param dataId         数据Id
     * @param assPermissions 权限集合
     * @return boolean
     */
    @Override
    public boolean checkDataAssPermision(Long objId, SimpleEmployee user, Long dataId, List<AssociationPermission> assPermissions) {
        boolean flag = false;
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        boolean isVForm = Util.isNotEmpty(obj) && Util.equalsIgnoreCase(obj.getTableType(), "vform");

        List<String> conditionDatas = new ArrayList<>();
        List<AssociationPermission> associationMatrixPermissions = new ArrayList<>();
        List<AssociationPermission> associationFieldPermissions = new ArrayList<>();

        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        for (AssociationPermission assPermission : assPermissions) {
            if (assPermission.getOrgType() == OrgType.matrix || assPermission.getOrgType() == OrgType.ebuilder_form) {
                associationMatrixPermissions.add(assPermission);
            } else if (assPermission.getOrgType() == OrgType.field_employee
                    || assPermission.getOrgType() == OrgType.field_department
                    || assPermission.getOrgType() == OrgType.field_company) {
                associationFieldPermissions.add(assPermission);
            } else {
                flag = checkSimpleRight(user, dataId, assPermission, isPhysical, obj, isVForm, conditionDatas);
                if (flag) {
                    return true;
                }
            }
        }

        if (isVForm && conditionDatas.size() > 0) {
            flag = permissSpecificService.checkVFormSignalDataConditionPermission(conditionDatas, objId, dataId, user);
        }

        if (!flag && !CollectionUtils.isEmpty(associationMatrixPermissions)) {
            List<Permission> matrixPermissions = new ArrayList<>(associationMatrixPermissions.size());
            associationMatrixPermissions.forEach(ap -> {
                Permission permission = new Permission();
                BeanUtils.copyProperties(ap, permission);
                permission.setBelongId(objId);
                permission.setConditionId(null);
                matrixPermissions.add(permission);
            });
            flag = dataSqlUtil.checkMatrixRight(objId, dataId, matrixPermissions, user);
        }

        if (!flag && !isVForm && !CollectionUtils.isEmpty(associationFieldPermissions)) {
            flag = this.checkAssFieldPermission(associationFieldPermissions, dataId, obj, user);
        }
        return flag;
    }

    private boolean checkSimpleRight(SimpleEmployee user, Long dataId,
                                     AssociationPermission assPermission, boolean isPhysical,
                                     Obj obj, boolean isVForm, List<String> conditionDatas) {
        Long objId = obj.getId();
        //得到简单权限值
        boolean flag = SimpleTypePermission(assPermission, dataId, user);
        //得到条件权限值
        Long conditionId = assPermission.getConditionId();
        String conditionData = assPermission.getConditionData();
        if ((conditionId != null && conditionId > 0 || !Util.isEmpty(conditionData)) && flag) {
            if (isPhysical) {
                flag = physicalTableConditionType(conditionId, conditionData, objId, dataId, obj.getTableName(), user);
            } else {
                if (isVForm) {
                    // 虚拟表单的条件稍后统一校验
                    conditionDatas.add(conditionData);
                    flag = false;
                } else {
                    flag = conditionType(conditionId, conditionData, objId, dataId, user);
                }
            }
        }

        return flag;
    }

    /**
     * 字段权限判断
     *
     * @param associationFieldPermissions 字段权限
     * @param dataId                      数据ID
     * @param obj                         对象数据
     * @param user                        用户数据
     * @return 是否拥有权限
     */
    public boolean checkAssFieldPermission(List<AssociationPermission> associationFieldPermissions, Long dataId,
                                           Obj obj, SimpleEmployee user) {
        if (CollectionUtils.isEmpty(associationFieldPermissions)) {
            return false;
        }
        List<Long> fieldRightOrgIds = associationFieldPermissions.stream().map(r -> r.getOrgId()).collect(Collectors.toList());
        List<Field> permissionFieldInfos = Collections.emptyList();
        if (!CollectionUtils.isEmpty(fieldRightOrgIds)) {
            permissionFieldInfos = fieldPublicDao.getFieldInfoByIds(obj.getId(), fieldRightOrgIds, user);
        }
        if (CollectionUtils.isEmpty(permissionFieldInfos)) {
            return false;
        }

        boolean isPhysical = Util.equals(obj.getTableType(), "physical");

        Map<String, String> dataMap = dataUtil.getDataMap(obj, dataId, fieldRightOrgIds, permissionFieldInfos, user);
        for (AssociationPermission afp : associationFieldPermissions) {
            Long fieldId = afp.getOrgId();
            Map<String, Field> idToField = permissionFieldInfos.stream().collect(Collectors.toMap(r -> Util.null2String(r.getId()), r -> r, (k1, k2) -> k1));
            Field field = idToField.get(Util.null2String(fieldId));
            if (field == null) {
                continue;
            }
            String fieldName = "field_" + field.getNumber();
            if (Util.getIntValue(field.getNumber()) == 0) {
                fieldName = field.getName();
            } else if (field.getSubFormId() != null && field.getSubFormId() > 0) {
                fieldName = "field_" + field.getId();
            } else if (isPhysical) {
                Map<String, String> fieldsIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
                fieldName = fieldsIdToNameMap.get(Util.null2String(field.getId()));
            }

            String fieldValue = Util.null2String((Object) MapUtil.getObjectIgnoreCase(dataMap, fieldName));
            if (Util.isEmpty(fieldValue)) {
                continue;
            }
            OrgType orgType = afp.getOrgType();
            OrgType tranOrgType = orgType == OrgType.field_employee ? OrgType.employee : (orgType == OrgType.field_department ? OrgType.department : OrgType.company);
            for (String orgId : fieldValue.split(",")) {
                afp.setOrgType(tranOrgType);
                afp.setOrgId(Util.getLongValue(orgId));
                if (checkSimpleRight(user, dataId, afp, isPhysical, obj, false, new ArrayList<>())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断条件是否满足
     *
     * @param conditionId   条件
     * @param conditionData 条件数据
     * @param objId         对象Id
     * @param dataid        数据Id
     * @param user          用户
     * @return boolean
     */
    public boolean physicalTableConditionType(Long conditionId, String conditionData, Long objId, Long dataid, String physicalTableName, SimpleEmployee user) {
        if (Util.isEmpty(physicalTableName)) {
            throw new IllegalArgumentException();
        }
        String sqlWhere = "";
        if (Util.getLongValue(conditionId, 0L) > 0) {
            sqlWhere = getConditionSql(conditionId, user);
        } else {
            sqlWhere = physicalTableConditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
                    new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
                    }.getType()), user, new HashMap<>());
        }
        String tableName = physicalTableName + " form_table_data ";
        String sql = "select 1 from " + tableName + " where form_table_data.id =" + dataid + sqlWhere;
        List<Map<String, Object>> maps = ebBaseSelectService.executeSelectSql(sql, new ArrayList<>(), null, objId, user);
        return maps.size() != 0;
    }

    /**
     * 判断条件是否满足
     *
     * @param conditionId   条件
     * @param conditionData 条件数据
     * @param objId         对象Id
     * @param dataid        数据Id
     * @param user          用户
     * @return boolean
     */
    public boolean conditionType(Long conditionId, String conditionData, Long objId, Long dataid, SimpleEmployee user) {
        dataDao.getDataByDataId(user.getTenantKey(), dataid);
        String sqlWhere = "";
        if (Util.getLongValue(conditionId, 0L) > 0) {
            sqlWhere = getConditionSql(conditionId, user);
        } else {
            String vPreFix = "ebdf_data.";
            sqlWhere = conditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
                    new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
                    }.getType()), user.getTenantKey(), vPreFix, new HashMap<>());
        }
        String tableName = "ebdf_data";
        String sql = "select 1 from " + tableName + " where id =" + dataid + sqlWhere;
        List<Map<String, Object>> maps = objDao.executeSql(sql);
        return maps.size() != 0;
    }

    /**
     * 拼接sql条件
     *
     * @param conditionId 条件
     * @param user        用户信息
     * @return String
     */
    public String getConditionSql(Long conditionId, SimpleEmployee user) {
        ConditionEditor conditionalEditor = conditionEditorService.getById(conditionId, user);
        if (conditionalEditor == null) {
            return "";
        }
        if (!StringUtils.isEmpty(conditionalEditor.getConditionsql())) {
            String conditionSql = this.handleDefaultSql(conditionalEditor.getConditionsql(), user);
            return " and " + conditionSql;
        }
        return "";
    }

    public String handleDefaultSql(String defaultsql, SimpleEmployee user) {

        String userid = String.valueOf(user.getEmployeeId());

        // 用户所在部门
        String userdepartmentid = String.valueOf(user.getDepartment().getId());
        String subDepIds = userdepartmentid;

        // 当前日期和时间
        String currentdate = DateUtils.getCurrentDateString();
        String currenttime = DateUtils.getCurrentTimeString();


        if (defaultsql.indexOf("$") > -1) {
            int beginIndex = defaultsql.indexOf("$");
            while (beginIndex > -1) {
                int endIndex = defaultsql.indexOf("$", beginIndex + 1);
                int nextIndex = 0;
                if (endIndex > -1) {
                    String substring = defaultsql.substring(beginIndex + 1, endIndex);
                    boolean isreplaced = true;
                    if (substring.equalsIgnoreCase("UserId")) {
                        defaultsql = defaultsql.replace("$" + substring + "$", userid);
                        nextIndex = "UserId".length() - userid.length();
                    } else if (substring.equalsIgnoreCase("DepartmentId")) {
                        defaultsql = defaultsql.replace("$" + substring + "$", userdepartmentid);
                        nextIndex = "DepartmentId".length() - userdepartmentid.length();
                    }else if (substring.equalsIgnoreCase("AllDepartmentId")){
                        subDepIds = this.getDepartmentTreeStr(subDepIds, user.getTenantKey());
                        if(subDepIds.equals("")){
                            subDepIds = userdepartmentid;
                        }else{
                            if(subDepIds.endsWith(",")){
                                subDepIds = subDepIds.substring(0,subDepIds.length()-1);
                            }
                            subDepIds = userdepartmentid + ","+subDepIds;
                        }
                        defaultsql = defaultsql.replace("$" + substring + "$", subDepIds);
                        nextIndex = "AllDepartmentId".length() - subDepIds.length();
                    } else if (substring.equalsIgnoreCase("date")) {
                        defaultsql = defaultsql.replace("$" + substring + "$", currentdate);
                        nextIndex = "date".length() - currentdate.length();
                    } else if (substring.equalsIgnoreCase("time")) {
                        defaultsql = defaultsql.replace("$" + substring + "$", currenttime);
                        nextIndex = "time".length() - currenttime.length();
                    } else if (substring.equalsIgnoreCase("DateTime")) {
                        String datetime = currentdate + " " + currenttime;
                        defaultsql = defaultsql.replace("$" + substring + "$", datetime);
                        nextIndex = "DateTime".length() - datetime.length();
                    } else if (substring.equalsIgnoreCase("WorkCode")) {
                        String workcode = "workcode";
                        defaultsql = defaultsql.replace("$" + substring + "$", workcode);
                        nextIndex = "WorkCode".length() - workcode.length();
                    } else {
                        isreplaced = false;
                    }
                    if (nextIndex == 0) {
                        if (isreplaced) {
                            beginIndex = defaultsql.indexOf("$", endIndex - 2);
                        } else {
                            beginIndex = defaultsql.indexOf("$", endIndex + 1);
                        }
                    } else {
                        beginIndex = defaultsql.indexOf("$", endIndex - nextIndex - 1);
                    }
                } else {
                    break;
                }
            }
        }


        return defaultsql;
    }

    public String getDepartmentTreeStr(String departmentId, String tenantKey) {
        String str = "";
        List<Map<String, Object>> list = conditionEditorDao.executeHrmDeptSql(tenantKey, departmentId);
        for (Map<String, Object> map : list) {
            String id = StringUtils.toString(map.get("id"));
            str = str + id + ",";
            str += this.getDepartmentTreeStr(id, tenantKey);
        }
        return str;
    }

    /**
     * 得到简单权限值
     *
     * @param assPermission 权限点
     * @param dataId        数据id
     * @param user          用户
     * @return boolean
     */
    public boolean SimpleTypePermission(AssociationPermission assPermission, Long dataId, SimpleEmployee user) {
        SimpleBaseRight simpleBaseRight = new SimpleBaseRight(assPermission.getRelation(), assPermission.getOrgType(), assPermission.getOrgId(), user, assPermission.getContainExtra(), dataId, assPermission.getMaxShowlevel(), assPermission.getMinShowlevel(),
                assPermission.getJobLevel(), assPermission.getJobLevelText(), assPermission.getOrgVirtualType(), assPermission.getOrgTypeName(), assPermission.getRoleLevel());
        return baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
    }

    //---------------------------------------------------------关联数据来源-----------------------------------------------------------------

    /**
     * 关联数据来源处理dto转entity
     *
     * @param dataAssociationRequest 请求数据
     * @param dataAssociation        实体数据
     */
    public void dataSourceHander(DataAssociationRequest dataAssociationRequest, DataAssociation dataAssociation, SimpleEmployee user) {
        if (!Util.isEmpty(dataAssociationRequest.getId())) {
            dataAssociation.setId(Util.getLongValue(dataAssociationRequest.getId()));
        }
        dataAssociation.setObjId(Util.getLongValue(dataAssociationRequest.getObjId()));
        dataAssociation.setIsOpen(dataAssociationRequest.isOpen() ? "1" : "0");
        dataAssociation.setIsDefault(dataAssociationRequest.isDefaultAss() ? "1" : "0");

        // 数据来源
        Map<String, Object> dataSource = dataAssociationRequest.getDataSource();
        // 来源页面类型  页面ID
        Object page = dataSource.get("page");
        if (page instanceof Map) {
            Map<String, Object> pageTemp = (Map<String, Object>) page;
            dataAssociation.setPageType(Util.null2String(pageTemp.get("pageType")));
            dataAssociation.setPageId(Util.null2String(pageTemp.get("pageId")));
            //新建的数据关联，将数据源名称存入；
            dataAssociation.setDataSourcePageName(Util.null2String(pageTemp.get("pageName")));
            //页面类型为LAYOUT，即新型页面时
            if ("LAYOUT".equals(Util.null2String(pageTemp.get("pageType")))) {
                dataAssociation.setPageViewType(Util.getIntValue(Util.null2String(pageTemp.get("pageViewType"))));
            }
            if (!"".equals(Util.null2String(pageTemp.get("appid")))) {
                dataAssociation.setAppId(Util.getLongValue(Util.null2String(pageTemp.get("appid"))));
            }
        }

        //PC端布局id
        dataAssociationUtil.handlePCorMobileLayoutId(dataSource.get("selectLayout"), dataAssociation, "selectLayout");
        //移动端布局id
        dataAssociationUtil.handlePCorMobileLayoutId(dataSource.get("selectMobileLayout"), dataAssociation, "selectMobileLayout");


        // 参数列表 [OBJ/Date/FormFields]
        List<Map<String, Object>> params = (List<Map<String, Object>>) dataSource.get("params");
        ArrayList<AssociationParams> associationParamsList = new ArrayList<>();
        for (Map<String, Object> param : params) {
            AssociationParams associationParams = new AssociationParams();
            associationParams.setCreateTime(new Timestamp(System.currentTimeMillis()));
            associationParams.setCreator(user.getEmployeeId());
            associationParams.setTenantKey(user.getTenantKey());
            associationParams.setDeleteType(0);
            associationParams.setId(IdGenerator.generate());
            String type = (String) param.get("type");
            String value = "";
            String name = "";
            //判断nameType
            String nameType = (String) param.get("nameType");
            if("FORMFIELDS".equals(nameType)){
                Map<String, String> nameMap = (Map<String, String>) param.get("name");
                name = nameMap.get("id");
            }else{
                name = (String) param.get("name");
            }
            // 如果是表单字段，则获取key;
            if ("FORMFIELDS".equals(type)) {
                if (param.get("value") instanceof Map) {
                    Map<String, String> formfieldsvalue = (Map<String, String>) param.get("value");
                    value = formfieldsvalue.get("id");
                } else {
                    value = (String) param.get("value");
                }
            } else if ("DataList".equals(type)) {
                // 相关列表中建模列表数据关联处置；
                String name1 = "";
                if (param.get("value") instanceof Map) {
                    Map<String, String> formfieldsvalue = (Map<String, String>) param.get("value");
                    value = formfieldsvalue.get("id");
                    name1 = formfieldsvalue.get("name");
                } else {
                    value = (String) param.get("value");
                }

                if (!"".equalsIgnoreCase(name1)) {
                    value += "_" + name1;
                }
            } else if ("approval".equals(type)) {
                //审批组件,存json；
                Object approval = param.get("value");
                value = JSONObject.toJSONString(approval);
            } else {
                value = StringUtils.toString(param.get("value")).trim();
            }
            associationParams.setNameType(nameType);
            associationParams.setName(name);
            associationParams.setValueType(type);
            associationParams.setValue(value);
            associationParamsList.add(associationParams);
        }
        dataAssociation.setAssociationParamsList(associationParamsList);
    }


    public void dataSource2request(DataAssociationRequest dataAssociationRequest, DataAssociation dataAssociation, SimpleEmployee user) {

    }
}
