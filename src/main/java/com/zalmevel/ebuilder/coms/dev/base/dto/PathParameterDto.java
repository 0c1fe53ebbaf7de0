package com.zalmevel.ebuilder.coms.dev.base.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** The two ends of a range value taken from a URL parameter. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PathParameterDto {

    /**
     * Both ends are kept as text; reading them as numbers or dates is up to the caller.
     */
    private String param1;

    private String param2;
}
