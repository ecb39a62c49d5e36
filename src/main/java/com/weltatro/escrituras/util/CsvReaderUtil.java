package com.weltatro.escrituras.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsvReaderUtil {

    /**
     * Lee un archivo CSV y retorna una lista de registros representados como mapas.
     * Cada mapa contiene pares (Encabezado, Valor).
     * Soporta delimitadores coma (,) y punto y coma (;).
     */
    public static List<Map<String, String>> leerCsvComoRegistros(File archivoCsv) throws IOException {
        List<Map<String, String>> registros = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(archivoCsv))) {
            String lineaEncabezados = br.readLine();
            if (lineaEncabezados == null) return registros;

            // Detectar delimitador automáticamente
            String separador = lineaEncabezados.contains(";") ? ";" : ",";

            // Extraer y limpiar los nombres de las columnas (headers)
            String[] encabezados = lineaEncabezados.split(separador);
            for (int i = 0; i < encabezados.length; i++) {
                // Limpiar espacios y comillas de los extremos de los headers
                encabezados[i] = encabezados[i].trim().replaceAll("^\"|\"$", "");
            }

            String linea;
            while ((linea = br.readLine()) != null) {
                if (linea.trim().isEmpty()) continue;

                // Separar columnas (no respeta separadores dentro de comillas)
                String[] valores = linea.split(separador, -1);
                Map<String, String> registroFila = new HashMap<>();

                for (int i = 0; i < encabezados.length && i < valores.length; i++) {
                    String valor = valores[i].trim().replaceAll("^\"|\"$", "");
                    registroFila.put(encabezados[i], valor);
                }
                registros.add(registroFila);
            }
        }
        return registros;
    }
}
