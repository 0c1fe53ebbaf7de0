/*
 * Stand-in for the form server (form metadata and data DTOs): LayoutType, written from its callers in this repository.
 */
package com.zalmevel.common.form.layout;

/**
 * Kinds of form layouts.
 */
public enum LayoutType {
}
