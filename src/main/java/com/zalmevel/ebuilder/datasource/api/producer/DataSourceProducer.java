package com.zalmevel.ebuilder.datasource.api.producer;

import lombok.Data;

@Data
public class DataSourceProducer {
}
