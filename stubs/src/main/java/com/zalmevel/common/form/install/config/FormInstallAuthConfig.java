// Stand-in for FormInstallAuthConfig of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.config;

import lombok.Data;

@Data
public class FormInstallAuthConfig {
    private Long appId;
    private String config;
}
