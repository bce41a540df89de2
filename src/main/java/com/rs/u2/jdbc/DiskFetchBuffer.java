package com.rs.u2.jdbc;

import java.io.Serializable;

/**
 * Value object holding the header and data bytes of a fetched record
 */
class DiskFetchBuffer implements Serializable
{
	/**
	 * Both arrays are public and start as null until assigned.
	 */
	public byte [] mHeader;
	public byte [] mData;
}
