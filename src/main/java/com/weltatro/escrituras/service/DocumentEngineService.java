package com.weltatro.escrituras.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class DocumentEngineService {

    // Patrón Regex para detectar etiquetas como ${VARIABLE}
    private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\{([A-ZA-z0-9_]+)\\}");

    /**
     * Recorre una plantilla .docx y extrae todas las variables únicas dentro de ${ }
     * sin importar en qué tabla, celda o párrafo estén ocultas.
     */
    public Set<String> extraerVariablesDePlantilla(File plantillaDocx) throws IOException {
        Set<String> variables = new LinkedHashSet<>();

        try (InputStream is = new FileInputStream(plantillaDocx);
             XWPFDocument doc = new XWPFDocument(is)) {

            // 1. Buscar en Párrafos normales
            for (XWPFParagraph p : doc.getParagraphs()) {
                extraerVariablesDeTexto(p.getText(), variables);
            }

            // 2. Buscar en Tablas (Portadas, identificaciones, etc.)
            for (XWPFTable table : doc.getTables()) {
                for (XWPFTableRow row : table.getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        for (XWPFParagraph p : cell.getParagraphs()) {
                            extraerVariablesDeTexto(p.getText(), variables);
                        }
                    }
                }
            }
        }
        return variables;
    }

    private void extraerVariablesDeTexto(String texto, Set<String> variables) {
        Matcher matcher = VARIABLE_PATTERN.matcher(texto);
        while (matcher.find()) {
            variables.add(matcher.group(1));
        }
    }

    /**
     * Recibe la plantilla original y el mapa con los datos llenos por el abogado
     * y genera la escritura final en el archivo de salida.
     */
    public void generarEscritura(File plantillaDocx, Map<String, String> valores, File archivoSalida) throws IOException {
        try (InputStream is = new FileInputStream(plantillaDocx);
             XWPFDocument doc = new XWPFDocument(is);
             OutputStream os = new FileOutputStream(archivoSalida)) {

            // Procesar párrafos afectados
            for (XWPFParagraph p : doc.getParagraphs()) {
                reemplazarVariablesEnParrafo(p, valores);
            }

            // Procesar tablas completas
            for (XWPFTable table : doc.getTables()) {
                for (XWPFTableRow row : table.getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        for (XWPFParagraph p : cell.getParagraphs()) {
                            reemplazarVariablesEnParrafo(p, valores);
                        }
                    }
                }
            }

            // Guardar el documento final
            doc.write(os);
        }
    }

    private void reemplazarVariablesEnParrafo(XWPFParagraph paragraph, Map<String, String> valores) {
        // En Word, una misma palabra puede estar dividida en múltiples "Runs" (bloques de manejo de texto).
        // Para evitar fallos al cambiar palabras, concatenamos temporalmente todo el párrafo.
        String textoParrafo = paragraph.getText();
        if (textoParrafo == null || !textoParrafo.contains("${")) return;

        for (Map.Entry<String, String> entry : valores.entrySet()) {
            String key = "${" + entry.getKey() + "}";
            String val = (entry.getValue() != null) ? entry.getValue() : "";

            if (textoParrafo.contains(key)) {
                List<XWPFRun> runs = paragraph.getRuns();
                if (runs != null && !runs.isEmpty()) {
                    String fullText = paragraph.getParagraphText();
                    fullText = fullText.replace(key, val);

                    // Limpiamos los runs sobrantes dejando solo el primero
                    for (int i = runs.size() - 1; i > 0; i--) {
                        paragraph.removeRun(i);
                    }

                    // Asignamos el texto corregido al primer run, conservando su formato
                    XWPFRun firstRun = runs.get(0);
                    firstRun.setText(fullText, 0);
                    textoParrafo = fullText;
                }
            }
        }
    }
}
