/*
 * Stand-in for the platform export-import (ei) library: TriggerConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Which services and tables an import triggers afterwards.
 */
@Data
public class TriggerConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> serviceList;
    private List<String> tableList;
    private List<String> trigger;
    private String trueTriggerService;
}
