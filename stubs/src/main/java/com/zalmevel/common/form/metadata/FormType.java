/*
 * Stand-in for the form server (form metadata and data DTOs): FormType, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata;

/**
 * Kinds of forms: by who owns them.
 */
public enum FormType {
    /** A form of the company (tenant). */
    company,
    /** A form of the cloud (shared) store. */
    cloud,
    /** A personal form. */
    personal
}
