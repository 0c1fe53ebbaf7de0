/*
 * Holds string constants for code blocks: the default file name and its css/js suffixes, the PC
 * and mobile kinds, the view type, the table name, the code type keys, and the view id column.
 */
package com.zalmevel.ebuilder.form.view.codeblock.contants;

public class EbCommonEcodeConstant {
    //初始化文件ecode文件名
    public static final String NAME="index";
    //css样式后缀名
    public static final String CSS=".css";
    //js文件后缀名
    public static final String JS=".js";
    //行为类型为pc端
    public static final String PC="PC";
    //行为类型为移动端
    public static final String MOBILE="MOBILE";
    //行为类型为视图
    public static final String TYPE="C";

    //存储代码块数据库表名
    public static final String TABLENAME="ebdf_codeblock";

    /**
     * The code and ecode type keys come in matching pairs for view and mobile.
     */
    public static final String viewCodeType="view_code";
    public static final String viewEcodeType="view_ecode";

    public static final String mobileCodeType="mobile_code";
    public static final String mobileEcodeType="mobile_ecode";

    //eb中视图表id
    public static final String VIEWID="view_id";

}
