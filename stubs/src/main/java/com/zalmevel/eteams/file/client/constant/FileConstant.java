// Stand-in for the file server's client library (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.constant;

public class FileConstant {
    /** Owner id of files that belong to no employee. */
    public static final Long public_source = 0L;
}
