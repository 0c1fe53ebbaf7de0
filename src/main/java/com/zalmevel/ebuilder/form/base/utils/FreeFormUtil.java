/*
 * Static helpers over form layout data. One rewrites a layout JSON string so that option
 * components using the default background style lose their per-option background colour. Two find
 * a field's JSON or config by id, and three map component keys and module sources to ModuleSource
 * and EntityType constants. The JSON helpers parse with fastjson, walk nested "layoutDetail"
 * arrays, and log and swallow any exception, returning either the original string or null. The key
 * mappers compare case-insensitively and return null for unknown keys.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.teams.domain.EntityType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreeFormUtil {

    private static final Logger log = LoggerFactory.getLogger(FreeFormUtil.class);

    /**
     * 将单选、多选框默认背景样式下的选项背景色重置为无背景色
     * @param layoutDetail
     * @return
     */
    public static String dealForSelectStyleConfig(String layoutDetail) {
        try {
            // A parse error, or a NullPointerException from a null parse result, is caught below
            // and the input string is returned unchanged.
            JSONObject layoutJsonObject = JSONObject.parseObject(layoutDetail);
            if (!layoutJsonObject.containsKey("layoutDetail")) {
                return layoutDetail;
            }
            JSONArray fieldDetailArray = layoutJsonObject.getJSONArray("layoutDetail");
            // The walk edits the parsed objects in place; its return value is ignored and the root
            // object is re-serialised.
            recursiveLayoutDetail(fieldDetailArray);
            return layoutJsonObject.toString();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return layoutDetail;
        }
    }

    /**
     * Walks layout entries depth-first, skipping any entry without "componentKey" together with
     * its children. An option component ("Option" or a key ComponentKeyAndDesc.isOptionKey
     * accepts) that has "options" is handled here and not descended into. Every other keyed entry
     * with its own "layoutDetail" is recursed into, including an option component that lacks
     * "options".
     */
    private static JSONArray recursiveLayoutDetail(JSONArray layoutDetailArray) {
        for (int j = 0; j < layoutDetailArray.size(); j++) {
            JSONObject layoutDetailObject = layoutDetailArray.getJSONObject(j);
            if (layoutDetailObject.containsKey("componentKey")) {
                String componentKey = StringUtils.toString(layoutDetailObject.get("componentKey"));
                if (("Option".equals(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey)) && layoutDetailObject.containsKey("options")) {
                    // A missing style counts as "", so options with no explicit style are treated
                    // like the default style.
                    String OptionBackgroundStyle = layoutDetailObject.containsKey("OptionBackgroundStyle") ? layoutDetailObject.getString("OptionBackgroundStyle") : "";
                    JSONArray options = layoutDetailObject.getJSONArray("options");
                    // Only the "default" or empty style resets backgrounds. For example, style
                    // "custom" leaves {"OptionBackground":"#f00"} as is, while a missing style
                    // turns it into {"OptionBackground":""}.
                    if ("default".equals(OptionBackgroundStyle) || "".equals(OptionBackgroundStyle)) {
                        // 选项样式动态可变，将选项样式中，背景色重置为无背景色样式
                        for (int i = 0; i < options.size(); i++) {
                            JSONObject option = options.getJSONObject(i);
                            if (option.containsKey("styleConfig")) {
                                JSONObject styleConfig = option.getJSONObject("styleConfig");
                                // The key is overwritten with an empty string rather than removed,
                                // and options without it are left alone.
                                if (styleConfig.containsKey("OptionBackground")) {
                                    styleConfig.put("OptionBackground", "");
                                }
                            }
                        }
                    }
                } else {
                    if (layoutDetailObject.containsKey("layoutDetail")) {
                        // 包含子级的，循环子级
                        JSONArray childLayoutDetailArray = layoutDetailObject.getJSONArray("layoutDetail");
                        recursiveLayoutDetail(childLayoutDetailArray);
                    }
                }
            }
        }
        return layoutDetailArray;
    }

    /**
     * Hands the top-level "layoutDetail" array to RecursiveGetFieldJsonByFieldId.getResult. Null
     * comes back when the layout lacks that array, no field matches, or parsing fails.
     */
    public static JSONObject getFieldJsonByFieldId(String layoutDetail, String fieldId) {
        try {
            JSONObject layoutJsonObject = JSONObject.parseObject(layoutDetail);
            if (!layoutJsonObject.containsKey("layoutDetail")) {
                return null;
            }
            JSONArray fieldDetailArray = layoutJsonObject.getJSONArray("layoutDetail");
            JSONObject obj = new RecursiveGetFieldJsonByFieldId().getResult(fieldDetailArray, fieldId);
            if (obj == null) {
                return null;
            }
            return obj;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Runs the same kind of search over a FormLayoutVersion's page layouts through getConfig. Null
     * comes back for null or empty page layouts, no match, or any exception, including one from a
     * null formLayout.
     */
    public static JSONObject getFieldConfigByFieldId(FormLayoutVersion formLayout, String fieldId) {
        try {
            if (formLayout.getPageLayouts() == null || formLayout.getPageLayouts().size() <= 0) {
                return null;
            }
            JSONObject obj = new RecursiveGetFieldJsonByFieldId().getConfig(formLayout.getPageLayouts(), fieldId);
            if (obj == null) {
                return null;
            }
            return obj;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Matches the key case-insensitively against a fixed list, so "task" and "TASK" both give
     * ModuleSource.task; null or unlisted keys give null.
     */
    public static ModuleSource getModuleSourceByComponentKey(String key) {
        ModuleSource type = null;
        if("Task".equalsIgnoreCase(key)){
            type = ModuleSource.task;
        }else if("Mainline".equalsIgnoreCase(key)){
            type = ModuleSource.mainline;
        }else if("Document".equalsIgnoreCase(key)){
            type = ModuleSource.document;
        }else if("Workflow".equalsIgnoreCase(key)){
            type = ModuleSource.workflow;
        }else if("FormComponent".equalsIgnoreCase(key)){
            type = ModuleSource.form;
        }else if("CustomerComponent".equalsIgnoreCase(key)){
            type = ModuleSource.customer;
        }else if("ChanceComponent".equalsIgnoreCase(key)){
            type = ModuleSource.saleChance;
        }else if("ProductionComponent".equalsIgnoreCase(key)){
            type = ModuleSource.production;
        }else if("ContractComponent".equalsIgnoreCase(key)){
            type = ModuleSource.contract;
        }else if("ContactComponent".equalsIgnoreCase(key)){
            type = ModuleSource.contact;
        }else if("AgendaComponent".equalsIgnoreCase(key)){
            type = ModuleSource.agenda;
        }else if("ClueComponent".equalsIgnoreCase(key)){
            type = ModuleSource.clue;
        }else if("ModuleComponent".equalsIgnoreCase(key)){
            type = ModuleSource.moduleComponent;
        }else if("OrderComponent".equalsIgnoreCase(key)){
            type = ModuleSource.orderform;
        }else if("EinvoiceComponent".equalsIgnoreCase(key)){
            type = ModuleSource.einvoice;
        }else if("Employee".equalsIgnoreCase(key)){
            type = ModuleSource.employee;
        }else if("DataSource".equalsIgnoreCase(key)){
            // The key "DataSource" maps to ModuleSource.vacation.
            type = ModuleSource.vacation;
        }else if("ActivityComponent".equalsIgnoreCase(key)){
            type = ModuleSource.marketactivity;
        }else if("WorkreportComponent".equalsIgnoreCase(key)){
            type = ModuleSource.workreport;
        }else if("CompetitorComponent".equalsIgnoreCase(key)){
            type = ModuleSource.competitor;
        }else if("KpiFlowComponent".equalsIgnoreCase(key)){
            type = ModuleSource.kpi;
        }else if("Ebuilder".equalsIgnoreCase(key)){
            type = ModuleSource.ebuilderform;
        }else if("AttendComponent".equalsIgnoreCase(key)) {
            type = ModuleSource.attend;
        }else if("Department".equalsIgnoreCase(key)) {
            type = ModuleSource.dept;
        }else if("QuoteComponent".equalsIgnoreCase(key)) {
            type = ModuleSource.quote;
        }else if("ImageComponent".equalsIgnoreCase(key)) {
            type = ModuleSource.imageFile;
        }
        return type;
    }

    /**
     * Covers fewer keys than getModuleSourceByComponentKey. "ModuleComponent", "Employee",
     * "DataSource", "Department", "AttendComponent", "ImageComponent" and "EinvoiceComponent"
     * return null here although they have a ModuleSource.
     */
    public static EntityType getEntityTypeByComponentKey(String key) {
        EntityType entityType = null;
        if("Task".equalsIgnoreCase(key)){
            entityType = EntityType.task;
        }else if("Mainline".equalsIgnoreCase(key)){
            entityType = EntityType.mainline;
        }else if("Document".equalsIgnoreCase(key)){
            entityType = EntityType.document;
        }else if("Workflow".equalsIgnoreCase(key)){
            entityType = EntityType.workflow;
        }else if("FormComponent".equalsIgnoreCase(key)){
            entityType = EntityType.form;
        }else if("CustomerComponent".equalsIgnoreCase(key)){
            entityType = EntityType.customer;
        }else if("ChanceComponent".equalsIgnoreCase(key)){
            entityType = EntityType.saleChance;
        }else if("ProductionComponent".equalsIgnoreCase(key)){
            entityType = EntityType.production;
        }else if("ContractComponent".equalsIgnoreCase(key)){
            entityType = EntityType.contract;
        }else if("ContactComponent".equalsIgnoreCase(key)){
            entityType = EntityType.contact;
        }else if("AgendaComponent".equalsIgnoreCase(key)){
            // "AgendaComponent" maps to EntityType.calendar.
            entityType = EntityType.calendar;
        }else if("ClueComponent".equalsIgnoreCase(key)){
            entityType = EntityType.clue;
        }else if("OrderComponent".equalsIgnoreCase(key)){
            entityType = EntityType.orderform;
        }else if("ActivityComponent".equalsIgnoreCase(key)){
            entityType = EntityType.marketactivity;
        }else if("WorkreportComponent".equalsIgnoreCase(key)){
            entityType = EntityType.workreport;
        }else if("CompetitorComponent".equalsIgnoreCase(key)){
            entityType = EntityType.competitor;
        }else if("KpiFlowComponent".equalsIgnoreCase(key)){
            entityType = EntityType.kpi;
        }else if("Ebuilder".equalsIgnoreCase(key)){
            entityType = EntityType.ebuilderform;
        }else if("QuoteComponent".equalsIgnoreCase(key)) {
            entityType = EntityType.quote;
        }
        return entityType;
    }

    /**
     * Null gives null. Listed sources are matched by comparing toString() values, and most map to
     * the EntityType of the same name; form becomes formdatareport and agenda becomes calendar.
     */
    public static EntityType getEntityTypeByModuleSource(ModuleSource moduleSource) {
        if(moduleSource == null){
            return null;
        }
        if(ModuleSource.task.toString().equals(moduleSource.toString())){
            return EntityType.task;
        }else if(ModuleSource.mainline.toString().equals(moduleSource.toString())){
            return EntityType.mainline;
        }else if(ModuleSource.document.toString().equals(moduleSource.toString())){
            return EntityType.document;
        }else if(ModuleSource.workflow.toString().equals(moduleSource.toString())){
            return EntityType.workflow;
        }else if(ModuleSource.form.toString().equals(moduleSource.toString())){
            return EntityType.formdatareport;
        }else if(ModuleSource.customer.toString().equals(moduleSource.toString())){
            return EntityType.customer;
        }else if(ModuleSource.saleChance.toString().equals(moduleSource.toString())){
            return EntityType.saleChance;
        }else if(ModuleSource.production.toString().equals(moduleSource.toString())){
            return EntityType.production;
        }else if(ModuleSource.contract.toString().equals(moduleSource.toString())){
            return EntityType.contract;
        }else if(ModuleSource.contact.toString().equals(moduleSource.toString())){
            return EntityType.contact;
        }else if(ModuleSource.agenda.toString().equals(moduleSource.toString())){
            return EntityType.calendar;
        }else if(ModuleSource.clue.toString().equals(moduleSource.toString())){
            return EntityType.clue;
        } else if (ModuleSource.orderform.toString().equals(moduleSource.toString())){
            return EntityType.orderform;
        }else if(ModuleSource.marketactivity.toString().equals(moduleSource.toString())){
            return EntityType.marketactivity;
        }else if(ModuleSource.workreport.toString().equals(moduleSource.toString())){
            return EntityType.workreport;
        }else if(ModuleSource.competitor.toString().equals(moduleSource.toString())){
            return EntityType.competitor;
        }else if(ModuleSource.kpi.toString().equals(moduleSource.toString())){
            return EntityType.kpi;
        }else if(ModuleSource.ebuilderform.toString().equals(moduleSource.toString())){
            return EntityType.ebuilderform;
        } else if (ModuleSource.quote.toString().equals(moduleSource.toString())) {
            return EntityType.quote;
        } else {
            // Any other source is converted by its toString() value, so EntityType needs a
            // constant with exactly that name. Enum.valueOf otherwise throws
            // IllegalArgumentException, which this method does not catch; for example
            // ModuleSource.einvoice looks up a constant named einvoice.
            return EntityType.valueOf(moduleSource.toString());
        }
    }
}
