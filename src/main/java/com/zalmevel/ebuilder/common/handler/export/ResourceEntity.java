/*
 * Describes what a component export adds to a page: external script and stylesheet paths, inline
 * JavaScript and CSS, and an HTML fragment. EBComponentHandler.handleExport returns one, and its
 * default returns null instead.
 */
package com.zalmevel.ebuilder.common.handler.export;

public class ResourceEntity {

    /** js相对路径 */
    private String[] jsPath;

    /** js代码 */
    private String jsCode;

    /** css相对路径 */
    private String[] cssPath;

    /** css代码 */
    private String cssCode;

    /** 页面内容 例如：<img src="app/widget/banner/index.png"> */
    private String html;

    /**
     * The path arrays are stored and returned as given, not copied, so changes made through either
     * reference are shared.
     */
    public String[] getJsPath() {
        return jsPath;
    }

    public void setJsPath(String[] jsPath) {
        this.jsPath = jsPath;
    }

    public String getJsCode() {
        return jsCode;
    }

    public void setJsCode(String jsCode) {
        this.jsCode = jsCode;
    }

    public String[] getCssPath() {
        return cssPath;
    }

    public void setCssPath(String[] cssPath) {
        this.cssPath = cssPath;
    }

    public String getCssCode() {
        return cssCode;
    }

    public void setCssCode(String cssCode) {
        this.cssCode = cssCode;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
