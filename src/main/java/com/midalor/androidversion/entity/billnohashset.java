/*
 * Wraps a single string, biln, in a Serializable bean that is read and written through its getter
 * and setter.
 */
package com.midalor.androidversion.entity;

import java.io.Serializable;

public class billnohashset implements Serializable{
	private String biln;

	public String getBiln() {
		return biln;
	}

	public void setBiln(String biln) {
		this.biln = biln;
	}


}
