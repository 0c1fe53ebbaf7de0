/*
 * Carries RefreshTreeDTO refresh filters by string key through tree runtime calls.
 */
package com.zalmevel.ebuilder.form.client.service.entity;

import java.util.Map;

import lombok.Data;

@Data
public class EbTreeRuntimeContext {

    private Map<String, RefreshTreeDTO> refreshFilter;
}
