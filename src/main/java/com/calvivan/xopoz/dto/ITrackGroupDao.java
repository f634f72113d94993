/*
 * Declares operations on track groups: list all, fetch by id, insert, rename by id and delete by
 * id, each taking a completion argument.
 */
package com.calvivan.xopoz.dto;

import app.context.d_2;

public interface ITrackGroupDao {
   Object getAll(d_2 completion);

   Object getById(int id, d_2 completion);

   Object insert(TrackGroupDto group, d_2 completion);

   Object updateName(int id, String name, d_2 completion);

   Object delete(int id, d_2 completion);
}
