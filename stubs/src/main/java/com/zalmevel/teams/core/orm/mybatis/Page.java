// Stand-in for the platform's teams core: one page of a paged query.
package com.zalmevel.teams.core.orm.mybatis;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@NoArgsConstructor
public class Page<T> implements Serializable {

    private int pageNo = 1;
    private int pageSize = 10;
    private long total;
    private List<T> result;

    public Page(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    /** The number of rows of the whole query (the total). */
    public long getTotalCount() {
        return total;
    }

    public void setTotalCount(long totalCount) {
        this.total = totalCount;
    }

    public int getOffset() {
        return Math.max(0, (pageNo - 1) * pageSize);
    }
}
