/*
 * Holds a page dataset: its datasource, filter and field list, each stored both as a JSON string
 * and as a parsed object. JSON output shows the parsed objects under the names datasource, filter
 * and fields and hides the strings. Each string setter parses into its object, and each object
 * setter writes the string back. The build factory fills the string side, so parsing happens while
 * the entity is built.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageDatasetEntity extends BaseEntity {
    /**
     * Page this dataset belongs to; it is serialized as a plain number, with no string serializer.
     */
    private Long pageId;
    private String name;
    private String remark;
    //字段具体内容，此处字段都是原始字段
    @JsonIgnore
    private String datasource;
    /**
     * Starts as an empty map, so JSON shows {} when no datasource was ever set or a null or ""
     * string was passed.
     */
    @JsonProperty("datasource")
    private Map<String, Object> datasourceMap = new HashMap<>();
    //字段筛选
    @JsonIgnore
    private String filter;
    @JsonProperty("filter")
    private Object filterObj;
    //扁平化字段、接口结构字段
    @JsonIgnore
    private String fields;
    /**
     * Starts as an empty list, so JSON shows [] when no fields string was parsed.
     */
    @JsonProperty("fields")
    private List<Map<String, Object>> fieldList = new ArrayList<>();

    /**
     * Plain flag set only through its setter. No filter setter here reads or changes it.
     */
    private boolean filterIsNull;

    //数据类型，fixed, color
    private String dataType;
    //计算字段
    private List<Map<String, Object>> calcFields;

    public Long getPageId(){
        return pageId;
    }
    public void setPageId(Long pageId){
        this.pageId = pageId;
    }

    public String getName(){
        return name;
    }
    public void setName(String name){
        this.name = name;
    }

    public String getRemark(){
        return remark;
    }
    public void setRemark(String remark){
        this.remark = remark;
    }
    
    public String getDatasource(){
        return datasource;
    }
    public void setDatasource(String datasource){
        this.datasource = datasource;
        // Null or "" leaves datasourceMap at its current value, which is the empty default on a
        // new entity.
        if (datasource != null && !"".equals(datasource)){
            Map<String, Object> map = JSONUtil.parse(datasource, Map.class);
            this.datasourceMap = map;
        }
    }
    
    public Map<String, Object> getDatasourceMap(){
        return datasourceMap;
    }
    public void setDatasourceMap(Map<String, Object> datasourceMap){
        this.datasourceMap = datasourceMap;
        // A null map is stored as given, but the datasource string keeps its old text.
        if (datasourceMap != null){
            this.datasource = JSONUtil.stringify(datasourceMap);
        }
    }
    
    public String getFilter(){
        return filter;
    }
    /**
     * Picks the parsed type from the first character only. "{...}" becomes a Map and "[...]"
     * becomes a List. Any other text, including " {" with a leading space, is stored as a string
     * while filterObj stays as it was.
     */
    public void setFilter(String filter){
        this.filter = filter;
        if (filter != null && !"".equals(filter)) {
            if (filter.startsWith("{")) {
                Map<String, Object> map = JSONUtil.parse(filter, Map.class);
                this.filterObj = map;
            } else if (filter.startsWith("[")){
                List<Map<String, Object>> list = JSONUtil.parse(filter, List.class);
                this.filterObj = list;
            }
        }
    }
    
    public Object getFilterObj(){
        return filterObj;
    }
    /**
     * Named setFilterMap although the getter is getFilterObj, so it is annotated to bind as the
     * "filter" property. A null argument clears only filterObj.
     */
    @JsonProperty("filter")
    public void setFilterMap(Object filterObj){
        this.filterObj = filterObj;
        if (filterObj != null){
            this.filter = JSONUtil.stringify(filterObj);
        }
    }
    
    public String getFields(){
        return fields;
    }
    public void setFields(String fields){
        this.fields = fields;
        // Null or "" keeps the previous fieldList. A non-empty string must be a JSON array to
        // parse as a List.
        if (fields != null && !"".equals(fields)){
            List<Map<String, Object>> list = JSONUtil.parse(fields, List.class);
            this.fieldList = list;
        }
    }
    
    public List<Map<String, Object>> getFieldList(){
        return fieldList;
    }
    public void setFieldList(List<Map<String, Object>> fieldList){
        this.fieldList = fieldList;
        // A null list clears fieldList but leaves the old fields string.
        if (fieldList != null){
            this.fields = JSONUtil.stringify(fieldList);
        }
    }

    public String getDataType(){
        return dataType;
    }
    public void setDataType(String dataType){
        this.dataType = dataType;
    }
    
    public List<Map<String, Object>> getCalcFields(){
        return calcFields;
    }

    public void setCalcFields(List<Map<String, Object>> calcFields){
        this.calcFields = calcFields;
    }

    public boolean isFilterIsNull(){
        return filterIsNull;
    }

    public void setFilterIsNull(boolean filterIsNull){
        this.filterIsNull = filterIsNull;
    }

    /**
     * Builds a dataset from stored strings. The three parsing setters run in sequence, so a
     * malformed datasource, filter or fields string fails here. Null or "" inputs leave
     * datasourceMap as {} and fieldList as [], and filterObj stays null.
     */
    public static PageDatasetEntity build(
            Long id,
            Long pageId,
            String name,
            String remark,
            String datasource,
            String filter,
            String fields,
            String tenantKey){
        PageDatasetEntity datasetEntity = new PageDatasetEntity();
        datasetEntity.setId(id);
        datasetEntity.setPageId(pageId);
        datasetEntity.setName(name);
        datasetEntity.setRemark(remark);
        datasetEntity.setDatasource(datasource);
        datasetEntity.setFilter(filter);
        datasetEntity.setFields(fields);
        datasetEntity.setTenantKey(tenantKey);
        return datasetEntity;
    }

}
