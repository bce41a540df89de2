package com.rs.u2.jdbc;

/**
 * A parameter descriptor; all of its behaviour comes from
 * UniJDBCParaMarker.
 */
public class UniJDBCParameter extends UniJDBCParaMarker
{

} // UniJDBCParameter.
