/*
 * Builds small .docx templates in a temporary folder, runs DocumentProcessor on them and reads the
 * result back as plain text. The tests check variable extraction, substitution with modifiers,
 * conditional blocks and CSV batch output. plantilla is public and static so other test classes
 * reuse it.
 */
package com.weltatro.escrituras.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DocumentProcessorTest {

    @TempDir Path dir;

    /** Cada elemento es un párrafo; "|" separa los runs del párrafo. */
    public static File plantilla(File destino, String... parrafos) throws Exception {
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(destino)) {
            for (String p : parrafos) {
                var parrafo = doc.createParagraph();
                // split drops trailing empty pieces, so a paragraph ending in "|" gets no empty
                // last run.
                for (String run : p.split("\\|")) parrafo.createRun().setText(run);
            }
            doc.write(out);
        }
        return destino;
    }

    static String texto(File docx) throws Exception {
        try (XWPFWordExtractor ex = new XWPFWordExtractor(new XWPFDocument(new FileInputStream(docx)))) {
            return ex.getText();
        }
    }

    @Test
    void generaLaEscrituraConModificadoresVariablesFraccionadasYBloques() throws Exception {
        // Uses placeholders with ":upper" and ":moneda", names split across runs, a variable with
        // no value, and blocks that are both whole-paragraph and inline.
        File origen = plantilla(dir.resolve("p.docx").toFile(),
                "Vende ${NOMBRE_VENDEDOR:upper} por ${PRECIO:moneda}.",
                "Cédula ${CED|ULA_VENDEDOR} y ${NO_DADA}.",
                "${#if CONYUGE}", "Casado con ${CONYUGE}.", "${/i|f}",
                "${#if APODERADO}", "Representado por apoderado.", "${/if}",
                "${#i|f DIVORCIO}", "Divorciado.", "${/if}",
                "Firma ${#if APODERADO}con po|der ${/if}en persona.",
                "Fin.");
        DocumentProcessor processor = new DocumentProcessor();
        // Modifiers are not part of the names, split names are joined, and names used only in
        // conditions are listed too.
        assertEquals(Set.of("NOMBRE_VENDEDOR", "PRECIO", "CEDULA_VENDEDOR", "NO_DADA", "CONYUGE", "APODERADO", "DIVORCIO"), processor.extraerVariables(origen));

        File salida = dir.resolve("s.docx").toFile();
        // Going by the assertions below, conditions read "" and "false" as false and "Luis" as
        // true.
        assertTrue(processor.procesarYGuardar(origen, salida, Map.of("NOMBRE_VENDEDOR", "ana mora", "PRECIO", "1.000,50",
                "CEDULA_VENDEDOR", "1-234", "CONYUGE", "Luis", "APODERADO", "", "DIVORCIO", "false")));

        String t = texto(salida);
        assertTrue(t.contains("Vende ANA MORA por un mil pesos con cincuenta centavos."), t);
        // A variable with no value stays in the text as written.
        assertTrue(t.contains("Cédula 1-234 y ${NO_DADA}."), t);
        assertTrue(t.contains("Casado con Luis."), t);
        assertTrue(!t.contains("apoderado") && !t.contains("Divorciado") && t.contains("Firma en persona."), t);
        // No fragment of a split tag may remain.
        assertTrue(!t.contains("${#i") && !t.contains("${/i") && !t.contains("f}") && t.contains("Fin."), t);
    }

    @Test
    void loteCsvEscribeUnDocumentoPorFilaNombradoPorElComprador() throws Exception {
        File origen = plantilla(dir.resolve("p.docx").toFile(), "Compra ${NOMBRE_|COMPRADOR}.");
        File csv = dir.resolve("d.csv").toFile();
        // A semicolon-separated CSV with a quoted value and a blank line; the blank line must not
        // yield a document.
        Files.writeString(csv.toPath(), "NOMBRE_COMPRADOR;CEDULA\n\"Ana Mora\";1\n\nLuis;2\n");
        var filas = com.weltatro.escrituras.util.CsvReaderUtil.leerCsvComoRegistros(csv);
        File carpeta = dir.resolve("lote").toFile();

        // Two data rows give two files, each named by the prefix, the row number and the buyer's
        // name with spaces turned into underscores.
        assertEquals(2, new DocumentProcessor().procesarLotesCsv(origen, carpeta, filas, "Escritura"));
        assertTrue(texto(new File(carpeta, "Escritura_1_Ana_Mora.docx")).contains("Compra Ana Mora."));
        // The folder listing has no set order, so it is sorted before comparing.
        assertEquals(List.of("Escritura_1_Ana_Mora.docx", "Escritura_2_Luis.docx"), List.of(carpeta.list()).stream().sorted().toList());
    }
}
