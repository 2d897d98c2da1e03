/*
 * Declares six integer operations: a three-argument mod, two two-argument reduce methods and three
 * three-argument combine methods.
 */
package com.soldevia.security.arith;

/**
 * Arithmetic operations on integers.
 */
public interface Arithmetic {

	public int mod(int a, int b, int n);

	public int reduceA(int e0, int e1);

	public int reduceB(int e0, int e1);

	public int combineA(int a, int b, int c);

	public int combineB(int a, int b, int c);

	public int combineC(int a, int b, int c);
}
