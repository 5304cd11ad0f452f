/*
 * Serializable type holding only its serial version id and no data of its own.
 */
package kd.hr.hpfs.business.perchg.executor.model;

import java.io.Serializable;

/**
 * 变动日志分录
 */
public class ChgLogEntryDto implements Serializable {
    private static final long serialVersionUID = -2880375893155213526L;
}
