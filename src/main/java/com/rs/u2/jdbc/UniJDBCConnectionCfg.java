/*
 * Builds a connection's settings by layering option sets onto one object's fields, where each
 * later set overrides only the keys it contains. The constructor reads network, proxy, account,
 * wallet and euro-code values straight from the connection properties. It then takes the host path
 * when a host is given, or else the data-source path. The host path applies the generic table,
 * then the table for the chosen DBMS type, then a default NLS table, and last the connection
 * properties. The data-source path reads a line-based file from a URL and applies the named
 * <datasource> section, the built-in tables and any [UNIVERSE] or [UNIDATA] section before the
 * connection properties. applyCfg is the one place where option keys become typed fields, and the
 * resulting DBMS type finally sets the isolation-level fields.
 */
package com.rs.u2.jdbc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * All configuration work happens inside the constructor; every method except getProperties is
 * private and is reached only from it, so the fields are final in practice once construction
 * returns.
 */
public class UniJDBCConnectionCfg {
    /**
     * Throws SQLException for a non-numeric eurocode or a failed configuration path, while a bad
     * number reaching applyCfg's parsers escapes as an unchecked NumberFormatException. When
     * neither host nor odbcdsn is set, no option set is applied at all, so the configurable fields
     * keep their declared initial values and isToUDT stays false.
     */
    public UniJDBCConnectionCfg(UniJDBCConnection conn, UniJDBCProperties prop)
            throws SQLException {
        // These four flags are set only here; applyCfg has no key for them, so no table, file
        // section or property can change them.
        autoCommit = true;
        sendTround = true;
        odbcPrecision = true;
        truncRound = false;
        mProps = prop;
        // Read before a path is chosen but used only by buildCfgVector; a missing or empty value
        // makes it fall back to uci.config in the working directory.
        mConfigURL = mProps.getProperty("configurl");
        mConnection = conn;
        // Trace and message factory come from the connection, so they must exist before this
        // object is built; each trace call below tests mTrace.mLevel first so the message string
        // is built only when it will be written.
        mTrace = conn.getTrace();
        mMsgFactory = conn.getMsgFactory();

        String hostName = mProps.getProperty("host");
        String dsn = mProps.getProperty("odbcdsn");

        // Network parameters
        // -----------------------------------
        String portStrg = mProps.getProperty("port");
        // A missing port, a non-numeric one or one beyond the int range is ignored, and hostPort
        // keeps its initial 31438.
        if (portStrg != null) {
            try {
                hostPort = Integer.parseInt(portStrg);

            }
            catch (NumberFormatException ex) {
            }
        }

        proxyHost = mProps.getProperty("proxyhost");

        // Proxy port and token are looked up only when proxyhost is set; otherwise proxyPort keeps
        // 31448 and proxyToken stays null.
        if (proxyHost != null) {
            String proxyPortStrg = mProps.getProperty("proxyport");

            if (proxyPortStrg != null) {
                try {
                    proxyPort = Integer.parseInt(proxyPortStrg);

                }
                catch (NumberFormatException ex) {
                }
            }

            proxyToken = mProps.getProperty("proxytoken");
        }

        // accountPath set here is only a starting value: an ACCOUNT key in any option set applied
        // later replaces it.
        accountPath = mProps.getProperty("account");
        ud72_columnLabel = mProps.getProperty("ud72_columnlabel");
        walletid = mProps.getProperty("walletid");
        walletpass = mProps.getProperty("walletpass");
        String euroCodeStr = mProps.getProperty("eurocode");
        // Integer.decode accepts decimal, hex and octal forms, so "128", "0x80", "#80" and "0200"
        // all give 128; an empty string is skipped, while text such as "abc" becomes an
        // SS_BAD_EUROCODE SQLException.
        if (euroCodeStr != null && euroCodeStr.length() > 0) {
            try {
                euroCode = Integer.decode(euroCodeStr);
            }
            catch (NumberFormatException e) {
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_BAD_EUROCODE);
            }
        }
        String clientEcoding = mProps.getProperty("clientencoding");
        // The client encoding is handed to the connection at once and is not kept in any field of
        // this object.
        if (clientEcoding != null && clientEcoding.length() > 0) {
            conn.setClientEncoding(clientEcoding);
        }
        // host takes precedence over odbcdsn; when both are set the configuration file is never
        // opened.
        if (hostName != null) {
            configByHostname(hostName);
        }
        else if (dsn != null) {
            configByDataSource(dsn);
        }

        // isToUDT is decided by the configuration path, so this must run after it. A "UNIDATA"
        // result on either path gives READ_COMMITTED for both levels, and anything else gives
        // TRANSACTION_NONE.
        if (isToUDT) {
            actIsoLevel = Connection.TRANSACTION_READ_COMMITTED;
            procIsoLevel = Connection.TRANSACTION_READ_COMMITTED;
        }
        else {
            actIsoLevel = Connection.TRANSACTION_NONE;
            procIsoLevel = Connection.TRANSACTION_NONE;
        }
    }

    /**
     * Only the exact lowercase string "true" turns SSL on; "TRUE" or "yes" leave sslFlag false.
     * The keystore, its password, the truststore and the cipher suites are read only when SSL is
     * on, so with SSL off they stay null. Only the host path calls this, so a data-source
     * connection never reads them.
     */
    private void loadSSLPars() {
        String sslStr = mProps.getProperty("ssl");
        if (sslStr != null) {
            if (sslStr.equals("true"))
                sslFlag = true;
            else
                sslFlag = false;
        }
        else {
            sslFlag = false;
        }

        if (sslFlag == true) {
            keystore = mProps.getProperty("keystore");
            keystorePwd = mProps.getProperty("keystorePwd");
            truststore = mProps.getProperty("truststore");
            cipherSuites = mProps.getProperty("cipherSuites");
        }
    }

    /**
     * Returns the very object passed to the constructor, so a caller sees the same key set that
     * the constructor and applyCfg read.
     */
    protected UniJDBCProperties getProperties() {
        return mProps;
    }

    /**
     * Sets dbmsType, network and service from the raw properties before any table is applied,
     * because the table choice below depends on dbmsType. Example: with neither dbmstype nor
     * service given, dbmsType becomes "UNIVERSE" and service "uvserver"; with dbmstype "UNIDATA"
     * and no service, service becomes "udserver".
     */
    private void configByHostname(String hostName) throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCConnectionCfg#configByHostname:enter");

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
            mTrace.writeTrace(" hostname ='" + hostName + "'");

        // The later checks compare case-sensitively, so a dbmstype of "universe" gets "udserver"
        // as its service and then fails with SS_CFGFILE_ERR.
        dbmsType = mProps.getProperty("dbmstype");
        if (dbmsType == null) {
            // default db to connect to is universe
            dbmsType = "UNIVERSE";
        }

        network = mProps.getProperty("network");
        if (network == null) {
            network = "TCP/IP";
        }

        service = mProps.getProperty("service");
        if (service == null) {
            if (dbmsType.equals("UNIVERSE")) {
                service = "uvserver";
            }
            else {
                service = "udserver";
            }
        }

        // Stored before the tables run, so a HOST key in a set applied later still replaces it
        // inside applyCfg.
        this.hostName = hostName;

        // Load SSL parameters if any
        // --------------------------
        loadSSLPars();

        // Order matters here because each applyCfg call overwrites only the keys in its set. The
        // generic table gives the base, the DBMS table overrides shared keys, the NLS table fills
        // the locale fields, and the connection properties, applied last, win over all of them.
        // Example: DATEFORM is D2 after the generic table and D-YMD[4,2,2] after either DBMS
        // table, unless the properties name another value.
        try {
            // Load generic defaults 
            UniJDBCProperties defaults = loadDefaultProperties(GENERICopts);
            applyCfg(defaults);

            // Apply default configuration in accordance with 
            // DBMS selected
            if (dbmsType.equals("UNIVERSE")) {
                // UniVerse default configuration
                defaults = loadDefaultProperties(UNIVERSEopts);
                applyCfg(defaults);

                // UniVerse default error translation
                errorMap = loadDefaultProperties(UNIVERSEerrormap);

                // Apply default NLS configuration if any
                defaults = loadDefaultProperties(UNIVERSE_DefaultNLS);
                if (defaults != null) {
                    applyCfg(defaults);
                }

                // These values are not option keys, so neither tables nor properties can change
                // them on this path; the data-source path never sets them, and there they keep
                // their initial values.
                nlson = 1;
                nlslcmode = 1;
            }
            else if (dbmsType.equals("UNIDATA")) {
                // UniData default configuration
                defaults = loadDefaultProperties(UNIDATAopts);
                applyCfg(defaults);

                // Apply default NLS configuration if any
                defaults = loadDefaultProperties(UNIDATA_DefaultNLS);
                if (defaults != null) {
                    applyCfg(defaults);
                }

                // isToUDT makes the constructor choose READ_COMMITTED isolation. On this path
                // "UNIDATA" also keeps both NLS flags at 0 and switches isNF1 to the
                // SQL_1NF_MODE_ON token.
                isToUDT = true;

                nlson = 0;
                nlslcmode = 0;
                isNF1 = UniJDBCTokens.SQL_1NF_MODE_ON;

            }
            else {
                // Something wierd here, signal error right away
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CFGFILE_ERR);
            }

            // Apply properties configuration
            applyCfg(mProps);

        }
        catch (IOException ioe) {
            // Only I/O failures are caught and turned into SS_CFGFILE_ERR after tracing;
            // SQLExceptions thrown by applyCfg, such as SS_BAD_NET, pass through unchanged.
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
                mTrace.writeTrace("UniJDBCConnectionCfg#configByHostname:ioe=" + ioe);
            // Well, we couldn't load configuration,signal error
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CFGFILE_ERR);
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCConnectionCfg#configByHostname:leave");
    }

    /**
     * dbmsType is still null on entry, so the data-source section itself must set DBMSTYPE. A
     * section without it ends in SS_CFGFILE_ERR from the branch below, while any value other than
     * "UNIVERSE" or "UNIDATA" is already rejected by applyCfg with SS_ILL_CFG_OPTION.
     */
    private void configByDataSource(String dataSourceName) throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCConnectionCfg#configByDataSource:enter");

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
            mTrace.writeTrace(" dataSourceName ='" + dataSourceName + "'");

        // Cleared here so that only the "UNIDATA" branch below can turn it on.
        isToUDT = false;

        try {
            // Read configuration information into buffer
            Vector cfgVct = buildCfgVector();

            // A file that is empty, or holds only blank lines and lines starting with '*', counts
            // as a configuration error.
            if (cfgVct.size() == 0) {
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CFGFILE_ERR);
            }

            // Apply <datasource> parameters
            UniJDBCProperties dsparams = loadSectionProperties(cfgVct,
                    "<" + dataSourceName + ">");
            // Example: for odbcdsn MYDS the file needs a line containing "<MYDS>". The match uses
            // indexOf, so it is case-sensitive and the header may sit anywhere on that line.
            if (dsparams == null) {
                // no such data source in the configuration
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CFGFILE_ERR);
            }
            // Applied before the default tables so that its DBMSTYPE, HOST, SERVICE and other keys
            // the tables lack are in place for the branch below. Keys the tables do define, such
            // as MAXCHAR or DATEFORM, are then replaced by the table values, and only the
            // [UNIVERSE] or [UNIDATA] section or the connection properties can set them again.
            applyCfg(dsparams);

            // Apply generic dafult configuration
            UniJDBCProperties defaults = loadDefaultProperties(GENERICopts);
            applyCfg(defaults);

            // Apply default configuration in accordance with 
            // DBMS selected
            if ("UNIVERSE".equals(dbmsType)) {
                // UniVerse default configuration
                defaults = loadDefaultProperties(UNIVERSEopts);
                // Only "UNIVERSE" gets an error translation map, on both paths; under "UNIDATA"
                // errorMap stays null.
                applyCfg(defaults);

                // UniVerse default error translation
                errorMap = loadDefaultProperties(UNIVERSEerrormap);

                // Apply UNIVERSE section
                defaults = loadSectionProperties(cfgVct, "[UNIVERSE]");

                // Apply section configuration if any
                if (defaults != null)
                    applyCfg(defaults);
            }
            else if ("UNIDATA".equals(dbmsType)) {
                // Unlike the host path, no default NLS table is applied here and nlson, nlslcmode
                // and isNF1 are left as they were. NLS values therefore come from the file
                // sections, the properties or the JVM fallbacks in applyCfg.
                defaults = loadDefaultProperties(UNIDATAopts);
                applyCfg(defaults);

                // Apply UNIDATA section
                defaults = loadSectionProperties(cfgVct, "[UNIDATA]");

                // Apply section configuration if any
                if (defaults != null)
                    applyCfg(defaults);

                //Set execution mode to UniData                 
                isToUDT = true;
            }
            else {
                // Something wierd here, signal error right away
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CFGFILE_ERR);
            }

            // Apply properties configuration
            applyCfg(mProps);

        }
        catch (IOException ioe) {
            // This also covers a malformed configurl and a file that cannot be opened, since new
            // URL and openStream report both as IOExceptions.
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
                mTrace.writeTrace("UniJDBCConnectionCfg#configByDataSource:ioe=" + ioe);

            // Well, we couldn't load configuration,signal error
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CFGFILE_ERR);
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCConnectionCfg#configByDataSource:leave");
    }

    /**
     * Returns the kept lines in file order and untrimmed; loadSectionProperties relies on that
     * order to know which lines follow a header.
     */
    private Vector buildCfgVector() throws IOException {
        Vector cfgVct = new Vector();

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
            mTrace.writeTrace("mConfigURL:" + mConfigURL);

        String configURL = null;
        // An empty configurl is treated the same as an absent one.
        if (mConfigURL != null && mConfigURL.length() != 0) {
            configURL = mConfigURL;
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("Property-configURL:" + configURL);
        }
        else {
            // Build default file URL to load configuration from
            String fileSeparator = System.getProperty("file.separator");
            String userDir = System.getProperty("user.dir");

            if (!userDir.startsWith(fileSeparator)) {
                userDir = fileSeparator + userDir;
            }
            configURL = "file:" + fileSeparator + fileSeparator + userDir
                    + fileSeparator + "uci.config";

            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("Default-configURL:" + configURL);
        }

        URL url = new URL(configURL);
        // The bytes are decoded with the JVM default charset, because the InputStreamReader is
        // given none.
        BufferedReader rdr = new BufferedReader(new InputStreamReader(url
                .openStream()));

        String rdbuff;
        // Only lines whose very first character is '*' are dropped as comments. A line with '*'
        // after leading spaces, or a line made only of spaces, is kept and reaches the section
        // loader.
        while ((rdbuff = rdr.readLine()) != null) {
            //Exclude empty lines and comments
            if (rdbuff.length() > 0) {
                String first = rdbuff.substring(0, 1); //get first character of the String
                if (first.equals("*")) //Check if this is comment
                    continue;
            }
            else
                continue;
            cfgVct.addElement(rdbuff);
        }
        rdr.close();

        return cfgVct;
    }

    /**
     * Turns a built-in table into a properties object by writing each entry as its own line into a
     * byte buffer and passing the result to UniJDBCProperties.load, the same loader used for file
     * sections. Table entries therefore use the same "KEY =value" line form as the file. A new,
     * non-null object is returned on every call, and an empty table gives an empty set.
     */
    private UniJDBCProperties loadDefaultProperties(String[] opts)
            throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ByteArrayInputStream bin = null;
        UniJDBCProperties props = null;

        for (int i = 0; i < opts.length; i++) {
            String dftOst = opts[i];
            // The byte count passed is the string's character count, so table entries must stay
            // one byte per character in the default charset.
            bout.write(dftOst.getBytes(), 0, dftOst.length());
            bout.write("\n".getBytes(), 0, 1);
        }

        bin = new ByteArrayInputStream(bout.toByteArray());
        props = new UniJDBCProperties();
        props.load(bin);

        return props;
    }

    /**
     * Returns null when no line contains the header. Otherwise it returns a set built from the
     * lines between the header and the next line whose trimmed text starts with '<' or '['.
     * Example: for the lines "<MYDS>", "HOST =h1" and "[UNIVERSE]", the section "<MYDS>" collects
     * only "HOST =h1". A header followed directly by another header gives an empty, non-null set.
     */
    private UniJDBCProperties loadSectionProperties(Vector cfgVct, String section)
            throws IOException, SQLException {
        // Load <section> section of configuration
        String line;
        int idx;
        ByteArrayOutputStream bout = null;
        ByteArrayInputStream bin = null;
        UniJDBCProperties props = null;

        for (Enumeration e = cfgVct.elements(); e.hasMoreElements();) {
            line = (String) e.nextElement();
            // The outer scan goes on after a section ends, and a later line containing the header
            // starts a fresh buffer, so the last matching occurrence is the one returned. The
            // header line that ended the inner loop has already been consumed and is not itself
            // tested against the section name.
            if ((idx = line.indexOf(section)) != -1) {
                // Ok, we found section
                bout = new ByteArrayOutputStream();
                for (; e.hasMoreElements();) {
                    line = (String) e.nextElement();
                    // the next section header ends this one
                    if (line.trim().startsWith("<") || line.trim().startsWith("[")) {
                        break;
                    }
                    else {
                        bout.write(line.getBytes());
                        bout.write("\n".getBytes(), 0, 1);
                    }
                }

            }
        }

        // bout stays null only when the header never matched; callers use that to tell a missing
        // section from an empty one.
        if (bout != null) {
            bin = new ByteArrayInputStream(bout.toByteArray());
            props = new UniJDBCProperties();
            props.load(bin);
        }

        return props;
    }

    /**
     * Copies each option present in props into its typed field and leaves the fields of absent
     * keys untouched, which is what lets callers layer several sets. Numeric options are parsed
     * without catching, so text such as "abc", or "40000" for a short field, escapes as
     * NumberFormatException. Only DBMSTYPE and NETWORK are turned into SQLExceptions. The YES/NO
     * options compare case-insensitively and treat any other text as false.
     */
    private void applyCfg(UniJDBCProperties props) throws SQLException {
        String param;

        // maxchar
        // usage:
        // specifies the max length of a C,B,@ field
        param = props.getProperty(OPT_MAXCHAR); //null means not set
        if (param != null) {
            maxChar = Short.parseShort(param);
        }

        // maxvarchar
        // usage:
        // specifies the max length of a D field
        param = props.getProperty(OPT_MAXVARCHAR); //null means not set
        if (param != null) {
            maxVarChar = Short.parseShort(param);
        }

        //maxlongvarchar
        // usage:
        // specifies the max length of a M field
        param = props.getProperty(OPT_MAXLONGVARCHAR); //null means not set
        if (param != null) {
            // Parsed as a long, so this limit may exceed the short range that bounds MAXCHAR and
            // MAXVARCHAR.
            maxLongVarChar = Long.parseLong(param);
        }

        // smintprec
        // usage:
        // specifies the display length of a small integer (16 bit)
        param = props.getProperty(OPT_SMINTPREC); //null means not set
        if (param != null) {
            smIntPrec = Short.parseShort(param);
        }

        // intprec
        // usage:
        // specifies the display length of an integer (32 bit)
        param = props.getProperty(OPT_INTPREC); //null means not set
        if (param != null) {
            intPrec = Short.parseShort(param);
        }

        //bigintprec
        // usage:
        // specifies the display length of a long integer (64 bit)
        param = props.getProperty(OPT_BIGINTPREC); //null means not set
        if (param != null) {
            // bigIntPrec is a long field but goes through parseInt, so only values within the int
            // range are accepted.
            bigIntPrec = Integer.parseInt(param);
        }

        // floatprec
        // usage:
        // specifies the display length of a float
        param = props.getProperty(OPT_FLOATPREC); //null means not set
        if (param != null) {
            floatPrec = Short.parseShort(param);
        }

        // realprec
        // usage:
        // specifies the display length of a real
        param = props.getProperty(OPT_REALPREC); //null means not set
        if (param != null) {
            realPrec = Short.parseShort(param);
        }

        // dblprec
        // usage:
        // specifies the display length of a double
        param = props.getProperty(OPT_DBLPREC); //null means not set
        if (param != null) {
            dblPrec = Short.parseShort(param);
        }

        // dateprec
        // usage:
        // specifies the display length of a date
        param = props.getProperty(OPT_DATEPREC); //null means not set
        if (param != null) {
            datePrec = Short.parseShort(param);
        }

        //datefetch
        // usage:
        // specifies the value to be fetched for resultset.getDate(..)
        // 10 -> yyyy-mm-dd
        // 8 -> yyyymmdd

        param = props.getProperty(OPT_DATEFETCH); //null means not set
        if (param != null) {
            dateFetch = Short.parseShort(param);
        }

        //maxfetchcols
        // maximum number of simultaneous open columns - not enforced

        param = props.getProperty(OPT_MAXFETCHCOLS); //null means not set
        if (param != null) {
            maxFetchCols = Integer.parseInt(param);
        }

        //maxfetchbuff
        // maximum fetch buffer size - not enforced

        param = props.getProperty(OPT_MAXFETCHBUFF); //null means not set
        if (param != null) {
            maxFetchBuff = Integer.parseInt(param);
        }

        //dateform
        //a string pattern like the month field of UniVerse TIME function 
        // ie: D2-YMD[2|4|,4|MONTHS]

        param = props.getProperty(OPT_DATEFORM); //null means not set
        if (param != null)
            dateForm = param;

        // precision
        // usage
        // Yes if UDT engine knows the max length of char fields
        param = props.getProperty(OPT_PRECISION);
        if (param != null) {
            // Example: "yes" and "Yes" upper-case to "YES" and set true, while "Y" or "true" set
            // false.
            if (param.toUpperCase().equals("YES")) {
                knowPrecision = true;
            }
            else {
                knowPrecision = false;
            }
        }

        // scale
        // usage
        // Yes if UDT engine knows the max scale of decimal fields
        param = props.getProperty(OPT_SCALE);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowScale = true;
            }
            else {
                knowScale = false;
            }
        }

        // txstart
        // usage
        // Defines procedure to be executed at the beginning of a transaction.
        param = props.getProperty(OPT_TXSTART);
        if (param != null) {
            // "NONE" is matched exactly and clears the procedure name; any other text, including
            // "none", is stored as the name. The generic table sets all three to NONE, so they are
            // null on both paths unless a set applied later names a procedure.
            if (param.equals("NONE")) {
                txStart = null;
            }
            else {
                txStart = param;
            }
        }

        // txroll
        // usage
        // Defines procedure to be executed at the rollback of a transaction.
        param = props.getProperty(OPT_TXROLL);
        if (param != null) {
            if (param.equals("NONE")) {
                txRoll = null;
            }
            else {
                txRoll = param;
            }
        }

        // txcommit
        // usage
        // Defines procedure to be executed at the commit of a transaction.
        param = props.getProperty(OPT_TXCOMMIT);
        if (param != null) {
            if (param.equals("NONE")) {
                txCommit = null;
            }
            else {
                txCommit = param;
            }
        }

        // nullable
        // usage
        // Yes if UDT engine knows if fields can assume NULL value
        param = props.getProperty(OPT_NULLABLE);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowNullable = true;
            }
            else {
                knowNullable = false;
            }
        }

        // dspsize
        // usage
        // Yes if UDT engine knows correct value for display size metedata
        param = props.getProperty(OPT_DSPSIZE);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowDspSize = true;
            }
            else {
                knowDspSize = false;
            }
        }

        // unsigned
        // usage
        // Yes if UDT engine knows correct value for unsigned metadata
        param = props.getProperty(OPT_UNSIGNED);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowUnsigned = true;
            }
            else {
                knowUnsigned = false;
            }
        }

        // money
        // usage
        // Yes if UDT engine knows correct value for money metedata
        param = props.getProperty(OPT_MONEY);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowMoney = true;
            }
            else {
                knowMoney = false;
            }
        }

        // update
        // usage
        // Yes if UDT engine knows if resultset is updatable
        param = props.getProperty(OPT_UPDATE);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowUpdate = true;
            }
            else {
                knowUpdate = false;
            }
        }

        // autoinc
        // usage
        // Yes if metadata are correct
        param = props.getProperty(OPT_AUTOINC);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowAutoInc = true;
            }
            else {
                knowAutoInc = false;
            }
        }

        // case
        // usage
        // Yes if UDT engine knows correct value for case sensitivity metedata
        param = props.getProperty(OPT_CASE);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowCase = true;
            }
            else {
                knowCase = false;
            }
        }

        // search
        // usage
        // Yes if UDT engine knows correct value for searchability metedata
        param = props.getProperty(OPT_SEARCH);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowSearch = true;
            }
            else {
                knowSearch = false;
            }
        }

        // typename
        // usage
        // Yes if UDT engine knows correct value for field type name
        param = props.getProperty(OPT_TYPENAME);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                knowTypeName = true;
            }
            else {
                knowTypeName = false;
            }
        }

        // txbehaviour

        param = props.getProperty(OPT_TXBEHAVIOR);
        if (param != null) {
            // Accepts "1" as well as YES. The generic table's "0" gives false, and either DBMS
            // table's "1" then gives true.
            if (param.toUpperCase().equals("YES") || param.equals("1")) {
                txBehavior = true;
            }
            else {
                txBehavior = false;
            }
        }

        // usetgitx
        // usage
        // Yes if getTransactionIsolation is to reflect TGI transaction mode
        param = props.getProperty(OPT_USETGITX);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                useTgiTx = true;
            }
            else {
                useTgiTx = false;
            }
        }

        // markername
        // usage
        // Yes if client provided data has to be decorated

        param = props.getProperty(OPT_MARKERNAME);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                markerName = true;
            }
            else {
                markerName = false;
            }
        }

        // descb4exec
        // usage: if "YES" executes the server side proc required to
        //        reset query

        param = props.getProperty(OPT_DESCB4EXEC);
        if (param != null) {
            if (param.toUpperCase().equals("YES")) {
                descB4Exec = true;
            }
            else {
                descB4Exec = false;
            }
        }

        //dbmstype 
        // usage : if "UNIVERSE" interprets sql using UniVerse syntax
        //         if "UNIDATA"  interprets sql using Unidata syntax

        param = props.getProperty(OPT_DBMSTYPE);
        // Case-sensitive, so "universe" is rejected. The field is assigned before the check, but
        // the SS_ILL_CFG_OPTION exception propagates out of the constructor, so no caller ever
        // gets the object.
        if (param != null) {
            this.dbmsType = param;
            if (!dbmsType.equals("UNIVERSE") && !dbmsType.equals("UNIDATA")) {
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_ILL_CFG_OPTION);
            }
        }

        //network
        // usage
        // at the moment only TCPIP is supported ...
        // anything else fails

        param = props.getProperty(OPT_NETWTYPE);
        // Accepted case-insensitively and stored in the fixed form, so "tcp/ip" becomes "TCP/IP";
        // anything else throws SS_BAD_NET.
        if (param != null) {
            if (!param.toUpperCase().equals("TCP/IP")) {
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_BAD_NET);
            }
            else {
                this.network = "TCP/IP";
            }
        }

        //host
        // usage
        // specifies host name to connect to

        param = props.getProperty(OPT_HOST);
        // Any set containing HOST replaces the host chosen earlier, including the one the host
        // path stored before applying the tables.
        if (param != null) {
            this.hostName = param;
        }

        //serivice 
        // usage 
        // specifies the service to invoke on reomte host

        param = props.getProperty(OPT_SERVICE);
        if (param != null) {
            this.service = param;
        }

        //eodcode
        // usage
        // code to identify ODBC end of data
        // must be integer numeric

        param = props.getProperty(OPT_EODCODE);
        // Parsed as an int; the two DBMS tables differ only in this key, "UNIDATA" keeping -1.
        if (param != null) {
            eodCode = Integer.parseInt(param);
        }

        //nlsmap
        param = props.getProperty(OPT_NLSMAP);
        // When no set has supplied NLSMAP yet, the first call without the key fills NLSMap with
        // the JVM default encoding name, read from a throwaway reader over a one-byte array. A set
        // applied later that names NLSMAP still overrides it; on the host path the default NLS
        // table always does.
        if (param != null) {
            this.NLSMap = param;
        }
        else if (this.NLSMap.length() == 0) {
            // nothing set so far: use the JVM default encoding
            byte dummyBuffer[] = new byte[1];
            InputStream inst = new ByteArrayInputStream(dummyBuffer);
            InputStreamReader rd = new InputStreamReader(inst);
            this.NLSMap = rd.getEncoding();
            // Closing failures are ignored, since the encoding name has already been read.
            try {
                rd.close();
                inst.close();
            }
            catch (Exception ex) {
            }
        }

        //nlslocale
        param = props.getProperty(OPT_NLSLOCALE);
        // NLSLOCALE fills all five locale fields at once. The individual keys are checked after
        // it, so within one set they win. Example: NLSLOCALE=X together with NLSLCTIME=Y leaves Y
        // in NLSLCTime and X in the other four.
        if (param != null) {
            this.NLSLCTime = param;
            this.NLSLCNumeric = param;
            this.NLSLCCtype = param;
            this.NLSLCCollate = param;
            this.NLSLCMonetary = param;
        }
        else if (this.NLSLCTime.length() == 0) {
            //nothing set so far: use default locale found in JVM
            Locale currLocale = Locale.getDefault();
            // With no locale setting so far, each field gets only the country code of the JVM
            // default locale, such as "US" for en_US. A locale without a country gives "", so this
            // fallback runs again on the next call.
            this.NLSLCTime = currLocale.getCountry();
            this.NLSLCNumeric = currLocale.getCountry();
            this.NLSLCCtype = currLocale.getCountry();
            this.NLSLCCollate = currLocale.getCountry();
            this.NLSLCMonetary = currLocale.getCountry();
        }

        //nlslctime
        param = props.getProperty(OPT_NLSLC_TIME);
        if (param != null) {
            this.NLSLCTime = param;
        }

        //nlslcnumeric
        param = props.getProperty(OPT_NLSLC_NUMERIC);
        if (param != null) {
            this.NLSLCNumeric = param;
        }

        //nlslcmonetary
        param = props.getProperty(OPT_NLSLC_MONETARY);
        if (param != null) {
            this.NLSLCMonetary = param;
        }

        //nlslcctype
        param = props.getProperty(OPT_NLSLC_CTYPE);
        if (param != null) {
            this.NLSLCCtype = param;
        }

        //nlslccollate
        param = props.getProperty(OPT_NLSLC_COLLATE);
        if (param != null) {
            this.NLSLCCollate = param;
        }

        //account
        param = props.getProperty(OPT_ACCOUNT);
        // Can replace the account value the constructor read from the properties.
        if (param != null) {
            this.accountPath = param;
        }

        //username
        param = props.getProperty(OPT_USERNAME);
        // userName is assigned only here, so it is set only if some applied set contains USERNAME.
        if (param != null) {
            this.userName = param;
        }
    }

    /**
     * Connection target fields are filled by the constructor, then by the chosen path, then by
     * applyCfg, each step overwriting the earlier ones.
     */
    protected String hostName = null;
    /**
     * Kept when port or proxyport is absent or not a number.
     */
    protected int hostPort = 31438;
    protected String proxyHost = null;
    protected int proxyPort = 31448;
    protected String proxyToken = null;
    protected String service = null;
    protected String network = null;
    protected String dbmsType = null;

    protected String userName = null;
    protected String password = null;
    protected String accountPath = null;

    /**
     * Start empty; the constructor then assigns both from walletid and walletpass.
     */
    protected String walletid = "";
    protected String walletpass = "";
    
    // SSL parameters
    protected String keystore = null;
    protected String keystorePwd = null;
    protected String truststore = null;
    protected String cipherSuites = null;
    protected boolean sslFlag = false;
    
    /**
     * isToUDT is true only after a "UNIDATA" configuration; nlson, nlslcmode and isNF1 change only
     * on the host path.
     */
    boolean isToUDT = false;
    boolean euroEnabled = false;
    int nlson = 0;
    int nlslcmode = 0;
    int isNF1 = UniJDBCTokens.SQL_1NF_MODE_OFF;

    int txNestLevel;
    /**
     * Both levels are always assigned the same value at the end of the constructor.
     */
    int procIsoLevel;
    int actIsoLevel;

    /**
     * An empty string means "not yet set": applyCfg replaces these with JVM-derived values the
     * first time a set lacks the matching key.
     */
    protected String NLSMap = "";
    protected String NLSLCTime = "";
    protected String NLSLCNumeric = "";
    protected String NLSLCMonetary = "";
    protected String NLSLCCtype = "";
    protected String NLSLCCollate = "";

    /**
     * Stays -1 unless a non-empty eurocode property is given.
     */
    protected int euroCode = -1;

    protected String ud72_columnLabel = "";

    boolean emptyNull;
    boolean autoCommit;
    boolean odbcPrecision;
    boolean truncRound;
    boolean sendTround;
    boolean sconTime;
    boolean sconNumeric;
    boolean sconMonetary;
    boolean sconCtype;
    boolean sconCollate;
    boolean scondateprec;
    boolean scondateform;

    // error translation map
    UniJDBCProperties errorMap = null;

    int maxFetchBuff;
    int maxFetchCols;

    //configurable parameters
    short maxChar;
    /**
     * The short fields hold -32768 to 32767, so larger option values fail to parse in applyCfg;
     * maxLongVarChar and bigIntPrec are longs.
     */
    short maxVarChar;
    long maxLongVarChar;
    short smIntPrec;
    short intPrec;
    short floatPrec;
    short realPrec;
    short dblPrec;
    long bigIntPrec;
    short datePrec;
    short dateFetch;

    /**
     * Each holds a procedure name, or null when its option is NONE.
     */
    String txStart;
    String txRoll;
    String txCommit;

    String dateForm;
    int eodCode;

    /**
     * Both DBMS tables set every know flag to YES except knowAutoInc, while the generic table sets
     * all of them to NO except knowPrecision.
     */
    boolean knowPrecision;
    boolean knowNullable;
    boolean knowScale;
    boolean knowDspSize;
    boolean knowUnsigned;
    boolean knowMoney;
    boolean knowUpdate;
    boolean knowAutoInc;
    boolean knowCase;
    boolean knowSearch;
    boolean knowTypeName;
    boolean markerName;
    /**
     * Starts true, and the generic table also sets DESCB4EXEC to YES.
     */
    boolean descB4Exec = true;
    boolean useTgiTx;
    boolean txBehavior;

    //Configuration option keys
    public static String OPT_MAXCHAR = "MAXCHAR";

    /**
     * Each constant is a key that applyCfg passes to getProperty; a table entry or a file line
     * must use this spelling to set the matching field.
     */
    public static String OPT_MAXVARCHAR = "MAXVARCHAR";

    public static String OPT_SMINTPREC = "SMINTPREC";

    public static String OPT_INTPREC = "INTPREC";

    public static String OPT_FLOATPREC = "FLOATPREC";

    public static String OPT_DBLPREC = "DBLPREC";

    public static String OPT_DBMSTYPE = "DBMSTYPE";

    public static String OPT_DATEFORM = "DATEFORM";

    public static String OPT_PRECISION = "PRECISION";

    public static String OPT_SCALE = "SCALE";

    public static String OPT_NULLABLE = "NULLABLE";

    public static String OPT_DSPSIZE = "DSPSIZE";

    public static String OPT_UNSIGNED = "UNSIGNED";

    public static String OPT_MONEY = "MONEY";

    public static String OPT_UPDATE = "UPDATE";

    public static String OPT_AUTOINC = "AUTOINC";

    public static String OPT_CASE = "CASE";

    public static String OPT_SEARCH = "SEARCH";

    public static String OPT_TYPENAME = "TYPENAME";

    public static String OPT_MARKERNAME = "MARKERNAME";

    public static String OPT_TXSTART = "TXSTART";

    public static String OPT_TXROLL = "TXROLL";

    public static String OPT_TXCOMMIT = "TXCOMMIT";

    public static String OPT_DESCB4EXEC = "DESCB4EXEC";

    public static String OPT_EODCODE = "EODCODE";

    public static String OPT_DATEPREC = "DATEPREC";
    public static String OPT_REALPREC = "REALPREC";
    public static String OPT_USETGITX = "USETGITX";
    public static String OPT_TXBEHAVIOR = "TXBEHAVIOR";
    public static String OPT_DATEFETCH = "DATEFETCH";
    public static String OPT_MAXFETCHBUFF = "MAXFETCHBUFF";
    public static String OPT_MAXFETCHCOLS = "MAXFETCHCOLS";
    public static String OPT_MAXLONGVARCHAR = "MAXLONGVARCHAR";
    public static String OPT_BIGINTPREC = "BIGINTPREC";

    public static String OPT_NLSMAP = "NLSMAP";
    public static String OPT_NLSLOCALE = "NLSLOCALE";
    public static String OPT_NLSLC_TIME = "NLSLCTIME";
    public static String OPT_NLSLC_NUMERIC = "NLSLCNUMERIC";
    public static String OPT_NLSLC_MONETARY = "NLSLCMONETARY";
    public static String OPT_NLSLC_CTYPE = "NLSLCCTYPE";
    public static String OPT_NLSLC_COLLATE = "NLSLCCOLLATE";
    
    public static String OPT_ACCOUNT = "ACCOUNT";
    public static String OPT_USERNAME = "USERNAME";

    /**
     * The NETWORK key; applyCfg accepts only TCP/IP in any letter case.
     */
    public static String OPT_NETWTYPE = "NETWORK";

    public static String OPT_TCPIP = "TCP/IP";

    public static String OPT_HOST = "HOST";

    public static String OPT_SERVICE = "SERVICE";

    public static String OPT_LAN = "LAN";

    public static String LOCALHOSTNAME = "localhost";
    public static String LOCALHOSTADDR = "127.0.0.1";

    /**
     * mProps is the source of the constructor's direct lookups and the last set applied on either
     * configuration path.
     */
    private UniJDBCProperties mProps;
    private UniJDBCConnection mConnection;
    private UniJDBCTrace mTrace;
    private UniJDBCMsgFactory mMsgFactory;
    private String mConfigURL;

    /**
     * The base layer on both paths. Keys that a DBMS table repeats, such as DATEFORM, EODCODE and
     * TXBEHAVIOR, are replaced by that table's values.
     */
    private final static String[] GENERICopts = { "MAXCHAR =255",
            "MAXVARCHAR =255", "MAXLONGVARCHAR =4096", "SMINTPREC =5",
            "INTPREC =10", "BIGINTPREC =20", "FLOATPREC =15", "REALPREC =7",
            "DBLPREC =15", "DATEFORM =D2", "PRECISION =YES", "SCALE =NO",
            "NULLABLE =NO", "DSPSIZE =NO", "UNSIGNED =NO", "MONEY =NO",
            "UPDATE =NO", "AUTOINC =NO", "CASE =NO", "SEARCH =NO",
            "TYPENAME =NO", "MARKERNAME =NO", "TXSTART =NONE",
            "TXROLL =NONE", "TXCOMMIT =NONE", "TXBEHAVIOR =0", "USETGITX =YES",
            "DESCB4EXEC =YES", "EODCODE =-1", "DATEPREC =10", "DATEFETCH =10", };

    /**
     * Applied after GENERICopts when dbmsType is "UNIVERSE"; it adds the fetch limits, which the
     * generic table lacks.
     */
    private final static String[] UNIVERSEopts = {
            "MAXFETCHBUFF =8192", "MAXFETCHCOLS =400",
            "DATEFORM =D-YMD[4,2,2]",
            "EODCODE =930115", "PRECISION =YES", "SCALE =YES", "NULLABLE =YES",
            "DSPSIZE =YES", "UNSIGNED =YES", "MONEY =YES", "UPDATE =YES",
            "AUTOINC =NO", "CASE =YES", "SEARCH =YES", "TXBEHAVIOR =1",
            "TYPENAME =YES" 
            };
    // UniVerse default error translation map
    private final static String[] UNIVERSEerrormap = {
            "08001 =930129",
            "08004 =930133",
            "08004 =930127",
            "08004 =930137",
            "21S01 =950059",
            "21S02 =950415",
            "21S02 =950417",
            "22005 =950043",
            "22005 =950121",
            "22005 =950122",
            "22005 =950169",
            "22005 =950617",
            "23000 =923012",
            "23000 =923013",
            "23000 =950136",
            "23000 =950568",
            "23000 =950645",
            "40000 =040065",
            "40000 =909046",
            "40000 =950604",
            "40001 =930157",
            "40001 =950251",
            "40001 =950259",
            "40001 =950260",
            "40001 =950261",
            "42000 =001397",
            "42000 =001422",
            "42000 =001423",
            "42000 =001424",
            "42000 =020142",
            "42000 =036010",
            "42000 =950072",
            "42000 =950076",
            "42000 =950078",
            "42000 =950131",
            "42000 =950303",
            "42000 =950304",
            "42000 =950305",
            "42000 =950306",
            "42000 =950338",
            "42000 =950343",
            "42000 =950350",
            "42000 =950352",
            "42000 =950361",
            "42000 =950362",
            "42000 =950365",
            "42000 =950391",
            "42000 =950392",
            "42000 =950393",
            "42000 =950394",
            "42000 =950395",
            "42000 =950398",
            "42000 =950405",
            "42000 =950406",
            "42000 =950407",
            "42000 =950408",
            "42000 =950409",
            "42000 =950534",
            "42000 =950538",
            "42000 =950539",
            "42000 =950540",
            "42000 =950541",
            "42000 =950546",
            "42000 =950548",
            "42000 =950563",
            "42000 =950588",
            "42000 =950590",
            "42000 =950607",
            "42000 =950609",
            "S0001 =950458",
            "S0001 =950459",
            "S0001 =950528",
            "S0001 =950529",
            "S0002 =950311",
            "S0002 =950313",
            "S0002 =950316",
            "S0002 =950390",
            "S0002 =950455",
            "S0002 =950545",
            "S0002 =950596",
            "S0002 =950597",
            "S0002 =950598",
            "S0002 =950599",
            "S0021 =950416",
            "S0021 =950570",
            "S0022 =950418",
            "S0022 =950425",
            "S0022 =950428",
            "S0022 =950522",
            "S0022 =950523",
            "S1008 =50003",
            "S0011 =950663",
            "S0012 =950664",
            "S0022 =950667",
            "IA000 =950051"
        };
    /**
     * Same keys and values as UNIVERSEopts except EODCODE, used when dbmsType is "UNIDATA".
     */
    private final static String[] UNIDATAopts = {
            "MAXFETCHBUFF =8192", "MAXFETCHCOLS =400",
            "DATEFORM =D-YMD[4,2,2]",
            "EODCODE =-1", "PRECISION =YES",
            "SCALE =YES", "NULLABLE =YES", "DSPSIZE =YES", "UNSIGNED =YES",
            "MONEY =YES", "UPDATE =YES", "AUTOINC =NO", "CASE =YES",
            "SEARCH =YES", "TXBEHAVIOR =1", "TYPENAME =YES" };
    // Default UniData NLS settings
    private final static String[] UNIDATA_DefaultNLS = {
            "NLSMAP =WIN:1252",                      
            "NLSLCTIME =WIN:0409",
            "NLSLCNUMERIC =WIN:0409",
            "NLSLCMONETARY =WIN:0409",
            "NLSLCCTYPE =WIN:0409",
            "NLSLCCOLLATE =WIN:0409", };

    /**
     * Same entries as UNIDATA_DefaultNLS; on the host path it is applied after the "UNIVERSE"
     * table to set the map and all five locale fields.
     */
    private final static String[] UNIVERSE_DefaultNLS = {
            "NLSMAP =WIN:1252",                      
            "NLSLCTIME =WIN:0409",
            "NLSLCNUMERIC =WIN:0409",
            "NLSLCMONETARY =WIN:0409",
            "NLSLCCTYPE =WIN:0409",
            "NLSLCCOLLATE =WIN:0409", };

}
