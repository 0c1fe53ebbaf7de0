package com.zalmevel.ebuilder.form.core.domain.system;

import lombok.Data;

@Data
public class SlowLog {
}
