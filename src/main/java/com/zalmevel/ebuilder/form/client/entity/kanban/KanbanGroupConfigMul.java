/*
 * Multi-language grouping settings that store KanbanGroupMul entries in two pools: options for
 * groups without a detail-row id and dataOptions for groups bound to one. getGroupList combines
 * the groupType, optionValue and rootDataId checks, adds fieldId for type 101, and chooses the
 * pool from rootDataId. getGroup takes the first match, and setGroup replaces that match in place
 * or appends. Both pools start as empty lists, so a fresh instance needs no null handling. The
 * section counts as configured whenever active is non-null.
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

/**
 * 看板配置多语言
 */
public class KanbanGroupConfigMul extends KanbanBaseConfig implements Serializable {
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
    //是否显示为“已封存”卡片
    private Boolean displaySealing;
    private Map<String,Object> otherData;
    //member管理权限
    private List<KanbanPermissionEntity> permissions;
    //默认看板
    private List<KanbanGroupMul> options=new ArrayList<>();

    @Override
    public boolean isConfigured() {
        // Any non-null value counts, 0 included.
        return active!=null;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public List<KanbanGroupMul> getOptions() {
        return options;
    }

    public void setOptions(List<KanbanGroupMul> options) {
        this.options = options;
    }

    /**
     * Fills in null keys, so only a group without option and detail-row id matches, and without
     * field as well for type 101.
     */
    public KanbanGroupMul getGroup(int groupType){
        return getGroup(groupType,null,null);
    }

    public KanbanGroupMul getGroup(int groupType,Long optionValue){
        return getGroup(groupType,optionValue,null);
    }

    /**
     * fieldId is null here, which matters only for type 101.
     */
    public KanbanGroupMul getGroup(int groupType,Long optionValue,Long rootDataId){
        return getGroup(groupType,optionValue,rootDataId,null);
    }

    public KanbanGroupMul getGroup(int groupType,Long optionValue,Long rootDataId,Long fieldId){
        // Returns the first match in insertion order, or null when the pool has none.
        List<KanbanGroupMul> groupMulList=getGroupList(groupType,optionValue,rootDataId,fieldId);
        KanbanGroupMul targetGroup;
        if(Util.isNotEmpty(groupMulList)){
            targetGroup=groupMulList.get(0);
        }else{
            targetGroup=null;
        }
        return targetGroup;
    }

    public List<KanbanGroupMul> getGroupList(int groupType, Long optionValue, Long rootDataId, Long fieldId){
        // groupType is compared as an int, so a group whose type was never set matches only type
        // 0.
        Predicate<KanbanGroupMul> predicate=n->n.getGroupType()==groupType;
        // An empty key matches only groups whose key is empty too. Example: optionValue 7 matches
        // just groups with 7, and null matches just groups with no option.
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
            // Other group types ignore the fieldId argument entirely.
            if(Util.isEmpty(fieldId)){
                predicate=predicate.and(n->Util.isEmpty(n.getFieldId()));
            }else{
                predicate=predicate.and(n->fieldId.equals(n.getFieldId()));
            }
        }
        List<KanbanGroupMul> groupMuls;
        // An empty rootDataId searches options and any other value searches dataOptions, the same
        // pools that setGroup writes to.
        if(Util.isEmpty(rootDataId)){
            // options defaults to an empty list, like dataOptions.
            groupMuls=options.stream().filter(predicate).collect(Collectors.toList());
        }else{
            groupMuls=dataOptions.stream().filter(predicate).collect(Collectors.toList());
        }
        return groupMuls;
    }

    /**
     * The lookup key comes from group's own ids, with groupType taken from the argument.
     */
    public void setGroup(int groupType, KanbanGroupMul group){
        Long optionValue=group.getOptionValue();
        Long rootDataId=group.getRootDataId();
        Long fieldId=group.getFieldId();
        // Example: dataOptions holds A (type 101, root 3, field 9). setGroup(101, B with root 3
        // and field 9) puts B at A's position; with field 8 instead, B is appended.
        KanbanGroupMul targetGroup=getGroup(groupType,optionValue,rootDataId,fieldId);
        if(Util.isEmpty(rootDataId)){
            if(Util.isNotEmpty(targetGroup)){
                // indexOf finds the entry through KanbanGroupMul's equals, and the replacement
                // keeps that entry's position.
                int index = options.indexOf(targetGroup);
                options.set(index,group);
            }else{
                // No null check is done, so this relies on options still being a list and fails
                // after setOptions(null).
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
     * Pool for groups with a non-empty rootDataId, which setGroup and getGroupList both use.
     */
    private List<KanbanGroupMul> dataOptions=new ArrayList<>();

    public List<KanbanGroupMul> getDataOptions() {
        return dataOptions;
    }

    public void setDataOptions(List<KanbanGroupMul> dataOptions) {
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
