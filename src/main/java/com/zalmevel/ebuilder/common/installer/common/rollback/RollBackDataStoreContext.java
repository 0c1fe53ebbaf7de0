package com.zalmevel.ebuilder.common.installer.common.rollback;

import lombok.Data;

@Data
public class RollBackDataStoreContext {
}
