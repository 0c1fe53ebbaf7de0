/*
 * Filters a list of field JSON objects down to the fields that appear in the form's default layout
 * or in any layout the user may edit, and stamps each field with classification values read from
 * the first matching data row. filterFieldsByLayout gathers layout ids, asks formAPIService for
 * each layout's fields, flattens them into one id list, and keeps only input fields whose
 * "fieldId" is in that list. Two static helpers read terminal settings from a request map and fall
 * back to defaults. getLayoutCustomSql turns layout ids returned by the flow RPC service into an
 * SQL condition fragment.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.dubbo.common.utils.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MultipleLayoutUtil {

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;

    private final static Logger logger = LoggerFactory.getLogger(MultipleLayoutUtil.class);

    @Autowired
    private EbuilderFlowForFormRPCService flowForFormRPCService;

    /**
     * 根据数据权限和layoutId过滤字段列表
     * @param objId 对象ID
     * @param formId 表单ID
     * @param dataIds 数据ID
     * @param fields 字段
     * @param user 用户
     * @return 字段
     */
    public ArrayList<JSONObject> filterFieldsByLayout(Long objId, Long formId, String dataIds, ArrayList<JSONObject> fields, SimpleEmployee user){
        ArrayList<JSONObject> resultFiels = new ArrayList<>();
        // The object's own formId picks the default layout, while the formId parameter scopes the
        // per-layout field queries below.
        Obj obj = objDao.selectByPrimaryKey(objId,user.getTenantKey());
        Set<String> layoutIdSet = new HashSet<>();
        FormLayoutMultiple defaultLayout = formLayoutMultipleAPIService.getDefaultByFormId(Util.getLongValue(obj.getFormId()), user);
        // The default layout id is always added, so its fields pass the filter whatever the edit
        // rights are; the set also removes the duplicate when the editable layouts include the
        // default one.
        layoutIdSet.add(Util.null2String(defaultLayout.getId()));
        Set<Long> layoutids = permissionUtils.generalEditRightLayouts(objId, user);
        for(Long layoutid : layoutids){
            layoutIdSet.add(Util.null2String(layoutid));
        }
        if(CollectionUtils.isEmpty(layoutIdSet)){
            return resultFiels;
        }
        List<Long> layoutFields = new ArrayList<>();
        for(String layoutMultiId : layoutIdSet){
            FormFieldSearchEntity entity = new FormFieldSearchEntity();
            entity.setMultipleLayoutId(Util.getLongValue(layoutMultiId));
            entity.setFormId(formId);
            // A null result from the form API counts as a layout with no fields.
            List<FormField> currentLayoutfields = Optional.ofNullable(formAPIService.listFormFieldFilterByLayoutMultiple(entity, user)).orElse(new ArrayList<>());
            for(FormField formField : currentLayoutfields){
                // A DateInterval field contributes the ids of its sub-fields instead of its own
                // id, and its own id only when it has no sub-fields; these ids are added without
                // the duplicate check used for other fields.
                if(ComponentKeyAndDesc.DateInterval.getComponentKey().equalsIgnoreCase(formField.getComponentKey())){
                    List<FormField> dateFields = formField.getFields();
                    if(Util.isNotEmpty(dateFields)){
                        dateFields.forEach(e -> layoutFields.add(e.getId()));
                    }else{
                        layoutFields.add(formField.getId());
                    }
                }else{
                    // Other field ids are added once each, in the order first met across layouts;
                    // contains is a linear scan of the list.
                    if(!layoutFields.contains(formField.getId())){
                        layoutFields.add(formField.getId());
                    }
                }
            }
        }
        List<Long> dataIdList = new ArrayList<>();
        // Example: dataIds "12,34" yields the ids 12 and 34, each converted with
        // Util.getLongValue.
        for(String dataId : Util.null2String(dataIds).split(",")){
            dataIdList.add(Util.getLongValue(dataId));
        }
        // These rows are used only to copy classification values onto the fields.
        List<Map<String, Object>> dataList = dataDao.getDatasByDataIds(dataIdList, user.getTenantKey());
        for(JSONObject field : fields){
            // This runs before the layout check, so every input JSONObject is changed in place,
            // including fields that are then dropped.
            handleClassification(field,dataList);
            // The id is read as a string and then as a long; the result keeps the input order of
            // the fields that pass.
            Long fieldId = Util.getLongValue(Util.null2String(field.get("fieldId")));
            if(layoutFields.contains(fieldId)){
                resultFiels.add(field);
            }
        }
        return resultFiels;
    }

    /**
     * Returns PC when params is null or empty or the "terminalType" entry is empty; otherwise the
     * string must match a TerminalType constant name exactly, because valueOf is case-sensitive,
     * and any failure is logged and also gives PC.
     */
    public static TerminalType getTerminalTypeByParams(Map<String, Object> params) {
        params = Util.emptyOr(params, Collections.emptyMap());
        String terminalTypeStr = Util.null2String(params.get("terminalType"));
        try {
            return Util.isEmpty(terminalTypeStr) ? TerminalType.PC : TerminalType.valueOf(terminalTypeStr);
        } catch (Exception e) {
            logger.error("getTerminalTypeByParams Serializable terminalType ex:", e);
            return TerminalType.PC;
        }
    }

    /**
     * Reads the "terminal" entry as a string and returns "front" when the map or the entry is
     * empty.
     */
    public static String getTerminalByParams(Map<String, Object> params) {
        params = Util.emptyOr(params, Collections.emptyMap());
        String terminalTypeStr = Util.null2String(params.get("terminal"));
        try {
            return Util.isEmpty(terminalTypeStr) ? "front" : terminalTypeStr;
        } catch (Exception e) {
            logger.error("getTerminalTypeByParams Serializable terminalType ex:", e);
            return "front";
        }
    }


    /**
     * Only the first row counts: with several data ids, every field gets the "classification" and
     * "classification_expire" values of that row as "secretLevel" and "secretLevelValidity"; an
     * empty or null list leaves the field unchanged.
     */
    private void handleClassification(JSONObject field, List<Map<String, Object>> dataList) {
        if(!CollectionUtils.isEmpty(dataList)){
            dataList.stream().findFirst().ifPresent( data ->{
                field.put("secretLevel", data.get("classification"));
                field.put("secretLevelValidity", data.get("classification_expire"));
            });
        }
    }

    public String getLayoutCustomSql(Long formId, SimpleEmployee employee) {
        StringBuilder customSql = new StringBuilder();
        List<Long> layoutIds = null;
        if(Util.isNotEmpty(formId)){
            try {
                // A failure of the flow RPC is logged and ignored, so layoutIds stays null and the
                // method returns an empty string.
                layoutIds = flowForFormRPCService.getLayoutIdHasStrongRelate(formId,employee);
            }catch (Exception e){
                logger.error("getLayoutCustomSql>>从flow服务获取关联了强关联控件的布局Ids异常:{}",e);
            }
        }
        if(Util.isNotEmpty(layoutIds)){
            // 获取不包含flow返回的布局id
            String strLayoutIds = StringUtils.join(layoutIds,",");
            logger.info("关联了强关联控件的布局的ids::{}",strLayoutIds);
            // Example: layout ids [5, 9] give " ( is_default = '1' or id not in (5,9) )", which
            // keeps the default layout plus every layout that is not in the returned list.
            customSql.append(" (")
                    .append(" is_default = '1'")
                    .append(" or id not in ("+strLayoutIds+")")
                    .append(" )");
        }

        return customSql.toString();
    }
}
