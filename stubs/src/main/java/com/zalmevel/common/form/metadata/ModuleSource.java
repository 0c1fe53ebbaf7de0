/*
 * Stand-in for the form server (form metadata and data DTOs): ModuleSource, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata;

/**
 * Modules a form belongs to.
 */
public enum ModuleSource {
}
