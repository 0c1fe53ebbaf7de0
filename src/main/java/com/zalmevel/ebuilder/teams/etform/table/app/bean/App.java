package com.zalmevel.ebuilder.teams.etform.table.app.bean;

import lombok.Data;

@Data
public class App {
}
