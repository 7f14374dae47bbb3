/*
 * Produces numeric codes of six digits drawn from SecureRandom through one lazily created shared
 * instance. Each digit is drawn independently from 0 to 9, so leading zeros occur, as in "042917".
 */
package eltabex.txjiapu;

import java.security.SecureRandom;
import java.util.Random;

public class RandomCodeGenerator {

    private static final char[] DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    private int codeLength = 6;
    private Random random = new SecureRandom();

    private static RandomCodeGenerator instance;

    public static RandomCodeGenerator getInstance() {
        if(instance == null) {
            instance = new RandomCodeGenerator();
        }
        return instance;
    }

    private String buildRandomDigits() {
        StringBuilder sb = new StringBuilder();
        // Each pass appends one uniformly chosen digit, so the code has codeLength characters.
        for(int i = 0; i < codeLength; i++) {
            sb.append(DIGITS[random.nextInt(DIGITS.length)]);
        }
        return sb.toString();
    }

    public String generateCode() {
        return buildRandomDigits();
    }

}
