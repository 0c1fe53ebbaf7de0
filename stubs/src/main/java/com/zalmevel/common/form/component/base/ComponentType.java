/*
 * Stand-in for the form server (form metadata and data DTOs): ComponentType, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.base;

public enum ComponentType {
}
