/*
 * Prints fixed build details to standard output: driver version, compiling JDK, build date and
 * build platform. No arguments are read.
 */
package com.rs.u2.jdbc;

public class checkJDBCVersion {

	public static void main(String[] args) {

		System.out.println("Rocket Software U2 JDBC Version:2.161.0");
		System.out.println("Compiler JDK Version:java version 1.6.0_45 Java(TM) SE Runtime Environment (build 1.6.0_45-b06) Java HotSpot(TM) Client VM (build 20.45-b01, mixed mode, sharing)");
		System.out.println("Created Date:Wed Sep 14 10:10:57 MDT 2016");
		System.out.println("Platform:Windows_NT buildhost.example 6 01 586");
	}

}
