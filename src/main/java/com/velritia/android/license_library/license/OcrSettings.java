package com.velritia.android.license_library.license;

import android.os.Environment;

import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

/**
 * Klasa ocr-settings
 * Klasa stanowiąca zbiór konfigurowalnych parametrów.
 */
public class OcrSettings {

    /**
     * Białe lista rozszerzeń czytanych plików
     */
    public static final String[] WHITE_LIST_EXTENSIONS = {
            new String(new byte[]{}),
            new String(new byte[]{}),
            new String(new byte[]{})
    };

    public static final String BASE_DIR = System.getProperty(new String(new byte[]{})) + File.separator;

    /**
     * Ścieżka do katalogu roboczego.
     */
    public static String WORKING_DIR = Environment.getExternalStorageDirectory().getPath();

    /**
     * Mapa wartości znaków OCR
     */
    private static final Map<Character, Integer> char2num;

    static {
        Character[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', '?', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', '?', 'L',
                'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', '?', 'V', 'W', 'X', 'Y', 'Z'};

        Map<Character, Integer> temp = new Hashtable<>();
        Integer i = 0;
        for(Character c : chars ) {
            temp.put(c, i++);
        }

        char2num = Collections.unmodifiableMap(temp);
    }

    /**
     * Sprawdza, czy suma kontrolna równa się ostatniej cyfrze kodu.
     * @param code ciąg cyfr do sprawdzenia
     * @return prawda/fałsz, jesli dany ciąg cyfr jest wiarygodny lub błędny.
     */
    public static boolean checkDigit(String code) {
        try {
            if(code != null && code.length() == 11) {
                char[] temp = code.substring(0, 10).toCharArray();
                Character checkDigit = code.charAt(10);

                Integer 
                    a = 0,
                    b = 0;

                for(char c : temp) {
                    Integer val = char2num.get(c);
                    if(val != null)
                        a+= val * (1 << b++);
                    else
                        throw new Exception();
                }

                return (a % 11 % 10 == char2num.get(checkDigit));
            }
            else
                return false;
        }
        catch (Exception e) {
            return false;
        }
    }
}
