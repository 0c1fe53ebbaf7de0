package com.zalmevel.ebuilder.form.entity.datasource;

public interface DataSource {
}
