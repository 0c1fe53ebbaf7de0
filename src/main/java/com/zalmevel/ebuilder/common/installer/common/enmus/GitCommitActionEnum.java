/*
 * Five bare lowercase constants, so name() returns create, delete, move, update or chmod.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

public enum GitCommitActionEnum {
    create, delete, move, update, chmod
}
