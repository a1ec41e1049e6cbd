/*
 * Connects the positions schema to the DAO library. The constructor registers PositionDao's
 * configuration at SCHEMA_VERSION, and newSession builds a DaoSession from that configuration,
 * with a session-wide identity scope by default. DevOpenHelper builds or rebuilds the table when
 * SQLite opens the file.
 */
package net.belvezo.eintranetgpstracker.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry point to the positions database: registers PositionDao and opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster( SQLiteDatabase db ) {
        super( db, SCHEMA_VERSION );
        // Registration fills daoConfigMap, which every new DaoSession clones; a DAO that is not
        // registered here has no configuration for sessions.
        registerDaoClass( PositionDao.class );
    }

    @Override
    public DaoSession newSession() {
        // Session scope keeps one object per row key within a session.
        return newSession( IdentityScopeType.Session );
    }

    @Override
    public DaoSession newSession( IdentityScopeType type ) {
        return new DaoSession( db, type, daoConfigMap );
    }

    /**
     * Creates the table on first open. An upgrade drops the table with its rows and creates it
     * anew, which suits development builds only.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper( Context context, String name, SQLiteDatabase.CursorFactory factory ) {
            super( context, name, factory, SCHEMA_VERSION );
        }

        @Override
        public void onCreate( SQLiteDatabase db ) {
            PositionDao.createTable( db, false );
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
            // Raising SCHEMA_VERSION sends existing installs down this path, so every stored
            // position is lost.
            PositionDao.dropTable( db, true );
            onCreate( db );
        }
    }
}
