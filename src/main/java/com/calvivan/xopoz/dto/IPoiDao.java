/*
 * Declares point-of-interest storage keyed by a numeric localId. It supports lookup by group, a
 * name check within a group, and tracking of unsent entries.
 */
package com.calvivan.xopoz.dto;

import app.context.d_2;

public interface IPoiDao {

    Object insert(PoiDto poi, d_2 c);

    Object insertOrReplace(PoiDto poi, d_2 c);

    Object update(PoiDto poi, d_2 c);

    Object getAll(d_2 c);

    Object getByGroupLocalId(long groupLocalId, d_2 c);

    Object getUnsent(d_2 c);

    Object markAsSent(long localId, d_2 c);

    Object getByLocalId(long localId, d_2 c);

    Object existsInGroup(long groupLocalId, String name, d_2 c);

    Object deleteByLocalId(long localId, d_2 c);
}
