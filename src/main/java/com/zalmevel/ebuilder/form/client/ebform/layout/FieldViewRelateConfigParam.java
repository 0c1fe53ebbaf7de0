/*
 * Serializable parameter object for the layout service's view-relate-config lookups, carrying the
 * object id, creator, data ids, type and flow id plus three settings with defaults. Fields are
 * filled one at a time through setters; isMonitor starts false, terminalType starts as PC, and the
 * per-row matchinfo check starts off.
 */
package com.zalmevel.ebuilder.form.client.ebform.layout;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;

import java.io.Serializable;
import java.util.List;

public class FieldViewRelateConfigParam implements Serializable {
    private Long objId;
    private Long creator;
    private List<Long> dataIds;
    private String type;
    private String flowId;

    private boolean isMonitor = false;
    /**
     * Package-private, unlike the other fields, so code in the same package can read or write it
     * without the accessors.
     */
    TerminalType terminalType = TerminalType.PC;


    /**
     * 是否逐行判断数据的视图matchinfo，默认不逐行判断
     * true:按照视图matchinfo每一行数据分类返回
     * false:所有的数据都按照matchinfo为1进行配置，不逐行判断matchinfo
     */
    private Boolean isNeedCheckAllDatasRightLayout = false;

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public List<Long> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<Long> dataIds) {
        this.dataIds = dataIds;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    /**
     * The accessor pair is isMonitor/setMonitor, so bean tools see a property named monitor rather
     * than isMonitor.
     */
    public boolean isMonitor() {
        return isMonitor;
    }

    public void setMonitor(boolean monitor) {
        isMonitor = monitor;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Boxed Boolean: a caller may store null through the setter, and unboxing that value in a
     * condition would throw NullPointerException.
     */
    public Boolean getNeedCheckAllDatasRightLayout() {
        return isNeedCheckAllDatasRightLayout;
    }

    /**
     * true:需要检查每一行的视图matchinfo
     * false:不需要检查每一行的视图matchinfo
     */
    public void setNeedCheckAllDatasRightLayout(Boolean needCheckAllDatasRightLayout) {
        isNeedCheckAllDatasRightLayout = needCheckAllDatasRightLayout;
    }

    public Long getObjId() {
        return objId;
    }

    public Long getCreator() {
        return creator;
    }

    public String getType() {
        return type;
    }

    public String getFlowId() {
        return flowId;
    }

    public TerminalType getTerminalType() {
        return terminalType;
    }
}
