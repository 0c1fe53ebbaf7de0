// Stand-in for SimpleFormDataLog of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data.log;

import lombok.Data;

@Data
public class SimpleFormDataLog {
    private String sources;
}
