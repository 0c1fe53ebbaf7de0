package com.zalmevel.ebuilder.form.data.dataenum;

public enum SceneEnum {
    ;
}
