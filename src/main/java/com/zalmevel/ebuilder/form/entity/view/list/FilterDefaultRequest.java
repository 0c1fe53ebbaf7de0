/*
 * A serializable request for default filter values. It carries the open source, the target
 * condition, the view type, a parameter map, source rows and tree node, person and department ids.
 * Lombok generates the getters and setters, except where explicit ones are written, and those take
 * precedence.
 */
package com.zalmevel.ebuilder.form.entity.view.list;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Getter
@Setter
public class FilterDefaultRequest implements Serializable {

    private Long id;
    private String openSource;
    private String openSourceId;
    private String targetConditionId;
    private String viewType;
    private String isMobile;
    /**
     * Starts as an empty map, so callers can add entries without a null check unless it is
     * explicitly set to null.
     */
    private Map<String, Object> paramWrapper = new HashMap<>();
    private String objId;
    private List<Map<String, Object>> openSourceDatas;

    /**
     * @deprecated  {hrmid}
     * */
    @Deprecated
    private String hrmId;

    /**
     * This is a separate field from the deprecated hrmId. Setting either one leaves the other
     * untouched, so readers must check whichever one the caller fills.
     */
    private String hrmid;

    /**
     * @deprecated  {deptid}
     * */
    @Deprecated
    private String deptId;

    /**
     * This is independent of the deprecated deptId, and no value is copied between the two.
     */
    private String deptid;
    private String treeNodeId;

    @Deprecated
    public String getHrmId() {
        return hrmId;
    }

    @Deprecated
    public void setHrmId(String hrmId) {
        this.hrmId = hrmId;
    }

    public String getHrmid() {
        return hrmid;
    }

    public void setHrmid(String hrmid) {
        this.hrmid = hrmid;
    }

    @Deprecated
    public String getDeptId() {
        return deptId;
    }

    @Deprecated
    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getTreeNodeId() {
        return treeNodeId;
    }

    public void setTreeNodeId(String treeNodeId) {
        this.treeNodeId = treeNodeId;
    }
}
