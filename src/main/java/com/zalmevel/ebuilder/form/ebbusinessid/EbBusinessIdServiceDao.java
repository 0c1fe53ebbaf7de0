/*
 * Empty MyBatis mapper interface, marked @Mapper but declaring no queries.
 */
package com.zalmevel.ebuilder.form.ebbusinessid;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbBusinessIdServiceDao {
}
