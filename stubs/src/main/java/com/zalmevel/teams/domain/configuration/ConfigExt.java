// Stand-in for ConfigExt of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.domain.configuration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** One configuration value of a tenant. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigExt {
    private String configKey;
    private String configValue;
}
