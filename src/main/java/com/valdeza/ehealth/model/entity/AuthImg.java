/*
 * Holds two image path strings, pathA and pathB, with no behaviour.
 */
package com.valdeza.ehealth.model.entity;

public class AuthImg {
	public String pathA;
	public String pathB;
}
