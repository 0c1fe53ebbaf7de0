package com.zalmevel.ebuilder.common.installer.common.enmus;

/**
 * Separates data statements from schema statements among the SQL handled.
 */
public enum SqlLanguageEnum {

    DML, // insert, delete, update

    DDL; // create, drop, alter
}
