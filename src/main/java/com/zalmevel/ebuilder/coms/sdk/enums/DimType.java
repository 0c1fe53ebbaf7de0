package com.zalmevel.ebuilder.coms.sdk.enums;

/** Dimensions of a map chart; the value is the config key holding that dimension's field. */
public enum DimType {
    /**
     * The value is a config key, not a field name: country reads its field from "countryField".
     */
    country("countryField"), province("provinceField"), city("cityField"), district("districtField");

    private final String value;

    DimType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
