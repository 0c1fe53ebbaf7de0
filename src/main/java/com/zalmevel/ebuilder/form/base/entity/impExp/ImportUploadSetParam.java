/*
 * Plain settings bean for an upload-driven import, with Lombok-generated accessors, equality and
 * toString; boolean flags default to false and object fields to null when not set.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.formdataimport.repeatretry.FormDataImportRepeatRetryType;
import lombok.Data;

import java.util.List;

@Data
public class ImportUploadSetParam {
	private Long objId;
	private Long listId;
	private String importType;
	private String dataSeparator;
	private boolean requiredVerify;
	private boolean enableDataCompute;
	private boolean drillContent;
	private boolean defaultfill;
	private boolean advice;
    private boolean matchingDimission;
    private boolean autoAdd;
    private String templateId;
    private String updateFields;
    private List<FormDataImportRepeatRetryType> importMethods;
    /**
     * Actions and custom parameters stay as untyped fastjson objects, so their keys are not
     * checked here.
     */
    private List<JSONObject> actions;
    private JSONObject customParams;
    private boolean dataRepeatVerify;
    private boolean disableDataAdvice;
    private boolean disableEventAdvice;
}
