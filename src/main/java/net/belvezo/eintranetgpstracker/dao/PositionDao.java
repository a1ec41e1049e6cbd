/*
 * Maps Position entities to the SQLite "position" table for greenDAO: it creates and drops the
 * table, binds entity fields into insert and update statements, and rebuilds entities from cursor
 * rows. Three orders must agree: the Property ordinals, the column order in createTable, and the
 * offsets used when reading, while statement bind indexes are one higher because SQLite binding
 * starts at 1. Null fields become SQL NULL and read back as null, and the creation date is kept as
 * epoch milliseconds.
 */
package net.belvezo.eintranetgpstracker.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class PositionDao extends AbstractDao<Position, Long> {

    public static final String TABLENAME = "position";

    /**
     * Properties of entity Position.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks this as the primary key property, stored in the "_id" column.
         */
        public final static Property Id = new Property( 0, Long.class, "id", true, "_id" );
        public final static Property Latitude = new Property( 1, Double.class, "latitude", false, "LATITUDE" );
        public final static Property Longitude = new Property( 2, Double.class, "longitude", false, "LONGITUDE" );
        public final static Property Altitude = new Property( 3, Double.class, "altitude", false, "ALTITUDE" );
        public final static Property Accuracy = new Property( 4, Float.class, "accuracy", false, "ACCURACY" );
        public final static Property Bearing = new Property( 5, Float.class, "bearing", false, "BEARING" );
        public final static Property Created = new Property( 6, Date.class, "created", false, "CREATED" );
    }


    public PositionDao( DaoConfig config ) {
        super( config );
    }

    public PositionDao( DaoConfig config, DaoSession daoSession ) {
        super( config, daoSession );
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable( SQLiteDatabase db, boolean ifNotExists ) {
        // With ifNotExists true a repeated call leaves an existing table alone; with false SQLite
        // fails when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL( "CREATE TABLE " + constraint + "\"position\" (" +
                        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                        "\"LATITUDE\" REAL," + // 1: latitude
                        "\"LONGITUDE\" REAL," + // 2: longitude
                        "\"ALTITUDE\" REAL," + // 3: altitude
                        "\"ACCURACY\" REAL," + // 4: accuracy
                        "\"BEARING\" REAL," + // 5: bearing
                        "\"CREATED\" INTEGER);" ); // 6: created
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable( SQLiteDatabase db, boolean ifExists ) {
        String sql = "DROP TABLE " + ( ifExists ? "IF EXISTS " : "" ) + "\"position\"";
        db.execSQL( sql );
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues( SQLiteStatement stmt, Position entity ) {
        // Null fields are skipped below instead of bound, so clearing first makes every skipped
        // parameter NULL instead of a value left from an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if ( id != null ) {
            // A null id leaves the key unbound, so SQLite assigns the next AUTOINCREMENT value on
            // insert.
            stmt.bindLong( 1, id );
        }

        Double latitude = entity.getLatitude();
        if ( latitude != null ) {
            stmt.bindDouble( 2, latitude );
        }

        Double longitude = entity.getLongitude();
        if ( longitude != null ) {
            stmt.bindDouble( 3, longitude );
        }

        Double altitude = entity.getAltitude();
        if ( altitude != null ) {
            stmt.bindDouble( 4, altitude );
        }

        Float accuracy = entity.getAccuracy();
        if ( accuracy != null ) {
            // Accuracy and bearing are floats widened to double for binding and read back with
            // getFloat.
            stmt.bindDouble( 5, accuracy );
        }

        Float bearing = entity.getBearing();
        if ( bearing != null ) {
            stmt.bindDouble( 6, bearing );
        }

        Date created = entity.getCreated();
        if ( created != null ) {
            // Example: a date 1000 ms after the epoch is stored as the integer 1000 and rebuilt as
            // new Date(1000) when read.
            stmt.bindLong( 7, created.getTime() );
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey( Cursor cursor, int offset ) {
        // offset is where this entity's columns start in the cursor row, so the key is the first
        // of them; a NULL there means the row has no id.
        return cursor.isNull( offset + 0 ) ? null : cursor.getLong( offset + 0 );
    }

    /**
     * @inheritdoc
     */
    @Override
    public Position readEntity( Cursor cursor, int offset ) {
        // Column i of the entity is read at offset + i, matching the Property ordinals; with
        // offset 0 the creation time comes from column 6.
        Position entity = new Position(
                cursor.isNull( offset + 0 ) ? null : cursor.getLong( offset + 0 ), // id
                cursor.isNull( offset + 1 ) ? null : cursor.getDouble( offset + 1 ), // latitude
                cursor.isNull( offset + 2 ) ? null : cursor.getDouble( offset + 2 ), // longitude
                cursor.isNull( offset + 3 ) ? null : cursor.getDouble( offset + 3 ), // altitude
                cursor.isNull( offset + 4 ) ? null : cursor.getFloat( offset + 4 ), // accuracy
                cursor.isNull( offset + 5 ) ? null : cursor.getFloat( offset + 5 ), // bearing
                cursor.isNull( offset + 6 ) ? null : new Date( cursor.getLong( offset + 6 ) ) // created
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity( Cursor cursor, Position entity, int offset ) {
        // Fills an existing instance in place with the same column mapping as the
        // constructor-based read, so both must change together.
        entity.setId( cursor.isNull( offset + 0 ) ? null : cursor.getLong( offset + 0 ) );
        entity.setLatitude( cursor.isNull( offset + 1 ) ? null : cursor.getDouble( offset + 1 ) );
        entity.setLongitude( cursor.isNull( offset + 2 ) ? null : cursor.getDouble( offset + 2 ) );
        entity.setAltitude( cursor.isNull( offset + 3 ) ? null : cursor.getDouble( offset + 3 ) );
        entity.setAccuracy( cursor.isNull( offset + 4 ) ? null : cursor.getFloat( offset + 4 ) );
        entity.setBearing( cursor.isNull( offset + 5 ) ? null : cursor.getFloat( offset + 5 ) );
        entity.setCreated( cursor.isNull( offset + 6 ) ? null : new Date( cursor.getLong( offset + 6 ) ) );
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert( Position entity, long rowId ) {
        // Copies the row id SQLite assigned back into the entity so later updates and deletes
        // address the same row.
        entity.setId( rowId );
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey( Position entity ) {
        // A null entity yields a null key instead of an exception.
        if ( entity != null ) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates for this entity type.
        return true;
    }
}
