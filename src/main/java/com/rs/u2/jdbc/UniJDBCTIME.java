/*
 * Holds one SQL TIME value and converts it between the database byte form and java.sql.Time.
 * Database bytes are decoded as an integer seconds count and formatted as hh:mm:ss. On the way
 * back, the value is written as that hh:mm:ss text, or on a Universe connection as the seconds
 * count again. Null state is tracked through nullify and unnullify.
 */
package com.rs.u2.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class UniJDBCTIME extends UniJDBCObject
{
  private Time mValue;

  public UniJDBCTIME(UniJDBCConnection connection)
  {
    initialize(connection, UniJDBCTokens.SQL_TIME);
    this.mValue = null;
  }

  /**
   * For example, 3725 gives 1 hour with 125 seconds left, then 2 minutes and 5 seconds, so the
   * value is "01:02:05". A null marker, a failed decode or non-numeric text all leave the value
   * null.
   */
  public void fromDatabase(byte[] varray)
  {
    if (!this.mConnection.isNullValue(varray))
    {
      String val = this.mConnection.decodeBytes(varray);

      if (val != null)
      {
        try
        {
          // database value is the number of seconds since midnight
          int i = Integer.parseInt(val);

          this.mValue = Time.valueOf(timeToString(i / 3600, i % 3600 / 60, i % 3600 % 60));
          unnullify();
          return;
        }
        catch (NumberFormatException nfe)
        {
        }
      }
    }
    nullify();
    this.mValue = null;
  }

  public byte[] toDatabase()
  {
    if (isNull()) {
      return this.mConnection.getNullDatabaseValue();
    }
    String val = toString();

    if (!this.mConnection.isUniverse()) {
      return this.mConnection.encodeString(val);
    }
    // convert "hh:mm:ss" to seconds since midnight
    int tmpValue = Integer.parseInt(val.substring(0, 2)) * 3600 + Integer.parseInt(val.substring(3, 5)) * 60 + Integer.parseInt(val.substring(6, 8));

    String s = new Integer(tmpValue).toString();
    return this.mConnection.encodeString(s);
  }

  public String toString()
  {
    if (isNull()) {
      return this.mConnection.getNullDisplay();
    }
    return this.mValue.toString();
  }

  /**
   * Pads each field below 10 with a leading zero, so Time.valueOf receives the hh:mm:ss form it
   * requires.
   */
  private String timeToString(int hh, int mm, int ss)
  {
    StringBuffer temp = new StringBuffer(16);

    if (hh < 10)
      temp.append("0").append(hh);
    else
      temp.append(hh);
    temp.append(":");
    if (mm < 10)
      temp.append("0").append(mm);
    else
      temp.append(mm);
    temp.append(":");
    if (ss < 10)
      temp.append("0").append(ss);
    else
      temp.append(ss);
    return temp.toString();
  }

  /**
   * Requires a non-null value; the new Date carries the same milliseconds.
   */
  public Date toDate()
  {
    return new Date(this.mValue.getTime());
  }

  public Time toTime()
  {
    return this.mValue;
  }

  public Object toObject()
  {
    return toTime();
  }

  public void fromString(String val)
  {
    this.mValue = Time.valueOf(val);
    unnullify();
  }

  public void fromLong(long val)
    throws SQLException
  {
    this.mValue = new Time(val);
    unnullify();
  }

  public void fromLong(Long val)
    throws SQLException
  {
    this.mValue = new Time(val.longValue());
    unnullify();
  }

  /**
   * Cloning means later changes to the caller's Time do not alter this value.
   */
  public void fromTime(Time val)
    throws SQLException
  {
    this.mValue = ((Time)val.clone());
    unnullify();
  }

  public void fromTime(Time val, Calendar cal)
    throws SQLException
  {
    this.mValue = ((Time)val.clone());
    unnullify();
  }
}
