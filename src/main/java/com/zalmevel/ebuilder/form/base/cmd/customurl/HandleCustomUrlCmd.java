/*
 * Fills the $name$ placeholders in a custom URL with values taken from one data record of a form
 * object. execute checks the ids, loads the object and, unless its table type is vform, looks up
 * the record's form data id. If the id has no system data of its own, it falls back to the main
 * record of a detail-table row. getDataInfo then loads the record's values, and getParamMap turns
 * each placeholder name into a string, adding a form_data_id entry. Each placeholder is then
 * replaced by its string through Util.null2String.
 */
package com.zalmevel.ebuilder.form.base.cmd.customurl;

import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.request.customurl.CustomDynamicUrlRequest;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.service.button.physicaltable.PhysicalTableButtonService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class HandleCustomUrlCmd {

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PhysicalTableButtonService physicalTableButtonService;

    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private DataService dataService;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private FormFieldService formFieldService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;


    /**
     * Returns the URL unchanged when dataId or objId is null or not positive, or when no object
     * exists for objId. Example: "page?u=$name$" with name resolved to "Bob" becomes "page?u=Bob".
     */
    public String execute(CustomDynamicUrlRequest customDynamicUrlRequest, SimpleEmployee user) {
        String customUrl = customDynamicUrlRequest.getCustomUrl();
        Long objId = customDynamicUrlRequest.getObjId();
        Long dataId = customDynamicUrlRequest.getDatatId();
        if (Objects.isNull(dataId) || dataId <= 0 || Objects.isNull(objId) || objId <= 0) {
            return customUrl;
        }
        customDynamicUrlRequest.getActionId();
        customDynamicUrlRequest.getType();
        Obj obj = objDao.selectObjByPrimaryKey(objId);
        if (Objects.isNull(obj)) {
            return customUrl;
        }
        Obj tempObj = obj;
        // Stays 0 for vform objects, or when no system data is found either for the id or for its
        // main record.
        Long formDataId = 0L;
        boolean vform=false;
        // The comparison ignores case, so "VFORM" also selects the vform path.
        if ("vform".equalsIgnoreCase(obj.getTableType())) {
            vform = true;
        }
        if (!vform) {
            EbdfData ebdfData = null;
            if (Util.validId(dataId)) {
                ebdfData = dataDao.getSystemFieldValueById(dataId, user.getTenantKey());
            }
            if(Util.isEmpty(ebdfData)){
                // the id may belong to a detail table row; fall back to its main data
                List<Long> mainDataIdsByDetailTableDataIds = physicalTableDataDao.getMainDataIdsByDetailTableDataIds(Arrays.asList(Util.null2String(dataId)), user.getTenantKey());
                if(Util.isNotEmpty(mainDataIdsByDetailTableDataIds)){
                    ebdfData = null;
                    // Only the first main data id returned is used.
                    if (Util.validId(mainDataIdsByDetailTableDataIds.get(0))) {
                        ebdfData = dataDao.getSystemFieldValueById(mainDataIdsByDetailTableDataIds.get(0), user.getTenantKey());
                    }
                }
            }
            if (Objects.nonNull(ebdfData)) {
                formDataId = ebdfData.getFormDataId();
            }
        }
        Map<String, Object> dataInfo = getDataInfo(tempObj, dataId, formDataId, user);

        // collect the names of $name$ placeholders in the url
        Set<String> paramNames = new HashSet<>();
        // The reluctant .*? makes "$a$/$b$" yield two matches, a and b, instead of one match
        // spanning "a$/$b". A lone trailing $ with no partner is left in the URL as is.
        Pattern pattern = Pattern.compile("\\$(.*?)\\$");
        Matcher matcher = pattern.matcher(customUrl);
        while (matcher.find()) {
            String dynamicParam = matcher.group();
            // Matcher.quoteReplacement("$") gives the escaped pattern \$, so replaceAll strips
            // every literal dollar sign from the match, turning "$a$" into "a".
            String paramName = dynamicParam.replaceAll(Matcher.quoteReplacement("$"), "");
            // The set removes duplicates, so a placeholder used twice is resolved once.
            paramNames.add(paramName);
        }
        Map<String, String> paramMap = getParamMap(paramNames, dataId, dataInfo, vform,tempObj,user);
        for (String paramName : paramNames) {
            // String.replace is literal and replaces every occurrence, so both copies of a
            // repeated placeholder receive the same value.
            customUrl= customUrl.replace("$"+paramName+"$", Util.null2String(paramMap.get(paramName)));
        }
        return customUrl;
    }

    /**
     * Vform records are read by id through vformUtil. Other records are copied into a fresh map
     * from dataService, which receives both the data id and the form data id.
     */
    private Map<String, Object> getDataInfo(Obj obj, Long dataId, Long formDataId, SimpleEmployee user) {
        Map<String, Object> dataInfo = new HashMap<>();
        if ("vform".equalsIgnoreCase(obj.getTableType())) {
            dataInfo = vformUtil.getDataById(obj, com.zalmevel.common.elog.util.Util.null2String(dataId));
        } else {
            dataInfo.putAll(dataService.getDataInfoByFormDataId(dataId, formDataId, user));
        }
        return dataInfo;
    }

    private Map<String, String> getParamMap(Set<String> paramsNames, Long dataId, Map<String, Object> dataInfo, boolean vform,Obj obj,SimpleEmployee user) {
        Map<String, String> paramMap = new HashMap<>();
        // List values are joined with commas, taking the "id" entry of map elements and the string
        // form of others. Example: [{id:1},{id:2}] gives "1,2".
        if (vform) {
            paramsNames.forEach(pn -> {
                if (dataInfo.get(pn) instanceof List) {
                    List<?> valueList = (List<?>) dataInfo.get(pn);
                    List<String> values = new ArrayList<>();
                    for (Object valueObj : valueList) {
                        String id;
                        if (valueObj instanceof Map) {
                            id = StringUtils.toString(((Map<?, ?>) valueObj).get("id"));
                        } else {
                            id = StringUtils.toString(valueObj);
                        }
                        values.add(id);
                    }
                    paramMap.put(pn, String.join(",", values));
                } else {
                    paramMap.put(pn, Util.null2String(dataInfo.get(pn)));
                }
            });
        } else {
            // A null field list is treated as empty, so every name then goes through the
            // system-key lookup.
            List<FormField> formFields = Optional.ofNullable(formFieldService.getByForm(Util.getLongValue(obj.getFormId()), user)).orElse(new ArrayList<>());
            // When two fields share a data key, the first one wins.
            Map<String, FormField> keyToField = formFields.stream().collect(Collectors.toMap(FormField::getDataKey, field -> field, (k1, k2) -> k1));
            paramsNames.forEach(pn -> {
                String fieldKey = "";
                // A placeholder that matches a field's data key is looked up by that field's id.
                // Any other name is passed to FieldsUtil.getSystemKeyById to obtain its key.
                if (Objects.nonNull(keyToField.get(pn))) {
                    FormField formField = keyToField.get(pn);
                    fieldKey = Util.null2String(formField.getId());
                } else {
                    fieldKey = FieldsUtil.getSystemKeyById(pn);
                }

                String fieldValue = "";
                // A key prefixed with the data id takes precedence over the bare key. Example:
                // dataId 42 and field id 7 tries "42_7" first, then "7".
                if (dataInfo.containsKey(dataId + "_" + fieldKey)) {
                    fieldValue = Util.null2String(dataInfo.get(dataId + "_" + fieldKey));
                } else {
                    fieldValue = Util.null2String(dataInfo.get(fieldKey));
                }
                paramMap.put(pn, fieldValue);
            });
        }
        Long formDataId;
        // For physical tables the form data id is the record's own "id" value. Other tables ask
        // dataDao for it.
        if(physicalTableUtil.checkIsPhysicalTableByObjId(obj.getId())){
            formDataId = Util.getLongValue(dataInfo.get("id"));
        }else {
            formDataId = dataDao.getFormDataId(user.getTenantKey(),dataId);
        }
        // form_data_id is put after the placeholders, so it overwrites any value resolved for a
        // placeholder with that name.
        paramMap.put("form_data_id", Util.null2String(formDataId));
        return paramMap;
    }
}
