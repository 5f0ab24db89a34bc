/*
 * Filters SETS notes: at the root (empty path) only notes of type 2 or higher are appended, and
 * deeper levels append every note.
 */
package com.wm.ff.parse.tools.build;

public class SetsInfoWriter extends DefaultInfoWriter {

    public SetsInfoWriter() {
        super();
    }

    public String getInfo(WriterInfo info, ChangedLocation location, String appendTo) {
        // Staying null tells TextInfo.getInfo that this note was skipped.
        String retval = null;
        if (location.getPathLength() == 0) {
            int type = info.getType();
            if (type >= 2) {
                retval = super.getInfo(info, location, appendTo);
            }
        } else {
            retval = super.getInfo(info, location, appendTo);
        }
        return retval;
    }
}
