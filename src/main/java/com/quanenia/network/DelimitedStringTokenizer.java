package com.quanenia.network;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Breaks a string into tokens.
 * <p>
 * Characters in <code>delimiters</code> separate tokens and are skipped.
 * Each character in <code>extraDelimiters</code> also ends a token and is
 * returned as a token of its own.
 * <p>
 * If <code>returnDelimiters</code> is <code>true</code>, empty tokens are
 * additionally returned around delimiters.
 */
public class DelimitedStringTokenizer implements Enumeration {

    // The string to tokenize.
    protected String text;

    // The text's length.
    protected int textLength;

    // The current position in the string to tokenize, or -1 at the end.
    protected int currentPosition;

    // True when the last step stopped at a delimiter; such a token
    // is returned as an empty string.
    protected boolean atDelimiter;

    // The maximum value of a delimiter character.
    protected char maxDelimiterChar;

    // Position at which the delimiters were set; reset to 0 by setText.
    protected int maxPosition;

    // Main delimiter characters; these are skipped.
    protected String delimiters;

    // Extra delimiter characters; each one is also returned as a token.
    protected String extraDelimiters;

    // If true, empty tokens are also returned at delimiters.
    protected boolean returnDelimiters;

    // Cached number of remaining tokens, or negative if not known.
    // countTokens recomputes the current number of tokens and sets the cache.
    protected int tokenCount;


    /**
     * Constructs a string tokenizer for the specified string. The
     * characters in the <code>delimiters</code> argument are the set of
     * delimiters for separating tokens.
     *
     * @param str   a string to be parsed.
     * @param delim the delimiters.
     */
    public DelimitedStringTokenizer(String str, String delim) {
        this(str, delim, null);
    }


    /**
     * Constructs a string tokenizer for the specified string. The
     * characters in the <code>delimiters</code> argument are the set of
     * main delimiters for separating tokens. The characters in the
     * <code>extraDelimiters</code> argument also separate tokens and are
     * returned as tokens themselves.
     *
     * @param str             a string to be parsed.
     * @param delimiters      the delimiters.
     * @param extraDelimiters the extra delimiters.
     */
    public DelimitedStringTokenizer(String str, String delimiters, String extraDelimiters) {
        this(str, delimiters, extraDelimiters, false);
    }

    /**
     * Constructs a string tokenizer for the specified string. The
     * characters in the <code>delimiters</code> argument are the set of
     * main delimiters for separating tokens. The characters in the
     * <code>extraDelimiters</code> argument also separate tokens and are
     * returned as tokens themselves.
     *
     * @param str              a string to be parsed.
     * @param delimiters       the delimiters.
     * @param extraDelimiters  the extra delimiters.
     * @param returnDelimiters whether empty tokens are returned at delimiters.
     */
    public DelimitedStringTokenizer(String str, String delimiters, String extraDelimiters,
                                    boolean returnDelimiters) {
        setDelimiters(delimiters, extraDelimiters);
        setText(str);
        setReturnDelimiters(returnDelimiters);
    }

    /*
     * Finds the next delimiter from the given index forward, or -1 if there is none.
     */
    private int findDelimiter(int fromIndex) {
        int index = -1;
        for (index = fromIndex; index < textLength; index++) {
            char ch = text.charAt(index);
            if (ch <= maxDelimiterChar && ((delimiters != null && delimiters.indexOf(ch) != -1) || (extraDelimiters != null && extraDelimiters.indexOf(ch) != -1))) {
                break;
            }
        }
        return ((index == textLength) ? -1 : index);
    }

    /*
     * Sets the delimiters and initializes current search position.
     */
    private void setDelimiters(String delimiters, String extraDelimiters) {
        this.delimiters = delimiters;
        this.extraDelimiters = extraDelimiters;
        maxPosition = (currentPosition != -1) ? currentPosition : textLength;
        maxDelimiterChar = 0;
        for (int i = 0; delimiters != null && i < delimiters.length(); i++) {
            if (maxDelimiterChar < delimiters.charAt(i)) {
                maxDelimiterChar = delimiters.charAt(i);
            }
        }
        for (int i = 0; extraDelimiters != null && i < extraDelimiters.length(); i++) {
            if (maxDelimiterChar < extraDelimiters.charAt(i)) {
                maxDelimiterChar = extraDelimiters.charAt(i);
            }
        }
        tokenCount = -1;
    }

    /*
     * Advances the current position by one step. Returns true when the step ends a token.
     */
    private boolean advance() {

        // Needed when return delimiters.
        if (returnDelimiters && !atDelimiter &&
                ((maxPosition == currentPosition) || (currentPosition == -1 && textLength == maxPosition))) {
            if (textLength == maxPosition) {
                atDelimiter = true;
                return true;
            }
            char ch = text.charAt(currentPosition);
            if ((ch <= maxDelimiterChar && delimiters != null && delimiters.indexOf(ch) != -1) ||
                    (extraDelimiters != null && extraDelimiters.indexOf(ch) != -1)) {
                atDelimiter = true;
                return true;
            }
        }

        // If not the end of the string.
        if (currentPosition != -1) {
            char chc = text.charAt(currentPosition);

            // Check return delimiters.
            if (returnDelimiters && !atDelimiter && currentPosition > maxPosition) {
                char chp = text.charAt(currentPosition - 1);
                if (chc <= maxDelimiterChar && chp <= maxDelimiterChar &&
                        ((delimiters != null && delimiters.indexOf(chc) != -1) ||
                                (extraDelimiters != null && extraDelimiters.indexOf(chc) != -1)) &&
                        ((delimiters != null && delimiters.indexOf(chp) != -1) ||
                                (extraDelimiters != null && extraDelimiters.indexOf(chp) != -1))) {
                    atDelimiter = true;
                    return true;
                }
            }

            // Position of the next delimiter after the current one.
            int lastPosition;

            // Look ahead from the current position if not the last char.
            if (currentPosition < textLength - 1)
                lastPosition = findDelimiter(currentPosition + 1);
            else
                lastPosition = -1;

            // Skip the current delimiter.
            if (chc <= maxDelimiterChar && ((delimiters != null &&
                    delimiters.indexOf(chc) != -1) ||
                    (extraDelimiters != null &&
                            extraDelimiters.indexOf(chc) != -1))) {

                // If extra delimiters.
                if (extraDelimiters != null && extraDelimiters.indexOf(chc) != -1) {
                    // We will not return yet again at the delimiter.
                    atDelimiter = false;

                    // The extra delimiter itself is returned as a token.
                    currentPosition = (currentPosition < textLength - 1) ? currentPosition + 1 : -1;
                    return true;
                }

                // We will not return yet again at the delimiter.
                atDelimiter = false;

                // Continue looking for more regular delimiters.
                currentPosition = (currentPosition < textLength - 1) ? currentPosition + 1 : -1;
                return false;
            }

            // IS something to return.
            currentPosition = lastPosition;
            atDelimiter = false;
            return true;
        }

        if (returnDelimiters && !atDelimiter && textLength > 0) {
            char ch = text.charAt(textLength - 1);
            if ((ch <= maxDelimiterChar && delimiters != null && delimiters.indexOf(ch) != -1) ||
                    (extraDelimiters != null && extraDelimiters.indexOf(ch) != -1)) {
                atDelimiter = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Sets or resets the string to tokenize.
     * Starts again at the beginning of the new string, using the same delimiters.
     *
     * @param str a string to be parsed.
     */
    public void setText(String str) {
        if (str == null) throw new NullPointerException();
        text = str;
        textLength = str.length();
        atDelimiter = false;
        currentPosition = (textLength > 0) ? 0 : -1;
        maxPosition = 0;
        tokenCount = -1;
    }

    /**
     * Sets or resets the return delimiters flag.
     *
     * @param returnDelim the flag value.
     */
    public void setReturnDelimiters(boolean returnDelim) {
        tokenCount = -1;
        returnDelimiters = returnDelim;
    }

    /**
     * Tests if there are more tokens available from this tokenizer's string.
     * If this method returns <tt>true</tt>, then a subsequent call to
     * <tt>nextToken</tt> will successfully return a token.
     *
     * @return <code>true</code> if and only if there is at least one token
     * in the string after the current position; <code>false</code>
     * otherwise.
     */
    public boolean hasMoreTokens() {
        if (tokenCount == 0) return false;
        if (tokenCount > 0) return true;

        // Save initial position.
        int lastPosition = currentPosition;
        boolean lastAtDelimiter = atDelimiter;

        // currentPosition is modified to next token.
        while (true) {
            int lastCurrentPosition = currentPosition;
            boolean lastDelimitingReturned = atDelimiter;
            boolean token = advance();
            if (currentPosition == lastCurrentPosition && atDelimiter == lastDelimitingReturned) {
                currentPosition = lastPosition;
                atDelimiter = lastAtDelimiter;
                return false;
            }
            if (token) {
                // Restore initial position.
                currentPosition = lastPosition;
                atDelimiter = lastAtDelimiter;
                return true;
            }
        }
    }

    /**
     * Returns the next token from this string tokenizer.
     *
     * @return the next token from this string tokenizer.
     * @exception java.util.NoSuchElementException  if there are no more tokens in this
     *                                              tokenizer's string.
     */
    public String nextToken() {
        // currentPosition is modified to next token.
        while (true) {

            // Update saved position.
            int lastPosition = currentPosition;
            boolean lastAtDelimiter = atDelimiter;

            boolean token = advance();
            if (currentPosition == lastPosition && atDelimiter == lastAtDelimiter) {
                throw new NoSuchElementException();
            }
            if (token) {
                tokenCount--;
                if (atDelimiter) return "";
                return text.substring(lastPosition, ((currentPosition != -1) ? currentPosition : textLength));
            }
        }
    }

    /**
     * Calculates the number of times that this tokenizer's
     * <code>nextToken</code> method can be called before it generates an
     * exception. The current position is not advanced.
     *
     * @return the number of tokens remaining in the string.
     */
    public int countTokens() {
        if (tokenCount >= 0) {

            return tokenCount;
        }

        int count = 0;

        // Save initial position.
        int lastPosition = currentPosition;
        boolean lastAtDelimiter = atDelimiter;

        // currentPosition modified to next token.
        while (true) {
            int lastCurrentPosition = currentPosition;
            boolean lastDelimitingReturned = atDelimiter;

            boolean token = advance();
            if (currentPosition == lastCurrentPosition && atDelimiter == lastDelimitingReturned) {
                currentPosition = lastPosition;
                atDelimiter = lastAtDelimiter;
                tokenCount = count;
                return count;
            }
            if (token) count++;
        }
    }


    /**
     * Returns all the remaining tokens as a string array.
     */
    public String[] allTokens() {
        String[] tokens = new String[countTokens()];
        for (int i = 0; hasMoreTokens(); i++)
            tokens[i] = nextToken();
        return tokens;
    }


    /**
     * Returns the same value as the <code>hasMoreTokens</code>
     * method. It exists so that this class can be used as
     * substitute for a <code>Enumeration</code> with
     * <code>String</code> elements.
     *
     * @return that the same value as the <code>hasMoreTokens</code>
     * method.
     */
    @Override
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    /**
     * Returns the same value as the <code>nextToken</code> method.
     * It exists so that this class can be used as a substitute
     * for a <code>Enumeration</code> with <code>String</code>
     * elements.
     *
     * @return the next token in the string.
     * @exception java.util.NoSuchElementException if there are no more tokens in this
     *                                              tokenizer's string.
     */
    @Override
    public Object nextElement() {
        return nextToken();
    }

}
