package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.ext;

import lombok.Data;

/** FieldInfo */
@Data
public class FieldInfo {
}
