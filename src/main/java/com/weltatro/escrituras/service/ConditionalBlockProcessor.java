/*
 * Hides the body of ${#if VAR} ... ${/if} blocks in a Word document's top-level paragraphs when
 * the context value for VAR is not Boolean true, and strips the tags themselves. One forward pass
 * carries the open block's state from paragraph to paragraph. Tag removal and closing a block
 * within one paragraph are handed to DocumentProcessor. Blocks do not nest: a second start tag
 * replaces the state of the first.
 */
package com.weltatro.escrituras.service;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

public class ConditionalBlockProcessor {
    private static final Pattern IF_START_PATTERN = Pattern.compile("\\$\\{#if\\s+([A-Z0-9_]+)\\}");
    private static final Pattern IF_END_PATTERN = Pattern.compile("\\$\\{/if\\}");

    public static void processConditionalBlocks(XWPFDocument doc, Map<String, Object> context) {
        List<XWPFParagraph> paragraphs = doc.getParagraphs();
        boolean evaluating = false;
        boolean keepCurrentBlock = true;
        String currentVariable = "";

        for (int i = 0; i < paragraphs.size(); i++) {
            XWPFParagraph p = paragraphs.get(i);
            String text = p.getText();

            Matcher startMatcher = IF_START_PATTERN.matcher(text);
            if (startMatcher.find()) {
                currentVariable = startMatcher.group(1);
                evaluating = true;
                Object val = context.get(currentVariable);
                // Only a Boolean true keeps the block; a missing key, the string "true" or any
                // other type hides it.
                keepCurrentBlock = (val instanceof Boolean) ? (Boolean) val : false;
                DocumentProcessor.removerEtiquetaDelParrafo(p, startMatcher.group(0));
                // Si ${/if} cae en el mismo párrafo, el bloque se cierra aquí
                if (DocumentProcessor.cerrarBloqueEnParrafo(p, startMatcher.start(), keepCurrentBlock)) {
                    evaluating = false;
                }
            } else {
                Matcher endMatcher = IF_END_PATTERN.matcher(text);
                // An ${/if} with no open block is left untouched in the text.
                if (endMatcher.find() && evaluating) {
                    evaluating = false;
                    DocumentProcessor.removerEtiquetaDelParrafo(p, endMatcher.group(0));
                } else if (evaluating && !keepCurrentBlock) {
                    // Vaciar el contenido del párrafo si no cumple la condición
                    clearParagraphText(p);
                }
            }
        }
    }

    /**
     * Blanks each run's first text slot, leaving the empty paragraph in place.
     */
    private static void clearParagraphText(XWPFParagraph paragraph) {
        for (XWPFRun run : paragraph.getRuns()) {
            run.setText("", 0);
        }
    }
}
