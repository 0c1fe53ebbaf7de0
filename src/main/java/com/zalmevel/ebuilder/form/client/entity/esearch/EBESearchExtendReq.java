/*
 * Request to extend search for one object, carrying the acting employee and custom parameters
 * typed as a HashMap.
 */
package com.zalmevel.ebuilder.form.client.entity.esearch;

import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import java.util.HashMap;

import lombok.Data;

@Data
public class EBESearchExtendReq {

    private HashMap<String, Object> customParam;
    private Long objId;
    private EBSimpleEmployee simpleEmployee;
}
