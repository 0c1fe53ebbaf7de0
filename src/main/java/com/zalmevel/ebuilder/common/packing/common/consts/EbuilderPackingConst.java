package com.zalmevel.ebuilder.common.packing.common.consts;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of packing (export).
 */
public class EbuilderPackingConst {

    /** Rows written to one data file / sent in one piece. */
    public static final int SPLIT_UNIT = 1000;

    /** Work directory of packing tasks. */
    public static final String TEMP_DIR = System.getProperty("java.io.tmpdir") + File.separator + "ebuilder-packing";

    /** File types a packing task may write or read (its own files: the package, its byte copy, the id map). */
    public static final List<String> checkFileTypeSuffix = Collections.unmodifiableList(Arrays.asList("json", "zip", "txt", "xml", "json_byte", "zip_byte", "idm"));

    private EbuilderPackingConst() {
    }
}
