package com.zalmevel.ebuilder.common.packing.utils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Which services' data an export may contain: every service except those listed in the setting
 * ebuilder.packing.excluded-services (comma separated).
 */
@Component
public class ServicePermissionUtil {

    /**
     * The empty default excludes no service.
     */
    @Value("${ebuilder.packing.excluded-services:}")
    private String excludedServices;

    public boolean verifyService(String serviceName) {
        // A missing or blank name is never allowed.
        if (serviceName == null || serviceName.trim().isEmpty()) {
            return false;
        }
        // Entries are trimmed and empty ones skipped: " a, ,b " gives {a, b}. The match is
        // case-sensitive.
        Set<String> excluded = Arrays.stream(excludedServices.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
        return !excluded.contains(serviceName.trim());
    }
}
