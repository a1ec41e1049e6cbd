/*
 * Declares the insert, query, update, delete and count operations on Position records that
 * DatabaseManager implements.
 */
package net.belvezo.eintranetgpstracker.storage;

import java.util.List;

import net.belvezo.eintranetgpstracker.dao.Position;

public interface PositionStorage {
  long insertPosition(Position pos);

  List<Position> selectAllPositions();

  void updatePosition(Position pos);

  void deletePosition(Position pos);

  long positionCount();

  Position selectLatest();
}
