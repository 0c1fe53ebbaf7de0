/*
 * Stand-in for the form server (form metadata and data DTOs): FormLabelType, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.formlabel;

/**
 * Labels (kinds) a form is linked under.
 */
public enum FormLabelType {
}
