/*
 * Defines number display formats, each with a localized label, and renders numeric strings in the
 * chosen format through format(value, scale).
 */
package com.zalmevel.ebuilder.datasource.api.enums;

import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasource.utils.common.DsNumberUtil;

/**
 * 字段格式化  - 渲染格式
 */
public enum FormatType {

    /**
     * Each label is fetched once, when the enum class initializes, from a numeric label id and
     * Chinese text; later calls to getFace reuse that stored string.
     */
    DEFAULT(SystemEnv.getHtmlLabelName(27581L,"默认")),//默认
    AMOUNT(SystemEnv.getHtmlLabelName(139632L,"金额")),//金额
    THOUSANDS(SystemEnv.getHtmlLabelName(202980L,"千分位")),//千分位
    PERCENTAGE(SystemEnv.getHtmlLabelName(13329L,"百分比")),//百分比
    TBORHB(SystemEnv.getHtmlLabelName(202981L,"同比或环比")),;//同比或环比

    private String face;

    FormatType(String face) {
        this.face = face;
    }

    public String getFace() {
        return face;
    }

    /**
     * @param value 字符串数字
     * @param scale 小数位数
     * @return 格式化后的字符串，非数字时返回 "0"
     */
    public String format(String value ,int scale) {
        if(!DsNumberUtil.isNumber(value)){
            return "0";
        }

        switch (this){
            case AMOUNT:
                return "￥" + DsNumberUtil.formatToThousands(value,scale);
            case THOUSANDS:
                return DsNumberUtil.formatToThousands(value,scale);
            case PERCENTAGE:
                // The string is first turned into a double, so percent formatting works from that
                // double rather than the original text.
                return DsNumberUtil.formatToPercent(Util.getDoubleValue(value), scale);
            case DEFAULT:
            // TBORHB has no case of its own and also lands here, so both it and DEFAULT return the
            // input unchanged and ignore scale.
            default:
                return value;
        }
    }

}
