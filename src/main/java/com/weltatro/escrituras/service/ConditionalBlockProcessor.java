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
                keepCurrentBlock = (val instanceof Boolean) ? (Boolean) val : false;
                removeTagFromParagraph(p, startMatcher.group(0));
                // Si ${/if} cae en el mismo párrafo, el bloque se cierra aquí; con la condición
                // falsa se quita también el texto que encierra
                Matcher endSameLine = IF_END_PATTERN.matcher(p.getText());
                if (endSameLine.find(startMatcher.start())) {
                    evaluating = false;
                    removeTagFromParagraph(p, keepCurrentBlock ? endSameLine.group(0) : p.getText().substring(startMatcher.start(), endSameLine.end()));
                }
            } else {
                Matcher endMatcher = IF_END_PATTERN.matcher(text);
                if (endMatcher.find() && evaluating) {
                    evaluating = false;
                    removeTagFromParagraph(p, endMatcher.group(0));
                } else if (evaluating && !keepCurrentBlock) {
                    // Vaciar el contenido del párrafo si no cumple la condición
                    clearParagraphText(p);
                }
            }
        }
    }

    private static void removeTagFromParagraph(XWPFParagraph paragraph, String tag) {
        boolean found = false;
        for (XWPFRun run : paragraph.getRuns()) {
            String text = run.getText(0);
            if (text != null && text.contains(tag)) {
                run.setText(text.replace(tag, ""), 0);
                found = true;
            }
        }
        if (!found) DocumentProcessor.quitarTextoFraccionado(paragraph, tag);
    }

    private static void clearParagraphText(XWPFParagraph paragraph) {
        for (XWPFRun run : paragraph.getRuns()) {
            run.setText("", 0);
        }
    }
}
