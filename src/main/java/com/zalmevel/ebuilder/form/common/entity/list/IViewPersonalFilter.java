package com.zalmevel.ebuilder.form.common.entity.list;

/**
 * Marks a view filter that a user may keep as a personal filter.
 */
public interface IViewPersonalFilter {
}
