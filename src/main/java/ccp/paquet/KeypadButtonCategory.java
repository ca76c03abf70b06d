/*
 * Category values used by KeypadAdapter to choose each key's colours.
 */
package ccp.paquet;

public enum KeypadButtonCategory {
	MEMORYBUFFER, NUMBER, OPERATOR, DUMMY, CLEAR, RESULT, OTHER    	
}
