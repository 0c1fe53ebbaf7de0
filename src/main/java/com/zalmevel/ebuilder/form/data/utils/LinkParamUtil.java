/*
 * Turns link-parameter settings from several sources into LinkParam lists and resolves such lists
 * into field-to-value maps for a target form. The getLinkParamsBy* methods read association
 * parameters, JSON "params" arrays from buttons, field actions and grid links, menu pageParam
 * arrays, or request parameters. Each yields name, nameType, value and valueType tuples.
 * getLinkParamConfigByParamList takes such a list and looks up one record of the right-hand
 * object. It then fills six maps on the config, keyed by left field id and by string. Values
 * written as {key} are swapped for request parameters through getPlaceholderKey. The class holds
 * only injected collaborators and a fixed key set, so calls share no mutable state.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParam;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParamConfigEntity;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.view.list.FilterDefaultRequest;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component; every method works only on locals and arguments, so concurrent calls do not
 * interfere through instance state.
 */
@Component
public class LinkParamUtil {
    private static final Logger log = LoggerFactory.getLogger(LinkParamUtil.class);
    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private DataService dataService;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private VirtualFormUtil virtualFormUtil;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private FormDataAPIService formDataAPIService;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Keys in searchParamData that replaceRealParamsByPlaceholder skips, so these entries are not
     * replaced by request values even if they hold text shaped like {key}.
     */
    private static final Set<String> SYSTEM_PARAM_KEY = new HashSet<>(Arrays.asList("openSource", "targetConditionId", "terminal",
            "id", "viewType", "user", "traceId", "isMobile", "objId"));


    /**
     * Resolves each field-type link parameter to a left field id and a value, then records the
     * results on linkParamConfig and returns that same instance. The parameter's name is read as a
     * left field id, and its value is either a literal or a reference to a field of record dataId
     * in rightObjId. Parameters with an empty or "fixed" nameType, an empty value, an encrypted
     * left field or an empty resolved value add nothing. The Long-keyed maps are keyed by field
     * id; the "2" maps hold the same data under string keys, which are field names for a virtual
     * left form.
     */
    public LinkParamConfigEntity getLinkParamConfigByParamList(LinkParamConfigEntity linkParamConfig, SimpleEmployee user) {
        log.info("getLinkParamConfigByParamList:in:{}", JSONObject.toJSONString(linkParamConfig));
        Long leftObjId = linkParamConfig.getLeftObjId();
        Long dataId = linkParamConfig.getDataId();
        Long rightObjId = linkParamConfig.getRightObjId();
        Virtualform virtualform = linkParamConfig.getVirtualform();
        // A null flag counts as false; it is only passed on to getListFilterFieldName.
        Boolean advancedView = Optional.ofNullable(linkParamConfig.getAdvancedView()).orElse(false);
        // 以字段id为key的映射，以及以字符串（虚拟表单为字段名称）为key的对应映射
        Map<Long, String> leftFieldARightValueMap = new HashMap<>();
        Map<Long, String> leftShowNameMap = new HashMap<>();
        Map<String, String> leftShowNameMap2 = new HashMap<>();
        Map<String, String> leftFieldARightValueMap2 = new HashMap<>();

        Map<Long, IField> leftFieldMap = new HashMap<>();
        Map<String, IField> leftFieldMap2 = new HashMap<>();
        List<LinkParam> linkParamsList = Optional.ofNullable(linkParamConfig.getLinkParamsList()).orElse(new ArrayList<>());

        // The maps are attached before any work, so the early return below still hands back empty,
        // non-null maps that later steps fill in place.
        linkParamConfig.setLeftShowNameMap(leftShowNameMap);
        linkParamConfig.setLeftFieldMap(leftFieldMap);
        linkParamConfig.setLeftFieldARightValueMap(leftFieldARightValueMap);
        linkParamConfig.setLeftFieldMap2(leftFieldMap2);
        linkParamConfig.setLeftShowNameMap2(leftShowNameMap2);
        linkParamConfig.setLeftFieldARightValueMap2(leftFieldARightValueMap2);

        if (Util.isEmpty(linkParamsList)) {
            return linkParamConfig;
        }
        // isVform switches field lookup to virtual-form field names, while isPhysical is only
        // passed on to getListFilterFieldName.
        boolean isVform = vformUtil.checkVformByObjId(leftObjId, user.getTenantKey());
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(leftObjId, user.getTenantKey());
        List<IField> leftFieldsInfo = new ArrayList<>();
        if (isVform) {
            leftFieldsInfo = new ArrayList<>(vformUtil.getVformFields(leftObjId, user.getTenantKey()));
        } else {
            // The two batch tag fields are appended after the stored fields, so link parameters
            // can target them and they appear in leftFieldMap.
            leftFieldsInfo = new ArrayList<>(fieldPublicDao.getAllFieldsByObjId(leftObjId, user));
            // 增加批次公共标签
            leftFieldsInfo.add(new Field(SystemFieldEnum.batchpubtags.getFieldId(), SystemFieldEnum.batchpubtags.getFieldName(), SystemFieldEnum.batchpubtags.getShowName(), SystemFieldEnum.batchpubtags.getType()));
            // 增加批次专属标签
            leftFieldsInfo.add(new Field(SystemFieldEnum.batchmytags.getFieldId(), SystemFieldEnum.batchmytags.getFieldName(), SystemFieldEnum.batchmytags.getShowName(), SystemFieldEnum.batchmytags.getType()));
        }

        // On duplicate ids the merge keeps the later entry, so an appended batch tag field
        // replaces a stored field with the same id.
        leftFieldMap.putAll(leftFieldsInfo.stream().collect(Collectors.toMap(IField::getId, Function.identity(), (key1, key2) -> key2)));
        // The lookups below try keys of the form "<dataId>_<fieldId>" first and then the plain
        // field id or name, so dataInfo entries in either form are found.
        Map<String, String> dataInfo = dataService.getDataInfoByObjIdAndDataId(dataId, rightObjId, user);

        Obj obj = objDao.selectByPrimaryKey(rightObjId, user.getTenantKey());

        boolean isRightVform = vformUtil.checkVformByObjId(rightObjId);

        // field_hashId 和字段名称的映射
        Map<String, String> hashId2FieldNameMap = new HashMap<>();
        // For a virtual right form, field ids are mapped to field names and dataInfo is rebuilt
        // from that form's row; if the fetch throws, the error is logged and the dataInfo from
        // dataService is kept.
        if (isRightVform) {
            List<VformField> vformFields = vformUtil.getVformFields(obj.getId(), user.getTenantKey());
            for (VformField vformField : vformFields) {
                hashId2FieldNameMap.put(vformField.getId() + "", vformField.getName());
            }

            try {
                // Only the first returned row is used; with no rows an empty map is formatted, so
                // every right-side lookup then yields nothing.
                List<Map<String, Object>> list = vformUtil.getDataByIds(obj, vformFields, Arrays.asList(dataId + ""), user);
                Map<String, Object> dataInfoVform = new HashMap<>();
                if (Util.isNotEmpty(list)) {
                    dataInfoVform = list.get(0);
                }
                dataInfo = fieldsUtil.formatDataInfo(dataInfoVform);
            } catch (Exception e) {
                log.error("getDataByIds error:", e);
            }
        }
        // 获取左侧表单（或虚拟表单两侧）的全部字段
        List<Field> fields;
        // These fields feed only the encryption check; with a virtual form the fields of both
        // underlying objects are checked.
        if (Util.isEmpty(virtualform)) {
            fields = complexFieldHelper.getAllFieldsByObjId(leftObjId, user.getTenantKey());
        } else {
            List<Long> objIds = Arrays.asList(virtualform.getObjid1(), virtualform.getObjid2());
            fields = complexFieldHelper.getAllFieldsByObjId(objIds, user.getTenantKey());
        }

        // 获取加密字段
        List<Long> encryptFieldIds = new ArrayList<>();
        // With no fields the encryption list stays empty and no parameter is skipped as encrypted.
        if (Util.isNotEmpty(fields)) {
            encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(),
                    fields.stream().map(BaseEntity::getId).collect(Collectors.toList()));
        }

        for (LinkParam param : linkParamsList) {
            String nameType = param.getNameType();
            String name = param.getName();
            String valueType = param.getValueType();
            String fieldIdPV = Util.null2String(param.getValue());

            // A fixed name refers to no left field, so such a parameter cannot be mapped here.
            if (StringUtils.isEmpty(nameType) || "fixed".equals(nameType)) {
                continue;
            }

            if (Util.isEmpty(fieldIdPV)) {
                continue;
            }

            // For a virtual left form the name is first matched to a field id and then to a field
            // name; the loops do not break, so the last match wins, and vFieldIdPN stays null if
            // neither matches.
            Long fieldIdPN = Util.getLongValue(name);
            String vFieldIdPN = null;
            if (isVform) {
                for (IField iField : leftFieldsInfo) {
                    if (fieldIdPN.equals(iField.getId())) {
                        vFieldIdPN = iField.getName();
                    }
                }
                if (Util.isEmpty(vFieldIdPN)) {
                    for (IField field : leftFieldsInfo) {
                        if (Objects.equals(name, field.getName())) {
                            vFieldIdPN = field.getName();
                        }
                    }
                }
            }
            // 加密字段跳过
            if (encryptFieldIds.contains(fieldIdPN)) {
                continue;
            }

            String rightValue = "";
            // An empty or "fixed" valueType means the configured value is used as is, with no
            // record lookup.
            if (StringUtils.isEmpty(valueType) || "fixed".equals(valueType)) {
                rightValue = fieldIdPV;
            } else { // 获取右边data中的值
                //支持虚拟表单查找hash样式id
                boolean isSystemField = false;
                // A system field given by id or name becomes its field name; isSystemField later
                // makes a virtual right form read dataInfo by that name, not through the hash map.
                if (SystemFieldEnum.checkSystemField(fieldIdPV)) {
                    SystemFieldEnum fieldByIdOrName = SystemFieldEnum.getFieldByIdOrName(fieldIdPV);
                    fieldIdPV = fieldByIdOrName.getFieldName();
                    isSystemField = true;
                }
                // Lookup order: values that start with the mxid id and have no hash-map entry use
                // the prefixed key; then any existing prefixed key; then the virtual-form name;
                // then the plain key. For example, with dataId 100 and value "2001", "100_2001" is
                // tried before "2001".
                if (Util.isEmpty(hashId2FieldNameMap.get(fieldIdPV)) && fieldIdPV.startsWith(SystemFieldEnum.mxid.getFieldId().toString())) {
                    rightValue = dataInfo.get(dataId + "_" + fieldIdPV);
                } else if (dataInfo.containsKey(dataId + "_" + fieldIdPV)) {
                    rightValue = dataInfo.get(dataId + "_" + fieldIdPV);
                } else if (isRightVform) {
                    rightValue = isSystemField ? dataInfo.get(fieldIdPV)
                            : dataInfo.get(hashId2FieldNameMap.get(fieldIdPV));
                } else {
                    rightValue = dataInfo.get(fieldIdPV + "");
                }
            }

            // A value that resolves to empty leaves this field out of every map, not in with a
            // blank.
            if (Util.isEmpty(rightValue)) {
                continue;
            }

            leftFieldARightValueMap.put(fieldIdPN, rightValue);

            // The default filter name is then replaced: with a virtual form the object prefix is
            // added in front; for a virtual left form a system field takes its field name and any
            // other field takes its id text.
            String fieldName = fieldsUtil.getListFilterFieldName(leftObjId, Util.null2String(fieldIdPN), user, advancedView, isPhysical);

            if (virtualform != null) {
                fieldName = virtualFormUtil.getPreFixByFieldId(Util.null2String(fieldIdPN), virtualform, user.getTenantKey())
                        + fieldName;
            } else if (isVform) {
                if (SystemFieldEnum.checkSystemField(Util.null2String(fieldIdPN))) {
                    SystemFieldEnum fieldByIdOrName = SystemFieldEnum.getFieldByIdOrName(Util.null2String(fieldIdPN));
                    fieldName = fieldByIdOrName.getFieldName();
                } else {
                    fieldName = Util.null2String(fieldIdPN);
                }

            }
            // In the virtual case the string maps are keyed by the matched field name, so the
            // value lands in leftFieldARightValueMap2 under that name.
            leftShowNameMap.put(fieldIdPN, fieldName);
            if (isVform) {
                leftShowNameMap2.put(vFieldIdPN, vFieldIdPN);
                leftFieldARightValueMap2.put(vFieldIdPN, rightValue);
            }

        }

        // A virtual left form gets every field keyed by name; otherwise the Long-keyed maps are
        // copied with keys turned to text, so 2001L becomes "2001".
        if (isVform) {
            leftFieldMap2.putAll(leftFieldsInfo.stream().collect(Collectors.toMap(IField::getName, Function.identity(), (key1, key2) -> key2)));
        } else {
            for (Map.Entry<Long, String> entry : leftFieldARightValueMap.entrySet()) {
                leftFieldARightValueMap2.put(entry.getKey() + "", entry.getValue());
            }
            for (Map.Entry<Long, String> entry : leftShowNameMap.entrySet()) {
                leftShowNameMap2.put(entry.getKey() + "", entry.getValue());
            }
            for (Map.Entry<Long, IField> entry: leftFieldMap.entrySet()) {
                leftFieldMap2.put(entry.getKey() + "", entry.getValue());
            }
        }

        linkParamConfig.setLeftFieldMap2(leftFieldMap2);
        linkParamConfig.setLeftShowNameMap2(leftShowNameMap2);
        linkParamConfig.setLeftFieldARightValueMap2(leftFieldARightValueMap2);
        log.info("getLinkParamConfigByParamList:out:{}", JSONObject.toJSONString(linkParamConfig));
        return linkParamConfig;
    }

    /**
     * Builds one LinkParam per association entry, in order. Only values whose type equals "fixed",
     * ignoring case, go through SystemVariableParser; field-reference values are kept raw.
     */
    public List<LinkParam> getLinkParamsByAssociationParams(List<AssociationParams> params, SimpleEmployee user) {
        List<LinkParam> linkParamList = new ArrayList<>();
        for (AssociationParams param : params) {
            String nameType = Util.null2String(param.getNameType());
            String name = Util.null2String(param.getName());
            String valueType = Util.null2String(param.getValueType());
            String value = Util.null2String(param.getValue());
            if ("fixed".equalsIgnoreCase(valueType)) {
                value = SystemVariableParser.parse(value);
            }
            LinkParam linkParam = new LinkParam(name, nameType, value, valueType);
            linkParamList.add(linkParam);
        }
        return linkParamList;
    }

    /**
     * 从按钮的跳转地址中获取关联信息
     *
     * @param url 跳转地址
     * @return 关联信息
     */
    public List<LinkParam> getLinkParamsByButtonUrl(String url, SimpleEmployee user) {
        List<LinkParam> linkParamList = new ArrayList<>();
        if (!"".equals(url)) {
            JSONObject urlObject = JSONObject.parseObject(url);
            if (!Util.isEmpty(urlObject)) {
                List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
                if (!Util.isEmpty(paramsList)) {
                    for (int i = 0; i < paramsList.size(); i++) {
                        Map<String, Object> tempMap = paramsList.get(i);
                        String nameType = Util.null2String(tempMap.get("nameType"));
                        String valueType = Util.null2String(tempMap.get("type"));
                        String name = "";
                        // A name or value given as an object holds its id under "id"; a scalar is
                        // used directly, and only scalar values go through SystemVariableParser.
                        if (tempMap.get("name") instanceof Map) {
                            Map nameMap = (Map) tempMap.get("name");
                            name = Util.null2String(nameMap.get("id"));
                        } else {
                            name = Util.null2String(tempMap.get("name"));
                        }
                        String value = "";
                        if (tempMap.get("value") instanceof Map) {
                            Map valueMap = (Map) tempMap.get("value");
                            value = Util.null2String(valueMap.get("id"));
                        } else {
                            value = Util.null2String(tempMap.get("value"));
                            value = SystemVariableParser.parse(value);
                        }
                        LinkParam linkParam = new LinkParam(name, nameType, value, valueType);
                        linkParamList.add(linkParam);
                    }
                }
            }
        }
        return linkParamList;
    }

    /**
     * 从字段配置的任务按钮中获取关联信息
     *
     * @param url 跳转地址
     * @return 关联信息
     */
    public List<LinkParam> getLinkParamsByFieldAction(String url, SimpleEmployee user) {
        List<LinkParam> linkParamList = new ArrayList<>();
        if (!"".equals(url)) {
            JSONObject urlObject = JSONObject.parseObject(url);
            if (!Util.isEmpty(urlObject)) {
                List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
                if (!Util.isEmpty(paramsList)) {
                    for (int i = 0; i < paramsList.size(); i++) {
                        Map<String, Object> tempMap = paramsList.get(i);
                        String nameType = Util.null2String(tempMap.get("nameType"));
                        String valueType = Util.null2String(tempMap.get("type"));

                        String name = "";
                        if (tempMap.get("name") instanceof Map) {
                            Map nameMap = (Map) tempMap.get("name");
                            name = Util.null2String(nameMap.get("id"));
                        } else {
                            name = Util.null2String(tempMap.get("name"));
                        }
                        String value = "";
                        if (tempMap.get("value") instanceof Map) {
                            Map valueMap = (Map) tempMap.get("value");
                            // These values are converted to text, so a non-string id is accepted.
                            value = Util.null2String(valueMap.get("id"));
                        } else {
                            value = Util.null2String(tempMap.get("value"));
                            value = SystemVariableParser.parse(value);
                        }
                        LinkParam linkParam = new LinkParam(name, nameType, value, valueType);
                        linkParamList.add(linkParam);
                    }
                }
            }
        }
        return linkParamList;
    }

    /**
     * 从菜单跳转的pageparam中获取相应的关联信息
     *
     * @param pageParam pageparam，一般为json形式
     * @return 始终返回null
     * @deprecated 使用带FilterDefaultRequest参数的方法
     */
    @Deprecated
    public List<LinkParam> getLinkParamsByMenuParams(String pageParam, SimpleEmployee user) {
        return null;
    }


    /**
     * Here pageParam is a bare JSON array rather than an object with "params". A null paramWrapper
     * counts as empty, so placeholders in values then stay unchanged.
     */
    public List<LinkParam> getLinkParamsByMenuParams(FilterDefaultRequest filterDefaultRequest, String pageParam, SimpleEmployee user) {
        Map<String, Object> paramWrapper = Optional.ofNullable(filterDefaultRequest.getParamWrapper()).orElse(Collections.emptyMap());
        List<LinkParam> linkParamList = new ArrayList<>();

        if (!Util.isEmpty(pageParam)) {
            JSONArray urlObject = JSONObject.parseArray(pageParam);
            List<Map> params = urlObject.toJavaList(Map.class);
            for (Map param : params) {
                String nameType = Util.null2String(param.get("nameType"));
                String valueType = Util.null2String(param.get("type"));
                // The value is trimmed and parsed for system variables before placeholder
                // detection, so the {key} check runs on the parsed text.
                String value = Util.null2String(param.get("value")).trim();
                value = SystemVariableParser.parse(value);
                String placeholderKey = getPlaceholderKey(value);

                // A value such as "{orgId}" becomes "12" when paramWrapper holds orgId=12; if the
                // key is missing or its value empty, the placeholder text is kept.
                if (Util.isNotEmpty(placeholderKey)) {
                    Object paramValue = paramWrapper.get(placeholderKey);
                    if (Util.isNotEmpty(paramValue)) {
                        value = Util.null2String(paramValue);
                    }
                }

                String name = "";
                if (param.get("name") instanceof Map) {
                    Map nameMap = (Map) param.get("name");
                    name = Util.null2String(nameMap.get("id"));
                } else {
                    name = Util.null2String(param.get("name"));
                }
                LinkParam linkParam = new LinkParam(name, nameType, value, valueType);
                linkParamList.add(linkParam);
            }
        }
        return linkParamList;
    }

    /**
     * 根据表格挂件中配置的打开方式、链接地址中获取关联信息
     *
     * @param linkUrl 跳转地址，为json格式，内部有params数组
     * @return 关联列表
     */
    public List<LinkParam> getLinkParamsByGirdField(String linkUrl, SimpleEmployee user) {
        List<LinkParam> linkParamList = new ArrayList<>();
        JSONObject urlObject = JSONObject.parseObject(linkUrl);
        List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
        if (Util.isNotEmpty(paramsList)) {
            for (Map param : paramsList) {
                String nameType = Util.null2String(param.get("nameType"));
                String valueType = Util.null2String(param.get("type"));
                String name = "";
                if (param.get("name") instanceof Map) {
                    Map nameMap = (Map) param.get("name");
                    name = Util.null2String(nameMap.get("id"));
                } else {
                    name = Util.null2String(param.get("name"));
                }
                String value = "";
                if (param.get("value") instanceof Map) {
                    Map valueMap = (Map) param.get("value");
                    value = Util.null2String(valueMap.get("id"));
                } else {
                    value = Util.null2String(param.get("value"));
                    value = SystemVariableParser.parse(value);
                }
                LinkParam linkParam = new LinkParam(name, nameType, value, valueType);
                linkParamList.add(linkParam);
            }
        }
        return linkParamList;
    }

    /**
     * 从URL中获取关联信息
     *
     * @param params       请求地址的参数
     * @param user         当前用户
     * @param result       打开的参数
     * @param isAddParams  是否将未转换为关联条件的参数加入result
     * @return 关联信息
     * @deprecated 使用带FilterDefaultRequest参数的方法
     */
    @Deprecated
    public List<LinkParam> getLinkParamsByUrl(Map<String, Object> params, SimpleEmployee user, Map<String, Object> result, Boolean isAddParams) {
        List<LinkParam> linkParamList = new ArrayList<LinkParam>();
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")), 0L);
        List<IField> leftFieldsInfo = new ArrayList<>();

        Obj obj = (Obj) params.get("obj");
        boolean isVform;
        if (obj == null) {
            isVform = vformUtil.checkVformByObjId(objId);
        } else {
            isVform = VformUtil.checkVformByObj(obj);
        }
        if (isVform) {
            leftFieldsInfo = new ArrayList<>(vformUtil.getVformFields(objId, user.getTenantKey()));
        } else {
            leftFieldsInfo = new ArrayList<>(fieldPublicDao.getAllFieldsByObjId(objId, user));
        }

        // Duplicate keys keep the first entry, unlike the field-id map in
        // getLinkParamConfigByParamList.
        Map<String, String> fieldShowMap = leftFieldsInfo.stream().filter(s -> !FieldsUtil.isSystemField(s.getId()))
                .collect(Collectors.toMap(f -> "field_" + f.getId(), f -> f.getId() + "", (key1, key2) -> key1));
        Map<String, String> fieldShowMap2 = new HashMap<>(leftFieldsInfo.size());
        Map<String, String> fieldShowMap3 = new HashMap<>(leftFieldsInfo.size());
        if (!isVform) {
            // Stored forms also accept a field's data key. fieldShowMap2 and fieldShowMap3 map
            // that key to "field_<number>" and "field_<id>" so searchParamData can be checked
            // under either form.
            fieldShowMap.putAll(leftFieldsInfo.stream().collect(Collectors.toMap(f -> ((Field) f).getDataKey(), f -> f.getId() + "",
                    (key1, key2) -> key1)));
            fieldShowMap2.putAll(
                    leftFieldsInfo.stream().filter(f -> Util.isNotEmpty(((Field) f).getDataKey())).collect(Collectors.toMap(f -> ((Field) f).getDataKey(),
                            f -> "field_" + f.getNumber(), (key1, key2) -> key1)));
            fieldShowMap3.putAll(
                    leftFieldsInfo.stream().filter(s -> !FieldsUtil.isSystemField(s.getId()) && Util.isNotEmpty(((Field) s).getDataKey()))
                            .collect(Collectors.toMap(f -> ((Field) f).getDataKey(), f -> "field_" + f.getId(),
                                    (key1, key2) -> key1)));
        }

        Map<String, Object> searchParamData = (Map<String, Object>) params.get("searchParamData");
        params.entrySet().stream().forEach(entry -> {
            String key = Util.null2String(entry.getKey());

            String fieldId = Util.null2String(fieldShowMap.get(key));
            String fieldNumber = Util.null2String(fieldShowMap2.get(key));
            String fieldName = Util.null2String(fieldShowMap3.get(key));
            boolean isAnalysisedParam = false;
            // Example: a field with id 2001, number 3 and data key "amount" plus the parameter
            // amount=5 gives LinkParam("2001", FORMFIELDS, "5", fixed), unless searchParamData
            // already has "field_3" or "field_2001".
            if (Util.isNotEmpty(searchParamData) && (searchParamData.containsKey(fieldNumber) || searchParamData.containsKey(fieldName))) {
                isAnalysisedParam = true;
            }
            if (Util.isNotEmpty(fieldId) && !isAnalysisedParam) {
                String value = Util.null2String(entry.getValue());
                LinkParam linkParam = new LinkParam(fieldId, "FORMFIELDS", value, "fixed");
                linkParamList.add(linkParam);
            } else if (Util.isNotEmpty(isAddParams) && true == isAddParams.booleanValue() && Util.isNotEmpty(result)) {
                result.put(entry.getKey(), entry.getValue());
            }
        });

        return linkParamList;
    }


    /**
     * 将请求参数中与表单字段对应、且未被列表条件分析过的参数转换为关联条件。
     *
     * @param obj               表单对象
     * @param filterDefaultRequest 请求，其中的paramWrapper为前端带来的参数
     * @param searchParamData   从之前的列表分析中获得的参数
     * @param user              当前用户
     * @param result            打开方式中的参数
     * @param isAddParams       是否将未转换的参数加入result
     * @return 关联信息
     */
    public List<LinkParam> getLinkParamsByUrl(Obj obj, FilterDefaultRequest filterDefaultRequest, Map<String, Object> searchParamData, SimpleEmployee user, Map<String, Object> result, Boolean isAddParams) {

        Map<String, Object> paramWrapper = filterDefaultRequest.getParamWrapper();

        List<LinkParam> linkParamList = new ArrayList<LinkParam>();
        Long objId = Util.getLongValue(filterDefaultRequest.getObjId(), 0L);
        List<IField> leftFieldsInfo = new ArrayList<>();

        boolean isVform;
        if (obj == null) {
            isVform = vformUtil.checkVformByObjId(objId);
        } else {
            isVform = VformUtil.checkVformByObj(obj);
        }
        if (isVform) {
            leftFieldsInfo = new ArrayList<>(vformUtil.getVformFields(objId, user.getTenantKey()));
        } else {
            leftFieldsInfo = new ArrayList<>(fieldPublicDao.getAllFieldsByObjId(objId, user));
        }

        // The physical-table test runs for each field; when it holds, system fields are accepted
        // as "field_<id>" keys as well.
        Map<String, String> fieldShowMap = leftFieldsInfo.stream().filter(s -> PhysicalTableUtil.checkIsPhysicalTableByObj(obj) || !FieldsUtil.isSystemField(s.getId()))
                .collect(Collectors.toMap(f -> "field_" + f.getId(), f -> f.getId() + "", (key1, key2) -> key1));

        // dataid参数映射到数据id字段
        fieldShowMap.put("dataid", "5");
        fieldShowMap.put("dataId", "5");

        Map<String, String> fieldShowMap2 = new HashMap<>(leftFieldsInfo.size());
        Map<String, String> fieldShowMap3 = new HashMap<>(leftFieldsInfo.size());
        if (!isVform) {
            fieldShowMap.putAll(leftFieldsInfo.stream().collect(Collectors.toMap(f -> ((Field) f).getDataKey(), f -> f.getId() + "",
                    (key1, key2) -> key1)));
            fieldShowMap2.putAll(
                    leftFieldsInfo.stream().filter(f -> Util.isNotEmpty(((Field) f).getDataKey())).collect(Collectors.toMap(f -> ((Field) f).getDataKey(),
                            f -> "field_" + f.getNumber(), (key1, key2) -> key1)));
            fieldShowMap3.putAll(
                    leftFieldsInfo.stream().filter(s -> !FieldsUtil.isSystemField(s.getId()) && Util.isNotEmpty(((Field) s).getDataKey()))
                            .collect(Collectors.toMap(f -> ((Field) f).getDataKey(), f -> "field_" + f.getId(),
                                    (key1, key2) -> key1)));
        } else {
            // A virtual form's field name serves as both key and value, so the LinkParam is named
            // by field name. fieldShowMap2 stays empty, so only the field name is checked against
            // searchParamData.
            fieldShowMap.putAll(leftFieldsInfo.stream().collect(Collectors.toMap(IField::getName, IField::getName,
                    (key1, key2) -> key1)));
            fieldShowMap3.putAll(leftFieldsInfo.stream().collect(Collectors.toMap(IField::getName, IField::getName,
                    (key1, key2) -> key1)));
        }

        paramWrapper.entrySet().stream().forEach(entry -> {
            String key = Util.null2String(entry.getKey());

            String fieldId = Util.null2String(fieldShowMap.get(key));
            String fieldNumber = Util.null2String(fieldShowMap2.get(key));
            String fieldName = Util.null2String(fieldShowMap3.get(key));
            boolean isAnalysisedParam = false;
            if (Util.isNotEmpty(searchParamData) && (searchParamData.containsKey(fieldNumber) || searchParamData.containsKey(fieldName))) {
                isAnalysisedParam = true;
            }
            if (Util.isNotEmpty(fieldId) && !isAnalysisedParam) {
                String value = Util.null2String(entry.getValue());
                LinkParam linkParam = new LinkParam(fieldId, "FORMFIELDS", value, "fixed");
                linkParamList.add(linkParam);
            } else if (Boolean.TRUE.equals(isAddParams) && Util.isNotEmpty(result)) {
                result.put(entry.getKey(), entry.getValue());
            }
        });

        return linkParamList;
    }

    /**
     * 根据URL中实际带的值替换掉占位符 动态参数
     * {xxx} 表示动态参数
     *
     * @param params          url实际带的参数
     * @param searchParamData 含占位符的参数，替换结果直接写回
     */
    public void replaceRealParamsByPlaceholder(Map<String, Object> params, Map<String, Object> searchParamData) {
        for (Map.Entry<String, Object> searchObj : searchParamData.entrySet()) {
            String key = searchObj.getKey();
            if (SYSTEM_PARAM_KEY.contains(key)) {
                continue;
            }
            Object value = searchObj.getValue();
            if (value instanceof String) {
                String paramKey = getPlaceholderKey(Util.null2String(value));

                if (Util.isEmpty(paramKey)) {
                    continue;
                }

                Object paramValue = params.get(paramKey);
                if (Util.isEmpty(paramValue)) {
                    continue;
                }

                searchObj.setValue(paramValue);
            } else if (value instanceof List) {
                List valueList = (List) value;
                if (Util.isNotEmpty(valueList)) {

                    String paramKey = getPlaceholderKey(Util.null2String(valueList.get(0)));
                    if (Util.isEmpty(paramKey)) {
                        continue;
                    }
                    Object paramValue = params.get(paramKey);
                    if (Util.isEmpty(paramValue)) {
                        continue;
                    }

                    List<Object> resultList = new ArrayList<>();

                    for (Object o : valueList) {
                        resultList.add(paramValue);
                    }

                    searchObj.setValue(resultList);
                }
            }
        }
    }


    // {key} 形式时取出key，否则返回null
    private String getPlaceholderKey(String placeholder) {
        String paramKey = Util.null2String(placeholder).trim();
        if (paramKey.startsWith("{") && paramKey.endsWith("}")) {
            paramKey = paramKey.substring(1, paramKey.length() - 1);
        } else {
            return null;
        }
        return paramKey;
    }
}
