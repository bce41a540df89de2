/*
 * Builds SQLException and SQLWarning objects from numeric message ids. The text comes from a
 * locale-specific resource bundle and the SQLSTATE from a shared bundle, both keyed by the id's
 * decimal string. The id also becomes the vendor code, so createException(id) carries the message
 * text, the SQLSTATE and the id together.
 */
package com.rs.u2.jdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class UniJDBCMsgFactory
	{
	private static String MESSAGE_PROPERTY = "com.rs.u2.jdbc.UniJDBCErrorMessage";
	private static String SQLSTATE_PROPERTY = "com.rs.u2.jdbc.UniJDBCSQLState";
	private ResourceBundle mMessageResource;
	/**
	 * Loaded once per class; if this bundle is missing, the class fails to initialize.
	 */
	private static ResourceBundle mStateResource = ResourceBundle.getBundle(SQLSTATE_PROPERTY);
	private Locale mLocale;

	public UniJDBCMsgFactory()
		{

		mMessageResource = ResourceBundle.getBundle(MESSAGE_PROPERTY);
		mLocale = null; //default locale
		}

	public UniJDBCMsgFactory(Locale locale)
		{

		// Any failure to load the localized bundle falls back to the default one and records a
		// null locale.
		try  	//this part is for internationalization
			{
			if (locale != null)
				mMessageResource = ResourceBundle.getBundle(MESSAGE_PROPERTY, locale);
			else	// null locale, then use default
				mMessageResource = ResourceBundle.getBundle(MESSAGE_PROPERTY);
			mLocale = locale;
			}
		catch (Exception e) //if given invalid locale
			{
			mMessageResource = ResourceBundle.getBundle(MESSAGE_PROPERTY);
			mLocale = null; // using default locale
			}
		}

	public Locale getLocale()
		{

		return mLocale;
		}

	private String getLocalString(int id)
		{

		String idStr = new Integer(id).toString();
		try
			{
			return mMessageResource.getString(idStr);
			}
		catch (Throwable e)
			{
			// A missing key yields placeholder text containing the id instead of an exception.
			return "'" + id + "':unable to localize the message.";
			}
		}

	private String getSQLState(int id)
		{

		String idStr = new Integer(id).toString();
		try
			{
			return mStateResource.getString(idStr);
			}
		catch (Throwable e)
			{
			// Ids without a mapped SQLSTATE get "10000".
			return "10000";
			}
		}

	public SQLException createException(String reason, String SQLState, int vendorCode)
		{

		return new SQLException(reason, SQLState, vendorCode);
		}

	public SQLException createException(int id)
		{

		String message = getLocalString(id);
		String SQLState = getSQLState(id);
		return new SQLException(message, SQLState, id);
		}

	public SQLException createException(int id, Exception e)
		{

		String errorMsg = getLocalString(id);
		// String concatenation writes "null" when the cause has no message.
		String message = errorMsg + ":" + e.getMessage();
		String SQLState = getSQLState(id);
		return new SQLException(message, SQLState, id);
		}

	public SQLException createException(int id, String queryString)
		{
		// The given text replaces the bundle message, though the SQLSTATE is still looked up by
		// id.
		String message = queryString;
		String SQLState = getSQLState(id);
		return new SQLException(message, SQLState, id);

		}

	public SQLException createException(int id, Object[] args)
		{

		// The bundle text is a MessageFormat pattern whose {0}, {1} placeholders take args in
		// order; single quotes in it act as escapes.
		MessageFormat formatter = new MessageFormat(getLocalString(id));
		String message = formatter.format(args);
		String SQLState = getSQLState(id);
		return new SQLException(message, SQLState, id);

		}

	public SQLWarning createWarning(String reason)
		{
		return new SQLWarning(reason);
		}

	public SQLWarning createWarning(int id)
		{

		String message = getLocalString(id);
		String SQLState = getSQLState(id);
		return new SQLWarning(message, SQLState, id);
		}

	public SQLWarning createWarning(String reason, String SQLState, int vendorCode)
		{

		return new SQLWarning(reason, SQLState, vendorCode);
		}

	public SQLWarning createWarning(int id, Exception e)
		{

		String errorMsg = getLocalString(id);
		String message = errorMsg + ":" + e.getMessage();
		String SQLState = getSQLState(id);
		return new SQLWarning(message, SQLState, id);
		}

	public SQLWarning createWarning(int id, Object[] args)
		{

		MessageFormat formatter = new MessageFormat(getLocalString(id));
		String message = formatter.format(args);
		String SQLState = getSQLState(id);
		return new SQLWarning(message, SQLState, id);
		}

	}
