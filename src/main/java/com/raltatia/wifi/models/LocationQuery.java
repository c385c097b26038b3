/*
 * Carries a device position plus search options for a location query, with every field final.
 * Callers create a LocationQueryBuilder with the position and radius, chain its setters and add
 * methods, then call build, which hands the builder to the private constructor to fill the fields
 * of a new LocationQuery. The list getters return fresh String arrays, but the lists behind them
 * are the builder's own instances.
 */
package com.raltatia.wifi.models;

import java.util.ArrayList;
import java.util.List;

public class LocationQuery
{
  private final List< String > ids;
  private final double altitude;
  private final double latitude;
  private final double accuracy;
  private final double longitude;
  private final double heading;
  private final double speed;
  private final String language;
  private final String format;
  private final String platform;
  private final String apiKey;
  private final String secret;
  private final List< String > categories;
  private final List< String > fields;
  private final List< String > types;
  private final int radius;
  private final int timeout;

  /**
   * Assigns the builder's list objects directly rather than copying them, so adding to the builder
   * after build also changes what this query's array getters return.
   */
  private LocationQuery(LocationQueryBuilder builder)
  {
    this.ids = builder.ids;
    this.altitude = builder.altitude;
    this.types = builder.categories;
    this.apiKey = builder.apiKey;
    this.secret = builder.secret;
    this.latitude = builder.latitude;
    this.radius = builder.radius;
    this.heading = builder.heading;
    this.speed = builder.speed;
    this.timeout = builder.timeout;
    this.accuracy = builder.accuracy;
    this.longitude = builder.longitude;
    this.language = builder.language;
    this.format = builder.format;
    this.platform = builder.platform;
    this.fields = builder.fields;
    this.categories = builder.types;
  }

  public double getLatitude()
  {
    return this.latitude;
  }

  public double getLongitude()
  {
    return this.longitude;
  }

  public double getAccuracy()
  {
    return this.accuracy;
  }

  public double getAltitude()
  {
    return this.altitude;
  }

  public double getHeading()
  {
    return this.heading;
  }

  public double getSpeed()
  {
    return this.speed;
  }

  public String getApiKey()
  {
    return this.apiKey;
  }

  public String getSecret()
  {
    return secret;
  }

  public String[] getCategories()
  {
    // Sizing the array to the list lets toArray fill and return that same array; each call yields
    // a new array, so changing it leaves the query's list untouched.
    String[] array = new String[categories.size()];
    return categories.toArray(array);
  }

  public String[] getFields()
  {
    String[] array = new String[fields.size()];
    return fields.toArray(array);
  }

  public String[] getIds()
  {
    String[] array = new String[ids.size()];
    return ids.toArray(array);
  }

  public String[] getTypes()
  {
    String[] array = new String[types.size()];
    return types.toArray(array);
  }

  public String getLanguage()
  {
    return this.language;
  }

  public String getFormat()
  {
    return format;
  }

  public int getRadius()
  {
    return radius;
  }

  public int getTimeout()
  {
    return this.timeout;
  }

  public String getPlatform()
  {
    return this.platform;
  }

  public static class LocationQueryBuilder
  {
    private String language;
    private String platform;
    private String format;
    private String apiKey;
    private String secret;
    private ArrayList< String > types;
    private ArrayList< String > ids;
    private ArrayList< String > categories;
    private ArrayList< String > fields;
    private int radius;
    private int timeout;
    private double latitude;
    private double longitude;
    private double accuracy;
    private double altitude;
    private double heading;
    private double speed;

    /**
     * Arguments run latitude, accuracy, longitude, altitude, radius, unlike the field order; for
     * example new LocationQueryBuilder(52.5, 10.0, 13.4, 34.0, 500) sets accuracy to 10.0 and
     * longitude to 13.4. Platform, format, timeout and four empty lists get fixed defaults here,
     * while apiKey, secret and language stay null and heading and speed stay 0.0 until set.
     */
    public LocationQueryBuilder( double latitude, double accuracy, double longitude, double altitude, int radius )
    {
      this.latitude = latitude;
      this.longitude = longitude;
      this.accuracy = accuracy;
      this.altitude = altitude;
      this.radius = radius;
      this.platform = "android";
      this.format = "json";
      this.timeout = 60;
      this.types = new ArrayList<>();
      this.fields = new ArrayList<>();
      this.ids = new ArrayList<>();
      this.categories = new ArrayList<>();
    }

    public LocationQueryBuilder setApiKey( String apiKey )
    {
      this.apiKey = apiKey;
      return this;
    }

    public LocationQueryBuilder setSecret( String secret )
    {
      this.secret = secret;
      return this;
    }

    public LocationQueryBuilder addField( String field )
    {
      this.fields.add( field );
      return this;
    }

    public LocationQueryBuilder addType( String type )
    {
      this.types.add( type );
      return this;
    }

    public LocationQueryBuilder addCategory( String category )
    {
      this.categories.add( category );
      return this;
    }

    /**
     * A null array is ignored; otherwise each element, including null or repeated ids, is appended
     * in order.
     */
    public LocationQueryBuilder addIds( String[] ids )
    {
      if ( ids != null )
      {
        for ( String id : ids )
        {
          this.ids.add( id );
        }
      }
      return this;
    }

    /**
     * Appends without checking for null or duplicates.
     */
    public LocationQueryBuilder addId( String id )
    {
      this.ids.add( id );
      return this;
    }

    public LocationQueryBuilder setLanguage( String language )
    {
      this.language = language;
      return this;
    }

    public LocationQueryBuilder setHeading( double heading )
    {
      this.heading = heading;
      return this;
    }

    public LocationQueryBuilder setSpeed( double speed )
    {
      this.speed = speed;
      return this;
    }

    /**
     * May be called more than once; every resulting query shares this builder's lists.
     */
    public LocationQuery build()
    {
      return new LocationQuery( this );
    }
  }
}
