/*
 * Runs conditional block removal on a built .docx that has one block inside a paragraph and one
 * block spanning paragraphs, with its tags split across runs.
 */
package com.weltatro.escrituras.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConditionalBlockProcessorTest {

    @Test
    void cierraElBloqueEnElMismoParrafoYQuitaEtiquetasFraccionadas(@TempDir Path dir) throws Exception {
        File origen = DocumentProcessorTest.plantilla(dir.resolve("p.docx").toFile(),
                "A ${#if X}oculto${/if}B", "Sigue.", "${#i|f Y}", "Visible.", "${/i|f}");
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(origen))) {
            ConditionalBlockProcessor.processConditionalBlocks(doc, Map.of("X", false, "Y", true));
            // With X false, "${#if X}oculto${/if}" is dropped, leaving "A B". The Y tag paragraphs
            // stay as empty paragraphs, hence the double and trailing "|".
            assertEquals("A B|Sigue.||Visible.|", String.join("|", doc.getParagraphs().stream().map(XWPFParagraph::getText).toList()));
        }
    }
}
