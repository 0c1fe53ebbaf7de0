/*
 * Holds object-level constants: on and off codes for quick edit and auto-save, where ON is 1 and
 * OFF is 0, plus two property key names.
 */
package com.zalmevel.ebuilder.form.base.contants;

/**
 * obj常量
 */
public class ObjConstants {

    public interface QUICK_EDIT_STATUS {
        /**
         * These are boxed Integer values, so comparing them with equals works regardless of how
         * the other value was created.
         */
        Integer ON = 1;
        Integer OFF = 0;
    }

    public interface AUTO_SAVE_STATUS {
        Integer ON = 1;
        Integer OFF = 0;
    }

    public static final String PHYSICAL_KEY = "isPhysical";

    public static final String OBJ_TYPE = "objType";
}
