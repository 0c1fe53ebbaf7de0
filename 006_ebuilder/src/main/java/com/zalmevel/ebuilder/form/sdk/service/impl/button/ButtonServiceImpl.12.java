package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.detail.FormSimpleFileObj;
import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private ObjDao objDao;


    @Autowired
    private FileClientRPCService fileClientService;

    public static List<String> SimpleComponentKey = Arrays.asList("NumberComponent", "Money",
            "DateComponent", "TimeComponent", "Email", "Raty");

    /**
     * Flattens form data into one FormFieldValue per option for option-type fields, or one per
     * detail for all other fields. For sub-form rows it also adds one extra entry carrying the row
     * id, but only when that row id or the owning form data id is listed in sourceIds. Results are
     * appended to valueFormFields in detail order; empty or null formDataList adds nothing.
     */
    private void castFormDataToValueFormFileds(List<FormData> formDataList,
                                               List<FormFieldValue> valueFormFields, List<String> sourceIds) {
        // Holds "subFormId_rowId" keys, so each sub-form row gets its row-id entry at most once,
        // however many fields that row has.
        List<String> subFormIds = new ArrayList<String>();
        if (org.apache.commons.collections.CollectionUtils.isNotEmpty(formDataList)) {
            formDataList.stream().forEach(e -> {
                List<FormDataDetail> dataDetails = e.getDataDetails();
                // Form data with no details contributes nothing; the return only skips this
                // element of the forEach.
                if (Util.isEmpty(dataDetails)) {
                    return;
                }
                dataDetails.stream().forEach(data -> {
                    if (Util.isNotEmpty(data.getDataOptions())) {
                        // An option field produces one entry per selected option, each with the
                        // same field and row but its own option id and name.
                        data.getDataOptions().stream().forEach(option -> {
                            String componentKey = data.getFormField().getComponentKey();
                            FormFieldValue formFieldValue1 = new FormFieldValue();
                            formFieldValue1.setFormDataId(data.getFormData().getId());
                            formFieldValue1.setFieldId(data.getFormField().getId());
                            formFieldValue1.setFieldType(componentKey);
                            if (data.getSubForm() != null) {
                                formFieldValue1.setSubFormId(data.getSubForm().getId());
                            }
                            if (data.getDataIndex() != null) {
                                formFieldValue1.setDataIndex(data.getDataIndex());
                            }
                            formFieldValue1.setFieldOptionId(option.getOptionId());
                            formFieldValue1.setFieldOptionName(option.getContent());

                            // Only person multi-selects get an attribute. An EmployeeShare option
                            // with an option object stores that object as JSON, and every other
                            // option stores its type name.
                            if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                                if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(componentKey)
                                        && Util.isNotEmpty(option.getOptionObj())) {

                                    formFieldValue1.setAttribute(JSONObject.toJSONString(option.getOptionObj()));
                                } else {
                                    formFieldValue1.setAttribute(option.getType().name());
                                }
                            }

                            valueFormFields.add(formFieldValue1);
                        });
                    } else {
                        FormFieldValue formFieldValue = new FormFieldValue();
                        formFieldValue.setFormDataId(data.getFormData().getId());
                        formFieldValue.setFieldId(data.getFormField().getId());
                        formFieldValue.setFieldType(data.getFormField().getComponentKey());
                        if (data.getSubForm() != null) {
                            formFieldValue.setSubFormId(data.getSubForm().getId());
                        }
                        if (data.getDataIndex() != null) {
                            formFieldValue.setDataIndex(data.getDataIndex());
                        }
                        // Blank content leaves fieldValue unset rather than storing an empty
                        // string.
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(data.getContent())) {
                            formFieldValue.setFieldValue(data.getContent());
                        }
                        if (data.getDataText() != null) {
                            FormDataText dataText = data.getDataText();
                            String richContent = Util.null2String(dataText.getRichContent());
                            String content = Util.null2String(dataText.getContent());
                            // Rich text wins over plain text when both are present; each is
                            // reduced to a non-null string first.
                            formFieldValue.setFieldTextValue(Util.isNotEmpty(richContent) ? richContent : content);
                        }

                        valueFormFields.add(formFieldValue);
                    }
                    //获取数据id
                    if (data.getSubForm() != null) {
                        // The key joins sub-form id and row id, e.g. sub-form 7 and row 3 give
                        // "7_3", so rows with the same id in different sub-forms stay distinct.
                        if (!subFormIds.contains(data.getSubForm().getId() + "_" + data.getRowId())) {
                            subFormIds.add(data.getSubForm().getId() + "_" + data.getRowId());
                            // The pseudo field id is the mxid system field id followed by the
                            // sub-form id as text, then read as a long. For example, a system id
                            // "X" and sub-form 7 give the number spelled "X7".
                            Long k = Util.getLongValue(Util.null2String(SystemFieldEnum.mxid.getFieldId() + Util.null2String(data.getSubForm().getId())));
                            String v = Util.null2String(data.getRowId());
                            if (sourceIds.contains(v) || sourceIds.contains(Util.null2String(data.getFormData().getId()))) {
                                FormFieldValue formFieldValue = new FormFieldValue();
                                formFieldValue.setFormDataId(data.getFormData().getId());
                                formFieldValue.setFieldId(k);
                                formFieldValue.setFieldType(data.getFormField().getComponentKey());
                                if (data.getSubForm() != null) {
                                    formFieldValue.setSubFormId(data.getSubForm().getId());
                                }
                                if (data.getDataIndex() != null) {
                                    formFieldValue.setDataIndex(data.getDataIndex());
                                }
                                formFieldValue.setFieldValue(v);
                                valueFormFields.add(formFieldValue);
                            }
                        }
                    }
                });
            });
        }
    }

    /**
     * Merges the values of one field into {"fieldId", "data"}. The list is expected to hold values
     * of a single field, since only the first element's type is read. dataIds above 1 selects the
     * multi-record branch. An empty list, a null first type or an empty result all give an empty
     * map.
     */
    public Map<String, Object> getMergeFieldValueByFieldType(List<FormFieldValue> formFieldValueList, Field field, Integer dataIds, SimpleEmployee user) {
        if (org.apache.commons.collections.CollectionUtils.isEmpty(formFieldValueList)) {
            return new HashMap<>();
        }
        // Stored type of the values, used to decide file lookups and the output shape.
        // componentKey, from the field definition, drives the per-value formatting.
        String fieldType = formFieldValueList.get(0).getFieldType();
        String componentKey = field.getComponentKey();
        if (fieldType == null) {
            return new HashMap<>();
        }
        List<Map> listMap = new ArrayList<>();
        Map<String, Object> rowData = new HashMap<>();
        String value = "";
        // dataIds is unboxed here, so a null count throws.
        if (dataIds > 1) {
            for (FormFieldValue fieldValue : formFieldValueList) {
                if ("TextArea".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strAre = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + Util.null2String(Util.isNotEmpty(strAre) ? strAre : str);
                    } else {
                        value = Util.null2String(Util.isNotEmpty(strAre) ? strAre : str);
                    }
                } else if ("Text".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strAre = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                    if (StringUtils.isNotBlank(value)) {
                        // In this branch, Text puts the text value before the plain value; the
                        // single-record branch uses the opposite order.
                        value = value + "," + strAre + str;
                    } else {
                        value = strAre + str;
                    }
                } else if (SimpleComponentKey.contains(componentKey)) {

                } else if ("String".equalsIgnoreCase(componentKey)) {
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + fieldValue.getFieldValue();
                    } else {
                        value = fieldValue.getFieldValue();
                    }
                } else if ("FileComponent".equalsIgnoreCase(componentKey)) {
                    Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
                    fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
                    fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
                    if ("FileComponent".equalsIgnoreCase(fieldType)) {
                        String fileId = fieldValue.getFieldOptionId();
                        // One file-service call per value, scoped by the user's tenant and id. A
                        // missing file leaves the option without optionObj but keeps the option.
                        List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(new Long[]{Util.getLongValue(fileId)}), user.getId());
                        if (Util.isNotEmpty(fileObjs)) {
                            FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
                            BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
                            formSimpleFileObj.setImg(fileObjs.get(0).isImage());
                            fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
                        }
                    }
                    listMap.add(fieldValuesForSelectMap);
                }
            }
            if ("TextArea".equalsIgnoreCase(componentKey)) {
                rowData.put("content", value);
            } else if ("FileComponent".equalsIgnoreCase(componentKey)) {
                rowData.put("dataOptions", listMap);
            } else {
                // For types other than TextArea and FileComponent, blank merged content leaves
                // rowData empty, so the method returns an empty map.
                if (StringUtils.isNotBlank(value)) {
                    rowData.put("content", value);
                }
            }
        } else {
            for (FormFieldValue fieldValue : formFieldValueList) {
                // Multi-select values become option maps; the value loop below still runs for them
                // too.
                if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                    Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
                    fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
                    fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
                    if ("FileComponent".equalsIgnoreCase(fieldType)) {
                        String fileId = fieldValue.getFieldOptionId();
                        List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(new Long[]{Util.getLongValue(fileId)}), user.getId());
                        if (Util.isNotEmpty(fileObjs)) {
                            FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
                            BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
                            formSimpleFileObj.setImg(fileObjs.get(0).isImage());
                            fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
                        }
                    }
                    listMap.add(fieldValuesForSelectMap);
                }
                if ("TextArea".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";

                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + Util.null2String(Util.isNotEmpty(strArea) ? strArea : str);
                    } else {
                        value = Util.null2String(Util.isNotEmpty(strArea) ? strArea : str);
                    }
                } else if ("Text".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + str + strArea;
                    } else {
                        value = str + strArea;
                    }
                } else if (SimpleComponentKey.contains(componentKey)) {

                } else if ("String".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + str + strArea;
                    } else {
                        value = str + strArea;
                    }

                } else {
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + fieldValue.getFieldValue();
                    } else {
                        value = fieldValue.getFieldValue();
                    }
                }
            }
            //特殊组件进行处理，多选
            if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                rowData.put("dataOptions", listMap);
            } else {
                if ("TextArea".equalsIgnoreCase(fieldType)) {
                    rowData.put("content", value);
                } else {
                    rowData.put("content", value);
                }
            }
        }
        Map<String, Object> dataMap = new HashMap<>();
        if (!rowData.isEmpty()) {
            dataMap.put("fieldId", field.getId() != null ? String.valueOf(field.getId()) : "");
            dataMap.put("data", rowData);
        }
        return dataMap;
    }

    /**
     * @param formFieldValueList
     * @return
     */
    public String getOneFieldValueByFieldType(List<FormFieldValue> formFieldValueList) {
        if (org.apache.commons.collections.CollectionUtils.isEmpty(formFieldValueList)) {
            return "";
        }

        Map<Long, List<Map<String, Object>>> optionValue = new HashMap<>();
        Map<Long, String> fieldValuesForSelectMap = new HashMap<>();
        String value = "";
        // Type is checked on the first element only; a single value of any type goes through the
        // loop.
        if (Util.isNotEmpty(formFieldValueList) && formFieldValueList.size() > 1) {
            String fieldType = formFieldValueList.get(0).getFieldType();
            if (ComponentKeyAndDesc.isNumberField(fieldType) || ComponentKeyAndDesc.isOptionKey(fieldType) || "Number".equals(fieldType)) {
                return "";
            }
        }
        for (FormFieldValue fieldValue : formFieldValueList) {
            String fieldType = fieldValue.getFieldType();
            if (fieldType == null) {
                continue;
            }
            if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                // Option ids accumulate per field id. For example, options 11 then 12 of field 5
                // store "11,12". The returned string is whatever value was assigned last in the
                // loop.
                String optionId = fieldValuesForSelectMap.get(fieldValue.getFieldId());
                if (StringUtils.isNotBlank(optionId)) {
                    value = optionId + "," + fieldValue.getFieldOptionId();
                } else {
                    value = StringUtils.toString(fieldValue.getFieldOptionId());
                }
                fieldValuesForSelectMap.put(fieldValue.getFieldId(), value);
            } else if ("TextArea".equals(fieldType)) {//多行文本
                String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                // Values are joined with commas, with text preferred over plain value. Blank
                // entries still add a separator once value is non-blank.
                if (StringUtils.isNotBlank(value)) {
                    value = value + "," + Util.null2String(Util.isNotEmpty(strArea) ? strArea : str);
                } else {
                    value = Util.null2String(Util.isNotEmpty(strArea) ? strArea : str);
                }

            } else {
                String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                if (StringUtils.isNotBlank(value)) {
                    value = value + "," + str + strArea;
                } else {
                    value = str + strArea;
                }
            }
        }
        return value;
    }

    @Override
    public void generateSystemButton(Long objId, User user, TPSearchDto tpSearchDto) {
        generateSystemButton(objId, user, null, tpSearchDto);
    }

    @Override
    @Deprecated
    public void generateSystemButton(Long objId, User user) {
        generateSystemButton(objId, user, null, TPSearchDto.systemConfig);
    }

    /**
     * Builds the default system buttons for an object and passes them to addListButton. A "vform"
     * table type gets only the list-wide buttons (export, follow, quick order, personalization)
     * without form or record-navigation buttons. Keys added to unableButtons are passed along with
     * the buttons.
     */
    @Override
    public void generateSystemButton(Long objId, User user, String tableType, TPSearchDto tpSearchDto) {
        List<Button> buttonList = new ArrayList<>();
        List<String> tableIds = new ArrayList<String>();
        DateUtils.getCurrentTimestamp();
        List<String> unableButtons = new ArrayList<String>();

        if (!"vform".equals(tableType)) {
            // 表单按钮
            List<ButtonKeyEnum> needAddList = Arrays.asList(ButtonKeyEnum.save, ButtonKeyEnum.saveAndCreate, ButtonKeyEnum.tempSave, ButtonKeyEnum.editSave, ButtonKeyEnum.cancel, ButtonKeyEnum.edit, ButtonKeyEnum.copy, ButtonKeyEnum.saveAndCopy, ButtonKeyEnum.delete, ButtonKeyEnum.print, ButtonKeyEnum.tableAdd);
            addButtons(buttonList, needAddList);
        }
        //列表导出
        Button btnTableExp = buildButton(ButtonKeyEnum.tableExp);
        buttonList.add(btnTableExp);
        //关注按钮
        Button btnFollow = buildButton(ButtonKeyEnum.follow);
        buttonList.add(btnFollow);
        //取消关注按钮
        Button btnUnFollow = buildButton(ButtonKeyEnum.unfollow);
        buttonList.add(btnUnFollow);
        //批量关注按钮
        Button btnBatchFollow = buildButton(ButtonKeyEnum.batchFollow);
        buttonList.add(btnBatchFollow);
        //批量取消关注按钮
        Button btnBatchUnFollow = buildButton(ButtonKeyEnum.batchUnfollow);
        buttonList.add(btnBatchUnFollow);

        //我关注的列表
        Button myFollows = buildButton(ButtonKeyEnum.myFollows);
        buttonList.add(myFollows);
        // Follow-related buttons are created but listed in unableButtons.
        unableButtons.add("follow");
        unableButtons.add("unfollow");
        unableButtons.add("batchFollow");
        unableButtons.add("batchUnfollow");
        unableButtons.add("myFollows");

        if (!"vform".equals(tableType)) {
            //上一条
            Button prevButton = buildButton(ButtonKeyEnum.prevData);
            // Record navigation shows only an icon; the icon path is a JSON string of path and
            // style.
            prevButton.setOnlyIcon(1);
            prevButton.setIconPath("{\"path\":\"#icon-left-arrow02\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
            buttonList.add(prevButton);

            //下一条
            Button nextButton = buildButton(ButtonKeyEnum.nextData);
            nextButton.setOnlyIcon(1);
            nextButton.setIconPath("{\"path\":\"#icon-Right-arrow02\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
            buttonList.add(nextButton);

            List<ButtonKeyEnum> needAddList2 = Arrays.asList(ButtonKeyEnum.batchAdd, ButtonKeyEnum.batchEdit, ButtonKeyEnum.batchEditValue, ButtonKeyEnum.tableDelete, ButtonKeyEnum.batchAddSave, ButtonKeyEnum.batchEditSave, ButtonKeyEnum.tableImp, ButtonKeyEnum.batchPubTags, ButtonKeyEnum.batchMyTags, ButtonKeyEnum.likeBtn, ButtonKeyEnum.disLikeBtn, ButtonKeyEnum.share, ButtonKeyEnum.shareToMe, ButtonKeyEnum.batchShare, ButtonKeyEnum.batchPrint, ButtonKeyEnum.batchAggregationPrint, ButtonKeyEnum.mattersForward, ButtonKeyEnum.initializeColumnWidth, ButtonKeyEnum.messageReceiveSet, ButtonKeyEnum.externalShare, ButtonKeyEnum.exportPDF, ButtonKeyEnum.todoBtn, ButtonKeyEnum.todoListBtn);
            //列表按钮
            addButtons(buttonList, needAddList2);
            // These keys are listed in unableButtons only for non-vform tables, since their
            // buttons are added only there.
            unableButtons.add("batchEdit");
            unableButtons.add("batchAggregationPrint");
            unableButtons.add("saveAndCopy");
            unableButtons.add("batchPrint");
            unableButtons.add("exportPDF");
            unableButtons.add("todoListBtn");
            unableButtons.add("todoBtn");
        }
        //快捷排序按钮
        Button quickOrderButton = buildButton(ButtonKeyEnum.quickOrder);
        // Quick order is the only button explicitly set with enable 0 here.
        quickOrderButton.setEnable(0);
        buttonList.add(quickOrderButton);
        //个性化设置
        Button personalizationButton = buildButton(ButtonKeyEnum.personalization);
        buttonList.add(personalizationButton);
        tableIds = objDao.getAllListByObjId(objId, user.getTenantKey(), tpSearchDto.getThirdPartyFlag()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        // Every button takes the caller's third-party flag before being passed on, so the handling
        // in addListButton sees the same scope as the object lookup.
        buttonList.forEach(button -> {
            button.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        });
        addListButton(buttonList, unableButtons, objId, user, tpSearchDto);
    }

    private void addButtons(List<Button> buttonList, List<ButtonKeyEnum> needAddList) {
        for (ButtonKeyEnum buttonKeyEnum : needAddList) {
            Button button = buildButton(buttonKeyEnum);
            buttonList.add(button);
        }
    }

    @Override
    public Button buildButton(ButtonKeyEnum buttonKeyEnum) {
        // An enum constant without a button type yields a blank Button with no key or name; it is
        // still added to the list.
        if (buttonKeyEnum.getButtonType() == null) {
            return new Button();
        }
        return new Button(buttonKeyEnum.toString(), buttonKeyEnum.getDesc(), buttonKeyEnum.getButtonType());
    }

    private boolean matchBatchOperation(String buttonKey) {
        String[] buttonKeys = new String[]{"batchFollow", "batchUnfollow", "batchEditValue", "tableDelete", "batchMyTags", "batchPubTags", "batchShare", "batchPrint", "batchAdd", "batchAddSave", "batchEditSave", "batchEdit"};
        // A key matches when it is a substring of any listed key. For example, "Edit" matches
        // through "batchEdit", and an empty key matches everything.
        return Arrays.stream(buttonKeys).anyMatch(keys -> keys.contains(buttonKey));
    }

    @Override
    public void dealWithBtn(Button btn, String tenantKey, TPSearchDto tpSearchDto) {

    }

    @Override
    public void dealWithBtn(Button btn, String tenantKey) {

    }

    @Override
    public String getShowPosition(Button btn, String tenantKey) {
        return "";
    }

}
