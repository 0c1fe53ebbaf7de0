/*
 * Stand-in for the form server (form metadata and data DTOs): ComponentType, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.base;

/**
 * Types (keys) of form field components.
 */
public enum ComponentType {
    Text, NumberComponent, DateComponent, Select, Employee, Department, Subcompany
}
