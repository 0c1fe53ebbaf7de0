package com.zalmevel.ebuilder.common.installer.conflict.bean;

import java.util.List;
import lombok.Data;

/**
 * How one field's value is displayed in conflict handling. Every field, including the nested
 * simpleJsonRule, may be null.
 */
@Data
public class ConflictFieldShowConfig {
    private String type;

    private String separator;

    private List<CusEnumItem> cusEnumList;

    private String tableInfo;

    private ConflictFieldSimpleJsonRule simpleJsonRule;

    /** One value of a custom enum and the label shown for it. */
    @Data
    public static class CusEnumItem {
        private String value;
        private String labelId;
        private String showValue;
    }
}
