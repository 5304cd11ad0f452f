/*
 * Serializable type holding only its serial version id and no data of its own.
 */
package kd.hr.hpfs.business.perchg.bizentity;

import java.io.Serializable;

/**
 * 异动单据附件
 */
public class PerChgAttachment implements Serializable {
    private static final long serialVersionUID = 6302264735722312541L;
}
