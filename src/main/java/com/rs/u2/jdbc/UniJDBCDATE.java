/*
 * Holds one java.sql.Date column value and converts it to and from database bytes through the
 * connection. fromDatabase decodes the bytes as an integer day number and turns it into a calendar
 * date; any failure leaves the value null. toDatabase sends UniVerse the day number back as text,
 * and sends other servers the yyyy-mm-dd text. The null state is tracked with the inherited
 * nullify/unnullify, and the day arithmetic counts Gregorian days offset by U_BASE_DATE.
 */
package com.rs.u2.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class UniJDBCDATE extends UniJDBCObject
{
  private Date mValue;

	public UniJDBCDATE(UniJDBCConnection conn)
	{
		initialize(conn, UniJDBCTokens.SQL_DATE);
		mValue = null;
	}
	
	public void fromDatabase(byte [] b)
	{ 
		if(mConnection.isNullValue(b) == false) {
			String strbuf = mConnection.decodeBytes(b);
			if(strbuf != null) {
  				try {
	  				int li = Integer.parseInt(strbuf);       
    				mValue = convertFromInternal(li);
    				unnullify();
    				// Any exception from parsing or conversion is swallowed here, so text such as
    				// "abc" becomes a null value rather than an error.
    				return;
  				} catch(Exception x){}
			}//end strbuf != null
		} // end not null

		nullify();	
		mValue = null;
	}

	public byte [] toDatabase()
	{ 
		if(isNull() == true) {
			return mConnection.getNullDatabaseValue();
		}

		// UniVerse stores dates as internal day numbers
		if(mConnection.isUniverse() == false) {
			return mConnection.encodeString(toString());
		} else {
         int d = convertToInternal(mValue);
         return mConnection.encodeString(new Long(d).toString());
		}
	}

	public String toString()
	{
		if(isNull() == true) {
			return mConnection.getNullDisplay();
		}
		return mValue.toString();
	}

	public Date toDate()
	{
		return mValue;
	}
	
	public Time toTime()
	{
		// Calls getTime on the held date, so it needs a non-null value.
		return new Time(mValue.getTime());
	}
	
	public Object toObject()
	{
		return toDate();
	}
	
	public void fromString(String s)
	{ 
		// Date.valueOf throws IllegalArgumentException for text not in yyyy-[m]m-[d]d form, before
		// unnullify runs, so the previous state is kept.
		mValue = Date.valueOf(s);
		unnullify();
	}

    public void fromLong(long longValue) throws SQLException
    {
    	// longValue is milliseconds since the epoch, as the Date constructor takes.
    	mValue = new Date(longValue);
		unnullify();
    }

    public void fromLong(Long longValue) throws SQLException
    {
    	mValue = new Date(longValue.longValue());	
		unnullify();
    }
    
	public void fromDate(Date date) throws SQLException
	{ 
		mValue = date;
		unnullify();
	}

	public void fromDate(Date date, Calendar cl) throws SQLException
	{ 
		// The Calendar argument is ignored; only a clone of the date is stored, unlike
		// fromDate(Date), which keeps the caller's reference.
		mValue = ((Date)date.clone());
		unnullify();
	}
    
    /**
     * DateToInternal(1968, 1, 1) is 718797, so subtracting this constant gives internal day 1, and
     * the previous day maps to 0.
     */
    private static final int U_BASE_DATE = 718796;

    /**
     * Days before month m, indexed by month number 1 to 12; index 13 holds the 365-day year total
     * and index 0 is padding.
     */
    private static final int[] dmsize1 = new int[]{
        0, 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365};

    private Date convertFromInternal(int internalDate) throws Exception
    {
    	int day = 0, month = 0, year = 0;
    	int date = internalDate + U_BASE_DATE;
        year = date / 365;
        // date/365 overshoots because of leap days, so the leap-day count divided by 365 is taken
        // off. For internal 1, date is 718797: the first guess 1969 becomes 1968.
        year = (date / 365) - ((((year - 1) >> 2) - (((year - 1) / 100)) + (((year - 1) / 100) >> 2)) / 365);

        int base_date = DateToInternal(year, 1, 1);
        // If the estimate is still a year too high, step back one year. If January 1 plus a full
        // year is still below date, the estimate is off by more than a year, so the value is
        // rejected.
        if(base_date > date) {
        	year = year - 1;
        	base_date = base_date - (365 + leapyear(year));
        } else {
        	if((base_date + 365 + leapyear(year)) < date) {
        		throw new Exception("Bad internal date");
        	}
        }

        int offset = date - base_date;
        int t = 0;

        if(leapyear(year) == 1) {
            for(t = 2; t < 14; t++) {
                if(t == 3)
            		offset = offset - 1;
                if(offset < dmsize1[t]) {
                    t--;
                    offset = (offset - dmsize1[t]) + 1;
                    break;
                }
            }

            if(t == 2) {
            	offset++;
            }
        } else {
            for(t = 2; t < 14; t++) {
            	if(offset < dmsize1[t]) {
                    t--;
            		offset = (offset - dmsize1[t]) + 1;
                	break;
                }
            }
        }

        // t reaches 14 only when the offset passed every month boundary.
        if(t >= 14) {
            throw new Exception("Bad internal date.");
        }

        month = t;
        day = offset;
        return Date.valueOf(toDateString(year, month, day));	
    }
    
    private String toDateString(int yy, int mm, int dd) {
    	StringBuffer sb = new StringBuffer();
    	sb.append(yy).append("-");
    	if(mm <10) {
    		sb.append("0").append(mm);
    	} else {
    		sb.append(mm);
    	}

    	sb.append("-");
    	if(dd <10) {
    		sb.append("0").append(dd);
    	} else {
    		sb.append(dd);
    	}

    	return sb.toString();
    }
    
    private int DateToInternal(int y, int m, int d)
    {
        // Counts days as y*365 plus the leap days before year y, plus days before month m and day
        // d, plus 1 after February in a leap year.
        return ((y * 365) + ((y - 1) >> 2) - ((y - 1) / 100) + (((y - 1) / 100) >> 2) + d + dmsize1[m]) + (((leapyear(y) == 1) && (m > 2)) ? 1 : 0);
    }
    
    private int leapyear(int y) {
    	// Returns 1 or 0 rather than a boolean so callers can add it into day counts.
    	return((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) ? 1 : 0;
    }

    private static final int[] dmsize = new int[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private int convertToInternal(Date d) {
    	String sd = d.toString();

    	// Slices the yyyy-mm-dd text from Date.toString by position, which assumes a four-digit
    	// year.
    	int y = Integer.parseInt(sd.substring(0, 4));
    	int m = Integer.parseInt(sd.substring(5, 7));
    	int dd = Integer.parseInt(sd.substring(8, 10));

    	int dm = dmsize[m-1];
        if(leapyear(y) == 1 && m == 2) {
        	dm = dm + 1;
        }

        int internalDate = DateToInternal(y, m, dd);
        return internalDate - U_BASE_DATE;
    }

}
