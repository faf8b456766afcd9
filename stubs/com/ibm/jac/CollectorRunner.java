/*
 * Stand-in for the collector host: creates a collector by class name, hands it
 * NAME=VALUE parameters, runs it and prints its tables and messages.
 * Usage: CollectorRunner <collector class> [NAME=VALUE ...]
 */
package com.ibm.jac;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class CollectorRunner {

    public static void main(String[] args) throws Exception {
        Logger root = Logger.getRootLogger();
        root.addAppender(new ConsoleAppender(new PatternLayout("%p %c: %m%n"), ConsoleAppender.SYSTEM_ERR));
        root.setLevel(Level.WARN);

        CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            collector.setParameter(args[i].substring(0, eq), args[i].substring(eq + 1));
        }

        CollectorV2.CollectorTable[] tables = collector.getTables();
        for (int i = 0; i < tables.length; i++) {
            StringBuffer line = new StringBuffer("Table " + tables[i].getTableName() + ":");
            List columns = tables[i].getColumns();
            for (int j = 0; j < columns.size(); j++) {
                line.append(' ').append(((CollectorV2.CollectorTable.Column) columns.get(j)).getName());
            }
            System.out.println(line);
        }

        Message[] messages = collector.executeV2();
        for (int i = 0; i < messages.length; i++) {
            System.out.println("Message " + messages[i].getTable());
            for (Iterator it = messages[i].getRows().iterator(); it.hasNext();) {
                Object[] values = (Object[]) it.next();
                StringBuffer row = new StringBuffer();
                for (int k = 0; k < values.length; k++) {
                    row.append(k == 0 ? "" : "\t").append(values[k] == null ? "" : values[k]);
                }
                System.out.println(row);
            }
        }
    }
}
