/*
 * Writes a sample Word document for a property sale deed using Apache POI, with ${NAME}-style
 * placeholders for the parties, the property and the price. main builds a centered bold title and
 * one justified body paragraph, and appends each piece of text through agregarTexto as its own
 * Arial 11 run. It then saves the file and prints either the absolute path or the I/O error.
 */
package com.weltatro.escrituras.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

public class GeneradorPlantillaPrueba {
    public static void main(String[] args) {
        // Relative path, so the file lands in the process's working directory, and an existing
        // file with this name is overwritten.
        String rutaDestino = "plantilla_prueba_compraventa.docx";
        
        try (XWPFDocument document = new XWPFDocument()) {
            // Título
            XWPFParagraph titulo = document.createParagraph();
            titulo.setAlignment(ParagraphAlignment.CENTER);
            XWPFRun runTitulo = titulo.createRun();
            runTitulo.setText("ESCRITURA PÚBLICA DE COMPRAVENTA DE INMUEBLE");
            runTitulo.setBold(true);
            runTitulo.setFontSize(14);
            runTitulo.setFontFamily("Arial");
            // Two breaks inside the title run leave blank lines before the body without adding
            // paragraphs.
            runTitulo.addBreak();
            runTitulo.addBreak();

            // Cuerpo del texto
            XWPFParagraph cuerpo = document.createParagraph();
            cuerpo.setAlignment(ParagraphAlignment.BOTH);
            
            // Each ${...} placeholder sits wholly inside one agregarTexto call, so no placeholder
            // is split across two runs.
            agregarTexto(cuerpo, "NÚMERO ${NUMERO_ESCRITURA}. En la ciudad de San José, a las ");
            agregarTexto(cuerpo, "${HORA_ESCRITURA} horas del día ${FECHA_ESCRITURA}. ");
            agregarTexto(cuerpo, "Ante mí, ${NOMBRE_NOTARIO}, Notario Público con oficina en San José, comparecen:\n\n");

            agregarTexto(cuerpo, "Por una parte, el señor/a ${NOMBRE_VENDEDOR}, mayor, ");
            agregarTexto(cuerpo, "${ESTADO_CIVIL_VENDEDOR}, vecino/a de ${DOMICILIO_VENDEDOR}, ");
            agregarTexto(cuerpo, "con cédula de identidad número ${CEDULA_VENDEDOR}, en adelante denominado EL VENDEDOR; ");
            
            agregarTexto(cuerpo, "y por otra parte, el señor/a ${NOMBRE_COMPRADOR}, mayor, ");
            agregarTexto(cuerpo, "${ESTADO_CIVIL_COMPRADOR}, vecino/a de ${DOMICILIO_COMPRADOR}, ");
            agregarTexto(cuerpo, "con cédula de identidad número ${CEDULA_COMPRADOR}, en adelante denominado EL COMPRADOR.\n\n");

            agregarTexto(cuerpo, "PRIMERO: Manifiesta EL VENDEDOR que es dueño del inmueble inscrito en el Registro Nacional bajo el Sistema de Folio Real, ");
            agregarTexto(cuerpo, "Matrícula número ${NUMERO_FINCA}, situado en la Provincia de ${PROVINCIA_FINCA}, ");
            agregarTexto(cuerpo, "Cantón ${CANTON_FINCA}, Distrito ${DISTRITO_FINCA}.\n\n");

            agregarTexto(cuerpo, "SEGUNDO: Que por el precio de ${PRECIO_VENTA_COLONES} Colones (CRC ${PRECIO_VENTA_NUMEROS}), ");
            agregarTexto(cuerpo, "EL VENDEDOR vende y traspasa libre de gravámenes el inmueble descrito a EL COMPRADOR.\n\n");

            agregarTexto(cuerpo, "Así lo dicen y otorgan. Leída esta escritura a los comparecientes, la encuentran conforme y firmamos en San José.");

            // Guardar el archivo
            File archivoSalida = new File(rutaDestino);
            // The inner try closes the stream after writing; an IOException from writing or
            // closing lands in the catch below.
            try (FileOutputStream out = new FileOutputStream(archivoSalida)) {
                document.write(out);
            }
            System.out.println("✅ Plantilla con formato ${VAR} creada en: " + archivoSalida.getAbsolutePath());

        } catch (IOException e) {
            System.err.println("❌ Error al generar la plantilla: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends one run with the shared body font, so the pieces of text join in the order of the
     * calls.
     */
    private static void agregarTexto(XWPFParagraph paragraph, String texto) {
        XWPFRun run = paragraph.createRun();
        run.setText(texto);
        run.setFontSize(11);
        run.setFontFamily("Arial");
    }
}
