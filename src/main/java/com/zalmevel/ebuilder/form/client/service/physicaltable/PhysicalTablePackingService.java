package com.zalmevel.ebuilder.form.client.service.physicaltable;

public interface PhysicalTablePackingService {
}
