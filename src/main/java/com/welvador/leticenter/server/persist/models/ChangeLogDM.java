/*
 * Records one change: which kind of model, which server record, and whether it was created,
 * updated or deleted. Besides the copy and map conversions shared with the other models, it
 * defines equality on model kind and server id alone. Hash sets and map keys therefore treat two
 * entries for the same record as one, whatever their operation.
 */
package com.welvador.leticenter.server.persist.models;

import com.welvador.leticenter.server.persist.PersistConstants;

import java.util.Map;

public class ChangeLogDM extends ServerDM {

    /**
     * Operation codes 1 to 3 for opType; nothing here checks that opType holds one of them.
     */
    public static final int OP_TYPE_CREATE = 1;
    public static final int OP_TYPE_UPDATE = 2;
    public static final int OP_TYPE_DELETE = 3;
    public static final String MODEL_TYPE = "modelType";
    public static final String SERVER_ID = "serverId";
    public static final String OP_TYPE = "opType";
    public int modelType;
    public int serverId;
    public int opType;

    @Override
    public int getType() {
        return PersistConstants.CHANGELOGDM_TYPE;
    }

    @Override
    public void copy(ServerDM src) {
        super.copy(src);
        ChangeLogDM changeLogSrc = (ChangeLogDM) src;
        this.modelType = changeLogSrc.modelType;
        this.serverId = changeLogSrc.serverId;
        this.opType = changeLogSrc.opType;
    }

    @Override
    public void fromMap(Map<String, Object> initMap) {
        super.fromMap(initMap);
        // All three values must be decimal strings; a missing key throws NumberFormatException,
        // and the fields read before it keep their new values.
        this.modelType = Integer.valueOf((String) initMap.get(MODEL_TYPE));
        this.serverId = Integer.valueOf((String) initMap.get(SERVER_ID));
        this.opType = Integer.valueOf((String) initMap.get(OP_TYPE));
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = super.toMap();
        result.put(MODEL_TYPE, modelType);
        result.put(SERVER_ID, serverId);
        result.put(OP_TYPE, opType);
        return result;
    }

    /**
     * opType and the inherited fields are ignored, so a create and a delete for model 2, server id
     * 7 compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof ChangeLogDM) {
            ChangeLogDM other = (ChangeLogDM) o;
            if(this.modelType == other.modelType && this.serverId == other.serverId) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals by using only the same two fields: modelType 2 and serverId 7 give 31*2+7
        // = 69. Large values overflow, which only wraps the hash.
        return 31 * modelType + serverId;
    }

}
