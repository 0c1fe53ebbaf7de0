package com.zalmevel.ebuilder.form.client.service.esearch;

public interface RemoteEBESearchExtendService {
}
