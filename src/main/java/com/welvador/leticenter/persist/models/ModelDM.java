/*
 * Base for each stored row here: it holds the shared column names and the id, server id and
 * creation-time fields, and each subclass supplies the table name.
 */
package com.welvador.leticenter.persist.models;

public abstract class ModelDM {
    public static final String ID = "id";
    public static final String SERVER_ID = "serverId";
    public static final String CREATED_DATE_TIME_STAMP = "createdDateTimeStamp";

    public static final String DISPLAY_ORDER = "displayOrder";

    public int id;
    public int serverId;
    public int createdDateTimeStamp;

    public int displayOrder;

    public ModelDM() {
        // Whole seconds since the epoch, truncated by integer division; for example 5,999 ms
        // becomes 5.
        createdDateTimeStamp = (int) (System.currentTimeMillis() / 1000);
    }

    public abstract String getTableName();
}
