/*
 * Fills .docx templates: it lists the placeholder and condition names a template uses, and writes
 * filled copies for one value map or for each row of a batch. Every fill reopens the template from
 * disk and resolves ${#if VAR} ... ${/if} blocks in a paragraph list before substituting in that
 * list. It then replaces ${VAR} and ${VAR:MODIFIER} tags with values passed through
 * TextTransformer, first run by run and then over joined runs, because Word may split one tag
 * across several runs. The package-level tag helpers are shared with ConditionalBlockProcessor.
 */
package com.weltatro.escrituras.service;

import com.weltatro.escrituras.util.TextTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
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

public class DocumentProcessor {

    // Regex: Captura la variable y, opcionalmente, el transformador después de los dos puntos
    private static final Pattern PATRON_VARIABLE = Pattern.compile("\\$\\{([A-Za-z0-9_]+)(?::([A-Za-z0-9_]+))?\\}");
    /**
     * Condition names allow only uppercase letters, digits and underscores, so ${#if lower} is
     * neither listed nor evaluated and stays in the text.
     */
    private static final Pattern PATRON_IF_START = Pattern.compile("\\$\\{#if\\s+([A-Z0-9_]+)\\}");
    private static final Pattern PATRON_IF_END = Pattern.compile("\\$\\{/if\\}");

    /**
     * Returns names in first-seen order, body paragraphs before table cells, with condition names
     * mixed in with value names and duplicates kept once. A read or parse failure is only logged,
     * and whatever was gathered before it, possibly nothing, is returned.
     */
    public Set<String> extraerVariables(File archivoDocx) {
        Set<String> variables = new LinkedHashSet<>();
        try (FileInputStream fis = new FileInputStream(archivoDocx);
             XWPFDocument document = new XWPFDocument(fis)) {
            for (XWPFParagraph p : document.getParagraphs()) {
                extraerPatrones(p.getText(), variables);
                extraerPatronesIf(p.getText(), variables);
            }
            for (XWPFTable t : document.getTables()) {
                for (XWPFTableRow r : t.getRows()) {
                    for (XWPFTableCell c : r.getTableCells()) {
                        for (XWPFParagraph p : c.getParagraphs()) {
                            extraerPatrones(p.getText(), variables);
                            extraerPatronesIf(p.getText(), variables);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("❌ Error al extraer variables de la plantilla: " + e.getMessage());
        }
        return variables;
    }

    private void extraerPatrones(String texto, Set<String> destino) {
        if (texto == null) return;
        Matcher matcher = PATRON_VARIABLE.matcher(texto);
        while (matcher.find()) {
            // Seguimos rellenando el formulario solo con el nombre base (ej: NOMBRE_COMPRADOR)
            destino.add(matcher.group(1));
        }
    }

    private void extraerPatronesIf(String texto, Set<String> destino) {
        if (texto == null) return;
        Matcher matcher = PATRON_IF_START.matcher(texto);
        while (matcher.find()) {
            destino.add(matcher.group(1));
        }
    }

    /**
     * Returns true after writing the filled copy, or false after logging any exception from
     * reading, processing or writing.
     */
    public boolean procesarYGuardar(File archivoOrigen, File archivoDestino, Map<String, String> valores) {
        try (FileInputStream fis = new FileInputStream(archivoOrigen);
             XWPFDocument document = new XWPFDocument(fis)) {

            // Body paragraphs and each cell's paragraphs are separate lists, so a block cannot
            // span from the body into a table or across cells.
            procesarBloquesCondicionales(document.getParagraphs(), valores);
            for (XWPFTable t : document.getTables()) {
                for (XWPFTableRow r : t.getRows()) {
                    for (XWPFTableCell c : r.getTableCells()) {
                        procesarBloquesCondicionales(c.getParagraphs(), valores);
                    }
                }
            }

            reemplazarEnParrafos(document.getParagraphs(), valores);
            for (XWPFTable t : document.getTables()) {
                for (XWPFTableRow r : t.getRows()) {
                    for (XWPFTableCell c : r.getTableCells()) {
                        reemplazarEnParrafos(c.getParagraphs(), valores);
                    }
                }
            }

            // The destination is opened only after processing, so a template that fails to load or
            // process leaves no new file.
            try (FileOutputStream fos = new FileOutputStream(archivoDestino)) {
                document.write(fos);
            }
            return true;
        } catch (Exception e) {
            System.err.println("❌ Error al procesar el archivo Word: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Per paragraph, the first pass rewrites tags lying whole inside one run; if the joined text
     * still holds ${, the split-tag pass handles tags spread across runs.
     */
    private void reemplazarEnParrafos(List<XWPFParagraph> parrafos, Map<String, String> valores) {
        for (XWPFParagraph p : parrafos) {
            List<XWPFRun> runs = p.getRuns();
            if (runs == null || runs.isEmpty()) continue;

            for (XWPFRun run : runs) {
                String textoRun = run.getText(0);
                if (textoRun != null && textoRun.contains("${")) {
                    Matcher matcher = PATRON_VARIABLE.matcher(textoRun);
                    StringBuffer sb = new StringBuffer();

                    while (matcher.find()) {
                        String fullTag = matcher.group(0);
                        String varName = matcher.group(1);
                        String modifier = matcher.group(2);

                        if (valores.containsKey(varName)) {
                            String rawVal = valores.get(varName);
                            // Example: ${NOMBRE_COMPRADOR:X} calls transform(value, "X"); without
                            // a modifier group 2 is null, so transform receives null as the
                            // modifier.
                            String transformedVal = TextTransformer.transform(rawVal, modifier);
                            // quoteReplacement keeps $ and backslash in values literal; otherwise
                            // appendReplacement would treat them as group references.
                            matcher.appendReplacement(sb, Matcher.quoteReplacement(transformedVal));
                        } else {
                            // Unknown names are written back verbatim, so the tag stays visible in
                            // the output.
                            matcher.appendReplacement(sb, Matcher.quoteReplacement(fullTag));
                        }
                    }
                    matcher.appendTail(sb);
                    run.setText(sb.toString(), 0);
                }
            }

            String textoParrafo = p.getText();
            if (textoParrafo != null && textoParrafo.contains("${")) {
                reemplazarVariablesFraccionadas(p, valores);
            }
        }
    }

    /**
     * For each tag in the joined paragraph text whose name has a value, finds the run where the
     * tag starts and the run where it ends. It writes into the start run the joined text from that
     * run through the end run, with the tag replaced, and blanks every later run up to and
     * including the end run.
     */
    private void reemplazarVariablesFraccionadas(XWPFParagraph p, Map<String, String> valores) {
        // Buscamos coincidencias con sus modificadores (ej: ${VARIABLE:MODIFICADOR})
        Matcher matcher = PATRON_VARIABLE.matcher(p.getText());
        while (matcher.find()) {
            String fullTag = matcher.group(0);
            String varName = matcher.group(1);
            String modifier = matcher.group(2);

            if (!valores.containsKey(varName)) continue;

            String rawVal = valores.get(varName);
            String val = TextTransformer.transform(rawVal, modifier);

            List<XWPFRun> runs = p.getRuns();
            StringBuilder sb = new StringBuilder();
            int startRunIndex = -1;
            int endRunIndex = -1;
            // Posición inicial de cada run dentro del texto concatenado
            int[] inicios = new int[runs.size()];

            for (int i = 0; i < runs.size(); i++) {
                XWPFRun run = runs.get(i);
                String text = run.getText(0);
                // Offsets are recorded before the null check so runs without text still get an
                // entry for the backward walk below.
                inicios[i] = sb.length();
                if (text == null) continue;

                sb.append(text);
                int endIndex = sb.length();

                // The whole accumulated text is searched, so the tag may begin in an earlier run;
                // the walk back finds the run holding its first character.
                int keyIndex = sb.toString().indexOf(fullTag);
                if (keyIndex != -1) {
                    // Retrocedemos hasta el run donde comienza la etiqueta
                    startRunIndex = i;
                    while (startRunIndex > 0 && inicios[startRunIndex] > keyIndex) startRunIndex--;
                    if (keyIndex + fullTag.length() <= endIndex) {
                        endRunIndex = i;
                        break;
                    }
                }
            }

            if (startRunIndex != -1 && endRunIndex != -1) {
                XWPFRun startRun = runs.get(startRunIndex);
                // Example: runs "Sr. ${NOM" and "BRE} vive" with tag ${NOMBRE} have offsets 0 and
                // 9. The tag is found at 4 once run 1 is added, and the walk back lands on run 0.
                // Run 0 then receives "Sr. " + value + " vive" and run 1 is blanked, so text after
                // the tag in the end run moves into the start run.
                String fullText = sb.substring(inicios[startRunIndex]);
                String nuevoTexto = fullText.replace(fullTag, val);
                // The merged text shows the start run's bold, italic, color, font and size;
                // formatting of the later runs no longer applies to it.
                boolean isBold = startRun.isBold();
                boolean isItalic = startRun.isItalic();
                String color = startRun.getColor();
                String fontFamily = startRun.getFontFamily();
                Double fontSize = startRun.getFontSizeAsDouble();

                startRun.setText(nuevoTexto, 0);
                startRun.setBold(isBold);
                startRun.setItalic(isItalic);
                if (color != null) startRun.setColor(color);
                if (fontFamily != null) startRun.setFontFamily(fontFamily);
                if (fontSize != null) startRun.setFontSize(fontSize);

                // Runs are blanked rather than removed, so run indices stay valid when the next
                // tag is located.
                for (int k = startRunIndex + 1; k <= endRunIndex; k++) {
                    runs.get(k).setText("", 0);
                }
            } else {
                // A tag that cannot be mapped to runs ends the pass, leaving it and any later tags
                // in the paragraph as placeholders.
                return;
            }
        }
    }

    /**
     * Here the value is a string, and paragraphs of a false block are deleted rather than blanked.
     * They are only collected in the loop and deleted afterwards, since deleting body elements
     * mid-loop would change the list being iterated.
     */
    private void procesarBloquesCondicionales(List<XWPFParagraph> parrafos, Map<String, String> valores) {
        boolean evaluating = false;
        boolean keepCurrentBlock = true;
        List<XWPFParagraph> parrafosAEliminar = new ArrayList<>();

        for (XWPFParagraph p : parrafos) {
            String text = p.getText();
            if (text == null) continue;

            Matcher startMatcher = PATRON_IF_START.matcher(text);
            if (startMatcher.find()) {
                String varName = startMatcher.group(1);
                evaluating = true;
                String val = valores.get(varName);
                // Example: a missing key, "", "0", "false" or "FALSE" drops the block; "no" or
                // "0.0" keeps it.
                keepCurrentBlock = val != null && !val.isEmpty() && !val.equalsIgnoreCase("false") && !val.equals("0");
                removerEtiquetaDelParrafo(p, startMatcher.group(0));

                // Si la etiqueta ${/if} cayó en la misma línea, la procesamos de inmediato
                if (p.getText().contains("${/if}")) {
                    // With a false condition this cuts the enclosed text together with ${/if}; the
                    // paragraph itself is kept.
                    cerrarBloqueEnParrafo(p, startMatcher.start(), keepCurrentBlock);
                    evaluating = false; // Cerramos de inmediato el bloque evaluado
                }
            } else {
                Matcher endMatcher = PATRON_IF_END.matcher(text);
                if (endMatcher.find() && evaluating) {
                    evaluating = false;
                    removerEtiquetaDelParrafo(p, endMatcher.group(0));
                } else if (evaluating && !keepCurrentBlock) {
                    // Only paragraphs strictly between the tags are deleted; text sharing a
                    // paragraph with either tag survives a false condition.
                    parrafosAEliminar.add(p);
                }
            }
        }
        for (XWPFParagraph p : parrafosAEliminar) eliminarParrafoFisico(p);
    }

    /**
     * Cierra un bloque cuyo ${/if} está en el mismo párrafo, después de la posición indicada:
     * quita la etiqueta o, con la condición falsa, también el texto que encierra.
     */
    static boolean cerrarBloqueEnParrafo(XWPFParagraph p, int desde, boolean conservar) {
        Matcher fin = PATRON_IF_END.matcher(p.getText());
        // Without a ${/if} after the offset nothing changes and false is returned;
        // ConditionalBlockProcessor then keeps its block open.
        if (!fin.find(desde)) return false;
        // Example: text "A yes${/if}!" with desde 2 and conservar false removes "yes${/if}",
        // leaving "A !".
        removerEtiquetaDelParrafo(p, conservar ? fin.group(0) : p.getText().substring(desde, fin.end()));
        return true;
    }

    /**
     * Removes every occurrence lying wholly inside one run; only if no run holds the whole tag
     * does it fall back to cutting the first occurrence split across runs.
     */
    static void removerEtiquetaDelParrafo(XWPFParagraph paragraph, String tag) {
        boolean encontrada = false;
        for (XWPFRun run : paragraph.getRuns()) {
            String textoRun = run.getText(0);
            if (textoRun != null && textoRun.contains(tag)) {
                run.setText(textoRun.replace(tag, ""), 0);
                encontrada = true;
            }
        }
        if (!encontrada) quitarTextoFraccionado(paragraph, tag);
    }

    /**
     * Quita la primera aparición de un texto que Word repartió entre varios runs, recortando
     * solo la parte que cae en cada uno para conservar su formato.
     */
    private static void quitarTextoFraccionado(XWPFParagraph paragraph, String texto) {
        StringBuilder sb = new StringBuilder();
        for (XWPFRun run : paragraph.getRuns()) {
            if (run.getText(0) != null) sb.append(run.getText(0));
        }
        int desde = sb.indexOf(texto);
        if (desde == -1) return;
        int hasta = desde + texto.length();
        int inicio = 0;
        for (XWPFRun run : paragraph.getRuns()) {
            String textoRun = run.getText(0);
            if (textoRun == null) continue;
            int fin = inicio + textoRun.length();
            // Each run overlapping [desde, hasta) keeps only its text outside that range. Example:
            // runs "ab${/" and "if}c" with ${/if} give desde 2 and hasta 8, and they become "ab"
            // and "c".
            if (fin > desde && inicio < hasta) {
                run.setText(textoRun.substring(0, Math.max(desde - inicio, 0)) + textoRun.substring(Math.min(hasta - inicio, textoRun.length())), 0);
            }
            inicio = fin;
        }
    }

    /**
     * Blanking first means the text is gone even when the paragraph cannot be removed, for example
     * when the document reports no position for it.
     */
    private void eliminarParrafoFisico(XWPFParagraph paragraph) {
        // Vaciamos sus Runs por completo para que el párrafo quede vacío aunque no pueda eliminarse
        for (XWPFRun run : paragraph.getRuns()) {
            run.setText("", 0);
        }

        // Buscamos el documento contenedor y le pedimos eliminar el bloque físico del XML
        try {
            XWPFDocument doc = paragraph.getDocument();
            if (doc != null) {
                int pos = doc.getPosOfParagraph(paragraph);
                if (pos != -1) {
                    doc.removeBodyElement(pos);
                }
            }
        } catch (Exception e) {
            // Si el borrado falla, quitamos el espaciado del párrafo ya vacío
            paragraph.setSpacingAfter(0);
            paragraph.setSpacingBefore(0);
        }
    }
    /**
     * Procesa el documento en silencio usando filas de un mapa CSV para guardar múltiples archivos.
     */
    public int procesarLotesCsv(File archivoPlantilla, File carpetaSalida, List<Map<String, String>> registrosCsv, String prefijoNombre) {
        // Each row is filled from a fresh read of the template into its own file; a failing row is
        // skipped, and the result counts only files written.
        int contadorExitosos = 0;

        // Asegurarnos de que la carpeta de salida exista físicamente
        if (!carpetaSalida.exists()) {
            carpetaSalida.mkdirs();
        }

        for (int i = 0; i < registrosCsv.size(); i++) {
            Map<String, String> datosFila = registrosCsv.get(i);

            // Generamos un nombre de archivo único por cada fila (ej. Escritura_Compraventa_1_JUAN_PEREZ.docx)
            // Buscamos un campo con el nombre para hacer el archivo legible
            String identificador = datosFila.getOrDefault("NOMBRE_COMPRADOR", datosFila.getOrDefault("CEDULA", "Registro_" + (i + 1)));
            // Example: "A. B/C" becomes "A__B_C"; spaces and accented letters also become
            // underscores.
            identificador = identificador.replaceAll("[^a-zA-Z0-9_-]", "_"); // Limpiar caracteres raros

            // The 1-based row number keeps names distinct when identifiers repeat; prefix "Esc",
            // first row and "A__B_C" give Esc_1_A__B_C.docx.
            File archivoDestino = new File(carpetaSalida, prefijoNombre + "_" + (i + 1) + "_" + identificador + ".docx");

            try {
                // Procesamos la fila conservando las condiciones y el soporte de tablas
                boolean exito = procesarYGuardarIndividual(archivoPlantilla, archivoDestino, datosFila);
                if (exito) {
                    contadorExitosos++;
                }
            } catch (Exception e) {
                System.err.println("❌ Error al generar documento para la fila " + (i + 1) + ": " + e.getMessage());
            }
        }

        return contadorExitosos;
    }

    /**
     * Estructura independiente de procesarYGuardar que garantiza escritura limpia desde el archivo de plantilla maestro.
     */
    private boolean procesarYGuardarIndividual(File origen, File destino, Map<String, String> valores) {
        // Same steps as procesarYGuardar, except each table cell is filled right after its blocks
        // are resolved and the body is filled last; body blocks are still resolved first. Any
        // exception prints a stack trace and returns false.
        try (FileInputStream fis = new FileInputStream(origen);
             XWPFDocument document = new XWPFDocument(fis)) {

            // Procesamos bloques condicionales ${#if} y variables en las tablas
            procesarBloquesCondicionales(document.getParagraphs(), valores);
            for (XWPFTable t : document.getTables()) {
                for (XWPFTableRow r : t.getRows()) {
                    for (XWPFTableCell c : r.getTableCells()) {
                        procesarBloquesCondicionales(c.getParagraphs(), valores);
                        reemplazarEnParrafos(c.getParagraphs(), valores);
                    }
                }
            }

            // Reemplazamos variables en los párrafos principales
            reemplazarEnParrafos(document.getParagraphs(), valores);

            try (FileOutputStream fos = new FileOutputStream(destino)) {
                document.write(fos);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
