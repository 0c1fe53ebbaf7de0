/*
 * Holds the context for mapping fields from a source object onto a target object. It carries both
 * objects, the target field list and lookup maps, subform id links in both directions, four
 * ordered reference maps keyed by target id (one per detail/main pairing), fixed-value maps and a
 * resubmission routing flag. Every field is final, so Lombok's @Data generates getters but no
 * setters. The second constructor fills only the flag.
 */
package com.zalmevel.ebuilder.form.base.utils.action;

import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
public class ActionParseEntity implements Serializable {
    private final Obj targetObj;                                                        //目标流程对象
    private final Obj sourceObj;                                                        //源流程对象
    private final List<FormField> targetFields;                                         //目标流程主字段列表
    private final Map<Long, FormField> targetFieldMap;                                  //目标流程字段ID MAP
    private final Map<String, IField> sourceFieldId2FieldMap;                           //源字段ID MAP
    /**
     * This map and the next link subforms in opposite directions: each target has a single source,
     * while each source may have a list of targets.
     */
    private final Map<Long, Long> targetSubFormId2SourceSubFormIdMap;                   //目标子流程ID关联源子流程ID
    private final Map<Long, List<Long>> sourceSubFormId2TargetSubFormIdsMap;            //源子流程ID关联目标子流程列表
    /**
     * The declared LinkedHashMap type keeps insertion order, so iterating these four maps visits
     * entries in the order they were added.
     */
    private final LinkedHashMap<Long, String> ddRefMap;                                 //目标明细对应源明细映射
    private final LinkedHashMap<Long, String> dmRefMap;                                 //目标明细对应源主表映射
    private final LinkedHashMap<Long, String> mdRefMap;                                 //目标主表对应源明细映射
    private final LinkedHashMap<Long, String> mmRefMap;                                 //目标主表对应源主表映射
    private final Map<Long, String> mFixRefMap;                                         //主表━固定对应明细映射
    private final Map<Long, String> dFixRefMap;                                         //明细━固定对应明细映射
    private final Map<String, String> needSourceFieldType;//源字段对应的字段类型
    /**
     * This is a boxed Boolean, so the all-args constructor can store null; the single-argument
     * constructor always stores a non-null value.
     */
    private final Boolean needRouteOld;                                                 //对于重复提交的路由控制

    // Only carries the routing flag; every mapping is left null
    public ActionParseEntity(boolean needRouteOld) {
        // Every final field must be assigned here, so on this instance each getter except the
        // flag's returns null.
        targetObj = null;
        sourceObj = null;
        targetFields = null;
        needSourceFieldType = null;
        targetFieldMap = null;
        sourceFieldId2FieldMap = null;
        targetSubFormId2SourceSubFormIdMap = null;
        sourceSubFormId2TargetSubFormIdsMap = null;
        ddRefMap = null;
        dmRefMap = null;
        mdRefMap = null;
        mmRefMap = null;
        mFixRefMap = null;
        dFixRefMap = null;
        this.needRouteOld = needRouteOld;
    }
}
