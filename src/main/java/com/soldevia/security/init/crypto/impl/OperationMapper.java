/*
 * Maps opcode digits to operation names and names to letters, and rewrites a digit string so that
 * a repeated digit is replaced by one that is still free. The uniqueChars field builds up across
 * calls to buildUniqueKey. A second call on the same instance therefore appends to the first
 * call's output and checks against it. StringGeneratorImpl creates a new mapper for each string.
 */
package com.soldevia.security.init.crypto.impl;

import java.util.HashMap;

public class OperationMapper {

	private String DIGITS = "0123456789";

	/**
	 * Field initializers run in declaration order at construction, and the keys of codeToOp are
	 * autoboxed Integers.
	 */
	private HashMap codeToOp = buildCodeToOpMap();
	private HashMap opToCode = buildOpToCodeMap();

	private String uniqueChars = "";

	private HashMap buildCodeToOpMap() {

		HashMap codeToOpMap = new HashMap();
		codeToOpMap.put(0, "ADD");
		codeToOpMap.put(1, "SUB");
		codeToOpMap.put(2, "MOD");
		codeToOpMap.put(3, "DIV");
		codeToOpMap.put(4, "MUL");
		codeToOpMap.put(5, "SHIFTLEFT");
		codeToOpMap.put(6, "SHIFTRIGHT");
		codeToOpMap.put(7, "AND");
		codeToOpMap.put(8, "OR");
		codeToOpMap.put(9, "SUM");
		return codeToOpMap;
	}

	private HashMap buildOpToCodeMap() {

		HashMap OpToCodeMap = new HashMap();
		OpToCodeMap.put("ADD", "A");
		OpToCodeMap.put("SUB", "B");
		OpToCodeMap.put("MOD", "C");
		OpToCodeMap.put("DIV", "D");
		OpToCodeMap.put("MUL", "E");
		OpToCodeMap.put("SHIFTLEFT", "F");
		OpToCodeMap.put("SHIFTRIGHT", "G");
		OpToCodeMap.put("AND", "H");
		OpToCodeMap.put("OR", "I");
		OpToCodeMap.put("SUM", "J");

		return OpToCodeMap;
	}

	// first digit that is neither dup, nor in code, nor already collected
	private String findUnusedDigit(String code, String dup) {
		String unusedDigit = "";
		for (int i = 0; i < DIGITS.length(); i++) {

			String search = DIGITS.charAt(i) + "";
			search = search.trim();

			// A candidate must differ from the repeated digit and must not appear anywhere in the
			// input string.
			if (!search.equals(dup) && !code.contains(search)) {
				unusedDigit = search;
				// A digit that was already emitted is skipped and the scan continues. If no digit
				// qualifies, the empty string is returned, so the output gets shorter.
				if (uniqueChars.contains(unusedDigit)) {
					unusedDigit = "";
					continue;
				}

				break;
			}
		}

		return unusedDigit;
	}

	public String getOpName(int i) {
		// Returns null for a value outside 0 to 9.
		return (String) codeToOp.get(i);
	}

	public String getOpCode(String opName) {
		// Returns null for a name that is not in the table.
		return (String) opToCode.get(opName);
	}

	public String buildUniqueKey(String code) {

		for (int i = 0; i < code.length(); i++) {
			String currentDigit = String.valueOf(code.charAt(i));
			currentDigit = currentDigit.trim();

			// A digit not yet emitted is kept and a repeat is replaced. Example: for "112" the
			// second 1 becomes 0, because 0 is absent from the input and unused, and 2 is kept,
			// which gives "102".
			if (!uniqueChars.isEmpty() && uniqueChars.contains(currentDigit)) {

				String unusedDigit = findUnusedDigit(code, currentDigit);
				uniqueChars += unusedDigit;
			} else {

				uniqueChars += currentDigit;
			}
		}

		// Returns the whole accumulated string, including output from earlier calls on this
		// instance.
		return uniqueChars;
	}
}
