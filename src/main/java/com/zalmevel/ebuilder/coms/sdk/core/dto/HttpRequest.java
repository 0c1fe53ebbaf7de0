package com.zalmevel.ebuilder.coms.sdk.core.dto;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/** The request parameters a component query was called with (first value of each name). */
@Data
public class HttpRequest {

    private Map<String, String> parameters = new HashMap<>();

    private Map<String, String> headers = new HashMap<>();

    public String getParameter(String name) {
        // A null parameters map gives null instead of throwing.
        return parameters == null ? null : parameters.get(name);
    }
}
