/*
 * Turns a string into a word made of syllable fragments, deterministic for a given input. The
 * first fragment is picked by the input's length; the sum of its char codes then rotates the
 * digits of the fixed seed, and eight decimal slices of that rotated number each pick one more
 * fragment. Example: "a" gives "eld", then shift 8 turns "593475034" into 459347503, whose
 * remainder mod 33 is 10, so "amn" comes next.
 */
package com.galberio.crypt;

/**
 * Sig cripto
 */
public class Crypt {

    static long seed = 593475034;
    static String[] fragments
            = new String[]{"el", "eld", "tir", "nef", "eth",
        "ith", "tal", "ral", "ort", "thul",
        "amn", "sol", "shael", "dol", "hel",
        "io", "lum", "ko", "fal", "lem",
        "pul", "um", "mal", "ist", "gul",
        "vex", "ohm", "lo", "sur", "ber",
        "jah", "cham", "zod"};

    public static String crypt(String clear) {
        String crypt = fragments[clear.length() % fragments.length];
        String seedText = seed + "";
        long seedX;
        int shift = 1;
        char c[] = clear.toCharArray();
        for (int i = 0; i < c.length; i++) {
            shift += c[i];
        }

        // Keeps the rotation in 0 to 9, which fits the nine digits of the seed text, so both
        // substring calls stay in range.
        shift %= 10;
        String subsEnd = seedText.substring(0, shift);
        String subsStart = seedText.substring(shift, seedText.length());
        seedText = subsStart + subsEnd;
        // A rotation that puts the seed's 0 first drops that digit here: shift 6 gives
        // "034593475", which parses to 34593475.
        seedX = Long.parseLong(seedText);
        crypt += fragments[(int) (seedX % fragments.length)];
        crypt += fragments[(int) ((seedX / 100) % fragments.length)];
        crypt += fragments[(int) ((seedX / 1000) % fragments.length)];
        crypt += fragments[(int) ((seedX / 10000) % fragments.length)];
        crypt += fragments[(int) ((seedX / 100000) % fragments.length)];
        crypt += fragments[(int) ((seedX / 1000000) % fragments.length)];
        crypt += fragments[(int) ((seedX / 10000000) % fragments.length)];
        crypt += fragments[(int) ((seedX / 100000000) % fragments.length)];
        return crypt;
    }

}
