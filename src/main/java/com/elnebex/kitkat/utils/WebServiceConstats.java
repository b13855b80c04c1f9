/*
 * Exposes the string "id" as the shared constant BREAKER_ID.
 */
package com.elnebex.kitkat.utils;

public class WebServiceConstats {


	public static final  String BREAKER_ID	=	"id";

}
