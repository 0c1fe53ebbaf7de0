package com.zalmevel.ebuilder.form.client.service.filter;

public interface ViewFilterRemoteService {
}
