package com.zalmevel.ebuilder.teams.etform.table.data.bean;

import lombok.Data;

@Data
public class SimpleData {
}
