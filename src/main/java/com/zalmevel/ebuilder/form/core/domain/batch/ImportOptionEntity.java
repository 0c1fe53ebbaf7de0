package com.zalmevel.ebuilder.form.core.domain.batch;

import lombok.Data;

@Data
public class ImportOptionEntity {
}
