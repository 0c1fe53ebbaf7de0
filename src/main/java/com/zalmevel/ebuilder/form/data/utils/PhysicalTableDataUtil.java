/*
 * Builds display names for rows of physical-table form objects, resolves multi-select browser
 * field values to their display text, checks delete rights, and does table upkeep (periodic repair
 * and batch-id columns). Naming reads the object's naming template and parses it with Jsoup. Field
 * placeholders go to PhysicalTableRefactorDataNameCmd together with the row's column map and the
 * ids of encrypted fields, and system variables are resolved last. When templating is off, a
 * default name is built from the show name, the user name and the current timestamp. The
 * maintenance methods share EbCache flags, so repeat calls within a flag's lifetime do nothing.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.browser.util.FormBrowserUtil;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.security.json.JSONObject;
import com.zalmevel.ebuilder.form.base.cmd.physicaltable.PhysicalTableRefactorDataNameCmd;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjSystemFieldInitDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableRightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.SystemFieldInitializeEnum;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose only state is the injected collaborators, so one instance serves all
 * tenants and threads; per-object and per-tenant state lives in EbCache or the database.
 */
@Component
public class PhysicalTableDataUtil {

    private static final Logger log = LoggerFactory.getLogger(PhysicalTableDataUtil.class);

    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ObjService objService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PermissionUtils permissionUtils;
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    EBFormBrowserApiService ebFormBrowserApiService;
    @Autowired
    private DataSqlUtil dataSqlUtil;
    @Autowired
    private EbCache ebCache;
    @Autowired
    private DistributionLockInterface distributionLock;
    @Autowired
    private FieldPublicDao  fieldPublicDao;
    @Autowired
    private PhysicalTableRefactorDataNameCmd physicalTableRefactorDataNameCmd;
    @Autowired
    private ObjSystemFieldInitDao objSystemFieldInitDao;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;


    /**
     * Loads the physical record by its form table id, fetches that row's column values from the
     * multi-physical component, then delegates with an empty paramName and no otherParams. With no
     * user-supplied name, the full template (or the default name) is produced.
     */
    public String generateDataName(Obj obj, Long dataId, SimpleEmployee emp) {
        PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
        Map<String, Object> dataMap = ebFormMultiPhysicalDataComponent.getDataByFormDataId(obj.getTableName(), physicalData.getFormDataId(), obj);
        return generateDataName(obj, physicalData, "", dataMap, emp, null);
    }

    /**
     * Returns a map from physical record id to generated name. When templating is enabled and
     * dnEdit is 1, records whose dnFirst is 1 are left out of the map entirely, so callers must
     * treat a missing key as "keep the current name".
     */
    public Map<Long, String> batchGenerateDataName(Obj obj, List<PhysicalData> physicalDatas,Map<Long,Map<String, Object>> dataMaps, SimpleEmployee emp) {

        Map<Long, String> result = new HashMap<>();
        String name = obj.getShowName();
        // Templating applies only when dnEnable is the string "1" and the template is non-empty;
        // every other case takes the per-record fallback branch at the end.
        if (StringUtils.toString(obj.getDnEnable()).equals("1") && !"".equals(StringUtils.toString(obj.getDnTemplate()))){
            Map<String,String> fieldColumnMap = physicalTableUtil.getFieldsIdToNameMap(Long.valueOf(obj.getFormId()),emp);
            List<Map<String, Object>> fields = fieldPublicDao.getAllFieldsByObjIdMap(obj.getId(), emp);
            int dnEdit = 0;
            if(Util.isNotEmpty(obj.getDnEdit())){
                dnEdit = obj.getDnEdit();
            }
            Set<Long> userIds = new HashSet<>();
            List<Long> creators = physicalDatas.stream().map(PhysicalData::getCreator).collect(Collectors.toList());
            List<Long> updaters = physicalDatas.stream().map(PhysicalData::getUpdater).collect(Collectors.toList());
            userIds.addAll(creators);
            userIds.addAll(updaters);
            userIds = userIds.stream().filter(userId -> Objects.nonNull(userId) && userId > 0).collect(Collectors.toSet());
            Map<Long,String> userMap = new HashMap<>();
            if(!CollectionUtils.isEmpty(userIds)){
                List<Map<String,Object>> usrs =  new ArrayList<>();
                List<Long> userIdList = new ArrayList<>(userIds);
                List<List<Long>> partition = Lists.partition(userIdList, 900);
                partition.forEach(tempUserList -> {
                    usrs.addAll( Optional.ofNullable(dataDao.getUserNames(tempUserList, emp.getTenantKey())).orElse(new ArrayList<>()));
                });
                userMap = usrs.stream().collect(Collectors.toMap(p -> Util.getLongValue(Util.null2String(p.get("id"))), p -> Util.null2String(p.get("userName"))));
            }
            PhysicalTableRefactorDataNameCmd.FieldMapEntity fieldMapEntity = physicalTableRefactorDataNameCmd.getFieldMapEntity(emp,obj);

            // `name` is reassigned from the template on each pass, so no substitution carries over
            // from one record to the next.
            for(PhysicalData physicalData:physicalDatas) {
                if(dnEdit == 1){
                    // Unboxes getDnFirst(), so each record reaching this check under dnEdit 1 must
                    // carry a non-null dnFirst.
                    boolean dnFirst = 1 == physicalData.getDnFirst();
                    if(dnFirst){
                        continue;
                    }
                }
                // A record with no entry in dataMaps gets an empty map, so its field placeholders
                // resolve with no column values instead of failing.
                Map<String,Object> dataMap = Optional.ofNullable(dataMaps.get(physicalData.getFormDataId())).orElse(new HashMap<>());

                name = obj.getDnTemplate();
                Document document = Jsoup.parse(name);
                // Keeps only the first element inside the parsed body. The template must parse to
                // at least one element, and any text outside that first element is dropped.
                name = document.body().child(0).toString();
                name = ObjUtil.removeContenteditable(name);
                // Only templates that hold the placeholder marker and a closing anchor go through
                // field substitution; otherwise the text falls straight through to system-variable
                // parsing.
                if (name.contains(ObjUtil.dn_prefixContainsStr)&&name.contains("</a>")) {
                    Map<String,String> fieldIdToDbName = new HashMap<>();
                    for (Map<String, Object> map : fields) {
                        String number = StringUtils.toString(map.get("number"));
                        String componentkey = StringUtils.toString(map.get("component_key"));
                        if("0".equals(number)){
                            fieldIdToDbName.put(StringUtils.toString(map.get("id")),StringUtils.toString(map.get("name")));
                        }else{
                            fieldIdToDbName.put(StringUtils.toString(map.get("id")),fieldColumnMap.get(StringUtils.toString(map.get("id")))+"/"+componentkey);
                        }
                    }
                    Pattern r = Pattern.compile(ObjUtil.dn_pattern);
                    Matcher m = r.matcher(name);
                    Map<String,String> toReplaceMap = new HashMap<>();
                    // Each match maps its full matched text to the field id, which is the text
                    // before the first double quote once the prefix is removed. For example, a
                    // remainder of `123" ...` gives field id "123".
                    while (m.find()) {
                        String s = m.group();
                        String s1 = s.replaceAll(ObjUtil.dn_prefixStr, "");
                        //双引号前边就是fieldId
                        int n = s1.indexOf("\"");
                        String fieldId = s1.substring(0, n);
                        toReplaceMap.put(s, fieldId);
                    }

                    // Looks up which referenced fields are encrypted so getDataName can treat
                    // their values accordingly; it stays an empty list when the template
                    // references no fields.
                    List<Long> encryptFieldIds = new ArrayList<>();
                    if (Util.isNotEmpty(toReplaceMap)) {
                        List<Long> allFields = toReplaceMap.values().stream().filter(Objects::nonNull).map(Util::getLongValue).collect(Collectors.toList());
                        encryptFieldIds = encryptHelper.getEncryptFieldIds(emp.getTenantKey(), allFields);
                    }
                    JSONObject.fromObject(physicalData);
                    name = physicalTableRefactorDataNameCmd.getDataName(physicalData, name, dataMap, toReplaceMap, encryptFieldIds, obj, emp,fieldMapEntity);
                }
                // System variables are parsed after field substitution, so variables inside field
                // values are expanded too.
                name = SystemVariableParser.parse(name);
                result.put(physicalData.getId(),name);
            }
        }else {
            // Fallback per record: a non-empty stored name is kept; otherwise the name is the
            // trimmed show name, the user-name part from DataNameUtil, a space, and the first 16
            // characters of the current timestamp string.
            physicalDatas.forEach(data -> {
                String tempName = obj.getShowName();
                String paramName = data.getName();
                if (Util.isEmpty(paramName)) {
                    tempName = Util.null2String(tempName).trim() + DataNameUtil.dealUserNameWithSymbol("-", emp.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
                } else {
                    tempName = paramName;
                }
                // This second check only fires when the stored name was non-empty but Util.isEmpty
                // still treats the result as empty; it rebuilds the same default name.
                if (Util.isEmpty(tempName)) {
                    tempName = Util.null2String(obj.getShowName()).trim() + DataNameUtil.dealUserNameWithSymbol("-", emp.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
                }
                result.put(data.getId(), tempName);
            });
        }

        return result;
    }


    /**
     * Produces one record's name and updates physicalData.dnFirst as a side effect. otherParams
     * may carry "firstDataName", the name the record had before the edit, which is compared with
     * paramName to detect a manual rename. paramName must be non-null when templating is off,
     * because the branch below calls equals on it.
     */
    public String generateDataName(Obj obj, PhysicalData physicalData, String paramName, Map<String, Object> dataMap, SimpleEmployee emp, Map<String, Object> otherParams) {
        String name = obj.getShowName();
        // Resets the caller's dnFirst to 0; only the dnEdit branch below sets it back, so callers
        // persisting this object store 0 whenever manual editing does not apply.
        physicalData.setDnFirst(0);
        String isHiddenHeader = Util.null2String(obj.getIsHiddenHeader());
        if (StringUtils.toString(obj.getDnEnable()).equals("1") && !"".equals(StringUtils.toString(obj.getDnTemplate()))){
            physicalTableUtil.getFieldsIdToNameMap(Long.valueOf(obj.getFormId()),emp);

            name = obj.getDnTemplate();
            int dnEdit = 0;
            if(Util.isNotEmpty(obj.getDnEdit())){
                dnEdit = obj.getDnEdit();
            }
            String firstDataName = "";
            if(Util.isNotEmpty(otherParams))
            {
                firstDataName =  Util.null2String(otherParams.get("firstDataName"));
            }
            Long dataId = Util.getLongValue(Util.null2String(physicalData.getId()));
            // The stored dnFirst, not the one on the passed object, decides whether the record was
            // already renamed by hand.
            int dnFirst = physicalTableDataDao.getDnFirstById(dataId, emp.getTenantKey());
            // Manual renaming applies only when dnEdit is 1 and the header is not hidden
            // (isHiddenHeader is not "1").
            if(dnEdit == 1 && !"1".equals(isHiddenHeader)){

                paramName = Util.null2String(paramName);
                // If neither a new nor a previous name was supplied, both take the stored name.
                // They then compare equal, and the template is kept on first naming.
                if(Util.isEmpty(paramName) && Util.isEmpty(firstDataName) ){
                    paramName = Util.null2String(physicalTableDataDao.getPhysicalDataName(dataId,emp.getTenantKey()));
                    firstDataName = paramName;
                }
                // First naming: a paramName that differs from firstDataName, ignoring case,
                // replaces the template with the literal text. dnFirst becomes 1 either way, so
                // later calls take the other branch.
                if(dnFirst != 1){
                    if(!paramName.equalsIgnoreCase(firstDataName)){
                        //命名改变
                        int pIndex = name.indexOf(">")+1;
                        String nameEdit = name.substring(0, pIndex) + paramName + "</p>";
                        name = nameEdit;
                    }
                    dnFirst = 1;
                }else if (dnFirst == 1) {
                    //非第一次但是命名发生了变化
                    int pIndex = name.indexOf(">")+1;
                    String nameEdit = name.substring(0, pIndex) + paramName + "</p>";
                    name = nameEdit;
                }
                physicalData.setDnFirst(dnFirst);
            }
            Document document = Jsoup.parse(name);
            name = document.body().child(0).toString();
            name = ObjUtil.removeContenteditable(name);
            if (name.contains(ObjUtil.dn_prefixContainsStr)&&name.contains("</a>")) {

                Pattern r = Pattern.compile(ObjUtil.dn_pattern);
                Matcher m = r.matcher(name);

                Map<String,String> toReplaceMap = new HashMap<>();
                while (m.find()) {
                    String s = m.group();
                    String s1 = s.replaceAll(ObjUtil.dn_prefixStr, "");
                    //双引号前边就是fieldId
                    int n = s1.indexOf("\"");
                    String fieldId = s1.substring(0, n);
                    toReplaceMap.put(s, fieldId);
                }

                List<Long> encryptFieldIds = new ArrayList<>();
                if (Util.isNotEmpty(toReplaceMap)) {
                    List<Long> allFields = toReplaceMap.values().stream().filter(Objects::nonNull).map(Util::getLongValue).collect(Collectors.toList());
                    encryptFieldIds = encryptHelper.getEncryptFieldIds(emp.getTenantKey(), allFields);
                }
                JSONObject.fromObject(physicalData);
                // Wraps the row map so column lookups in getDataName match regardless of the
                // letter case the database returns.
                dataMap = EbuilderDBUtil.getCaseInsensitiveMap(dataMap);
                PhysicalTableRefactorDataNameCmd.FieldMapEntity fieldMapEntity = physicalTableRefactorDataNameCmd.getFieldMapEntity(emp,obj);
                name = physicalTableRefactorDataNameCmd.getDataName(physicalData, name, dataMap, toReplaceMap, encryptFieldIds, obj, emp,fieldMapEntity);
            }
            name = SystemVariableParser.parse(name);
        }else if(paramName.equals(""))
        {
            // Templating off and no name supplied: the default is the trimmed show name, the
            // user-name part, a space, and the first 16 characters of the current timestamp
            // string.
            name = Util.null2String(name).trim() + DataNameUtil.dealUserNameWithSymbol("-",emp.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
        }else {
            name = paramName;
        }
        // 兜底逻辑
        if (Util.isEmpty(name)) {
            name = Util.null2String(obj.getShowName()).trim() + DataNameUtil.dealUserNameWithSymbol("-",emp.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
        }
        // Strips all tags with a lazy match, so `<p>Order <b>7</b></p>` becomes "Order 7"; text
        // without '>' is returned as is.
        if(name.contains(">")){
            name = name.replaceAll("\\<.*?\\>","");
        }
        return name;
    }

    /**
     * 获取多选选择框字段值
     * @param dataId 数据id
     * @param fieldId 字段id
     */
    @Deprecated
    public String getMultiSelectValue(Long dataId, Long fieldId,  String tenantKey, Obj obj) {
        // Builds an employee that carries only the tenant key and delegates to the overload.
        SimpleEmployee simpleEmployee = new SimpleEmployee(tenantKey);
      return getMultiSelectValue(dataId, fieldId, obj, simpleEmployee);
    }

    /**
     * Reads the comma-separated ids stored in the field's column, asks the browser API for their
     * display entries, and joins the contents with commas. Returns "" when the field does not
     * exist or the browser returns no entries.
     */
    public String getMultiSelectValue(Long dataId, Long fieldId, Obj obj, SimpleEmployee user) {
        //获取字段型
        Field fieldInfo = fieldPublicDao.getFieldById(fieldId, user);
        if (Util.isEmpty(fieldInfo)) {
            return "";
        }
        String columnName = fieldInfo.getColumnName();
        String componentKey = fieldInfo.getComponentKey();
        Map<String, Object> dataByFormDataId = ebFormMultiPhysicalDataComponent.getDataByFormDataId(obj.getTableName(), dataId, obj);
        String browserDataIds = Util.null2String(dataByFormDataId.get(columnName));

        // An empty column value yields a list holding one empty string, not an empty list.
        List<String> fieldValueList = Arrays.stream(browserDataIds.split(",")).flatMap(s ->
                Arrays.stream(s.split(","))
        ).collect(Collectors.toList());
        Long formId = Util.getLongValue(obj.getFormId());
        FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
        fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
        fdBrowserDataDto.setComponentKey(componentKey);
        fdBrowserDataDto.setBrowserDataIds(fieldValueList);
        fdBrowserDataDto.setFormId(formId);
        fdBrowserDataDto.setRowId(Util.null2String(dataId));
        // HRM multi-select values store a parallel type column; each id is grouped under its type
        // by position before the browser lookup.
        if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
            Map<String, Object> browserCustomParam = new HashMap<>();
            Map<String, List<String>> dataTypeMap = new HashMap<>();
            String esot = Util.null2String(dataByFormDataId.get(AbsHrmComboSelectFieldService.buildTypeField(columnName)));
            AbsHrmComboSelectFieldService comboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager.buildFieldService(componentKey);
            // The formatted type list is paired by index with fieldValueList, so it must not have
            // more entries than there are ids. For example, types "a,b,a" with ids "1,2,3" give
            // {a:[1,3], b:[2]}.
            esot = comboSelectFieldService.formatTypes(Util.null2String(esot));
            for(int i=0;i<esot.split(",").length;i++){
                String key  = esot.split(",")[i];
                List tempList =  new ArrayList();
                if(dataTypeMap.containsKey(key)){
                    tempList = dataTypeMap.get(key);
                }
                tempList.add(fieldValueList.get(i));
                dataTypeMap.put(key,tempList);
            }
            browserCustomParam.put("dataType",dataTypeMap);
            fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);
            //组织架构
            BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
            // Sets the browser type from the component's config, or null when no config is found.
            fdBrowserDataDto.setBrowserType(Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType,null));
        }
        List<FormBrowserEntityDto> resultList = ebFormBrowserApiService.listBrowserDataByDto(fdBrowserDataDto,user);
        if (resultList.size() > 0) {
            String value = String.join(",", resultList.stream().map(x -> x.getContent())
                    .collect(Collectors.toList()));
            //处理级联下拉字段的值
            if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                // Cascade fields rebuild the value from the original id string and an
                // id-to-content map instead of the plain join. Collectors.toMap throws if the
                // browser returns the same id twice.
                Map<String, Object> idToValue = resultList.stream()
                        .collect(Collectors.toMap(x -> x.getId(), x -> x.getContent()));
                value = CascaderFieldServiceImpl.idMapToValue(browserDataIds, idToValue, componentKey);
            }
            return value;
        } else {
            return "";
        }
    }

    /**
     * The user must be a SimpleEmployee, since it is cast for every rights check. The check first
     * grants delete by data rights, then falls back to the object's specific permission key when
     * that key exists.
     */
    public boolean hasDeletePermission(User user, Obj obj, PhysicalData physicalData) {
        boolean canDelete = false;
        Long id = physicalData.getFormTableId();
        String flowStatus = Util.null2String(physicalData.getFlowStatus());
        String isFlow = Util.null2String(physicalData.getIsFlow());
        Long creator = physicalData.getCreator();
        String permissionId = obj.getPermissionId();
        permissionId = permissionUtils.getPermissionKey(permissionId);
        String tableName = "ebdf_data";

        // Workflow records (isFlow "1") whose flow status is "3" or "4" are checked only against
        // the workflow right with code "7". All other records need the object-wide right "3" or
        // the creator self-right on this row.
        if (isFlow.equals("1") && (flowStatus.equals("3") || flowStatus.equals("4"))) {
            canDelete = physicalTableRightSqlUtil.hasAllDataRight(obj.getId(), (SimpleEmployee) user, "7", "workflow");
        } else {
            //查全部数据权限或查自己的数据 并且数据为自己创建的
            canDelete = physicalTableRightSqlUtil.hasAllDataRight(obj.getId(), (SimpleEmployee) user, "3", "obj")
                    || dataSqlUtil.checkCreatorSelfRight(creator, obj.getId(), id, "3", (SimpleEmployee) user);
        }
        // The specific-permission check is queried only when the earlier checks denied deletion;
        // it is run against the fixed table "ebdf_data" with the record's form table id.
        if (!Util.isEmpty(permissionId) && !canDelete) {
            //专属权限检查
            if (permissSpecificService.hasPermissions(permissionId, id, tableName, "3", (SimpleEmployee) user, obj)) {
                canDelete = true;
            }
        }
        return canDelete;
    }

    /**
     * Maps a system field id to the matching value on the record: 1 name, 2 and 6 creator, 3 and 4
     * create/update time as "yyyy-MM-dd HH:mm:ss", 5 record id, 8 data status, 9 flow status, 10
     * current step, 15 classification. Any other id, or a missing date, gives "".
     */
    private String getSystemFieldValue(PhysicalData physicalData, Long fieldId) {
        String fieldValue = "";
        String id = StringUtils.toString(fieldId);
        if("1".equals(id.trim())) {
            fieldValue = StringUtils.toString(physicalData.getName());
        } else if ("2".equals(id.trim())) {
            fieldValue = StringUtils.toString(physicalData.getCreator());
        } else if ("3".equals(id.trim())) {
            Date date = physicalData.getCreateTime();
            if(Util.isEmpty(date)){
                return "";
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fieldValue = sdf.format(date);
        } else if ("5".equals(id.trim())) {
            fieldValue = Util.null2String(physicalData.getId());
        } else if ("4".equals(id.trim())) {
            Date date = physicalData.getUpdateTime();
            if(Util.isEmpty(date)){
                return "";
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fieldValue = sdf.format(date);
        } else if ("6".equals(id.trim())) {
            fieldValue = StringUtils.toString(physicalData.getCreator());
        } else if ("8".equals(id.trim())) {
            fieldValue = StringUtils.toString(physicalData.getDataStatus());
        } else if ("9".equals(id.trim())) {
            fieldValue = StringUtils.toString(physicalData.getFlowStatus());
        } else if ("10".equals(id.trim())) {
            fieldValue = StringUtils.toString(physicalData.getCurrentStep());
        } else if ("15".equals(id.trim())) {
            fieldValue = StringUtils.toString(physicalData.getClassification());
        }
        return fieldValue;
    }

    /**
     * Resolves the object from the record's objId to get its physical table name, then writes the
     * record to that table.
     */
    public void updatePhysicalData2Table(PhysicalData physicalData, String tenantKey) {
        Long objId = physicalData.getObjId();
        Obj obj = ObjPO.convert(objService.getById(objId,tenantKey,0), Obj.class);
        physicalTableDataDao.updatePhysicalData2Table(obj.getTableName(), physicalData);
    }

    /**
     * 定时修复物理表数据
     * @param obj
     */
    @Transactional(rollbackFor = Exception.class)
    public void periodicDataFix(Obj obj, SimpleEmployee employee, int hour){
        // Applies only to objects with table type "physical" and a non-empty table name.
        if (Util.isEmpty(obj) || !"physical".equals(obj.getTableType()) || Util.isEmpty(obj.getTableName())) {
            return;
        }

        // Throttles per object and tenant: while the cache flag set at the end exists, the method
        // returns without touching the table.
        Object o = ebCache.get(CacheKeyPrefixEnum.periodicDataFix.getKey(obj.getId()),"periodicDataFix:" + obj.getId() + employee.getTenantKey());
        if (Util.isNotEmpty(o)) {
            return;
        }

        String tableName = Util.null2String(obj.getTableName());
        // The lock key depends only on the table name, so runs for the same table are serialized
        // across tenants.
        String lockKey = "weaver" + "EBUILDER_FORM" + this.getClass().getName() + tableName;
        String tenantKey = Util.null2String(employee.getTenantKey());
        try {
            //尝试加锁。同一张表加锁,禁止被多个租户并发调用
            distributionLock.tryLock(lockKey);
            try {
                // When no rows need repair, the early return still releases the lock in finally
                // but skips setting the cache flag, so the next call checks the table again.
                Long repairNeededDataCount = physicalTableDataDao.getRepairNeededDataCount(tableName, tenantKey);
                if (Util.isEmpty(repairNeededDataCount) || repairNeededDataCount < 1) {
                    return;
                }
                // Physical records are repaired before table data, and both use the same tenant
                // key.
                physicalTableDataDao.dataRepairPhysicalData(obj, tenantKey);
                physicalTableDataDao.dataRepairTableData(obj, tenantKey);
            } catch (Exception ex) {
                log.error("periodicDataFix dataRepair:{}, ex:", tableName, ex);
            } finally {
                distributionLock.unLock(lockKey);
            }
        } catch (Exception e) {
            log.error("periodicDataFix getLock table:{}, ex:", tableName, e);
        }
        // The flag lifetime is hour * 60 * 60, for example 7200 for hour 2; it is stored whether
        // or not repair succeeded.
        ebCache.set(CacheKeyPrefixEnum.periodicDataFix.getKey(obj.getId()),"periodicDataFix:" + obj.getId() + employee.getTenantKey(),true,hour * 60 * 60);
    }

    /**
     * 给当前批次物理表数据添加批次号
     *
     * @param obj
     * @param physicalDatas
     * @param user
     * @param batchId
     * @param addOption     是否新增
     */
    public void setDataBatchId(Obj obj, List<PhysicalData> physicalDatas, SimpleEmployee user,
                                               Long batchId, boolean addOption) {
        //如果已经检查过了，不用再检查一遍
        String key = "checkDataBatchId:" + obj.getId();
        // The flag is keyed per object with no expiry set here, so the column check runs once per
        // object until the cache entry is removed.
        boolean checked = ebCache.containsKey(CacheKeyPrefixEnum.objDao.getKey(), key);

        if (!checked) {
            String tableName = obj.getTableName();
            List<SystemFieldInitializeEnum> batchIdCols = new ArrayList<>();
            batchIdCols.add(SystemFieldInitializeEnum.add_batch_id);
            batchIdCols.add(SystemFieldInitializeEnum.update_batch_id);
            List<String> colNames = batchIdCols.stream().map(SystemFieldInitializeEnum::getFieldName).collect(Collectors.toList());
            List<String> existSystemFields = objSystemFieldInitDao.queryExistSystemFields(tableName, colNames);

            // Both batch-id columns are added only when neither exists; if one of them is already
            // present, nothing is added.
            if (Util.isEmpty(existSystemFields)) {
                objSystemFieldInitDao.addColumns(tableName, batchIdCols);
                // oracle索引名称长度不能大于30，特殊处理下
                if (!ebuilderDBUtil.isOracle() || ("idx_" + tableName + "_" + SystemFieldInitializeEnum.update_batch_id.getFieldName()).length() <= 30) {
                    objSystemFieldInitDao.addIndexs(tableName, colNames);
                }
            }

            ebCache.set(CacheKeyPrefixEnum.objDao.getKey(), key, true);
        }

        // Only the in-memory records are stamped, with the add or update batch id depending on
        // addOption; persisting them is left to the caller.
        if (addOption) {
            physicalDatas.forEach(e -> e.setAddBatchId(batchId));
        } else {
            physicalDatas.forEach(e -> e.setUpdateBatchId(batchId));
        }
    }


}
