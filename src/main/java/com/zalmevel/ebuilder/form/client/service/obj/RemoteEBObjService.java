package com.zalmevel.ebuilder.form.client.service.obj;

public interface RemoteEBObjService {
}
