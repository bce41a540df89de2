/*
 * Holds a character-typed SQL value as a Java String, and tracks whether it is NULL through the
 * inherited nullify/unnullify state alongside mValue. Values come in as bytes through
 * fromDatabase, or through the from* setters, each of which stores its argument's own toString
 * text. Values go out as bytes through toDatabase, or as typed values through the to* getters,
 * which parse the string and raise a connection-message exception when it does not fit. Stream
 * conversions go through two private helpers: one turns a string into a byte stream, and one reads
 * a given number of bytes back into a string.
 */
package com.rs.u2.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

public class UniJDBCBaseString extends UniJDBCObject {

   /**
    * Charset for the Unicode stream methods in both directions; UTF-16BE writes two bytes per
    * character in the basic plane, so "AB" becomes a four-byte stream.
    */
   private static final String ENCODE_NAME = "UTF-16BE";
   /**
    * Chunk size used by inputStreamToString; longer inputs are gathered as a list of full chunks
    * plus one partial chunk.
    */
   private static final int BUFSIZE = 512;
   
   // For Boolean conversions.
   // At the moment we assume constructors cannot throw an exception.
   private static final String BooleanTrueText =
      new Boolean(true).toString();
   private static final String BooleanFalseText =
      new Boolean(false).toString();

   /**
    * Every method in this class sets this to null exactly when it marks the instance NULL, so the
    * to* methods read it only after checking isNull.
    */
   protected String mValue; 

   /**
    * Constructs a UniJDBCBaseString object and sets it to NULL.
    */
   public UniJDBCBaseString( UniJDBCConnection connection, int type ) {
      initialize( connection, type );

      mValue = null;
      nullify();
   }

   /**
    * Constructs a UniJDBCBaseString object with the specified value.
    */
   public UniJDBCBaseString( 
   	UniJDBCConnection connection, int type, String str ) {

      initialize( connection, type );

      // A null string gives a NULL value; an empty string stays a non-NULL empty value.
      if ( str == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = str;
         unnullify();
      }
   }

   /**
    * Converts the specified byte array into this instance's value.
    */
   public void fromDatabase( byte[] data ) {
      // The value becomes NULL in either of two cases: the connection reports the bytes as a null
      // value, or decodeBytes returns null. Both cases fall through to the code after this if.
      if( mConnection.isNullValue( data ) == false ) {
         String decoded = mConnection.decodeBytes( data );
		if( decoded != null ) {
         unnullify();
         mValue = decoded;
         return;
      }
		}

      nullify();
      mValue = null;
   }

   /**
    * @return object's value as an array of bytes
    *         suitable for storing in the database,
    *         or the NULL indicator if this instance
    *         represents a SQL NULL.
    */
   public byte[] toDatabase() {
      // NULL is written as the connection's own null database value rather than as an empty
      // string.
      if ( isNull() ) {
         return mConnection.getNullDatabaseValue();
      }
      
      return mConnection.encodeString( mValue );
   }

   /**
    * Returns this instance's value as a Java String, or the
    * String returned by UniJDBCConnection.getNullDisplay() if 
    * this instance is NULL.
    */
   public String toString() {
      // Unlike toObject, a NULL value gives the connection's display text here rather than null.
      if ( isNull() ) {
         return mConnection.getNullDisplay(); 
      }
      else {
         return mValue;
      }
   }

   public int toInt() 
      throws SQLException {

      // NULL reads as 0, as in the other numeric getters; otherwise the text must be a plain
      // decimal integer, so "12.5" or " 12" throws.
      if ( isNull() ) { return 0; }
      
      try {
         return Integer.parseInt( mValue );
      }
      catch ( NumberFormatException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "int" } );
      }
   }

 	public byte[] toBytes ()
		throws SQLException {
		if ( isNull() ) { return null; }
		// Encodes with the platform default charset, unlike toDatabase, which encodes through the
		// connection.
		return mValue.getBytes();
	}


   public boolean toBoolean()
      throws SQLException {

      if ( isNull() ) { return false; }

      // Only the exact strings "true" and "false" convert; the match is case-sensitive, so "TRUE"
      // or "1" throws.
      if ( mValue.equals( BooleanTrueText ) ) {
         return true;
      }
      else if ( mValue.equals( BooleanFalseText ) ) {
         return false;
      }
      else {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "boolean" } );
      }
   }

   public Date toDate ()
      throws SQLException {

      if ( isNull() ) { return null; }
      try {
         // Date.valueOf accepts yyyy-mm-dd text, the same form fromDate stores through
         // Date.toString, so a stored date reads back unchanged.
         return Date.valueOf( mValue );
      }
      catch ( IllegalArgumentException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "Date object" } );
      }
   }

   public float toFloat() 
      throws SQLException {
      
      if ( isNull() ) { return 0; }

      try {
         // Float.parseFloat trims surrounding whitespace and accepts a trailing f or d, so it
         // takes text that toInt would reject.
         return Float.parseFloat( mValue );
      }
      catch ( NumberFormatException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "float" } );
      }

   }
   
   public short toShort() 
      throws SQLException {
      
      if ( isNull() ) { return 0; }

      try {
         return Short.parseShort( mValue );
      }
      catch ( NumberFormatException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "short" } );
      }
   }

   public long toLong() 
      throws SQLException {
      
      if ( isNull() ) { return 0; }

      try {
         return Long.parseLong( mValue );
      }
      catch ( NumberFormatException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "long" } );
      }
   }

   public Time toTime ()
     throws SQLException {

      if ( isNull() ) { return null; }
      try {
         // Time.valueOf needs hh:mm:ss text, which is the form fromTime stores.
         return Time.valueOf( mValue );
      }
      catch ( IllegalArgumentException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "Time object" } );
      }
   }   

   public Object toObject() {
       if ( isNull() ) { return null; }
       // Returns the raw string; a NULL value gives null rather than the display text that
       // toString uses.
       return toString();
    }
    
   public BigDecimal toDecimal()
      throws SQLException {

      if ( isNull() ) { return null; }

      try {
         return new BigDecimal( mValue );
      }
      catch ( NumberFormatException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_UNABLE_CONVERT_STRING_TO_DECIMAL );
      }
   }

   public BigDecimal toDecimal( int scale )
      throws SQLException {

      if ( isNull() ) { return null; }

      try {
         // Parses first, then rounds half-up to the requested scale: "2.345" at scale 2 gives
         // 2.35, "-2.345" gives -2.35, and "7" gives 7.00.
         BigDecimal tempNum = new BigDecimal( mValue );
	     tempNum = tempNum.setScale( scale, BigDecimal.ROUND_HALF_UP );
		 return tempNum;
      }
      catch ( NumberFormatException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_UNABLE_CONVERT_STRING_TO_DECIMAL );
      }
   }

   public double toDouble() 
      throws SQLException {
      
      if ( isNull() ) { return 0; }

      try {
         return Double.parseDouble( mValue );
      }
      catch ( NumberFormatException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "double" } );
      }
   }
   
   public Timestamp toTimestamp() 
      throws SQLException {

      if ( isNull() ) { return null; }
      try {
         // Timestamp.valueOf needs both a date and a time part, with optional fractional seconds;
         // text holding only a date throws.
         return Timestamp.valueOf( mValue );
      }
      catch ( IllegalArgumentException e ) {
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "Timestamp object" } );
      }
   }   

   public InputStream toBinaryStream()
      throws SQLException {
      
      if ( isNull() ) { return null; }
      
      // TODO?: Currently we store unicode, so returning the ASCII bytes might not be the
      // best thing. Check the docs for getBinaryStream.
      
      return stringToInputStream( mValue, null );
   }

   public InputStream toAsciiStream()
      throws SQLException {
      
      if ( isNull() ) { return null; }
      // Goes through toString rather than mValue, so a subclass override applies. For example, a
      // CHAR with precision 3 holding "ABCDE" streams "ABC", while toBinaryStream streams all five
      // characters.
      return stringToInputStream( toString(), null );
   }

   public InputStream toUnicodeStream()
   	throws SQLException {
      if ( isNull() ) { return null; }
      // Also goes through toString, then encodes as UTF-16BE, so each basic-plane character
      // becomes two bytes.
      return stringToInputStream( toString(), ENCODE_NAME );
   }
   
   public void fromInt( int i ) 
      throws SQLException {
      
      // A primitive argument cannot be null, so the primitive setters always mark the value
      // non-NULL; the boxed overloads map null to NULL.
      mValue = ( new Integer( i ) ).toString();
      unnullify();
   }

   public void fromInt( Integer pi )
      throws SQLException { 
      if ( pi == null ) {
	mValue = null;
	nullify();
      }
      else {
	mValue = pi.toString();
        unnullify();
      }
   }

   public void fromString( String str ) 
      throws SQLException {
      
      if ( str == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = str;
         unnullify();
      }
   }

	public void fromDecimal ( java.math.BigDecimal value ) 
		throws SQLException {

		if ( value == null ) { 
			mValue = null;
			nullify();
		}
		else {
			// BigDecimal.toString may use exponent form; for example, new BigDecimal("1E+3") is
			// stored as "1E+3", which toDecimal parses back to the same value.
			mValue = value.toString();
			unnullify();
		}
	}

   public void fromDecimal( BigDecimal value, int scale )
      throws SQLException {
      
      if ( value == null ) {
         mValue = null;
         nullify();
      }
      else {
         // Rounds before storing, so 1.005 at scale 2 is stored as "1.01" and the text already
         // carries the target scale.
         mValue = value.setScale( scale, BigDecimal.ROUND_HALF_UP ).toString();
         unnullify();
      }
   }

	public void fromByte( byte value ) 
		throws SQLException {

      mValue = ( new Byte( value ) ).toString();
      unnullify();
	}

	public void fromByte( Byte value ) 
		throws SQLException {

      if ( value == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = value.toString();
         unnullify();
      }
	}

	public void fromBoolean( boolean b ) 
		throws SQLException {

      mValue = ( new Boolean( b ) ).toString();
      unnullify();
	}

	public void fromBoolean( Boolean b ) 
		throws SQLException {

      if ( b == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = b.toString();
         unnullify();
      }
	}

   public void fromDate( Date date ) 
      throws SQLException {
      if ( date == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = date.toString();         
         unnullify();
      }
   }

   public void fromFloat( float f ) 
      throws SQLException {
      
      mValue = ( new Float( f ) ).toString();
      unnullify();
   }

   public void fromFloat( Float pf ) 
      throws SQLException {

      if ( pf == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = pf.toString();
         unnullify();
      }
   }

   public void fromLong( long l ) 
      throws SQLException {

      mValue = ( new Long( l ) ).toString();
      unnullify();
   }

   public void fromLong( Long pl ) 
      throws SQLException {

      if ( pl == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = pl.toString();
         unnullify();
      }
   }

   public void fromShort( short s ) 
      throws SQLException {

      mValue = ( new Short( s ) ).toString();
      unnullify();
   }

   public void fromShort( Short ps ) 
      throws SQLException {

      if ( ps == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = ps.toString();
         unnullify();
      }
   }

   public void fromTime( Time time ) 
      throws SQLException {

      if ( time == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = time.toString();
         unnullify();
      }
   }

   public void fromDouble( double d ) 
      throws SQLException {

      mValue = ( new Double( d ) ).toString();
      unnullify();
   }

   public void fromDouble( Double pd ) 
      throws SQLException {

      if ( pd == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue= pd.toString();
         unnullify();
      }
   }

   public void fromTimestamp( Timestamp timestamp )
      throws SQLException {

      if ( timestamp == null ) {
         mValue = null;
         nullify();
      }
      else {
         mValue = timestamp.toString();
         unnullify();
      }
   }

   public void fromTimestamp( Timestamp timestamp, java.util.Calendar cal )
      throws SQLException {
      // The calendar is not read; the timestamp is stored exactly as the one-argument overload
      // stores it.
      fromTimestamp( timestamp );
   }
   
   public void fromBytes( byte[] bytes )
      throws SQLException {
      if ( bytes == null ) {
         mValue = null;
         nullify();
      }
      else {
         // Decodes with the platform default charset, matching toBytes rather than the
         // connection's decodeBytes path.
         mValue = new String( bytes );
         unnullify();
      }
   }

   public void fromAsciiStream( InputStream is, int len )
      throws SQLException {
      
      if ( is == null ) {
         mValue = null;
         nullify();
      }
      else {
         // len caps how many bytes are read; the string is built from however many bytes arrive
         // before the stream ends.
         mValue = inputStreamToString( is, len, null );
         unnullify();
      }
   }
   
   public void fromBinaryStream( InputStream is, int len )
      throws SQLException {
      
      if ( is == null ) {
         mValue = null;
         nullify();
      }
      else {         
         // TODO?: Currently we store unicode, so returning the ASCII bytes might not be the
         // best thing. Check the docs for setBinaryStream.
         mValue = inputStreamToString( is, len, null );
         unnullify();
      }
   }   
   
   public void fromUnicodeStream( InputStream is, int len )
   	throws SQLException {
	if ( is == null ) {
	   mValue = null;
	   nullify();
	}
	else {
	   // len counts bytes, not characters, so 4 bytes of UTF-16BE input give a two-character
	   // string.
	   mValue = inputStreamToString( is, len, ENCODE_NAME );
	   unnullify();
	}   	
   }
   
   /**
    * Converts a String to an InputStream.
	 * @param str String to be converted
	 * @param encodingName If null, the system's default platform encoding is used.
	 * @return An InputStream of byte[]
    */
   private InputStream stringToInputStream( String str, String encodingName )
      throws SQLException {
      
      byte[] bytes;
      InputStream is;
      
      // A null name selects the platform default charset; a named charset the runtime lacks
      // becomes a driver exception that names it.
      if ( encodingName == null ) {
         bytes = str.getBytes();
      }
      else {
         try {
            bytes = str.getBytes( encodingName );
         }
         catch ( UnsupportedEncodingException e ) {
            throw mMsgFactory.createException( UniJDBCErrorTokens.SS_UNSUPPORTED_ENCODING,
                    new Object[] { encodingName } );
         }
      }
      
      is = new ByteArrayInputStream( bytes );
      
      return is;
   }
   
   /**
    * Reads up to len bytes in BUFSIZE chunks, then decodes exactly the bytes read. With len 1200,
    * two full 512-byte chunks go into the vector and 176 bytes stay in buffer, and the copy loops
    * fill a 1200-byte array. If the stream ends after 300 bytes, no chunk filled, so the single
    * buffer is decoded over its first 300 bytes. A len of 0 or less skips the loop and gives an
    * empty string.
    */
   private String inputStreamToString( InputStream is, int len, String encodingName )
      throws SQLException {
      
      Vector bufferv = null;
      byte[] buffer = new byte[BUFSIZE];
      byte[] bytes;
      byte[] tempSrc;
      String str;
      int bufferIdx = 0;
      int totalRead = 0;
      int num;
      int readAmount;
      int i, j;
      
      try {
         while ( totalRead < len ) {
            readAmount = len - totalRead;

            // Caps each read at the space left in the current chunk, so read never writes past its
            // end.
            if ( readAmount > BUFSIZE - bufferIdx ) {
               readAmount = BUFSIZE - bufferIdx;
            }
            
            num = is.read( buffer, bufferIdx, readAmount );
            
            // End of stream stops the loop early; totalRead then holds the shorter count used for
            // decoding.
            if ( num == -1 ) {
               break;
            }
            
            // A read that returns 0 changes no counters, and the loop tries again.
            if ( num > 0 ) {
               bufferIdx += num;

               // A full chunk moves into the vector and a fresh array replaces it, so every vector
               // element holds exactly BUFSIZE bytes, which the copy loop relies on.
               if ( bufferIdx >= BUFSIZE ) {
                  if ( bufferv == null ) {
                     bufferv = new Vector();
                  }
                  bufferv.addElement( buffer );
                  buffer = new byte[BUFSIZE];
                  bufferIdx = 0;
               }
               
               totalRead += num;
            }
         }
         
         if ( bufferv == null ) {
            bytes = buffer;
         }
         else {
            int destIdx = 0;
            bytes = new byte[totalRead];
            for ( i = 0; i < bufferv.size(); i++ ) {
               tempSrc = (byte[])bufferv.elementAt( i );
               for ( j = 0; j < BUFSIZE; j++ ) {
                  bytes[destIdx++] = tempSrc[j];
               }
            }//end for i
            for ( i = 0; i < bufferIdx; i++ ) {
               bytes[destIdx++] = buffer[i];
            }
         }//end else

         if ( encodingName == null ) {
            // Decoding stops at totalRead, so unused space at the end of the last chunk is never
            // included.
            str = new String( bytes, 0, totalRead );
         }
         else {
            str = new String( bytes, 0, totalRead, encodingName );
         }
         
      }
      catch ( IOException e ) {
         // Any IOException from read becomes a driver read-error exception, and no partial string
         // is returned.
         throw mMsgFactory.createException( UniJDBCErrorTokens.SS_INPUTSTREAM_READ_ERROR );
      }
      
      return str;
   }//end inputStreamToString
   
      
}
