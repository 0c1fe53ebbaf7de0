package com.zalmevel.ebuilder.teams.etform.table.obj.bean;

import lombok.Data;

@Data
public class SimpleObj {
}
