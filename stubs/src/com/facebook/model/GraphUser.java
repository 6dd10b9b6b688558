// Stands in for the Facebook SDK's GraphUser: the signed-in user's id and name.
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}
