package com.zalmevel.ebuilder.form.client.service.externalshare;

import java.io.Serializable;

import lombok.Data;

/**
 * The external share link of one form data: the data id, its url and the object's unified
 * external sharing setting.
 */
@Data
public class ExternalShareRemoteDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long dataId;

    private String url;

    /**
     * An Integer, so it is null when the setting was not filled in.
     */
    private Integer unifiedExternalSharing;
}
