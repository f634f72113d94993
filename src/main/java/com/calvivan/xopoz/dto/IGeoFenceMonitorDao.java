/*
 * Declares the operations on geofence monitor records: two list queries, a lookup by string id, an
 * insert, deletes by id, by team id or all at once, a count, and setting a boolean active flag for
 * one id.
 */
package com.calvivan.xopoz.dto;

import Y2.v_2;

import app.context.d_2;

import java.util.List;

public interface IGeoFenceMonitorDao {
    public abstract Object getActiveMonitors(d_2<? super List<GeoFenceMonitorDto>> $completion);
    
    public abstract Object getMonitorById(String id, d_2<? super GeoFenceMonitorDto> $completion);
    
    public abstract Object getAllMonitors(d_2<? super List<GeoFenceMonitorDto>> $completion);
    
    public abstract Object insertMonitor(GeoFenceMonitorDto monitor, d_2<? super v_2> $completion);
    
    public abstract Object deleteMonitor(String id, d_2<? super v_2> $completion);
    
    public abstract Object deleteMonitorsForTeam(String teamId, d_2<? super v_2> $completion);
    
    /**
     * The count comes back as a boxed Integer, the type parameter of the completion argument.
     */
    public abstract Object getMonitorCount(d_2<? super Integer> $completion);
    
    public abstract Object updateMonitorActiveStatus(String id, boolean isActive, d_2<? super v_2> $completion);
    
    public abstract Object deleteAll(d_2<? super v_2> $completion);
}
