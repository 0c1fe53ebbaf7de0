/*
 * Groups string keys and type codes used with complex fields: root field and root id keys, a
 * business id key, and nested interfaces whose members are implicitly public static final
 * constants for map data types, data sources and kinds of encryption key.
 */
package com.zalmevel.ebuilder.form.base.contants;

public class ComplexFieldConstant {

    public static final String ROOT_FIELD = "rootField";
    public static final String ROOT_ID = "rootid";

    public static final String EB_BIZ_ID = "ebBusinessId";


    public interface MAP_DATA_TYPE {
        String DEFAULT = "default";
        String FILTERS = "filters";
    }

    public interface DATA_SOURCE {
        String LIST = "list";
        String KANBAN = "kanban";
        String REMOTE = "remote";
        String CALENDAR = "calendar";
        /**
         * 甘特图
         */
        String OCCUPY = "occupy";

        /**
         * 脑图
         */
        String MIND = "mind";

    }

    /**
     * These codes are case-sensitive strings, so "secondAuth" and "privacyField" match only when
     * written exactly like this.
     */
    public interface ENCRYPT_KEY_TYPE {
        String ENCRYPT = "encrypt";
        String DESENSE = "desense";
        String SECOND_AUTH = "secondAuth";
        String PRIVACYFIELD = "privacyField";
    }
}
