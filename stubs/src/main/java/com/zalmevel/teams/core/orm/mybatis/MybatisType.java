// Stand-in for the platform's teams core: marks the classes that mybatis maps.
package com.zalmevel.teams.core.orm.mybatis;

public interface MybatisType {
}
