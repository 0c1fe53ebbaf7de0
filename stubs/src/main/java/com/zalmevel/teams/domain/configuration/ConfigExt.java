// Stand-in for ConfigExt of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.domain.configuration;

import lombok.Data;

@Data
public class ConfigExt {
    private Object configValue;
}
