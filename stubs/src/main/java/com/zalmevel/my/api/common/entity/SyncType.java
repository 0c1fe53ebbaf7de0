// Stand-in for SyncType of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.common.entity;

public enum SyncType {
    DELETE, UPDATE;
}
