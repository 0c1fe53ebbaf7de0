/*
 * Serializable carrier that groups a few string ids, a selection flag, the user, a list of node
 * maps and two String-keyed lookup maps. The eight-argument constructor sets everything except
 * nodeRightMap and allNodesFields. Those two are reachable only through their setters and stay
 * null until set. All values are held by reference, never copied.
 */
package com.zalmevel.ebuilder.form.base.dto.tree;

import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TreeNextDataDTO implements Serializable {

    private String detailId;
    private String supId;
    private String primaryKeyId;
    /**
     * The accessors are getIsSelectField and setIsSelectField, so bean-style binding exposes a
     * property named isSelectField, not selectField.
     */
    private boolean isSelectField;
    private SimpleEmployee user;
    private List<Map<String,Object>> nodes;
    private String pageId;
    private String compId;
    private Map<String,Object> nodeRightMap;
    /**
     * Maps each String key to a list of fields; the list is stored and returned exactly as given.
     */
    private Map<String, List<VformField>> allNodesFields;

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

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public List<Map<String, Object>> getNodes() {
        return nodes;
    }

    public void setNodes(List<Map<String, Object>> nodes) {
        this.nodes = nodes;
    }

    public boolean getIsSelectField() {
        return isSelectField;
    }

    /**
     * The parameter is named selectField, so the bare assignment targets the isSelectField field
     * without needing this.
     */
    public void setIsSelectField(boolean selectField) {
        isSelectField = selectField;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getSupId() {
        return supId;
    }

    public void setSupId(String supId) {
        this.supId = supId;
    }

    public String getPrimaryKeyId() {
        return primaryKeyId;
    }

    public void setPrimaryKeyId(String primaryKeyId) {
        this.primaryKeyId = primaryKeyId;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    /**
     * Each argument is stored by reference, so the nodes list stays shared with the caller.
     */
    public TreeNextDataDTO(String detailId, String supId, String primaryKeyId, boolean isSelectField, SimpleEmployee user, List<Map<String, Object>> nodes, String pageId, String compId) {
        this.detailId = detailId;
        this.supId = supId;
        this.primaryKeyId = primaryKeyId;
        this.isSelectField = isSelectField;
        this.user = user;
        this.nodes = nodes;
        this.pageId = pageId;
        this.compId = compId;
    }

    /**
     * Leaves isSelectField false and every reference field null.
     */
    public TreeNextDataDTO() {
    }
}
