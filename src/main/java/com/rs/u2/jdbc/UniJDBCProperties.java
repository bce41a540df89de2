package com.rs.u2.jdbc;

import java.util.Enumeration;
import java.util.Properties;

public class UniJDBCProperties extends Properties {

  public UniJDBCProperties() {
    super();
  }

  public UniJDBCProperties(Properties defaultProperty) {
    super();
    if (defaultProperty != null) {
      Enumeration pp = defaultProperty.keys();
      while (pp.hasMoreElements()) {
        Object ppi = pp.nextElement();
        if (ppi instanceof String) {
          put(((String) ppi).toLowerCase(), defaultProperty.get(ppi));
        }
      }
    }
  }

  public String getProperty(String key) // get property by upper or lower case
  {
    String value = super.getProperty(key.toUpperCase());
    if (value == null) {
      value = super.getProperty(key.toLowerCase());
    }
    return value;
  }

} // class UniJDBCProperties
