// Stand-in for the file server's client library (stored file description) (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.file;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class FileObj {
    private Long id;
    private Long fileid;
    private String name;
    private Map<String, Object> map = new HashMap<>();
}
