/*
 * Builds the list of fields that a list view offers for filtering, ordering and similar uses of a
 * form. It starts from the form's own input fields, removes encrypted fields when the type calls
 * for it, and regroups combo-select fields. It then appends system-field entries built by hand.
 * Every entry is a map keyed by fieldId, fieldName, fieldType and componentKey. The type string
 * decides which groups are appended, and a virtual form, which joins two objects, gets a second
 * set of system fields tied to its second object. Two static helpers turn SystemFieldEnum arrays
 * into maps of much the same shape.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.viewdesigner.base.ViewTypeEnum;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterListService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Holds no per-call state: the only fields are injected collaborators. The main method carries a
 * cache annotation whose index combines objId, type, the user's tenant key, listId, module and
 * isBatchSet.
 */
@Service
@AopClass
public class ReconbineFilterListServiceImpl implements ReconbineFilterListService {
    /**
     * Loads every field of the given objects and regroups combo-select fields;
     * getMainFieldsByObjId uses it to fetch the fields and again to rebuild the list.
     */
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    /**
     * Says per type whether encrypted fields must be dropped, and which of a set of field ids are
     * encrypted.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    /**
     * Used only for plain forms, to map the object id to the form id that the approval lookup
     * needs.
     */
    @Autowired
    private ObjDao objDao; // 查询表单信息
    /**
     * Wrapped by openClassfication below; its answer decides whether the classification field 15
     * can appear.
     */
    @Autowired
    private ClassficationHelper classficationHelper;
    /**
     * Read only for virtual forms, to get the two object ids behind them.
     */
    @Autowired
    private VirtualFormDao virtualFormDao;

    /**
     * Supplies the base field list, already without fields that cannot be input.
     */
    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;
    /**
     * Tells whether the form has an associated approval flow, which adds the flow fields 9, 10 and
     * 16.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonListUtil")
    private EbCommonListUtil ebCommonEbCommonListUtil;


    // 查询顺序 组合查询字段
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getMainFieldsByObjId.getKey(#objId)", index = "{'ReconbineFilter:',#objId,#type,#user?.tenantKey?:'',#listId,#module,#isBatchSet}", tableNames = "ebdf_list_field", expireTime = 30 * 60, cacheModule = "EBUILDER_FORM", depict = "表单字段信息缓存")
    @Override
    public List<Map<String, Object>> getMainFieldsByObjId(Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long listId, String module, String isBatchSet) {
        //获取基础字段
        List<Map<String, Object>> resultList = ebCommonlistPublicDao.getMainFieldsByObjIdForFilterWithoutUnInputable(objId, user);
        // Its objid1 and objid2 supply the objId on every system field added below; a plain form
        // has an empty one.
        Virtualform virtualform = isVirtualForm ? virtualFormDao.getById(user.getTenantKey(), objId) : new Virtualform();
        //是否开启密级
        boolean openClassfication = openClassfication(objId, user.getTenantKey());
        // A virtual form spans two objects, so the field load, the combo info and the encryption
        // check run over both object ids; a plain form uses only its own id.
        List<Long> allObjIds = isVirtualForm ? Arrays.asList(virtualform.getObjid1(), virtualform.getObjid2()) : Arrays.asList(objId);
        //所有字段信息
        List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
        // Skipped when no fields were loaded; otherwise the encrypted ids among all fields of the
        // objects are removed from the base list, so for the types the helper marks, encrypted
        // fields are not offered.
        if (encryptHelper.shouldExcludeEncryptField(type) && Util.isNotEmpty(allFields)) {
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFields.stream().map(n -> n.getId()).collect(Collectors.toList()));
            resultList = encryptHelper.filterFields(resultList, encryptFieldIds);
        }
        // Type escene gets only the base fields: no combo packaging and no system fields are
        // appended.
        if (!"escene".equals(type)) {
            // Combo info is computed from the list already stripped of encrypted fields, and
            // packageComboSelect returns the list that replaces resultList, so every system field
            // below is appended to that new list.
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(resultList, new HashMap<>(), user.getTenantKey());
            resultList = complexFieldHelper.packageComboSelect(resultList, allObjIds, allFields, comboFieldInfoMap, user.getTenantKey());

            //创建者
            resultList.add(MapUtil.constructMap("fieldId", "2",
                    "objId", StringUtils.toString(virtualform.getObjid1()),
                    "fieldName", SystemEnv.getHtmlLabelName(189982L, "创建者"),
                    "fieldType", "employee",
                    "componentKey", "Employee"
            ));
            //最后更新人
            resultList.add(MapUtil.constructMap("fieldId", "6",
                    "objId", StringUtils.toString(virtualform.getObjid1()),
                    "fieldName", SystemEnv.getHtmlLabelName(190246L, "最后更新人"),
                    "fieldType", "employee",
                    "componentKey", "Employee"
            ));
            //是否存在标签模块
            boolean isServerRegistered = ModuleUtil.checkDisplayModuleLocal("tag", user.getTenantKey());
            // Util.null2String keeps the case-insensitive compare below from running on a null
            // module.
            String moduleType = Util.null2String(module);
            // Tag fields 11 and 12 appear only when the tag module is available to the tenant, the
            // type is not order and the module is the table view; they carry objId 0 instead of a
            // form object id.
            if (isServerRegistered && !"order".equals(type) && ViewTypeEnum.tableView.getId().equalsIgnoreCase(moduleType)) {
                //标签（公共标签）
                resultList.add(MapUtil.constructMap("fieldId", "11",
                        "objId", 0,
                        "fieldName", SystemEnv.getHtmlLabelName(190247L, "公共标签"),
                        "fieldType", "String",
                        "componentKey", "common",
                        "module", "my",
                        "type", "common",
                        "multiSelect", true
                ));
                //标签（我的标签）
                resultList.add(MapUtil.constructMap("fieldId", "12",
                        "objId", 0,
                        "fieldName", SystemEnv.getHtmlLabelName(190248L, "我的标签"),
                        "fieldType", "String",
                        "componentKey", "my",
                        "module", "my",
                        "type", "my",
                        "multiSelect", true
                ));
            }
            // The second object's creator and last updater reuse the same labels, with ids offset
            // by 100: 2 becomes 102 and 6 becomes 106.
            if (isVirtualForm) {
                resultList.add(MapUtil.constructMap("fieldId", "102",
                        "objId", StringUtils.toString(virtualform.getObjid2()),
                        "fieldName", SystemEnv.getHtmlLabelName(189982L, "创建者"),
                        "fieldType", "employee",
                        "componentKey", "Employee"
                ));
                resultList.add(MapUtil.constructMap("fieldId", "106",
                        "objId", StringUtils.toString(virtualform.getObjid2()),
                        "fieldName", SystemEnv.getHtmlLabelName(190246L, "最后更新人"),
                        "fieldType", "employee",
                        "componentKey", "Employee"
                ));
            }
            // Type flowField stops here: it keeps creator, updater and any tag fields, but gets
            // none of the data-id, title, time, status, classification or approval fields.
            if (!"flowField".equals(type)) {
                //数据ID
                resultList.add(MapUtil.constructMap("fieldId", "5",
                        "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID",
                        "fieldType", "string",
                        "componentKey", "Text"
                ));
                //标题
                resultList.add(MapUtil.constructMap("fieldId", "1",
                        "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(189990L, "标题"),
                        "fieldType", "string",
                        "componentKey", "Text"
                ));
                //创建时间
                resultList.add(MapUtil.constructMap("fieldId", "3",
                        "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(189986L, "创建时间"),
                        "fieldType", "date",
                        "componentKey", "" //没有对应组件
                ));
                //最后更新时间
                resultList.add(MapUtil.constructMap("fieldId", "4",
                        "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(190249L, "最后更新时间"),
                        "fieldType", "date",
                        "componentKey", "" //没有对应组件
                ));
                //数据状态
                resultList.add(MapUtil.constructMap("fieldId", "8",
                        "objId", StringUtils.toString(virtualform.getObjid1()),
                        "fieldName", SystemEnv.getHtmlLabelName(189992L, "数据状态"),
                        "fieldType", "select",
                        "componentKey", "Select"
                ));
                //添加密级字段
                if (openClassfication && !"order".equals(type)) {
                    // Classification field 15 is listed only when classification is on for this
                    // objId and the type is not order.
                    resultList.add(MapUtil.constructMap("fieldId", "15",
                            "objId", StringUtils.toString(virtualform.getObjid1()),
                            "fieldName", SystemEnv.getHtmlLabelName(190250L, "密级"),
                            "fieldType", "String",
                            "componentKey", "Select"
                    ));
                }
                // The second-object copies again use ids offset by 100 (5 to 105, 1 to 101, 3 to
                // 103, 4 to 104, 8 to 108), and all of them leave componentKey empty.
                if (isVirtualForm) {
                    //数据ID
                    resultList.add(MapUtil.constructMap("fieldId", "105",
                            "objId", StringUtils.toString(virtualform.getObjid2()),
                            "fieldName", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID",
                            "fieldType", "string",
                            "componentKey", ""
                    ));
                    //标题
                    resultList.add(MapUtil.constructMap("fieldId", "101",
                            "objId", StringUtils.toString(virtualform.getObjid2()),
                            "fieldName", SystemEnv.getHtmlLabelName(189990L, "标题"),
                            "fieldType", "string",
                            "componentKey", ""
                    ));
                    //创建时间
                    resultList.add(MapUtil.constructMap("fieldId", "103",
                            "objId", StringUtils.toString(virtualform.getObjid2()),
                            "fieldName", SystemEnv.getHtmlLabelName(189986L, "创建时间"),
                            "fieldType", "date",
                            "componentKey", ""  //没有对应组件
                    ));
                    //最后更新时间
                    resultList.add(MapUtil.constructMap("fieldId", "104",
                            "objId", StringUtils.toString(virtualform.getObjid2()),
                            "fieldName", SystemEnv.getHtmlLabelName(190249L, "最后更新时间"),
                            "fieldType", "date",
                            "componentKey", ""   //没有对应组件
                    ));
                    //数据状态
                    resultList.add(MapUtil.constructMap("fieldId", "108",
                            "objId", StringUtils.toString(virtualform.getObjid2()),
                            "fieldName", SystemEnv.getHtmlLabelName(189992L, "数据状态"),
                            "fieldType", "select",
                            "componentKey", ""
                    ));
                }
                // Approval fields are checked only for plain forms; for a virtual form this branch
                // makes no objDao or approval lookup.
                if (!isVirtualForm) {
                    // The approval lookup takes a form id, so the object id is first mapped to its
                    // form.
                    Long formId = objDao.getFormIdById(objId, user.getTenantKey());
                    //查询该表单是否有关联流程
                    if (ebCommonEbCommonListUtil.getAssociatedApproval(user, formId, false)) {
                        //流程状态
                        resultList.add(MapUtil.constructMap("fieldId", "9",
                                "fieldName", SystemEnv.getHtmlLabelName(190251L, "流程状态"),
                                "fieldType", "FLOW_STATUS",
                                "componentKey", "Select"
                        ));
                        //当前节点
                        resultList.add(MapUtil.constructMap("fieldId", "10",
                                "fieldName", SystemEnv.getHtmlLabelName(190252L, "当前节点"),
                                "fieldType", "CURRENT_STEP",
                                "componentKey", "Text"
                        ));
                        // 流程编号
                        resultList.add(MapUtil.constructMap("fieldId", "16",
                                "fieldName", SystemEnv.getHtmlLabelName(190253L, "流程编号"),
                                "fieldType", "FLOW_SYSTEM_NUMBER",
                                "componentKey", "Text"
                        ));
                    }
                }
            }
            // Read-status field 14 is added only for plain forms, and not for types escene, order
            // or title. It sits outside the flowField check, so flowField gets it too. Like fields
            // 9, 10 and 16, it has no objId.
            if (!"order".equals(type) && !isVirtualForm && !"title".equals(type)) {
                //数据读取状态
                resultList.add(MapUtil.constructMap("fieldId", "14",
                        "fieldName", SystemEnv.getHtmlLabelName(190254L, "数据读取状态"),
                        "fieldType", "String",
                        "componentKey", "Select"
                ));
            }
        }
        // For type filter the list is reordered: ordinary fields come first in their existing
        // order, then the system fields sorted by numeric id.
        if ("filter".equals(type)) {
            // System fields are picked by FieldsUtil.isSystemField on the fieldId read as a long,
            // not by where in this method they were appended.
            List<Map<String, Object>> systemFieldList = resultList.stream().filter(field -> FieldsUtil.isSystemField(Util.getLongValue(Util.null2String(field.get("fieldId"))))).collect(Collectors.toList());
            // Video and audio recording components are dropped from the ordinary fields only; the
            // system entries are kept whatever their componentKey.
            resultList = resultList.stream().filter(field -> (!FieldsUtil.isSystemField(Util.getLongValue(Util.null2String(field.get("fieldId")))))
                            && !StringUtils.toString(field.get("componentKey")).equalsIgnoreCase(ComponentType.VideoRecord.name())
                            && !StringUtils.toString(field.get("componentKey")).equalsIgnoreCase(ComponentType.AudioRecord.name()))
                    .collect(Collectors.toList());
            // The sort is numeric. If FieldsUtil counts them as system fields, a plain-form filter
            // list with the appended ids 2, 6, 5, 1, 3, 4, 8 comes out as 1, 2, 3, 4, 5, 6, 8. A
            // string sort would instead put 10 before 2.
            systemFieldList.sort(Comparator.comparing(field -> Util.getLongValue(Util.null2String((field.get("fieldId"))))));
            // The sorted system fields go after every remaining ordinary field.
            resultList.addAll(systemFieldList);
        }
        // For type escene this is the base list, with encrypted fields removed only if the helper
        // asked for it; other types get the repackaged list with the system fields appended.
        return resultList;
    }

    // 查询顺序 组合查询字段
    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId) {
        //-- 列表中取过滤字段不再取明细表字段
        return null;
    }

    //是否存在密级
    private boolean openClassfication(Long objId, String tenantKey) {
        // Evaluated once per getMainFieldsByObjId call, even for types that never reach the branch
        // that adds field 15.
        return classficationHelper.openClassfication(objId, tenantKey);
    }

    /**
     * Writes every element into one single map, with objId fixed to "0". Each pass sets the same
     * keys, and ids 11 and 12 add the module, type and multiSelect keys that the tag fields above
     * use. An empty array yields an empty map.
     */
    public static Map<String, Object> concertEnumToMap(SystemFieldEnum[] array) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (SystemFieldEnum t : array) {
            String fieldId = StringUtils.toString(t.getFieldId());
            map.put("fieldId", fieldId);
            map.put("fieldName", t.getFieldName());
            map.put("objId", "0");
            map.put("fieldType", t.getType());
            map.put("componentKey", t.getComponentType().name());
            // The enum's id is matched through its string form, as a case-insensitive text
            // compare.
            if (fieldId.equalsIgnoreCase("11")) {
                map.put("module", "my");
                map.put("type", "common");
                map.put("multiSelect", true);
            } else if (fieldId.equalsIgnoreCase("12")) {
                map.put("module", "my");
                map.put("type", "my");
                map.put("multiSelect", true);
            }
        }
        return map;
    }

    /**
     * Builds one map per element, in array order, using getShowName rather than getFieldName and
     * setting no objId; an empty array yields an empty list.
     */
    public static List<Map<String, Object>> concertEnumToListMap(SystemFieldEnum[] systemFieldEnums, Virtualform virtualform) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (SystemFieldEnum t : systemFieldEnums) {
            // A fresh map for each element keeps the entries independent, and LinkedHashMap keeps
            // the key order fieldId, fieldName, fieldType, componentKey.
            Map<String, Object> map = new LinkedHashMap<>();
            String fieldId = StringUtils.toString(t.getFieldId());
            map.put("fieldId", fieldId);
            map.put("fieldName", t.getShowName());
            map.put("fieldType", t.getType());
            map.put("componentKey", t.getComponentType().name());
            list.add(map);
        }
        return list;
    }

}
