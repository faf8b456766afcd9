/*
 * Wraps SyslogngConfV1 so that its tables and messages carry renamed table names. The constructor
 * computes one renamed name per stock table, once. getTables rebuilds each stock table under its
 * renamed name with the stock columns, and executeV2 relabels the messages the parent produces.
 */
package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

public class SyslogngConfV1test extends SyslogngConfV1{

    private String[] tableNames;
    
    /**
     * Replaces the last "_V" with "_T", e.g. "SYSLOG_V1" gives idx 6 and "SYSLOG_T1". A name
     * without "_V" has its first character replaced by "$", e.g. "ABC" gives "$BC".
     */
    private String modifyTableName(String tableName) {
        int idx = tableName.lastIndexOf("_V");
        if (idx == -1) {
            return "$" + tableName.substring(1);
        }
        StringBuffer sb = new StringBuffer();
        sb.append(tableName.substring(0, idx+1));
        sb.append("T");
        sb.append(tableName.substring(idx+2));
        return sb.toString();
    }
    
    public SyslogngConfV1test() {
        // Names are fixed here, so getTables and executeV2 index tableNames by positions in this
        // stock table array.
        CollectorTable[] stockTables = super.getTables();
        tableNames = new String[stockTables.length];
        for (int i = 0; i < stockTables.length; i++) {
            tableNames[i] = modifyTableName(stockTables[i].getTableName());
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.jac.CollectorV2#getTables()
     */
    @Override
    public CollectorTable[] getTables() {
        CollectorTable[] stockTables = super.getTables();
        CollectorTable[] newTables = new CollectorTable[stockTables.length];
        for (int i = 0; i < newTables.length; i++) {
            newTables[i] = new CollectorTable(tableNames[i]);
            for (int j = 0; j < stockTables[i].getColumns().size(); j++) {
                // Columns are passed to addColumn in stock order, so column positions match the
                // parent's table.
                newTables[i].addColumn((CollectorV2.CollectorTable.Column)stockTables[i].getColumns().get(j));
            }
        }       
        return newTables;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.jac.CollectorV2#executeV2()
     */
    @Override
    public Message[] executeV2() {
        Message[] stockMessages = super.executeV2();
        for (int i = 0; i < stockMessages.length; i++) {
            // leave the Error_Log table name unchanged..
            if (!stockMessages[i].getTable().equals("ERROR_LOG")) {
                // The message at position i takes the renamed name at position i in tableNames;
                // ERROR_LOG messages keep their name.
                stockMessages[i].setTable(tableNames[i]);
            }
        }
        return stockMessages;
    }

}
