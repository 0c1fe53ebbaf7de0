// Stand-in for the platform's teams core: one page of a paged query.
package com.zalmevel.teams.core.orm.mybatis;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class Page<T> implements Serializable {

    private int pageNo = 1;
    private int pageSize = 10;
    private long total;
    private List<T> result;

    public int getOffset() {
        return Math.max(0, (pageNo - 1) * pageSize);
    }
}
