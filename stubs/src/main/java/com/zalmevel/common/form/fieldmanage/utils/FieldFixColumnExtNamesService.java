// Stand-in for FieldFixColumnExtNamesService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.utils;

import lombok.Data;
import java.util.List;

@Data
public class FieldFixColumnExtNamesService {
    private List<String> fieldFixColumnExtNames;
}
