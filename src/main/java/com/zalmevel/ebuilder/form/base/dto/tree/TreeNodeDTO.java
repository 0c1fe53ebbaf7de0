/*
 * Serializable carrier for the state used when building or loading tree nodes. It holds four
 * VformField references, an expansion depth, lists of ids, the next nodes and the current node as
 * maps, the user and data source, paging settings, page and component ids, and three String-keyed
 * lookup maps. The fifteen-argument constructor fills every field except nodeRightMap,
 * allNodesFields and refreshFilter, which only their setters can set. Nothing is copied or
 * validated, so collections passed in stay shared with the caller and any field may be null.
 */
package com.zalmevel.ebuilder.form.base.dto.tree;

import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TreeNodeDTO implements Serializable {

    private VformField primaryField;
    private VformField showField;
    private VformField preField;
    private VformField selectField;
    /**
     * Primitive int, so it is 0 when never set; neither the constructor nor the setter limits its
     * range, and negative values are stored as given.
     */
    private int defaultExpandedLevel;
    /**
     * List of id strings held by reference; an empty list and null are both accepted and kept as
     * they are.
     */
    private List<String> preIdList;
    /**
     * Each element is a String-keyed map for one node; the map contents are not checked here.
     */
    private List<Map<String,Object>> nextNode;
    private Map<String,Object> currentNode;
    private SimpleEmployee user;
    private DataSource dataSource;
    /**
     * Primitive flag that is false by default; nothing in this class links it to pageInfoMap, so
     * either can be set without the other.
     */
    private boolean pagination;
    /**
     * Free-form String-keyed map; no keys are required or checked here.
     */
    private Map<String,Object> pageInfoMap;
    private String pageId;
    private String compId;
    private List<String> primaryIdList;
    private Map<String,Object> nodeRightMap;
    private Map<String, List<VformField>> allNodesFields;
    /**
     * Maps a String key to a RefreshTreeDTO. No constructor sets it, so it stays null until
     * setRefreshFilter is called.
     */
    private Map<String,RefreshTreeDTO> refreshFilter;

    public Map<String,RefreshTreeDTO> getRefreshFilter() {
        return refreshFilter;
    }

    public void setRefreshFilter(Map<String,RefreshTreeDTO> refreshFilter) {
        this.refreshFilter = refreshFilter;
    }

    public Map<String, List<VformField>> getAllNodesFields() {
        return allNodesFields;
    }

    public void setAllNodesFields(Map<String, List<VformField>> allNodesFields) {
        this.allNodesFields = allNodesFields;
    }

    public Map<String, Object> getNodeRightMap() {
        return nodeRightMap;
    }

    public void setNodeRightMap(Map<String, Object> nodeRightMap) {
        this.nodeRightMap = nodeRightMap;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public Map<String, Object> getPageInfoMap() {
        return pageInfoMap;
    }

    public void setPageInfoMap(Map<String, Object> pageInfoMap) {
        this.pageInfoMap = pageInfoMap;
    }

    /**
     * Uses the get prefix for a boolean, so the readable bean property is still named pagination.
     */
    public boolean getPagination() {
        return pagination;
    }

    public void setPagination(boolean pagination) {
        this.pagination = pagination;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public VformField getPrimaryField() {
        return primaryField;
    }

    public void setPrimaryField(VformField primaryField) {
        this.primaryField = primaryField;
    }

    public VformField getShowField() {
        return showField;
    }

    public void setShowField(VformField showField) {
        this.showField = showField;
    }

    public VformField getPreField() {
        return preField;
    }

    public void setPreField(VformField preField) {
        this.preField = preField;
    }

    public VformField getSelectField() {
        return selectField;
    }

    public void setSelectField(VformField selectField) {
        this.selectField = selectField;
    }

    public int getDefaultExpandedLevel() {
        return defaultExpandedLevel;
    }

    public void setDefaultExpandedLevel(int defaultExpandedLevel) {
        this.defaultExpandedLevel = defaultExpandedLevel;
    }

    public List<String> getPreIdList() {
        return preIdList;
    }

    public void setPreIdList(List<String> preIdList) {
        this.preIdList = preIdList;
    }

    public List<Map<String, Object>> getNextNode() {
        return nextNode;
    }

    public void setNextNode(List<Map<String, Object>> nextNode) {
        this.nextNode = nextNode;
    }

    public Map<String, Object> getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(Map<String, Object> currentNode) {
        this.currentNode = currentNode;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public List<String> getPrimaryIdList() {
        return primaryIdList;
    }

    public void setPrimaryIdList(List<String> primaryIdList) {
        this.primaryIdList = primaryIdList;
    }

    /**
     * Arguments follow the declared field order up to primaryIdList. Each value, including null,
     * is stored directly by reference.
     */
    public TreeNodeDTO(VformField primaryField, VformField showField, VformField preField, VformField selectField,
                       int defaultExpandedLevel, List<String> preIdList, List<Map<String, Object>> nextNode,
                       Map<String, Object> currentNode, SimpleEmployee user, DataSource dataSource, boolean pagination,
                       Map<String, Object> pageInfoMap, String pageId, String compId, List<String> primaryIdList) {
        this.primaryField = primaryField;
        this.showField = showField;
        this.preField = preField;
        this.selectField = selectField;
        this.defaultExpandedLevel = defaultExpandedLevel;
        this.preIdList = preIdList;
        this.nextNode = nextNode;
        this.currentNode = currentNode;
        this.user = user;
        this.dataSource = dataSource;
        this.pagination = pagination;
        this.pageInfoMap = pageInfoMap;
        this.pageId = pageId;
        this.compId = compId;
        this.primaryIdList = primaryIdList;
    }

    /**
     * Leaves references null, pagination false and defaultExpandedLevel 0, so every field has to
     * be filled through setters.
     */
    public TreeNodeDTO(){}


}
