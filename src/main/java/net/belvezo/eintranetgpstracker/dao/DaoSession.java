/*
 * Builds one session's PositionDao from a cloned copy of the master's configuration, so the
 * identity scope set here leaves the shared map and other sessions untouched. The DAO is
 * registered under Position so that the session's generic methods can find it.
 */
package net.belvezo.eintranetgpstracker.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the PositionDao of one session; each session has its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final PositionDao positionDao;

    public DaoSession( SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap ) {
        super( db );
        // get returns null if PositionDao was never registered in the master, and clone would then
        // throw.
        DaoConfig positionDaoConfig = daoConfigMap.get( PositionDao.class ).clone();
        positionDaoConfig.initIdentityScope( type );
        positionDao = new PositionDao( positionDaoConfig, this );
        registerDao( Position.class, positionDao );
    }

    public PositionDao getPositionDao() {
        return positionDao;
    }
}
