/*
 * Declares the operations on per-day device statistics records keyed by a day string: upsert a
 * whole record, read one day, bump its counters or foreground seconds, mark it sent, and list
 * unsent days before a given day.
 */
package com.calvivan.xopoz.dto;

import Y2.v_2;

import app.context.d_2;

import java.util.List;

public interface IDeviceStatsDao {
    public abstract Object upsert(DeviceStatsDto stats, d_2<? super v_2> $completion);
    
    public abstract Object getByDay(String dayUtc, d_2<? super DeviceStatsDto> $completion);
    
    public abstract Object incrementNbPoz(String dayUtc, String updatedAt, d_2<? super v_2> $completion);
    
    public abstract Object incrementNbCrash(String dayUtc, String updatedAt, d_2<? super v_2> $completion);
    
    public abstract Object addForegroundSec(String dayUtc, int seconds, String updatedAt, d_2<? super v_2> $completion);
    
    public abstract Object markAsSent(String dayUtc, String updatedAt, d_2<? super v_2> $completion);
    
    /**
     * The implementation returns only days sorting strictly before dayUtc, oldest first.
     */
    public abstract Object getUnsentBefore(String dayUtc, d_2<? super List<DeviceStatsDto>> $completion);
}
