package com.zalmevel.ebuilder.form.data.dataenum;

/**
 * The scene a form's matter (card) detail is shown in, as a request names it: PRINT shows every
 * field group folded and read only.
 */
public enum SceneEnum {
    /**
     * The constant's name is what requests send, so renaming it changes that value.
     */
    PRINT
}
