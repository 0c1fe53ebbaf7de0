package com.zalmevel.ebuilder.form.entity;

import lombok.Data;

@Data
public class SyncObjFieldWithoutDataProgress {
}
