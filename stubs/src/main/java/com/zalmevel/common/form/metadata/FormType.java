/*
 * Stand-in for the form server (form metadata and data DTOs): FormType, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata;

/**
 * Kinds of forms.
 */
public enum FormType {
}
