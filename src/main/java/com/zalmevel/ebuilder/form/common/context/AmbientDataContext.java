package com.zalmevel.ebuilder.form.common.context;

import lombok.Data;

@Data
public class AmbientDataContext {
    // AUTOFILLED

}
