/*
 * Declares an empty public class with no fields or methods.
 */
package com.bi;

public class DomConverter {

}
