package com.zalmevel.ebuilder.form.common.entity.appsetting;

import lombok.Data;

@Data
public class GovernUnitPermission {
}
