/*
 * Stand-in for the host platform: an attachment panel control.
 */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<AttachmentPanelAp> {
    public AttachmentPanelAp(String key, String name) {
        super(key, name);
    }
}
