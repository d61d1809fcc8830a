package com.ixbetec.studease.util;

public class AppConstants {
	// root of the school's web service; here the stand-in in stubs/ on this machine
	public static final String BASE_URL_COM = "http://127.0.0.1:8080/";
}
