/*
 * Fills linkage values for one record of a physical table: for each association parameter of the
 * given association, it writes a value into the caller's result map under "field_" plus the
 * parameter name. The object and its field-id-to-column map are loaded first, then the record's
 * full row is fetched, and the encrypted field ids are collected. Each parameter then takes its
 * value either from a column of that row ("FORMFIELDS") or from its own text after system variable
 * parsing. List-type components get a list of row-to-browser-content maps instead of a plain
 * value.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.service.association.AssociationParamsService;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PhysicalTableGetAssociationParamsCmd {
    @Autowired
    private AssociationParamsService associationParamsService;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;
    @Autowired
    private ObjDao objDao;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    EBFormBrowserApiService ebFormBrowserApiService;

    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;


    /**
     * The result map is changed in place and also returned, so entries the caller already put
     * there survive unless a parameter writes the same key.
     */
    public Map<String,Object> get(Long dataId,Long associationId, Map<String, Object> result,SimpleEmployee user,Long objId) {
        // 联动带值 单个字段带值
        // 通过联动主表关联关系id 获取参数设置
        List<AssociationParams> params = associationParamsService.getAssParamsByAssId(associationId, user);

        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Keys are field ids and values are physical column names; getFieldDbName later turns a
        // parameter's target field id into the column to read from dataMap.
        Map<String, String> fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);

        // 查物理表数据
        List<Map<String, Object>> dataList = ebFormMultiPhysicalDataComponent.getDatasWithAllColumnByFormTableIds(
                obj.getTableName(), Arrays.asList(dataId), obj, user.getTenantKey());
        // With no row found, dataMap is empty, so every FORMFIELDS lookup below reads a missing
        // key and goes through Util.null2String.
        Map<String, Object> dataMap = dataList.size() > 0 ? dataList.get(0) : new HashMap<>();


        List<Field> fields = complexFieldHelper.getAllFieldsByObjId(objId, user.getTenantKey());

        // Stays empty when the object has no fields, so no parameter is skipped as encrypted in
        // that case.
        List<Long> encryptFieldIds = new ArrayList<Long>();
        if(Util.isNotEmpty(fields)) {
             encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(),
                    fields.stream().map(BaseEntity::getId).collect(Collectors.toList()));
        }
        // Parameters whose nameType is empty or "fixed" are skipped and leave no entry in result.
        for (AssociationParams param : params) {
            String nameType = param.getNameType();
            if(StringUtils.isEmpty(nameType)){
                continue;
            }
            if("fixed".equals(nameType)){
                continue;
            }
            String name = param.getName();
            String valueType = param.getValueType();
            String value = param.getValue();
            // The parameter value plays two roles: for FORMFIELDS it is the source field id,
            // otherwise it is text passed to the system variable parser.
            String targetFieldId = param.getValue();
            String targetFieldName = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap, targetFieldId);
            String fieldId = StringUtils.toString(name);
            Field fieldInfo = fieldDao.getFieldInfoById(fieldId, user.getTenantKey());
            String componentKey = fieldInfo.getComponentKey();
            String fieldName = "field_" + fieldId;
            Object fieldValue = "";
            // 加密字段不带值
            if (encryptFieldIds.contains(Util.getLongValue(fieldId))) {
                continue;
            }
            // List-type components, and field id "2", take the branch that builds per-row browser
            // content instead of a single value.
            if (
                    ListComponentKeyUtil.componentKeyList.contains(componentKey)
                            ||
                            "2".equals(Util.null2String(fieldId))
                    ){
                if("FORMFIELDS".equals(valueType)){
                    fieldValue = Util.null2String(dataMap.get(targetFieldName));
                    // The raw column text is converted by getFixValue using the target field name,
                    // component key and object.
                    fieldValue = physicalTableFieldsUtil.getFixValue(Util.null2String(fieldValue), name, componentKey, user, objId);
                }else{
                    value = SystemVariableParser.parse(value);
                    List list = new ArrayList<>();
                    if (StringUtils.isNotBlank(value)) {
                        // The parsed value is split on commas, so "11,12" queries ids "11" and
                        // "12" in column field_<fieldId> of the object's table; each returned row
                        // carries an "id" and an "optionId".
                        List<Map<String, Object>> optionIdByIds = physicalTableDataDao.getOptionIdByIds(obj.getTableName(), fieldName, Arrays.asList(value.split(",")), user.getTenantKey());
                        for (Map<String, Object> optionIdById : optionIdByIds) {
                            String formTableId = Util.null2String(optionIdById.get("id"));
                            String optionId = Util.null2String(optionIdById.get("optionId"));
                            // Rows without an optionId add nothing, so the list may end up shorter
                            // than the number of ids asked for.
                            if (StringUtils.isNotBlank(optionId)) {
                                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                                fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
                                fdBrowserDataDto.setComponentKey(componentKey);
                                // ID
                                fdBrowserDataDto.setBrowserDataIds(Arrays.asList(optionId.split(",")));
                                // 表单id
                                fdBrowserDataDto.setFormId(Util.getLongValue(obj.getFormId()));
                                // 行id 取 formTableId
                                fdBrowserDataDto.setRowId(formTableId);
                                List<FormBrowserEntityDto> resultList = ebFormBrowserApiService.listBrowserDataByDto(fdBrowserDataDto, user);

                                List<String> collect = resultList.stream()
                                        .map(e -> e.getContent())
                                        .collect(Collectors.toList());

                                // Browser contents are joined with commas, so contents "A" and "B"
                                // become "A,B", stored under the row's formTableId as a one-entry
                                // map.
                                String content = String.join(",", collect);
                                Map<String, Object> map = new HashMap<>();
                                map.put(formTableId, content);
                                list.add(map);
                            }
                        }
                    }
                    // A blank value, or no row with an optionId, leaves an empty list as the
                    // field's value.
                    fieldValue = list;
                }
            } else {
                if("FORMFIELDS".equals(valueType)){
                    fieldValue = Util.null2String(dataMap.get(targetFieldName));
                    // 存量处理
                    if("CheckBox".equals(componentKey)){
                        // 使用逗号分割成数组 直接返回数组 null -》[""]
                        fieldValue =fieldValue.toString().split(",");
                    }
                    // 日期组件存的是longtime转日期格式
                    else if("DateComponent".equals(componentKey)){
                        String format ="yyyy-MM-dd";
                        // The column holds epoch milliseconds as text; it is read with
                        // Util.getLongValue and formatted as a date without a time part.
                        fieldValue = DateUtil.formatDate(Util.getLongValue(Util.null2String(fieldValue)), format);
                    }
                }else{
                    // Non-FORMFIELDS values on this path are the parsed text as is, with no
                    // per-component conversion.
                    value = SystemVariableParser.parse(value);
                    fieldValue =value;
                }

            }
            // If two parameters share a name, the later one overwrites the earlier entry.
            result.put(fieldName, fieldValue);
        }

        return result;
    }

}
