/*
 * Deprecated; holds just the plain constants INSERT and UPDATA.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

@Deprecated
public enum RollBackEnum {

    INSERT,
    UPDATA;

}
