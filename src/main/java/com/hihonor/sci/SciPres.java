/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.hihonor.sci;

public class SciPres {

}
