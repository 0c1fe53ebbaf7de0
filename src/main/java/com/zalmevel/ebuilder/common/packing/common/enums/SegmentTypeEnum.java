package com.zalmevel.ebuilder.common.packing.common.enums;

/**
 * Kinds of segmented (partial) export. A segment table is named by its mark within a service.
 */
public enum SegmentTypeEnum {
    TABLE, DATA;

    /** The table of a segment mark: "service:table" or "table" gives the table name. */
    public static String getSegmentTableName(String tableMark, String serviceName) {
        if (tableMark == null) {
            return null;
        }
        // The service prefix is tried first: with service "a", "a:b:c" gives "b:c". Otherwise the
        // text after the last colon is used, so "x:b:c" gives "c".
        String prefix = serviceName == null ? null : serviceName + ":";
        if (prefix != null && tableMark.startsWith(prefix)) {
            return tableMark.substring(prefix.length());
        }
        int idx = tableMark.lastIndexOf(':');
        return idx >= 0 ? tableMark.substring(idx + 1) : tableMark;
    }
}
