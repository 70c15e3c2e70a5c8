/*
 * Declares an annotation type with no elements in this package.
 */
package cpg.fragments;

public @interface Nullable {

}
