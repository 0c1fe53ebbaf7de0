package com.zalmevel.ebuilder.form.client.entity.field;

public interface IField {
}
