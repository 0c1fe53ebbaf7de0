/*
 * Creates or updates one form field from a list-designer payload and returns the saved field in
 * the shape the list component expects. The handler checks objId, fieldInfo, pageId and compId. It
 * builds an EbFormField, with options taken from businessParams, and saves it through
 * EbFormFieldManager. It then reads the stored field and object back to assemble config, live
 * options, data formats and browser parameters. For a new field it appends the field to the
 * object's default layout on a shared static thread pool. A StopWatch times the save phase and the
 * response phase, and its summary is returned as costTime.
 */
package com.zalmevel.ebuilder.form.base.ebform.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.ebuilder.component.FormFieldDataFormatEnum;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.field.maintain.EbFormFieldManager;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormField;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormFieldOption;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.layout.EbFormSDKLayoutManager;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 字段接口
 *
 */
@WeaPermission(publicPermission = true)
@RequestMapping({"/api/bs/ebuilder/form/ebfield", "/api/bs/ebuilder{appId}/form/ebfield"})
@RestController
public class EbFormFieldController {

    @Autowired
    private EbFormFieldManager ebFormFieldManager;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private FieldOptionService fieldOptionService;
    @Autowired
    private EbFormSDKLayoutManager ebFormSDKLayoutManager;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    @Autowired
    private ObjDao objDao;

    //同步默认表单布局线程池
    private static final Executor executor = EbuilderFormThreadPoolConfig.getThreadPool(EbFormFieldController.class.getSimpleName(),
            20, 200, 300);


    /**
     * 日志
     */
    private final static Logger log = LoggerFactory.getLogger(EbFormFieldController.class);


    /**
     * 新建字段和更新字段属性
     * @param params
     *        objId
     *        fieldInfo 字段信息
     *         itemType : field.compKey
     *         title : field.name
     *         businessParams
     *              fieldOptions:  field.fieldOptions [{label:opt.name, value:opt.valueKey}]
     *         dataIndex  : field.id
     *        pageId: 前端page
     *        compId
     */
    @PostMapping("/saveOrUpdateFieldForNewList")
    public  WeaResult saveOrUpdateField(@RequestBody Map<String,Object> params){
        SimpleEmployee user = UserContext.getCurrentUser();
        StopWatch stopWatch = new StopWatch();
        // The value goes through null2String and getLongValue; the check below rejects a null or
        // negative result, while zero passes.
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")));

        if(objId==null||objId<0l){
            return WeaResult.fail("objId can not be null",false);
        }
        // Each required key must be present and non-empty; the first missing one ends the request
        // with a fail result carrying false.
        if(!params.containsKey("fieldInfo")||Util.isEmpty(params.get("fieldInfo"))){
            return WeaResult.fail("fieldInfo can not be null",false);
        }
        if(!params.containsKey("pageId")||Util.isEmpty(params.get("pageId"))){
            return WeaResult.fail("pageId can not be null",false);
        }
        if(!params.containsKey("compId")||Util.isEmpty(params.get("compId"))){
            return WeaResult.fail("compId can not be null",false);
        }
        // Assumes fieldInfo arrived as a JSON object; any other shape throws ClassCastException
        // here, outside the try block.
        Map<String,Object> fieldInfoMap = (Map<String, Object>) params.get("fieldInfo");
        //添加字段
        Boolean isAdd = false;
        // Declared before the try because its id is read again after the save and the object is
        // captured by the layout-sync task.
        EbFormField ebFormField = new EbFormField();
        stopWatch.start("ebFormFieldManager.saveFormField");
        try {
            String title = Util.null2String(fieldInfoMap.get("title"));
            String itemType = Util.null2String(fieldInfoMap.get("itemType"));
            String dataIndex = Util.null2String(fieldInfoMap.get("dataIndex"));
            // dataIndex carries the field id; a null or negative id marks a new field, e.g. "-1"
            // sets isAdd to true, while "123" takes the update branch.
            ebFormField.setId(Util.getLongValue(dataIndex));
            Long fieldId = ebFormField.getId();
            if(fieldId==null||fieldId<0l){
                isAdd = true;
            }else{
                //更新字段
                //不允许更新系统字段
                boolean systemField = FieldsUtil.isSystemField(fieldId);
                if (systemField) {
                    // This early return happens before any save and before the StopWatch is
                    // stopped.
                    return WeaResult.fail("fieldId:"+fieldId+", is invalid",false);
                }
            }
            ebFormField.setTitle(title);
            ebFormField.setComponentKey(itemType);
            Map businessParams = new HashMap<>();
            // businessParams stays an empty map when absent, so the map of other field info below
            // never gets a null value.
            if(fieldInfoMap.containsKey("businessParams")&&fieldInfoMap.get("businessParams")!=null){
                businessParams = (Map<String, Object>) fieldInfoMap.get("businessParams");
                //设置字段选项
                if(businessParams!=null&&businessParams.containsKey("fieldOptions")&&businessParams.get("fieldOptions")!=null){
                    List<Map> fieldOptions = (List<Map>) businessParams.get("fieldOptions");
                    // The options list is created on demand, and each incoming option is appended
                    // in the order sent.
                    if(null==ebFormField.getFieldOptions()){
                        ebFormField.setFieldOptions(new ArrayList<>());
                    }
                    List<EbFormFieldOption> ebFormFieldOptions = ebFormField.getFieldOptions();
                    for (Map fieldOption:fieldOptions) {
                        EbFormFieldOption ebFormFieldOption = new EbFormFieldOption();
                        // Only a positive id is copied, so options with no id, or an id of zero or
                        // less, are left without one.
                        if(fieldOption.containsKey("id")){
                            Long optionId = Util.getLongValue(fieldOption.get("id"));
                            if(optionId>0l){
                                ebFormFieldOption.setId(optionId);
                            }
                        }
                        // Front-end label becomes the option name and value becomes its valueKey.
                        ebFormFieldOption.setName(Util.null2String(fieldOption.get("label")));
                        ebFormFieldOption.setValueKey(Util.null2String(fieldOption.get("value")));
                        // An empty color leaves the background style unset.
                        String color = Util.null2String(fieldOption.get("color"));
                        if(Util.isNotEmpty(color)){
                            ebFormFieldOption.setBackgroundColorStyleConfig(color);
                        }
                        ebFormFieldOptions.add(ebFormFieldOption);
                    }
                    ebFormField.setFieldOptions(ebFormFieldOptions);
                    // The whole businessParams map is attached as other info only when
                    // fieldOptions are present.
                    ebFormField.setOtherInfoMap(businessParams);
                }
            }

            Map<Long, Map> otherFieldInfoMap = new HashMap<>();
            otherFieldInfoMap.put(ebFormField.getId(),businessParams);
            // The save gets a one-element list; any exception in this block is logged and returned
            // as a fail result with its message.
            ebFormFieldManager.saveFormField(objId, Arrays.asList(ebFormField),user);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return WeaResult.fail(e.getMessage(),false);
        }
        // Reached only when the save succeeded, closing the save phase before the response phase
        // starts.
        stopWatch.stop();
        stopWatch.start("constract return object");
        Map<String,Object> result = new HashMap<>();
        // The field and its object are read back from storage, so the reply shows persisted values
        // rather than the request payload.
        Field field = fieldPublicDao.getFieldById(ebFormField.getId(), user.getTenantKey());
        Obj obj = objDao.selectByPrimaryKey(objId,user.getTenantKey());
        // A positive subFormId marks a sub-table field and gives mainField false; null or zero
        // gives true.
        if(Util.isNotEmpty(field.getSubFormId())&&field.getSubFormId()>0){
            result.put("mainField",false);
        }else{
            result.put("mainField",true);
        }
        result.put("mainPrimaryKey",false);
        // The stored config JSON is parsed and extended; for option-type components it gains the
        // field's options with deleted ones filtered out.
        JSONObject config = JSONObject.parseObject(field.getConfig());
        if(ComponentKeyAndDesc.isOptionKey(field.getComponentKey())){
            List<FieldOption> fieldOptions = fieldOptionService.getByFieldId(field.getId(),user);
            // A null or empty option list is put into config unchanged.
            if(fieldOptions!=null && fieldOptions.size()>0){
                fieldOptions = fieldOptions.stream().filter(e -> !e.isDelete()).collect(Collectors.toList());
            }
            config.put("options",fieldOptions);
        }
        //添加获取数据格式
        config.put("dataType",Arrays.asList(FormFieldDataFormatEnum.getFormat(ebFormField.getComponentKey())));
        result.put("config",config);

        result.put("compType",field.getComponentKey());
        result.put("id",Util.null2String(field.getId()));
        result.put("objId",Util.null2String(objId));
        result.put("text",field.getShowName());
        result.put("type",field.getType());
        result.put("module","ebuilderform");
        result.put("subTableId",Util.null2String(field.getSubFormId()));
        // The name joins a prefix and the id, e.g. id 123 gives "field_123".
        result.put("name","field_"+field.getId());


        //填充 browser type
        Map<String,Object> browserParams = new HashMap<>();
        String browserType = "";
        // Browser parameters are filled only for multi-select components that are not option
        // fields; others get an empty map and an empty browserType.
        if (ComponentKeyAndDesc.isMultiSelect(field.getComponentKey())&&!ComponentKeyAndDesc.isOptionKey(field.getComponentKey())){
            browserParams.put("fieldId", Util.null2String(field.getId()));
            browserParams.put("formId", Util.null2String(obj.getFormId()));
            browserParams.put("formInfo", MapUtil.constructMap("fieldId", Util.null2String(field.getId()),
                    "formId", Util.null2String(obj.getFormId()), "module", "ebuilderform"));
            browserParams.put("layoutId", "");
            browserParams.put("serviceModule", "ebuilderform");
            browserType = "browser";
        }
        result.put("browserParams",browserParams);
        result.put("browserType",browserType);


        stopWatch.stop();


        //同步默认表单布局
        if (isAdd) {
            executor.execute(() -> {
                ebRuntimeHelper.performWithAutoSync(Util.null2String(obj.getAppId()), () -> {
                    ebFormSDKLayoutManager.appendFieldToDefaultLayout(Arrays.asList(ebFormField), Util.getLongValue(obj.getFormId()), user);
                });
            });
        }
        // The prettyPrint summary lists the time for both named phases.
        result.put("costTime",stopWatch.prettyPrint());
        return WeaResult.success(result);
    }
}
