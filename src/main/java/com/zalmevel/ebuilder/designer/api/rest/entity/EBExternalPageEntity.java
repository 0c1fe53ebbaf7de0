/*
 * A page's id, name, owning app, module and layout type as passed between services; Lombok
 * generates its accessors, equals and hashCode.
 */
package com.zalmevel.ebuilder.designer.api.rest.entity;

import lombok.Data;

import java.io.Serializable;

/** A page as other services see it. */
@Data
public class EBExternalPageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private Long appId;

    private String belongModule;

    private String layoutType;
}
