package com.zalmevel.ebuilder.form.view.list.service.impl.batch.datainfo;

import org.springframework.stereotype.Component;

/**
 * @description: 导出自定义表单数据压缩包时html页面的路径与模板设置
 */
@Component
public class EbCommonExportHtmlCmd {

    /**
     * css文件后缀
     */
    public static final String CSS_FILE_SUFFIX = "css";
    /**
     * js文件后缀
     */
    public static final String JS_FILE_SUFFIX = "js";
    /**
     * html文件后缀
     */
    public static final String HTML_FILE_SUFFIX = "html";

    /**
     * css文件目录名称
     */
    public static final String CSS_DIR_NAME = "css";
    /**
     * js文件目录名称
     */
    public static final String JS_DIR_NAME = "js";
    /**
     * data文件目录名称
     */
    public static final String DATA_DIR_NAME = "data";

    /**
     * html文件目录名称
     */
    public static final String HTML_DIR_NAME = "html";
    /**
     * 导出自定义表单数据压缩包下，html文件的子路径
     */
    public static final String HTML_PATH = DATA_DIR_NAME + "/" + HTML_DIR_NAME;

    /**
     * 标题
     */
    public String HTML_HEAD_TITLE = "<h4>%s</h4>";
    /**
     * 副标题
     */
    public String HTML_HEAD_SUB_TITLE = "<h5>%s</h5>";
    /**
     * 头部
     */
    public String HTML_HEAD_BODY = "<div id=ebdpage-header><header>%s%s</header>%s</div></div>";
    /**
     * 头部的css
     */
    public String HTML_HEAD_CSS = "body {}" +
            "header h5{padding-left:15px; font-size:15px;}" +
            "header h4{text-align:center; font-size:20px;}" +
            ".ebdpage-header-container{"
            + "    width: 100%;"
            + "    display: -webkit-box;"
            + "    -webkit-box-align: center;"
            + "    margin-bottom: 16px;"
            + "    border-top: 1px solid #f2f2f2;"
            + "    border-left: 1px solid #f2f2f2;"
            + "    text-align: center;"
            + "    text-align: -webkit-center;"
            + "}"
            + ".ebdpage-form-item{"
            + "    display: -webkit-box;"
            + "    -webkit-box-align: center;"
            + "    border-right: 1px solid #f2f2f2;"
            + "    border-bottom: 1px solid #f2f2f2;"
            + "    min-height: 50px;"
            + "    -webkit-box-flex: 1; }"
            + ".ebdpage-form-label{"
            + "text-align:right;"
            + "padding:0 16px;"
            + "}";
}
