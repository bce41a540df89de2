/*
 * Holds the metadata for one result column in package-visible fields. The ResourceBundle
 * constructor fills some of these fields from keys built as the column name plus a suffix. It
 * reads them through three private helpers, which turn a missing key or unparsable text into a
 * default value instead of throwing. printMe writes most of the attributes to standard output for
 * debugging.
 */
package com.rs.u2.jdbc;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UniJDBCColumnDesc  {
	int sqlType;
	int precision;
	int scale;
	int displaySize;
	int nullable;
	int length;
	int searchable;
	int updatable;
	int autoInc;
	int dbType;
	int sqlnkType;
	int size;
	String label = null;
	int labelLen = 0;
	String name = null;
	int nameLen = 0;
	String owner = null;
	int ownerLen = 0;
	String qualifier = null;
	int qualiferLen = 0;
	String table = null;
	int tableLen = 0;
	String typeName = null;
	int typeNameLen = 0;
	String format = null;
	int formatLen = 0;
	String conv = null;
	int convLen = 0;
	boolean multivalued;
	int offset;
	int width;
	int valCount;
	boolean printResult;
	int descListInt;
	boolean isNullable;
    /**
     * Each value is wrapped in quotes, so a null string prints as 'null' and an empty one as ''.
     * The name/length counters, multivalued, offset, width, valCount and the flags are not
     * printed.
     */
    void printMe() {
        System.out.println(" ============================");
        System.out.println(" sqlType     :'" + sqlType + "'");
        System.out.println(" precision   :'" + precision + "'");
        System.out.println(" scale       :'" + scale + "'");
        System.out.println(" displaysize :'" + displaySize + "'");
        System.out.println(" nullable    :'" + nullable + "'");
        System.out.println(" length      :'" + length + "'");
        System.out.println(" searchable  :'" + searchable + "'");
        System.out.println(" updatable   :'" + updatable + "'");
        System.out.println(" autoInc     :'" + autoInc + "'");
        System.out.println(" dbType      :'" + dbType + "'");
        System.out.println(" sqlnkType   :'" + sqlnkType + "'");
        System.out.println(" size        :'" + size + "'");
        System.out.println(" label       :'" + label + "'");
        System.out.println(" name        :'" + name + "'");
        System.out.println(" owner       :'" + owner + "'");
        System.out.println(" qualifier   :'" + qualifier + "'");
        System.out.println(" table       :'" + table + "'");
        System.out.println(" typeName    :'" + typeName + "'");
        System.out.println(" format      :'" + format + "'");
        System.out.println(" conv        :'" + conv + "'");
        System.out.println("");
    }

	/**
	 * Leaves every int at 0, every boolean false and the strings at their null initialisers, so
	 * callers assign the fields directly.
	 */
	public UniJDBCColumnDesc() {
	}

    /**
     * Only the exact, case-sensitive text "true" yields true; "TRUE", "yes" or a missing key all
     * give false.
     */
    private boolean getBoolean(ResourceBundle rbdl, String key) {
        try {
            String val = rbdl.getString(key);
            return (val != null && val.equals("true")) ? true : false;
        }
        catch (MissingResourceException e) {
            return false;
         }
    }

    /**
     * One shared empty string is returned for absent keys. Columns built from a bundle therefore
     * have "" where the default constructor leaves null.
     */
    private static final String EMPTY_STRING = new String();
    private String getString(ResourceBundle rbdl, String key) {
        try {
            String ret = rbdl.getString(key);
            if (ret != null)
                return ret;
        }
        catch (MissingResourceException e) {
        }
        return EMPTY_STRING;
    }

    /**
     * A missing key or non-numeric text yields 0; for example "12a" fails Integer.parseInt and
     * returns 0.
     */
    private int getInteger(ResourceBundle rbdl, String key) {
        try {
            String val = rbdl.getString(key);
            return val == null ? 0 : Integer.parseInt(val);
        }
        catch (NumberFormatException e) {
            return 0;
        }
        catch (MissingResourceException e) {
            return 0;
        }
    }

    /**
     * For colName "C1" this reads "C1.sqltype", "C1.name", and so on. Fields without a key here
     * keep their defaults, and string fields become "" when their key is absent.
     */
    public UniJDBCColumnDesc(ResourceBundle rb, String colName) {
        sqlType = getInteger(rb, colName + ".sqltype");
        name = getString(rb, colName + ".name");
        label = getString(rb, colName + ".label");
        autoInc = getInteger(rb, colName + ".autoinc");
        searchable = getInteger(rb, colName + ".searchable");
        nullable = getInteger(rb, colName + ".nullable");
        updatable = getInteger(rb, colName + ".updatable");
        displaySize = getInteger(rb, colName + ".displaysize");
        precision = getInteger(rb, colName + ".precision");
        scale = getInteger(rb, colName + ".scale");
        table = getString(rb, colName + ".table");
    }
}
