/*
 * Holds one string constant, REST_INTERFACE_PK, used as a cache key.
 */
package com.zalmevel.ebuilder.form.remote.entity;

public class EbCommonEBRestApiCacheKey {
    public static final String REST_INTERFACE_PK = "REST_INTERFACE_PK";
}
