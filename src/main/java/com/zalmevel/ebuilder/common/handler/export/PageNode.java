/*
 * Carries one exported page's title, HTML, CSS and script as plain strings.
 */
package com.zalmevel.ebuilder.common.handler.export;

public class PageNode {

    /** 页面标题 */
    private String pageTitle;

    /** 页面html内容 */
    private String pageHtml;

    /** 页面样式内容 */
    private String pageStyle;

    /** 页面脚本内容 */
    private String pageScript;

    /**
     * Sets all four fields at once. Unlike ComponentNode, the getters return the stored values as
     * they are, with no child assembly or placeholder substitution, so callers must pass finished
     * page content.
     */
    public PageNode(String pageTitle,String pageHtml, String pageStyle, String pageScript){
        this.pageTitle = pageTitle;
        this.pageHtml = pageHtml;
        this.pageStyle = pageStyle;
        this.pageScript = pageScript;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageHtml() {
        return pageHtml;
    }

    public void setPageHtml(String pageHtml) {
        this.pageHtml = pageHtml;
    }

    public String getPageStyle() {
        return pageStyle;
    }

    public void setPageStyle(String pageStyle) {
        this.pageStyle = pageStyle;
    }

    public String getPageScript() {
        return pageScript;
    }

    public void setPageScript(String pageScript) {
        this.pageScript = pageScript;
    }
}
