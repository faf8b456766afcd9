/*
 * Stand-in for the collector host's API (com.ibm.jac), which can't be had here:
 * the collector's contract, its table definitions and the parameters the host hands in.
 */
package com.ibm.jac;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CollectorV2 {

    private final Map parameters = new HashMap();

    public abstract CollectorTable[] getTables();

    public abstract Message[] executeV2();

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /** The value the host handed in under this name, or null. */
    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public static class CollectorTable {

        private final String tableName;

        private final List columns = new ArrayList();

        public CollectorTable(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return tableName;
        }

        public void addColumn(Column column) {
            columns.add(column);
        }

        public List getColumns() {
            return columns;
        }

        public static class Column {

            private final String name;

            /** type (one of java.sql.Types) and size matter only to the real host */
            public Column(String name, int type, int size) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }
    }
}
