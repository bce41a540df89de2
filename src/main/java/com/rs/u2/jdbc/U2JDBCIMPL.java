/*
 * Declares an empty public interface with no methods, so implementing it adds only a type.
 */
package com.rs.u2.jdbc;

public interface U2JDBCIMPL
{
}
