package com.zalmevel.ebuilder.form.remote.pojo.dto;

import java.io.Serializable;

/**
 * <pre>
 *    接口值类型
 * </pre>
 */
@SuppressWarnings("AlibabaEnumConstantsMustHaveComment")
public enum EBRestApiValueType implements Serializable {
    /**
     * Declaration order does not matter to lookups, which match on the numeric type. The type
     * numbers must stay unique.
     */
    id(1), name(2), idName(3), code(4), outKey(5);

    private Integer type;

    EBRestApiValueType() {
    }

    EBRestApiValueType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * 根据type获取枚举项
     *
     * @param type 类型
     * @return
     */
    public static EBRestApiValueType fromType(Integer type) {
        // An unmatched or null type falls back to id, type 1, so an unknown input is treated as an
        // id lookup.
        for (EBRestApiValueType item : values()) {
            if (item.getType().equals(type)) {
                return item;
            }
        }
        return id;
    }

    /**
     * check 名称、编码、outKey
     * @param inputType
     * @return
     */
    public static boolean checkInputExcludeById(Integer inputType) {
        // True for name (2), code (4) and outKey (5). It is false for id (1) and also for idName
        // (3).
        return checkNameValueType(inputType) || checkCodeValueType(inputType) || checkOutKeyValueType(inputType);
    }

    /**
     * check code or outKey
     * @param inputType
     * @return
     */
    public static boolean checkCodeOrOutKey(Integer inputType) {
        return checkCodeValueType(inputType) || checkOutKeyValueType(inputType);
    }

    /**
     * check id
     * @param inputType
     * @return
     */
    public static boolean checkIdValueType(Integer inputType) {
        // The comparison runs from the constant's side, so a null inputType yields false rather
        // than throwing. The same holds for every check method below.
        return id.getType().equals(inputType);
    }

    /**
     * check name
     * @param inputType
     * @return
     */
    public static boolean checkNameValueType(Integer inputType) {
        return name.getType().equals(inputType);
    }

    /**
     * check idName
     * @param inputType
     * @return
     */
    public static boolean checkIdNameValueType(Integer inputType) {
        return idName.getType().equals(inputType);
    }

    /**
     * check code
     * @param inputType
     * @return
     */
    public static boolean checkCodeValueType(Integer inputType) {
        return code.getType().equals(inputType);
    }

    /**
     * check outKey
     * @param inputType
     * @return
     */
    public static boolean checkOutKeyValueType(Integer inputType) {
        return outKey.getType().equals(inputType);
    }
}
