package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import java.util.Locale;

/**
 * SQL pieces of the aggregations: the function to call and the names of their result columns.
 */
public final class SqlSegmentUtil {

    private SqlSegmentUtil() {
    }

    /**
     * The SQL function of the aggregation (a distinct count is COUNT over DISTINCT values).
     */
    public static String aggFlag(AggregatorType type) {
        // A null type is treated as a count.
        if (type == null) {
            return "COUNT";
        }
        switch (type) {
            // Both distinct kinds give COUNT. The DISTINCT keyword is not added here.
            case DISTINCTCOUNT:
            case DISTINCT:
                return "COUNT";
            default:
                // Other kinds use the constant's name as the function, e.g. SUM gives "SUM", so a
                // constant's name has to be a valid SQL function.
                return type.name();
        }
    }

    /**
     * Name of the aggregation in result keys ("s_" + name + "_" + field).
     */
    public static String aggName(AggregatorType type) {
        // Lower case under Locale.ROOT: SUM gives "sum", so the key reads "s_sum_" plus the field.
        return type == null ? "count" : type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Name of the aggregation in the column aliases of the SQL; the same as aggName so the keys
     * read back match the aliases.
     */
    public static String aggNameShort(AggregatorType type) {
        return aggName(type);
    }
}
