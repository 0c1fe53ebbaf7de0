/*
 * Stand-in for the form server (form metadata and data DTOs): ComponentType, written from its callers in this repository.
 */
package com.zalmevel.common.form.component.base;

/**
 * Types (keys) of form field components.
 */
public enum ComponentType {
    // plain values
    Text, TextArea, Editor, MultiLanguage, NumberComponent, Money, DateComponent, TimeComponent, SerialNumber,
    // choices
    Select, RadioBox, CheckBox, SelectMultiple, ComboSelect, TreeSelect, radioboximg, checkboximg,
    // people and organisation
    Employee, Department, Subcompany, PositionComponent, EmployeeScope, EmployeeOrganization, EmployeeShare,
    MatrixComponent,
    // files and media
    FileComponent, ImageComponent, AudioRecord, VideoRecord,
    // relations to other modules
    RelateBrowser, RelateODoc, Ebuilder, Workflow, MultiTypeField, ActivityComponent, CompetitorComponent,
    EinvoiceComponent, KpiFlowComponent, WorkreportComponent,
    // containers
    DataTable, ColumnPanel, TabControl, Fold, SubTableControl
}
