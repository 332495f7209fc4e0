/*
 * Decodes a Base64 string, XORs its bytes with the nonce's UTF-8 bytes repeated end to end, and
 * reads the result as UTF-8 text.
 */
package com.syridex.picbook.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reads the book of get_book: Base64, each byte XOR-ed in turn with the bytes of the nonce, then
 * UTF-8 JSON.
 */
public class BookDecoder {

    public static String decode(String encoded, String nonce) {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        byte[] key = nonce.getBytes(Charset.forName("UTF-8"));
        for (int i = 0; i < bytes.length; i++) {
            // The key repeats by index modulo its length: with a 4-byte nonce, byte 5 is XOR-ed
            // with key byte 1.
            bytes[i] ^= key[i % key.length];
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
