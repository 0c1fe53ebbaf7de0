package com.zalmevel.ebuilder.datasource.api.conn;

import lombok.Data;

@Data
public class WeaverConnection {
}
