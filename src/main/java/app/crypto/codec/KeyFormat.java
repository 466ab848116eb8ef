/*
 * EncodedKey treats CLASSIC on its own and the other two alike.
 */
package app.crypto.codec;

public enum KeyFormat {
		CLASSIC,
		CIRCUMZENITHAL,
		COMPRESSED
}
