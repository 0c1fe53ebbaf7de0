package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

import java.util.*;

@Data
public class EbInstallerBaseContext {
    private Map<String,Map<String,Boolean>> otherCheck;

    private Object subClassFlag;

    private Long taskId;
}
