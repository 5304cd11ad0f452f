/*
 * Stand-in for the import framework: collects the messages written against rows, for the host to read.
 */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportLog {
    private final List<String> rowLogs = new ArrayList<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rowLogs.add(sheetName + "[" + startIndex + "-" + endIndex + "]: " + message);
    }

    public void writeRowLog(String sheetName, int startIndex, int endIndex, int excelIndex, String message) {
        rowLogs.add(sheetName + "[" + startIndex + "-" + endIndex + "] row " + excelIndex + ": " + message);
    }

    /** Every message, each led by its sheet and rows. */
    public List<String> getRowLogs() {
        return rowLogs;
    }
}
