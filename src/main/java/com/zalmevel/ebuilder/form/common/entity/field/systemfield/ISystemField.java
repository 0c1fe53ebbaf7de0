package com.zalmevel.ebuilder.form.common.entity.field.systemfield;

public interface ISystemField {
}
