package com.zalmevel.ebuilder.form.common.entity.personal;

import lombok.Data;

@Data
public class PersonalSearchColumn {
}
