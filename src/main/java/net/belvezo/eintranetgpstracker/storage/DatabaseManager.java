/*
 * Persists Position rows through one greenDAO session per process. getInstance builds the single
 * instance on first use, and its constructor opens a writable database and caches the PositionDao.
 * Every PositionStorage method then runs against that DAO.
 */
package net.belvezo.eintranetgpstracker.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import net.belvezo.eintranetgpstracker.Constants;
import net.belvezo.eintranetgpstracker.dao.DaoMaster;
import net.belvezo.eintranetgpstracker.dao.DaoSession;
import net.belvezo.eintranetgpstracker.dao.Position;
import net.belvezo.eintranetgpstracker.dao.PositionDao;

public class DatabaseManager implements PositionStorage {
  private static DatabaseManager INSTANCE;

  /**
   * Synchronized so that two threads arriving first at the same time cannot each build an instance
   * and open the database twice. Once an instance exists, the context passed on later calls is not
   * used.
   */
  public static synchronized DatabaseManager getInstance(Context context) {
    if (INSTANCE == null)
      INSTANCE = new DatabaseManager(context);
    return INSTANCE;
  }

  private PositionDao positionDao;

  private DatabaseManager(Context context) {
    // The session must exist before initEntityDaos can take the PositionDao from it, so these two
    // calls cannot be swapped.
    DaoSession daoSession = initDaoSession(context);
    initEntityDaos(daoSession);
  }

  private DaoSession initDaoSession(Context context) {
    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, Constants.DATABASE_NAME, null);
    // Opens or creates the database named by Constants.DATABASE_NAME on whichever thread first
    // calls getInstance.
    SQLiteDatabase db = helper.getWritableDatabase();
    DaoMaster dao = new DaoMaster(db);
    return dao.newSession();
  }

  private void initEntityDaos(DaoSession daoSession) {
    positionDao = daoSession.getPositionDao();
  }

  @Override
  public long insertPosition(Position pos) {
    return positionDao.insert(pos);
  }

  @Override
  public LazyList<Position> selectAllPositions() {
    QueryBuilder<Position> qb = positionDao.queryBuilder();
    // A LazyList loads each entity only when it is accessed and holds an open cursor, which the
    // caller is expected to close.
    return qb.listLazy();
  }

  @Override
  public void updatePosition(Position pos) {
    positionDao.update(pos);
  }

  @Override
  public void deletePosition(Position pos) {
    positionDao.delete(pos);
  }

  @Override
  public long positionCount() {
    return positionDao.count();
  }

  @Override
  public Position selectLatest() {
    QueryBuilder<Position> qb = positionDao.queryBuilder();
    // Newest Created first with a limit of 1 returns the latest row; an empty table falls through
    // to null below.
    qb.orderDesc(PositionDao.Properties.Created);
    qb.limit(1);
    List<Position> result = qb.list();
    if (result == null || result.size() <= 0)
      return null;
    return result.get(0);
  }
}
