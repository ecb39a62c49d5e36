/*
 * Turns a trimmed field value into the text form that a modifier keyword selects. The forms are
 * case changes, word capitalization, numbers and amounts spelled out in Spanish, dates written in
 * words, and digits grouped with dots. transform dispatches to the helpers, and the number and
 * date paths both end in convertNumberToWords, which builds words recursively from three constant
 * lookup tables. Every member is static, and the tables are the only shared state.
 */
package com.weltatro.escrituras.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

public class TextTransformer {

    /**
     * Indexed directly by value for 0 to 29, because these Spanish forms are single words. Index 0
     * is never read, because zero and round tens return earlier. The unit 1 reads "un", so 31
     * becomes "treinta y un".
     */
    private static final String[] UNIDADES = {
        "", "un", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve", "diez",
        "once", "doce", "trece", "catorce", "quince", "dieciséis", "diecisiete", "dieciocho", "diecinueve", "veinte",
        "veintiuno", "veintidós", "veintitrés", "veinticuatro", "veinticinco", "veintiséis", "veintisiete", "veintiocho", "veintinueve"
    };

    /**
     * Entries 0 to 2 stay empty because every value below 30 is taken from UNIDADES instead.
     */
    private static final String[] DECENAS = {
        "", "", "", "treinta", "cuarenta", "cincuenta", "sesenta", "setenta", "ochenta", "noventa"
    };

    /**
     * Index 1 is "ciento"; exactly 100 is handled separately as "cien".
     */
    private static final String[] CENTENAS = {
        "", "ciento", "doscientos", "trescientos", "cuatrocientos", "quinientos", "seiscientos", "setecientos",
        "ochocientos", "novecientos"
    };

    /**
     * A null value gives an empty string. A blank or unrecognised modifier gives the trimmed value
     * unchanged. Matching ignores case and surrounding spaces, and each option has a Spanish and
     * an English alias.
     */
    public static String transform(String value, String modifier) {
        if (value == null) return "";
        String trimmedValue = value.trim();
        
        if (modifier == null || modifier.trim().isEmpty()) return trimmedValue;

        switch (modifier.trim().toLowerCase()) {
            case "upper":
            case "mayusculas":
                return trimmedValue.toUpperCase();
            case "lower":
            case "minusculas":
                return trimmedValue.toLowerCase();
            case "capitalize":
            case "capital":
                return capitalizeWords(trimmedValue);
            case "letras":
                return numeroALetras(trimmedValue, false);
            case "moneda":
            case "currency":
                return numeroALetras(trimmedValue, true);
            case "extenso":
            case "fecha":
                return fechaAExtenso(trimmedValue);
            case "puntos":
            case "dni":
                return formatPuntos(trimmedValue);
            default:
                return trimmedValue;
        }
    }

    /**
     * Splitting on runs of whitespace collapses them to single spaces and lowercases the rest of
     * each word, so "jUAN   pérez" becomes "Juan Pérez". Empty tokens produced by leading
     * whitespace are skipped.
     */
    public static String capitalizeWords(String str) {
        if (str.isEmpty()) return str;
        String[] words = str.toLowerCase().split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                  .append(word.substring(1))
                  .append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Every non-digit is dropped, a minus sign included. German grouping then puts dots between
     * thousands, so "12345678" becomes "12.345.678". Text with no digits, or with too many digits
     * for a long, comes back unchanged.
     */
    public static String formatPuntos(String str) {
        String clean = str.replaceAll("[^0-9]", "");
        if (clean.isEmpty()) return str;
        try {
            long number = Long.parseLong(clean);
            return String.format(Locale.GERMAN, "%,d", number);
        } catch (NumberFormatException e) {
            return str;
        }
    }

    /**
     * Example: "2024-03-21" gives "veintiuno de", then the Spanish month name, then "de dos mil
     * veinticuatro". Text that matches no pattern is returned as given.
     */
    public static String fechaAExtenso(String strDate) {
        LocalDate date = parseLocalDate(strDate);
        if (date == null) return strDate;

        String dia = convertNumberToWords(date.getDayOfMonth());
        if (date.getDayOfMonth() == 1) {
            dia = "primero"; // En español se prefiere "primero" a "uno" para fechas
        }
        
        String mes = date.format(DateTimeFormatter.ofPattern("MMMM", new Locale("es", "ES")));
        String anio = convertNumberToWords(date.getYear());
        
        return String.format("%s de %s de %s", dia, mes, anio);
    }

    private static LocalDate parseLocalDate(String strDate) {
        // The patterns are tried in order and the first full match wins. For example, "5/3/2024"
        // fails "dd/MM/yyyy" and is then read by "d/M/yyyy".
        String[] patterns = {"yyyy-MM-dd", "dd/MM/yyyy", "d/M/yyyy", "dd-MM-yyyy", "yyyy/MM/dd"};
        for (String pattern : patterns) {
            try {
                return LocalDate.parse(strDate, DateTimeFormatter.ofPattern(pattern));
            } catch (DateTimeParseException e) {
                // Try next
            }
        }
        return null;
    }

    /**
     * Example: "1.000,50" as currency is normalised to "1000.50" and becomes "un mil pesos con
     * cincuenta centavos". If parsing fails, the original input is returned.
     */
    public static String numeroALetras(String input, boolean esMoneda) {
        // Limpieza inicial: quitar símbolos de moneda y espacios
        String cleanInput = input.replace("$", "").replace(" ", "").trim();
        
        // Heurística para decidir coma vs punto:
        // Si tiene ambos, el último es el decimal. Si solo coma, es decimal. Si solo punto, es decimal.
        
        if (cleanInput.contains(",") && cleanInput.contains(".")) {
            // Caso complejo: 1.000,50 o 1,000.50
            if (cleanInput.lastIndexOf(',') > cleanInput.lastIndexOf('.')) {
                // 1.000,50 -> Europeo/Latino
                cleanInput = cleanInput.replace(".", "").replace(",", ".");
            } else {
                // 1,000.50 -> Americano
                cleanInput = cleanInput.replace(",", "");
            }
        } else if (cleanInput.contains(",")) {
            // Solo coma: 10,50 -> decimal
            cleanInput = cleanInput.replace(",", ".");
        }
        // Solo punto: 10.50 -> decimal (mantenemos)
        
        try {
            BigDecimal bd = new BigDecimal(cleanInput);
            
            long entero = bd.longValue();
            // Only the first two decimals count, and they are truncated, so 1.999 gives 99
            // centavos. abs keeps the centavos positive, while the sign stays with the integer
            // part.
            int centavos = bd.remainder(BigDecimal.ONE).movePointRight(2).abs().intValue();
            
            String letrasEntero = convertNumberToWords(entero);
            if (entero == 100) letrasEntero = "cien";
            if (entero == 0) letrasEntero = "cero";
            
            StringBuilder resultado = new StringBuilder(letrasEntero);
            
            if (esMoneda) {
                // The singular "peso" is used only when the integer part is exactly one.
                resultado.append(entero == 1 ? " peso" : " pesos");
                if (centavos > 0) {
                    String letrasCentavos = convertNumberToWords(centavos);
                    resultado.append(" con ").append(letrasCentavos).append(centavos == 1 ? " centavo" : " centavos");
                }
            } else if (centavos > 0) {
                // Without currency, the fraction is still read as hundredths, so "10.5" becomes
                // "diez con cincuenta".
                resultado.append(" con ").append(convertNumberToWords(centavos));
            }
            
            return resultado.toString();
            
        } catch (Exception e) {
            return input;
        }
    }

    /**
     * Works by range, recursing on the quotient and the remainder. Example: 2024 splits into 2
     * thousands, giving "dos mil", and 24, giving "veinticuatro". A count of exactly one thousand
     * or one million reads "un mil" or "un millón".
     */
    public static String convertNumberToWords(long number) {
        if (number == 0) return "cero";
        if (number < 0) return "menos " + convertNumberToWords(Math.abs(number));

        if (number < 30) {
            return UNIDADES[(int)number];
        }
        if (number < 100) {
            int dec = (int)(number / 10);
            int uni = (int)(number % 10);
            if (uni == 0) return DECENAS[dec];
            // Example: 45 splits into tens 4 and units 5, giving "cuarenta y cinco".
            return DECENAS[dec] + " y " + UNIDADES[uni];
        }
        if (number < 1000) {
            int cent = (int)(number / 100);
            long resto = number % 100;
            if (number == 100) return "cien"; // Regla de "cien" vs "ciento"
            if (resto == 0) return CENTENAS[cent];
            return CENTENAS[cent] + " " + convertNumberToWords(resto);
        }
        if (number < 1000000) {
            long miles = number / 1000;
            long resto = number % 1000;
            String strMiles = (miles == 1) ? "un mil" : convertNumberToWords(miles) + " mil";
            if (resto == 0) return strMiles;
            return strMiles + " " + convertNumberToWords(resto);
        }
        // The millions count can reach 999999, so 1000000000 gives "un mil millones". Values of a
        // trillion or more fall through and are returned as digits.
        if (number < 1000000000000L) {
            long millones = number / 1000000;
            long resto = number % 1000000;
            String strMillones = (millones == 1) ? "un millón" : convertNumberToWords(millones) + " millones";
            if (resto == 0) return strMillones;
            return strMillones + " " + convertNumberToWords(resto);
        }
        return String.valueOf(number); // Números muy grandes fallback
    }
}
