package com.zalmevel.ebuilder.common.packing.interaction.rpc;

public interface PackingModulePreCheckService {
}
