package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

import java.util.*;

@Data
public class EbPostTableInstallerServiceContext {
    private Object tableName;

    private Object responseMap;

    private Object transferMap;

    private Object exportConfig;

    private Object insertRecord;

    private Object updateRecord;

    private Object deleteRecord;

    private ArrayList<Map<String,Object>> records;
}
