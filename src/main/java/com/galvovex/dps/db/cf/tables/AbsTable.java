/*
 * Base type for table descriptors that give a table name and the CREATE TABLE statement for it.
 */
package com.galvovex.dps.db.cf.tables;

public abstract class AbsTable {
    public abstract String getTableName();

    public abstract String getCreateTableSQLString();
}
