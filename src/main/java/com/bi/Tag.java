/*
 * Stack that ignores an element equal to one it already holds, both on push, which then returns
 * null, and on indexed add.
 */
package com.bi;

import java.util.Stack;

public class Tag<E> extends Stack<E> {

	private static final long serialVersionUID = -4252206388331045786L;

	@Override
	public E push(E object) {
		for(E x : this){
    		if(x.equals(object)){
    			return null;
    		}
    	}
		return super.push(object);
	}
	
	@Override
	public void add(int location, E object) {
		for(E x : this){
    		if(x.equals(object)){
    			return;
    		}
    	}
		super.add(location, object);
	}
}
