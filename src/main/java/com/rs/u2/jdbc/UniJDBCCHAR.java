package com.rs.u2.jdbc;

/**
 * CHAR column value whose string form can be cut to the column precision.
 */
public class UniJDBCCHAR extends UniJDBCBaseString {
   public UniJDBCCHAR( UniJDBCConnection connection ) {
      super( connection, UniJDBCTokens.SQL_CHAR );
   }

   public UniJDBCCHAR( UniJDBCConnection connection, String value ) {
      super( connection, UniJDBCTokens.SQL_CHAR, value );   
   }
   
   /**
    * If this CHAR is null, returns value indicated
    * by UniJDBCConnection.getNullDisplay();
    * otherwise, returns its string value truncated
    * to mPrecision characters (if so specified).
    */
   public String toString() {
      if ( isNull() ) {
         return mConnection.getNullDisplay();
      }
         
      // A precision of 0 or less means no truncation. With precision 3, "ABCDE" gives "ABC".
      // Shorter values are not padded.
      if ( mPrecision > 0 ) {
         String s;
      
         if ( mValue.length() > mPrecision )
            s = mValue.substring( 0, mPrecision );
         else
            s = mValue;
         return s;
      }
      return mValue;
   }    
}
