/*
 * A plain entity with boxed fields, so every column, the key included, can be null. The DAO reads
 * and writes it through the constructor, getters and setters.
 */
package net.belvezo.eintranetgpstracker.dao;

import java.util.Date;

/**
 * One recorded fix, stored in the "position" table by PositionDao. A null field is stored as NULL.
 */
public class Position {

    /**
     * New positions are built with a null id, as LocationUpdatesService and the tests do.
     */
    private Long id;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    /**
     * Accuracy and bearing are Float, as Location reports them, while the coordinates and altitude
     * are Double.
     */
    private Float accuracy;
    private Float bearing;
    /**
     * Holds the fix time, not the time the row was written; selectLatest picks the newest row by
     * this value.
     */
    private Date created;

    /**
     * Values are kept as given and no range is checked, so a latitude of 200 is stored as is,
     * which UploadTest relies on.
     */
    public Position( Long id, Double latitude, Double longitude, Double altitude, Float accuracy, Float bearing, Date created ) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.created = created;
    }

    public Long getId() {
        return id;
    }

    public void setId( Long id ) {
        this.id = id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude( Double latitude ) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude( Double longitude ) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude( Double altitude ) {
        this.altitude = altitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy( Float accuracy ) {
        this.accuracy = accuracy;
    }

    public Float getBearing() {
        return bearing;
    }

    public void setBearing( Float bearing ) {
        this.bearing = bearing;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated( Date created ) {
        this.created = created;
    }
}
