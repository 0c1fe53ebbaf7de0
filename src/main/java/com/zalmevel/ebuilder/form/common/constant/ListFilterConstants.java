package com.zalmevel.ebuilder.form.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of the list filters.
 */
public class ListFilterConstants {

    /**
     * Group search on a department field: the options that stand for people around the current user
     * rather than for a department.
     */
    public static class GroupSearchDepartmentConstants {

        /**
         * Unmodifiable: adding or removing an option throws instead of changing the shared list.
         */
        public static final List<String> DEFAULT_DEPARTMENTS =
                Collections.unmodifiableList(Arrays.asList("directSubordinate", "indirectSubordinate", "myfollow"));
    }
}
