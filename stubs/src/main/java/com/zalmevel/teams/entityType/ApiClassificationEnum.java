// Stand-in for ApiClassificationEnum of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.entityType;

public enum ApiClassificationEnum {
    EB_FORM;
}
