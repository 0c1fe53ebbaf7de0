/*
 * Lists the ways a batch edit may set a field's value. Each constant pairs a numeric code, a
 * string key equal to the constant's name, a display text and a label id. Callers that hold only
 * the string key either ask a static predicate whether it names one operation, or resolve it to a
 * constant with get, which returns null when nothing matches.
 */
package com.zalmevel.ebuilder.form.common.entity.data.databatch;

/**
 * 批量编辑数据的操作方式
 */
public enum BatchEditValueOptionType {
    /**
     * Codes run from 0 to 6 in declaration order, and every constant here uses the four-argument
     * constructor.
     */
    defaultValue(0,"defaultValue","默认",212092L),
    dynamic(1,"dynamic","变量",212093L),
    contentReplace(2,"contentReplace","内容替换",212094L),
    assign(3,"assign","其他字段赋值",212095L),
    setNull(4,"setNull","置空",212096L),
    accumulation(5,"accumulation","累加",224578L),
    depletion(6,"depletion","累减",224579L);
    private int type;
    private String optionType;
    private String desc;
    private long labelId;

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    BatchEditValueOptionType(int type, String optionType, String desc){
        this.type=type;
        this.optionType=optionType;
        this.desc=desc;
    }

    BatchEditValueOptionType(int type, String optionType, String desc,long labelId){
        this.type=type;
        this.optionType=optionType;
        this.desc=desc;
        this.labelId=labelId;
    }

    /**
     * Matches the exact, case-sensitive literal, so "defaultvalue" or " defaultValue" give false,
     * and null gives false without throwing.
     */
    public static boolean isDefaultValue(String optionType){
        if (optionType == null){
            return false;
        }
        if ("defaultValue".equals(optionType)){
            return true;
        }

        return false;
    }

    /**
     * Uses the same exact-match rule as the other predicates: null or any other spelling yields
     * false.
     */
    public static boolean isDynamic(String optionType){
        if (optionType == null){
            return false;
        }
        if ("dynamic".equals(optionType)){
            return true;
        }
        return false;
    }

    public static boolean isContentReplace(String optionType){
        if (optionType == null){
            return false;
        }
        if ("contentReplace".equals(optionType)){
            return true;
        }
        return false;
    }


    public static boolean isAssign(String optionType){
        if (optionType == null){
            return false;
        }
        if ("assign".equals(optionType)){
            return true;
        }
        return false;
    }
    public static boolean isSetNull(String optionType){
        if (optionType == null){
            return false;
        }
        if ("setNull".equals(optionType)){
            return true;
        }
        return false;
    }

    public static boolean isAccumulation(String optionType){
        if (optionType == null){
            return false;
        }
        if ("accumulation".equals(optionType)){
            return true;
        }
        return false;
    }
    public static boolean isDepletion(String optionType){
        if (optionType == null){
            return false;
        }
        if ("depletion".equals(optionType)){
            return true;
        }
        return false;
    }

    /**
     * Scans the constants in declaration order and compares each name to the argument, since
     * toString is not overridden. get("setNull") returns setNull, while get("SetNull"), an unknown
     * key or null returns null, so callers must check the result.
     */
    public static BatchEditValueOptionType get(String optionType) {
        for (BatchEditValueOptionType op : values()) {
            if (op.toString().equals(optionType)) {
                return op;
            }
        }

        return null;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }




}
