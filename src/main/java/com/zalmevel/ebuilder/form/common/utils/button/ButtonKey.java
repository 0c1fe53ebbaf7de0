package com.zalmevel.ebuilder.form.common.utils.button;

public enum ButtonKey {
    ;
}
