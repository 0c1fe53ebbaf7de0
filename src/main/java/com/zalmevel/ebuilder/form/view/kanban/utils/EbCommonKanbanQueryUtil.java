/*
 * Holds static lookup lists of field ids and field types used when building kanban queries. The
 * lists are filled once in a static initializer when the class loads. The Spring component itself
 * has no instance state, so every caller shares the same lists.
 */
package com.zalmevel.ebuilder.form.view.kanban.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class EbCommonKanbanQueryUtil {

	/*特殊的流程过滤条件*/
    enum ApprovalFilter {
        // 我发起的,注意：前端传入和判断条件应该保持一致，
        approval_submit,
        // 我退回的
        approval_reSubmit,
        // 待处理的流程
        approval_todo,
        // 传阅事宜
        approval_instruction,
        // 已完成的流程
        approval_finish,
    }
    
    /*系统字段集合*/
    private static List<String> systemFieldIds = new ArrayList<String>();
    /**
     * Capacity 3 matches the three approval filters added below; approval_reSubmit and
     * approval_instruction are declared but never added.
     */
    private static List<String> approvals = new ArrayList<String>(3);
    /**
     * Public and mutable, and read by the physical-table util to skip fields, so any addition
     * changes filtering for every caller. Entries must stay lower-case because lookups lower-case
     * the field id first.
     */
    public static List<String> noShowFields = new ArrayList<String>();
    /**
     * Public list of the location sub-part field types, shared like noShowFields.
     */
    public static List<String> subFieldTypes = new ArrayList<String>();
    private static List<String> noProcessDataFieldIds = new ArrayList<String>();

        static {
        {
            //排除"系统字段"
            systemFieldIds.add("name");
            systemFieldIds.add("creator");
            systemFieldIds.add("updater");
            systemFieldIds.add("create_time");
            systemFieldIds.add("update_time");

            // 特殊的流程过滤条件
            approvals.add(ApprovalFilter.approval_submit.name());
            approvals.add(ApprovalFilter.approval_todo.name());
            approvals.add(ApprovalFilter.approval_finish.name());

            //不用显示在前端的字段
            noShowFields.add("approval_filter");
            noShowFields.add("filter");

            subFieldTypes.add("LocationLongitude");
            subFieldTypes.add("LocationLatitude");
            subFieldTypes.add("LocationCountry");
            subFieldTypes.add("LocationProvince");
            subFieldTypes.add("LocationCity");
            subFieldTypes.add("LocationDistrict");

            // Column ids that are kept apart from ordinary form data; data_status is added as a
            // system field alongside the key columns.
            noProcessDataFieldIds.add("id");
            noProcessDataFieldIds.add("obj_id");
            noProcessDataFieldIds.add("form_data_id");
            //系统字段 后续需要 可以加在这个地方
            noProcessDataFieldIds.add("data_status");

        }
    }
    
}
