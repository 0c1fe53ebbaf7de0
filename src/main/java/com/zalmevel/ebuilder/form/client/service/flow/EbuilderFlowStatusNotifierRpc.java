package com.zalmevel.ebuilder.form.client.service.flow;

public interface EbuilderFlowStatusNotifierRpc {
}
