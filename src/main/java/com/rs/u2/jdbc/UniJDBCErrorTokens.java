/*
 * Defines the driver's error vocabulary as constants only: type-name strings for conversion
 * messages and integer error tokens, with no methods or instance state. UniJDBCExceptionSupport
 * passes tokens to the connection's message factory to build SQLExceptions, and its throwException
 * falls back to SS_SYSINTRL when its chain is empty. Most tokens sit in a block starting at 930000
 * or a block starting at 951000. NOERRTXT holds the text used when no server error text can be
 * retrieved.
 */
package com.rs.u2.jdbc;

/**
 * Error tokens and data type names used when building UniJDBC exceptions.
 */

public class UniJDBCErrorTokens {
    /**
     * Data type names used in conversion error messages.
     */
    public static final String M_boolean="boolean";
    /**
     * Primitive type names are paired with their wrapper forms, and each wrapper name ends in the
     * word object, so a message can tell int from Integer object.
     */
    public static final String M_Boolean="Boolean object";
    public static final String M_byte="byte";
    public static final String M_Byte="Byte object";
    /**
     * Byte arrays have no wrapper pair, and this is the only array type named here.
     */
    public static final String M_byteArray="byte array";
    public static final String M_short="short";
    public static final String M_Short="Short object";
    public static final String M_int="int";
    public static final String M_Integer="Integer object";
    public static final String M_long="long";
    public static final String M_Long="Long object";
    public static final String M_float="float";
    public static final String M_Float="Float object";
    public static final String M_double="double";
    public static final String M_Double="Double object";
    /**
     * BigDecimal is the one numeric name with no primitive counterpart and no object suffix.
     */
    public static final String M_BigDec="BigDecimal";
    /**
     * The three date-time names end in object, matching the wrapper naming above.
     */
    public static final String M_Time="Time object";
    public static final String M_Date="Date object";
    public static final String M_Timestamp="Timestamp object";
    /**
     * Three stream forms are named: binary, ASCII and Unicode.
     */
    public static final String M_BinaryStream="Binary stream";
    public static final String M_AsciiStream="Ascii stream";
    public static final String M_UnicodeStream="Unicode stream";
    /**
     * String object and the general Object name close the list of type names.
     */
    public static final String M_String="String object";
    public static final String M_Object="Object";

    /**
     * Tokens are public static final int constants, so Java inlines their values into every class
     * that reads them; after changing a value, each class that uses it must be recompiled or it
     * keeps the old number. SS_SUCCESS, 930000, is the base of the first block.
     */
    public static final int SS_SUCCESS                  =930000;
    public static final int SS_DISCONNECT_ERR           =930001;
    public static final int SS_ALREADY_CONNECTED        =930002;
    public static final int SS_NOT_CONNECTED            =930003;
    public static final int SS_INVALID_LENGTH           =930004;
    public static final int SS_RESTRICTED_DATA          =930005;
    public static final int SS_NO_DSN                   =930006;
    public static final int SS_INVALID_CURSOR           =930007;
    public static final int SS_STRING_TRUNCATED         =930008;
    public static final int SS_OUT_OF_RANGE             =930009;
    public static final int SS_INSUFF_PARAMS            =930010;
    public static final int SS_FUNC_SEQ_ERR             =930011;
    public static final int SS_DATA_TRUNC               =930012;
    public static final int SS_INVALID_COLUMN           =930013;
    public static final int SS_NOT_SUPPORTED            =930014;
    public static final int SS_INVALID_XACT_CODE        =930015;
    public static final int SS_NOT_CAPABLE              =930016;
    public static final int SS_INVALID_XACT_STATE       =930017;
    public static final int SS_BAD_NET                  =930018;
    public static final int SS_CFGFILE_ERR              =930019;
    public static final int SS_ILL_CFG_OPTION           =930020;
    public static final int SS_MW_CNCT_FAIL             =930021;
    public static final int SS_MW_BAD_CNCT_PARAM        =930022;
    public static final int SS_SQLINK                   =930023;
    public static final int SS_INVALID_CURSOR_NAME      =930024;
    public static final int SS_DUPLICATE_CURSOR         =930025;
    public static final int SS_NO_CURSOR_NAME           =930026;
    public static final int SS_SERVER                   =930027;
    public static final int SS_BAD_DATA_TYPE            =930028;
    public static final int SS_NULL_PTR                 =930029;
    public static final int SS_ILLEGAL_DESCRIPTOR       =930030;
    public static final int SS_ILLEGAL_PARAMETER        =930031;
    public static final int SS_INVALID_SQL_TYPE         =930032;
    public static final int SS_ILL_OPT                  =930033;
    public static final int SS_FRACTION_TRUNCATED       =930034;
    public static final int SS_UNCONFIG_SOURCE          =930035;
    public static final int SS_ILL_OPT_VAL              =930036;
    public static final int SS_BAD_DATA                 =930037;
    public static final int SS_XACT_COMM_FAIL           =930038;
    public static final int SS_ILLEGAL_VARIABLE         =930039;
    public static final int SS_MW_CURSOR_FAIL           =930040;
    public static final int SS_BAD_DATE                 =930041;
    public static final int SS_USERS_EXCEEDED           =930042;
    public static final int SS_LICENSE_EXPIRED          =930043;
    public static final int SS_NOT_AUTHORIZED           =930044;
    public static final int SS_BAD_EXP_DATE             =930045;
    /**
     * Numbering skips 930046 through 930050 and also 930052, so this block cannot be walked as one
     * contiguous range.
     */
    public static final int SS_ROW_TOO_BIG              =930051;
    public static final int SS_INFO_OUT_OF_RANGE        =930053;
    public static final int SS_UV_SINGLE_ENV            =930054;
    public static final int SS_UV_MV_TRUNCATED          =930055;
    public static final int SS_MEM_ALLOC_FAIL           =930056;
    public static final int SS_BAD_MAPERROR             =930057;
    public static final int SS_BAD_SQLTYPE              =930058;
    public static final int SS_RPC_ERR                  =930059;
    public static final int SS_NO_SQLINK                =930060;
    public static final int SS_ILLEGAL_NEST             =930061;
    public static final int SS_COMM_FAIL_DISCON         =930062;
    public static final int SS_NEED_UID                 =930063;
    public static final int SS_NEED_PWD                 =930064;
    /**
     * 930065 and 930066 are not assigned in this class; the run resumes at 930067.
     */
    public static final int SS_COLUMN_MV                =930067;
    public static final int SS_1NF_CONN                 =930068;
    public static final int SS_FUNC_OUT_OF_RANGE        =930069;
    public static final int SS_NO_MV_PARAM              =930070;
    public static final int SS_NO_ODBC                  =930071;
    public static final int SS_NOT_CAPABLE2             =930072;
    public static final int SS_INVALID_SB_LENGTH        =930073;
    public static final int SS_ILLEGAL_OUT_PARAM        =930074;
    public static final int SS_WIDE_VARIABLE            =930075;
    /**
     * SS_INVALID_OP, 930076, ends the consecutive run that starts at 930067.
     */
    public static final int SS_INVALID_OP                 =930076;
    
    /**
     * NLS tokens run consecutively from 930077 to 930084.
     */
    public static final int SS_NLS_OFF                    =930077;
    public static final int SS_NLS_ITEM_NOTFOUND          =930078;
    public static final int SS_NLS_INVALID_CATEGORY_ENTRY =930079;
    public static final int SS_NLS_LOCALE_OFF             =930080;
    public static final int SS_NLS_LOCALE_NAME_NOT_LOADED =930081;
    public static final int SS_NLS_LOCALE_CAT_NUM_INVALID =930082;
    public static final int SS_NLS_MV_LOCALE_ARRAY_BAD    =930083;
    public static final int SS_NLS_INTERNAL_ERROR         =930084;

    /**
     * These tokens are declared out of numeric order: 930089, 930187, 930181, 930086 and so on.
     * Declaration order has no effect on the values, so sort them by value when looking for an
     * unused number.
     */
    public static final int SS_CONFLICT_EUROCODE         =930089;
    public static final int SS_NLS_NO_MAP_GIVEN          =930187;  
    public static final int SS_NO_COLS_YET               =930181;
    public static final int SS_ILL_REG_VAL               =930086;
    public static final int SS_FILE_NO_ACCESS            =930087;
    public static final int SS_ILL_FETCH_DIR             =930088;
    public static final int SS_ILL_CMD_FOR_PARAMOPT      =930183;
    public static final int SS_ILL_PARAMTYPE_FOR_PARAMOPT =930184;


    /**
     * The second block starts at 951000 and covers statement, cursor and output-parameter state.
     */
    public static final int SS_STMT_CLOSED             =951000;
    public static final int SS_CURSOR_NOT_OPEN         =951001;
    public static final int SS_FETCH_DIR_NOT_SUPPORTED =950002;
    public static final int SS_NOT_A_OUT_PARAM         =951003;
    public static final int SS_OUT_PARAM_HAS_NO_VALUE  =950004;
    public static final int SS_NO_LAST_VALUE           =951005;
    public static final int SS_SQL_TYPE_NOT_SUPPORTED  =950006;
    public static final int SS_METHOD_NOT_SUPPORTED    =951007;

    /**
     * 951010 through 951016 cover unsupported encodings, result set types, concurrency modes,
     * types and functions.
     */
    public static final int SS_UNSUPPORTED_ENCODING    =951010;
    public static final int SS_NOT_SUPPOTRED           =951011;
    public static final int SS_UNSUPPORTED_RS_TYPE     =951012;
    public static final int SS_UNSUPPORTED_RS_CONC     =951013;
    public static final int SS_UNSUPPORTED             =951014;
    public static final int SS_UNSUPPORTED_TYPE        =951015;
    public static final int SS_UNSUPPORTED_FUNC        =951016;

    /**
     * 951020 and 951021 cover conversion to or from a type; 951022 to 951025 cover failed parsing
     * of a string into float, decimal, integer or short.
     */
    public static final int SS_CANNOT_CONVERT_TO         =951020;
    public static final int SS_CANNOT_CONVERT_FROM       =951021;
    public static final int SS_UNABLE_CONVERT_STRING_TO_FLOAT   =951022;
    public static final int SS_UNABLE_CONVERT_STRING_TO_DECIMAL  =951023;
    public static final int SS_UNABLE_CONVERT_STRING_TO_INTEGER  =951024;
    public static final int SS_UNABLE_CONVERT_STRING_TO_SHORT    =951025;

    public static final int SS_BAD_EUROCODE            =951029;
    /**
     * Connection URL and login tokens use 951032 to 951039; 951035 is not assigned.
     */
    public static final int SS_BAD_CONNECTION_URL      =951032;
    public static final int SS_MISSING_USERNAME_PASSWORD=951033;
    public static final int SS_NULL_FOR_NATIVE_SQL     =951034;
    public static final int SS_MISSING_HOSTNAME        =951036;
    public static final int SS_MISSING_PORTNUM         =951037;
    public static final int SS_MISSING_ACCT            =951038;
    public static final int SS_BAD_PORTNUM             =951039;
    /**
     * Transaction tokens run consecutively from 951040 to 951049.
     */
    public static final int SS_INVALID_TX_ROLLBACK     =951040;
    public static final int SS_CANNOT_LOCK_SESSION     =951041;
    public static final int SS_CANNOT_START_TX         =951042;
    public static final int SS_CANNOT_TURNOFF_TX_AUTO  =951043;
    public static final int SS_TX_BAD_ISO_LEVEL        =951044;
    public static final int SS_TX_COMMIT_ERROR         =951045;
    public static final int SS_TX_ERR_ROLLBACK_CUR     =951046;
    public static final int SS_TX_ERR_START_NEW        =951047;
    public static final int SS_TX_COMMIT_AUTOMODE      =951048;
    public static final int SS_TX_ROLLBACK_AUTOMODE    =951049;
    /**
     * Row navigation, result set state and column lookup use 951050 to 951055.
     */
    public static final int SS_NO_MORE_ROWS            =951050;
    public static final int SS_NO_NEXT_ROW_AVAIL       =951051;
    public static final int SS_OUT_RANGE               =951052;
    public static final int SS_RS_CLOSED               =951053;
    public static final int SS_INVALID_COL_INDEX       =951054;
    public static final int SS_INVALID_COL_NAME        =951055;
    /**
     * The SS_SC_ tokens occupy 951056 to 951060.
     */
    public static final int SS_SC_INTERNAL_ERROR       =951056;
    public static final int SS_SC_INVALID_MODE         =951057;
    public static final int SS_SC_UNABLE_LOCATE_ROW    =951058;
    public static final int SS_SC_NO_CURRENT_ROW       =951059;
    public static final int SS_SC_NOT_IN_SC_MODE       =951060;
    /**
     * 951070 to 951076 cover argument counts, closed prepared statements, loading, key lookup,
     * input stream reads and escape syntax.
     */
    public static final int SS_BAD_NUM_OF_ARG          =951070;
    public static final int SS_PREPARED_STMT_CLOSED    =951071;
    public static final int SS_UNABLE_TO_LOAD          =951072;
    public static final int SS_CANNOT_FIND_KEY         =951073;
    public static final int SS_INPUTSTREAM_READ_ERROR  =951074;
    public static final int SS_ERROR_ESCAPE_FMT        =951075;
    public static final int SS_ERROR_OUTJOIN           =951076;

    /**
     * The last block runs from 951100 to 951104.
     */
    public static final int SS_EXCEED_MAX_CONN         =951100;
    /**
     * UniJDBCExceptionSupport.throwException creates this token, wrapping an Exception with the
     * text no exception to throw, when its chain is empty, so a call to it always throws.
     */
    public static final int SS_SYSINTRL                =951101;
    public static final int SS_CPM_INVALID_PARAM       =951102;
    public static final int SS_WRONG_USER_PASSWD       =951103;
    public static final int SS_CNTLDDRV                =951104;

    /**
     *  Message for no server message text.
     */

    static String NOERRTXT = "Unable to retrieve server error text";   
}
