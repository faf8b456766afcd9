/*
 * Stand-in for the collector host's API (com.ibm.jac), which can't be had here:
 * the rows that a collector returns for one table.
 */
package com.ibm.jac;

import java.util.ArrayList;
import java.util.List;

public class Message {

    private String table;

    private final List rows = new ArrayList();

    public Message(String table) {
        this.table = table;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /** One row: the values in the order of the table's columns. */
    public void addRow(Object[] values) {
        rows.add(values);
    }

    public List getRows() {
        return rows;
    }
}
