/*
 * Converts virtual-form list column values into the JSON display strings that the list view
 * renders. getTextArea and finalProcessForAllData return copies of their input. The deprecated
 * getAssociatedColumnSpans overloads forward to the appId overload with defaults. That overload
 * walks the rows in order and builds a JSON array of span objects for each one using
 * getSpanForAssociated. It adds permission parameters ("ups") for documents, workflows and
 * ebuilder forms. File and picture values become tokenized file spans built for the current user.
 */
package com.zalmevel.ebuilder.form.view.list.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.FileFieldParam;
import com.zalmevel.ebuilder.form.fieldinterface.bean.FileFieldSpan;
import com.zalmevel.ebuilder.form.fieldinterface.util.FileFieldUtil;
import com.zalmevel.ebuilder.form.rpc.TagRestRPCService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("EbCommonVformListTransMethod")
public class EbCommonVformListTransMethod implements EbCommonIListTransMethod {
    private static Logger logger = LoggerFactory.getLogger(EbCommonVformListTransMethod.class);

    @Autowired
    TagRestRPCService tagRest;

    @Autowired
    private FileFieldUtil fileFieldUtil;


    /**
     * Returns a copy of data; sourceIds, isSpan and form are not used.
     */
    @Override
    public List<String> getTextArea(List<String> data, List<String> sourceIds, boolean isSpan, Virtualform form) {
        return new ArrayList(data);
    }

    /**
     * Returns a copy of data; fieldInfo is not used.
     */
    @Override
    public List<String> finalProcessForAllData(List<String> data, List<String> fieldInfo) {
        return new ArrayList(data);
    }

    /**
     * Defaults: no authorization module, no authorization right and no appId.
     */
    @Deprecated
    @Override
    public List<String> getAssociatedColumnSpans(String type, List<String> columnDatas, List<String> sourceIds, List<Map<String, Object>> dataList, IField field) {
        return this.getAssociatedColumnSpans(type, columnDatas, sourceIds, dataList, field, null, false,null);
    }

    @Override
    @Deprecated
    public List<String> getAssociatedColumnSpans(String type, List<String> columnDatas, List<String> sourceIds, List<Map<String, Object>> dataList, IField field, String associatedAuthorization) {
        return this.getAssociatedColumnSpans(type, columnDatas, sourceIds, dataList, field, associatedAuthorization, false,null);
    }

    @Override
    @Deprecated
    public List<String> getAssociatedColumnSpans(String type, List<String> columnDatas, List<String> sourceIds, List<Map<String, Object>> dataList, IField field, String associatedAuthorization, boolean associatedAuthorizationRight) {
        return this.getAssociatedColumnSpans(type, columnDatas, sourceIds, dataList, field, associatedAuthorization, associatedAuthorizationRight,null);
    }

    /**
     * Returns exactly one string per row of dataList, in row order. The string is "" when the
     * field is empty, otherwise the serialized span array. It also rewrites the field in each row
     * map when list values carry names.
     */
    @Override
    public List<String> getAssociatedColumnSpans(String type, List<String> columnDatas, List<String> sourceIds, List<Map<String, Object>> dataList, IField field, String associatedAuthorization, boolean associatedAuthorizationRight, Long appId) {
        List<String> fieldSpan = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> data = dataList.get(i);
            String fieldName = field.getName();
            JSONArray dataArray = new JSONArray();
            Object valueObj = data.get(fieldName);
            // Empty values still add an entry, so the output stays index-aligned with dataList and
            // sourceIds.
            if (Util.isEmpty(valueObj)) {
                fieldSpan.add("");
            } else {
                // The row's own id is used only in the permission parameters below.
                String dataId = Util.null2String(data.get("id"));
                // Only list values get the module, ups and name-joining treatment. Single values
                // become one plain span.
                if (valueObj instanceof List) {
                    List values = (List) valueObj;
                    List<String> dataValues = new ArrayList<>();
                    for (Object value : values) {
                        JSONObject temp_data = getSpanForAssociated(value, type, field.getId(),appId);
                        // The module tag is set on every span of the row when
                        // associatedAuthorization is not empty.
                        if (Util.isNotEmpty(associatedAuthorization)) {
                            temp_data.put("module", associatedAuthorization);
                        }
                        // temp_data is added before it is finished. Later puts, including ups,
                        // still show up because the array holds the same object.
                        dataArray.add(temp_data);

                        JSONObject ups = new JSONObject();
                        // Document and Workflow permissions are added only when
                        // associatedAuthorizationRight is true; the type check ignores case.
                        if (associatedAuthorizationRight && ("Document".equalsIgnoreCase(type)||"Workflow".equalsIgnoreCase(type))) {
                            String objectId ="";
                            if(value instanceof Map){
                                objectId = Util.isEmpty(value) ? "" : StringUtils.toString(((Map) value).get("id"));
                            } else{
                                objectId = StringUtils.toString(value);
                            }
                            // The last argument tells putUps whether the target is a document.
                            EbCommonListTransMethod.putUps(ups, dataId, Util.null2String(field.getId()), "Document".equalsIgnoreCase(type));
                            // For workflows the referenced id becomes requestid, with authType
                            // 100. For documents, objectId is worked out but not stored.
                            if("Workflow".equalsIgnoreCase(type)){
                                ups.put("requestid", objectId);
                                ups.put("authType", 100);
                            }
                        }

                        if (value instanceof Map) {
                            if ("ebuilderform".equalsIgnoreCase(type)) {
                                try {
                                    // sourceIds.get(i) must be a JSON object for the same row. A
                                    // missing entry or bad JSON is caught below, and the span is
                                    // kept with whatever ups were set before the failure.
                                    String objId = JSONObject.parseObject(sourceIds.get(i)).getString("objId");
                                    if (Util.isNotEmpty(objId)) {
                                        ups.put("objId", objId);
                                    }

                                    // The app id is read from the same per-row JSON config and
                                    // stored as a string.
                                    Long ebuilderFieldAppId = EbRuntimeHelper.extractAppIdFromEbuilderConfig(JSONObject.parseObject(sourceIds.get(i)));
                                    if (ebuilderFieldAppId != null) {
                                        ups.put("appId", String.valueOf(ebuilderFieldAppId));
                                    }

                                    // The link is the configured URL prefix followed by the
                                    // referenced record's id. Example: prefix "/view?id=" and id
                                    // 42 give "/view?id=42".
                                    String relateBrowserLinkUrl = JSONObject.parseObject(sourceIds.get(i)).getString("relateBrowserLinkUrl");
                                    if (Util.isNotEmpty(relateBrowserLinkUrl)) {
                                        temp_data.put("relateBrowserLinkUrl", relateBrowserLinkUrl + StringUtils.toString(((Map) value).get("id")));
                                    }
                                    if (associatedAuthorizationRight) {
                                        EbCommonListTransMethod.putUps(ups, dataId, Util.null2String(field.getId()), "Document".equalsIgnoreCase(type));
                                    }
                                } catch (Exception e) {
                                    logger.error("关联ebuilder字段转换错误", e);
                                }
                            }

                            // Only map values with a "name" key contribute to the joined display
                            // text.
                            if (((Map) value).containsKey("name")) {
                                dataValues.add(StringUtils.toString(((Map) value).get("name")));
                            }
                        }

                        temp_data.put("ups", ups);

                    }
                    // Example: values [{id:1,name:"A"},{id:2,name:"B"}] change the row's field to
                    // "A,B", which changes the caller's row map.
                    if (Util.isNotEmpty(dataValues)) {
                        //  逗号分隔显示
                        data.put(fieldName, String.join(",", dataValues));
                    }
                } else {
                    //   EInvoice
                    if ("EInvoice".equals(type)) {
                        // The value's string form must be a JSON array; each element is tagged
                        // with type EInvoice.
                        JSONArray jsonArray = JSONArray.parseArray(Util.null2String(valueObj));
                        for (int j = 0; j < jsonArray.size(); j++) {
                            // 防止空数据
                            JSONObject object = Optional.ofNullable(jsonArray.getJSONObject(j)).orElse(new JSONObject());
                            object.put("type", "EInvoice");
                            dataArray.add(object);
                        }
                    } else {

                        // 单值直接显示
                        dataArray.add(getSpanForAssociated(valueObj, type, field.getId(),appId));
                    }
                }
                // An empty array becomes "" rather than "[]".
                String value = Util.isNotEmpty(dataArray) ? dataArray.toJSONString() : "";
                fieldSpan.add(value);
            }
        }
        return fieldSpan;

    }


    /**
     * Builds one span object with type and id for a value, plus name when the value is a map. File
     * and picture types are swapped for a token file span.
     */
    private JSONObject getSpanForAssociated(Object value, String type, Long fieldId, Long appId) {
        JSONObject temp_data = new JSONObject();

        // An empty map gives "" for both id and name; non-map values give only an id.
        if (value instanceof Map) {
            temp_data.put("type", type);
            temp_data.put("id", Util.isEmpty(value) ? "" : StringUtils.toString(((Map) value).get("id")));
            temp_data.put("name", Util.isEmpty(value) ? "" : ((Map) value).get("name"));
        } else {
            temp_data.put("type", type);
            temp_data.put("id", StringUtils.toString(value));
        }

        String fileName = Util.null2String(temp_data.get("name"));
        // lastIndexOf returns -1 when there is no dot, so the whole name is kept. Examples:
        // "report.pdf" gives "pdf", "readme" gives "readme", and a missing name gives "".
        String tmpName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        temp_data.put("fileExtendName", tmpName);

        // 文件
        if (ComponentKeyAndDesc.isFileOrPicField(type)) {
            // From here the span is rebuilt by FileFieldUtil, so the keys set above remain only if
            // its output contains them.
            temp_data = fileFieldUtil.buildFileFieldSpanJSON(
                new FileFieldParam(type, "", temp_data.getString("id"), Util.null2String(temp_data.get("name")), fieldId + "",appId)
            );
            // Falls back to the employee id in the tenant RPC context when no user is in the
            // UserContext.
            SimpleEmployee currentEmployee = UserContext.getCurrentUser();
            if (Util.isEmpty(currentEmployee)) {
                Long currentEmployeeId = TenantRpcContext.getEmployeeIdLong();
                currentEmployee = new SimpleEmployee(currentEmployeeId);
            }
            FileRight fileRight = new FileRight();
            fileRight.setFileRead(true);
            fileRight.setFileDownload(true);
            // The id and name are read back from the span just built by buildFileFieldSpanJSON,
            // not from the original value.
            FileFieldParam fileFieldParam = FileFieldParam.buildVformParam(Util.getLongValue(temp_data.getString("id")), Util.null2String(temp_data.get("name")), appId);
            FileFieldSpan fileFieldSpan = fileFieldUtil.buildTokenFileFieldSpan(currentEmployee, fileRight, fileFieldParam);
            // The FileFieldSpan is serialized and parsed again so that callers receive a
            // JSONObject.
            temp_data = JSONObject.parseObject(JSONObject.toJSONString(fileFieldSpan));
        }



        return temp_data;
    }

}
