/*
 * Resolves display names for values stored in relation and browser fields of physically stored
 * forms. getOtherRelationName loads the row whose id is the given value, reads the field's column
 * of browser IDs and asks the browser API for their content. When that yields nothing, it falls
 * back to the relevance RPC, using componentKey as the target module. getEbuilderName builds a
 * filter-form request for the field, picks the source form and display column from the filter
 * parameters or the custom browser config, runs a single-row select against that form's table, and
 * decrypts the result when the display field is encrypted.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.filter.FilterFormDataService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.ebrowser.EbuilderCommonUtil;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.ebuilder.form.rpc.RemoteRelevanceRPCService;
import com.zalmevel.teams.domain.relevance.SimpleRelevance;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PhysicalTableBaseBrowserUtil {

    private static Logger logger = LoggerFactory.getLogger(PhysicalTableBaseBrowserUtil.class);

    @Autowired
    private RemoteRelevanceRPCService remoteRelevanceRPCService;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private FilterFormDataService filterFormDataService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;

    @Autowired
    private EbdfEncryptHelper ebdfEncryptHelper;

    @Autowired
    private EBFormBrowserApiService ebFormBrowserApiService;

    @Autowired
    private EbuilderCommonUtil ebuilderCommonUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;


    public String getOtherRelationName(Long fieldId, String componentKey, String value, SimpleEmployee user, Long objId) {
        String showName = "";
        List<FormBrowserEntityDto> resultList = new ArrayList<>();
        // The object must exist, because its table name is read straight away.
        Obj obj = objDao.selectObjByPrimaryKey(objId);
        String tableName = obj.getTableName();

        Field fieldInfo = fieldPublicDao.getFieldById(fieldId, user);
        String fieldName = fieldInfo.getColumnName();

        // value is the id of the current row and is parsed as a long to load that row from the
        // form's physical table.
        Map<String, Object> dataByFormDataId = ebFormMultiPhysicalDataComponent.getDataByFormDataId(tableName, Util.getLongValue(value), obj);

        // The column holds comma-separated browser data IDs, for example "11,12" becomes
        // ["11","12"]; only the content of the first returned entry is used at 381.
        String browserDataIds = Util.null2String(dataByFormDataId.get(fieldName));
        if (StringUtils.isNotBlank(browserDataIds)) {
            Long formId = Util.getLongValue(obj.getFormId());
            FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
            fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
            fdBrowserDataDto.setComponentKey(componentKey);
            fdBrowserDataDto.setBrowserDataIds(Arrays.asList(browserDataIds.split(",")));
            fdBrowserDataDto.setFormId(formId);
            fdBrowserDataDto.setRowId(value);
            resultList = ebFormBrowserApiService.listBrowserDataByDto(fdBrowserDataDto, user);
        }

        // An empty or null browser result, which includes the case of a blank column, sends the
        // lookup to the relevance RPC instead.
        if (resultList != null && resultList.size() != 0) {
            showName = Util.null2String(resultList.get(0).getContent());
        } else {
            try {
                showName = getTargetShowName(componentKey, value, user);
            } catch (Exception e) {
                logger.error("error", e);
                logger.error("dev--获取关联错误value:" + value, e);
            }
        }

        // Runs the relevance lookup whenever the name is still empty, including when the browser
        // API returned an entry with empty content.
        if (StringUtils.isEmpty(showName)) {
            try {
                showName = getTargetShowName(componentKey, value, user);
            } catch (Exception e) {
                logger.error("error", e);
                logger.error("dev--获取关联错误value:" + value, e);
            }
        }
        return showName;
    }


    /**
     * Builds a single relevance request with componentKey as the module and value as the target
     * id; an RPC failure is logged and leaves the name empty. Otherwise the primary name of the
     * first match is returned.
     */
    private String getTargetShowName(String targetModule, String value, SimpleEmployee user) {
        String showName = "";
        List<SimpleRelevance> relevances = new ArrayList<>();
        SimpleRelevance relevance = new SimpleRelevance();
        // A value that is not numeric becomes -1.
        relevance.setTargetId(Util.getLongValue(value, -1L));

        relevance.setTargetModule(targetModule);
        relevances.add(relevance);
        List<SimpleRelevance> moduleSimpleRelevance = null;
        try {
            moduleSimpleRelevance = remoteRelevanceRPCService.getModuleSimpleRelevance(relevances);
        } catch (Exception e) {
            logger.error("remoteRelevanceService.getModuleSimpleRelevance<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
        }
        if (moduleSimpleRelevance != null && moduleSimpleRelevance.size() > 0) {
            showName = moduleSimpleRelevance.get(0).getPrimaryName();
        }
        return showName;
    }

    public String getEbuilderName(Long fieldId, String value, Long objId, SimpleEmployee user) {
        // An empty value is returned unchanged.
        if (Util.isEmpty(value)) {
            return value;
        }
        String name = "";
        JSONObject formParam = new JSONObject();
        // Supplies the layoutId and formId used in the filter-form request.
        Map<String, Object> otherParams = formUtil.getOtherParams(fieldId + "", objId);
        formParam.put("layoutId", Util.null2String(otherParams.get("layoutId")));
        formParam.put("formId", Util.null2String(otherParams.get("formId")));
        formParam.put("module", "ebuilderform");
        formParam.put("fieldId", fieldId + "");
        formParam.put("filterItems", new ArrayList());
        formParam.put("dataDetails", new ArrayList());
        Map<String, Object> params = new HashMap<>();
        params.put("formParam", formParam.toJSONString());
        FilterFormDataSearchParam filterFormDataSearchParam = filterFormDataService.findFilterFormDataSearchParam(params, user);

        // Without filter parameters no source form can be found, so an empty name is returned.
        if (null == filterFormDataSearchParam) {
            return name;
        }

        //自定义浏览框时，获取的是自定义浏览框配置的数据源，否则是浏览框的数据源
        JSONObject otherPropertiesJson = new JSONObject();
        if (Util.isNotEmpty(formParam)) {
            otherPropertiesJson = ebuilderCommonUtil.getEbuilderBrowserConfig(formParam.toJSONString(), user);
        }
        // The form id from the custom browser config is used only when the filter parameters carry
        // no form id (see 451).
        Long sourceObjId = Util.isEmpty(otherPropertiesJson.getString("sformId")) ? null : otherPropertiesJson.getLong("sformId");
        String dataTitle = otherPropertiesJson.getString("dataTitle");
        Long sFormId = Util.isEmpty(filterFormDataSearchParam.getFormId()) ? sourceObjId : filterFormDataSearchParam.getFormId();
        if (Util.isEmpty(sFormId)) {
            return name;
        }

        // The source object provides the table name and the formId used to map field ids to
        // database column names.
        Obj obj = objDao.selectByPrimaryKey(sFormId, user.getTenantKey());
        Map<String, String> fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
        String showField = "";
        List<Long> encryptFieldIds = null;
        Long showFieldId = null;

        List<FieldColumn> fieldIds = filterFormDataSearchParam.getCardFieldIds();
        // With neither card field columns nor a dataTitle, the column "name" is read and value is
        // cut at its first underscore, for example "123_abc" becomes "123". A leading underscore
        // is left alone because indexOf must be greater than 0.
        if (!Util.isNotEmpty(fieldIds) && !Util.isNotEmpty(dataTitle)) {
            showField = "name";
            //只取下划线前的id部分
            if (value.indexOf("_") > 0) {
                value = value.split("_")[0];
            }
        } else {
            // dataTitle takes priority over the first card column.
            if (Util.isNotEmpty(dataTitle)) { //自定义浏览框配置数据源时获取显示字段
                showField = dataTitle;
            } else {
                FieldColumn fieldColumn = fieldIds.get(0);
                showField = fieldColumn.getDataIndex();
            }
            // A display field named "name" is looked up as field id "1".
            if (Util.null2String(showField).equals("name")) {
                showField = "1";
            }

            // showField is treated as a field id here, and the field's own id is what gets checked
            // for encryption.
            Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(showField), user);

            showFieldId = fieldInfo.getId();
            encryptFieldIds = ebdfEncryptHelper.getEncryptFieldIds(user.getTenantKey(), Arrays.asList(fieldInfo.getId()));
            // Converts the field id into its database column via fieldDbNameMap.
            showField = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap, Util.null2String(fieldInfo.getId()));
        }

        String tableName = obj.getTableName() + " form_table_data ";
        // Reads one row, matched by value parsed as a long and by the user's tenant. For example,
        // showField c1 and value "123" give "select c1 from <table> form_table_data where
        // form_table_data.id = 123 and …".
        String sql = "select " + showField + " from " + tableName + " where  form_table_data.id = " + Util.getLongValue(value) + " and form_table_data.tenant_key = '" + user.getTenantKey() + "'";
        try {
            Map<String, Object> valueMap = ebBaseSelectService.getEbuilderName(sql, new ArrayList<>(), obj, user);
            if (valueMap != null) {
                // The result map is read with the same column name that was selected.
                name = Util.null2String(valueMap.get(showField));

                //显示字段需要注意加密
                if (Util.isNotEmpty(encryptFieldIds)
                        && Util.isNotEmpty(showFieldId)
                        && encryptFieldIds.contains(showFieldId)) {
                    name = ebdfEncryptHelper.decryptSingleData(name, showFieldId, user.getTenantKey());
                }
            }
        } catch (Exception e) {
            // Query and decryption errors are only logged. If decryption throws, name keeps the
            // raw stored value assigned at 492.
            logger.error(e.getMessage(), e);
        }

        return name;


    }


}
