/*
 * Stand-in for the platform UI component library (table, browser, search, permission): BrowserParam, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.entity;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One request to resolve browser values (ids) into display entries.
 */
@Data
@SuppressWarnings("rawtypes")
public class BrowserParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String module;
    private String browserType;
    private String fromModule;
    private List<Long> ids;
    private List<String> dataIds;
    private Map customParam;
    private SimpleEmployee user;
}
