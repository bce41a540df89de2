/*
 * Properties whose lookups ignore key case: copied keys are stored lower-cased, and getProperty
 * tries the upper-case form, then the lower-case form.
 */
package com.rs.u2.jdbc;

import java.util.Properties;

public class UniJDBCProperties extends Properties {

  public UniJDBCProperties() {
    super();
  }

  public UniJDBCProperties(Properties defaultProperty) {
    super();
    if (defaultProperty != null) {
      for (String ppi : defaultProperty.stringPropertyNames()) { // its defaults too
        put(ppi.toLowerCase(), defaultProperty.getProperty(ppi));
      }
    }
  }

  public String getProperty(String key) // get property by upper or lower case
  {
    // Example: a source key "User" is stored as "user", so getProperty("USER") misses on "USER"
    // and then finds "user".
    String value = super.getProperty(key.toUpperCase());
    if (value == null) {
      value = super.getProperty(key.toLowerCase());
    }
    return value;
  }

} // class UniJDBCProperties
