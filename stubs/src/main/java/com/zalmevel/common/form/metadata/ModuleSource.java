/*
 * Stand-in for the form server (form metadata and data DTOs): ModuleSource, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata;

/**
 * Modules a form, a form field's options or a value's objects come from. The name is the code the module is
 * stored under.
 */
public enum ModuleSource {
    // e-builder
    ebuilder, ebuilderform, ebuildercard, ebuilderworkflow, moduleComponent, form,
    // people and organisation
    employee, dept, attend, vacation, user, resource, department, subcompany, group, channel, role, position, all, external,
    // files
    file, image, imageFile, document,
    // collaboration
    workflow, task, agenda, workreport, mainline, kpi,
    // customer relations
    customer, contact, clue, competitor, saleChance, quote, contract, orderform, marketactivity, production,
    // finance
    einvoice;

    /** The code the module is stored under (e.g. in tag links). */
    public String getDescription() {
        return name();
    }
}
