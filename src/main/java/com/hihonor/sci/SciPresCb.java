/*
 * Declares an empty public class; it adds no fields or methods.
 */
package com.hihonor.sci;

public class SciPresCb {
}
