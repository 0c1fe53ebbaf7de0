/*
 * Gathers four group ids as String constants. Match a value against them with equals, since ==
 * only finds the identical String object.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

public class VformGroupId {
    /**ESB**/
    public static final String EsbSettingServiceEsbCustom = "weaver-esb-setting-serviceesbCustom";

    /**
     *流程
     */
    public static final String EbuilderFormService = "weaver-ebuilder-form-service";

    public static final String EbuilderFlowReportService = "weaver-ebuilder-form-serviceebuilderformFlowReport";
    /**
     * 规则引擎
     */
    public static final String LOGIC = "LOGIC";
}
