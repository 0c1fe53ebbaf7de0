/*
 * An app id and a list of object ids, all as strings.
 */
package com.zalmevel.ebuilder.form.base.request;

import java.util.List;

import lombok.Data;

@Data
public class ObjStructRequest {

    private String appId;
    private List<String> objIds;
}
