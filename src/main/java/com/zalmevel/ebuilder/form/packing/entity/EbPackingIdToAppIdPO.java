/*
 * Pairs an id with the id of the app it belongs to.
 */
package com.zalmevel.ebuilder.form.packing.entity;

import lombok.Data;

@Data
public class EbPackingIdToAppIdPO {
    private Long appId;

    private Long id;
}
