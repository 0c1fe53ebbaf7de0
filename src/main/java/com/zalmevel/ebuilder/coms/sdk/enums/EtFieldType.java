package com.zalmevel.ebuilder.coms.sdk.enums;

/** Field types of datasets as the data service names them. */
public enum EtFieldType {
    /**
     * value() gives the data service's spelling, for example "BusinessData"; name() is the
     * upper-case constant.
     */
    STRING("String"), NUMBER("Number"), DATE("Date"), SELECT("Select"), BUSINESSDATA("BusinessData");

    private final String value;

    EtFieldType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
