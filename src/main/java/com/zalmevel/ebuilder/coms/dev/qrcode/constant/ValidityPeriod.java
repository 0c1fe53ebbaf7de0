/*
 * Fixed validity choices, each pairing a Chinese display label with a lower-camel code that only
 * getCode exposes. Codes differ from the constant names: THREE_DAYS has code threeDay and
 * SIX_MONTHS has sixMonth. Matching a stored code must therefore go through getCode, not valueOf.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.constant;

public enum ValidityPeriod {
    PERMANENT("长期有效", "permanent"),
    ONE_DAY("一天", "oneDay"),
    THREE_DAYS("三天", "threeDay"),
    ONE_WEEK("一周", "oneWeek"),
    ONE_MONTH("一个月", "oneMonth"),
    SIX_MONTHS("六个月", "sixMonth"),
    ONE_YEAR("一年", "oneYear"),
    CUSTOM("自定义", "custom");

    private String displayName;
    private String code;

    public String getCode() {
        return this.code;
    }

    private ValidityPeriod(String displayName, String code) {
        this.displayName = displayName;
        this.code = code;
    }
    
}
