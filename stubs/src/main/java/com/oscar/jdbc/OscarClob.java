// Stands in for the CLOB type of the Oscar (ShenTong) JDBC driver, which no package registry serves.
// The program never connects to that database, so no value is ever of this type; it only has to exist
// for the type checks of the packing code.
package com.oscar.jdbc;

import java.sql.Clob;

public abstract class OscarClob implements Clob {
}
