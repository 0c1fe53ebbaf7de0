/*
 * Holds one exported component as a tree node whose HTML and CSS are assembled from its children
 * when read. getCompHtml expands a placeholder with the children's expanded HTML, and getCompStyle
 * appends the children's styles. Both recurse depth-first in list order, so reading the root
 * yields the markup and stylesheet of the whole tree.
 */
package com.zalmevel.ebuilder.common.handler.export;

import java.util.List;

public class ComponentNode {

    /** 组件id */
    private String compId;

    /** 组件类型 */
    private String compType;

    /** 组件html内容 */
    private String compHtml;

    /** 组件样式内容 */
    private String compStyle;

    /** 组件脚本内容 */
    private String compScript;

    /** 父组件 */
    private ComponentNode parentNode;

    /** 子组件 */
    private List<ComponentNode> childNodes;

    /**
     * Both values must be non-null before the getters run, because getCompHtml calls replace on
     * compHtml and getCompStyle wraps compStyle in a StringBuilder.
     */
    public ComponentNode(String compHtml, String compStyle){
        this.compHtml = compHtml;
        this.compStyle = compStyle;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getCompType() {
        return compType;
    }

    public void setCompType(String compType) {
        this.compType = compType;
    }

    public String getCompHtml() {
        StringBuilder childCompHtmlBuilder = new StringBuilder();
        if (childNodes != null && childNodes.size() > 0) {
            childNodes.forEach(childNode -> childCompHtmlBuilder.append(childNode.getCompHtml()));
        }
        // Every occurrence of {childComponent} is replaced, and with no children it becomes empty.
        // Example: <div>{childComponent}</div> with children <a/> and <b/> gives
        // <div><a/><b/></div>.
        return compHtml.replace("{childComponent}", childCompHtmlBuilder.toString());
    }

    public void setCompHtml(String compHtml) {
        this.compHtml = compHtml;
    }

    public String getCompStyle() {
        StringBuilder compStyleBuilder = new StringBuilder(compStyle);
        if (childNodes != null && childNodes.size() > 0) {
            childNodes.forEach(childNode -> compStyleBuilder.append(childNode.getCompStyle()));
        }
        return compStyleBuilder.toString();
    }

    public void setCompStyle(String compStyle) {
        this.compStyle = compStyle;
    }

    public String getCompScript() {
        return compScript;
    }

    public void setCompScript(String compScript) {
        this.compScript = compScript;
    }

    public ComponentNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(ComponentNode parentNode) {
        this.parentNode = parentNode;
    }

    public List<ComponentNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<ComponentNode> childNodes) {
        this.childNodes = childNodes;
    }
}
