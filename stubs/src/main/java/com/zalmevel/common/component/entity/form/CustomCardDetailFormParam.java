// Stand-in for CustomCardDetailFormParam of the platform common library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.entity.form;

import lombok.Data;
import java.util.List;

@Data
public class CustomCardDetailFormParam {
    private List<String> excludeLayout;
    private List<String> includeLayout;
}
