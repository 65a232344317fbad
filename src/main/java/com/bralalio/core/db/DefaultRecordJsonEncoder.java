/*
 * A concrete RecordJsonEncoder that adds no behaviour beyond the parent's no-argument constructor.
 */
package com.bralalio.core.db;

public class DefaultRecordJsonEncoder extends RecordJsonEncoder {

    public DefaultRecordJsonEncoder() {
        super();
    }

}
