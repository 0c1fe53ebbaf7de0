/*
 * Creates, reads, updates and deletes virtual forms, and lists the apps, forms and fields a user
 * picks from when building one. Each virtual form joins two source objects, objid1 and objid2,
 * through pairs of join fields. A virtual form shares its id with an Obj row whose table type is
 * "virtual", so add and update write both records and keep the name and show name equal. Join
 * fields are stored as their own rows, keyed by the virtual form id and tenant, and getById reads
 * them back with encrypted fields blanked. getAppForms and getObjFields feed the pickers: the
 * first groups non-virtual objects under the apps from the app RPC, the second returns each source
 * object's fields plus fixed system fields, shaped for the requested use.
 */
package com.zalmevel.ebuilder.form.base.service.impl.obj.virtualform;

import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormJoinfieldDao;
import com.zalmevel.ebuilder.form.base.entity.app.AppFormInfo;
import com.zalmevel.ebuilder.form.base.entity.app.AppInfo;
import com.zalmevel.ebuilder.form.base.entity.obj.JoinFieldsVo;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjFields;
import com.zalmevel.ebuilder.form.base.entity.obj.VirtualFormVo;
import com.zalmevel.ebuilder.form.base.request.obj.ObjFieldRequest;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.obj.virtualform.VirtualFormService;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.VirtualformJoinfield;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderDataRemoteRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.teams.etform.base.query.IdName;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 虚拟表单service实现
 */
@Service
public class VirtualFormServiceImpl implements VirtualFormService {
    private static Logger logger = LoggerFactory.getLogger(VirtualFormServiceImpl.class);

    @Autowired
    private VirtualFormDao virtualFormDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private ConditionEditorService conditionEditorService;
    @Autowired
    private AppRestRPCService appRest;
    @Autowired
    private VirtualFormJoinfieldDao virtualFormJoinfieldDao;
    @Autowired
    private FieldService fieldService;
    @Autowired
    private ObjService objService;
    /**
     * Bound by bean name; getObjFields calls it on every field map, system fields included, using
     * the reduced employee that method builds.
     */
    @Qualifier("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
    @Autowired
    private FilterDefaultSetService filterDefaultSetService;
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    /**
     * Reports which field ids are encrypted; getById uses it to blank encrypted join fields and
     * getObjFields to drop them from picker lists.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private BaseEnvInfoService baseEnvInfoService;
    /**
     * Used only for the duplicate-name check that add and update run before any write.
     */
    @Autowired
    private EbuilderDataRemoteRPCService ebuilderDataRemoteService;

    /**
     * Returns a map with three keys: "virtualform" (the form and its two sources as id strings),
     * "joinfields" (one entry per join pair) and "hasEncryptJoinField".
     */
    @Override
    public Map<String, Object> getById(User user, Long id) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        //虚拟表单vf
        Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), id);
        // Names of both source objects come from one call; each row's "id" and "name" go into a
        // lookup that supplies the "content" labels below.
        List<Map<Long, String>> objList = virtualFormJoinfieldDao.getObjNameByIds(Arrays.asList(virtualform.getObjid1(), virtualform.getObjid2()));
        Map<String, String> objIdToNameMap = new HashMap<>();
        for (Map<Long, String> obj : objList) {
            objIdToNameMap.put(obj.get("id"), obj.get("name"));
        }
        Map<String, Object> virtualformMap = new HashMap<>();
        virtualformMap.put("extendObjid", StringUtils.toString(virtualform.getExtendObjid()));
        virtualformMap.put("id", StringUtils.toString(virtualform.getId()));
        virtualformMap.put("name", virtualform.getName());

        // Each source is sent as an {id, content} pair with the id as a string; content is null
        // when the lookup has no entry for that id.
        virtualformMap.put("objid1", MapUtil.constructMap(new Object[]{"id", StringUtils.toString(virtualform.getObjid1()), "content",
                objIdToNameMap.get(StringUtils.toString(virtualform.getObjid1()))}));
        virtualformMap.put("objid2", MapUtil.constructMap(new Object[]{"id",
                StringUtils.toString(virtualform.getObjid2()), "content",
                objIdToNameMap.get(StringUtils.toString(virtualform.getObjid2()))}));
        virtualformMap.put("joinType", virtualform.getJoinType());
        resultMap.put("virtualform", virtualformMap);

        List<Map<Long, String>> fieldList = virtualFormJoinfieldDao.getFieldNameByVirtualformId(virtualform.getId());
        Map<String, String> fieldIdToNameMap = new HashMap<>();
        for (Map<Long, String> field : fieldList) {
            fieldIdToNameMap.put(field.get("id"), field.get("show_name"));
        }
        List<Long> joinFieldIds = new ArrayList<>();
        List<VirtualformJoinfield> joinfields = virtualFormJoinfieldDao.getByVirtualformId(user.getTenantKey(), virtualform.getId());
        // Ids from both sides of every join pair go into one list, so the encryption check takes a
        // single call.
        joinFieldIds.addAll(joinfields.stream().map(VirtualformJoinfield::getFieldid1).collect(Collectors.toList()));
        joinFieldIds.addAll(joinfields.stream().map(VirtualformJoinfield::getFieldid2).collect(Collectors.toList()));
        List<Long> encryptFieldIds = new ArrayList<>();
        // 获取加密字段
        if (Util.isNotEmpty(joinFieldIds)) {
            encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), joinFieldIds);
        }
        List<Map<String, Object>> joinfieldsMap = new ArrayList<>();
        for (VirtualformJoinfield virtualformJoinfield : joinfields) {
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("id", StringUtils.toString(virtualformJoinfield.getId()));
            // An encrypted field keeps its pair entry but its id becomes an empty string; e.g.
            // with fieldid1 10 encrypted and fieldid2 20 not, the entry holds field1 "" and field2
            // "20".
            fieldMap.put("field1", encryptFieldIds.contains(virtualformJoinfield.getFieldid1()) ? "" : StringUtils.toString(virtualformJoinfield.getFieldid1()));
            fieldMap.put("field2", encryptFieldIds.contains(virtualformJoinfield.getFieldid2()) ? "" : StringUtils.toString(virtualformJoinfield.getFieldid2()));
            joinfieldsMap.add(fieldMap);
        }
        resultMap.put("joinfields", joinfieldsMap);
        // True when any field on either side of any join pair is encrypted.
        resultMap.put("hasEncryptJoinField", !encryptFieldIds.isEmpty());
        return resultMap;
    }

    /**
     * Saves an edited virtual form in this order: name check, virtual form row, its Obj row, then
     * the join fields.
     */
    @Override
    public void update(VirtualFormVo virtualFormVo, SimpleEmployee user) {
        Virtualform virtualform = virtualFormVo.getVirtualform();
        // The form's own id goes to checkObExists here, whereas add passes null; a reported clash
        // throws before anything is written.
        if (ebuilderDataRemoteService.checkObExists(user.getTenantKey(), virtualform.getId(), virtualFormVo.getAppid(),
                virtualform.getName())) {
            throw new AppException("已存在相同名称的表");
        }
        // The Obj row has the same id as the virtual form; only its name, show name and update
        // time are written, so both names stay equal to the form's name.
        virtualform.setUpdateTime(DateUtils.getCurrentTimestamp());
        virtualFormDao.update(virtualform);
        Obj obj = new Obj();
        obj.setId(virtualform.getId());
        obj.setUpdateTime(DateUtils.getCurrentTimestamp());
        obj.setName(virtualform.getName());
        obj.setShowName(virtualform.getName());
        virtualFormDao.updateObj(obj);

        List<VirtualformJoinfield> joinfields = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        // Each submitted pair takes objid1 and objid2 from the virtual form itself, not from the
        // request pair.
        for (JoinFieldsVo joinFieldsVo : virtualFormVo.getJoinfields()) {
            VirtualformJoinfield virtualformJoinfield = new VirtualformJoinfield();
            virtualformJoinfield.setObjid1(virtualform.getObjid1());
            virtualformJoinfield.setFieldid1(joinFieldsVo.getField1());
            virtualformJoinfield.setObjid2(virtualform.getObjid2());
            virtualformJoinfield.setFieldid2(joinFieldsVo.getField2());
            // A positive id marks an existing row, which is updated in place; a missing or
            // non-positive id marks a new row, which gets a generated id and creation fields and
            // is queued for one batch insert.
            if (!StringUtils.isEmpty(joinFieldsVo.getId()) && joinFieldsVo.getId() > 0) {
                virtualformJoinfield.setId(joinFieldsVo.getId());
                virtualformJoinfield.setUpdateTime(DateUtils.getCurrentTimestamp());
                virtualFormJoinfieldDao.update(virtualformJoinfield);
            } else {
                virtualformJoinfield.setId(IdGenerator.generate());
                virtualformJoinfield.setVirtualformId(virtualform.getId());
                virtualformJoinfield.setTenantKey(user.getTenantKey());
                virtualformJoinfield.setCreator(user.getEmployeeId());
                virtualformJoinfield.setCreateTime(DateUtils.getCurrentTimestamp());
                joinfields.add(virtualformJoinfield);
            }
            // Ids of updated and new rows are both collected, so the list holds every join field
            // the request ends up with.
            ids.add(virtualformJoinfield.getId());
        }
        if (joinfields.size() > 0) {
            virtualFormJoinfieldDao.addList(joinfields);
        }
        // The delete takes the collected ids, scoped to this form and tenant; with no submitted
        // join fields the list is empty, the call is skipped and stored join fields stay as they
        // are.
        if (ids.size() > 0) {
            virtualFormJoinfieldDao.batchDeleteNotIn(ids, virtualform.getId(), user.getTenantKey());
        }
    }

    /**
     * Creates the Obj row, then the virtual form, then its join fields and a default list, and
     * returns the id of that list, not the id of the form.
     */
    @Override
    public Long add(VirtualFormVo virtualFormVo, SimpleEmployee user, TPSearchDto tpSearchDto) {
        Virtualform virtualform = virtualFormVo.getVirtualform();
        // null is passed as the id because the form does not exist yet; a reported clash throws
        // before any write.
        if (ebuilderDataRemoteService.checkObExists(user.getTenantKey(), null, virtualFormVo.getAppid(),
                virtualform.getName())) {
            throw new AppException("已存在相同名称的表");
        }
        // One generated id serves as both the Obj id and the virtual form id.
        Long id = IdGenerator.generate();
        Obj obj = new Obj();
        obj.setId(id);
        obj.setAppId(virtualFormVo.getAppid());
        obj.setName(virtualform.getName());
        obj.setTableType("virtual");
        obj.setGroupId(virtualFormVo.getGroupId());
        obj.setShowName(virtualform.getName());
        obj.setTenantKey(user.getTenantKey());
        obj.setCreator(user.getEmployeeId());
        // New objects start with order 0 and status 0.
        obj.setOrder(0);
        obj.setStatus((byte) 0);
        obj.setCreateTime(DateUtils.getCurrentTimestamp());
        obj.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        // The public-right flag is set only when the deploy environment is "public"; a null
        // environment becomes an empty string and leaves the flag unset.
        if (Util.null2String(baseEnvInfoService.getDeployEnv()).equals("public")) {
            obj.setPublicRightTable(1);
        }
        // The table name passes the SQL check before the first insert.
        SecurityUtil.sqlCheck(obj.getTableName());
        objDao.insertSelective(obj);
        // Creation time, creator and tenant are copied from the Obj, so both rows carry the same
        // values.
        virtualform.setId(id);
        virtualform.setCreateTime(obj.getCreateTime());
        virtualform.setCreator(obj.getCreator());
        virtualform.setTenantKey(obj.getTenantKey());
        virtualFormDao.add(virtualform);
        List<VirtualformJoinfield> joinfields = new ArrayList<>();
        // Unlike update, every pair is new here and gets a fresh id and creation fields.
        for (JoinFieldsVo joinFieldsVo : virtualFormVo.getJoinfields()) {
            VirtualformJoinfield virtualformJoinfield = new VirtualformJoinfield();
            virtualformJoinfield.setObjid1(virtualform.getObjid1());
            virtualformJoinfield.setFieldid1(joinFieldsVo.getField1());
            virtualformJoinfield.setObjid2(virtualform.getObjid2());
            virtualformJoinfield.setFieldid2(joinFieldsVo.getField2());
            virtualformJoinfield.setId(IdGenerator.generate());
            virtualformJoinfield.setVirtualformId(virtualform.getId());
            virtualformJoinfield.setTenantKey(user.getTenantKey());
            virtualformJoinfield.setCreator(user.getEmployeeId());
            virtualformJoinfield.setCreateTime(DateUtils.getCurrentTimestamp());
            joinfields.add(virtualformJoinfield);
        }
        if (joinfields.size() > 0) {
            virtualFormJoinfieldDao.addList(joinfields);
        }
        // obj创建后系统自动创建一个默认列表
        com.zalmevel.ebuilder.form.common.entity.list.List list = objService.createDefaultList(obj.getId(), obj.getName(), user,
                tpSearchDto);
        // 将两个源表的字段同步到默认列表
        List<Field> fields1 = fieldService.getSyncedFieldsWithOutDelete(user, virtualform.getObjid1());
        List<Field> fields2 = fieldService.getSyncedFieldsWithOutDelete(user, virtualform.getObjid2());
        // fields2 is appended to fields1 in place, so the default list receives objid1's fields
        // first, then objid2's.
        fields1.addAll(fields2);
        // The default list made above must already exist for this sync, and its id is what add
        // returns.
        objService.syncDefaultList(obj.getId(), user, fields1);
        return list.getId();
    }

    /**
     * Deletes by id within the caller's tenant, through the virtual form DAO alone.
     */
    @Override
    public void delete(Long id, SimpleEmployee user) {
        virtualFormDao.delete(id, user.getTenantKey());
    }

    /**
     * Builds a two-level tree: each app from the app RPC becomes a non-leaf node whose children
     * are that app's non-virtual objects; apps with no objects are dropped from the result.
     */
    @Override
    public Map<String, Object> getAppForms(User user, TPSearchDto tpSearchDto) {
        Map<String, Object> appForms = new HashMap<>();
        List<AppInfo> appInfosList = new ArrayList<>();
        List<Long> appIds = new ArrayList<>();
        List<AppEntity> appsList = null;
        // A failing RPC is logged and swallowed; appsList stays null and the result holds an empty
        // "appForms" list.
        try {
            appsList = (List) appRest.list().getData();
        } catch (Exception e) {
            logger.error("appRest.list().getData()<<<" + e.getMessage()
                    + "," + ExceptionUtils.getStackTrace(e), e);
        }
        // With no apps, no object query is made.
        if (appsList != null && appsList.size() > 0) {
            for (AppEntity appEntity : appsList) {
                AppInfo appInfo = new AppInfo();
                appInfo.setId(appEntity.getId());
                appInfo.setContent(appEntity.getName());
                appInfo.setTitle(appEntity.getName());
                appInfo.setLeaf(false);
                appInfosList.add(appInfo);
                appIds.add(appEntity.getId());
            }
            String tenantKey = user.getTenantKey();
            // One query fetches objects for all apps; the nested loop below then matches them to
            // apps by id, costing apps times objects comparisons.
            List<Obj> objsList = objDao.getObjsListWithOutVirtual(tenantKey, appIds, tpSearchDto);
            for (AppInfo appInfo : appInfosList) {
                List<AppFormInfo> res = new ArrayList<>();
                for (Obj obj : objsList) {
                    // Comparing longValue avoids comparing two Long boxes by reference.
                    if (obj.getAppId().longValue() == appInfo.getId().longValue()) {
                        AppFormInfo appFormInfo = new AppFormInfo();
                        appFormInfo.setId(obj.getId());
                        appFormInfo.setContent(obj.getName());
                        res.add(appFormInfo);
                    }
                }
                appInfo.setChildren(res);
            }
        }
        List<AppInfo> resultAppInfosList = new ArrayList<>();
        for (AppInfo appinfo : appInfosList) {
            // Every node has children set at this point, because nodes are only created inside the
            // branch that sets them.
            if (appinfo.getChildren().size() > 0) {
                resultAppInfosList.add(appinfo);
            }
        }
        appForms.put("appForms", resultAppInfosList);
        return appForms;
    }

    /**
     * Returns one non-leaf node per source object of the virtual form, each with a child list of
     * field maps whose content depends on the request type: filter, search, quickSearch, order,
     * condition or any other value.
     */
    @Override
    public List<ObjFields> getObjFields(ObjFieldRequest objFieldRequest, SimpleEmployee user) {
        List<ObjFields> objFieldsList = new ArrayList<>();
        Long virtualObjId = objFieldRequest.getObjId();
        String type = objFieldRequest.getType();
        Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), virtualObjId);
        // Both source ids are joined with a comma, e.g. ids 11 and 22 give "11,22".
        String objIds = virtualform.getObjid1() + "," + virtualform.getObjid2();
        List<IdName> objShowNames = objDao.getObjShowNames(objIds);
        // A new SimpleEmployee carrying only tenant key, employee id (as its id) and user id is
        // built once and passed to the condition and default-set services.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(user.getTenantKey());
        simpleEmployee.setId(user.getEmployeeId());
        simpleEmployee.setUserId(user.getUserId());
        for (IdName objShowName : objShowNames) {
            ObjFields objField = new ObjFields();
            Long objId = objShowName.getId();
            objField.setId(objId);
            objField.setObjName(objShowName.getName());
            objField.setContent(objShowName.getName());
            objField.setTitle(objShowName.getName());
            objField.setLeaf(false);
            List<Map<String, Object>> resultList = new ArrayList<>();

            // 筛选、搜索、快捷搜索
            if ("filter".equals(type) || "search".equals(type) || "quickSearch".equals(type)) {
                resultList = objDao.getMainFieldsByObjIdForFilter(objId, user.getTenantKey());
            } else if ("order".equals(type)) { // 排序
                resultList = objDao.getMainFieldsByObjIdForOrder(objId, user.getTenantKey());
            } else {
                resultList = objDao.getMainFieldsByObjId(objId, user.getTenantKey());
            }
            // 标记不可关联的字段
            for (Map<String, Object> map : resultList) {
                // canNotLink becomes a boolean: 0 gives false and any other non-negative number
                // gives true, while a value below zero is left as it is.
                int canNotLink = Util.getIntValue(StringUtils.toString(map.get("canNotLink")));
                if (canNotLink >= 0) {
                    map.put("canNotLink", canNotLink == 0 ? false : true);
                }
                // 针对多选带做特殊处理
                String componentKey = StringUtils.toString(map.get("componentKey"));
                // Multi-select components are always marked not linkable, overriding the value set
                // above.
                if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                    map.put("canNotLink", true);
                }
            }
            // 筛选时判定字段是否可快捷筛选
            if ("filter".equals(type)) {
                for (Map<String, Object> map : resultList) {
                    String fieldType = StringUtils.toString(map.get("fieldType"));
                    String componentKey = StringUtils.toString(map.get("componentKey"));
                    String fieldId = StringUtils.toString(map.get("fieldId"));
                    // A field can be quick-filtered when its type is string and its component key
                    // is in the allowed set (both compared lower-cased), or when its field id is
                    // "1".
                    if ("string".equals(fieldType.toLowerCase()) && ListComponentKeyUtil.FILTER_CAN_QUICK_COMPONENT_KEYS.contains(componentKey.toLowerCase())
                            || "1".equals(fieldId)) {
                        map.put("canQuick", true);
                    }
                }
            }
            // 条件
            if ("condition".equals(type)) {
                // For condition the whole list is replaced, so the linkability and quick-filter
                // marking above does not carry over.
                resultList = conditionEditorService.getTargetFields(objId, simpleEmployee);
            }
            // Each field gets id from fieldId, content from fieldShowName for condition or
            // fieldName otherwise, and pid and pname from its source object, so the picker can
            // group it.
            Iterator<Map<String, Object>> iterator = resultList.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> map = iterator.next();
                map.put("id", map.get("fieldId"));
                if ("condition".equals(type)) {
                    map.put("content", map.get("fieldShowName"));
                } else {
                    map.put("content", map.get("fieldName"));
                }
                map.put("pid", objId.toString());
                map.put("pname", objShowName.getName());
            }
            // 添加系统字段
            if (objId.equals(virtualform.getObjid1())) {
                // System fields for objid1 use ids 1 to 6 and 8; any other source gets the same
                // seven fields plus 100, e.g. 2 becomes 102, so ids from the two sources do not
                // collide. They are added after the mapping loop, so they set id, content and
                // pname themselves and carry objId instead of pid.
                resultList.add(MapUtil.constructMap(new Object[]{"id", "2", "fieldId", "2", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(189982L, "创建者"), "content", SystemEnv.getHtmlLabelName(189982L, "创建者"),
                        "fieldType", "employee", "componentKey", ""}));
                resultList.add(MapUtil.constructMap(new Object[]{"id", "6", "fieldId", "6", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(190246L, "最后更新人"), "content", SystemEnv.getHtmlLabelName(190246L, "最后更新人"),
                        "fieldType", "employee", "componentKey", ""}));

                // Among the system fields, only the data-ID and title entries come pre-marked
                // canQuick.
                resultList.add(MapUtil.constructMap(new Object[]{"id", "5",
                        "fieldId", "5",
                        "pname", objShowName.getName(),
                        "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID",
                        "content", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID",
                        "fieldType", "string",
                        "componentKey", "",
                        "canQuick", true}));

                resultList.add(MapUtil.constructMap(new Object[]{"id", "1",
                        "fieldId", "1",
                        "pname", objShowName.getName(),
                        "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(189990L, "标题"),
                        "content", SystemEnv.getHtmlLabelName(189990L, "标题"),
                        "fieldType", "string",
                        "componentKey", "",
                        "canQuick", true}));

                resultList.add(MapUtil.constructMap(new Object[]{"id", "3", "fieldId", "3", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(189986L, "创建时间"),
                        "content", SystemEnv.getHtmlLabelName(189986L, "创建时间"), "fieldType", "date",
                        "componentKey", ""}));
                resultList.add(MapUtil.constructMap(new Object[]{"id", "4", "fieldId", "4", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(190249L, "最后更新时间"), "content",
                        SystemEnv.getHtmlLabelName(190249L, "最后更新时间"), "fieldType", "date",
                        "componentKey", ""}));
                resultList.add(MapUtil.constructMap(new Object[]{"id", "8", "fieldId", "8", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(189992L, "数据状态"),
                        "content", SystemEnv.getHtmlLabelName(189992L, "数据状态"), "fieldType", "select",
                        "componentKey", ""}));
            } else {
                // Same seven entries as the objid1 branch, with 100 added to each id and tagged
                // with objid2.
                resultList.add(MapUtil.constructMap(new Object[]{"id", "102", "fieldId", "102", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid2()),
                        "fieldName", SystemEnv.getHtmlLabelName(189982L, "创建者"), "content", SystemEnv.getHtmlLabelName(189982L, "创建者"),
                        "fieldType", "employee", "componentKey", ""}));
                resultList.add(MapUtil.constructMap(new Object[]{"id", "106", "fieldId", "106", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid2()),
                        "fieldName", SystemEnv.getHtmlLabelName(190246L, "最后更新人"), "content", SystemEnv.getHtmlLabelName(190246L, "最后更新人"),
                        "fieldType", "employee", "componentKey", ""}));

                resultList.add(MapUtil.constructMap(new Object[]{"id", "105",
                        "fieldId", "105",
                        "pname", objShowName.getName(),
                        "objId", StringUtils.toString(virtualform.getObjid2()),
                        "fieldName", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID",
                        "content", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID",
                        "fieldType", "string",
                        "componentKey", "",
                        "canQuick", true}));

                resultList.add(MapUtil.constructMap(new Object[]{"id", "101",
                        "fieldId", "101",
                        "pname", objShowName.getName(),
                        "objId", StringUtils.toString(virtualform.getObjid2()),
                        "fieldName", SystemEnv.getHtmlLabelName(189990L, "标题"),
                        "content", SystemEnv.getHtmlLabelName(189990L, "标题"),
                        "fieldType", "string",
                        "componentKey", "",
                        "canQuick", true}));
                resultList.add(MapUtil.constructMap(new Object[]{"id", "103", "fieldId", "103", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid2()),
                        "fieldName", SystemEnv.getHtmlLabelName(189986L, "创建时间"),
                        "content", SystemEnv.getHtmlLabelName(189986L, "创建时间"), "fieldType", "date",
                        "componentKey", ""}));
                resultList.add(MapUtil.constructMap(new Object[]{"id", "104", "fieldId", "104", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid2()),
                        "fieldName", SystemEnv.getHtmlLabelName(190249L, "最后更新时间"), "content",
                        SystemEnv.getHtmlLabelName(190249L, "最后更新时间"), "fieldType", "date",
                        "componentKey", ""}));
                resultList.add(MapUtil.constructMap(new Object[]{"id", "108", "fieldId", "108", "pname",
                        objShowName.getName(), "objId", StringUtils.toString(virtualform.getObjid2()),
                        "fieldName", SystemEnv.getHtmlLabelName(189992L, "数据状态"),
                        "content", SystemEnv.getHtmlLabelName(189992L, "数据状态"), "fieldType", "select",
                        "componentKey", ""}));
            }
            // 补充字段的默认值设置信息
            for (Map<String, Object> map : resultList) {
                // Runs on every entry, system fields included, with the reduced employee built
                // above.
                filterDefaultSetService.getFieldInfoForDefaultSet(simpleEmployee, map);
            }
            //如果是过滤 或 搜索 提取区分加密字段 加密字段不可设置过滤搜索
            List<Long> allObjIds = Arrays.asList(virtualform.getObjid1(), virtualform.getObjid2());
            // Loaded inside the loop, so this query runs once per source object and covers both
            // sources each time.
            List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
            // The type decides through shouldExcludeEncryptField whether encrypted fields are
            // removed; when they are not, the list passes through unchanged.
            if (encryptHelper.shouldExcludeEncryptField(type) && Util.isNotEmpty(allFields)) {
                List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(),
                        allFields.stream().map(Field::getId).collect(Collectors.toList()));
                resultList = encryptHelper.filterFields(resultList, encryptFieldIds);
            }
            // 复杂类型的部分展开处理
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(resultList, new HashMap<>(),
                    user.getTenantKey());
            // Combo-select entries are repackaged using the info gathered from the list as it
            // stood after encryption filtering.
            resultList = complexFieldHelper.packageComboSelect(resultList, allObjIds, allFields, comboFieldInfoMap, user.getTenantKey());
            // The final list becomes this source's children, and one node is added for each IdName
            // returned.
            objField.setChildren(resultList);
            objFieldsList.add(objField);
        }
        return objFieldsList;
    }

}
