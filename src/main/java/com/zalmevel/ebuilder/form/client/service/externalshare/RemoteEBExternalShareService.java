package com.zalmevel.ebuilder.form.client.service.externalshare;

public interface RemoteEBExternalShareService {
}
