package com.zalmevel.ebuilder.form.common.entity.list;

public interface IViewPersonalFilter {
}
