/*
 * Supplies the factory that each lazy DAO field in XopozDatabase runs on first access, with index
 * choosing which static create method to call. XopozDatabase builds thirteen of these, with
 * indices 0 to 12, and hands each to LazyKt.lazy, so invoke normally runs once per field.
 */
package com.calvivan.xopoz.dto;

import kotlin.jvm.functions.Function0;

public final class DaoAccessor implements Function0 {
    /**
     * Must match the field that holds this accessor, because XopozDatabase's getters cast the
     * result to one fixed wrapper class.
     */
    public final int index;
    public final XopozDatabase database;

    public DaoAccessor(XopozDatabase xopozDatabase, int n) {
        this.index = n;
        this.database = xopozDatabase;
    }

    @Override
    public final Object invoke() {
        // Indices 0 to 11 have explicit cases. Index 12 and any unlisted value, such as -1 or 13,
        // fall through to the team PozSec wrapper below.
        switch (this.index) {
            case 0: {
                return XopozDatabase.createLocalDeviceDao(this.database);
            }
            case 1: {
                return XopozDatabase.createTrackGroupDao(this.database);
            }
            case 2: {
                return XopozDatabase.createTrackDao(this.database);
            }
            case 3: {
                return XopozDatabase.createTrackPointDao(this.database);
            }
            case 4: {
                return XopozDatabase.createPoiGroupDao(this.database);
            }
            case 5: {
                return XopozDatabase.createPoiDao(this.database);
            }
            case 6: {
                return XopozDatabase.createDeviceStatsDao(this.database);
            }
            case 7: {
                return XopozDatabase.createMainUserPozSecDao(this.database);
            }
            case 8: {
                return XopozDatabase.createMsgSecDao(this.database);
            }
            case 9: {
                return XopozDatabase.createGeoFenceRequestDao(this.database);
            }
            case 10: {
                return XopozDatabase.createGeoFenceMonitorDao(this.database);
            }
            case 11: {
                return XopozDatabase.createTeamDeviceDao(this.database);
            }
        }
        // Reached for index 12, the last lazy field. A stray index also lands here and yields a
        // TeamPozSecDao rather than an exception.
        return XopozDatabase.createTeamPozSecDao(this.database);
    }
}
