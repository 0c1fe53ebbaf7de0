package com.zalmevel.ebuilder.form.common.enums;

/**
 * Platform modules whose display a tenant can switch (see ModuleUtil.checkDisplayModuleLocal).
 */
public enum ModuleEnum {
    /**
     * name() gives these lower-case names; renaming a constant changes that text.
     */
    im, wait, watch, ebatch
}
