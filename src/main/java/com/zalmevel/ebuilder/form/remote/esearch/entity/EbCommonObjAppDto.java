/*
 * Object and app ids and names; objId is a String, appId a Long.
 */
package com.zalmevel.ebuilder.form.remote.esearch.entity;

import lombok.Data;

@Data
public class EbCommonObjAppDto {
    private Long appId;

    private String objId;

    private String objName;

    private String appName;

    private String fullSearch;
}
