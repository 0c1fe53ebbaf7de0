/*
 * Grouping settings of a kanban view with two pools of KanbanGroup: options for groups without a
 * detail-row id and dataOptions for groups bound to one. getGroupList builds a predicate on
 * groupType, optionValue and rootDataId, plus fieldId for type 101, and picks the pool by whether
 * rootDataId is empty. getGroup returns the first match, and setGroup uses that match to replace
 * an entry in place or else append. An absent key argument matches only groups whose own value is
 * also empty, never every group. The section counts as configured once active holds any value.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class KanbanGroupConfig extends KanbanBaseConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    //数据分组，是否根据明细进行分组
    private Integer dataGroup = 0;
    //根字段
    @JsonSerialize(using = ToStringSerializer.class)
    private Long rootField;
    //分组字段
    @JsonSerialize(using = ToStringSerializer.class)
    private Long groupField;
    //是否启用看板
    private Integer active;
    //member管理权限
    private List<KanbanPermissionEntity> permissions;
    //默认看板
    private List<KanbanGroup> options;
    private Map<String,Object> otherData;

    private Boolean displaySealing;

    @Override
    public boolean isConfigured() {
        // Any non-null active counts, a value of 0 included.
        return active!=null;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    /**
     * Has no default, so this returns null until a group without rootDataId is set or a list is
     * assigned.
     */
    public List<KanbanGroup> getOptions() {
        return options;
    }

    public void setOptions(List<KanbanGroup> options) {
        this.options = options;
    }

    /**
     * Passes null for every key, so only a group with no option, no detail-row id and, for type
     * 101, no field matches.
     */
    public KanbanGroup getGroup(int groupType){
        return getGroup(groupType,null,null);
    }

    public KanbanGroup getGroup(int groupType,Long optionValue){
        return getGroup(groupType,optionValue,null);
    }

    /**
     * The null fieldId only affects type 101, where it then requires a group with an empty
     * fieldId.
     */
    public KanbanGroup getGroup(int groupType,Long optionValue,Long rootDataId){
        return getGroup(groupType,optionValue,rootDataId,null);
    }

    public KanbanGroup getGroup(int groupType,Long optionValue,Long rootDataId,Long fieldId){
        // Takes the first match in pool order; a pool filled through setGroup alone holds one
        // group per key, but lists assigned directly may hold several.
        List<KanbanGroup> groups=getGroupList(groupType,optionValue,rootDataId,fieldId);
        KanbanGroup targetGroup;
        if(Util.isNotEmpty(groups)){
            targetGroup=groups.get(0);
        }else{
            targetGroup=null;
        }
        return targetGroup;
    }

    public List<KanbanGroup> getGroupList(int groupType, Long optionValue, Long rootDataId, Long fieldId){
        List<KanbanGroup> groups=new ArrayList<>();
        Predicate<KanbanGroup> predicate=n->n.getGroupType()==groupType;
        // Absence is judged by Util.isEmpty. Example: a null optionValue matches a group whose
        // optionValue is null but not one whose optionValue is 5.
        if(Util.isEmpty(optionValue)){
            predicate=predicate.and(n->Util.isEmpty(n.getOptionValue()));
        }else{
            predicate=predicate.and(n->optionValue.equals(n.getOptionValue()));
        }
        if(Util.isEmpty(rootDataId)){
            predicate=predicate.and(n->Util.isEmpty(n.getRootDataId()));
        }else{
            predicate=predicate.and(n->rootDataId.equals(n.getRootDataId()));
        }
        //分组类型101还需按字段匹配
        if(101==groupType){
            // Same absent-or-equal rule as above; for every other groupType the fieldId argument
            // is ignored, so groups differing only in field share a key.
            if(Util.isEmpty(fieldId)){
                predicate=predicate.and(n->Util.isEmpty(n.getFieldId()));
            }else{
                predicate=predicate.and(n->fieldId.equals(n.getFieldId()));
            }
        }
        // The pool follows rootDataId, and setGroup writes to the same pool, so a group is always
        // looked up where it was stored.
        if(Util.isEmpty(rootDataId)){
            // options has no default; while it was never set there is nothing to match.
            groups=options==null?groups:options.stream().filter(predicate).collect(Collectors.toList());
        }else{
            // dataOptions starts as an empty list, so it needs no null guard unless
            // setDataOptions(null) was called.
            groups=dataOptions.stream().filter(predicate).collect(Collectors.toList());
        }
        return groups;
    }

    /**
     * The key comes from group's optionValue, rootDataId and fieldId, while groupType comes from
     * the argument, not from group.
     */
    public void setGroup(int groupType,KanbanGroup group){
        Long optionValue=group.getOptionValue();
        Long rootDataId=group.getRootDataId();
        Long fieldId=group.getFieldId();
        // Example: options holds A (type 1, option 5). setGroup(1, B with option 5 and no root)
        // puts B at A's index; with option 6 nothing matches and B is appended.
        KanbanGroup targetGroup=getGroup(groupType,optionValue,rootDataId,fieldId);
        if(Util.isEmpty(rootDataId)){
            if(Util.isNotEmpty(targetGroup)){
                // KanbanGroup does not override equals, so indexOf finds exactly the instance
                // getGroup returned.
                int index = options.indexOf(targetGroup);
                options.set(index,group);
            }else{
                // options can still be null here, because the lookup on a null pool returned an
                // empty list.
                if(options==null){
                    options=new ArrayList<>();
                }
                options.add(group);
            }
        }else{
            if(Util.isNotEmpty(targetGroup)){
                int index = dataOptions.indexOf(targetGroup);
                dataOptions.set(index,group);
            }else{
                dataOptions.add(group);
            }
        }
    }

    public Integer getDataGroup() {
        return dataGroup;
    }

    public void setDataGroup(Integer dataGroup) {
        this.dataGroup = dataGroup;
    }

    public Long getRootField() {
        return rootField;
    }

    public void setRootField(Long rootField) {
        this.rootField = rootField;
    }

    public Long getGroupField() {
        return groupField;
    }

    public void setGroupField(Long groupField) {
        this.groupField = groupField;
    }

    public List<KanbanPermissionEntity> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<KanbanPermissionEntity> permissions) {
        this.permissions = permissions;
    }

    /**
     * Pool for groups with a non-empty rootDataId; starts as an empty list, unlike options.
     */
    private List<KanbanGroup> dataOptions=new ArrayList<>();

    public List<KanbanGroup> getDataOptions() {
        return dataOptions;
    }

    public void setDataOptions(List<KanbanGroup> dataOptions) {
        this.dataOptions = dataOptions;
    }

    public Boolean getDisplaySealing() {
        return displaySealing;
    }

    public void setDisplaySealing(Boolean displaySealing) {
        this.displaySealing = displaySealing;
    }

    public Map<String, Object> getOtherData() {
        return otherData;
    }

    public void setOtherData(Map<String, Object> otherData) {
        this.otherData = otherData;
    }
}
